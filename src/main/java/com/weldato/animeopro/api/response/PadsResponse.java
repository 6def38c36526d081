/*
 * Gson model of a reply holding a "pads" JSON array, read as a list of PadResponse entries.
 */
package com.weldato.animeopro.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PadsResponse{

    @Expose
    @SerializedName("pads")
    public List<PadResponse> padResponseList;

    public List<PadResponse> getPadResponseList() {
        return padResponseList;
    }
}
