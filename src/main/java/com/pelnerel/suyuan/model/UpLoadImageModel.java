/*
 * Image-upload model that passes the full target url, the query parameters and one multipart file
 * part straight to the shared Retrofit API's upLoadImage, returning the parsed ImageBean response
 * as a Flowable.
 */
package com.pelnerel.suyuan.model;

import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.bean.ImageBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.network.RetrofitClient;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.MultipartBody;

public class UpLoadImageModel implements MainContract.UpLoadImageModel {

    @Override
    public Flowable<BaseObjectBean<ImageBean>> imageUpLoad(String url, Map<String, String> params, MultipartBody.Part file) {
        return RetrofitClient.getInstance().getApi().upLoadImage(url,params,file);
    }
}
