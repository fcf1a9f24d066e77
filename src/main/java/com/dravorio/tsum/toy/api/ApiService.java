package com.dravorio.tsum.toy.api;

import com.dravorio.tsum.toy.api.model.DataResponse;

import f.b.f_2;
import f.b.k;
import f.b.l;
import f.b.o;
import f.b.r;
import f.b.t;

import java.util.Map;

import okhttp3.RequestBody;

/**
 * Paths are relative to the base URL that RetrofitClient.getApiService supplies.
 */
public interface ApiService {
    @f_2(a = "counter/upload")
    @k(a = {"Cache-Control: no-cache"})
    f.b_2<Object> uploadCounter(@t(a = "id") String counterString, @t(a = "type") int counterType);

    /**
     * The parts map comes from ApiHelper.buildTokenParams, keyed userId and, when non-empty,
     * token.
     */
    @l
    @k(a = "Cache-Control: no-cache")
    @o(a = "user/upload/token")
    f.b_2<Object> uploadToken(@r Map<String, RequestBody> params);

    @o(a = "user/login")
    @k(a = {"Cache-Control: no-cache", "Content-type:text/json"})
    f.b_2<DataResponse> login(@f.b.a_2 RequestBody jsonLoginInfo);
}
