/*
 * Holds only the StateChangeCause enum, which lists PAYMENT_FAILURE and ADMIN as the causes of a
 * tenant state change.
 */
package com.galvedex.model;

import java.io.Serializable;

public class TenantChange implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum StateChangeCause { PAYMENT_FAILURE, ADMIN }
}
