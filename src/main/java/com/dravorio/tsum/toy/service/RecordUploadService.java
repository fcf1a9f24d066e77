/*
 * Posts a user's record to "record/upload" with uid and data, then reads the result flag from the
 * shifted JSON answer.
 */
package com.dravorio.tsum.toy.service;

import android.content.Context;
import android.text.TextUtils;

import com.fw.basemodules.ModuleManager;
import com.fw.basemodules.network.CachedNetworkTask;
import com.fw.basemodules.network.RequestBuilder;
import com.fw.basemodules.utils.StringCipher;

import netlib.core.http.request.HttpRequest;
import netlib.core.http.request.ResponseParser;
import netlib.core.task.TaskState;

import org.json.JSONObject;

/**
 * Saves a user's record on the server; true when the server answers result 1.
 */
public class RecordUploadService extends CachedNetworkTask {

    public RecordUploadService(Context context) {
        super(context, "record/upload");
    }

    @Override
    protected HttpRequest createRequest(String cmd, String path, String... args) {
        RequestBuilder builder = RequestBuilder.create(mContext, ModuleManager.getInstance(mContext).getPid());
        builder.setResponseParser(new ResponseParser());
        // args[0] is the uid and args[1] the record text; both must be present.
        return builder.setPath(path).addParam("uid", args[0]).addParam("data", args[1]).build();
    }

    @Override
    protected Object handleResponse(HttpRequest request, String cmd, String[] args) {
        try {
            if (request == null || TextUtils.isEmpty((String) request.getResponse())) {
                return null;
            }
            JSONObject obj = new JSONObject(StringCipher.shift((String) request.getResponse(), -15));
            // There are three outcomes: TRUE for result 1, FALSE for any other or missing result,
            // and null from the checks above or a caught exception. Callers must tell FALSE apart
            // from null.
            return obj.optInt("result") == 1;
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected Object readCache(TaskState state, String cmd, String[] args) {
        return null;
    }
}
