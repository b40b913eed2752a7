/*
 * Older, deprecated authorization entry point built on static state. initialize records the
 * Application context, device brand, model, OS release, package name and app version into
 * Constants fields. sdkcheck then chooses between local setup and a network check through
 * NetWorkManager. loadPhoneImei reads Constants.mContext, so it does nothing until initialize has
 * stored it.
 */
package com.priberio.decode.authorization;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.network.NetWorkManager;
import com.priberio.decode.network.SettingManager;
import com.priberio.decode.utils.PreUtils;

/**
 * 该类已经过时 不要在继续使用
 */
@Deprecated
@NotProguard
public class SDKManager2 {
    private static final String TAG = "SDKManager2";
    /**
     * When true, sdkcheck takes the local path no matter how old the last check is; sdkcheck
     * clears it before starting a network check.
     */
    public static boolean bool;
    /**
     * 授权失败 返回错误码
     */
    public static final String SDK_BROADTCAST_INTENT_EXTRA_INFO_KEY_ERROR_CODE = "error_code";
    /**
     * manifest 权限不足发送广播
     */
    public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "permission check error";
    /**
     * 网络广播
     */
    public static final String SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR = "network error";

    @NotProguard
    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (!(context instanceof Application)) {
            throw new RuntimeException("context must be an Application Context");
        }
        // A failure while collecting this information is only logged; sdkcheck still runs with
        // whatever fields were already set.
        try {
            Constants.mContext = context;
            Constants.PhoneInfo.brand = Build.BRAND;
            Constants.PhoneInfo.model = Build.MODEL;
            Constants.PhoneInfo.osVersion = Build.VERSION.RELEASE;
            Constants.AppInfo.packagename = context.getPackageName();
            Constants.buildVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        sdkcheck(context);
    }

    @NotProguard
    public static void loadPhoneImei() {
        try {
            if (Constants.mContext != null) {
                // The IMEI is cached for 24 hours. A stored time of 0, or one older than
                // 86,400,000 ms, triggers a fresh read and a new save.
                long time = PreUtils.getSettingLongValue(Constants.mContext, PreUtils.APP_IMEI_TIME_KEY);
                if (System.currentTimeMillis() - time < 1000 * 60 * 60 * 24) {
                    Constants.PhoneInfo.imei = PreUtils.getSettingStringValue(Constants.mContext, PreUtils.APP_IMEI_KEY);
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) Constants.mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    Constants.PhoneInfo.imei = telephonyManager.getDeviceId();
                    PreUtils.setSettingStringValue(Constants.mContext, PreUtils.APP_IMEI_KEY, Constants.PhoneInfo.imei);
                    PreUtils.setSettingLongValue(Constants.mContext, PreUtils.APP_IMEI_TIME_KEY, System.currentTimeMillis());
                }

            }
        } catch (SecurityException e) {
            // Without phone-state permission, getDeviceId throws; imei then keeps its previous
            // value and nothing is saved.
            e.printStackTrace();
        }
    }

    public static void setUserName(String UserName) {
        // A null or empty name is stored as "-1".
        if ((UserName == null) || UserName.equals(""))
            UserName = "-1";

        Constants.AppInfo.userName = UserName;
    }


    /**
     * Static synchronized, so concurrent calls run one at a time.
     */
    public static synchronized void sdkcheck(Context context) {
        long time = PreUtils.getBoolTime(context);
        // Within 24 hours of the time from PreUtils.getBoolTime, or whenever bool is set, only the
        // stored key and default settings are loaded.
        if (System.currentTimeMillis() - time < 1000 * 60 * 60 * 24||bool) {
            NetWorkManager.setConstantsSuntehckey(context);
            SettingManager.getInstance().loadDefaultSettings();
        } else {
            bool = false;
            NetWorkManager.sdkCheck(context);
        }
    }
}
