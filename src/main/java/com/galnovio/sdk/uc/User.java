/*
 * Built from a JSON answer that must hold uid, name, token and complete, or the constructor throws
 * JSONException. toJson writes the same four keys, so its output rebuilds an equal user. Being
 * Serializable, a user can travel as an intent extra.
 */
package com.galnovio.sdk.uc;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A signed-in user-centre account, as the user centre answers it. An account is complete once a
 * mobile number is bound to it.
 */
public class User implements Serializable {
    public final long uid;
    public final String name;
    public final String token;
    public final boolean complete;

    public User(JSONObject json) throws JSONException {
        uid = json.getLong("uid");
        name = json.getString("name");
        token = json.getString("token");
        complete = json.getBoolean("complete");
    }

    public String getToken() {
        return token;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("uid", uid).put("name", name).put("token", token).put("complete", complete);
    }
}
