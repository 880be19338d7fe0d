/*
 * Immutable pair of HTTP status and body text. Only status 200 counts as valid, so a 404 or 500
 * result is invalid but keeps its error body.
 */
package com.unionpay.sdk;

import java.net.HttpURLConnection;

/** The server's answer for a key: its HTTP status and text. */
public final class ConnectResult {
    public final int status;
    public final String text;

    ConnectResult(int status, String text) {
        this.status = status;
        this.text = text;
    }

    /** Valid when the server knew the key. */
    public boolean isValid() {
        return status == HttpURLConnection.HTTP_OK;
    }
}
