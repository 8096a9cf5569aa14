/*
 * Holds the response used to pick a company stall when placing an order: message, state and a list
 * of CarportBean rows, each with a company stall id, a company type and a stall name. The class
 * only stores and returns these values.
 */
package com.obbero.keepcool.model;

import java.util.List;

/**
 * 下订单车位bean
 */
public class OrderCompanyCarportBean {

    /**
     * message : 成功
     * list : [{"company_stall_id":"94","company_type":"1","cmmpany_stall_name":"A204"},{"company_stall_id":"88","company_type":"2","cmmpany_stall_name":"B204"}]
     * state : 1
     */

    private String message;
    /**
     * Refers to this class's nested CarportBean. OrderAllCarportBean has its own type with the
     * same simple name but different fields.
     */
    private List<CarportBean> list;
    private int state;

    public void setState(int state) {
        this.state = state;
    }

    public void setList(List<CarportBean> list) {
        this.list = list;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getState() {
        return state;
    }

    public List<CarportBean> getList() {
        return list;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The fields follow the keys in the sample, for example company_stall_id "94" and company_type
     * "1". Renaming a field would stop it matching its key if the bean is filled by field name.
     */
    public static class CarportBean {
        /**
         * company_stall_id : 94
         * company_type : 1
         * cmmpany_stall_name : A204
         */

        private String company_stall_id;
        private String company_type;
        private String cmmpany_stall_name;

        public void setCompany_stall_id(String company_stall_id) {
            this.company_stall_id = company_stall_id;
        }

        public void setCmmpany_stall_name(String cmmpany_stall_name) {
            this.cmmpany_stall_name = cmmpany_stall_name;
        }

        public void setCompany_type(String company_type) {
            this.company_type = company_type;
        }

        public String getCompany_stall_id() {
            return company_stall_id;
        }

        public String getCmmpany_stall_name() {
            return cmmpany_stall_name;
        }

        public String getCompany_type() {
            return company_type;
        }
    }
}
