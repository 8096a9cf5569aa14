/*
 * Holds a rent response: a message, a state and two lists, list1 and list2, both of
 * CarPortBean.CarPortDetailBean. In the sample, list2 comes back empty.
 */
package com.obbero.keepcool.model;

import java.util.List;

public class MyRentBean {

    /**
     * list1 : [{"parking_address":"abc","stall_type":"2","stall_state":"2","end_time":1478102400,"parking_name":"a2","support_type":"1","price":"1","stall_lock":"11111","stall_code":"11110","stall_id":"7618","start_time":1477929600,"longitude":"114.302054","latitude":"30.546794"}]
     * message : 成功
     * list2 : []
     * state : 1
     */

    private String message;
    private int state;
    /**
     * Both lists share one element type. A response may send an empty array, as list2 does in the
     * sample, so callers should handle an empty list as well as null.
     */
    private List<CarPortBean.CarPortDetailBean> list1, list2;

    public List<CarPortBean.CarPortDetailBean> getList1() {
        return list1;
    }

    public void setList1(List<CarPortBean.CarPortDetailBean> list1) {
        this.list1 = list1;
    }

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public List<CarPortBean.CarPortDetailBean> getList2() {
        return list2;
    }

    public void setList2(List<CarPortBean.CarPortDetailBean> list2) {
        this.list2 = list2;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setState(int state) {
        this.state = state;
    }
}
