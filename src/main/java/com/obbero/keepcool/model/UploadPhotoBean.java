/*
 * Holds the reply to an image upload: a state code plus the stored picture's id and address, both
 * as strings; there is no message field.
 */
package com.obbero.keepcool.model;

/**
 * 上传图片返回
 */
public class UploadPhotoBean {

    /**
     * state : 1
     * id : 31
     * pic : http://api.example/Uploads/Picture/2016-08-02/57a0.jpg
     */

    private int state;
    private String id;
    private String pic;

    public int getState() {
        return state;
    }

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }
}
