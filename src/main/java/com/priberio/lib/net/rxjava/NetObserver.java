/*
 * Adapts an RxJava Observer of Retrofit responses to a NetCallback. The subscription is passed
 * straight through. A 2xx answer with a body becomes onResponse with the body text. Every other
 * outcome becomes onError: a non-2xx status, a missing body, a failed read or a stream error.
 */
package com.priberio.lib.net.rxjava;

import com.priberio.lib.net.callback.NetCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.HttpException;

/**
 * Hands the body of an answer to the callback as a string.
 */
public class NetObserver implements Observer<Response<ResponseBody>> {

    private final NetCallback mCallback;

    public NetObserver(NetCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        mCallback.onSubscribe(d);
    }

    @Override
    public void onNext(Response<ResponseBody> response) {
        ResponseBody body = response.body();
        // A non-2xx answer is wrapped in an HttpException that carries the response, so a callback
        // can read its status code.
        if (!response.isSuccessful() || body == null) {
            mCallback.onError(new HttpException(response));
            return;
        }
        String text;
        try {
            // string() reads the whole body into memory and closes it, so the body can be read
            // only once.
            text = body.string();
        } catch (java.io.IOException e) {
            mCallback.onError(e);
            return;
        }
        mCallback.onResponse(text);
    }

    @Override
    public void onError(Throwable e) {
        mCallback.onError(e);
    }

    /**
     * Completion is not forwarded, since NetCallback has no method for it; each answer reaches the
     * callback as one onResponse or one onError.
     */
    @Override
    public void onComplete() {
    }
}
