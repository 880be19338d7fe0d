/*
 * The verification input; the pay page sets checkcode or payPwd and leaves the other null.
 */
package com.talrinor.wepay.kuang.entity;

/**
 * 验证输入: 短信验证码或支付密码.
 */
public class CardVerifyInput
{
    public String checkcode;
    public String payPwd;
    public String birthday;
}
