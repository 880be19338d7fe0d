/*
 * Input checks; isMobile accepts an 11-digit number that starts with 1 and has a second digit from
 * 3 to 9.
 */
package com.talrinor.wepay.util;

import java.util.regex.Pattern;

/**
 * 校验工具.
 */
public class ValidateUtil
{
    private static final Pattern MOBILE = Pattern.compile("1[3-9][0-9]{9}");

    /**
     * 是否为11位手机号.
     */
    public static boolean isMobile(String mobile)
    {
        // matches needs the whole string to fit, so "13800000000" passes while "138000000001" and
        // "12000000000" fail; a null argument throws NullPointerException.
        return MOBILE.matcher(mobile).matches();
    }
}
