package com.jalvirex.framework.support.util;

/**
 * 字符串工具
 */
public class TKStringUtils {
    /** 去掉空格、制表符与换行 */
    public static String replaceBlank(String str) {
        // Null gives the empty string.
        return str == null ? "" : str.replaceAll("\\s*|\t|\r|\n", "");
    }

    /** 转为整数，不能转换时返回 defValue */
    public static int stringToInt(String str, int defValue) {
        try {
            // Null input throws inside the try and yields defValue; " 42 " gives 42.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }
}
