/*
 * Merchant and trade fields shared by the sign and verify forms; every subclass's form sends these
 * too.
 */
package com.talrinor.wepay.kuang.protocol;

/**
 * 带商户信息的请求.
 */
public class MerchantRequest
{
    public String merchantToken;
    public String merchantJdPin;
    public String merchantOuterOrderNum;
    public String merchantMobile;
    public String merchantUserId;
    public String merchantSign;
    public String merchantNum;
    public String merchantRemark;
    public String merchantTradeNum;
    public String merchantTradeName;
    public String merchantTradeDescription;
    public String merchantTradeTime;
    /**
     * A primitive, so it is always sent, as 0 when not set, unlike the null-skipped strings.
     */
    public long merchantTradeAmount;
    public String merchantCurrency;
    public String merchantNotifyUrl;
}
