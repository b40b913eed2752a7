/*
 * Base for scanners that drives a Camera1-backed CameraAgent. A subclass calls initDevice first,
 * which creates the agent and hands it the listener, then openDevice with a screen's TextureView
 * and closeDevice when done. Until initDevice has run, every other camera call here does nothing,
 * because each checks the agent for null. The torch flag only caches the last switch result and is
 * cleared on close.
 */
package com.priberio.decode.scan;

import android.app.Activity;
import android.view.TextureView;

import com.priberio.decode.camera.CameraAgent;
import com.priberio.decode.camera.v1.CameraOneManager;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.scaninterface.ScanInterface;

/**
 * 扫码基类: holds the camera (Camera1) and the torch state.
 */
public abstract class Scan implements ScanInterface {

    private CameraAgent mCameraAgent;
    private boolean mIsOpenFlashlight;

    /**
     * 0 溯源, 1 鉴伪, 2 二维码
     */
    public abstract int setScanMode(int id);

    protected void initDevice(OnScanListener onScanListener) {
        // A new agent is built on each call, so calling initDevice twice drops the first agent
        // without closing it.
        mCameraAgent = new CameraOneManager();
        mCameraAgent.initDevice(onScanListener);
    }

    protected void openDevice(Activity activity, TextureView textureView) {
        if (mCameraAgent != null) {
            mCameraAgent.openDevice(activity, textureView);
        }
    }

    protected void closeDevice() {
        if (mCameraAgent != null) {
            mCameraAgent.closeDevice();
        }
        // Closing the camera puts the torch out, so the flag is reset even when no agent exists.
        mIsOpenFlashlight = false;
    }

    protected void setOnScanListener(OnScanListener onScanListener) {
        if (mCameraAgent != null) {
            mCameraAgent.setOnScanListener(onScanListener);
        }
    }

    /**
     * 开关闪光灯; returns whether the torch is on now.
     */
    public boolean switchFlashlight(boolean isTurnOn) {
        // With no agent the torch counts as off and nothing is called; otherwise the flag takes
        // what the agent reports, so a failed switch-on gives false.
        mIsOpenFlashlight = mCameraAgent != null && mCameraAgent.switchFlashlight(isTurnOn);
        return mIsOpenFlashlight;
    }

    public boolean isOpenFlashlight() {
        return mIsOpenFlashlight;
    }
}
