// Stand-in for the ad SDK's transfer-flow (cross-promotion) ad list.
package com.fw.basemodules.ad.transferflows.data;

import org.json.JSONArray;
import org.json.JSONException;

public class TransferFlowAdList {
    private final JSONArray mAds;

    private TransferFlowAdList(JSONArray ads) {
        mAds = ads;
    }

    /** The list in a config JSON array; empty when there is none or it is not valid. */
    public static TransferFlowAdList from(String config) {
        try {
            return new TransferFlowAdList(new JSONArray(config == null ? "[]" : config));
        } catch (JSONException e) {
            return from(null);
        }
    }

    public String asString() {
        return mAds.toString();
    }
}
