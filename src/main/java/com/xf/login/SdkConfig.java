/*
 * Global mutable state of the login SDK, plus small device and input helpers. XFLoginSdk.init
 * fills the app credentials from manifest meta-data, onLogin clears gameServer and gameRole, and
 * onEnterGame sets them. loginInProgress keeps login flows from overlapping. Most endpoint URLs
 * are built when the class loads by passing hex strings to CryptoUtils.desDecrypt, so that work
 * runs on first access to SdkConfig.
 */
package com.xf.login;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.xf.login.utlis.CryptoUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkConfig {
    /**
     * Set from the flag passed to XFLoginSdk.init.
     */
    public static boolean debugMode;
    public static String sdkVersion = "1.0.1";
    
    /**
     * Values set before XFLoginSdk.init are kept. Init only fills the ones still empty, and it
     * stops with a toast when any of them remains empty.
     */
    public static String appId = "";
    public static String appKey = "";
    public static String packageId = "";

    public static String gameServer = "";
    public static String gameRole = "";
    
    /**
     * Each URL in this block is decoded once during static initialization and is then read as a
     * plain string.
     */
    public static String deviceLoginUrl = CryptoUtils.desDecrypt("1ffd35ba1fa8de7b357b1974133c3baf90a44d5bfb3df462f3a13a9cd211a4cc3a0c133946e1e07a5ea19dcc804b74b1a860e054809984fd888e40bbbe315c8e");
	public static String checkAccountUrl = CryptoUtils.desDecrypt("1ffd35ba1fa8de7b357b1974133c3baf90a44d5bfb3df462f3a13a9cd211a4cc3a0c133946e1e07a5ea19dcc804b74b159513d831c0156e6f0721a6bf8a7bc0bd4691fab5289f792");
	
	public static String sendCodeUrl = CryptoUtils.desDecrypt("1ffd35ba1fa8de7b357b1974133c3baf90a44d5bfb3df462f3a13a9cd211a4cc3a0c133946e1e07a5ea19dcc804b74b1e80d6385acb95e5c249213f3604c96c6");
	public static String verifyCodeUrl = CryptoUtils.desDecrypt("1ffd35ba1fa8de7b357b1974133c3baf90a44d5bfb3df462f3a13a9cd211a4cc3a0c133946e1e07a5ea19dcc804b74b159513d831c0156e604ea722cab6174b5");
	public static String recoverPasswordUrl = CryptoUtils.desDecrypt("1ffd35b6d612d2445e73d71fbd84f84c1a03c21037bd5ce90a7d10deb1c9a60153ac14ad65a5e28005435a91c9aa9c2f84ad0bf1b22f9c4a594c7eada9c11d265fcc857af5dee831");
	
	public static String registerUrl = CryptoUtils.desDecrypt("1ffd35ba1fa8de7b357b1974133c3baf90a44d5bfb3df462f3a13a9cd211a4cc3a0c133946e1e07a5ea19dcc804b74b162f081e749b3d466");
	public static String phoneLoginUrl = CryptoUtils.desDecrypt("1ffd35ba1fa8de7b357b1974133c3baf90a44d5bfb3df462f3a13a9cd211a4cc3a0c133946e1e07a5ea19dcc804b74b16ae6574ab4b8f515bd0c0009d799526d");
	public static String tokenLoginUrl = CryptoUtils.desDecrypt("1ffd35ba1fa8de7b357b1974133c3baf90a44d5bfb3df462f3a13a9cd211a4cc3a0c133946e1e07a5ea19dcc804b74b13aa3e71bc3ec8aba56e10a139421948c");
	public static String usernameLoginUrl = CryptoUtils.desDecrypt("1ffd35ba1fa8de7b357b1974133c3baf90a44d5bfb3df462f3a13a9cd211a4cc3a0c133946e1e07a5ea19dcc804b74b1c34640ed074a1cb856e10a139421948c");

	public static String resetPasswordUrl = CryptoUtils.desDecrypt("1ffd35b75f8afa12ba77ddb6c00951711b82a0cc0d1953ae17f5f28e2b1b98cf31e0337112054e0ecbc8a548891c42eb7fc6b5514db95bb02f249d8da89d49e1");
	public static String emailLoginUrl = CryptoUtils.desDecrypt("1ffd35ba1fa8de7b357b1974133c3baf90a44d5bfb3df462f3a13a9cd211a4cc3a0c133946e1e07a5ea19dcc804b74b1226eccae288329cc56e10a139421948c");
	public static String openIdLoginUrl = CryptoUtils.desDecrypt("1ffd35ba1fa8de7b357b1974133c3baf90a44d5bfb3df462f3a13a9cd211a4cc3a0c133946e1e07a41ee61b4bad1d635191241c00db734ca213a58d532f63210");

	public static String realNameUrl = CryptoUtils.desDecrypt("1ffd35ba1fa8de7b357b1974133c3baf90a44d5bfb3df462f3a13a9cd211a4cc3a0c133946e1e07a5ea19dcc804b74b16ae67a35cdf019dd9b4d92722e9a9014");
	public static String issueListUrl = CryptoUtils.desDecrypt("1ffd35ba1fa8de7bd545f2cacc5eb3ce295dd234f137c74a2ac358ed3fa783e754d7426ac953df1d087292170f462cc882bdf9ad77148014");	
	
	public static String issueDetailUrl = CryptoUtils.desDecrypt("1ffd35ba1fa8de7bd545f2cacc5eb3ce295dd234f137c74a2ac358ed3fa783e754d7426ac953df1d087292170f462cc8d70344983e27a536");
	public static String submitIssueUrl = CryptoUtils.desDecrypt("1ffd35ba1fa8de7bd545f2cacc5eb3ce295dd234f137c74a2ac358ed3fa783e754d7426ac953df1d81d9a84f3884c67f9b4d92722e9a9014");
	public static String uploadPictureUrl = CryptoUtils.desDecrypt("1ffd35ba1fa8de7bd545f2cacc5eb3ce295dd234f137c74a2ac358ed3fa783e754d7426ac953df1d087292170f462cc8d529851c9e8db86b");
	
	/**
	 * These endpoints are plain literals, unlike the decoded ones above.
	 */
	public static String fliIssueUrl = "http://192.168.1.70:8080/fire-sdk-service/gmcc/fliIssue";
	public static String fliIssuePlsUrl = "http://192.168.1.70:8080/fire-sdk-service/gmcc/fliIssuePls";
	public static String messageUrl = "http://192.168.1.70:8080/fire-sdk-service/gmcc/message";
	public static String messagePlsUrl = "http://192.168.1.70:8080/fire-sdk-service/gmcc/messagePls";
	public static String messageReadingUrl = "http://192.168.1.70:8080/fire-sdk-service/gmcc/messageReading";
	
    /**
     * Set true when XFLoginSdk.onLogin starts a flow and reset three seconds after its handler
     * receives a message. While it is true, further onLogin calls do nothing.
     */
    public static boolean loginInProgress = false;
    
    // 获取设备IMEI号
	public static String getDeviceId(final Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String IMEI = null;
		try {
			IMEI = tm.getDeviceId();
		} catch (SecurityException e) {
			// 无电话权限时（Android 10 起总是如此）同样取 Build.SERIAL
		}
		if (IMEI == null) {
			// This also covers a null IMEI returned without an exception, so the caller gets a
			// serial-based id in both cases.
			IMEI = Build.SERIAL;
		}
		
		return IMEI;
	}
    
	// 判断是否为手机号
	public static boolean isPhoneNumber(String number) {
		// Accepts any string of exactly 11 digits, with no prefix check: "12345678901" passes,
		// while "1234567890" (10 digits) and "1234567890a" fail.
		if (number.length() == 11) {
			String check = "[0-9]*";
			Pattern pattern = Pattern.compile(check);

			Matcher matcher = pattern.matcher(number);
			if (matcher.matches()) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * 获取App图标
	 */
	public static Drawable getAppIcon(Context context) {
	    Drawable icon = null;  
	    
	    try {
	        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
	        icon = appInfo.loadIcon(context.getPackageManager());
	       
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	    // Null when the package lookup fails.
	    return icon;
	}

	/**
	 * 判断邮箱格式
	 */
	public static boolean isEmail(String strEmail) {
		String strPattern = "([a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?)";
		Pattern p = Pattern.compile(strPattern, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}
}
