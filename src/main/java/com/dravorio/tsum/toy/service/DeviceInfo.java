/*
 * Collects device, install, locale, network, referrer and advertising-ID details into one JSON
 * object and turns it into a single string, which LevelConfigService sends with its request. The
 * ad info from AdIdProvider decides both the "gd" and "ss" fields, and DeviceUtil and AppInfoStore
 * supply them when its first element is empty. The JSON text goes through DataUtil.pack, a
 * StringCipher shift of 15 and EncodeUtil.encode, in that order. Any exception along the way
 * yields the four-letter string "null" rather than a Java null.
 */
package com.dravorio.tsum.toy.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fw.basemodules.adid.AdIdProvider;
import com.fw.basemodules.channel.ChannelUtil;
import com.fw.basemodules.referrer.ReferrerUtil;
import com.fw.basemodules.utils.AppInfoStore;
import com.fw.basemodules.utils.DataUtil;
import com.fw.basemodules.utils.DeviceUtil;
import com.fw.basemodules.utils.EncodeUtil;
import com.fw.basemodules.utils.StringCipher;
import com.dravorio.tsum.toy.analytics.AnalyticsHelper;

import java.util.Locale;

import org.json.JSONObject;

public class DeviceInfo {

    public static String buildDeviceInfo(Context context) {
        JSONObject device = new JSONObject();
        String ec = "null";

        try {
            String[] googleAdInfo = AdIdProvider.getAdInfo(context);
            // googleAdInfo is read at index 0 for the ad ID and, when that entry is non-empty, at
            // index 1 for "ss", so a non-empty first entry needs a second one. A null or too-short
            // array throws and ends in the "null" result.
            boolean noGoogleAdId = TextUtils.isEmpty(googleAdInfo[0]);
            String gd;
            if (noGoogleAdId) {
                gd = DeviceUtil.getGoogleAdId(context);
            } else {
                gd = googleAdInfo[0];
            }
            String ud = DeviceUtil.getDeviceId(context);
            device.put("sv", Build.VERSION.SDK_INT);
            device.put("de", Build.MODEL);
            device.put("ud", ud);
            device.put("cn", ChannelUtil.getChannel(context));
            device.put("cv", DeviceUtil.getVersionName(context));

            // "ad" field will be disabled if gd is available
            device.put("ad", TextUtils.isEmpty(gd) ? DeviceUtil.getAndroidId(context) : "");
            device.put("gd", gd);
            device.put("nt", DeviceUtil.getNetworkType(context));

            device.put("it", getFirstInstallTime(context));
            device.put("li", getLastUpdateTime(context));

            device.put("hf", DataUtil.hasFlag(context) ? 1 : 0);

            device.put("iv", AppInfoStore.getInstance(context).getInstallVersion());
            device.put("hl", Locale.getDefault().toString());

            String referrer = ReferrerUtil.getReferrer(context);
            if (!TextUtils.isEmpty(referrer)) {
                device.put("rs", referrer);
            } else {
                device.put("rs", "");
            }

            String ss = "";
            if (noGoogleAdId) {
                ss = getAdvertisingId(context);
            } else {
                ss = googleAdInfo[1];
            }
            // "rs" and "ss" are always written, as an empty string when no value was found, so
            // readers of the JSON can count on both keys.
            if (!TextUtils.isEmpty(ss)) {
                device.put("ss", ss);
            } else {
                device.put("ss", "");
            }

            // "tags" is added only when the user-group JSON exists and has a non-zero length;
            // otherwise the key is left out entirely.
            if (AnalyticsHelper.mUserGroupJson != null && AnalyticsHelper.mUserGroupJson.length() > 0) {
                device.put("tags", AnalyticsHelper.mUserGroupJson);
            }

            ec = DataUtil.pack(device.toString());
            // The replies read by GooglePurchaseCheck and LevelConfigService are shifted by -15,
            // the opposite amount to the 15 used here.
            ec = StringCipher.shift(ec, 15);
            ec = EncodeUtil.encode(ec.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            ec = "null";
        }
        return ec;
    }

    public static long getFirstInstallTime(Context context) {
        return AppInfoStore.getInstance(context).getFirstInstallTime();
    }

    public static long getLastUpdateTime(Context context) {
        return AppInfoStore.getInstance(context).getLastUpdateTime();
    }

    public static String getAdvertisingId(Context context) {
        return AppInfoStore.getInstance(context).getAdvertisingId();
    }
}
