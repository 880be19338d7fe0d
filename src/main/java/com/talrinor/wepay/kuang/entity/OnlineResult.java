/*
 * Reply of the pre-sign and sign calls, filled from resultData, including the nested bankCardInfo
 * object.
 */
package com.talrinor.wepay.kuang.entity;

/**
 * 预签约和签约结果.
 */
public class OnlineResult
{
    /**
     * 下一步的签约类型.
     */
    public String signType;
    public String preSignSource;
    /**
     * 已签约, 待验证: "sms" 短信验证码, "pwd" 支付密码.
     */
    public String verifyType;
    public String maskMobile;
    public BankCardInfo bankCardInfo;
}
