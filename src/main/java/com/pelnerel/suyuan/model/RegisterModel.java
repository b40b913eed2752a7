/*
 * Registration model that forwards the caller's field map unchanged to the shared Retrofit API,
 * which posts it as a form to user/activity_register.
 */
package com.pelnerel.suyuan.model;

import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.bean.RegisterBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.network.RetrofitClient;

import io.reactivex.Flowable;

import java.util.Map;

public class RegisterModel implements MainContract.RegisterModel {

    @Override
    public Flowable<BaseObjectBean<RegisterBean>> register(Map<String, String> map) {
        return RetrofitClient.getInstance().getApi().register(map);
    }
}
