/*
 * Holds the four fields of the SMS-code resend response as strings: success flag, error code,
 * token and digital signature. Values are stored exactly as set, without parsing or signature
 * checking; an error code can be looked up in AppConfig.errorMessages.
 */
package com.welsalia.plugin.bean;

/**
 * 重发短信验证码响应: the mobile_pay_getcode response (ResponseParser.parseTokenResponse).
 */
public class SignedData {

    /** is_success */
    private String isSuccess;
    /** error_code */
    private String errorCode;
    /** token */
    private String token;
    /** digital_sign */
    private String digitalSign;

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
}
