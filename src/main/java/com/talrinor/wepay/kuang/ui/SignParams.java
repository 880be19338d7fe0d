/*
 * Sign-up values the pay page collects and passes to the sign calls; signType is copied from the
 * server's latest reply.
 */
package com.talrinor.wepay.kuang.ui;

/**
 * 签约参数.
 */
public class SignParams
{
    /**
     * "PRESIGN", "signByNewBankCard" 或 "signByBindBankCard".
     */
    public String signType;
    public String cardHolderMobile;
    public String bankCardNum;
    public String preSignSource;
    public String backupHolderMobile;
}
