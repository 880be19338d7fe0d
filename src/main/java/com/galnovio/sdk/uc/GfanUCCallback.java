/*
 * onSuccess receives the user and a status; onError receives an error code.
 */
package com.galnovio.sdk.uc;

/**
 * Result of a user-centre call: sign-in, token check or account completion.
 */
public interface GfanUCCallback {

    void onSuccess(User user, int status);

    void onError(int errorCode);
}
