/*
 * String helpers: one hands decryption to the h5pay CryptoUtil and maps runtime failures to "",
 * the other returns the lowercase hex MD5 digest of a string's UTF-8 bytes.
 */
package com.xf.login.utlis;

import com.xf.h5pay.storage.CryptoUtil;

import java.security.MessageDigest;

public class CryptoUtils {
    /** DES 解密（同 h5pay CryptoUtil.decrypt），失败时返回 "" */
    public static String desDecrypt(String hex) {
        try {
            return CryptoUtil.decrypt(hex);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** MD5 十六进制摘要 */
    public static String md5(String src) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"))) {
                // Each byte becomes two lowercase hex digits (byte 0x0a gives "0a"), so a
                // successful result is 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null input throws inside the try, so it also returns "".
            return "";
        }
    }
}
