/*
 * Login model that hands the form-field map unchanged to the shared Retrofit API, posting to
 * user/login and returning the LoginBean response as a Flowable.
 */
package com.pelnerel.suyuan.model;

import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.bean.LoginBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.network.RetrofitClient;

import io.reactivex.Flowable;

import java.util.Map;

public class LoginModel implements MainContract.LoginModel {

    @Override
    public Flowable<BaseObjectBean<LoginBean>> login(Map<String, String> map) {
        return RetrofitClient.getInstance().getApi().login(map);
    }
}
