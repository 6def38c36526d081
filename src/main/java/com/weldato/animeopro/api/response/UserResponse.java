/*
 * Gson model of a user reply carrying the "salt" and "username" JSON values, reachable through
 * public fields or plain getters.
 */
package com.weldato.animeopro.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserResponse{

    @Expose
    @SerializedName("salt")
    public String salt;


    @Expose
    @SerializedName("username")
    public String userName;

    public String getSalt() {
        return salt;
    }

    public String getUserName() {
        return userName;
    }
}
