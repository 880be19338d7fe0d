package com.welsalia.plugin.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件配置: the gateway addresses, the gateway ids that the channel query answers, the error
 * texts and the values that the screens share. The server address is the setting "pay.server".
 */
public class AppConfig {

    /** 服务器地址 (system property "pay.server") */
    static final String SERVER = System.getProperty("pay.server", "http://127.0.0.1:8800");

    /** 支付网关, 所有请求都以 service_type 区分 */
    public static String baseUrl = SERVER + "/welsalia/gateway";

    /** 渠道查询 */
    public static String CHANNEL_QUERY_URL = baseUrl;

    public static String SERVICE_TYPE = "mobile_pay_channel";

    /** 快捷支付协议页面 */
    public static String AGREEMENT_URL = SERVER + "/welsalia/agreement";

    /** 渠道查询返回的 gatewayid */
    public static String GATEWAY_CONFIG_ERROR_1 = "0";
    public static String GATEWAY_CONFIG_ERROR_2 = "-1";
    public static String GATEWAY_UNIONPAY_1 = "1";
    public static String GATEWAY_UNIONPAY_2 = "2";
    public static String GATEWAY_ORDER_MESSAGE = "3";

    /** 每次网关响应都会更新 */
    public static String token;

    /** 新卡的卡号, 以及已发送短信验证码的卡号 */
    public static String cardNo;
    /**
     * Starts as "" rather than null, so it can be compared with equals before any code has been
     * sent.
     */
    public static String lastCardNo = "";

    /** 错误码对应的提示 */
    public static Map<String, String> errorMessages = new HashMap<String, String>();

    static {
        // Keys are the request field names that ParamValidator.lastError reports, plus upper-case
        // gateway error codes; an unknown key gets null from get.
        errorMessages.put("merchant_code", "商家代码不能为空");
        errorMessages.put("notify_url", "服务器通知地址不能为空");
        errorMessages.put("interface_version", "接口版本不能为空");
        errorMessages.put("sign_type", "签名方式不能为空");
        errorMessages.put("order_no", "商家订单号不能为空");
        errorMessages.put("order_time", "下单时间不能为空");
        errorMessages.put("order_amount", "交易金额格式有误");
        errorMessages.put("product_name", "产品名称不能为空");
        errorMessages.put("MERCHANT_NOT_EXIST", "商家不存在");
        errorMessages.put("ILLEGAL_REQUEST", "请求数据非法");
        errorMessages.put("ORDER_NOT_EXIST", "订单不存在或已失效");
        errorMessages.put("CARD_NOT_EXIST", "银行卡信息有误");
        errorMessages.put("VERIFY_CODE_ERROR", "短信验证码错误");
        errorMessages.put("ORDER_UNPAID", "订单未支付成功");
    }
}
