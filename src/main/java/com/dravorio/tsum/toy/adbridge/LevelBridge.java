/*
 * Lets the game request level configuration and read the cached level data back as a JSON string.
 */
package com.dravorio.tsum.toy.adbridge;

import android.content.Context;

import com.fw.basemodules.utils.SafeAsyncTask;
import com.dravorio.tsum.toy.MyApplication;
import com.dravorio.tsum.toy.UnityPlayerActivity;
import com.dravorio.tsum.toy.service.LevelConfigService;
import com.dravorio.tsum.toy.util.FileCache;

import org.json.JSONObject;

public class LevelBridge {

    public static void destroy(){
        
    }

    /**
     * 请求关卡数据
     */
    public static void requestLevelData(String params){
        // Runs LevelConfigService.request on a background task. params is not read, and the call
        // returns before the request finishes.
        new SafeAsyncTask<Void, Void, JSONObject>(){
            @Override
            protected JSONObject runInBackground(Void... voids) {
                LevelConfigService service = new LevelConfigService(getContext());
                return service.request();
            }
        }.execute();
    }

    /**
     * 获取关卡数据
     */
    public static String getLevelData(String params){
        // Returns the JSON object cached under "LEVEL_CACHE_KEY" as text, or an empty string when
        // nothing is cached. The cache is opened with UnityPlayerActivity.sPlayerActivity, not the
        // application context.
        String data = "";
        FileCache fileCache = FileCache.getInstance(UnityPlayerActivity.sPlayerActivity);
        JSONObject jsonObject = fileCache.getAsJSONObject("LEVEL_CACHE_KEY");
        if(jsonObject != null){
            data = jsonObject.toString();
        }
        return data;
    }


    private static Context getContext(){
        return MyApplication.instance.getApplicationContext();
    }
}
