/*
 * Holds one phone contact for the contact list: sort letter and name are fixed at construction,
 * and the phone is set afterwards.
 */
package com.obbero.keepcool.model;

/**
 * 手机联系人, sortLetters 为姓名拼音首字母 (A-Z 或 #)
 */
public class ContactBean {

    private String sortLetters;
    private String name;
    private String phone;

    public ContactBean(String sortLetters, String name) {
        this.sortLetters = sortLetters;
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Until this is called, the phone is null.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }
}
