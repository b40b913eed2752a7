/*
 * Changes a password. modifyPwd sends the caller's map to ModifyPwdModel.ModifyPwd and passes a
 * BaseObjectBean<RetrievePwdBean> to the view's onSuccess, or the Throwable to onError. The result
 * bean is the same type the retrieve-password flow uses. Loading is shown first and hidden after
 * either outcome.
 */
package com.pelnerel.suyuan.presenter;

import com.pelnerel.suyuan.base.BasePresenter;
import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.bean.RetrievePwdBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.model.ModifyPwdModel;
import com.pelnerel.suyuan.network.RxScheduler;

import io.reactivex.functions.Consumer;

import java.util.Map;

public class ModifyPwdPresenter extends BasePresenter<MainContract.View> implements MainContract.ModifyPwd {
    //注入Model
    private MainContract.ModifyPwdModel model = new ModifyPwdModel();

    @Override
    public void modifyPwd(Map<String,String> map) {
        // Without an attached view, no request is sent and no loading is shown.
        if (!isViewAttached()) {
            return;
        }
        mView.showLoading();
        // Calls the modifyPassword endpoint through ModifyPwdModel.
        model.ModifyPwd(map)
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(new Consumer<BaseObjectBean<RetrievePwdBean>>() {
                    @Override
                    public void accept(BaseObjectBean<RetrievePwdBean> requestBean) throws Exception {
                        // The view receives the whole wrapper bean and reads any status from it
                        // itself.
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
