/*
 * Form for signing with a new card: the card and holder fields plus MerchantRequest's. Null
 * fields, including an unset uiUseSms, are not sent.
 */
package com.talrinor.wepay.kuang.protocol;

/**
 * 新卡签约.
 */
public class NewCardSignRequest extends MerchantRequest
{
    public Boolean uiUseSms;
    public String uiCardHolderIdCard;
    public String uiCardHolderName;
    public String uiBankCodeEn;
    public String uiBankCardNum;
    public String uiBankCardType;
    public String uiBankCardValid;
    public String uiBankCardCvv;
    public String uiCardBankName;
    public String uiPreSignSource;
    public String uiCardHolderMobile;
    public String backupHolderMobile;
}
