// Stand-in for the SDK's string cipher: shifts each char by n.
package com.fw.basemodules.utils;

public class StringCipher {
    public static String shift(String s, int n) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            c[i] = (char) (c[i] + n);
        }
        return new String(c);
    }
}
