/*
 * Builds a Retrofit client for the SDK's server, with Gson to convert bodies and RxJava2 to adapt
 * calls. createService turns it into a RetrofitService. Each RetrofitManage instance builds its
 * own Retrofit, so callers that create one per request pay that cost each time.
 */
package com.priberio.lib.net;

import com.priberio.lib.net.retrofit.RetrofitService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The scan SDK's server. -Dsuyuan.server points it at another server.
 */
public class RetrofitManage {

    /**
     * The system property is read once, when the class is loaded; setting it later has no effect.
     */
    public static final String BASE_URL = System.getProperty("suyuan.server", "http://www.scan-vendor.example");

    private final Retrofit mRetrofit;

    public RetrofitManage() {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public RetrofitService createService() {
        return mRetrofit.create(RetrofitService.class);
    }
}
