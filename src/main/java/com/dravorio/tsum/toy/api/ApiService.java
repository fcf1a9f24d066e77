/*
 * Retrofit endpoints on the main API host, reached through RetrofitClient.getApiService. Each
 * endpoint sends Cache-Control: no-cache.
 */
package com.dravorio.tsum.toy.api;

import com.dravorio.tsum.toy.api.model.DataResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

import java.util.Map;

import okhttp3.RequestBody;

public interface ApiService {
    /**
     * Counter data travels as query parameters of a GET.
     */
    @GET("counter/upload")
    @Headers({"Cache-Control: no-cache"})
    Call<Object> uploadCounter(@Query("id") String counterString, @Query("type") int counterType);

    @Multipart
    @Headers("Cache-Control: no-cache")
    @POST("user/upload/token")
    Call<Object> uploadToken(@PartMap Map<String, RequestBody> params);

    /**
     * Posts a caller-built body and parses the reply into DataResponse, whose data holds the user
     * id.
     */
    @POST("user/login")
    @Headers({"Cache-Control: no-cache", "Content-type:text/json"})
    Call<DataResponse> login(@Body RequestBody jsonLoginInfo);
}
