/*
 * Password-change model whose ModifyPwd method delegates to the API's modifyPassword, posting the
 * map as form fields to user/ModifyPassword and reusing RetrievePwdBean as the payload type.
 */
package com.pelnerel.suyuan.model;

import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.bean.RetrievePwdBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.network.RetrofitClient;

import io.reactivex.Flowable;

import java.util.Map;

public class ModifyPwdModel implements MainContract.ModifyPwdModel {

    @Override
    public Flowable<BaseObjectBean<RetrievePwdBean>> ModifyPwd(Map<String, String> map) {
        return RetrofitClient.getInstance().getApi().modifyPassword(map);
    }
}
