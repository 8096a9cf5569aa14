/*
 * Carries a company parking stall response. It holds message and state, the company name, park
 * address and physical address, and the stall's name, type, id and lock value. Every value is a
 * string except state, and the class only stores and returns them, with no checks or derived
 * values.
 */
package com.obbero.keepcool.model;

/**
 * 我的个人单位车位Bean
 */
public class CompanyParkingBean {

    /**
     * message : 成功
     * stall_name : A111
     * stall_type : 1
     * stall_id : 88
     * state : 1
     */

    private String message;
    /**
     * The setter assigns this field directly, without this., because its parameter name differs
     * from the field in case.
     */
    private String Physical_Address;
    private String company_name;
    private String park_address;
    private String stall_name;
    /**
     * stall_type and stall_lock are kept as strings even when numeric; the sample's stall_type 1
     * is held as the text "1", so callers compare them as text.
     */
    private String stall_type,stall_lock;

    public String getPhysical_Address() {
        return Physical_Address;
    }

    public void setPhysical_Address(String physical_Address) {
        Physical_Address = physical_Address;
    }

    private String stall_id;
    private int state;

    public void setStall_lock(String stall_lock) {
        this.stall_lock = stall_lock;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setPark_address(String park_address) {
        this.park_address = park_address;
    }

    public void setStall_name(String stall_name) {
        this.stall_name = stall_name;
    }

    public void setStall_type(String stall_type) {
        this.stall_type = stall_type;
    }

    public void setStall_id(String stall_id) {
        this.stall_id = stall_id;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getPark_address() {
        return park_address;
    }

    public String getStall_name() {
        return stall_name;
    }

    public String getStall_type() {
        return stall_type;
    }

    public String getStall_id() {
        return stall_id;
    }

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public String getStall_lock() {

        return stall_lock;
    }
}
