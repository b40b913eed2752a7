/*
 * Groups the MVP contracts: a View callback set that every screen shares, Model interfaces that
 * return the server's BaseObjectBean envelopes as Flowables, and presenter interfaces that take
 * the request's fields as a string map. The View's bindAutoDispose has the same signature as
 * BaseMvpActivity's, which ties subscriptions to the screen's destruction.
 */
package com.pelnerel.suyuan.contract;

import com.pelnerel.suyuan.bean.AdsBean;
import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.bean.CenterBean;
import com.pelnerel.suyuan.bean.ImageBean;
import com.pelnerel.suyuan.bean.LoginBean;
import com.pelnerel.suyuan.bean.RegisterBean;
import com.pelnerel.suyuan.bean.RetrievePwdBean;
import com.uber.autodispose.AutoDisposeConverter;

import io.reactivex.Flowable;
import java.util.Map;
import okhttp3.MultipartBody;

public interface MainContract {

    interface View {
        void showLoading();

        void hideLoading();

        void onError(Throwable throwable);

        /**
         * One callback serves every request, and the wildcard type means the view must tell the
         * results apart itself, for example by checking the class of getResult.
         */
        void onSuccess(BaseObjectBean<?> bean);

        <T> AutoDisposeConverter<T> bindAutoDispose();
    }

    interface LoginModel {
        Flowable<BaseObjectBean<LoginBean>> login(Map<String, String> map);
    }

    interface RegisterModel {
        Flowable<BaseObjectBean<RegisterBean>> register(Map<String, String> map);
    }

    interface RetrievePwdModel {
        Flowable<BaseObjectBean<RetrievePwdBean>> retrievePassword(Map<String, String> map);
    }

    interface ModifyPwdModel {
        /**
         * Reuses RetrievePwdBean as its result type.
         */
        Flowable<BaseObjectBean<RetrievePwdBean>> ModifyPwd(Map<String, String> map);
    }

    interface CenterModel {
        Flowable<BaseObjectBean<CenterBean>> centerPerson(Map<String, String> map);
    }

    interface AdsModel {
        Flowable<BaseObjectBean<AdsBean>> ads(Map<String, String> map);
    }

    interface UpLoadImageModel {
        /**
         * Takes the target url in addition to the form fields and a single multipart file part.
         */
        Flowable<BaseObjectBean<ImageBean>> imageUpLoad(String url, Map<String, String> params, MultipartBody.Part file);
    }

    interface LoginP {
        void login(Map<String, String> map);
    }

    interface RegisterP {
        void register(Map<String, String> map);
    }

    interface RetrievePwdP {
        void retrievePwd(Map<String, String> map);
    }

    /**
     * ModifyPwd and CenterPerson are presenter interfaces, though their names lack the P suffix.
     */
    interface ModifyPwd {
        void modifyPwd(Map<String, String> map);
    }

    interface CenterPerson {
        void centerPerson(Map<String, String> map);
    }

    interface AdsP {
        void ads(Map<String, String> map);
    }

    interface UpLoadImageP {
        void imageUpLoad(String url, Map<String, String> params, MultipartBody.Part file);
    }
}
