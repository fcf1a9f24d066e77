/*
 * Gson target holding the integer "userId" field, which stays 0 when the key is absent.
 */
package com.dravorio.tsum.toy.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserIdResponse implements Serializable {

    @SerializedName("userId")
    private int userId;


    public int getUserId() {
        return userId;
    }
}
