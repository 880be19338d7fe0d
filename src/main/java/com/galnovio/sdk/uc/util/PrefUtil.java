/*
 * Stores user-centre state in the app-private preferences file "galnovio_uc". The ad link, type
 * and content are plain strings, and the signed-in user is a JSON string that getUser turns back
 * into a User. Every method opens the same file through prefs, so they all share one store.
 */
package com.galnovio.sdk.uc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnovio.sdk.uc.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saved user-centre state: the signed-in user (the session), the ad's link and the game info
 * (type and HTML content) the game-info popup shows.
 */
public class PrefUtil {

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only; every accessor goes through here,
        // so renaming the file loses all saved values.
        return context.getSharedPreferences("galnovio_uc", Context.MODE_PRIVATE);
    }

    public static String getADURL(Context context) {
        return prefs(context).getString("ad_url", "");
    }

    public static void setADURL(Context context, String url) {
        // commit writes synchronously on the calling thread and returns only once the write is
        // done.
        prefs(context).edit().putString("ad_url", url).commit();
    }

    public static String getType(Context context) {
        return prefs(context).getString("type", "");
    }

    public static String getContent(Context context) {
        return prefs(context).getString("content", "");
    }

    /** The last signed-in user, or null. */
    public static User getUser(Context context) {
        try {
            String user = prefs(context).getString("user", null);
            // No saved value gives null; text that is not valid JSON, or that User rejects with
            // JSONException, also gives null below.
            return user == null ? null : new User(new JSONObject(user));
        } catch (JSONException e) {
            return null;
        }
    }

    public static void saveUser(Context context, User user) {
        try {
            // If serialising throws JSONException nothing is written, and the previously saved
            // user stays.
            prefs(context).edit().putString("user", user.toJson().toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
