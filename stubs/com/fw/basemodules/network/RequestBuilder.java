// Stand-in for the SDK's request builder: path on the configured base URL, form params, headers.
package com.fw.basemodules.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fw.basemodules.BaseConfig;
import com.fw.basemodules.ModuleManager;

import java.util.HashMap;
import java.util.Map;

import netlib.core.http.request.HttpRequest;
import netlib.core.http.request.ResponseParser;

public class RequestBuilder {
    private final String mBaseUrl;
    private final Uri.Builder mParams = new Uri.Builder();
    private final Map<String, String> mHeaders = new HashMap<>();
    private String mPath = "";
    private ResponseParser mParser;

    private RequestBuilder(Context context, String pid) {
        mBaseUrl = ModuleManager.getInstance(context).getConfig().getBaseUrl();
        addParam("pid", pid);
    }

    public static RequestBuilder create(Context context, String pid) {
        return new RequestBuilder(context, pid);
    }

    /** BASE_IF, the only type, is the base URL. */
    public static RequestBuilder create(Context context, String pid, BaseConfig.UrlType type) {
        return new RequestBuilder(context, pid);
    }

    public RequestBuilder setResponseParser(ResponseParser parser) {
        mParser = parser;
        return this;
    }

    public RequestBuilder setPath(String path) {
        mPath = path;
        return this;
    }

    public RequestBuilder addParam(String name, Object value) {
        mParams.appendQueryParameter(name, String.valueOf(value));
        return this;
    }

    /** The values, comma-joined, as one request header. */
    public RequestBuilder putValues(String headerName, Object[] values) {
        mHeaders.put(headerName, TextUtils.join(",", values));
        return this;
    }

    public HttpRequest build() {
        String base = mBaseUrl.endsWith("/") ? mBaseUrl : mBaseUrl + "/";
        String query = mParams.build().getEncodedQuery();
        return new HttpRequest(base + mPath, mHeaders, query == null ? "" : query, mParser);
    }
}
