/*
 * Subclasses return their presenter from createPresenter. bindAutoDispose hands out converters
 * tied to a subject that completes once, in onDestroy.
 */
package com.pelnerel.suyuan.activitys;

import android.os.Bundle;

import com.pelnerel.suyuan.base.BaseActivity;
import com.pelnerel.suyuan.base.BasePresenter;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;

import io.reactivex.subjects.CompletableSubject;

/**
 * Creates the presenter before the layout, and disposes the presenter's requests when the screen
 * is destroyed.
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity {

    protected P mPresenter;
    private final CompletableSubject destroyed = CompletableSubject.create();

    protected abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate because BaseActivity.onCreate calls initView, which can
        // then already use mPresenter.
        mPresenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Completing first disposes every bound stream, so none of them can deliver after
        // detachView clears the presenter's view.
        destroyed.onComplete();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        return AutoDispose.autoDisposable(destroyed);
    }
}
