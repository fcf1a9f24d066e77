/*
 * Requests "config/get" with the module's pid and the caller's parameters. The shifted response
 * text is wrapped in a ConfigResponse, and an absent or empty response gives null.
 */
package com.dravorio.tsum.toy.service;

import android.content.Context;
import android.text.TextUtils;

import com.fw.basemodules.ModuleManager;
import com.fw.basemodules.network.CachedNetworkTask;
import com.fw.basemodules.network.RequestBuilder;
import com.fw.basemodules.utils.StringCipher;
import com.dravorio.tsum.toy.model.ServerResponse.ConfigResponse;

import netlib.core.http.request.HttpRequest;
import netlib.core.http.request.ResponseParser;
import netlib.core.task.TaskState;

/**
 * Fetches the remote config; args are alternating key/value pairs.
 */
public class ConfigService extends CachedNetworkTask {

    public ConfigService(Context context) {
        super(context, "config/get");
    }

    @Override
    protected HttpRequest createRequest(String cmd, String path, String... args) {
        RequestBuilder builder = RequestBuilder.create(mContext, ModuleManager.getInstance(mContext).getPid());
        builder.setResponseParser(new ResponseParser());
        builder.setPath(path);
        // Args are read two at a time, and an odd trailing key is dropped. For example
        // {"a","1","b"} adds only a=1, and no args add no parameters.
        for (int i = 0; i + 1 < args.length; i += 2) {
            builder.addParam(args[i], args[i + 1]);
        }
        return builder.build();
    }

    @Override
    protected Object handleResponse(HttpRequest request, String cmd, String[] args) {
        // A null request or empty body returns null, not an empty ConfigResponse.
        if (request == null || TextUtils.isEmpty((String) request.getResponse())) {
            return null;
        }
        return new ConfigResponse(StringCipher.shift((String) request.getResponse(), -15));
    }

    @Override
    protected Object readCache(TaskState state, String cmd, String[] args) {
        return null;
    }
}
