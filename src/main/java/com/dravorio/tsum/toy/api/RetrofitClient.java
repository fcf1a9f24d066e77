package com.dravorio.tsum.toy.api;

import com.dravorio.tsum.toy.MyApplication;
import com.dravorio.tsum.toy.util.SdkConstants;

import f.m;

/**
 * Each getter builds its client object on the first call and reuses it afterwards. The null checks
 * are not synchronized.
 */
public class RetrofitClient {
    private static m apiRetrofit;
    private static m uploadRetrofit;
    private static m downloadRetrofit;

    public static ApiService getApiService() {
        if (apiRetrofit == null) {
            apiRetrofit = new m.a_2()
                    .a(SdkConstants.BASE_URL)
                    .a(f.a.a.a_2.a())
                    .a(MyApplication.getApiClient())
                    .a();
        }
        return apiRetrofit.a(ApiService.class);
    }

    /**
     * Uploads use a fixed host instead of SdkConstants.BASE_URL, and the default client instead of
     * the API client.
     */
    public static AnswerService getUploadService() {
        if (uploadRetrofit == null) {
            uploadRetrofit = new m.a_2()
                    .a("http://files.example")
                    .a(f.a.a.a_2.a())
                    .a(MyApplication.getDefaultClient())
                    .a();
        }
        return uploadRetrofit.a(AnswerService.class);
    }

    /**
     * The download client is built without the f.a.a.a_2.a() step that the other two use.
     */
    public static DownloadService getDownloadService() {
        if (downloadRetrofit == null) {
            downloadRetrofit = new m.a_2()
                    .a(SdkConstants.BASE_SDK_DOWNLOAD)
                    .a(MyApplication.getDefaultClient())
                    .a();
        }
        return downloadRetrofit.a(DownloadService.class);
    }

}
