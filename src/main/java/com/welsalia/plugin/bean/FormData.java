/*
 * Holder of one channel entry's five String fields; each setter stores its value as given, with no
 * check, null included.
 */
package com.welsalia.plugin.bean;

/**
 * 渠道查询响应中的一个 paychannel.
 */
public class FormData {

    /** id */
    private String id;
    /** bankcode */
    private String bankCode;
    /** name */
    private String name;
    /** channelcode */
    private String channelCode;
    /** cardtype */
    private String cardType;

    /**
     * The id is kept as text even when it is numeric, so leading zeros survive.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
