package com.priberio.lib.net.retrofit;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface RetrofitService {

    /**
     * POSTs the body as JSON to the path, relative to the server's base URL.
     */
    @POST
    Observable<Response<ResponseBody>> postJsonNet(@Url String path, @Body Object body);
}
