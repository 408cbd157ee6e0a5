/*
 * Decrypts hex-encoded DES data with a shared static key, and fetches a city name in the
 * background. decrypt turns its hex input into bytes through hexToBytes, which maps each character
 * with hexCharToByte. It then runs a DES cipher keyed from desKey, and any failure yields an empty
 * string. fetchCity fills the static city field from its own thread, so readers see null until
 * that request ends with bracketed text.
 */
package com.xf.h5pay.storage;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CryptoUtil {
    
	// 秘钥
	public static String desKey = "DES_KEY_PLACEHOLDER";

	public static String city = null;

	public static String cityUrl = "http://city.ip138.com/ip2city.asp";
	
	/**
	 * 获取城市
	 */
	public static void fetchCity(){
		
		new Thread(new Runnable() {
				@Override
				public void run() {
					HttpURLConnection connection = null;
					try {
						URL url = new URL(cityUrl);
						connection = (HttpURLConnection) url.openConnection();
						if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream inputStream = connection.getInputStream();
							//读取文字来的流
							BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"utf-8"));
							StringBuilder response = new StringBuilder();
							String line;
							while((line = reader.readLine()) != null){
								response.append(line + "\n");
							}
							
							inputStream.close();
							
							// Takes the text between the first '[' and the next ']' after it: a
							// body "ab [X] cd" gives pos 3, end 5 and city "X". A body without
							// either bracket leaves city unchanged.
							int pos = response.indexOf("[");
							int end = response.indexOf("]",pos+1);
							if (pos >= 0 && end >= 0) {
								city = response.substring(pos+1,end);
							}
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (connection != null) {
							connection.disconnect();
						}
					}
				}
			}).start();
	}
	
	/**
     * 解密数据
     */
    public static String decrypt(String src) {
        byte[] data = hexToBytes(src);
        String clearText = "";

        try {
            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec(desKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key, sr);
            // The bytes are decoded with the platform default charset. A null array from an empty
            // or null hex string makes doFinal throw, and the catch then leaves clearText empty.
            clearText = new String(cipher.doFinal(data));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return clearText;
    }


    

	/**
	 * 将十六进制的字符串转换成为byte数组
	 */
	public static byte[] hexToBytes(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase();
		// Each output byte takes two characters, so a trailing odd character is ignored: "ABC"
		// gives one byte, built from "AB".
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			// The high nibble is shifted left by 4 and OR-ed with the low nibble: "3F" gives 3 <<
			// 4 | 15 = 0x3F.
			d[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
		}
		return d;
	}

	/**
	 * 将char字符转换成为byte类型
	 */
	private static byte hexCharToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * 获取应用包名
	 */
	public static String getPackageName(Context context) {
		String packageName = null;
		String versionName = null;
		int versionCode = 0;

		try {
			packageName = context.getPackageName();
			versionName = context.getPackageManager().getPackageInfo(
					packageName, 0).versionName;
			versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			packageName = null;
		}
		return packageName;
	}
}
