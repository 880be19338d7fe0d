/*
 * Form for the SMS check of a new card, repeating the card and holder fields along with
 * MerchantRequest's.
 */
package com.talrinor.wepay.kuang.protocol;

/**
 * 新卡短信验证.
 */
public class SmsSignRequest extends MerchantRequest
{
    public String uiCardHolderMobile;
    public String uiBirthday;
    public String uiSms;
    public String uiCardHolderIdCard;
    public String uiCardHolderName;
    public String uiBankCodeEn;
    public String uiBankCardNum;
    public String uiBankCardType;
    public String uiBankCardValid;
    public String uiBankCardCvv;
}
