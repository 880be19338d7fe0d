package com.welsalia.plugin.bean;

import java.util.List;

/**
 * 渠道查询响应: the channel-query response (ResponseParser.parsePayResponse).
 */
public class PaymentRequest {

    /** is_success */
    private String payerName;
    /** gatewayid */
    private String payeeName;
    /** digital_sign */
    private String channelCode;
    /** tn */
    private String currency;
    /** merchant_id */
    private String bankCardNo;
    /** trade_no */
    private String cardType;
    /** trade_time */
    private String expireDate;
    /** trade_sign */
    private String cvv;
    /** txmoney */
    private String phone;
    /** orderkey */
    private String idNo;
    /** orderinfo */
    private String idType;
    /** error_code */
    private String address;
    /** token */
    private String notifyUrl;
    /** merchantname */
    private String returnUrl;
    private List<FormData> items;

    public String getPayerName() {
        return payerName;
    }

    public void setPayerName(String payerName) {
        this.payerName = payerName;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public void setItems(List<FormData> items) {
        this.items = items;
    }
}
