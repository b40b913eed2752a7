/*
 * Recovers a password. retrievePwd sends the caller's map to RetrievePwdModel.retrievePassword and
 * reports the BaseObjectBean<RetrievePwdBean> reply or the Throwable to the view. Loading is shown
 * before the request and hidden after either callback.
 */
package com.pelnerel.suyuan.presenter;

import com.pelnerel.suyuan.base.BasePresenter;
import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.bean.RetrievePwdBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.model.RetrievePwdModel;
import com.pelnerel.suyuan.network.RxScheduler;

import io.reactivex.functions.Consumer;

import java.util.Map;

public class RetrievePwdPresenter extends BasePresenter<MainContract.View> implements MainContract.RetrievePwdP {
    //注入Model
    private MainContract.RetrievePwdModel model = new RetrievePwdModel();

    @Override
    public void retrievePwd(Map<String,String> map) {
        // A detached view ends the call before any loading state or request.
        if (!isViewAttached()) {
            return;
        }
        mView.showLoading();
        // The contract method is retrievePwd, but the model method called is retrievePassword.
        model.retrievePassword(map)
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(new Consumer<BaseObjectBean<RetrievePwdBean>>() {
                    @Override
                    public void accept(BaseObjectBean<RetrievePwdBean> requestBean) throws Exception {
                        mView.onSuccess(requestBean);
                        mView.hideLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // hideLoading follows onError, so the view's loading state is cleared even
                        // on failure.
                        mView.onError(throwable);
                        mView.hideLoading();
                    }
                });
    }
}
