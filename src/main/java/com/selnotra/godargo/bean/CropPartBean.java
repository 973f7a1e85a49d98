/*
 * A Serializable crop-part entry pairing a position id with its name, both strings, each behind a
 * plain getter and setter.
 */
package com.selnotra.godargo.bean;

import java.io.Serializable;

public class CropPartBean implements Serializable{
    /**
     * crops_position_id : 1
     * crop_position_name : 茎
     */

    private String crops_position_id;
    private String crop_position_name;

    public String getCrops_position_id() {
        return crops_position_id;
    }

    /**
     * Nothing is checked on set, so a null or empty id passes through unchanged.
     */
    public void setCrops_position_id(String crops_position_id) {
        this.crops_position_id = crops_position_id;
    }

    public String getCrop_position_name() {
        return crop_position_name;
    }

    public void setCrop_position_name(String crop_position_name) {
        this.crop_position_name = crop_position_name;
    }
}
