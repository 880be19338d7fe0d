/*
 * Checks an OrderRequest before a channel query and records the first failing field in a static
 * field that all callers share.
 */
package com.welsalia.plugin.util;

import com.welsalia.plugin.bean.OrderRequest;

/**
 * 商家请求报文校验
 */
public class ParamValidator {

    /** 最近一次校验失败的错误码 (AppConfig.errorMessages 的键) */
    public static String lastError;

    /**
     * The fields that every channel query sends must be filled, and the amount must be a positive
     * amount of yuan with at most two decimals.
     */
    public static boolean validateOrder(OrderRequest order) {
        // Fields are checked in this order and the first null or blank one wins, so an order
        // lacking both merchant_code and order_amount reports only merchant_code.
        String[][] fields = { { "merchant_code", order.getMerchantCode() },
                { "notify_url", order.getNotifyUrl() },
                { "interface_version", order.getInterfaceVersion() },
                { "sign_type", order.getSignType() }, { "order_no", order.getOrderNo() },
                { "order_time", order.getOrderTime() }, { "order_amount", order.getOrderAmount() },
                { "product_name", order.getProductName() } };
        for (String[] field : fields) {
            if (isEmpty(field[1])) {
                lastError = field[0];
                return false;
            }
        }
        // Reached only with a non-blank amount: "12.50" and "3" pass, " 3" and "1.234" fail the
        // pattern, and "0.00" passes the pattern but fails the positive check, each failure giving
        // order_amount.
        if (!order.getOrderAmount().matches("\\d+(\\.\\d{1,2})?")
                || Double.parseDouble(order.getOrderAmount()) <= 0) {
            lastError = "order_amount";
            return false;
        }
        lastError = null;
        return true;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }
}
