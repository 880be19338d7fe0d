/*
 * Sends form-encoded POST requests to server() under /galnovio/ and parses each answer as JSON.
 * post blocks, so callers run it on their own threads. call wraps it for user-centre requests,
 * saving the user on code 0 and reporting back through a main-thread handler. The server address
 * comes from a system property that is read anew on every request.
 */
package com.galnovio.sdk.uc.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galnovio.sdk.uc.GfanUCCallback;
import com.galnovio.sdk.uc.User;
import com.galnovio.sdk.uc.util.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the user centre (sign-in, token check, account completion) and of the SDK's other
 * server calls. The server is the one the setting "pay.server" names.
 */
public class Api {
    /** errorCode of a call that got no answer. */
    public static final int ERROR_NETWORK = -1;

    public static String server() {
        // Falls back to the local address when the property is unset.
        return System.getProperty("pay.server", "http://127.0.0.1:8800");
    }

    /** A URL the SDK names, moved to the server of the setting; its path and query stay. */
    public static String url(String url) {
        URI uri = URI.create(url);
        // Only scheme, host and port change: a URL with path /a/b and query c=1 becomes server()
        // plus /a/b?c=1.
        return server() + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    public static void login(Context context, GfanUCCallback listener, String account, String password) {
        call(context, listener, "login", "account", account, "password", password);
    }

    public static void verifyToken(Context context, GfanUCCallback listener, String token) {
        call(context, listener, "token", "token", token);
    }

    /** Binds a mobile number to the account, which completes it. */
    public static void completeAccount(Context context, GfanUCCallback listener, User user, String mobile) {
        call(context, listener, "complete", "token", user.getToken(), "mobile", mobile);
    }

    /** Posts the fields (name, value, name, value, ...) to the SDK's path and returns the JSON answer. */
    public static JSONObject post(String path, String... fields) throws IOException, JSONException {
        StringBuilder form = new StringBuilder();
        // Fields come in name and value pairs, so the array must have even length. Names go out as
        // they are and values are URL-encoded: uid, 7, version, 1 gives uid=7&version=1.
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server() + "/galnovio/" + path).openConnection();
        // Turning on output makes HttpURLConnection send a POST with the form as its body.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
        // A status of 400 or above makes getInputStream throw IOException, and a non-JSON body
        // throws JSONException.
        return new JSONObject(new String(read(connection.getInputStream()), "UTF-8"));
    }

    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops when read returns -1 at the end of the stream; the stream is closed here, so
        // callers must not reuse it.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Runs a user-centre call on a worker thread. An answer with code 0 is the user, who is saved
     * as the session; the listener hears the user or the error code on the main thread.
     */
    private static void call(final Context context, final GfanUCCallback listener, final String path, final String... fields) {
        // Bound to the main looper, so results reach the main thread whichever thread made the
        // call.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                int code;
                User user = null;
                try {
                    JSONObject answer = post(path, fields);
                    // A missing code field throws and is reported as ERROR_NETWORK, like a failed
                    // connection.
                    code = answer.getInt("code");
                    if (code == 0) {
                        user = new User(answer);
                        PrefUtil.saveUser(context, user);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = ERROR_NETWORK;
                }
                final int result = code;
                final User signedIn = user;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (signedIn != null) {
                            listener.onSuccess(signedIn, result);
                        } else {
                            // Any nonzero server code is passed unchanged to onError.
                            listener.onError(result);
                        }
                    }
                });
            }
        }.start();
    }
}
