/*
 * Person-centre model that passes the parameter map straight to the shared Retrofit API's
 * centerPerson call, which posts it as form fields to user/activity_person.
 */
package com.pelnerel.suyuan.model;

import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.bean.CenterBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.network.RetrofitClient;

import io.reactivex.Flowable;

import java.util.Map;

public class CenterModel implements MainContract.CenterModel {
    @Override
    public Flowable<BaseObjectBean<CenterBean>> centerPerson(Map<String, String> map) {
        return RetrofitClient.getInstance().getApi().centerPerson(map);
    }
}
