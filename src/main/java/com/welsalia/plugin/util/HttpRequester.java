/*
 * Posts a map of parameters as a URL-encoded form and returns the raw response stream, or null
 * when the status is not 200.
 */
package com.welsalia.plugin.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单方式的 HTTP POST 请求
 */
public class HttpRequester {

    /**
     * 提交表单参数, 返回响应报文; 响应码不是 200 时返回 null.
     */
    public static InputStream post(String url, Map<String, ?> params, String charset) throws IOException {
        StringBuilder body = new StringBuilder();
        // Pairs follow the map's iteration order; each key and value is encoded in charset, and a
        // null value is sent as the text "null" through String.valueOf.
        for (Map.Entry<String, ?> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param.getKey(), charset)).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), charset));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes(charset));
        out.close();
        // The caller must check for null and close the returned stream; connecting and reading
        // each time out after 15 s, which surfaces as an IOException.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        return conn.getInputStream();
    }
}
