// Stand-in for the SDK's channel lookup: the installer package.
package com.fw.basemodules.channel;

import android.content.Context;

public class ChannelUtil {
    /** The package that installed the app, "" when sideloaded. */
    public static String getChannel(Context context) {
        String s = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return s == null ? "" : s;
    }
}
