/*
 * A singleton with no state: query wraps the order ID into a body, and send adds the common header
 * and posts it through open on a new thread. The parsed answer, or a network-error object, then
 * reaches the callback on the main thread; open is static and blocking and can also be called on
 * its own.
 */
package com.fentenix.interfaces.network;

import android.os.Handler;
import android.os.Looper;

import com.fentenix.SdkConfig;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.protocol.request.QueryReq;
import com.fentenix.net.NetworkCallback;
import com.fentenix.utils.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * Sends requests to the pay server at path /fentenix/pay/&lt;cmd&gt; of the "pay.server" setting, as
 * one JSON object of the common header and the request's fields. Each request runs on a thread of
 * its own; its callback gets onPostExeute(response) or onError({RetCode:-1}) on the main thread.
 */
public class HttpReqTask {

    private static HttpReqTask instance;

    public static synchronized HttpReqTask getInstance() {
        if (instance == null) {
            instance = new HttpReqTask();
        }
        return instance;
    }

    public void query(QueryReq queryReq, NetworkCallback callback) {
        send("query", new JSONObject(Collections.singletonMap("OrderID", queryReq.OrderID)), callback);
    }

    public void send(final String cmd, final JSONObject body, final NetworkCallback callback) {
        new Thread() {
            @Override
            public void run() {
                JSONObject result;
                boolean answered = false;
                try {
                    new ABSHeader().writeTo(body);
                    // Writing the header, connecting, an HTTP error status and a non-JSON answer
                    // all end in the catch below.
                    result = new JSONObject(new String(open(SdkConfig.url("/fentenix/pay/" + cmd), body.toString()), "UTF-8"));
                    answered = true;
                } catch (Exception e) {
                    Logger.error(cmd + " failed " + e);
                    // This object holds only RetCode with the network-exception code, so callbacks
                    // read it the same way as a server reply's header.
                    result = new JSONObject(Collections.singletonMap(ABSHeader.Ret_Code, ABSHeader.RETCODE_NETWORK_EXCEPTION));
                }
                // Copied into finals because the Runnable below can capture only effectively final
                // locals, while result and answered are assigned in two branches.
                final JSONObject json = result;
                final boolean success = answered;
                // Posting to the main looper lets callbacks touch the UI; no result reaches the
                // caller on the worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onPostExeute(json);
                        } else {
                            callback.onError(json);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * POSTs body to url, or GETs url when body is null, and returns the answer; an HTTP error
     * status throws.
     */
    public static byte[] open(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten seconds each for connecting and reading; a timeout throws SocketTimeoutException,
        // which send turns into the network-error result.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Setting doOutput makes HttpURLConnection send a POST instead of a GET.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        // getInputStream throws IOException for a 4xx or 5xx status, which is how an HTTP error
        // reaches the caller.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1, collecting the whole body in memory.
        for (int n; (n = in.read(buffer)) > 0; ) {
            data.write(buffer, 0, n);
        }
        in.close();
        return data.toByteArray();
    }
}
