package com.dravorio.tsum.toy.ads;

import com.dravorio.tsum.toy.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    /** The entry under key in the remote config the activity holds, "" when there is none. */
    public static String getViewConfig(int key) {
        UnityPlayerActivity activity = UnityPlayerActivity.sPlayerActivity;
        if (activity == null || activity.mConfigString == null) {
            return "";
        }
        try {
            return new JSONObject(activity.mConfigString).optString(String.valueOf(key));
        } catch (JSONException e) {
            return "";
        }
    }
}
