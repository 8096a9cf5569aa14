/*
 * Holds a transaction history response: a state code, a message and a list of entries, each with
 * an int type code, an amount, a time and a name.
 */
package com.obbero.keepcool.model;

import java.util.List;

/**
 * 交易明细
 */
public class TradeDetailBean {

    /**
     * state : 1
     * message : 成功
     * list : [{"type":3,"amount":"50","time":"2016-11-01 10:00","name":"充值"}]
     */

    private int state;
    private String message;
    private List<ListEntity> list;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        /**
         * 1 支出 2 收入 3 充值 4 提现
         */
        private int type;
        /**
         * amount and time are strings, e.g. "50" for amount, so totals need parsing first.
         */
        private String amount;
        private String time;
        private String name;

        public int getType() {
            return type;
        }

        public String getAmount() {
            return amount;
        }

        public String getTime() {
            return time;
        }

        public String getName() {
            return name;
        }
    }
}
