/*
 * Uploads one image. imageUpLoad passes a URL, a map of extra fields and a prepared
 * MultipartBody.Part to UpLoadImageModel. It delivers the BaseObjectBean<ImageBean> reply or the
 * error to the view, with loading shown before and hidden after.
 */
package com.pelnerel.suyuan.presenter;

import com.pelnerel.suyuan.base.BasePresenter;
import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.bean.ImageBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.model.UpLoadImageModel;
import com.pelnerel.suyuan.network.RxScheduler;

import io.reactivex.functions.Consumer;

import java.util.Map;

import okhttp3.MultipartBody;

public class UpLoadImagePresenter extends BasePresenter<MainContract.View> implements MainContract.UpLoadImageP {
    //注入Model
    private MainContract.UpLoadImageModel model = new UpLoadImageModel();

    @Override
    public void imageUpLoad(String url, Map<String,String> map, MultipartBody.Part file) {
        // Checked before showLoading, so a detached view gets neither a loading state nor an
        // upload.
        if (!isViewAttached()) {
            return;
        }
        mView.showLoading();
        // url, map and file pass through unchanged. Work runs on io and results arrive on main
        // until the view lifecycle disposes the subscription.
        model.imageUpLoad(url, map, file)
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(new Consumer<BaseObjectBean<ImageBean>>() {
                    @Override
                    public void accept(BaseObjectBean<ImageBean> requestBean) throws Exception {
                        // onSuccess gets the full wrapper bean before loading is hidden.
                        mView.onSuccess(requestBean);
                        mView.hideLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any upload failure surfaces here as a Throwable, followed by
                        // hideLoading.
                        mView.onError(throwable);
                        mView.hideLoading();
                    }
                });
    }
}
