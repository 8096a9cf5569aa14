/*
 * Wraps a response that carries an integer state, a message and a list of share entries. Each
 * entry holds a share id, a name and a telephone as strings. The class only stores values and does
 * no checks.
 */
package com.obbero.keepcool.model;

import java.util.List;

public class ShareListBean {

    private int state;
    private String message;

    /**
     * Null until setList is called. getList hands back the stored reference directly.
     */
    private List<ListEntity> list;

    public void setState(int state) {
        this.state = state;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * One share entry. All three fields are strings and stay null until their setters are called.
     */
    public static class ListEntity {
        private String share_id;
        private String share_name;
        private String share_telephone;

        public void setShare_id(String share_id) {
            this.share_id = share_id;
        }

        public void setShare_name(String share_name) {
            this.share_name = share_name;
        }

        public void setShare_telephone(String share_telephone) {
            this.share_telephone = share_telephone;
        }

        public String getShare_id() {
            return share_id;
        }

        public String getShare_name() {
            return share_name;
        }

        public String getShare_telephone() {
            return share_telephone;
        }
    }
}
