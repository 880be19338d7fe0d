/*
 * fetch starts a FetchTask thread, waits on the task up to the timeout, and then reads the shared
 * volatile result. If no result arrived, it sets cancelled. fetchResult does the blocking GET with
 * the key URL-encoded, and notifyResult sends the result to the handler as message 0. Both are
 * static helpers that take the owner.
 */
package com.unionpay.sdk;

import android.os.Handler;

import com.unionpay.utils.UPUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a key's result from the pay server (system property "pay.server", path
 * /unionpay/result) on a FetchTask thread and waits for it. A valid result also reaches the
 * handler, three seconds later, as a message whose obj is the ConnectResult.
 */
public final class SdkCore
{
    volatile boolean cancelled;
    volatile ConnectResult result;
    private final Handler handler;

    public SdkCore(Handler handler)
    {
        this.handler = handler;
    }

    /** The key's result, or null when none came within timeoutMillis. */
    public ConnectResult fetch(String key, long timeoutMillis) throws InterruptedException
    {
        FetchTask task = new FetchTask(this, key);
        // The thread starts while this thread holds the task's monitor, so a notify made under
        // that monitor cannot happen before the wait begins.
        synchronized (task)
        {
            new Thread(task).start();
            // Returns at the timeout or on a notify; a timeout of 0 waits without limit.
            task.wait(timeoutMillis);
        }
        if (result == null)
            cancelled = true;
        return result;
    }

    static ConnectResult fetchResult(SdkCore owner, String key) throws Exception
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(UPUtils.server() + "/unionpay/result?key=" + URLEncoder.encode(key, StandardCharsets.UTF_8)).openConnection();
        int status = conn.getResponseCode();
        // Non-200 replies are read from the error stream, which may be null, so the loop checks
        // for null.
        InputStream in = status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; in != null && (n = in.read(buf)) > 0; )
            text.write(buf, 0, n);
        return new ConnectResult(status, text.toString("UTF-8"));
    }

    static void notifyResult(SdkCore owner, ConnectResult result)
    {
        if (owner.handler != null)
            owner.handler.obtainMessage(0, result).sendToTarget();
    }
}
