package com.dravorio.tsum.toy.api;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * 上传答案
 */
public interface AnswerService {
    /**
     * Built by RetrofitClient.getUploadService, so requests go to the upload host. level is
     * a RequestBody while the other fields are ints.
     */
    @Multipart
    @POST("save/answers")
    Call<ResponseBody> saveAnswers(@Part MultipartBody.Part file,
                      @Part("type") int type,
                      @Part("userid") int userId,
                      @Part("level") RequestBody level,
                      @Part("finish") int finish,
                      @Part("ink") int ink,
                      @Part("star") int star);

}
