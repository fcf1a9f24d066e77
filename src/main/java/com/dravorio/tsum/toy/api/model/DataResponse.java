/*
 * Gson target for the login reply; its "data" object is read into a UserIdResponse.
 */
package com.dravorio.tsum.toy.api.model;

import com.google.gson.annotations.SerializedName;

public class DataResponse {
    @SerializedName("data")
    private UserIdResponse data;

    public UserIdResponse getData() {
        return data;
    }
}
