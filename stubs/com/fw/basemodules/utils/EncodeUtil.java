// Stand-in for the SDK's encoder. decode hands its text back as is: hidden strings stay hidden.
package com.fw.basemodules.utils;

import android.util.Base64;

public class EncodeUtil {
    public static String decode(String s, String charset) {
        return s;
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
