package com.obbero.keepcool.model;

import java.io.Serializable;
import java.util.List;

/**
 * 附近小区共享车位
 */
public class VillageDepotBean {

    /**
     * state : 1
     * message : 成功
     * list : [{"community":"3","community_name":"xx小区","distance":"350","price":"5","stall_num":"2","latitude":"30.5468","longitude":"114.3020"}]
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

    public static class ListEntity implements Serializable {
        private String community;
        private String community_name;
        private String distance;
        private String price;
        /**
         * 空闲车位数, "0" 为无
         */
        private String stall_num;
        private String latitude;
        private String longitude;

        public String getCommunity() {
            return community;
        }

        public String getCommunity_name() {
            return community_name;
        }

        public String getDistance() {
            return distance;
        }

        public String getPrice() {
            return price;
        }

        public String getStall_num() {
            return stall_num;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
