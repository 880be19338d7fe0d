/*
 * Reply of the verification calls, filled from resultData; needPayPwd stays false when the server
 * omits it.
 */
package com.talrinor.wepay.kuang.entity;

/**
 * 验证结果.
 */
public class VerifyResult
{
    /**
     * 交易状态, 即返回给商户的 payResult.
     */
    public String payStatus;
    /**
     * 还需校验支付密码 (用 token).
     */
    public boolean needPayPwd;
    /**
     * When needPayPwd is true, the pay page passes this token and maskMobile on to the password
     * check.
     */
    public String token;
    public String maskMobile;
}
