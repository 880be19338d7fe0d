/*
 * Card details for signing with a new card, filled from the pay page's input boxes.
 */
package com.talrinor.wepay.kuang.entity;

/**
 * 新卡信息.
 */
public class BankCardDetail
{
    public String idCard;
    public String userName;
    public String bankCodeEn;
    public String bankCardNum;
    public String bankCardType;
    public String valid;
    public String cvv;
    public String bankName;
}
