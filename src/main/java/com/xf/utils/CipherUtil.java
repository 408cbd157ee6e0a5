/*
 * Decrypts bytes with DES, using the same key constant and hex conversion as CryptoUtil.
 */
package com.xf.utils;

import com.xf.h5pay.storage.CryptoUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Config 的解密工具：与 h5pay 的 CryptoUtil 同一把 DES 密钥、同一种算法（DES/ECB/PKCS5）。
 */
public class CipherUtil {

    public static final String key = CryptoUtil.desKey;

    public static byte[] hexToBytes(String hexString) {
        return CryptoUtil.hexToBytes(hexString);
    }

    public static byte[] decrypt(byte[] data, String keyText) throws Exception {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES");
        // DESKeySpec uses the first 8 bytes of the key text and throws if there are fewer; a wrong
        // key or bad padding makes doFinal throw.
        cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyText.getBytes())));
        return cipher.doFinal(data);
    }
}
