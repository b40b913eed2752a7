/*
 * Receives each Camera1 preview frame and hands it to the shared ImageDecode1 decoder. The
 * constructor builds one CameraInfo that wraps one CameraOneInfo, and every frame overwrites that
 * same holder with the frame bytes and the preview size read back from CameraOneManager. The
 * listener can be swapped at any time through setOnScanListener, and the next frame passes the new
 * one on.
 */
package com.priberio.decode.camera.callback;

import android.graphics.Rect;
import android.hardware.Camera;

import com.scan.lib.DecodeManager;
import com.priberio.decode.camera.callback.info.CameraInfo;
import com.priberio.decode.camera.callback.info.CameraOneInfo;
import com.priberio.decode.camera.v1.CameraOneManager;
import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.scan.listener.OnScanListener;

/**
 * CameraOnePreviewCallback
 *
 *  这个类是处理相机的预览监听，然后处理他的解码
 *
 */
public class CameraOnePreviewCallback implements Camera.PreviewCallback {

    private static final String TAG = CameraOnePreviewCallback.class.getSimpleName();

    private DecodeManager decodeManager;

    private Rect mCenterRect;
    private CameraInfo mCameraInfo;
    private CameraOneInfo mCameraOneInfo;
    private OnScanListener mOnScanListener;
    private CameraOneManager mCameraOneManager;

    public CameraOnePreviewCallback(CameraOneManager manager, OnScanListener listener) {
        mCameraOneManager = manager;
        mOnScanListener = listener;
        init();
    }

    private void init() {
        decodeManager = new DecodeManager();
        // 数据基础对象
        mCameraInfo = new CameraInfo();
        mCameraOneInfo = new CameraOneInfo();
        // The decoder only receives mCameraInfo, so this link is what makes the per-frame setters
        // on mCameraOneInfo reach it.
        mCameraInfo.setCameraOneInfo(mCameraOneInfo);
    }

    public void setOnScanListener(OnScanListener listener) {
        mOnScanListener = listener;
    }

    /**
     * 预览帧回调，把帧数据交给解码
     *
     * @param data
     * @param camera
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive with no manager are dropped without decoding.
        if (mCameraOneManager == null) return;
        // The manager sets this size in setDesiredCameraParameters before preview starts, so it
        // describes the buffer the camera delivers.
        Camera.Size size = mCameraOneManager.getPreviewSize();
        mCameraOneInfo.setHeight(size.height);
        mCameraOneInfo.setWidth(size.width);
        mCameraOneInfo.setImageData(data);
        // Passes true here, while ImageCaptureListener passes false with a holder backed by
        // Camera2Info.
        ImageDecode1.getInstance().beginDecode(true, mCameraInfo, mOnScanListener);
    }

}
