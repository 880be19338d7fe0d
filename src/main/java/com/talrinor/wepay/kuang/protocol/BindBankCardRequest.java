/*
 * Form for signing with a card already bound to the user, sent along with MerchantRequest's
 * fields; a null uiUseSms is left out.
 */
package com.talrinor.wepay.kuang.protocol;

/**
 * 已绑卡签约.
 */
public class BindBankCardRequest extends MerchantRequest
{
    public Boolean uiUseSms;
    public String uiBankCardSource;
    public String uiBankCardId;
    public String uiBankCardType;
    public String uiCardHolderMobile;
    public String uiBankCardCvv;
    public String uiBankCardValid;
}
