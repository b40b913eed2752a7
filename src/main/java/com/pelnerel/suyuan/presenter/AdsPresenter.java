/*
 * Requests ads data through AdsModel with the caller's map. The BaseObjectBean<AdsBean> reply goes
 * to the view's onSuccess and any Throwable to onError, each followed by hideLoading.
 */
package com.pelnerel.suyuan.presenter;

import com.pelnerel.suyuan.base.BasePresenter;
import com.pelnerel.suyuan.bean.AdsBean;
import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.model.AdsModel;
import com.pelnerel.suyuan.network.RxScheduler;

import io.reactivex.functions.Consumer;

import java.util.Map;

public class AdsPresenter extends BasePresenter<MainContract.View> implements MainContract.AdsP {
    //注入Model
    private AdsModel model = new AdsModel();

    @Override
    public void ads(Map<String,String> map) {
        // mView is dereferenced while the chain is built, so nothing is requested for a detached
        // view.
        if (!isViewAttached()) {
            return;
        }
        // No showLoading is called before this request, yet both callbacks still call hideLoading.
        model.ads(map)
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(new Consumer<BaseObjectBean<AdsBean>>() {
                    @Override
                    public void accept(BaseObjectBean<AdsBean> requestBean) throws Exception {
                        // onSuccess runs before hideLoading, once for each item the model emits.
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
