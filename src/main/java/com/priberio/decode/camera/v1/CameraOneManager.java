/*
 * Drives the legacy android.hardware.Camera for scanning. It opens camera 0 on a TextureView
 * surface, sets NV21 preview, orientation, preview size, zoom, ISO and focus, scales the view so
 * the preview is not stretched, and attaches a CameraOnePreviewCallback that feeds frames to the
 * decoder. initDevice must run first so the callback exists. openDevice then opens the camera at
 * once if the surface is ready, or else waits for onSurfaceTextureAvailable, and closeDevice
 * releases it. The chosen size lives in mPreviewSize for the callback and in
 * SDKConfig.camera1Size, while zoom choices persist in static Constants fields across openings.
 */
package com.priberio.decode.camera.v1;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;

import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.camera.CameraAgent;
import com.priberio.decode.camera.callback.CameraOnePreviewCallback;
import com.priberio.decode.camera.compare.CameraOneCompareSizes;
import com.priberio.decode.camera.compare.CameraOneSizeCompareSizes;
import com.priberio.decode.camera.model.CameraOneSizeInfo;
import com.priberio.decode.camera.model.TextureViewSize;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.configuration.SDKConfig;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.lib.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * CameraOneManager
 *
 *  Camera1 相机管理类
 *
 */
public class CameraOneManager implements CameraAgent, TextureView.SurfaceTextureListener {

    private final String TAG = CameraOneManager.class.getSimpleName();

    /**
     * 角度
     */
    private int degrees;

    private Activity mActivity;

    /**
     * Camera1 相机对象
     */
    private Camera mCamera;
    /**
     * 相机预览数据的监听，用于处理监听
     */
    private CameraOnePreviewCallback mPreviewCallback;
    /**
     * 预览大小
     */
    private Camera.Size mPreviewSize;
    /**
     * TextureView对象
     */
    private AutoFitTextureView mTextureView;

    /**
     * 第一步 SDK时申明初始化干的事
     * @param scanListener
     */
    @Override
    public void initDevice(OnScanListener scanListener) {
        // The callback keeps this manager so it can read getPreviewSize on every frame; openCamera
        // later attaches it to the camera.
        mPreviewCallback = new CameraOnePreviewCallback(this, scanListener);
    }

    /**
     * 第二步 SDK时申明打开硬件后干的事
     *
     * @param context
     * @param textureView
     */
    @Override
    public void openDevice(Activity context, TextureView textureView) {

        // 自适应的TextureView
        mTextureView = (AutoFitTextureView) textureView;
        // Must be set before openCamera, because setCameraDisplayOrientation reads the display
        // rotation through the activity.
        mActivity = context;
        // 绑定TextureView与相机数据
        if (mTextureView.isAvailable()) {
            // TextureView可获取
            openCamera(mTextureView.getSurfaceTexture());
        } else {

            // While the surface is not ready, opening is deferred to onSurfaceTextureAvailable.
            mTextureView.setSurfaceTextureListener(this);
        }
    }

    /**
     * SDK申明关闭硬件后干的事
     */
    @Override
    public void closeDevice() {
        closeCamera();
    }

    /**
     * 界面提供开关闪光灯
     */
    @Override
    public boolean switchFlashlight(boolean isOpen) {
        if (isOpen) {
            return openLight();
        } else {
            return offLight();
        }
    }

    /**
     * SDK Manager用于设置不同的callback是用用
     *
     * @param scanListener
     */
    @Override
    public void setOnScanListener(OnScanListener scanListener) {
        // Before initDevice there is no callback, and the listener is ignored.
        if (mPreviewCallback != null) {
            mPreviewCallback.setOnScanListener(scanListener);
        }
    }

    /**
     * 打开相机
     *
     * @param surface
     */
    private void openCamera(SurfaceTexture surface) {
        // Parameters must be set before the transform is computed, since they fill mPreviewSize
        // and degrees; any exception, such as the camera being held elsewhere, is only printed and
        // the preview does not start.
        try {
            // 没有打开过相机 打开相机
            if (mCamera == null) {
                // An already open camera is reused, so a second call reconfigures and restarts
                // preview on the same instance.
                mCamera = Camera.open(0);
            }
            // 打开相机成功
            if (mCamera != null) {
                // 设置相机参数
                setDesiredCameraParameters(mCamera);
                // 计算Matrix
                Matrix realTransform = calculateTextureTransform();
                // 设置预览TextureView Transform
                mTextureView.setTransform(realTransform);
                // 把TextureView与相机数据绑定
                mCamera.setPreviewTexture(surface);
                // 相机预览
                mCamera.startPreview();
                // 设置相机数据监听回调
                mCamera.setPreviewCallback(mPreviewCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算Matrix
     *
     * @return
     */
    protected Matrix calculateTextureTransform() {
        TextureViewSize surfaceTexture = mTextureView.getTextureViewSize();
        float previewWidthTemp, previewHeightTemp;
        // Camera sizes are given width-first, so at display rotation 0 or 180 they are swapped to
        // match the view; for example 1920x1080 becomes 1080 wide and 1920 high.
        if (degrees == 0 || degrees == 180) {
            previewWidthTemp = mPreviewSize.height;
            previewHeightTemp = mPreviewSize.width;
        } else {
            previewWidthTemp = mPreviewSize.width;
            previewHeightTemp = mPreviewSize.height;
        }
        float surfaceTextureRatio = 1f * surfaceTexture.getWidth() / surfaceTexture.getHeight();
        float previewSizeRatio = previewWidthTemp / previewHeightTemp;
        float scaledTextureWidth = 1.0f;
        float scaledTextureHeight = 1.0f;
        // Enlarges one axis so the preview fills the view at its own aspect ratio. Example: a
        // 1080x2160 view (ratio 0.5) and a 1080x1920 preview (0.5625) give scaledTextureWidth
        // 1.125, so the content becomes 1215 wide.
        if (surfaceTextureRatio < previewSizeRatio) {
            scaledTextureWidth = previewSizeRatio / surfaceTextureRatio;
        } else {
            scaledTextureHeight = surfaceTextureRatio / previewSizeRatio;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaledTextureWidth, scaledTextureHeight);
        float realWidth = surfaceTexture.getWidth() * scaledTextureWidth;
        float realHeight = surfaceTexture.getHeight() * scaledTextureHeight;
        // Recentres the enlarged content; in the example above it shifts by (1080-1215)/2 = -67.5,
        // so equal amounts are cut from each side.
        matrix.postTranslate((surfaceTexture.getWidth() - realWidth) / 2f,
                (surfaceTexture.getHeight() - realHeight) / 2f);
        return matrix;
    }

    /**
     * 设置相机参数
     *
     * @param camera
     */
    void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters paras = camera.getParameters();
        getCameraParam(paras);
        // 设置预览格式
        paras.setPreviewFormat(ImageFormat.NV21);
        // 设置角度
        setCameraDisplayOrientation(camera);
        // 获取最大预览尺寸
        mPreviewSize = getMaxPreviewSizeValue(paras);
        // 设置预览尺寸
        SDKConfig.camera1Size = mPreviewSize;
        // The size is also published statically, and closeCamera resets it to null.
        paras.setPreviewSize(SDKConfig.camera1Size.width, SDKConfig.camera1Size.height);
        // 设置闪关灯
        setFlash(paras);
        // 设置缩放
        setZoom(paras);
        // 设置ISO
        setIso(paras);
        // 自动对焦模式 已开启持续自动对焦; a camera without it (fixed focus) keeps its own mode,
        // since setParameters would refuse an unsupported one.
        if (paras.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            paras.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        // 设置相机对象
        camera.setParameters(paras);
    }

    /**
     * 设置适配屏幕旋转的角度
     *
     * @param camera
     */
    private void setCameraDisplayOrientation(Camera camera) {
        // Uses id 0, the same camera openCamera opens, for its sensor orientation and facing.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(0, cameraInfo);
        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();

        // Any rotation outside the four constants leaves degrees at 0.
        degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // Back camera: sensor 90 at rotation 0 gives (90-0+360)%360 = 90; adding 360 keeps the
            // result non-negative when rotation exceeds the sensor angle.
            result = (cameraInfo.orientation - degrees + 360) % 360;
        } else {  // front-facing
            result = (cameraInfo.orientation + degrees) % 360;
            // Front camera preview is mirrored, so the sum is reflected; for example sensor 270 at
            // rotation 0 gives 270, then 90.
            result = (360 - result) % 360;  // compensate the mirror
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * 获取最大的尺寸
     *
     * @param params
     * @return
     */
    private Camera.Size getMaxPreviewSizeValue(Camera.Parameters params) {
        // 查询支持的尺寸
        List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
        // Sorts ascending by area with the same comparator used for the max picks below.
        Collections.sort(supportedPreviewSizes, new CameraOneCompareSizes());

        // The view's sides are put longer-first so they compare in the same orientation as the
        // width-first camera sizes.
        int screenWidth = mTextureView.getWidth();
        int screenHeight = mTextureView.getHeight();
        if (screenWidth < screenHeight) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }

        LogUtil.i(TAG, "preview screenWidth:" + screenWidth);
        LogUtil.i(TAG, "preview screenHeight:" + screenHeight);

        List<Camera.Size> widthHeightRate = new ArrayList<>();
        for (Camera.Size item : supportedPreviewSizes) {
            // Exact aspect match in integer arithmetic: for a 2160x1080 view, width 1920 needs
            // height 1920*1080/2160 = 960, so 1920x960 passes and 1920x1080 does not.
            int expectedHeight = item.width * screenHeight / screenWidth;
            if (item.height == expectedHeight) {
                widthHeightRate.add(item);
            }
        }

        // Among exact matches, the largest area wins.
        if (widthHeightRate.size() > 0) {
            return Collections.max(widthHeightRate, new CameraOneCompareSizes());
        }

        float metricsRate = (float) screenWidth / (float) screenHeight;
        // With no exact match, falls back to a tolerance search that also requires height at least
        // the view's shorter side.
        Camera.Size size = getMinSimilarRate(metricsRate, supportedPreviewSizes, screenHeight);

        if (size != null) {
            widthHeightRate.add(size);
        }

        if (widthHeightRate.size() > 0) {
            return Collections.max(widthHeightRate, new CameraOneCompareSizes());

        }

        // When even the tolerance search finds nothing, the largest supported size is used.
        return Collections.max(supportedPreviewSizes, new CameraOneCompareSizes());
    }

    /**
     * Keeps sizes whose ratio lies within 0.2 of rate and whose height is at least th, then
     * returns the maximum under CameraOneSizeCompareSizes.
     */
    public Camera.Size getMinSimilarRate(float rate, List<Camera.Size> supportedPreviewSizes, int th) {
        List<CameraOneSizeInfo> rates = new ArrayList<>();

        for (Camera.Size size : supportedPreviewSizes) {
            float supportRate = (float) size.width / (float) size.height;
            if (equalRate(size, rate) && size.height >= th) {
                CameraOneSizeInfo sizeInfo = new CameraOneSizeInfo();
                float cha = Math.abs(rate - supportRate);
                sizeInfo.setRate(supportRate);
                sizeInfo.setSize(size);
                sizeInfo.setCha(cha);
                rates.add(sizeInfo);
            }
        }

        if (rates.size() > 0) {
            return Collections.max(rates, new CameraOneSizeCompareSizes()).getSize();
        }

        // When nothing qualifies, retries with a separate tolerance that starts at 0.3.
        return getMinSimilarRate(0.3f, rate, supportedPreviewSizes, th);
    }

    public Camera.Size getMinSimilarRate(float incRate, float rate, List<Camera.Size> supportedPreviewSizes, int th) {
        List<CameraOneSizeInfo> rates = new ArrayList<>();

        for (Camera.Size size : supportedPreviewSizes) {
            float supportRate = (float) size.width / (float) size.height;

            if (equalRate(incRate, size, rate) && size.height >= th) {
                CameraOneSizeInfo sizeInfo = new CameraOneSizeInfo();
                float cha = Math.abs(rate - supportRate);
                sizeInfo.setRate(supportRate);
                sizeInfo.setSize(size);
                sizeInfo.setCha(cha);
                rates.add(sizeInfo);
            }
        }
        if (rates.size() > 0) {
            return Collections.max(rates, new CameraOneSizeCompareSizes()).getSize();
        }

        // The tolerance grows by 0.1 on each recursion; once a pass fails with tolerance above 1,
        // null is returned, which bounds the recursion.
        if (incRate > 1f) {
            return null;
        }

        incRate += 0.1f;

        return getMinSimilarRate(incRate, rate, supportedPreviewSizes, th);
    }

    /**
     * 容差
     *
     * @param incRate
     * @param size
     * @param rate
     * @return
     */
    public boolean equalRate(float incRate, Camera.Size size, float rate) {
        // Width over height; for example 1920x1080 gives about 1.78.
        float r = size.width / (float) size.height;

        return Math.abs(r - rate) <= incRate;
    }


    /**
     * 判断宽高比是否相等
     *
     * @param s
     * @param r
     * @return
     */
    public boolean equalRate(Camera.Size s, float r) {
        float r2 = s.width / (float) s.height;
        // Fixed tolerance of 0.2: 1.78 against 2.0 differs by 0.22 and fails.
        return Math.abs(r2 - r) <= 0.2;
    }

    /**
     * 获取屏幕的尺寸参数
     *
     * @return
     */
    @NonNull
    public DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the full display size, including areas under system bars.
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }


    /**
     * Filled by setDesiredCameraParameters and null before the camera is first configured.
     */
    public Camera.Size getPreviewSize() {
        return mPreviewSize;
    }

    /**
     * 设置闪光灯
     *
     * @param paras
     */
    private void setFlash(Camera.Parameters paras) {
        // Vendor string keys are used; the named model at API level 3 gets 1 and every other
        // device gets 2, and flash-mode is then set off in both cases.
        if (Build.MODEL.contains("Behold II") && Build.VERSION.SDK_INT == 3) {
            paras.set("flash-value", 1);
        } else {
            paras.set("flash-value", 2);
        }

        paras.set("flash-mode", "off");

    }

    /**
     * 设置变焦
     *
     * @param parameters
     */
    private void setZoom(Camera.Parameters parameters) {

        String zoomSupportedString = parameters.get("max-zoom");

        String zoomValuesString = parameters.get("mot-zoom-values");

        // Zoom is applied only when the parameters expose max-zoom or mot-zoom-values.
        if (zoomSupportedString == null && zoomValuesString == null) {
            // No camera zoom

        } else {// we do have zoom tags
            // Ratios are read once into the static list and reused on later openings.
            if (Constants.zooms.size() == 0) {
                Constants.zooms = parameters.getZoomRatios();
            }

            // -1 means no level has been chosen yet; the chosen index then persists in the static
            // field.
            if (Constants.camera_zoom_level == -1) {
                Constants.camera_zoom_level = load(Constants.zooms, Constants.CURRENT_CAMERA_ZOOM);
            }

            // The index into the ratio list, not the ratio itself, is written to zoom.
            parameters.set("zoom", String.valueOf(Constants.camera_zoom_level));

        }
    }

    /**
     * 设置感光度
     *
     * @param parameters
     */
    private void setIso(Camera.Parameters parameters) {
        String isoValues = parameters.get("iso-values");

        if (isoValues != null && isoValues.length() > 0) {
            String[] items = isoValues.split(",");
            int index = -1;
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    // Substring match on a comma-separated list; for example auto,ISO100,ISO200
                    // selects ISO100, and with no match the ISO is left unchanged.
                    if (items[i].indexOf("100") != -1) {
                        index = i;
                        break;
                    }
                }
            }

            if (index != -1) {
                parameters.set("iso", items[index]);
            }

        }
    }

    /**
     * Returns the index of the first ratio at or above val, or 0 if none reaches it; for example
     * [100,150,200] with 150 gives 1, and with 300 gives 0.
     */
    private int load(List<Integer> zooms, int val) {
        int zoomValueIndex = 0;
        for (int i = 0; i < zooms.size(); i++) {
            if (zooms.get(i) >= val) {
                zoomValueIndex = i;
                break;
            }
        }
        return zoomValueIndex;
    }

    /**
     * surfaceTexture改变回调
     *
     * @param surfaceTexture
     * @param width
     * @param height
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * surfaceTexture销毁回调
     *
     * @param surfaceTexture
     * @return
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture; the camera itself is
        // released only by closeDevice.
        return true;
    }

    /**
     * Completes the deferred open started by openDevice.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // 初始化相机
        openCamera(surface);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * 关闭相机
     */
    private void closeCamera() {
        if (mCamera != null) {
            try {
                mCamera.setOneShotPreviewCallback(null);
                mCamera.autoFocus(null);
                mCamera.stopPreview();
                mCamera.release();
                // The field is nulled only after release succeeds; if an earlier step throws, the
                // exception is printed and the old instance is kept.
                mCamera = null;
                SDKConfig.camera1Size = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开闪光灯
     */
    @NotProguard
    private boolean openLight() {
        try {
            // 打开闪光灯
            if (mCamera != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                // Returns true only when the torch parameters were applied to an open camera;
                // exceptions are printed and yield false.
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); //开启闪光灯
                mCamera.setParameters(parameters);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 关闭闪光灯
     */
    @NotProguard
    private boolean offLight() {
        try {
            // With no open camera nothing changes.
            if (mCamera != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);  //关闭
                mCamera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void cameraParamUploading() {
    }

    private void getCameraParam(Camera.Parameters paras) {
        paras.flatten();
    }
}
