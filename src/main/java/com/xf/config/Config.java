/*
 * Holds a version string and a set of hex-encoded ciphertext constants. decrypt turns any one of
 * them into plain text by converting the hex to bytes and decrypting them with CipherUtil.key. The
 * values are kept only in encrypted form and are read through decrypt when needed.
 */
package com.xf.config;

import com.xf.utils.CipherUtil;

public class Config {

    public static String version = "1.0.0";

    /**
     * Each of these constants is a hex string that must go through decrypt before use; in hex, two
     * characters make one byte.
     */
    public static String encryptedPrimary = "1ffd35ba1fa8de7bd7d9bb422be4739f2ad82d80c72e77cc8b44b1420f00ff3b5764296f3002bff8";
    public static String encryptedSecondary = "75e55a1691baefbf2ff319d2d107cb548029a31a5cceb6b605c5a9e01f93844dbd2cf53ec6f441d6";
    public static String encryptedValueD = "75e55a1691baefbf2ff319d2d107cb548029a31a5cceb6b6b0313ed3dc87b0d59249073cb80bcfc3";
    public static String encryptedValueE = "75e55a1691baefbf2ff319d2d107cb5493bdafae263759d11286a8ae40b825e3";
    public static String encryptedValueF = "75e55a1691baefbf2ff319d2d107cb5493bdafae263759d162524118be39f430";
    public static String encryptedValueG = "75e55a1691baefbf2ff319d2d107cb5493bdafae263759d17ee9cf24546d66c745836e5859e71a3a";
    public static String encryptedValueH = "75e55a1691baefbf2ff319d2d107cb5492a6f0f23840719739f21f5f7e59084c8dc3fb08b8fe98f5";
    public static String encryptedValueI = "75e55a1691baefbf2ff319d2d107cb5492a6f0f2384071979a08c05b0f77860145836e5859e71a3a";
    public static String encryptedValueJ = "75e55a1691baefbf2ff319d2d107cb5492a6f0f2384071970320f7e02729984a5bb648e0e53ba124";
    public static String encryptedValueK = "75e55a1691baefbf2ff319d2d107cb5492a6f0f2384071977690d1db53d788f4636b5b69c176484a";
    public static String encryptedValueL = "75e55a1691baefbf2ff319d2d107cb54f822ce42725342cf0ccdc114e475adbd93948dde3ab7f407";
    public static String encryptedValueM = "648db75d7a5bf4c22b5c2eac18d6c288e9f2924b0a42f85697dc6cda360f470bef968f684e61631257c0e609e48dc632";

    //解密函数
    public static String decrypt(String ciphertextData) {
        // The hex is converted to bytes, decrypted with the shared key, and the result is turned
        // into a String using the platform's default charset.
        try {
            // 使用密钥把密文数据解密还原成明码数据
            byte clearDataVector[] = CipherUtil.decrypt(CipherUtil.hexToBytes(ciphertextData), CipherUtil.key);
            // 把解密得到的二进制明码数据转换成String类型
            return new String(clearDataVector);
        } catch (Exception e) {
            // Malformed hex or a decryption error is printed and null is returned, so callers must
            // handle a null result.
            e.printStackTrace();
            return null;
        }
    }
}
