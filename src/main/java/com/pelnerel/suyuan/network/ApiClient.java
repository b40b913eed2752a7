/*
 * Singleton that turns app requests into queued HTTP tasks. Each request method fills a parameter
 * map, captures the generic result type with a Gson TypeToken, and wraps it with a TaskId
 * constant, an HttpUrls path, the HTTP verb and useHttps set to false into a Task. The Task is
 * then handed to HttpTaskPool, and the result reaches the caller through the supplied
 * HttpCallback.
 */
package com.pelnerel.suyuan.network;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelnerel.suyuan.app.CoreApplication;
import com.pelnerel.suyuan.bean.QueryOrderInfo;
import com.pelnerel.suyuan.bean.UpdateInfo;
import com.pelnerel.suyuan.utils.Utils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ApiClient {

	private static final String TAG = ApiClient.class.getSimpleName();

	private static ApiClient mApiClient;
	private CoreApplication application;

	private ApiClient(Context context) {
		application = (CoreApplication) context.getApplicationContext();
	}

	/**
	 * The first call creates the instance; later calls return that same instance even when given a
	 * different context.
	 */
	public synchronized static ApiClient getInstance(Context context) {
		if (mApiClient == null) {
			mApiClient = new ApiClient(context.getApplicationContext());
		}
		return mApiClient;
	}

	public synchronized static ApiClient getInstance() {
		if (mApiClient == null) {
			mApiClient = new ApiClient(CoreApplication.getInstance());
		}
		return mApiClient;
	}

	/**
	 * 版本更新
	 */
	public void checkForUpdate(HttpCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Appending an empty string turns a null version name into the text "null" instead of
		// storing null.
		params.put("appVersion", Utils.getVersionName(CoreApplication.getInstance()) + "");
		// The anonymous subclass keeps DataObject<UpdateInfo> available at runtime despite generic
		// type erasure.
		Type mtype = new TypeToken<DataObject<UpdateInfo>>(){}.getType();
		Task task = new Task(TaskId.CHECK_UPDATE,
				HttpUrls.CHECK_UPDATE, params, callback, mtype, HttpRequest.HttpMethod.GET,false);
		HttpTaskPool.addTask(task);
	}


	/**
	 * 根据订单号，查询物流跟踪
	 */
	public void queryOrderTrace(String originalOrderId, HttpCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("originalOrderId", originalOrderId);

		Type mtype = new TypeToken<DataObject<QueryOrderInfo>>(){}.getType();
		Task task = new Task(TaskId.QUERY_ORDER_TRACE,
				HttpUrls.QUERY_ORDER_TRACE, params, callback, mtype, HttpRequest.HttpMethod.POST,false);
		HttpTaskPool.addTask(task);
	}

}
