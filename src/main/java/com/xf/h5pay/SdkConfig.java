/*
 * Holds static settings for the payment SDK. appId, appKey and packageId are filled in by
 * XFPaySdk.init, and the endpoint URLs are decrypted by CryptoUtil when the class first loads. It
 * also provides helpers that find a device identifier and check phone numbers and email addresses.
 */
package com.xf.h5pay;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.xf.h5pay.storage.CryptoUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkConfig {

    /**
     * Set from the isOpenDebug argument of XFPaySdk.init.
     */
    public static boolean sandboxMode;

    public static String version = "1.0.1";
    public static String appId = "";
    public static String appKey = "";
    public static String packageId = "";

    /**
     * These values are decrypted once, when the class is first loaded; what a failed decryption
     * leaves in a field depends on CryptoUtil.decrypt.
     */
    public static String encryptedValueF = CryptoUtil.decrypt("1ffd35ba1fa8de7b6f3c49fac0ef2387e58b2ffa2abe319b1de37df646fb685b6fdcd166b18c90998df1e4878ef54f2423eaacfd3c844d30f8b7370746d3f445");
    public static String createOrderUrl = CryptoUtil.decrypt("1ffd35ba1fa8de7b6f3c49fac0ef2387e58b2ffa2abe319b1de37df646fb685b6fdcd166b18c90998df1e4878ef54f2496891525038439a6d81b3ec7780e5bf6");
    public static String sendCodeUrl = CryptoUtil.decrypt("1ffd35ba1fa8de7b357b1974133c3baf90a44d5bfb3df462f3a13a9cd211a4cc3a0c133946e1e07a5ea19dcc804b74b1e80d6385acb95e5c249213f3604c96c6");
    public static String verifyCodeUrl = CryptoUtil.decrypt("1ffd35ba1fa8de7b357b1974133c3baf90a44d5bfb3df462f3a13a9cd211a4cc3a0c133946e1e07a5ea19dcc804b74b159513d831c0156e604ea722cab6174b5");
    public static String registerUrl = CryptoUtil.decrypt("1ffd35ba1fa8de7b357b1974133c3baf90a44d5bfb3df462f3a13a9cd211a4cc3a0c133946e1e07a5ea19dcc804b74b162f081e749b3d466");
    public static String checkAccountUrl = CryptoUtil.decrypt("1ffd35ba1fa8de7b357b1974133c3baf90a44d5bfb3df462f3a13a9cd211a4cc3a0c133946e1e07a5ea19dcc804b74b159513d831c0156e6f0721a6bf8a7bc0bd4691fab5289f792");
    public static String queryStatusUrl = CryptoUtil.decrypt("1ffd35ba1fa8de7b357b1974133c3baf90a44d5bfb3df462f3a13a9cd211a4cc3a0c133946e1e07a41ee61b4bad1d635191241c00db734ca213a58d532f63210");
    public static String realNameUrl = CryptoUtil.decrypt("1ffd35ba1fa8de7b357b1974133c3baf90a44d5bfb3df462f3a13a9cd211a4cc3a0c133946e1e07a5ea19dcc804b74b16ae67a35cdf019dd9b4d92722e9a9014");

    /**
     * Unlike the fields above, these two URLs are stored as plain text.
     */
    public static String payBaseUrl = "http://user.gamepay.example";
    public static String orderQueryUrl = "https://proxypay.gamepay.example/fire-pay/platform/existOrder";

    public static String getDeviceIdentifier(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        try {
            // getDeviceId throws SecurityException when the app lacks the phone-state permission;
            // that case is treated the same as a null result.
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            imei = null;
        }
        // When getDeviceId returns null or is refused, Build.SERIAL is used instead.
        if (imei == null) {
            imei = Build.SERIAL;
        }
        return imei;
    }

    public static boolean isPhoneNumber(String str) {  //判断是不是11位数字
        boolean result = false;
        // The length is checked first, so the "[0-9]*" pattern, which would also match an empty
        // string, only runs on 11-character input. For example, "13800138000" passes, while
        // "1380013800a" and "1380013800" fail.
        if (str.length() == 11) {
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher matcher = pattern.matcher(str);
            if (matcher.matches()) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isEmail(String str) {
        String regex = "([a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?)";
        return Pattern.compile(regex).matcher(str).matches();
    }
}
