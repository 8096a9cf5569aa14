/*
 * Holds the response used to pick a stall when placing an order: message, state and a list of
 * CarportBean rows, each holding a stall id, type and name as strings.
 */
package com.obbero.keepcool.model;

import java.util.List;

/**
 * 下订单车位bean
 */
public class OrderAllCarportBean {

    /**
     * message : 成功
     * list : [{"stall_id":"94","stall_type":"","stall_name":""},{"stall_id":"85","stall_type":"","stall_name":""}]
     * state : 1
     */

    private String message;
    /**
     * Refers to this class's own nested CarportBean. OrderCompanyCarportBean has a different type
     * with the same simple name.
     */
    private List<CarportBean> list;
    private int state;

    public void setState(int state) {
        this.state = state;
    }

    public void setList(List<CarportBean> list) {
        this.list = list;
    }

    /**
     * There is no setter for message; it can only be filled by code that sets the field directly.
     */
    public String getMessage() {
        return message;
    }

    public int getState() {
        return state;
    }

    public List<CarportBean> getList() {
        return list;
    }

    /**
     * All three values are strings, including the numeric id, for example "94".
     */
    public static class CarportBean {
        /**
         * stall_id : 94
         * stall_type :
         * stall_name :
         */

        private String stall_id;
        private String stall_type;
        private String stall_name;

        public void setStall_id(String stall_id) {
            this.stall_id = stall_id;
        }

        public void setStall_type(String stall_type) {
            this.stall_type = stall_type;
        }

        public void setStall_name(String stall_name) {
            this.stall_name = stall_name;
        }

        public String getStall_id() {
            return stall_id;
        }

        public String getStall_type() {
            return stall_type;
        }

        public String getStall_name() {
            return stall_name;
        }
    }
}
