/*
 * Mutable holder of a sign-info response: four String fields plus the bound cards as ItemOption
 * entries, each stored as given and null until set.
 */
package com.welsalia.plugin.bean;

import java.util.List;

/**
 * 签约信息响应: the mobile_pay_getSign response with the bound cards (ResponseParser.parseBankList).
 */
public class ItemBatch {

    /** is_success */
    private String isSuccess;
    /** error_code */
    private String errorCode;
    /** token */
    private String token;
    /** digital_sign */
    private String digitalSign;
    private List<ItemOption> options;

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

    public String getDigitalSign() {
        return digitalSign;
    }

    public void setDigitalSign(String digitalSign) {
        this.digitalSign = digitalSign;
    }

    /**
     * Returns null rather than an empty list when no options were set.
     */
    public List<ItemOption> getOptions() {
        return options;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show through getOptions.
     */
    public void setOptions(List<ItemOption> options) {
        this.options = options;
    }
}
