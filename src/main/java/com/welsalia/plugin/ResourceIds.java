/*
 * Holds view ids as mutable static int fields, and the Chinese trailing comments label each form
 * field. Because the fields are not final, code elsewhere can reassign them at runtime.
 */
package com.welsalia.plugin;

public final class ResourceIds {

	public static int customer_name = 0x7f070010;
	public static int customer_idNumber = 0x7f070011;
	public static int btn_submit = 0x7f070012;
	public static int merchant_payResult = 0x7f070014;
	public static int text = 0x7f070013;
	public static int edt_extra_return_param = 0x7f07000f;
	
	public static int edt_merchantcode = 0x7f070000; // 商家代码
	public static int edt_notifyurl = 0x7f070001; // 服务器通知
	public static int edt_version = 0x7f070002; // 接口版本
	public static int edt_signtype = 0x7f070003; // 签名方式
	public static int radiogroup = 0x7f070004; // 单选组
	public static int radioRSA_S = 0x7f070005; // 单选RSA_S
	public static int radioRSA = 0x7f070006; // 单选RSA
	public static int edt_orderno = 0x7f070007; // 订单号
	public static int edt_ordertime = 0x7f070008; // 下单时间
	public static int edt_orderamount = 0x7f070009; // 交易金额
	public static int edt_productname = 0x7f07000a; // 产品名称
	public static int edt_redoflag = 0x7f07000b; // 同一订单号是否重复提交

	public static int edt_productnum = 0x7f07000d; // 产品数量
	public static int edt_produnctdesc = 0x7f07000e; // 产品描述

	/**
	 * Although it is declared last, edt_productcode takes the value between edt_redoflag and
	 * edt_productnum, so the ids here do not follow declaration order.
	 */
	public static int edt_productcode = 0x7f07000c; // 产品代码

}
