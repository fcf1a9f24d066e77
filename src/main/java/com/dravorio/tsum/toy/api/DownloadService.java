package com.dravorio.tsum.toy.api;

import f.b.f_2;
import f.b.x;

import okhttp3.ResponseBody;

/**
 * Built by RetrofitClient.getDownloadService against SdkConstants.BASE_SDK_DOWNLOAD with the
 * default client.
 */
public interface DownloadService {
    @f_2
    f.b_2<ResponseBody> download(@x String downloadUrl);
}
