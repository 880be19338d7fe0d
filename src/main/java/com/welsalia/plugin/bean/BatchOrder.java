/*
 * Mutable holder of a channel-list response: four String fields plus a list of OrderItem entries,
 * each stored as given and null until set.
 */
package com.welsalia.plugin.bean;

import java.util.List;

/**
 * 支持银行列表响应: the mobile_pay_getgateway_channels response (ResponseParser.parseChannelList).
 */
public class BatchOrder {

    /** is_success */
    private String isSuccess;
    /** error_code */
    private String errorCode;
    /** digital_sign */
    private String digitalSign;
    /** token */
    private String token;
    private List<OrderItem> items;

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

    public String getDigitalSign() {
        return digitalSign;
    }

    public void setDigitalSign(String digitalSign) {
        this.digitalSign = digitalSign;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns null, not an empty list, when setItems was never called.
     */
    public List<OrderItem> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show through getItems.
     */
    public void setItems(List<OrderItem> items) {
        this.items = items;
    }
}
