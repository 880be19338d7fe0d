/*
 * Holds a merchant order as plain strings, one per gateway request field named in each field's
 * comment, written through setters and read back through getters. ParamValidator.validateOrder
 * reads eight of these getters and rejects the order when any is null or blank, so those fields
 * must be set before validation. No setter checks, trims or copies its input. Every field starts
 * as null except memo, which starts as an empty string so a caller that never sets it reads ""
 * instead of null.
 */
package com.welsalia.plugin.bean;

/**
 * 商家请求报文: the merchant order that ResponseParser.parsePaymentRequest reads.
 */
public class OrderRequest {

    /** merchant_code */
    private String merchantCode;
    /** notify_url */
    private String notifyUrl;
    /** interface_version */
    private String interfaceVersion;
    /** sign_type */
    private String signType;
    /** sign */
    private String sign;
    /** order_no */
    private String orderNo;
    /** order_time */
    private String orderTime;
    /** order_amount */
    private String orderAmount;
    /** product_name */
    private String productName;
    /** redo_flag */
    private String redoFlag;
    /** product_code */
    private String productCode;
    /** product_num */
    private String productNum;
    /** product_desc */
    private String productDesc;
    /** extra_return_param */
    private String extraReturnParam;
    /** extend_param; "" when absent */
    private String memo = "";

    public String getMerchantCode() {
        return merchantCode;
    }

    /**
     * merchantCode is the first field validateOrder checks, so a missing code is reported ahead of
     * any other missing field.
     */
    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getInterfaceVersion() {
        return interfaceVersion;
    }

    public void setInterfaceVersion(String interfaceVersion) {
        this.interfaceVersion = interfaceVersion;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    /**
     * Stored as given; validateOrder later accepts only forms such as "12.50" or "3" and rejects
     * "0", "-1", "1.234" or "1,00".
     */
    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getRedoFlag() {
        return redoFlag;
    }

    public void setRedoFlag(String redoFlag) {
        this.redoFlag = redoFlag;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductNum() {
        return productNum;
    }

    public void setProductNum(String productNum) {
        this.productNum = productNum;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getExtraReturnParam() {
        return extraReturnParam;
    }

    public void setExtraReturnParam(String extraReturnParam) {
        this.extraReturnParam = extraReturnParam;
    }

    /**
     * Returns "" until setMemo is called; setMemo(null) makes it null, because the setter stores
     * whatever it is given.
     */
    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
