/*
 * Holds a plate response whose top-level fields describe one plate: its id, owner name, phone and
 * plate text, next to the state code and message.
 */
package com.obbero.keepcool.model;

/**
 * 车牌信息
 */
public class PlateNumberBean {

    /**
     * state : 1
     * message : 成功
     * license_id : 12
     * license_name : 张三
     * phone : 13800000000
     * license : 京A12345
     */

    private int state;
    private String message;
    private String license_id;
    private String license_name;
    private String phone;
    private String license;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public String getLicense_id() {
        return license_id;
    }

    public String getLicense_name() {
        return license_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getLicense() {
        return license;
    }

    /**
     * A separate row shape with a telephone and an is_default value; no field of the outer class
     * holds it.
     */
    public static class ListEntity {
        private String license_name;
        private String license_telephone;
        private String license;
        private String is_default;

        public String getLicense_name() {
            return license_name;
        }

        public String getLicense_telephone() {
            return license_telephone;
        }

        public String getLicense() {
            return license;
        }

        /**
         * is_default comes back as text, not a boolean.
         */
        public String getIs_default() {
            return is_default;
        }
    }
}
