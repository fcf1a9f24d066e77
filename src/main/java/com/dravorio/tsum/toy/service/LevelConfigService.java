/*
 * Fetches the level configuration from the server and keeps the last accepted one on disk.
 * createRequest sends the stored version ID together with the DeviceInfo string. parseLevelConfig
 * shifts the reply by -15, and when its "data" object carries a non-empty "vid" it stores that
 * object in FileCache under "LEVEL_CACHE_KEY", saves the vid and the update time in PrefsHelper
 * and returns it. readCache returns that same cached object, so the cache path and the network
 * path give the same JSON shape. Both paths reach FileCache through
 * UnityPlayerActivity.sPlayerActivity, not mContext.
 */
package com.dravorio.tsum.toy.service;

import android.content.Context;
import android.text.TextUtils;

import com.fw.basemodules.ModuleManager;
import com.fw.basemodules.network.CachedNetworkTask;
import com.fw.basemodules.network.RequestBuilder;
import com.fw.basemodules.utils.EncodeUtil;
import com.fw.basemodules.utils.StringCipher;
import com.dravorio.tsum.toy.UnityPlayerActivity;
import com.dravorio.tsum.toy.analytics.AnalyticsHelper;
import com.dravorio.tsum.toy.util.FileCache;
import com.dravorio.tsum.toy.util.PrefsHelper;

import netlib.core.http.request.HttpRequest;
import netlib.core.http.request.ResponseParser;
import netlib.core.task.TaskState;

import org.json.JSONObject;

public class LevelConfigService extends CachedNetworkTask {

    // Encoded service path
    public static final String configPath = EncodeUtil.decode("bGV2L2xldmNvbnQ=", "utf8");

    @Override
    protected Object readCache(TaskState state, String cmd, String[] args) {
        return loadCachedLevelConfig(state, cmd, args);
    }

    @Override
    protected Object handleResponse(HttpRequest request, String cmd, String[] args) {
        return parseLevelConfig(request, cmd, args);
    }

    public LevelConfigService(Context context){
        super(context, configPath);
    }

    /**
     *
     * @param state 当前 CachedNetworkTask 的状态
     */
    protected JSONObject loadCachedLevelConfig(TaskState state, String cmd, String... args){
        // Gives null when nothing is cached or the stored text is not a JSON object, because
        // getAsJSONObject catches the parse failure.
        return FileCache.getInstance(UnityPlayerActivity.sPlayerActivity)
                .getAsJSONObject("LEVEL_CACHE_KEY");
    }

    /**
     *
     * @param path http请求的地址
     */
    @Override
    protected HttpRequest createRequest(String cmd, String path, String... args) {
        String pid = ModuleManager.getInstance(mContext).getPid();
        RequestBuilder builder = RequestBuilder.create(mContext, pid);

        builder.setResponseParser(new ResponseParser());
        // The value name is decoded on each call. Its single value is the full DeviceInfo string,
        // which is "null" when building it failed.
        builder.putValues(EncodeUtil.decode("WC1Qb3dlci1CeQ==", "utf8"),
                new Object[]{DeviceInfo.buildDeviceInfo(mContext)});

        String vid = PrefsHelper.getString(mContext, "lvl_version_id");

        long now = System.currentTimeMillis();
        // 31536000000 ms is 365 × 86,400,000, which is 365 days. If the last accepted update is
        // older than that, vid is sent as "0". For example, a lastUpdate 31,536,000,001 ms before
        // now sends "0", while one exactly 365 days old keeps the stored vid.
        long lastUpdate = PrefsHelper.getLong(mContext, PrefsHelper.lastUpdateKey);
        // 365 days
        if (now - lastUpdate > 31536000000L) {
            // If last update is too old, force update
            vid = "0";
        }

        HttpRequest request = builder.setPath(path)
                .addParam("vid", vid)
                .addParam("maxl", 194)
                .build();
        AnalyticsHelper.sendEvents("LevelConfig", "Update", "request");

        return request;
    }

    /**
     *
     * @param request 当前http请求的返回结果
     */
    protected JSONObject parseLevelConfig(HttpRequest request, String cmd, String... args) {

        try {
            if(request == null || request.getResponse() == null){
                return null;
            }

            String body = (String) request.getResponse();
            if (TextUtils.isEmpty(body)) {
                return null;
            }

            body = StringCipher.shift(body, -15);

            JSONObject obj = new JSONObject(body);
            JSONObject data = obj.optJSONObject("data");
            if (data != null) {
                // A reply whose data has no vid, or an empty one, is not cached and gives null.
                // The stored version, the timestamp and the earlier cached copy change only for
                // replies that carry a vid.
                String vid = data.optString("vid");
                if (!TextUtils.isEmpty(vid)) {
                    FileCache.getInstance(UnityPlayerActivity.sPlayerActivity)
                            .put("LEVEL_CACHE_KEY", data);
                    PrefsHelper.putString(mContext, "lvl_version_id", vid);
                    PrefsHelper.putLong(mContext, PrefsHelper.lastUpdateKey, System.currentTimeMillis());

                    AnalyticsHelper.sendEvents("LevelConfig", "Update", vid + "_got_from_server");

                    return data;
                }
            }

            return null;
        } catch (Exception e) {
            // Text that fails to parse as JSON after the shift is logged and gives null before the
            // cache or the preferences are touched.
            e.printStackTrace();
        }
        return null;
    }

}
