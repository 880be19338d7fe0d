/*
 * A card already bound to the user, as returned inside OnlineResult.
 */
package com.talrinor.wepay.kuang.entity;

/**
 * 已绑卡信息.
 */
public class BankCardInfo
{
    public String bankCardSource;
    public String bankCardId;
    public String bankCardType;
}
