/*
 * Event payload for promotion token generation, carrying a registration link, a PromotionSignup
 * and a second User in ccUser. The signup and the user are held as entity objects by reference,
 * not as ids.
 */
package com.galvedex.event;

import com.galvedex.model.PromotionSignup;
import com.galvedex.model.User;

public class GeneratePromotionToken extends EventPayload {

    private String registerlink;
    private PromotionSignup signup;
    private User ccUser;

    public String getRegisterlink() {
        return registerlink;
    }

    public void setRegisterlink(String registerlink) {
        this.registerlink = registerlink;
    }

    public PromotionSignup getSignup() {
        return signup;
    }

    public void setSignup(PromotionSignup signup) {
        this.signup = signup;
    }

    public User getCcUser() {
        return ccUser;
    }

    public void setCcUser(User ccUser) {
        this.ccUser = ccUser;
    }
}
