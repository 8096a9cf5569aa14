/*
 * Holds one account or payment response: a state code, a message and two balances as doubles.
 * Fields have only getters and are filled from outside.
 */
package com.obbero.keepcool.model;

/**
 * 账户/支付接口返回: amount 为充值、提现后的余额, account 为结算、支付后的余额
 */
public class AccountPayBean {

    /**
     * state : 1
     * message : 成功
     * amount : 150.0
     * account : 70.0
     */

    private int state;
    private String message;
    private double amount;
    private double account;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public double getAmount() {
        return amount;
    }

    public double getAccount() {
        return account;
    }
}
