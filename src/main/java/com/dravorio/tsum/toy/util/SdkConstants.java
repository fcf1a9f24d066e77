/*
 * Holds the product, URL, auth and key strings used by AdSdkInitializer. Each one is decoded from
 * UTF-8 by EncodeUtil.decode when the class first loads.
 */
package com.dravorio.tsum.toy.util;

import com.fw.basemodules.utils.EncodeUtil;

/**
 * SDK configuration strings, decoded when the class is loaded.
 */
public class SdkConstants {

    public static final String productId = decodeString("");

    public static final String baseUrl = decodeString("");

    public static final String statUrl = decodeString("");

    public static final String configUrl = decodeString("");

    public static final String authId = decodeString("");

    public static final String authKey = decodeString("");

    public static final String updateUrl = decodeString("");

    public static final String backupHost = decodeString("");

    public static final String adServerUrl = decodeString("");

    public static final String backupKey = decodeString("");

    public static final String extraKey = decodeString("");

    public static final String extraValue = decodeString("");

    public static final String reportPath = decodeString("");

    /**
     * The game server's root: the system property "server.url" when set, else baseUrl / updateUrl.
     */
    public static final String BASE_URL = System.getProperty("server.url", baseUrl);

    /**
     * Reads the same "server.url" property as BASE_URL, so when that property is set both fields
     * hold the same value. Static fields are initialized in declaration order, so these two must
     * stay below baseUrl and updateUrl, or they would read null.
     */
    public static final String BASE_SDK_DOWNLOAD = System.getProperty("server.url", updateUrl);

    public static String decodeString(String encoded) {
        return EncodeUtil.decode(encoded, "utf8");
    }
}
