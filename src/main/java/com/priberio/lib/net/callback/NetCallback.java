package com.priberio.lib.net.callback;

import io.reactivex.disposables.Disposable;

public interface NetCallback {

    /** The body of a successful answer. */
    void onResponse(String response);

    /** A network failure, or an HTTP status other than 2xx. */
    void onError(Throwable throwable);

    void onSubscribe(Disposable d);
}
