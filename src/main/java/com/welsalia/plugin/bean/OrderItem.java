package com.welsalia.plugin.bean;

import java.io.Serializable;

/**
 * 一家支持的银行 (paychannel).
 */
public class OrderItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /** name, the bank name */
    private String code;
    /** id, the channel id */
    private String name;
    /** bank_code */
    private String amount;
    /** card_type, "1" credit, "0" debit */
    private String time;
    /** channel_code */
    private String remark;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
