/*
 * Gson target that keeps only the string under the JSON key "object", or null when that key is
 * absent.
 */
package com.dravorio.tsum.toy.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ObjectResponse implements Serializable {
    @SerializedName("object")
    private String object;

    public String getObject() {
        return object;
    }
}
