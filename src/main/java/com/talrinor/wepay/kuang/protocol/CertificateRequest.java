/*
 * Asks the server for its certificate, sending the MD5 of the app's signing certificate.
 */
package com.talrinor.wepay.kuang.protocol;

/**
 * 证书请求.
 */
public class CertificateRequest
{
    public String sdkCertificateMD5;
}
