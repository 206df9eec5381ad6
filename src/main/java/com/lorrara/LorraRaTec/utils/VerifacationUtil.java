/*
 * Checks mobile and password strings with regular expressions; matches needs the whole string to
 * fit, and null gives false.
 */
package com.lorrara.LorraRaTec.utils;

/**
 * 输入格式校验
 */
public class VerifacationUtil {

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * 密码：6-16位字母或数字
     */
    public static boolean isPassword(String password) {
        return password != null && password.matches("[0-9A-Za-z]{6,16}");
    }
}
