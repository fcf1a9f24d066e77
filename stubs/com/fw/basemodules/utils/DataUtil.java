// Stand-in for the SDK's data utilities: packing and the root check.
package com.fw.basemodules.utils;

import android.content.Context;

import java.io.File;

public class DataUtil {
    /** Reverses the text. */
    public static String pack(String s) {
        return new StringBuilder(s).reverse().toString();
    }

    /** Whether the device is rooted: an su binary is present. */
    public static boolean hasFlag(Context context) {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }
}
