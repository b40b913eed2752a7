package com.pelnerel.suyuan.network;

import com.pelnerel.suyuan.bean.BaseObjectBean;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of APIService, on HttpUrls.MAIN_SERVER. An answer whose errorCode is not 0
 * fails with its errorMsg, so it reaches the presenters' error consumer (the view's onError), and
 * onSuccess only sees answers that carry a result.
 */
public class RetrofitClient {

    private static RetrofitClient instance;
    private final APIService api;

    private RetrofitClient() {
        api = new Retrofit.Builder()
                .baseUrl(HttpUrls.MAIN_SERVER + "/")
                .addConverterFactory(new EnvelopeConverterFactory())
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

    /** Gson's converter, failing on a BaseObjectBean whose errorCode is not 0. */
    private static class EnvelopeConverterFactory extends Converter.Factory {
        private final GsonConverterFactory gson = GsonConverterFactory.create();

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            final Converter<ResponseBody, ?> converter = gson.responseBodyConverter(type, annotations, retrofit);
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody body) throws IOException {
                    Object value = converter.convert(body);
                    if (value instanceof BaseObjectBean && ((BaseObjectBean<?>) value).getErrorCode() != 0) {
                        throw new IOException(((BaseObjectBean<?>) value).getErrorMsg());
                    }
                    return value;
                }
            };
        }
    }
}
