/*
 * Form for the extra pay-password check; it does not extend MerchantRequest, so only these seven
 * fields are sent.
 */
package com.talrinor.wepay.kuang.protocol;

/**
 * 支付密码校验.
 */
public class PayPwdVerifyRequest
{
    public String merchantToken;
    public String merchantJdPin;
    public String merchantSign;
    public String merchantNum;
    public String uiMoblie;
    public String uiPayPwd;
    public String maskMobile;
}
