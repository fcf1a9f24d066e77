/*
 * Asks the server to check a purchase. createRequest sends the product ID and purchase token from
 * args to the "product/googlePurchasesCheck" path. handleResponse passes the reply to
 * parseResponse, which shifts the body by -15 with StringCipher and wraps it in a ResponseResult.
 * readCache goes through parseResult, which returns null, so this task never supplies a cached
 * value.
 */
package com.dravorio.tsum.toy.service;

import android.content.Context;
import android.text.TextUtils;

import com.fw.basemodules.BaseConfig;
import com.fw.basemodules.ModuleManager;
import com.fw.basemodules.network.CachedNetworkTask;
import com.fw.basemodules.network.RequestBuilder;
import com.fw.basemodules.utils.StringCipher;

import netlib.core.http.request.HttpRequest;
import netlib.core.http.request.ResponseParser;
import netlib.core.result.ResponseResult;
import netlib.core.task.TaskState;

public class GooglePurchaseCheck extends CachedNetworkTask {
    @Override
    protected Object readCache(TaskState state, String cmd, String[] args) {
        return parseResult(state, cmd, args);
    }

    @Override
    protected Object handleResponse(HttpRequest request, String cmd, String[] args) {
        return parseResponse(request, cmd, args);
    }

    public GooglePurchaseCheck(Context context){
        super(context, "product/googlePurchasesCheck");
    }

    /**
     *
     * @param state 当前 CachedNetworkTask 的状态
     */
    protected ResponseResult parseResult(TaskState state, String cmd, String... args){

        return null;
    }

    /**
     *
     * @param path http请求的地址
     */
    @Override
    protected HttpRequest createRequest(String cmd, String path, String... args) {
        String pid = ModuleManager.getInstance(mContext).getPid();
        RequestBuilder builder = RequestBuilder.create(mContext, pid, BaseConfig.UrlType.BASE_IF);

        builder.setResponseParser(new ResponseParser());

        // args must hold at least two entries, the product ID at index 0 and the purchase token at
        // index 1; fewer entries throw ArrayIndexOutOfBoundsException here. productType is always
        // sent as 1.
        builder = builder.setPath(path)
                .addParam("productType", 1)
                .addParam("productId", args[0])
                .addParam("productToken", args[1]);
        HttpRequest request = builder.build();
        return request;
    }

    /**
     *
     * @param request 当前http请求的返回结果
     */
    protected ResponseResult parseResponse(HttpRequest request, String cmd, String... args) {
        try {
            // Every failure path returns null: no request, no response, an empty body, or any
            // exception, including a response that is not a String and fails the cast below.
            if (request == null || request.getResponse() == null) {
                return null;
            }

            String body = (String) request.getResponse();
            if (TextUtils.isEmpty(body)) {
                return null;
            }

            body = StringCipher.shift(body, -15);

            return new ResponseResult(body);
        } catch (Exception e) {
        }
        return null;
    }
}
