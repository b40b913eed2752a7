/*
 * Reads and writes typed values in the app-private preferences file priberio_setting. Each getter
 * falls back to 0, or null for strings, when the key is missing. The two public APP_IMEI keys let
 * callers cache a device id and the time it was stored. The SDK-check time has its own pair of
 * wrappers over the long accessors, under a private key.
 */
package com.priberio.decode.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 设置 (old flow): the device id cache and the time of the last passed SDK check.
 */
public class PreUtils {

    private static final String NAME = "priberio_setting";
    private static final String BOOL_TIME_KEY = "sdk_check_time";

    public static final String APP_IMEI_KEY = "app_imei";
    public static final String APP_IMEI_TIME_KEY = "app_imei_time";

    /**
     * Android keeps one SharedPreferences instance per file name in a process, so fetching it on
     * every call is cheap.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * A key once written with another type makes getLong throw ClassCastException, so each key
     * must keep one type.
     */
    public static long getSettingLongValue(Context context, String key) {
        return sp(context).getLong(key, 0);
    }

    public static void setSettingLongValue(Context context, String key, long value) {
        // apply() makes the value readable at once but writes it to disk in the background, so a
        // crash right after can lose it.
        sp(context).edit().putLong(key, value).apply();
    }

    /**
     * A missing key gives null, not an empty string.
     */
    public static String getSettingStringValue(Context context, String key) {
        return sp(context).getString(key, null);
    }

    public static void setSettingStringValue(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static int getSettingIntValue(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static void setSettingIntValue(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /** When the SDK check last passed; 0 when it did not. */
    public static long getBoolTime(Context context) {
        // 0 also means the check never passed, so a caller comparing this time with the clock sees
        // a missing time as very old.
        return getSettingLongValue(context, BOOL_TIME_KEY);
    }

    public static void saveBoolTime(Context context, long time) {
        setSettingLongValue(context, BOOL_TIME_KEY, time);
    }
}
