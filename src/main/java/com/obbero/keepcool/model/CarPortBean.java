/*
 * Holds a response listing the user's rental carports. Each entry is a CarPortDetailBean that can
 * be passed between screens as a Parcelable. The outer bean has only getters; a detail is either
 * built empty or rebuilt from a Parcel through CREATOR.
 */
package com.obbero.keepcool.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 个人出租车位列表
 */
public class CarPortBean {

    private int state;
    private String message;
    private List<CarPortDetailBean> list;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public List<CarPortDetailBean> getList() {
        return list;
    }

    /**
     * Every field is a String except type, which is an int.
     */
    public static class CarPortDetailBean implements Parcelable {
        private String rent_id;
        private String stall_address;
        /**
         * 1 地下 其他 地上
         */
        private String stall_type;
        /**
         * 1 时段(按小时) 2 月段(按天)
         */
        private int type;
        private String price;
        private String start_time;
        private String end_time;
        private String useful;
        /**
         * distance is kept as text like the other values, so callers parse it themselves.
         */
        private String distance;

        public String getRent_id() {
            return rent_id;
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

        public String getPrice() {
            return price;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getUseful() {
            return useful;
        }

        public String getDistance() {
            return distance;
        }

        @Override
        public int describeContents() {
            // 0 means no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.rent_id);
            dest.writeString(this.stall_address);
            dest.writeString(this.stall_type);
            // type is written as an int, so the matching read must be readInt at the same spot.
            dest.writeInt(this.type);
            dest.writeString(this.price);
            dest.writeString(this.start_time);
            dest.writeString(this.end_time);
            dest.writeString(this.useful);
            dest.writeString(this.distance);
        }

        /**
         * Leaves every String field null and type 0.
         */
        public CarPortDetailBean() {
        }

        protected CarPortDetailBean(Parcel in) {
            this.rent_id = in.readString();
            this.stall_address = in.readString();
            this.stall_type = in.readString();
            this.type = in.readInt();
            this.price = in.readString();
            this.start_time = in.readString();
            this.end_time = in.readString();
            this.useful = in.readString();
            this.distance = in.readString();
        }

        /**
         * The Parcelable framework finds CREATOR by this name to rebuild details from a Parcel;
         * newArray sizes arrays when a list of them is read.
         */
        public static final Parcelable.Creator<CarPortDetailBean> CREATOR = new Parcelable.Creator<CarPortDetailBean>() {
            @Override
            public CarPortDetailBean createFromParcel(Parcel source) {
                return new CarPortDetailBean(source);
            }

            @Override
            public CarPortDetailBean[] newArray(int size) {
                return new CarPortDetailBean[size];
            }
        };
    }
}
