/*
 * Holds one merchant trade order as a Serializable value. WePay.pay checks these fields, replaces
 * blank optional ones with empty strings, and puts the object in an Intent extra.
 * OnlineSignService copies the same fields into each signing request it builds.
 */
package com.talrinor.wepay;

import java.io.Serializable;

public class TradeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 商户token
	 */
	public String token;
	/**
	 * 商户号
	 */
	public String merchantNum;
	/**
	 * 商户pin
	 */
	public String merchantJdPin;
	
	/**
	 * 商户手机号.
	 */
	public String merchantMobile;
	
	/**
	 * 商户外部单号
	 */
	public String merchantOuterOrderNum;
	
	/**
	 * 商户内部的用户ID.
	 */
	public String merchantUserId;
	
	/**
	 * 商户签名
	 */
	public String merchantSign;
	
	/**
	 * 商户订单号
	 */
	public String tradeNum;
	/**
	 * 商户订单标题
	 */
	public String tradeName;
	/**
	 * 商户订单描述
	 */
	public String tradeDescription;
	/**
	 * 商户订单时间
	 */
	public String tradeTime;
	/**
	 * 商户订单金额
	 */
	public long tradeAmount;
	
	/**
	 * 商户备注
	 */
	public String merchantRemark;
	
	/**
     * 币种
     */
    public String currency;
    
    /**
     * Required: WePay's check stops pay when this is empty, and each request carries it as
     * merchantNotifyUrl.
     */
    public String notifyUrl;
}
