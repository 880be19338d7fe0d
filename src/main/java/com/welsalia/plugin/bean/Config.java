/*
 * Mutable holder of a verify response: nine String fields, each stored as given, returned
 * unchanged and null until set. No parsing or checks happen here.
 */
package com.welsalia.plugin.bean;

/**
 * 支付验证响应: the mobile_pay_verify response (ResponseParser.parseOrderResponse).
 */
public class Config {

    /** is_success */
    private String isSuccess;
    /** error_code */
    private String errorCode;
    /** merchant_code */
    private String merchantCode;
    /** token */
    private String token;
    /** order_id */
    private String orderId;
    /** order_no */
    private String orderNo;
    /** order_amount */
    private String orderAmount;
    /** date */
    private String date;
    /** digital_sign */
    private String digitalSign;

    /**
     * is_success stays text, so callers decide which values count as success.
     */
    public String getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(String isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * orderId and orderNo are separate fields that are not linked or compared here.
     */
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * The amount stays a string, so no rounding or number parsing happens.
     */
    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    /**
     * The date is kept as raw text, with no format or time zone applied.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Stored as received; nothing in this class checks it against the other fields.
     */
    public String getDigitalSign() {
        return digitalSign;
    }

    public void setDigitalSign(String digitalSign) {
        this.digitalSign = digitalSign;
    }
}
