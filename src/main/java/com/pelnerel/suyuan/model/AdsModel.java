/*
 * Ads model that forwards the caller's parameter map unchanged to the shared Retrofit API and
 * returns the response as a Flowable of AdsBean.
 */
package com.pelnerel.suyuan.model;

import com.pelnerel.suyuan.bean.AdsBean;
import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.network.RetrofitClient;

import io.reactivex.Flowable;

import java.util.Map;

public class AdsModel implements MainContract.AdsModel {


    @Override
    public Flowable<BaseObjectBean<AdsBean>> ads(Map<String, String> map) {
        return RetrofitClient.getInstance().getApi().ads(map);
    }
}
