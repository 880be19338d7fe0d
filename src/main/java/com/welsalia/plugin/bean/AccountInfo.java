package com.welsalia.plugin.bean;

/**
 * 短信验证码响应: the mobile_pay_plus response (ResponseParser.parsePayToken).
 */
public class AccountInfo {

    /** is_success */
    private String bankName;
    /** error_code */
    private String accountNo;
    /** token */
    private String accountName;
    /** merchant_code */
    private String branch;
    /** order_id */
    private String province;
    /** order_amount */
    private String city;
    /** digital_sign */
    private String accountType;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
