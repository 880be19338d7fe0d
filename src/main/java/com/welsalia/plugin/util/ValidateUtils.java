/*
 * Static checks for user-entered card expiry, identity card, mobile and bank card numbers, each
 * done by a pattern or a range test, plus a dp-to-pixel conversion.
 */
package com.welsalia.plugin.util;

import android.content.Context;

import com.welsalia.plugin.activity.WelsaliaBaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证工具类
 * 提供各种数据验证和格式检查功能
 * 包括银行卡、身份证、手机号等验证
 */
public class ValidateUtils {
    /**
     * 验证信用卡有效期格式 (4位数字，后两位为月份)
     */
    public static boolean isValidExpiry(String expiry) {
        if (WelsaliaBaseActivity.isNull(expiry)) return false;

        String trimmed = expiry.trim();

        // 检查格式 (4位数字)
        if (!Pattern.compile("^\\d+$").matcher(trimmed).matches() || trimmed.length() != 4) {
            return false;
        }

        // 检查月份有效性
        if (!isValidMonth(trimmed)) {
            return false;
        }

        return true;
    }

    /**
     * Expects at least four characters with digits in positions 2 and 3; a shorter or non-numeric
     * string throws, which isValidExpiry avoids by checking first.
     */
    public static boolean isValidMonth(String expiry) {
        String monthStr = expiry.substring(2, 4);
        int month = Integer.valueOf(monthStr);
        return month >= 1 && month <= 12;
    }

    /**
     * 验证身份证号
     * 支持15位、18位、17位(带校验位)格式
     */
    public static boolean isIdCardNumber(String idCard) {
        if (WelsaliaBaseActivity.isNull(idCard)) {
            return false;
        }
        idCard = idCard.trim();
        // 身份证号码为15位或者18位，15位时全为数字，18位前17位为数字，最后一位是校验位
        String regex = "(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}(\\d|X|x)$)";
        return Pattern.compile(regex).matcher(idCard).matches();
    }

    /**
     * 验证手机号码
     * 支持13,15,18,14开头的号码
     */
    public static boolean isMobileNumber(String mobiles) {
        // matches requires the whole string to fit, so only exactly 11 digits with an allowed
        // prefix pass. A null argument throws NullPointerException.
        Pattern p = Pattern.compile("(13[0-9]|15[012356789]|18[012356789]|14[57])[0-9]{8}");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 验证银行卡号
     * 11-20位数字，首位不为0
     */
    public static boolean isBankCardNumber(String carId) {
        Pattern p = Pattern.compile("^[1-9][0-9]{10,19}$");
        Matcher m = p.matcher(carId);
        return m.matches();
    }

    /**
     * 密度转换工具
     * dp转px
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel. For example,
        // 3 dp at density 1.5 is 4.5, and adding 0.5 gives 5.
        return (int) (dp * density + 0.5f);
    }
}
