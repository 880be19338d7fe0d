package com.talrinor.wepay.kuang.protocol;

/**
 * 签约预请求.
 */
public class PreSignRequest extends MerchantRequest
{
}
