/*
 * Holds the response for a booked order; list here is a single ListEntity, not a list. The entity
 * carries the order's name, type, coordinates, ids, time span, address, lock, cancel flag and
 * money, all as strings.
 */
package com.obbero.keepcool.model;

/**
 * 已预订订单, list 为单个对象
 */
public class OrderformBean {

    private int state;
    private String message;
    private ListEntity list;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public ListEntity getList() {
        return list;
    }

    public static class ListEntity {
        private String logo;
        private String order_name;
        /**
         * 1 停车场预订 2 个人车位预约
         */
        private String order_type;
        /**
         * Coordinates are strings, so a map caller must parse them to numbers first.
         */
        private String longitude;
        private String latitude;
        private String park_id;
        private String orderform_id;
        private String start_time;
        private String end_time;
        private String Physical_Address;
        private String lock;
        /**
         * 0 不可取消 1 可取消
         */
        private String cal;
        /**
         * money is text too, and no unit or scale is applied here.
         */
        private String money;

        public String getLogo() {
            return logo;
        }

        public String getOrder_name() {
            return order_name;
        }

        /**
         * Returns the type as text, so callers compare with "1" or "2" using equals, not with
         * ints.
         */
        public String getOrder_type() {
            return order_type;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getPark_id() {
            return park_id;
        }

        public String getOrderform_id() {
            return orderform_id;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getPhysical_Address() {
            return Physical_Address;
        }

        public String getLock() {
            return lock;
        }

        /**
         * Returns "0" or "1" as text, so a cancel check compares strings.
         */
        public String getCal() {
            return cal;
        }

        public String getMoney() {
            return money;
        }
    }
}
