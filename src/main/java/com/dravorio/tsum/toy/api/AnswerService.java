package com.dravorio.tsum.toy.api;

import f.b.l;
import f.b.o;
import f.b.q;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * 上传答案
 */
public interface AnswerService {
    /**
     * Built by RetrofitClient.getUploadService, so requests go to the fixed upload host. level is
     * a RequestBody while the other fields are ints.
     */
    @l
    @o(a = "save/answers")
    f.b_2<ResponseBody> saveAnswers(@q MultipartBody.Part file,
                      @q(a = "type") int type,
                      @q(a = "userid") int userId,
                      @q(a = "level") RequestBody level,
                      @q(a = "finish") int finish,
                      @q(a = "ink") int ink,
                      @q(a = "star") int star);

}
