package com.welsalia.plugin.bean;

/**
 * 渠道查询响应中的一个 paychannel.
 */
public class FormData {

    /** id */
    private String name;
    /** bankcode */
    private String value;
    /** name */
    private String action;
    /** channelcode */
    private String method;
    /** cardtype */
    private String enctype;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setEnctype(String enctype) {
        this.enctype = enctype;
    }
}
