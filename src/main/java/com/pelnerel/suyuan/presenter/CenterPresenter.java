/*
 * Fetches personal-center data. centerPerson shows loading on the attached view and requests
 * BaseObjectBean<CenterBean> from CenterModel. It passes the reply or the Throwable to the view,
 * then hides loading.
 */
package com.pelnerel.suyuan.presenter;

import com.pelnerel.suyuan.base.BasePresenter;
import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.bean.CenterBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.model.CenterModel;
import com.pelnerel.suyuan.network.RxScheduler;

import io.reactivex.functions.Consumer;

import java.util.Map;

public class CenterPresenter extends BasePresenter<MainContract.View> implements MainContract.CenterPerson {
    //注入Model
    private MainContract.CenterModel model = new CenterModel();

    @Override
    public void centerPerson(Map<String,String> map) {
        // Returns before showLoading, so a detached view is never left showing a loading state.
        if (!isViewAttached()) {
            return;
        }
        mView.showLoading();
        model.centerPerson(map)
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(new Consumer<BaseObjectBean<CenterBean>>() {
                    @Override
                    public void accept(BaseObjectBean<CenterBean> requestBean) throws Exception {
                        mView.onSuccess(requestBean);
                        mView.hideLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors reach onError instead of escaping the subscriber, and loading is
                        // then hidden as on success.
                        mView.onError(throwable);
                        mView.hideLoading();
                    }
                });
    }
}
