/*
 * Authorizes the SDK either from a result cached in shared preferences less than 24 hours ago or
 * by posting the app's details to the plugins/checksdk endpoint. On success from either source, a
 * ScanInfo of camera, distance, quality and dot settings is given to AdditionMessageManage and
 * posted as a sticky LiveBus event under key_sdk_info, and a static flag records the result.
 * Callers get the singleton, call initialize with the Application context, then may query
 * isAuthorization or report network changes.
 */
package com.priberio.decode.authorization;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.authorization.model.AuthorizationDetails;
import com.priberio.decode.authorization.model.AuthorizationModle;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.scan.addition.AdditionMessageManage;
import com.priberio.decode.scan.model.ScanInfo;
import com.priberio.lib.event.LiveBus;
import com.priberio.lib.net.RetrofitManage;
import com.priberio.lib.net.callback.NetCallback;
import com.priberio.lib.net.rxjava.NetObserver;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lib.utils.sharedpreferences.SpUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Decode SDK 管理类 用来授权
 *
 */
@NotProguard
public class SDKManager {

    private static SDKManager mSDKSdkManager;
    private RetrofitManage mRetrofitManage;
    /**
     * Static, so the result is shared by every instance. Local or network success sets it true; a
     * non-zero response code or a network error sets it false.
     */
    private static boolean mIsAuthorization;
    /**
     * Built on the first network check and reused afterwards, so its callback keeps writing
     * preferences through the context captured on that first call.
     */
    private NetObserver mNetObserver;
    /**
     * 24 hours in milliseconds: 1000*60*60*24 = 86,400,000, which fits in an int before widening
     * to long.
     */
    private final long CHECK_TIME = 1000 * 60 * 60 * 24;
    private static final String TAG = "SDKManager";


    private SDKManager(){

    }

    /**
     * Creates the instance on first use, checking again inside the class lock.
     */
    public static SDKManager getInstance(){
        if (mSDKSdkManager == null) {
            synchronized (SDKManager.class) {
                if (mSDKSdkManager == null) {
                    mSDKSdkManager = new SDKManager();
                }
            }
        }
        return mSDKSdkManager;
    }

    /**
     * 入口 授权结果会通过 LiveBus 发送
     */
    @NotProguard
    public void initialize(Context context) {
        // Only a non-null Application context is accepted; anything else throws before
        // authorization starts.
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (!(context instanceof Application)) {
            throw new RuntimeException("context must be an Application Context");
        }
        getSDKAuthorizaion(context);
    }


    /**
     * 采用包名+公司编号的方式验证
     * 先进行本地授权 授权一次后 24小时以内在创建 不在进行网络授权
     * 超过24小时或无授权信息 在进行网络授权
     */
    public void getSDKAuthorizaion(Context context) {
        // Returns at once once authorized, so repeated calls do no work.
        if (isAuthorization()) return;
        // A missing timestamp reads as 0, so the difference is the whole current epoch time and
        // the cache is skipped. A check stored 2 hours ago gives 7,200,000 < 86,400,000, so the
        // cache is tried first.
        long spTime = SpUtil.getLong(context, "key_authorization_time", 0);
        if (System.currentTimeMillis() - spTime < CHECK_TIME) {
            boolean authorization = loadLocatAuthorization(context);
            if (authorization) {
                return;
            }
        }
        // Reached when the cache is older than 24 hours, absent or unparseable.
        authorizationVerify(context);
    }

    /**
     * 获取本地授权信息，必须授权成功后才能写本地授权信息
     */
    public boolean loadLocatAuthorization(Context context) {
        // Reads the ScanInfo JSON that only a successful network check writes; null or empty means
        // there is nothing cached.
        String spKey = SpUtil.getString(context, "key_authorization_key", null);
        if (spKey != null && spKey.length() > 0) {
            ScanInfo scanInfo = JSON.parseObject(spKey, ScanInfo.class);
            if (scanInfo != null) {
                // Mirrors the network success path but does not rewrite the stored time, so the
                // 24-hour window still counts from the last network success.
                new AdditionMessageManage().setScanInfo(scanInfo);
                LiveBus.getDefault().postStickyEvent("key_sdk_info", scanInfo);
                mIsAuthorization = true;
                return true;
            }
        }
        return false;
    }

    private void authorizationVerify(final Context context) {
        // Request fields come from static Constants values, which must be filled before this runs;
        // ostype is always sent as "0".
        String packagename = Constants.AppInfo.packagename;
        String sunkey = Constants.AppInfo.sunkey;
        AuthorizationModle modle = new AuthorizationModle();
        modle.setPackagename(packagename);
        modle.setSuntechkey(sunkey);
        modle.setModel(SystemUtil.getModel());
        modle.setOstype("0");
        modle.setSdkVersion(Constants.SDKVERSION);
        if (mRetrofitManage == null) {
            mRetrofitManage = new RetrofitManage();
        }
        if (mNetObserver == null) {
            mNetObserver = new NetObserver(new NetCallback() {
                @Override
                public void onResponse(String result) {
                    AuthorizationDetails authorizationDetails = JSON.parseObject(result, AuthorizationDetails.class);
                    // Only code "0" counts as success; the server's dotSize becomes the ScanInfo's
                    // maxDotSize.
                    if ("0".equals(authorizationDetails.getCode())) {
                        ScanInfo scanInfo = new ScanInfo();
                        scanInfo.setCameraType(authorizationDetails.getCameraType());
                        scanInfo.setMaxDistance(authorizationDetails.getMaxDistance());
                        scanInfo.setMinDistance(authorizationDetails.getMinDistance());
                        scanInfo.setPicQuality(authorizationDetails.getPicQuality());
                        scanInfo.setMaxDotSize(authorizationDetails.getDotSize());
                        new AdditionMessageManage().setScanInfo(scanInfo);
                        LiveBus.getDefault().postStickyEvent("key_sdk_info", scanInfo);
                        mIsAuthorization = true;
                        // Saving the JSON and the time here is what lets loadLocatAuthorization
                        // skip the network for the next 24 hours.
                        SpUtil.putString(context, "key_authorization_key", JSON.toJSONString(scanInfo));
                        SpUtil.putLong(context, "key_authorization_time", System.currentTimeMillis());
                    } else {
                        // 授权失败
                        mIsAuthorization = false;
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // Failure clears the flag but posts no event and leaves any stored cache
                    // untouched.
                    mIsAuthorization = false;
                }

                @Override
                public void onSubscribe(Disposable d) {

                }
            });

        }
        // The request runs on the IO scheduler and the callback runs on the Android main thread.
        mRetrofitManage.createService()
                .postJsonNet("plugins/checksdk", modle)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mNetObserver);
    }





    /**
     * Reads the API key from the app's manifest meta-data. It returns an empty string if the
     * package lookup fails or there is no meta-data, and Bundle.getString gives null when only the
     * key is absent.
     */
    public String getSDKKey(Context context) {
        String packageName = SystemUtil.getPackageName(context);
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (metaData != null) {
            return metaData.getString("com.priberio.lbsapi.API_KEY");
        }
        return "";
    }

    /**
     * 判断是否授权成功
     */
    public boolean isAuthorization() {
        return mIsAuthorization;
    }


    /**
     * 网络状态发生改变回调
     * @param netState true网络可用 false 网络不可用
     */
    @NotProguard
    public void changeNetState(boolean netState){
        // Only forwards the state to a new AdditionMessageManage; authorization is not re-run
        // here.
        new AdditionMessageManage().setNetState(netState);
    }

}
