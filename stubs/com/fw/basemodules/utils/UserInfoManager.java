// Stand-in for the SDK's user info: the last active time that ModuleManager keeps, and the referrer as stored on the device.
package com.fw.basemodules.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.fw.basemodules.referrer.ReferrerUtil;

public class UserInfoManager {
    private final Context mContext;

    private UserInfoManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static UserInfoManager getInstance(Context context) {
        return new UserInfoManager(context);
    }

    /** In seconds; 0 when unset. */
    public long getLastActiveTime() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getLong("last_active_time", 0);
    }

    public String getReferrer() {
        return ReferrerUtil.getReferrer(mContext);
    }
}
