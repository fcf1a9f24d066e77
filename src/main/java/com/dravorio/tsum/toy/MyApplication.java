/*
 * Holds the process-wide application instance and builds two lazily created OkHttp clients. One
 * serves API calls, with a disk cache, a device-info interceptor and an offline cache rule. The
 * other is plain. The static instance is set in onCreate, and getPreferences and getApiClient both
 * read it, so they work only after onCreate has run.
 */
package com.dravorio.tsum.toy;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravorio.tsum.toy.api.interceptor.CacheControlBuilder;
import com.dravorio.tsum.toy.api.interceptor.DeviceInfoInterceptor;
import com.dravorio.tsum.toy.util.AdSdkInitializer;
import com.facebook.FacebookSdk;
import com.fw.basemodules.ad.mopub.base.common.util.DeviceUtils;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class MyApplication extends Application {
    public static MyApplication instance;
    private static OkHttpClient sApiClient;
    private static OkHttpClient sDefaultClient;

    public static class Companion {
        public static SharedPreferences getPreferences() {
            return PreferenceManager.getDefaultSharedPreferences(instance);
        }
    }

    /**
     * Offline requests are answered from the HTTP cache (CacheControlBuilder's condition).
     */
    public static synchronized OkHttpClient getApiClient() {
        // The check-and-create is synchronized, so concurrent first calls share one client.
        if (sApiClient == null) {
            // The cache lives in cacheDir/http and holds up to 10 * 1024 * 1024 = 10,485,760
            // bytes.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .cache(new Cache(new File(instance.getCacheDir(), "http"), 10 * 1024 * 1024))
                    .addInterceptor(new DeviceInfoInterceptor(instance));
            sApiClient = CacheControlBuilder.create(builder)
                    .setCondition(new CacheControlBuilder.CacheCondition() {
                        @Override
                        public boolean isOnline() {
                            return DeviceUtils.isNetworkAvailable(instance);
                        }
                    })
                    .build()
                    .build();
        }
        return sApiClient;
    }

    public static synchronized OkHttpClient getDefaultClient() {
        if (sDefaultClient == null) {
            // A bare client with OkHttp's defaults, made once and reused.
            sDefaultClient = new OkHttpClient();
        }
        return sDefaultClient;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate() {
        super.onCreate();
        // It is assigned before the initializers below, so code they run can already read instance
        // and the preferences.
        instance = this;
        // Robolectric runs no content provider, so the SDK's own init provider never starts.
        FacebookSdk.sdkInitialize(this);
        new AdSdkInitializer(this).init();
    }
}
