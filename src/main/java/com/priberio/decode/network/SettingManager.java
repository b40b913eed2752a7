/*
 * Keeps one lazily built SettingManager and stores or reads the camera auto-focus time as an int
 * setting through PreUtils, under the key supplied by SettingKeys.
 */
package com.priberio.decode.network;

import android.content.Context;

import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.utils.PreUtils;

@NotProguard
public class SettingManager {

    private static final String TAG = "SettingManager";

    private SettingManager() {
    }

    @NotProguard
    public static SettingManager getInstance() {
        return SettingManagerHolder.instance;
    }

    @NotProguard
    public void loadDefaultSettings() {
        if (Constants.mContext == null) {
        }
    }

    public void setFocusTimeData(int focusTime, Context context) {
        PreUtils.setSettingIntValue(context, SettingKeys.getInstance().cameraAutoFocusTime, focusTime);
    }

    public int getFocusTimeData(Context context) {
        return PreUtils.getSettingIntValue(context, SettingKeys.getInstance().cameraAutoFocusTime);
    }


    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created then, once, with JVM class-initialization locking covering concurrent first calls.
     */
    @NotProguard
    private static class SettingManagerHolder {
        public static SettingManager instance = new SettingManager();
    }
}
