/*
 * Wraps RsaUtils calls that all use one embedded Base64 public key: encrypt turns a UTF-8 string
 * into ciphertext for the gateway, decrypt reverses Base64 data the gateway encrypted with its
 * private key, and verify checks a digital signature. decrypt and verify swallow every exception
 * and return null and false, while encrypt lets exceptions reach its caller.
 */
package com.welsalia.plugin.util;

import android.content.Context;
import android.util.Base64;

/**
 * 网关报文的加密、解密与验签 (RsaUtils with the gateway's public key).
 */
public class CommUtils {

    /** 网关公钥 (Base64, X.509, 1024 bit) */
    private static final String KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDey3b9MuQDnx9upZFf/pKjfwLb8PJRNeRtMMzLju1K4HcxAowj2CwMEqycHVq5DOF2Koxb+u28Tz98+Hk/+es9naM9OiLitUVijia5sy5BW76H6bD1X4hNA9SmUzqZ3tDEyk73MJomcase3WXMCou3zxtl+fob012MhMtg7Qs09QIDAQAB";

    /** signature 参数: 用公钥加密 */
    public static String encrypt(String source) throws Exception {
        return RsaUtils.encryptWithPublicKey(source.getBytes("utf-8"), KEY);
    }

    /** 用公钥解密网关以私钥加密的数据 (tn); 失败时返回 null */
    public static String decrypt(String data) {
        try {
            return RsaUtils.decryptWithPublicKey(Base64.decode(data, Base64.DEFAULT), KEY);
        } catch (Exception e) {
            return null;
        }
    }

    /** 验证 digital_sign (SHA1withRSA) */
    public static boolean verify(String content, String sign) {
        try {
            return RsaUtils.verifySignature(content.getBytes("utf-8"), KEY, sign);
        } catch (Exception e) {
            return false;
        }
    }

    public static int dpToPx(Context context, float dp) {
        return ValidateUtils.dpToPx(context, dp);
    }
}
