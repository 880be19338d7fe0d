/*
 * Callback contract for pay-server requests: implementers must supply onPostExeute and onError,
 * while onPreExecute and dismissPD default to doing nothing.
 */
package com.fentenix.net;

import org.json.JSONObject;

/**
 * Outcome of one request to the pay server. HttpReqTask calls onPostExeute with the response or
 * onError with {RetCode, ErrMsg}, once, on the main thread; it calls neither onPreExecute nor
 * dismissPD.
 */
public interface NetworkCallback {

    default void onPreExecute() {
    }

    void onPostExeute(JSONObject result);

    void onError(JSONObject result);

    default void dismissPD() {
    }
}
