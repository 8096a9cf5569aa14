/*
 * Read-only holder for a state code, an amount, a total-time string and a message; nothing in the
 * class sets its private fields.
 */
package com.obbero.keepcool.model;

public class GetAccountBean {
    private int state;
    private String amount;
    private String totalltime;
    private String message;

    public int getState() {
        return state;
    }

    public String getAmount() {
        return amount;
    }

    public String getTotalltime() {
        return totalltime;
    }

    public String getMessage() {
        return message;
    }
}
