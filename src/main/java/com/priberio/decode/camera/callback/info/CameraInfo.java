/*
 * Wraps one frame from either camera API; only the setters fill the two holders, so a frame that
 * sets just one leaves the other null.
 */
package com.priberio.decode.camera.callback.info;

/**
 * 一帧相机数据: Camera1 or Camera2.
 */
public class CameraInfo {
    private CameraOneInfo cameraOneInfo;
    private Camera2Info camera2Info;

    public CameraOneInfo getCameraOneInfo() {
        return cameraOneInfo;
    }

    public void setCameraOneInfo(CameraOneInfo cameraOneInfo) {
        this.cameraOneInfo = cameraOneInfo;
    }

    public Camera2Info getCamera2Info() {
        return camera2Info;
    }

    public void setCamera2Info(Camera2Info camera2Info) {
        this.camera2Info = camera2Info;
    }
}
