package com.dravorio.tsum.toy.api;

import com.dravorio.tsum.toy.MyApplication;
import com.dravorio.tsum.toy.util.SdkConstants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Each getter builds its client object on the first call and reuses it afterwards. The null checks
 * are not synchronized.
 */
public class RetrofitClient {
    private static Retrofit apiRetrofit;
    private static Retrofit uploadRetrofit;
    private static Retrofit downloadRetrofit;

    public static ApiService getApiService() {
        if (apiRetrofit == null) {
            apiRetrofit = new Retrofit.Builder()
                    .baseUrl(SdkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(MyApplication.getApiClient())
                    .build();
        }
        return apiRetrofit.create(ApiService.class);
    }

    /**
     * Uploads use the "server.url" setting, else a fixed host, instead of SdkConstants.BASE_URL,
     * and the default client instead of the API client.
     */
    public static AnswerService getUploadService() {
        if (uploadRetrofit == null) {
            uploadRetrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("server.url", "http://files.example"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(MyApplication.getDefaultClient())
                    .build();
        }
        return uploadRetrofit.create(AnswerService.class);
    }

    /**
     * The download client is built without the GsonConverterFactory step that the other two use.
     */
    public static DownloadService getDownloadService() {
        if (downloadRetrofit == null) {
            downloadRetrofit = new Retrofit.Builder()
                    .baseUrl(SdkConstants.BASE_SDK_DOWNLOAD)
                    .client(MyApplication.getDefaultClient())
                    .build();
        }
        return downloadRetrofit.create(DownloadService.class);
    }

}
