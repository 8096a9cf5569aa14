/*
 * Wraps a response holding an integer state, a message and a single order-detail object. That
 * object stores the order's name, id, type, times, amounts, stall number, lock, owner telephone,
 * address and coordinates, all as strings. No values are parsed or checked here, so any numeric or
 * time handling is left to the code that reads them.
 */
package com.obbero.keepcool.model;

public class WorkingorderBean {

    private int state;
    private String message;

    /**
     * Despite its name, this holds one ListEntity rather than a collection. It stays null until
     * setList is called.
     */
    private ListEntity list;

    public void setState(int state) {
        this.state = state;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setList(ListEntity list) {
        this.list = list;
    }

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public ListEntity getList() {
        return list;
    }

    /**
     * Detail record for one order. Every field is a string that is stored and returned exactly as
     * set.
     */
    public static class ListEntity {
        private String logo;
        private String totall_time;
        /**
         * amount and payable are kept as two separate strings. Nothing here computes one from the
         * other or compares them.
         */
        private String amount;
        private String order_name;
        private String stall_num;
        private String order_type;
        private String lock;
        private String payable;
        private String order_id;
        private String own_telephone;
        /**
         * start_time and end_time are free-form strings; no format or ordering between them is
         * enforced.
         */
        private String start_time;
        private String end_time;
        /**
         * Capitalised field name. Its setter assigns it without this because the parameter name
         * differs in case.
         */
        private String Physical_Address;
        /**
         * longitude and latitude are strings, so any numeric use needs a parse step, and that step
         * fails on null or empty values.
         */
        private String longitude;
        private String latitude;

        public String getPhysical_Address() {
            return Physical_Address;
        }

        public void setPhysical_Address(String physical_Address) {
            Physical_Address = physical_Address;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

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

        public String getLock() {
            return lock;
        }

        public void setLock(String lock) {
            this.lock = lock;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setOrder_name(String order_name) {
            this.order_name = order_name;
        }

        public void setStall_num(String stall_num) {
            this.stall_num = stall_num;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setTotall_time(String totall_time) {
            this.totall_time = totall_time;
        }

        public void setPayable(String payable) {
            this.payable = payable;
        }

        public void setOrder_type(String order_type) {
            this.order_type = order_type;
        }

        public void setOwn_telephone(String own_telephone) {
            this.own_telephone = own_telephone;
        }

        public String getLogo() {
            return logo;
        }

        public String getOrder_name() {
            return order_name;
        }

        public String getStall_num() {
            return stall_num;
        }

        public String getOrder_id() {
            return order_id;
        }

        public String getAmount() {
            return amount;
        }

        public String getTotall_time() {
            return totall_time;
        }

        public String getPayable() {
            return payable;
        }

        public String getOrder_type() {
            return order_type;
        }

        public String getOwn_telephone() {
            return own_telephone;
        }
    }
}
