/*
 * A Serializable crop entry whose private fields are reached only through plain getters and
 * setters, with type kept as a string.
 */
package com.selnotra.godargo.bean;

import java.io.Serializable;

public class CropBean implements Serializable{

    /**
     * crops_id : 1
     * crops_name : 豆角
     * type : 2
     */

    private String crops_id;
    private String crops_name;
    private String type;
    private String crop_image;

    public String getCrops_id() {
        return crops_id;
    }

    /**
     * Setters store the argument as given with no check; getters return the last value set, or
     * null before any set.
     */
    public void setCrops_id(String crops_id) {
        this.crops_id = crops_id;
    }

    public String getCrops_name() {
        return crops_name;
    }

    public void setCrops_name(String crops_name) {
        this.crops_name = crops_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCrop_image() {
        return crop_image;
    }

    public void setCrop_image(String crop_image) {
        this.crop_image = crop_image;
    }
}
