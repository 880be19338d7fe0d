/*
 * Plain mutable holder for one response. Every field is a String stored exactly as given and
 * returned as stored, null until its setter runs. Nothing here parses, validates or checks the
 * signature.
 */
package com.welsalia.plugin.bean;

/**
 * 短信验证码响应: the mobile_pay_plus response (ResponseParser.parsePayToken).
 */
public class AccountInfo {

    /** is_success */
    private String isSuccess;
    /** error_code */
    private String errorCode;
    /** token */
    private String token;
    /** merchant_code */
    private String merchantCode;
    /** order_id */
    private String orderId;
    /** order_amount */
    private String orderAmount;
    /** digital_sign */
    private String digitalSign;

    /**
     * is_success is kept as text, not a boolean, so callers compare the string themselves.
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The amount stays a string, so no rounding or number parsing happens here.
     */
    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    /**
     * The sign is stored as received; checking it against the other fields is left to the caller.
     */
    public String getDigitalSign() {
        return digitalSign;
    }

    public void setDigitalSign(String digitalSign) {
        this.digitalSign = digitalSign;
    }
}
