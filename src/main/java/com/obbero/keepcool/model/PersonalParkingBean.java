/*
 * Holds the user's personal stalls split across three lists, list1, list2 and list3, all of
 * PersonalParkingItemBean, together with message and state. The class only stores and returns
 * these values.
 */
package com.obbero.keepcool.model;

import java.util.List;

/**
 * 我的个人车位Bean
 */
public class PersonalParkingBean {


    /**
     * message : 成功
     * list3 : []
     * list1 : [{"stall_name":"503","stall_type":"1","stall_id":"13","state":"1"}]
     * list2 : [{"stall_name":"1号","stall_type":"1","stall_id":"28","state":"1"}]
     * state : 1
     */

    private String message;
    /**
     * This response-level state is separate from the state each row carries in the sample.
     */
    private int state;
    /**
     * stall_name : 503
     * stall_type : 1
     * stall_id : 13
     * state : 1
     */

    private List<PersonalParkingItemBean> list1;
    /**
     * stall_name : 1号
     * stall_type : 1
     * stall_id : 28
     * state : 1
     */

    private List<PersonalParkingItemBean> list2;
    /**
     * company_name : Physical_Address
     * stall_name : 停车场
     * stall_type : 1
     * stall_id : 28
     * state : 1
     */

    private List<PersonalParkingItemBean> list3;

    /**
     * Each list has its own getter and setter. Any list may be empty, as list3 is in the sample,
     * or null if its key is missing.
     */
    public List<PersonalParkingItemBean> getList1() {
        return list1;
    }

    public void setList1(List<PersonalParkingItemBean> list1) {
        this.list1 = list1;
    }

    public List<PersonalParkingItemBean> getList2() {
        return list2;
    }

    public void setList2(List<PersonalParkingItemBean> list2) {
        this.list2 = list2;
    }

    public List<PersonalParkingItemBean> getList3() {
        return list3;
    }

    public void setList3(List<PersonalParkingItemBean> list3) {
        this.list3 = list3;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public int getState() {
        return state;
    }
}
