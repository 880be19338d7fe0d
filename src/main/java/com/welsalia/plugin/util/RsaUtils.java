/*
 * Wraps RSA public-key operations whose keys arrive as Base64 text in X.509 form. Each method
 * decodes the key into a PublicKey through KeyFactory. It then either runs a PKCS#1-padded Cipher
 * over the data in fixed-size blocks via processCipherBlocks, or checks a SHA1-with-RSA signature.
 * Encryption returns Base64 text, while decryption returns a string built from the raw plaintext
 * bytes.
 */
package com.welsalia.plugin.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA加密解密工具类
 * 支持公钥操作、数据分块加密解密、签名验签
 */
public class RsaUtils {

    /**
     * 公钥加密
     */
    public static String encryptWithPublicKey(byte[] data, String publicKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // 公钥解码
        byte[] decoded = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
        // 分块加密，每117字节一块
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        // PKCS#1 v1.5 padding uses 11 bytes of each block, so 117 input bytes fill one 128-byte
        // block of a 1024-bit key. For example, 300 bytes become blocks of 117, 117 and 66, giving
        // 384 bytes of ciphertext.
        byte[] encrypted = processCipherBlocks(data, cipher, 117);
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * 公钥解密
     */
    public static String decryptWithPublicKey(byte[] data, String publicKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // 公钥解码
        byte[] decoded = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
        // 分块解密，每128字节一块
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pubKey);
        // data must be raw ciphertext rather than Base64, with a length that is a multiple of 128
        // so that each doFinal sees one whole block. new String decodes the result with the
        // platform default charset.
        byte[] decrypted = processCipherBlocks(data, cipher, 128);
        return new String(decrypted);
    }

    /**
     * 验证签名
     */
    public static boolean verifySignature(byte[] data, String publicKey, String signature) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // 公钥解码
        byte[] decoded = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
        // 验证签名
        Signature verifier = Signature.getInstance("SHA1WithRSA");
        verifier.initVerify(pubKey);
        verifier.update(data);
        // The signature text is Base64-decoded before checking, and a mismatch yields false.
        return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    }

    public static byte[] processCipherBlocks(byte[] data, Cipher cipher, int blockSize) throws IOException, BadPaddingException, IllegalBlockSizeException {
        int length = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The loop runs only while bytes remain, so empty data yields an empty array. doFinal
        // resets the cipher after each call, which lets one Cipher process every block
        // independently.
        for (int i = 0; length - i * blockSize > 0; i++) {
            byte[] chunk;
            // Full blocks go first, and the remainder of 1 to blockSize bytes goes last.
            if (length - i * blockSize > blockSize) {
                chunk = cipher.doFinal(data, i * blockSize, blockSize);
            } else {
                chunk = cipher.doFinal(data, i * blockSize, length - i * blockSize);
            }
            out.write(chunk, 0, chunk.length);
        }
        byte[] result = out.toByteArray();
        out.close();
        return result;
    }
}
