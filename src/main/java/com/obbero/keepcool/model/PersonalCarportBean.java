/*
 * Wraps a response of personal stall pictures: message, state and a list of Picture entries, each
 * holding one picture address in its pictures field.
 */
package com.obbero.keepcool.model;

import java.util.List;

/**
 * 个人车位图片bean
 */
public class PersonalCarportBean {

    /**
     * message : 成功
     * list : [{"pictures":"http://api.example/Uploads/Picture/2016-07-28/5799171579fdb.jpg"}]
     * state : 1
     */

    private String message;
    private int state;
    /**
     * Null when the response lacks the list. Each element carries a single string, which callers
     * read with getPictures().
     */
    private List<Picture> list;

    public void setState(int state) {
        this.state = state;
    }

    public void setList(List<Picture> list) {
        this.list = list;
    }

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public List<Picture> getList() {
        return list;
    }

    public static class Picture {
        /**
         * pictures : http://api.example/Uploads/Picture/2016-07-28/5799171579fdb.jpg
         */

        private String pictures;

        public void setPictures(String pictures) {
            this.pictures = pictures;
        }

        public String getPictures() {
            return pictures;
        }
    }
}
