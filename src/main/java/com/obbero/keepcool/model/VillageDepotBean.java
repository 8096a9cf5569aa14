/*
 * Holds a nearby shared parking response: a state code, a message and one entry per residential
 * community. Each entry gives its distance, price, free stall count, coordinates and one stall's
 * details.
 */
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
     * list : [{"community":"3","community_name":"xx小区","distance":"350","price":"5","stall_num":"2","latitude":"30.5468","longitude":"114.3020","stall_address":"xx小区 3栋 B2-015","stall_type":"1","type":1,"start_time":"08:00","end_time":"20:00"}]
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
     * Serializable so an entry can be put in an Intent or Bundle and read on another screen; its
     * fields are Strings and an int, which serialize as they are.
     */
    public static class ListEntity implements Serializable {
        private String community;
        private String community_name;
        private String distance;
        private String price;
        /**
         * 空闲车位数, "0" 为无
         */
        private String stall_num;
        /**
         * Latitude and longitude arrive as text and must be parsed to double before use on a map.
         */
        private String latitude;
        private String longitude;
        /**
         * 列表行所示车位: 地址, 类型("1" 地下), 出租方式(1 按时段, 2 按月)与可用时间
         */
        private String stall_address;
        private String stall_type;
        /**
         * type is the only int field, so compare it with 1 or 2, not with strings.
         */
        private int type;
        private String start_time;
        private String end_time;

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

        /**
         * Returns text, so a no-free-stall check compares with the string "0".
         */
        public String getStall_num() {
            return stall_num;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getStall_address() {
            return stall_address;
        }

        public String getStall_type() {
            return stall_type;
        }

        public int getType() {
            return type;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }
    }
}
