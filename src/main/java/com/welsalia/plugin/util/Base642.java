package com.welsalia.plugin.util;

import android.util.Base64;

/**
 * Base64 编码与解码
 */
public class Base642 {

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
