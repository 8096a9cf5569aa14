/*
 * Holds an order-list response made of a message, a state code and a list of ListEntity rows. As
 * the sample shows, each row carries an order's name, id, stall number, amount and total time.
 * Every member is a plain getter or setter with no checks, so values the response lacks stay null,
 * or 0 for the int fields.
 */
package com.obbero.keepcool.model;

import java.util.List;

public class AlreadyorderBean {

    /**
     * message : 成功
     * list : [{"order_name":"坪山院车位","order_id":"84","stall_num":"102号","amount":"800","totall_time":"6小时26分钟"},{"order_name":"坪山院车位","order_id":"84","stall_num":"102号","amount":"880","totall_time":"8小时26分钟"}]
     * state : 1
     */

    private String message;
    /**
     * Null when the response has no list, so callers need to check before iterating.
     */
    private List<ListEntity> list;
    private int state;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public int getState() {
        return state;
    }

    /**
     * One order row. amount and totall_time keep the server's text, for example "800", so nothing
     * here does arithmetic on them.
     */
    public static class ListEntity {
        /**
         * order_name : 坪山院车位
         * order_id : 84
         * stall_num : 102号
         * amount : 800
         * totall_time : 6小时26分钟
         */

        private String order_name;
        private String order_id;
        /**
         * type, start_time and end_time are not in the sample response, so they stay 0 or null
         * unless the server sends them.
         */
        private int type;
        private String stall_num;
        private String amount;
        private String totall_time;
        private String start_time,end_time;

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setOrder_name(String order_name) {
            this.order_name = order_name;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public void setStall_num(String stall_num) {
            this.stall_num = stall_num;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setTotall_time(String totall_time) {
            this.totall_time = totall_time;
        }

        public int getType() {
            return type;
        }

        public String getOrder_name() {
            return order_name;
        }

        public String getOrder_id() {
            return order_id;
        }

        public String getStall_num() {
            return stall_num;
        }

        public String getAmount() {
            return amount;
        }

        public String getTotall_time() {
            return totall_time;
        }
    }
}
