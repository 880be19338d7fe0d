package com.welsalia.plugin.bean;

import java.util.List;

/**
 * 签约信息响应: the mobile_pay_getSign response with the bound cards (ResponseParser.parseBankList).
 */
public class ItemBatch {

    /** is_success */
    private String title;
    /** error_code */
    private String status;
    /** token */
    private String code;
    /** digital_sign */
    private String message;
    private List<ItemOption> options;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<ItemOption> getOptions() {
        return options;
    }

    public void setOptions(List<ItemOption> options) {
        this.options = options;
    }
}
