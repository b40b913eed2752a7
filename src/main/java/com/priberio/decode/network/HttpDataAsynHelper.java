/*
 * Runs each request on the fixed pool from ThreadManager and reports the outcome to a Callback
 * from that pool thread, so UI work in a callback needs its own hand-off to the main thread. The
 * blocking HTTP work is done by HttpDataHleper. This layer caches the device-model reply in
 * preferences, parses server JSON and maps it to simple result codes. The device-model check, the
 * authorization check and the Product upload report through onSuccess(String), the code-string
 * upload through onSuccess(Bundle), and sendPostData reports nothing.
 */
package com.priberio.decode.network;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.network.pojo.CheckModel;
import com.priberio.decode.network.pojo.Product;
import com.priberio.decode.utils.PreUtils;
import com.priberio.decode.utils.log.SdkLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：网络请求使用的工具类，网络请求的异步执行，里面编写，所有需要网络请求执行的代码，网络请求的统一处理
 */
public class HttpDataAsynHelper {

    private static final String TAG = "HttpDataAsynHelper";

    /**
     * Implementations must provide all three methods even though each operation invokes only some
     * of them, which is why NetWorkManager leaves several bodies empty.
     */
    public interface Callback {
        void onSuccess(String resultdata);

        void onError(Exception e);

        void onSuccess(Bundle data);
    }

    /**
     * 检测手机型号与机器相关API的接口版本检测
     */
    public static void checkMachineModel(final String brand, final String model, final String ostype, final Callback callback) {
        ThreadManager.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                String resultdata = null;
                // A cached reply is reused while younger than Constants.DELAY_MACHINE_TIME
                // milliseconds. A stored time of 0 (never fetched) or an expired one triggers a
                // new request, and only a non-empty reply replaces the cache along with the
                // current time.
                if (Constants.mContext != null) {
                    long machine_model_time = PreUtils.getSettingLongValue(Constants.mContext, Constants.CHECK_MACHINE_TIME_KEY);
                    if (machine_model_time > 0) {
                        //如果距离上次检查时间已超过 DELAY_MACHINE_TIME，则更新机型库数据
                        if ((System.currentTimeMillis() - machine_model_time) > Constants.DELAY_MACHINE_TIME) {
                            resultdata = HttpDataHleper.checkMachineModel(brand, model, ostype);
                            if (resultdata != null && resultdata.length() > 0) {
                                PreUtils.setSettingLongValue(Constants.mContext, Constants.CHECK_MACHINE_TIME_KEY, System.currentTimeMillis());
                                PreUtils.setSettingStringValue(Constants.mContext, Constants.CHECK_MACHINE_KEY, resultdata);
                            }
                        } else {
                            // Inside the refresh interval the cached string is used with no
                            // network call.
                            resultdata = PreUtils.getSettingStringValue(Constants.mContext, Constants.CHECK_MACHINE_KEY);
                        }
                    } else {//如果取值为0，第一次运行需要加载机型数据，获取成功了保持更新数据
                        resultdata = HttpDataHleper.checkMachineModel(brand, model, ostype);
                        if (resultdata != null && resultdata.length() > 0) {
                            PreUtils.setSettingLongValue(Constants.mContext, Constants.CHECK_MACHINE_TIME_KEY, System.currentTimeMillis());
                            PreUtils.setSettingStringValue(Constants.mContext, Constants.CHECK_MACHINE_KEY, resultdata);
                        }
                    }
                } else { //如果Constants.mContext为空，直接请求获取
                    resultdata = HttpDataHleper.checkMachineModel(brand, model, ostype);
                    if (resultdata != null && resultdata.length() > 0) {
                        PreUtils.setSettingLongValue(Constants.mContext, Constants.CHECK_MACHINE_TIME_KEY, System.currentTimeMillis());
                        PreUtils.setSettingStringValue(Constants.mContext, Constants.CHECK_MACHINE_KEY, resultdata);
                    }
                }
                String result = "0";
                // No reply, an empty reply or "-1" maps to null, as does a reply with no code.
                // Code "40001" maps to "1", and any other code, including "1", maps to "0".
                if (resultdata == null || resultdata.length() <= 0 || resultdata.equals("-1")) {
                    result = null;
                } else {
                    // A malformed reply counts as no usable answer; a throw here would end the task
                    // without a callback, because submit() keeps the exception in an unread Future.
                    CheckModel checkModel = null;
                    try {
                        checkModel = JSON.parseObject(resultdata, CheckModel.class);
                    } catch (com.alibaba.fastjson.JSONException e) {
                        e.printStackTrace();
                    }
                    if (checkModel == null || checkModel.getCode() == null || checkModel.getCode().length() <= 0) {
                        result = null;
                    } else if (!checkModel.getCode().equals("1") && checkModel.getCode().equals("40001")) {
                        result = "1";
                    }else {
                        result = "0";
                    }
                }
                // onError is never called here; every path ends in this single onSuccess(String)
                // call.
                callback.onSuccess(result);
            }
        });
    }

    /**
     * SDK 授权验证
     */
    public static void sdkCheck(final String packageName, final String value, final Callback mCallback) {
        ThreadManager.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                String code = null;
                try {
                    // An IOException from the request goes to onError; a null or empty reply skips
                    // parsing and leaves code null.
                    String resultstr = HttpDataHleper.sdkCheck(packageName, value);

                    if (resultstr != null && resultstr.length() != 0) {

                        try {
                            org.json.JSONObject jobj = new org.json.JSONObject(resultstr);
                            if (!jobj.isNull("code")) {
                                code = jobj.getString("code");
                            }
                            // The raw reply is saved under brand + "_" + model +
                            // "sdk_check_result" and settings are reloaded only once the reply has
                            // parsed as JSON.
                            PreUtils.setSettingStringValue(Constants.mContext, Constants.PhoneInfo.brand + "_" + Constants.PhoneInfo.model + "sdk_check_result", resultstr);
                            SettingManager.getInstance().loadDefaultSettings();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mCallback.onError(e);
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    mCallback.onError(e);
                }
                // This also runs after either error path, so a failed check reaches the callback
                // twice: onError first, then onSuccess with code still null.
                mCallback.onSuccess(code);
            }
        });
    }


    /**
     * 发送后台扫码后台数据
     */
    public static void sendCodeInformation(final String code, final String suntechkey, final Callback callback) {
        // A null code or key returns before anything is queued, so the callback is never called.
        if (code == null) {
            return;
        }
        if (suntechkey == null) {
            return;
        }

        ThreadManager.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                Bundle reply = new Bundle();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", code);
                    jsonObject.put("suntechkey", suntechkey);
                    // -1 marks an unknown coordinate, which is sent as an empty string instead of
                    // the number.
                    jsonObject.put("lon", (Constants.LocationInfo.longitude == -1 ? "" : Constants.LocationInfo.longitude));
                    jsonObject.put("lat", (Constants.LocationInfo.latitude == -1 ? "" : Constants.LocationInfo.latitude));
                    jsonObject.put("model", Constants.PhoneInfo.model);
                    jsonObject.put("imei", Constants.PhoneInfo.imei);
                    jsonObject.put("userid", "-1");

                    String params = jsonObject.toString();
                    String resultString = null;

                    // 参数中含授权码和设备标识，日志只记录扫码内容
                    SdkLog.i(TAG, "sendCodeInformation  code:" + code);
                    resultString = HttpDataHleper.sendCodeInformation(params);
                    SdkLog.i(TAG, "resultString:" + resultString);
                    // Only the code, msg, erpip and point fields that are present and non-null are
                    // copied into the Bundle. A null or empty reply yields just code "0", and a
                    // reply that is not JSON yields an empty Bundle that is still delivered.
                    if (resultString != null && resultString.length() != 0) {
                        try {
                            // 处理服务器返回的值
                            JSONObject jobj = new JSONObject(resultString);
                            if (!jobj.isNull("code")) {
                                reply.putSerializable("code", jobj.getString("code"));
                            }
                            if (!jobj.isNull("msg")) {
                                reply.putSerializable("msg", jobj.getString("msg"));
                            }
                            if (!jobj.isNull("erpip")) {
                                reply.putSerializable("erpip", jobj.getString("erpip"));
                            }
                            if (!jobj.isNull("point")) {
                                reply.putSerializable("point", jobj.getString("point"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        reply.putSerializable("code", "0");
                    }
                    callback.onSuccess(reply);
                } catch (Exception e) {
                    // Any other exception, including one thrown while building the request body or
                    // by callback.onSuccess, is printed and swallowed; onError is not called.
                    e.printStackTrace();
                }
            }
        });

    }

    public static void sendCodeInformation(final Product product, final Callback callback) {
        ThreadManager.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // The reply string from HttpDataHleper is passed on unparsed;
                // NetWorkManager.dealJsonData parses it.
                callback.onSuccess(HttpDataHleper.sendCodeInformation(product));
            }
        });
    }

    /**
     * 发送body为String的POST请求
     */
    public static void sendPostData(final String url, final String postString) {
        ThreadManager.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // The reply and any failure are not reported to the caller.
                HttpDataHleper.postStringData(url, postString);
            }
        });
    }
}
