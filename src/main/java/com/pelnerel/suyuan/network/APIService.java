/*
 * Retrofit interface declaring the app's endpoints, each returning a Flowable of BaseObjectBean
 * around its payload type. Every method except the upload is a form-encoded POST whose map entries
 * become body fields, on a path relative to the Retrofit base url. The classes in the model
 * package reach these through RetrofitClient's shared instance, one method per model.
 */
package com.pelnerel.suyuan.network;

import com.pelnerel.suyuan.bean.AdsBean;
import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.bean.CenterBean;
import com.pelnerel.suyuan.bean.ImageBean;
import com.pelnerel.suyuan.bean.LoginBean;
import com.pelnerel.suyuan.bean.RegisterBean;
import com.pelnerel.suyuan.bean.RetrievePwdBean;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface APIService {


    @FormUrlEncoded
    @POST("user/login")
    Flowable<BaseObjectBean<LoginBean>> login(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("user/activity_register")
    Flowable<BaseObjectBean<RegisterBean>> register(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("user/retrievePassword")
    Flowable<BaseObjectBean<RetrievePwdBean>> retrievePassword(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("user/ModifyPassword")
    Flowable<BaseObjectBean<RetrievePwdBean>> modifyPassword(@FieldMap Map<String, String> map);

    /**
     * The upload takes its whole address from the url argument instead of a fixed path, puts
     * params into the query string rather than the body, and sends the file as a single multipart
     * part.
     */
    @Multipart
    @POST
    Flowable<BaseObjectBean<ImageBean>> upLoadImage(@Url String url, @QueryMap Map<String, String> params, @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("user/activity_person")
    Flowable<BaseObjectBean<CenterBean>> centerPerson(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/ads")
    Flowable<BaseObjectBean<AdsBean>> ads(@FieldMap Map<String, String> params);



}
