/*
 * Holds a messages response: a state code, a message and a list of entries. Each entry has an
 * image address, user name, address, telephone and lock id, all as strings.
 */
package com.obbero.keepcool.model;

import java.util.List;

/**
 * 我的消息
 */
public class MyMessageBean {

    /**
     * state : 1
     * message : 成功
     * list : [{"img":"http://api.example/h.jpg","username":"李四","address":"xx小区 B2-015","telephone":"13900000000","lock_id":"13"}]
     */

    private int state;
    private String message;
    private List<ListEntity> list;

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
     * Entries have only getters; nothing here checks or converts their values.
     */
    public static class ListEntity {
        private String img;
        private String username;
        private String address;
        private String telephone;
        /**
         * lock_id is text, such as "13" in the sample, and is not parsed here.
         */
        private String lock_id;

        public String getImg() {
            return img;
        }

        public String getUsername() {
            return username;
        }

        public String getAddress() {
            return address;
        }

        public String getTelephone() {
            return telephone;
        }

        public String getLock_id() {
            return lock_id;
        }
    }
}
