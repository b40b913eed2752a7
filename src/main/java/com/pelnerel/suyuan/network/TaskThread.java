/*
 * Runs one Task off the calling thread. With a network it sends a GET or POST through HttpRequest.
 * JS requests use mUrl and mParams as given and keep the raw text. Other requests gain the
 * deviceType param, use the URL from HttpUrls.getServerUrl and are converted to mType. Without a
 * network, or when nothing usable comes back, a 404 error object takes the result's place. The
 * outcome is stored in taskInfo.mResult, then a runnable posted to HttpTaskPool.mHandler logs any
 * nonzero DataObject status and calls afterReq.
 */
package com.pelnerel.suyuan.network;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelnerel.suyuan.app.CoreApplication;
import com.pelnerel.suyuan.utils.Utils;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * <p/>
 * 处理Task的线程,取得网络资源
 */
public class TaskThread implements Runnable {
    private static final String TAG = "TaskThread";
    private Task taskInfo;
    /**
     * Shared by all instances; in this class it only parses the fixed error JSON into mType.
     */
    private static final Gson sGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * Written on the worker thread and read later inside the posted runnable through the enclosing
     * instance.
     */
    private Object mData;
    private String jsonResult;

    public TaskThread(Task taskInfo) {
        this.taskInfo = taskInfo;
    }

    @Override
    public void run() {
        // If this check fails, no request is attempted at all.
        if (Utils.checkNetworkAvailable(CoreApplication.getInstance())) {
            // A method other than POST or GET sends nothing and leaves mData null, so it ends in
            // the error object below.
            switch (taskInfo.mMethod) {
                case POST:
                    if (taskInfo.isJsRequst()) {
                        jsonResult = HttpRequest.post(taskInfo.mParams, taskInfo.mUrl, taskInfo);
                        mData = jsonResult;
                    } else {
                        // addGlobalParams puts deviceType into the task's own mParams map rather
                        // than a copy.
                        jsonResult = HttpRequest.post(addGlobalParams(taskInfo.mParams), HttpUrls.getServerUrl(taskInfo.mUrl, taskInfo.useHttps), taskInfo);
                        mData = HttpRequest.json2Type(jsonResult, taskInfo.mType);
                    }
                    break;
                case GET:
                    if (taskInfo.isJsRequst()) {
                        jsonResult = HttpRequest.get(taskInfo.mParams, taskInfo.mUrl, taskInfo);
                        mData = jsonResult;
                    } else {
                        jsonResult = HttpRequest.get(addGlobalParams(taskInfo.mParams), HttpUrls.getServerUrl(taskInfo.mUrl, taskInfo.useHttps), taskInfo);
                        mData = HttpRequest.json2Type(jsonResult, taskInfo.mType);
                    }
                    break;
                default:
                    break;
            }
            // An empty or unparseable response is replaced by a 404 error object of mType (its JSON
            // text when the task has no mType), so the callback always has a result to read.
            if (mData == null) {
                //服务器返回空数据
                mData = taskInfo.mType == null ? "{errcode:404, errmsg:\"network error\"}" : sGson.fromJson("{errcode:404, errmsg:\"network error\"}", taskInfo.mType);
                // Only a 200 status is rewritten, to 0 with "response is null", so an empty reply
                // is not reported as success; any other status on the task is kept.
                if (taskInfo.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    taskInfo.setStatusCode(0);
                    taskInfo.setReasonPhrase("response is null");
                }
            }
        } else {
            //网络不可用
            if (taskInfo.mType == null) {
                mData = "{errcode:404,errmsg:\"network error\"}";
            } else {
                mData = sGson.fromJson("{errcode:404,errmsg:\"network error\"}", taskInfo.mType);
            }
            if (taskInfo.getStatusCode() == HttpURLConnection.HTTP_OK) {
                // Same guard: a task whose status is still 200 becomes 404 "Network unavailable",
                // and other codes stay.
                taskInfo.setStatusCode(404);
                taskInfo.setReasonPhrase("Network unavailable");
            }
        }

        // Set before posting, so afterReq reads the result from the task itself.
        taskInfo.mResult = mData;

        HttpTaskPool.mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A JS request's result, or that of a task without mType, is the plain text.
                if (mData instanceof DataObject && ((DataObject) mData).getStatus() != 0) {
                    Log.d(TAG, "HttpTaskPool.mHandler.post---errcode: " + ((DataObject) mData).getStatus() + "--errmsg: " + ((DataObject) mData).getMsg());
                }
                //如果回调已经取消,则不通知
                if (taskInfo.mCallback != null && !taskInfo.mCallback.isCanceled()) {
                    taskInfo.mCallback.afterReq(taskInfo);
                }
            }
        });
    }

    /**
     * @desc 加公共参数
     */
    public static HashMap<String, String> addGlobalParams(HashMap<String, String> map) {
        // Mutates and returns the same map; a null map throws here.
        map.put("deviceType", "android");

        return map;
    }
}
