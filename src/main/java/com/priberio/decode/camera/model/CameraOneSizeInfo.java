package com.priberio.decode.camera.model;

import android.hardware.Camera;

/**
 * 预览尺寸候选: its width/height rate and its difference (cha) from the view's rate.
 */
public class CameraOneSizeInfo {
    private float rate;
    private float cha;
    private Camera.Size size;

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public float getCha() {
        return cha;
    }

    public void setCha(float cha) {
        this.cha = cha;
    }

    public Camera.Size getSize() {
        return size;
    }

    public void setSize(Camera.Size size) {
        this.size = size;
    }
}
