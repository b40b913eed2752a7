/*
 * Handles login. login checks that the view is attached, shows loading and sends the caller's map
 * to LoginModel. The BaseObjectBean<LoginBean> reply goes to onSuccess and any failure to onError,
 * each followed by hideLoading.
 */
package com.pelnerel.suyuan.presenter;

import com.pelnerel.suyuan.base.BasePresenter;
import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.bean.LoginBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.model.LoginModel;
import com.pelnerel.suyuan.network.RxScheduler;

import io.reactivex.functions.Consumer;

import java.util.Map;

public class LoginPresenter extends BasePresenter<MainContract.View> implements MainContract.LoginP {
    //注入Model
    private LoginModel model = new LoginModel();

    @Override
    public void login(Map<String,String> map) {
        // The guard comes before showLoading, so a detached view never gets a loading state it
        // cannot clear.
        if (!isViewAttached()) {
            return;
        }
        mView.showLoading();
        // The map is passed on as given; this presenter adds no fields.
        model.login(map)
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(new Consumer<BaseObjectBean<LoginBean>>() {
                    @Override
                    public void accept(BaseObjectBean<LoginBean> requestBean) throws Exception {
                        mView.onSuccess(requestBean);
                        mView.hideLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed login reaches the view only as this Throwable; hideLoading
                        // follows in either outcome.
                        mView.onError(throwable);
                        mView.hideLoading();
                    }
                });
    }
}
