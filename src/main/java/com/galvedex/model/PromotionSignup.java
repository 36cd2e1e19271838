/*
 * Plain serializable holder for an email address; it is not a persisted entity.
 */
package com.galvedex.model;

import java.io.Serializable;

public class PromotionSignup implements Serializable {
    private static final long serialVersionUID = 1L;
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
