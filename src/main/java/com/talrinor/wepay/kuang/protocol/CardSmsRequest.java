/*
 * Form for the SMS check of a bound card, sent with all of MerchantRequest's fields; null fields
 * are not sent.
 */
package com.talrinor.wepay.kuang.protocol;

/**
 * 已绑卡短信验证.
 */
public class CardSmsRequest extends MerchantRequest
{
    public String uiBankCardSource;
    public String uiBankCardId;
    public String uiBankCardType;
    public String uiCardHolderMobile;
    public String uiBankCardCvv;
    public String uiBankCardValid;
    public String uiBirthday;
    public String uiSms;
}
