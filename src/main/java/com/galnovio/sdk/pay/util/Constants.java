/*
 * Fixed texts of the charge screen; the alipay tip is a format string that takes the coin count as
 * an integer.
 */
package com.galnovio.sdk.pay.util;

/**
 * Texts of the charge screen.
 */
public class Constants {
    public static final String TEXT_COMPLETE_ACCOUNT_SUCCESS = "账号完善成功";
    public static final String TEXT_COMPLETE_ACCOUNT_ERROR = "账号完善失败";
    public static final String TEXT_YUAN = "元";
    /** One yuan buys ten G coins. */
    public static final String TEXT_CHARGE_ALIPAY_CHARGE_TIP = "元，可得%d G币";
}
