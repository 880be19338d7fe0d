/*
 * Mutable, Serializable holder of one supported bank, so it can travel inside a Bundle or an
 * Intent extra. It has five String fields, each stored as given.
 */
package com.welsalia.plugin.bean;

import java.io.Serializable;

/**
 * 一家支持的银行 (paychannel).
 */
public class OrderItem implements Serializable {

    /**
     * Fixed at 1 so serialized copies stay readable while the fields stay compatible; changing it
     * makes earlier serialized data fail to load.
     */
    private static final long serialVersionUID = 1L;

    /** name, the bank name */
    private String bankName;
    /** id, the channel id */
    private String channelId;
    /** bank_code */
    private String bankCode;
    /** card_type, "1" credit, "0" debit */
    private String cardType;
    /** channel_code */
    private String channelCode;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    /**
     * The card type is text: "1" and "0" per the field note, with any other value passed through
     * unchanged.
     */
    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }
}
