/*
 * Fetches the raw body at a URL given per call, not a fixed path.
 */
package com.dravorio.tsum.toy.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import okhttp3.ResponseBody;

public interface DownloadService {
    @GET
    Call<ResponseBody> download(@Url String downloadUrl);
}
