/*
 * Sends protocol requests to the pay server and reports the reply. A request's public non-null
 * fields become a UTF-8 form, POSTed to the path ProtocolRegistry holds for its class. The reply's
 * resultCode decides success, and resultData is copied into the registered result class by
 * reflection. execute does the blocking work and returns the notification as a Runnable, so the
 * caller picks the thread; onlineExecute runs it on a worker and posts the Runnable to the main
 * looper.
 */
package com.talrinor.wepay.core.online;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talrinor.maframe.ResultNotifier;
import com.talrinor.wepay.core.protocol.ProtocolRegistry;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 网络服务基类: 请求的公有字段以表单 POST 到 ProtocolRegistry 登记的路径, 应答 JSON
 * {resultCode, resultMsg, resultData} 填入登记的结果类, 在主线程通知.
 * 服务器地址读系统属性 pay.server.
 */
public abstract class OnlineServiceBase
{
    /**
     * 服务器地址的设置名.
     */
    private static final String SERVER = "pay.server";

    protected Context mContext;

    /**
     * Bound to the main looper, so notifications posted through it always reach the callback on
     * the UI thread, whichever thread ran the request.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    protected OnlineServiceBase(Context ctx)
    {
        mContext = ctx;
    }

    /**
     * 后台线程执行请求, 主线程通知结果.
     */
    protected <T> void onlineExecute(final Object request, final ResultNotifier<T> callback)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                // The network work runs on this worker; only the returned Runnable, which calls
                // the callback, goes to the main thread.
                mHandler.post(execute(request, callback));
            }
        }.start();
    }

    /**
     * 在当前线程执行请求, 返回通知结果的 Runnable (由调用者放到主线程运行).
     */
    @SuppressWarnings("unchecked")
    public <T> Runnable execute(Object request, final ResultNotifier<T> callback)
    {
        // -1 stays the code for any exception, matching the network-error code of ResultNotifier.
        int code = -1;
        String message;
        try
        {
            JSONObject reply = new JSONObject(post(request));
            code = reply.getInt("resultCode");
            message = reply.optString("resultMsg");
            // A non-zero code falls through to the failure path with the server's own code and
            // resultMsg, e.g. {"resultCode":5,"resultMsg":"busy"} gives notifyFailure(5, "busy").
            if (code == 0)
            {
                final T result = (T) parse(reply.optJSONObject("resultData"),
                        ProtocolRegistry.getResultType(request.getClass()));
                return () -> callback.notifySuccess(result);
            }
        }
        catch (Exception e)
        {
            // Network, JSON and reflection errors, and a missing resultCode, end here with the
            // exception's text as the message.
            code = -1;
            message = e.toString();
        }
        final int resultCode = code;
        final String resultMsg = message;
        return () -> callback.notifyFailure(resultCode, resultMsg);
    }

    private static String post(Object request) throws Exception
    {
        StringBuilder form = new StringBuilder();
        // getFields includes inherited public fields, so MerchantRequest's fields go into every
        // subclass's form.
        for (Field field : request.getClass().getFields())
        {
            Object value = field.get(request);
            // Null fields are left out, so an unset Boolean such as uiUseSms is not sent, while a
            // primitive long is always sent, as 0 when unset. Example: name "a b" and mobile null
            // give the form "name=a+b".
            if (value != null)
                form.append(form.length() == 0 ? "" : "&").append(field.getName()).append('=')
                        .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        }
        // The server base comes from the system property pay.server, with a local default when
        // unset; the registered path is appended as it is.
        URL url = new URL(System.getProperty(SERVER, "http://127.0.0.1:8800")
                + ProtocolRegistry.getPath(request.getClass()));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The form must be written and its stream closed before getInputStream, which completes
        // the request and reads the reply.
        try (OutputStream out = conn.getOutputStream())
        {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream())
        {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * JSON 填入结果类的公有字段 (字符串, 布尔, 嵌套对象).
     */
    private static Object parse(JSONObject json, Class<?> type) throws Exception
    {
        // The result class needs an accessible no-argument constructor; otherwise newInstance
        // throws and the request ends as failure -1.
        Object result = type.newInstance();
        for (Field field : type.getFields())
        {
            String name = field.getName();
            // A null resultData or a missing key leaves the field at its default, so an empty
            // reply still yields a result object.
            if (json == null || !json.has(name))
                continue;
            // Only String and boolean are read directly; any other field type is taken as a nested
            // object and filled by recursion, like BankCardInfo inside OnlineResult.
            if (field.getType() == String.class)
                field.set(result, json.getString(name));
            else if (field.getType() == boolean.class)
                field.setBoolean(result, json.getBoolean(name));
            else
                field.set(result, parse(json.getJSONObject(name), field.getType()));
        }
        return result;
    }
}
