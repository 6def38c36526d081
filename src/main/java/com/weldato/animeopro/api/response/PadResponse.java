/*
 * Gson model of one pad entry: the pad_id, pad_name and pad_image JSON keys map to public fields,
 * and each getter returns its field unchanged.
 */
package com.weldato.animeopro.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PadResponse{

    @Expose
    @SerializedName("pad_id")
    public Integer padId;

    @Expose
    @SerializedName("pad_name")
    public String padName;


    @Expose
    @SerializedName("pad_image")
    public String image;

    public String getImage() {
        return image;
    }

    public Integer getPadId() {
        return padId;
    }

    public String getPadName() {
        return padName;
    }
}
