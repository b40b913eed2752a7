/*
 * Reads the API key from the host app's manifest meta-data into Constants.suntehckey and runs the
 * authorization check, whose outcome is kept in SDKManager2.bool and a saved timestamp. It also
 * uploads scanned codes. Replies to plain code strings become ScanManager listener events, and
 * replies to Product uploads become ByteDecodeManager.resultCallBack calls. All of these callbacks
 * arrive on HttpDataAsynHelper's pool thread, so the shared static flag is written off the main
 * thread.
 */
package com.priberio.decode.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.authorization.SDKManager2;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ByteDecodeManager;
import com.priberio.decode.decode.ScanListener;
import com.priberio.decode.decode.ScanManager;
import com.priberio.decode.network.pojo.CallbackData;
import com.priberio.decode.network.pojo.Product;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.utils.PreUtils;
import com.priberio.decode.utils.log.SdkLog;

/**
 * 类描述：此类用于网络通讯相关的操作，对于网络请求，如果需要统一处理的，请在此类处理
 */
public class NetWorkManager {

    private static final String     TAG      = "NetWorkManager";
    private static        NetWorkManager manager;

    public NetWorkManager getInstance() {
        if (manager == null) {
            manager = new NetWorkManager();
        }
        return manager;
    }

    /**
     * sdk接口验证，请求是否已经授权，返回"0"代表验证通过
     */
    @NotProguard
    public static void sdkCheck(Context context) {

        if (context == null) {
            SdkLog.e(TAG, "context 异常");
            return;
        }

        final String packageName = context.getPackageName();
        // The key is reloaded from the manifest on every check; a missing entry leaves any earlier
        // value in place and stops the check only if no key was ever set.
        setConstantsSuntehckey(context);
        if (Constants.suntehckey == null || Constants.suntehckey.length() == 0) {
            SdkLog.e("", "授权码没有配置.");
            return;
        }
        HttpDataAsynHelper.sdkCheck(packageName.trim(), Constants.suntehckey.trim(), new HttpDataAsynHelper.Callback() {

            @Override
            public void onSuccess(String code) {
                // Only the exact code "0" counts as authorized, and its timestamp is reset to 0 on
                // any other outcome.
                if (code != null && code.equals("0")) {//sdk验证 通过
                    SdkLog.e(TAG, "授权码 验证通过");
                    SDKManager2.bool = true;
                    PreUtils.saveBoolTime(Constants.mContext, System.currentTimeMillis());
                } else {//sdk验证 失败
                    SDKManager2.bool = false;
                    PreUtils.saveBoolTime(Constants.mContext, 0);
                    SdkLog.e(TAG, "授权码 验证失败");
                }
            }

            @Override
            public void onSuccess(Bundle data) {

            }

            @Override
            public void onError(Exception e) {
                // On error the flag is cleared and the whole check is queued again with
                // Constants.mContext, with no retry limit; the helper's following onSuccess(null)
                // then clears the flag again.
                SDKManager2.bool = false;
                PreUtils.saveBoolTime(Constants.mContext, 0);
                sdkCheck(Constants.mContext);
                SdkLog.e("", "sdk 验证失败");
            }
        });
    }

    @NotProguard
    public static void setConstantsSuntehckey(Context context) {
        final String packageName = context.getPackageName();
        ApplicationInfo info = null;
        Bundle bundle = null;
        try {
            info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            bundle = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (bundle != null) {
            // Reads the application-level meta-data entry com.priberio.lbsapi.API_KEY; a missing
            // package or entry leaves Constants.suntehckey unchanged.
            String suntechkey = bundle.getString("com.priberio.lbsapi.API_KEY");
            if (suntechkey != null) {
                Constants.suntehckey = suntechkey;
            }
        }
    }

    /**
     * 设备的扫码后台数据
     */
    public static void httpScanCode(String msg) {
        if (msg == null || msg.length() == 0) {
            return;
        }
        // The trimmed text is sent with the current Constants.suntehckey; if that is still null
        // the helper returns without sending and no event fires.
        HttpDataAsynHelper.sendCodeInformation(msg.trim(), Constants.suntehckey, new HttpDataAsynHelper.Callback() {
            @Override
            public void onSuccess(String resultdata) {
            }

            @Override
            public void onError(Exception e) {
                SdkLog.e("", e.getMessage());
                ScanManager.getInstance().fireListeners(ScanListener.FAIL, e.getMessage());
            }

            @Override
            public void onSuccess(Bundle data) {
                // erpip is fired as QCCODE_SUCCESS even when the reply lacked it, for example when
                // an empty reply produced only code "0", in which case listeners receive null.
                String resultdata = (String) data.get("erpip");
                ScanManager.getInstance().fireListeners(ScanListener.QCCODE_SUCCESS, resultdata);
            }
        });
    }

    public static void httpScanCode(final Product product, final boolean isModeError, final ByteDecodeManager byteDecodeManager) {
        if (product == null) {
            return;
        }
        // Only the String success path carries data; the raw reply goes to dealJsonData together
        // with the product so a success result can return it to byteDecodeManager.
        HttpDataAsynHelper.sendCodeInformation(product, new HttpDataAsynHelper.Callback() {
            @Override
            public void onSuccess(String resultdata) {
                dealJsonData(isModeError, resultdata, byteDecodeManager, product);
            }

            @Override
            public void onSuccess(Bundle data) {

            }

            @Override
            public void onError(Exception e) {
            }
        });

        if (product.counterfeit == Product.CheckResult.FAIL.value) {

        }
    }

    /**
     * 处理网络请求返回的数据
     */
    private static void dealJsonData(boolean isModeError, String data, ByteDecodeManager byteDecodeManager) {
        // Handles replies like the Product overload below, but logs the raw reply first, and its
        // success event carries no Product.
        SdkLog.e(TAG, "isModeError:" + isModeError + "" + " data" + data);

        CallbackData callbackData = new CallbackData();
        try {
            callbackData = JSON.parseObject(data, CallbackData.class);
            if (callbackData == null) {
                byteDecodeManager.resultCallBack(OnScanListener.FAIL, "JSON.parseObject(data, CallbackData.class) = null", 0);
            } else {
                // Code 0 with a non-empty erpip is the only success; any other code becomes FAIL
                // with "code:msg".
                if (callbackData.code == 0) {
                    new Product();
                    if (callbackData.erpip != null && callbackData.erpip.length() > 0) {

                        if (!callbackData.erpip.contains("http://") && !callbackData.erpip.contains("https://")) {
                            callbackData.erpip = "http://" + callbackData.erpip;
                        }

                        //误操作时以 10001 返回
                        if (isModeError) {
                            byteDecodeManager.resultCallBack(OnScanListener.SCAN_MODE_ERROR, callbackData.erpip, 0);
                        } else {
                            byteDecodeManager.resultCallBack(OnScanListener.QCCODE_SUCCESS, callbackData.erpip, 0);
                        }
                    } else {
                        byteDecodeManager.resultCallBack(OnScanListener.FAIL, callbackData.code + ":" + "callbackData.erpip = null", 0);
                    }
                } else {

                    if (callbackData.msg == null || callbackData.msg.length() == 0) {
                        callbackData.msg = "null";
                    }
                    byteDecodeManager.resultCallBack(OnScanListener.FAIL, callbackData.code + ":" + callbackData.msg, 0);
                }
            }
        } catch (Exception e) {
            // 返回的不是json，按错误处理
            byteDecodeManager.resultCallBack(OnScanListener.FAIL, "", 0);
        }
    }

    /**
     * 处理网络请求返回的数据
     */
    private static void dealJsonData(boolean isModeError, String data, ByteDecodeManager byteDecodeManager, Product product) {
        CallbackData callbackData = new CallbackData();
        // Parses the reply as CallbackData and reports one result to byteDecodeManager. The try
        // also covers the resultCallBack calls, so an exception thrown by one of them triggers a
        // further FAIL with an empty message.
        try {
            callbackData = JSON.parseObject(data, CallbackData.class);
            if (callbackData == null) {
                byteDecodeManager.resultCallBack(OnScanListener.FAIL, "JSON.parseObject(data, CallbackData.class) = null", 0);
            } else {
                // A null parse gives FAIL. Code 0 with a non-empty erpip gives SCAN_MODE_ERROR or
                // QCCODE_SUCCESS depending on isModeError, code 0 without erpip gives FAIL
                // "0:callbackData.erpip = null", and any other code gives FAIL "code:msg".
                if (callbackData.code == 0) {
                    if (callbackData.erpip != null && callbackData.erpip.length() > 0) {


                        if (!callbackData.erpip.contains("http://") && !callbackData.erpip.contains("https://")) {
                            callbackData.erpip = "http://" + callbackData.erpip;
                        }

                        //误操作时以 10001 返回
                        if (isModeError) {
                            byteDecodeManager.resultCallBack(OnScanListener.SCAN_MODE_ERROR, callbackData.erpip, 0);
                        } else {
                            // Only this success path passes the product along with the address.
                            byteDecodeManager.resultCallBack(OnScanListener.QCCODE_SUCCESS, callbackData.erpip, product, 0);
                        }
                    } else {
                        byteDecodeManager.resultCallBack(OnScanListener.FAIL, callbackData.code + ":" + "callbackData.erpip = null", 0);
                    }
                } else {

                    if (callbackData.msg == null || callbackData.msg.length() == 0) {
                        // A missing or empty msg is reported as the text "null"; e.g. code 5 with
                        // no msg gives "5:null".
                        callbackData.msg = "null";
                    }
                    byteDecodeManager.resultCallBack(OnScanListener.FAIL, callbackData.code + ":" + callbackData.msg, 0);
                }
            }
        } catch (Exception e) {
            // 返回的不是json，按错误处理
            byteDecodeManager.resultCallBack(OnScanListener.FAIL, "", 0);
        }
    }
}
