// Stand-in for the SDK's configuration: keeps the product id, base URL and listeners it uses.
package com.fw.basemodules;

import android.os.Bundle;

import com.fw.basemodules.track.model.AdLogEntity;

public class BaseConfig {
    public enum UrlType { BASE_IF }

    public interface AdLogListener {
        void onAdLog(AdLogEntity entity);
    }

    public interface EventListener {
        void onEvent(String category, String action, String label);

        void onCustomEvent(String category, String action, String label);

        void onBundleEvent(String event, Bundle params);
    }

    String productId;
    private String baseUrl;
    private AdLogListener adLogListener;
    private EventListener eventListener;

    public BaseConfig setProductId(String id) {
        productId = id;
        return this;
    }

    public BaseConfig setBaseUrl(String url) {
        baseUrl = url;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    // The settings below serve parts of the SDK that this stand-in does not have.
    public BaseConfig setStatUrl(String url) {
        return this;
    }

    public BaseConfig setMaxCacheSize(long size) {
        return this;
    }

    public BaseConfig setAdServerUrl(String url) {
        return this;
    }

    public BaseConfig setAuthId(String id) {
        return this;
    }

    public BaseConfig setAuthKey(String key) {
        return this;
    }

    public BaseConfig setUpdateUrl(String url) {
        return this;
    }

    public BaseConfig setConfigUrl(String url) {
        return this;
    }

    public BaseConfig putExtra(String key, String value) {
        return this;
    }

    public BaseConfig addReportUrl(String host, String path) {
        return this;
    }

    public BaseConfig addBackupUrl(String host, String path) {
        return this;
    }

    public BaseConfig setTrackingKey(String key) {
        return this;
    }

    public void setAdLogListener(AdLogListener listener) {
        adLogListener = listener;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    /** Internal: hands an ad event to the app's listeners. */
    public void reportAd(AdLogEntity entity) {
        if (adLogListener != null) {
            adLogListener.onAdLog(entity);
        }
        if (eventListener != null) {
            eventListener.onEvent("ad", entity.action, String.valueOf(entity.adType));
        }
    }
}
