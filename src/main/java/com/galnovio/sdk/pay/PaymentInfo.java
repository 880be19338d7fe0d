/*
 * Holds the payer of one charge screen; ChargeActivity sets it from the saved session when it
 * starts.
 */
package com.galnovio.sdk.pay;

import com.galnovio.sdk.uc.User;

/**
 * The charge's payer: the signed-in user, or null before the sign-in.
 */
public class PaymentInfo {
    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
