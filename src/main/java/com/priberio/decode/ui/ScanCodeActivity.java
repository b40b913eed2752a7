/*
 * Full-screen camera scanning screen that drives a scan manager and turns its results into
 * navigation or toast messages. onCreate builds the views, the scan-line animation and the
 * manager. onResume starts the animation and, once camera permission is held, starts scanning in
 * the current mode with the flashlight on; onStop stops the animation and scanning and removes the
 * listener. onWindowFocusChanged sends the preview size and the scan-frame rectangle to the
 * manager. Non-QR successes open a web page, QR results go through dealQrcodeData, and failures
 * reset the decoder and show a message chosen by state.
 */
package com.priberio.decode.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.priberio.decode.R;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.decode.ui.base.CameraBaseActivity;
import com.priberio.decode.ui.view.ErrorDialog;
import com.priberio.decode.utils.ToastUtil;
import com.priberio.lib.utils.SystemUtil;

import java.util.Locale;

/**
 * 描述： 扫描二维码页面
 */
public class ScanCodeActivity extends CameraBaseActivity implements View.OnClickListener {

    /**
     * Fragment tag for the permission-denied dialog.
     */
    private static final String FRAGMENT_DIALOG = "dialog";
    /**
     * Request code checked in onRequestPermissionsResult; any other code goes to the superclass.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    private ImageButton back_btn;
    private RelativeLayout camera_flash_btn;
    private ToggleButton tbtn_query;
    private ToggleButton tbtn_qr_code;
    private ToggleButton tbtn_check_code;
    private ToggleButton rl_help_btn;
    private ToggleButton mTbCameraFlash;//开关灯
    private RelativeLayout mRLHelpPress;
    private TextView tv_title;

    private ImageView mIvCapture;//扫描框
    private AutoFitTextureView mTextureView;//相机预览画面

    private PriberioScanManage mPriberioScanManage;//扫码管理类
    /**
     * 0 is query, 1 is check-code and 2 is QR, as set by the mode methods below; statScan
     * reapplies it on every resume, so the chosen mode survives a restart of scanning.
     */
    private int mMode = 0;//扫码模式类型
    private Context mContext;
    /**
     * Built once in initScanLineAni and restarted by startAnimation on each resume.
     */
    private TranslateAnimation mAnimation;//扫描线在扫描框中上下移动
    private ImageView mQrLineView;//扫描线

    /**
     * 扫码监听接口回调
     */
    private OnScanListener mOnScanListener = new OnScanListener() {
        @Override
        public void onScanPriberio(ScanResult scanResult) {//扫 新途码 成功结果
            // A null or empty result opens nothing.
            startScanDetailsActivity(scanResult.result);//根据不同的二维码情况设置打开的界面
        }

        @Override
        public void onScanQr(ScanResult scanResult) {////扫Qr码二维码成功结果
            dealQrcodeData(scanResult.result);
        }

        @Override
        public void onError(ScanResult scanResult) {//失败结果
            // handleSDKData resets again for most states, but its early-return state depends on
            // this reset.
            mPriberioScanManage.decodeReset();
            handleSDKData(scanResult.state, scanResult.result);
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags and the no-title feature are set before setContentView, which the no-title
        // request requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        setContentView(R.layout.activity_scan_code);
        initUI();
        // Runs after initUI because it makes mQrLineView visible.
        initScanLineAni();
        // Creates the manager that the listener, statScan, onStop and the mode methods all use.
        initPriberioScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startAnimation();
        // Runs on every resume, so the listener registration and the mode are renewed each time.
        statScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * 开始扫码
     */
    private void statScan() {
        // On M and later without camera permission, it only asks and returns; the scan starts on a
        // later statScan call, which the next onResume makes.
        if (SystemUtil.getSDKVersion() >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            mPriberioScanManage.statScan(this, mTextureView);
            mPriberioScanManage.registerScanListener(mOnScanListener);
            mPriberioScanManage.setScanMode(mMode);//设置扫码模式
            // Every start of scanning switches the flashlight on and matches the button to its
            // real state.
            openLightOrNot(true);//开关灯
        }
    }

    /**
     * 相机预览窗口已绘制完成
     * 设置扫描框信息
     *
     * @param hasFocus 是否相机预览页面是否有焦点
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on both focus gain and loss, so the manager gets fresh screen info each time.
        Rect captureRect = getCrop(mIvCapture);
        Point textureViewSize = getTextureViewSize(mTextureView);

        // Preview size is in view pixels; the frame rectangle is in window coordinates from
        // getCrop.
        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.setPreviewSize(textureViewSize);
        screenInfo.setScanningFrameInfo(captureRect);
        mPriberioScanManage.setScreenInfo(screenInfo);

    }


    /**
     * 获取扫描框绘制在主界面中的区域
     *
     * @param imageView 扫描框
     */
    private Rect getCrop(ImageView imageView) {
        int[] location = new int[2];
        // Gives the frame's top-left corner relative to the window, not to the texture view.
        imageView.getLocationInWindow(location);

        int cropLeft = location[0];
        int cropTop = location[1];

        int cropWidth = imageView.getWidth();
        int cropHeight = imageView.getHeight();

        // Example: a 500 by 500 frame at (100, 300) gives right 600 and bottom 800, so Rect(100,
        // 300, 600, 800).
        int cropRight = cropLeft + cropWidth;
        int cropBottom = cropTop + cropHeight;

        return new Rect(cropLeft, cropTop, cropRight, cropBottom);
    }


    private Point getTextureViewSize(TextureView textureView) {
        // Both sizes are 0 if the view has not been laid out yet.
        int previewWidth = textureView.getWidth();
        int previewHeight = textureView.getHeight();
        return new Point(previewWidth, previewHeight);
    }


    /**
     * 请求相机权限
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        // Only reached from statScan after its API-level check, which meets the M requirement.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
    }

    /**
     * 回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // A cancelled request returns an empty array, so it shows the same dialog as a denial;
            // a grant does not start scanning here.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ErrorDialog.newInstance("相机权限申请")
                        .show(getSupportFragmentManager(), FRAGMENT_DIALOG);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Order: stop the line, stop scanning, then remove the listener.
        stopQrLineAnimation();
        mPriberioScanManage.stopScan();
        mPriberioScanManage.unRegisterScanListerer(mOnScanListener);
    }

    /**
     * 根据不同的二维码情况设置打开的界面
     */
    private void startScanDetailsActivity(String result) {
        if (result == null || result.length() == 0) {
            return;
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("web_url", result);
        startActivity(intent);
    }

    private void dealQrcodeData(String qrCodeData) {
        if (qrCodeData == null || qrCodeData.length() == 0) {
            // Shows the null or empty text as a toast and resets the decoder so scanning carries
            // on.
            ToastUtil.show(mContext, qrCodeData);
            mPriberioScanManage.decodeReset();
            return;
        }
        if (!qrCodeData.contains("http")) {
            ToastUtil.show(mContext, qrCodeData);
            mPriberioScanManage.decodeReset();
            return;
        }
        if (qrCodeData.substring(0, 4).equals("http")) {

            // Links on the vendor host or its subdomains open in-app with device info added; other
            // http-prefixed links go to the system.
            if (isVendorHost(qrCodeData)) {//在自身应用中打开
                // Location comes from shared constants and is turned into text by concatenation.
                String sLon = Constants.LocationInfo.longitude + "";//经度
                String sLat = Constants.LocationInfo.latitude + "";//纬度
                String baseUrl = qrCodeData;
                if (baseUrl.contains("?")) {
                    baseUrl += "&";
                } else {
                    baseUrl += "?";
                }
                String endUrl = baseUrl + "lon=" + sLon + "&lat=" + sLat + "&model=" + Constants.PhoneInfo.model + "&imei=" + Constants.PhoneInfo.imei + "&osversion=" + Constants.PhoneInfo.osVersion;

                Intent intent = new Intent(this, WebViewActivity.class);
                // 设备信息(位置、IMEI)只经https发送，http页面原样打开
                intent.putExtra("web_url", qrCodeData.startsWith("https://") ? endUrl : qrCodeData);
                startActivity(intent);
                return;
            }

            // Any other http-prefixed text is passed to whichever app handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(qrCodeData));
            startActivity(intent);
        } else {
            // Text that contains http but does not start with it is shown as plain result text.
            Intent intent = new Intent(this, QrcodeResultActivity.class);
            intent.putExtra("result", qrCodeData);
            startActivity(intent);
        }
    }

    private static boolean isVendorHost(String url) {
        // getHost returns null when the text has no authority part, and that counts as not the
        // vendor host.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // The root locale makes lower-casing independent of the device language, so the match
        // ignores case.
        host = host.toLowerCase(Locale.ROOT);
        // Matches the exact host or a subdomain; the leading dot in the suffix stops hosts that
        // merely end with the same letters from matching.
        return host.equals("scan-vendor.example") || host.endsWith(".scan-vendor.example");
    }

    private void initPriberioScan() {
        // The preview view is looked up here rather than in initUI, and statScan later passes it
        // to the manager.
        mTextureView = findViewById(R.id.texture_camera_preview);

        //初始化解码库
        mPriberioScanManage = new PriberioScanManage();
        // init runs before the listener is registered.
        mPriberioScanManage.init();
        mPriberioScanManage.registerScanListener(mOnScanListener);
    }

    private void initScanLineAni() {
        if (mAnimation == null) {
            // X stays fixed while Y moves from the top to the full height of the parent. With
            // REVERSE and a repeat count of -1 (INFINITE), the line sweeps down and back up, 1.5 s
            // each way at constant speed.
            mAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
            mQrLineView.setVisibility(View.VISIBLE);
            mAnimation.setDuration(1500);
            mAnimation.setRepeatCount(-1);
            mAnimation.setRepeatMode(Animation.REVERSE);
            mAnimation.setInterpolator(new LinearInterpolator());
        }
    }

    /**
     * 开始扫码线移动
     */
    private void startAnimation() {
        // Reattaching the animation and calling startNow restart the sweep from the top on each
        // resume; onStop clears it.
        mQrLineView.setAnimation(mAnimation);
        mAnimation.startNow();
    }

    private void stopQrLineAnimation() {
        mQrLineView.clearAnimation();
    }


    /**
     * 初始化UI
     */
    private void initUI() {
        camera_flash_btn = findViewById(R.id.camera_flash_btn);
        mTbCameraFlash = findViewById(R.id.toggleButton1);
        tbtn_query = findViewById(R.id.tbtn_query);
        tbtn_qr_code = findViewById(R.id.tbtn_qr_code);
        tbtn_check_code = findViewById(R.id.tbtn_check_code);
        rl_help_btn = findViewById(R.id.rl_help_btn);
        mRLHelpPress = findViewById(R.id.rl_help_press);
        back_btn = findViewById(R.id.ib_back);

        mQrLineView = findViewById(R.id.iv_scan_line);

        camera_flash_btn.setOnClickListener(this);
        tbtn_query.setOnClickListener(this);
        tbtn_qr_code.setOnClickListener(this);
        tbtn_check_code.setOnClickListener(this);
        rl_help_btn.setOnClickListener(this);
        mRLHelpPress.setOnClickListener(this);
        back_btn.setOnClickListener(this);

        // This field is declared below this method.
        tvCodeInfoShow = findViewById(R.id.tv_code_info_show);

        mIvCapture = findViewById(R.id.iv_capture);
    }

    private TextView tvCodeInfoShow;//查询到码的相关信息

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.tbtn_query) {
            setScanCodeMode();
        } else if (id == R.id.tbtn_check_code) {
            setCheckCodeMode();
        } else if (id == R.id.tbtn_qr_code) {
            setScanQRCodeMode();
        } else if (id == R.id.camera_flash_btn) {

            // The selected state mirrors the real flashlight state set in openLightOrNot, so a
            // click requests the opposite.
            if (mTbCameraFlash.isSelected()) {//关
                openLightOrNot(false);
            } else {//开
                openLightOrNot(true);
            }
        } else if (id == R.id.rl_help_press || id == R.id.rl_help_btn) {
            startHelpView();
        } else if (id == R.id.ib_back) {
            finish();
        }
    }

    private void startHelpView() {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }


    /**
     * 开关闪光灯
     */
    private void openLightOrNot(boolean open) {
        // Does nothing before the manager exists. The button look follows isOpenFlashlight, not
        // the requested value, so it always shows the real state.
        if (mPriberioScanManage != null) {
            mPriberioScanManage.switchFlashlight(open);
            if (mPriberioScanManage.isOpenFlashlight()) {
                camera_flash_btn.setBackgroundResource(R.drawable.btn_scan_backgroud_press);
                mTbCameraFlash.setSelected(true);
            } else {
                camera_flash_btn.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
                mTbCameraFlash.setSelected(false);
            }
        }

    }

    /**
     * 切换到扫描二维码模式
     */
    private void setScanQRCodeMode() {
        // The mode changes only when a manager exists, but the three toggles update regardless,
        // leaving exactly one checked.
        if (mPriberioScanManage != null) {
            mMode = 2;
            mPriberioScanManage.setScanMode(mMode);
        }
        tbtn_query.setChecked(false);
        tbtn_qr_code.setChecked(true);
        tbtn_check_code.setChecked(false);
    }

    /**
     * 切换到验证码模式
     */
    private void setCheckCodeMode() {
        if (mPriberioScanManage != null) {
            mMode = 1;
            mPriberioScanManage.setScanMode(mMode);
        }
        tbtn_query.setChecked(false);
        tbtn_qr_code.setChecked(false);
        tbtn_check_code.setChecked(true);

    }

    /**
     * 切换到查询模式
     */
    private void setScanCodeMode() {
        if (mPriberioScanManage != null) {
            mMode = 0;
            mPriberioScanManage.setScanMode(mMode);
        }
        tbtn_query.setChecked(true);
        tbtn_qr_code.setChecked(false);
        tbtn_check_code.setChecked(false);
    }


    /**
     * 根据SDK返回的状态码给用户提示
     *
     * @param errorCode -1 为失败，10001 为成功，其余为各类错误
     */

    private void handleSDKData(int errorCode, String resultInfo) {

        // Every listed state except SCAN_MODE_ERROR shows a toast and then reaches the reset
        // below.
        switch (errorCode) {
            case OnScanListener.FAIL://失败
                ToastUtil.showCenter(mContext, "失败");
                break;
            case OnScanListener.SCAN_MODE_ERROR://成功
                // Opens the result and returns without the reset below; onError has already reset
                // the decoder before calling this.
                startScanDetailsActivity(resultInfo);
                return;
            case OnScanListener.NO_NETWORK_EXCEPTION:
                ToastUtil.showCenter(mContext, "授权码key信息错误");
                break;
            case OnScanListener.PRIBERIO_KEY_ERROR:
                ToastUtil.showCenter(mContext, "授权码key信息错误");
                break;
            case OnScanListener.LOCATION_ERROR:
                ToastUtil.showCenter(mContext, "定位信息错误");
                break;
            case OnScanListener.SCAN_MODE_EXCEPTION:
                ToastUtil.showCenter(mContext, "扫码模式发生异常");
                break;
            case OnScanListener.SCAN_RESULT_EXCEPTION:
                ToastUtil.showCenter(mContext, "扫码结果发生异常");
                break;
            case OnScanListener.SCAN_RESULT_CODECOPY://复制码
                ToastUtil.showCenter(mContext, "复制码");
                break;
            // Any unlisted state gets a generic message and is still reset.
            default:
                ToastUtil.showCenter(mContext, "handleSDKData code error");
        }

        if (mPriberioScanManage != null) {
            mPriberioScanManage.decodeReset();
        }
    }

}
