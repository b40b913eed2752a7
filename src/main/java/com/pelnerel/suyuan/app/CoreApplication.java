package com.pelnerel.suyuan.app;

import android.app.Application;

import com.priberio.decode.authorization.SDKManager2;

/**
 * The application object; the manifest names it, so the application context can be cast to it.
 */
public class CoreApplication extends Application {

    private static CoreApplication instance;

    public static CoreApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SDKManager2.initialize(this);
    }
}
