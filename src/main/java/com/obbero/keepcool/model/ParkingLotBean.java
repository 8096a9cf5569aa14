/*
 * Holds a parking lot list response: message, state and ParkingLotDetailBean entries. Each entry
 * has an id, coordinates, price, distance, statue, type, available count and name. The entries
 * implement Parcelable so a single lot can travel in an Intent or a Bundle. writeToParcel and the
 * Parcel constructor move the nine fields in one fixed order, and CREATOR rebuilds entries from
 * that stream.
 */
package com.obbero.keepcool.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParkingLotBean {


    /**
     * message : 成功
     * list : [{"park_id":"32","longitude":"114.316375","latitude":"30.598434","price":"3","distance":1491588,"statue":"2","type":"1","availble":"3","park_name":"停车场1"},{"park_id":"33","longitude":"114.31673","latitude":"30.61215","price":"3","distance":1512285,"statue":"2","type":"1","availble":"3","park_name":"停车场2"}]
     * state : 1
     */

    private String message;
    private int state;
    /**
     * park_id : 32
     * longitude : 114.316375
     * latitude : 30.598434
     * price : 3
     * distance : 1491588
     * statue : 2
     * type : 1
     * availble : 3
     * park_name : 停车场1
     */

    private List<ParkingLotDetailBean> list;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setList(List<ParkingLotDetailBean> list) {
        this.list = list;
    }

    public String getMessage() {
        return message;
    }

    public int getState() {
        return state;
    }

    /**
     * Null when the response has no list, so callers should check before iterating.
     */
    public List<ParkingLotDetailBean> getList() {
        return list;
    }

    /**
     * Only this detail class is Parcelable; the outer response cannot be parcelled as a whole.
     */
    public static class ParkingLotDetailBean implements Parcelable {
        private String park_id;
        private String longitude;
        private String latitude;
        private String price;
        /**
         * The only int field. Every other value, including price, coordinates and availble, stays
         * the string as sent, for example longitude "114.316375", so callers must parse it for
         * numeric use.
         */
        private int distance;
        private String statue;
        private String park_name;
        private String type;
        private String availble;

        public String getAvailble() {
            return availble;
        }

        public String getType() {
            return this.type;
        }

        /**
         * getName and setName read and write park_name, so the accessor names differ from the
         * field.
         */
        public String getName() {
            return this.park_name;
        }

        public void setName(String name) {
            this.park_name = name;
        }

        public void setAvailble(String availble) {
            this.availble = availble;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setPark_id(String park_id) {
            this.park_id = park_id;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public void setStatue(String statue) {
            this.statue = statue;
        }

        public String getPark_id() {
            return park_id;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getPrice() {
            return price;
        }

        public int getDistance() {
            return distance;
        }

        public String getStatue() {
            return statue;
        }

        /**
         * Returns 0 because no file descriptors are written into the parcel.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order must match the read order in the Parcel constructor, field for field.
         * Adding or reordering one write without the matching read shifts every later value; for
         * example, distance would be read from a string's slot.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.park_id);
            dest.writeString(this.longitude);
            dest.writeString(this.latitude);
            dest.writeString(this.price);
            dest.writeInt(this.distance);
            dest.writeString(this.statue);
            dest.writeString(this.park_name);
            dest.writeString(this.type);
            dest.writeString(this.availble);
        }

        /**
         * A no-argument constructor, for building an empty entry and filling it through setters.
         */
        public ParkingLotDetailBean() {
        }

        /**
         * Reads the nine fields in the exact order writeToParcel wrote them: park_id, longitude,
         * latitude, price, distance, statue, park_name, type, availble.
         */
        protected ParkingLotDetailBean(Parcel in) {
            this.park_id = in.readString();
            this.longitude = in.readString();
            this.latitude = in.readString();
            this.price = in.readString();
            this.distance = in.readInt();
            this.statue = in.readString();
            this.park_name = in.readString();
            this.type = in.readString();
            this.availble = in.readString();
        }

        /**
         * Android looks up this public static CREATOR to rebuild entries from a Parcel. newArray
         * supplies typed arrays when a list of entries is unparcelled.
         */
        public static final Parcelable.Creator<ParkingLotDetailBean> CREATOR = new Parcelable.Creator<ParkingLotDetailBean>() {
            @Override
            public ParkingLotDetailBean createFromParcel(Parcel source) {
                return new ParkingLotDetailBean(source);
            }

            @Override
            public ParkingLotDetailBean[] newArray(int size) {
                return new ParkingLotDetailBean[size];
            }
        };
    }
}
