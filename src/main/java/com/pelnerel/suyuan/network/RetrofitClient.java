package com.pelnerel.suyuan.network;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of APIService, on HttpUrls.MAIN_SERVER.
 */
public class RetrofitClient {

    private static RetrofitClient instance;
    private final APIService api;

    private RetrofitClient() {
        api = new Retrofit.Builder()
                .baseUrl(HttpUrls.MAIN_SERVER + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(APIService.class);
    }

    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public APIService getApi() {
        return api;
    }
}
