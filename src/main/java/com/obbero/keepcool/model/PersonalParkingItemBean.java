/*
 * Holds one personal parking-space share record as plain mutable fields, each with a getter and
 * setter. There is no validation or derived logic. The only coupling between members is that
 * getState/setState and getStatue/setStatue read and write the same field.
 */
package com.obbero.keepcool.model;

public class PersonalParkingItemBean {

    /**
     *个人车位共享__id
     */
    private String share_id;

    public String getShare_id() {
        return share_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    /**
     * 车位状态
     */
    private String statue;

    public String getStatue() {
        return statue;
    }

    public void setStatue(String statue) {
        this.statue = statue;
    }

    /**
     * 车位物理地址
     */
    private String Physical_Address;

    public String getPhysical_Address() {
        return Physical_Address;
    }

    /**
     * The parameter name differs in case from the field, so the assignment needs no this
     * qualifier.
     */
    public void setPhysical_Address(String physical_Address) {
        Physical_Address = physical_Address;
    }

    /**
     * 个人车位__id
     */
    private String individual_stall_id;

    public void setIndividual_stall_id(String individual_stall_id) {
        this.individual_stall_id = individual_stall_id;
    }

    /**
     *类型
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 停车场名称
     */
    private String stall_name;

    public void setStall_name(String stall_name) {
        this.stall_name = stall_name;
    }

    /**
     * 地锁id
     */
    private String lock_id;

    public void setLock_id(String lock_id) {
        this.lock_id = lock_id;
    }

    /**
     * 车位号
     */
    private String stall_num;

    public void setStall_num(String stall_num) {
        this.stall_num = stall_num;
    }

    /**
     * 状态，与 statue 共用
     */
    public void setState(String state) {
        this.statue = state;
    }

    /**
     * 地址
     */
    private String address;

    public void setAddress(String address) {
        this.address = address;
    }


    public String getIndividual_stall_id() {
        return individual_stall_id;
    }

    public int getType() {
        return type;
    }

    public String getStall_name() {
        return stall_name;
    }

    public String getLock_id() {
        return lock_id;
    }

    public String getStall_num() {
        return stall_num;
    }

    /**
     * Reads statue, the same field that getStatue returns.
     */
    public String getState() {
        return statue;
    }

    public String getAddress() {
        return address;
    }


}
