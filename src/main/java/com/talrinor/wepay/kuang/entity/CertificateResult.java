package com.talrinor.wepay.kuang.entity;

/**
 * 证书结果.
 */
public class CertificateResult
{
    /**
     * 服务器证书 (Base64).
     */
    public String certificate;
}
