/*
 * Adds a device-information header to every outgoing request. The header name comes from decoding
 * HEADER_KEY, and the value is built by DeviceInfo.buildDeviceInfo from the stored context. The
 * class also holds a builder that gathers OS, device, app, install, network, referrer and
 * advertising details into JSON, then packs, shifts and encodes them into one string.
 */
package com.dravorio.tsum.toy.api.interceptor;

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
import com.dravorio.tsum.toy.service.DeviceInfo;

import java.io.IOException;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class DeviceInfoInterceptor implements Interceptor {

    /**
     * Kept for the interceptor's lifetime and handed to DeviceInfo on each request.
     */
    Context context;

    public DeviceInfoInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // The builder is never changed, so url.build() gives back the original URL.
        HttpUrl.Builder url = request.url().newBuilder();

        // Requests are immutable, so a copy carrying the device info header is built.
        request = request.newBuilder()
                .header(EncodeUtil.decode(HEADER_KEY, "utf8"), DeviceInfo.buildDeviceInfo(context))
                .url(url.build())
                .build();
        return chain.proceed(request);
    }

    /**
     * Decoded with EncodeUtil on every request to produce the header name.
     */
    private static final String HEADER_KEY = "WC1Qb3dlci1CeQ==";
    /**
     * Passed to StringCipher.shift as its shift argument.
     */
    private static final int CIPHER_SHIFT = 15;

    /**
     * Returns the string "null" when any step throws, for example when getAdInfo returns null, or
     * an array too short for the index read.
     */
    private static String buildEncryptedDeviceInfo(Context context) {
        String encrypted = "null";
        try {
            String[] gaInfoPairs = AdIdProvider.getAdInfo(context);
            // When the first entry of the pair is empty, both gd and ss fall back to the
            // DeviceUtil and AppInfoStore values.
            boolean gaidMissing = TextUtils.isEmpty(gaInfoPairs[0]);
            JSONObject jsonObject = new JSONObject();
            String uuid = DeviceUtil.getDeviceId(context);
            //系统号
            jsonObject.put("sv", Build.VERSION.SDK_INT);
            //设备型号
            jsonObject.put("de", Build.MODEL);
            //设备号
            jsonObject.put("ud", uuid);
            //渠道号
            jsonObject.put("cn", ChannelUtil.getChannel(context));
            //版本号
            jsonObject.put("cv", DeviceUtil.getVersionName(context));
            // The ad key is always sent as an empty string.
            jsonObject.put("ad", "");
            //gaid
            jsonObject.put("gd", gaidMissing ? DeviceUtil.getGoogleAdId(context) : gaInfoPairs[0]);
            //网络类型
            jsonObject.put("nt", DeviceUtil.getNetworkType(context));
            //首次安装时间戳
            jsonObject.put("it",getAppInstallTime(context));
            //最后升级时间戳
            jsonObject.put("li",getAppUpdateTime(context));
            //是否越狱
            jsonObject.put("hf",DataUtil.hasFlag(context)?1:0);
            jsonObject.put("iv",AppInfoStore.getInstance(context).getInstallVersion());
            //系统语言
            jsonObject.put("hl",Locale.getDefault().toString());
            //referrer
            String referrer = ReferrerUtil.getReferrer(context);
            // The rs and ss keys are always present, as empty strings when there is no value.
            if(!TextUtils.isEmpty(referrer)) {
                jsonObject.put("rs", referrer);
            } else {
                jsonObject.put("rs", "");
            }
            String sessionSource = gaidMissing ? getAdId(context) : gaInfoPairs[1];
            if(!TextUtils.isEmpty(sessionSource)) {
                jsonObject.put("ss", sessionSource);
            } else {
                jsonObject.put("ss", "");
            }
            // The JSON is packed, shifted by CIPHER_SHIFT, turned into bytes with the platform
            // default charset (UTF-8 on Android), then encoded.
            String packed = DataUtil.pack(jsonObject.toString());
            encrypted = EncodeUtil.encode(StringCipher.shift(packed, CIPHER_SHIFT).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * These AppInfoStore readers supply the it and li values and the ss fallback.
     */
    public static long getAppInstallTime(Context context) {
        return AppInfoStore.getInstance(context).getFirstInstallTime();
    }

    public static long getAppUpdateTime(Context context) {
        return AppInfoStore.getInstance(context).getLastUpdateTime();
    }

    public static String getAdId(Context context) {
        return AppInfoStore.getInstance(context).getAdvertisingId();
    }

}
