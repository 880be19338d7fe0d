/*
 * Form for signing a pre-signed card by holder mobile and card number, plus MerchantRequest's
 * fields.
 */
package com.talrinor.wepay.kuang.protocol;

/**
 * 预签约卡签约: 持卡人手机号和银行卡号.
 */
public class SignCardRequest extends MerchantRequest
{
    public Boolean uiUseSms;
    public String uiCardHolderMobile;
    public String uiBankCardNum;
    public String uiPreSignSource;
}
