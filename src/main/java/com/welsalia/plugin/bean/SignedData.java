package com.welsalia.plugin.bean;

/**
 * 重发短信验证码响应: the mobile_pay_getcode response (ResponseParser.parseTokenResponse).
 */
public class SignedData {

    /** is_success */
    private String data;
    /** error_code */
    private String sign;
    /** token */
    private String signType;
    /** digital_sign */
    private String charset;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
}
