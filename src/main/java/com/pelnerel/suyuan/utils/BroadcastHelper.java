/*
 * Wraps LocalBroadcastManager, obtained for the CoreApplication instance, so that receivers
 * register and events are sent inside this app by action string. Data rides in the intent under
 * KEY_EXTRA_DATA, or as a Bundle's own keys. notifyPublicBroadcast instead sends through the given
 * Context, which LocalBroadcastManager receivers do not see. A receiver registered through either
 * receive method stays registered until it is passed to unregister.
 */
package com.pelnerel.suyuan.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnerel.suyuan.app.CoreApplication;

import java.io.Serializable;

/**
 * 广播工具类
 */
public class BroadcastHelper {
	private static final String TAG = "BroadcastHelper";
	public static final String EVENT_CLOSE_SELF = "com.lianyuan.event_close_self";

	/**
	 * Receivers of the Serializable overloads read the payload back with getSerializableExtra
	 * under this key.
	 */
	public static final String KEY_EXTRA_DATA = "data";

	/**
	 * 注册广播
	 * 
	 * @param action
	 *            事件id
	 * @param broadcastReceiver
	 *            广播接收者
	 */
	public static void receive(String action, BroadcastReceiver broadcastReceiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(action);
		LocalBroadcastManager.getInstance(CoreApplication.getInstance()).registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * 注册广播
	 * 
	 * @param broadcastReceiver
	 *            广播接收者
	 * @param actions
	 *            事件ids
	 */
	public static void receive(BroadcastReceiver broadcastReceiver,String... actions) {
		// A null varargs array registers nothing. An empty array still registers the receiver, but
		// with a filter that has no actions, so it matches no broadcast.
		if (actions == null) {
			return;
		}

		IntentFilter intentFilter = new IntentFilter();
		for (int i = 0; i < actions.length; i++) {
			intentFilter.addAction(actions[i]);
		}
		LocalBroadcastManager.getInstance(CoreApplication.getInstance()).registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * 注销广播
	 * 
	 * @param broadcastReceiver
	 *            广播接收者
	 */
	public static void unregister(BroadcastReceiver broadcastReceiver) {
		// Passing null is a no-op, so callers may unregister a receiver that was never created.
		if (broadcastReceiver != null) {
			LocalBroadcastManager.getInstance(CoreApplication.getInstance()).unregisterReceiver(broadcastReceiver);
		}
	}

	/**
	 * 发送任务广播
	 * 
	 * @param action
	 *            事件id
	 */
	public static void notify(String action) {
		Intent i = new Intent();
		i.setAction(action);
		LocalBroadcastManager.getInstance(CoreApplication.getInstance()).sendBroadcast(i);
	}

	/**
	 * 发送任务广播
	 * 
	 * @param action
	 *            事件id
	 * @param data
	 *            事件携带值
	 */
	public static void notify(String action, Serializable data) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra(KEY_EXTRA_DATA, data);
		LocalBroadcastManager.getInstance(CoreApplication.getInstance()).sendBroadcast(intent);
	}

	/**
	 * 发送任务广播
	 * 
	 * @param action
	 *            事件id
	 * @param data
	 *            事件携带值
	 */
	public static void notify(String action, Bundle data) {
		Intent i = new Intent();
		i.setAction(action);
		// putExtras copies the Bundle's entries into the intent's extras, so receivers read them
		// by the Bundle's own keys, not KEY_EXTRA_DATA.
		i.putExtras(data);
		LocalBroadcastManager.getInstance(CoreApplication.getInstance()).sendBroadcast(i);
	}

	public static void notifyPublicBroadcast(Context context, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		// Goes through the system broadcast path, separate from the local manager used by receive
		// and notify.
		context.sendBroadcast(intent);
	}

	public static void notifyPublicBroadcast(Context context, String action, Serializable data) {
		Intent intent = new Intent();
		intent.putExtra(KEY_EXTRA_DATA, data);
		intent.setAction(action);
		context.sendBroadcast(intent);
	}

}
