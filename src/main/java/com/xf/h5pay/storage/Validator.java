/*
 * Static checks for a Chinese personal name and a national ID number. isValidIdCard accepts either
 * 15 digits, or 17 digits followed by a check character derived from a weighted digit sum modulo
 * 11.
 */
package com.xf.h5pay.storage;

import java.util.regex.Pattern;

/**
 * 实名认证输入校验：中文姓名与身份证号码。登录模块的 ValidateUtils 继承本类。
 */
public class Validator {

    // 2~20 个汉字，少数民族姓名可用中间点“·”分隔
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+(?:[·•][\\u4e00-\\u9fa5]+)*$");

    /**
     * One weight for each of the first 17 digits, applied position by position.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by sum % 11: remainder 0 maps to '1' and remainder 2 maps to 'X'.
     */
    private static final String CHECK_CODES = "10X98765432";

    public static boolean isValidName(String name) {
        // The 2 to 20 limit counts characters, including any middle dots.
        return name != null && name.length() >= 2 && name.length() <= 20 && NAME.matcher(name).matches();
    }

    /**
     * 18 位（前 17 位数字，末位为校验码，X 不分大小写）或 15 位数字的旧号码。
     */
    public static boolean isValidIdCard(String id) {
        if (id == null) {
            return false;
        }
        if (id.length() == 15) {
            // The old 15-digit form has no check character, so only its digits are tested.
            return id.matches("\\d{15}");
        }
        if (id.length() != 18 || !id.substring(0, 17).matches("\\d{17}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // Worked case: a weighted sum of 189 gives 189 % 11 = 2, so the last character must be X
        // or x.
        return Character.toUpperCase(id.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }
}
