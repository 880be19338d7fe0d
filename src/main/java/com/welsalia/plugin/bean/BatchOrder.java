package com.welsalia.plugin.bean;

import java.util.List;

/**
 * 支持银行列表响应: the mobile_pay_getgateway_channels response (ResponseParser.parseChannelList).
 */
public class BatchOrder {

    /** is_success */
    private String merchantCode;
    /** error_code */
    private String signType;
    /** digital_sign */
    private String signature;
    /** token */
    private String notifyUrl;
    private List<OrderItem> items;

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public List<OrderItem> getItems() {
        return items;
    }

    public void setItems(List<OrderItem> items) {
        this.items = items;
    }
}
