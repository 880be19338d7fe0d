package com.welsalia.plugin.bean;

/**
 * 一张已绑定的银行卡 (bank).
 */
public class ItemOption {

    /** bank_code */
    private String label;
    /** bank_name */
    private String value;
    /** act_id, the card number */
    private String selected;
    /** card_type, "1" credit */
    private String hint;
    /** bind_id */
    private String order;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
