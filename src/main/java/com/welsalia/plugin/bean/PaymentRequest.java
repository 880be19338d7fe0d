/*
 * Carries the channel-query response fields as strings plus a list of FormData items, storing each
 * value exactly as set, with no parsing or signature checking. The digital signature can be
 * checked separately with CommUtils.verify, and AppConfig defines constants for the gatewayId
 * values "0", "-1", "1", "2" and "3". merchantId, tradeNo, tradeTime, tradeSign, txMoney,
 * orderInfo and items have setters but no getters here, so code outside the class can write them
 * but not read them back.
 */
package com.welsalia.plugin.bean;

import java.util.List;

/**
 * 渠道查询响应: the channel-query response (ResponseParser.parsePayResponse).
 */
public class PaymentRequest {

    /** is_success */
    private String isSuccess;
    /** gatewayid */
    private String gatewayId;
    /** digital_sign */
    private String digitalSign;
    /** tn */
    private String tn;
    /** merchant_id */
    private String merchantId;
    /** trade_no */
    private String tradeNo;
    /** trade_time */
    private String tradeTime;
    /** trade_sign */
    private String tradeSign;
    /** txmoney */
    private String txMoney;
    /** orderkey */
    private String orderKey;
    /** orderinfo */
    private String orderInfo;
    /** error_code */
    private String errorCode;
    /** token */
    private String token;
    /** merchantname */
    private String merchantName;
    /**
     * setItems stores the caller's list reference itself, so later changes the caller makes to
     * that list are visible through this field.
     */
    private List<FormData> items;

    public String getIsSuccess() {
        return isSuccess;
    }

    /**
     * Kept as raw text; nothing converts it to a boolean here, so callers compare strings.
     */
    public void setIsSuccess(String isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getDigitalSign() {
        return digitalSign;
    }

    public void setDigitalSign(String digitalSign) {
        this.digitalSign = digitalSign;
    }

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public void setTradeSign(String tradeSign) {
        this.tradeSign = tradeSign;
    }

    public void setTxMoney(String txMoney) {
        this.txMoney = txMoney;
    }

    public String getOrderKey() {
        return orderKey;
    }

    public void setOrderKey(String orderKey) {
        this.orderKey = orderKey;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * The code can be looked up in AppConfig.errorMessages; a code without an entry gets null from
     * that map.
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setItems(List<FormData> items) {
        this.items = items;
    }
}
