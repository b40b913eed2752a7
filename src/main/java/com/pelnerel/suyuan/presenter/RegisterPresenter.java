/*
 * Handles registration. register sends the caller's map to RegisterModel while the view shows
 * loading. It delivers the BaseObjectBean<RegisterBean> reply to onSuccess or the Throwable to
 * onError, then hides loading.
 */
package com.pelnerel.suyuan.presenter;

import com.pelnerel.suyuan.base.BasePresenter;
import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.bean.RegisterBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.model.RegisterModel;
import com.pelnerel.suyuan.network.RxScheduler;

import io.reactivex.functions.Consumer;

import java.util.Map;

public class RegisterPresenter extends BasePresenter<MainContract.View> implements MainContract.RegisterP {
    //注入Model
    private MainContract.RegisterModel model = new RegisterModel();

    @Override
    public void register(Map<String,String> map) {
        // Checked first because the chain below dereferences mView.
        if (!isViewAttached()) {
            return;
        }
        mView.showLoading();
        // The map goes to the model unchanged.
        model.register(map)
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(new Consumer<BaseObjectBean<RegisterBean>>() {
                    @Override
                    public void accept(BaseObjectBean<RegisterBean> requestBean) throws Exception {
                        // onSuccess receives the wrapper, so a server-side failure carried inside
                        // it still arrives here rather than at onError.
                        mView.onSuccess(requestBean);
                        mView.hideLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.onError(throwable);
                        mView.hideLoading();
                    }
                });
    }
}
