/*
 * Forwards event counts to MobclickAgent, either bare or with a map of attributes for the event.
 */
package com.pelnerel.suyuan.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Counts user actions in Umeng analytics.
 */
public class UmengUtils {

    public static void onCountEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onCountEvent(Context context, String eventId, Map<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
    }
}
