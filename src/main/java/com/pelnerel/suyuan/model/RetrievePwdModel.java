/*
 * Password-retrieval model that delegates to the shared Retrofit API; the map becomes the form
 * fields of a POST to user/retrievePassword, answered as RetrievePwdBean.
 */
package com.pelnerel.suyuan.model;

import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.bean.RetrievePwdBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.network.RetrofitClient;

import io.reactivex.Flowable;

import java.util.Map;

public class RetrievePwdModel implements MainContract.RetrievePwdModel {

    @Override
    public Flowable<BaseObjectBean<RetrievePwdBean>> retrievePassword(Map<String, String> map) {
        return RetrofitClient.getInstance().getApi().retrievePassword(map);
    }
}
