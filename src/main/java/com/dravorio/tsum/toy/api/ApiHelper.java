/*
 * Sends two kinds of upload to the API host without waiting: the device's Firebase token paired
 * with the user id, and counter strings. Both enqueue Retrofit calls whose responses and failures
 * are ignored.
 */
package com.dravorio.tsum.toy.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dravorio.tsum.toy.util.Utility;


import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 服务器请求 helper
 */
public class ApiHelper {


    /**
     * 上传用户id和设备firebase token的关系
     */
    public static void uploadUserToken(Context context, boolean fetchToken) {
        // The token defaults to "0", both when fetching is off and when Firebase returns no token,
        // so the token part is always sent.
        String token = "0";
        if (fetchToken) {
            token = FirebaseInstanceId.getInstance().getToken();
            if(TextUtils.isEmpty(token)){
                token = "0";
            }
        }
        final int userId = Utility.getUseId(context);
        // A user id of 0 skips the upload entirely.
        if(userId != 0){
            ApiService apiService = RetrofitClient.getApiService();
            apiService.uploadToken(buildTokenParams(userId,token)).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                }
            });
        }
    }

    public static void uploadCounter(String counterString,int counterType){
        // Null or empty counter strings are not sent.
        if(!TextUtils.isEmpty(counterString)){
            ApiService apiService = RetrofitClient.getApiService();
            apiService.uploadCounter(counterString,counterType).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Builds text/plain multipart parts for uploadToken. For userId 42 and token "0", the map
     * holds userId="42" and token="0". An empty or null token leaves the token part out.
     */
    public static Map<String, RequestBody> buildTokenParams(int userId, String token) {
        Map<String, RequestBody> map = new HashMap<>();
        map.put("userId", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(userId)));
        if(!TextUtils.isEmpty(token)){
            map.put("token",RequestBody.create(MediaType.parse("text/plain"), token));
        }
        return map;
    }
}
