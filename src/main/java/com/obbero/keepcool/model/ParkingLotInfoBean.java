/*
 * Holds one parking lot's detail response. That covers the address, total amount, availble count,
 * message, state, a list of company stalls, a list of picture addresses and a lot type. The class
 * only stores and returns values. setType and getType use the field type1, so the accessor names
 * differ from the field they touch.
 */
package com.obbero.keepcool.model;

import java.util.List;

/**
 * 停车场信息Bean
 */
public class ParkingLotInfoBean {

    /**
     * amount : 8
     * availble : 6
     * message : 成功
     * company_stall : [{"cmmpany_stall_name":"357","company_type":"1","company_stall_id":"85"},{"cmmpany_stall_name":"155","company_type":"1","company_stall_id":"87"}]
     * pic : ["http://api.example/Uploads/Picture/2016-07-22/5790e9bf9a5c5.png","http://api.example/Uploads/Picture/2016-07-22/5790e9bf95b56.jpg","http://api.example/Uploads/Picture/2016-07-22/5790e9bf98d58.jpg","http://api.example/Uploads/Picture/2016-07-22/5790e9bf99b06.jpg"]
     * state : 1
     */

    private String address;
    /**
     * amount and availble are strings, for example "8" and "6" in the sample, so any comparison or
     * arithmetic needs parsing by the caller.
     */
    private String amount;
    private String availble;
    private String message;
    private int state;
    private List<CompanyStallBean> company_stall;
    private List<String> pic;

    //停车场的类型
    private String type1;

    /**
     * Writes type1; no field in this class is named type.
     */
    public void setType(String type) {
        this.type1 = type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAvailble(String availble) {
        this.availble = availble;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCompany_stall(List<CompanyStallBean> company_stall) {
        this.company_stall = company_stall;
    }

    public void setPic(List<String> pic) {
        this.pic = pic;
    }

    public String getType() {
        return type1;
    }

    public String getAddress() {
        return address;
    }

    public String getAmount() {
        return amount;
    }

    public String getAvailble() {
        return availble;
    }

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Picture addresses in response order; null when the response has none.
     */
    public List<String> getPic() {
        return pic;
    }

    public List<CompanyStallBean> getCompany_stall() {
        return company_stall;
    }


    /**
     * One company stall row, with name, type and id as strings, for example "357", "1" and "85" in
     * the sample. Its keys match OrderCompanyCarportBean.CarportBean, but it is a separate type.
     */
    public static class CompanyStallBean {
        /**
         * cmmpany_stall_name : 357
         * company_type : 1
         * company_stall_id : 85
         */

        private String cmmpany_stall_name;
        private String company_type;
        private String company_stall_id;

        public void setCompany_type(String company_type) {
            this.company_type = company_type;
        }

        public void setCmmpany_stall_name(String cmmpany_stall_name) {
            this.cmmpany_stall_name = cmmpany_stall_name;
        }

        public void setCompany_stall_id(String company_stall_id) {
            this.company_stall_id = company_stall_id;
        }

        public String getCompany_type() {
            return company_type;
        }

        public String getCmmpany_stall_name() {
            return cmmpany_stall_name;
        }

        public String getCompany_stall_id() {
            return company_stall_id;
        }
    }
}
