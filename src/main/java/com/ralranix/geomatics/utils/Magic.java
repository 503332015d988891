/*
 * Computes an HMAC-SHA1 of UTF-8 text under a UTF-8 key and returns the raw 20-byte MAC. It
 * returns null, after printing the stack trace, when the encoding or algorithm is unavailable or
 * the key is rejected.
 */
package com.ralranix.geomatics.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Magic {
    /**
     * A null key or text is not among the caught exceptions, so the NullPointerException reaches
     * the caller.
     */
    public static byte[] HmacSHA1(String encryptKey, String encryptText) {
        try {
            byte[] data = encryptKey.getBytes("UTF-8");

            // 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
            SecretKeySpec secretKey = new SecretKeySpec(data, "HmacSHA1");

            // 生成一个指定 Mac 算法 的 Mac 对象
            Mac mac = null;
            mac = Mac.getInstance("HmacSHA1");

            // 用给定密钥初始化 Mac 对象
            mac.init(secretKey);

            byte[] text = encryptText.getBytes("UTF-8");

            // 完成 Mac 操作
            byte[] digest = mac.doFinal(text);
            return digest;

        }catch (UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeyException e
                ){
            e.printStackTrace() ;
        }
        // Reached only through the catch block above.
        return null;
    }
}
