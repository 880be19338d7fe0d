/*
 * Mutable holder of one bound card's five String fields, each stored and returned unchanged, null
 * until set.
 */
package com.welsalia.plugin.bean;

/**
 * 一张已绑定的银行卡 (bank).
 */
public class ItemOption {

    /** bank_code */
    private String bankCode;
    /** bank_name */
    private String bankName;
    /** act_id, the card number */
    private String actId;
    /** card_type, "1" credit */
    private String cardType;
    /** bind_id */
    private String bindId;

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /**
     * The card number is returned exactly as stored; nothing here masks or formats it.
     */
    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    /**
     * Compared as text by callers, so "1" and " 1" differ, since no trimming is done here.
     */
    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getBindId() {
        return bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }
}
