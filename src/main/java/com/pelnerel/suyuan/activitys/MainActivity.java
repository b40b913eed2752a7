/*
 * Runs the camera scan screen, where a live preview feeds PriberioScanManage and decoded codes
 * open a result page in BrowserActivity. Results arrive through mOnScanListener, are held in
 * scanYunCodeResult and scanYunCodeType, and go through startScan into onScanResult, which builds
 * the page URL from the code and from the latitude, longitude and address saved by a one-shot
 * location request. Window focus controls the camera: gaining focus starts scanning and arms a
 * 60-second auto-pause on mHandler, and losing focus stops scanning and cancels pending timers.
 * initView must create the scan manager and views before the first focus change, because
 * onWindowFocusChanged uses them without checks.
 */
package com.pelnerel.suyuan.activitys;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.jakewharton.rxbinding3.view.RxView;
import com.polyak.iconswitch.IconSwitch;
import com.priberio.bluetooth.activity.BlueToothActivity;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.lib.utils.SystemUtil;
import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.app.CoreApplication;
import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.presenter.AdsPresenter;
import com.pelnerel.suyuan.utils.BroadcastHelper;
import com.pelnerel.suyuan.utils.LogUtils;
import com.pelnerel.suyuan.utils.ToastUtils;
import com.pelnerel.suyuan.utils.UIUtils;
import com.pelnerel.suyuan.utils.UmengUtils;
import com.pelnerel.suyuan.utils.UpdateUtils;
import com.pelnerel.suyuan.utils.Utils;
import com.pelnerel.suyuan.widget.HelpDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import jsc.kit.cameramask.CameraLensView;
import jsc.kit.cameramask.ScannerBarView;

import softpro.naseemali.ShapedNavigationView;

public class MainActivity extends BaseMvpActivity<AdsPresenter> implements MainContract.View, View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Selects which of the two sub-option icons in the cloud-code panel is highlighted;
     * changeSubScanMode maps each value to colours.
     */
    enum ScanSubType {
        SCAN_SUB_YUN,
        SCAN_SUB_QR
    }

    private Context mContext;
    private AutoFitTextureView mTextureView;
    private MediaPlayer mMediaPlayer;
    private boolean isLightOn = false;
    private ImageView borderView;
    private View mProtectView;
    private CircleProgressView cp;
    private View mNetState;
    private ShapedNavigationView navigationView;
    private CircleImageView circleImageView;
    private Button bt_login, bt_register;

    private CameraLensView cameraLensView;
    private ScannerBarView scannerBarView; // 跑动的扫描线

    /**
     * Mode handed to PriberioScanManage.setScanMode: 0 from the left switch position or the cloud
     * sub-option, 1 from the right switch position, 2 from the QR sub-option inside the cloud
     * panel.
     */
    private int mScanMode = 0;

    private PriberioScanManage mPriberioScanManage;
    private static final int REQUEST_STATE_PERMISSION = 1;

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Idle time, in milliseconds, after which scanning pauses automatically and the protect
     * overlay is shown.
     */
    private static final int CAMERA_PROTECTED_DELAY = 60 * 1000;

    private static final int MSG_PROTECTED_ID = 123;
    private static final int MSG_PROGRESS_ID = 124;
    private static final int RESET_PROGRESS_DELAY = 30 * 1000;
    /**
     * Throttle window in seconds for the login and register buttons, so repeated taps within one
     * second count as one.
     */
    private static final long WINDOWDURATION = 1;
    /**
     * Runs on the main looper so the delayed timers can touch views directly. Only two message ids
     * are acted on, and each is re-armed by removing the old message before sending a new one.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Fires CAMERA_PROTECTED_DELAY after the last prepareScan; tapping the overlay calls
            // prepareScan again, which restarts the countdown.
            if(msg.what == MSG_PROTECTED_ID){
                // 无扫描操作自动暂停扫描
                endScan();
                mProtectView.setVisibility(View.VISIBLE);
            }
            // Fires RESET_PROGRESS_DELAY after an authenticity percentage was shown, returning the
            // ring to its hidden, empty state.
            if(msg.what == MSG_PROGRESS_ID){
                resetCp();
            }
        }
    };

    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] as camera and
     * grantResults[1] as phone state.
     */
    private String[] mPermissions=new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Receives decoder callbacks. Both success paths store the result and call startScan straight
     * away, so the URL is built on the callback's thread.
     */
    private OnScanListener mOnScanListener =new OnScanListener(){

        @Override
        public void onScanPriberio(ScanResult scanResult) {
            LogUtils.i(TAG,"onScanPriberio 扫量子云码结果"+scanResult.result);
            // A cloud code is taken only when its text is non-empty and no result is pending;
            // onScanResult clears scanYunCodeResult, so the next code is accepted after that.
            if(scanResult.result.length()>0 && TextUtils.isEmpty(scanYunCodeResult)){
                scanYunCodeResult = scanResult.result;
                scanYunCodeType = scanResult.scanType;
                // Keeps the mode switch disabled until prepareScan enables it again on the next
                // focus gain or overlay tap.
                iconSwitch.setEnabled(false);
                startScan();
            }
        }

        @Override
        public void onScanQr(ScanResult scanResult) {
            LogUtils.i(TAG,"onScanQr  扫二维码或条形码结果"+scanResult.result);
            // Unlike onScanPriberio, a QR or barcode result has no pending-result check and leaves
            // the mode switch enabled.
            if(scanResult.result.length()>0){
                // Stored fields rather than parameters are what startScan passes on to
                // onScanResult.
                scanYunCodeResult = scanResult.result;
                scanYunCodeType = scanResult.scanType;
                startScan();
            }
        }

        @Override
        public void onError(ScanResult scanResult) {
            LogUtils.e(TAG,"onError 扫码失败状态"+scanResult.state+"-----："+scanResult.result);
            // The decoder is reset on every error before the result is inspected.
            mPriberioScanManage.decodeReset();
            //鉴伪返回值为整数，需判断为整型才为鉴伪返回值
            String result = String.valueOf(scanResult.result);
            int pro =0;
            boolean isPro = false;
            // A parse failure is swallowed, leaving isPro false. For example "87" gives pro 87 and
            // isPro true, while "abc" leaves the ring untouched.
            try{
                pro = Integer.parseInt(result);
                isPro= true;
            }catch (Exception e){}
            // Only state 2 with an integer result is shown. With "87" the ring fills to 87, shows
            // "87" with its "%" unit, and a reset is scheduled 30 seconds later.
            if(scanResult.state==2 && isPro) {
                LogUtils.e(TAG, "鉴真 扫码状态" + scanResult.state + "result---：" + result);
                cp.setVisibility(View.VISIBLE);
                cp.setValue(pro);
                cp.setText(""+result);
                cp.setUnitVisible(true);
                // Dropping an earlier reset means the 30 seconds always count from the latest
                // value shown.
                if(mHandler.hasMessages(MSG_PROGRESS_ID)){
                    mHandler.removeMessages(MSG_PROGRESS_ID);
                }
                Message msg = Message.obtain();
                msg.what=MSG_PROGRESS_ID;
                mHandler.sendMessageDelayed(msg,RESET_PROGRESS_DELAY);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("lxs","MainActivity onCreate") ;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("lxs","MainActivityonWindowFocusChanged()..."+hasFocus);
        // 扫描只能在当前窗口拥有焦点的时候才工作，防止Activity实例化多个导致打开摄像头报错
        if(hasFocus){
            // prepareScan starts the preview, resets the decoder and arms the auto-pause timer.
            prepareScan();
        }else{
            endScan();
            // The 200 ms delay lets the overlay be hidden after endScan has run; a later focus
            // gain hides it again through postCameraProtectMsg.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProtectView.setVisibility(View.INVISIBLE);
                }
            },200);
            // No auto-pause should fire while the window is unfocused, since scanning is already
            // stopped.
            if(mHandler.hasMessages(MSG_PROTECTED_ID)){
                mHandler.removeMessages(MSG_PROTECTED_ID);
            }
            // The ring is reset early only if a reset was still pending, so a value is never left
            // showing after focus returns.
            if(mHandler.hasMessages(MSG_PROGRESS_ID)) {
                mHandler.removeMessages(MSG_PROGRESS_ID);
                resetCp();
            }
            // The local flag and icon go back to off; the scan manager's own flashlight state is
            // not touched here.
            isLightOn= false;
            scan_light_switch.setImageResource(R.drawable.scan_light);
        }

        // This runs on both focus gain and loss. mPriberioScanManage is created in initView, so it
        // is never null here.
        ImageView iv_capture = findViewById(R.id.iv_capture);
        // Runs on both focus gain and loss, pointing the manager at the capture image view and the
        // preview surface each time.
        mPriberioScanManage.setPreviewAssist(iv_capture,mTextureView);
    }

    private  HelpDialog helpDialog;
    private View mHelp,mSetting,mQuery;
    private ImageButton scan_light_switch;
    private ImageView scan_bluetooth;
    private IconSwitch iconSwitch;
    @Override
    protected void onResume() {
        super.onResume();
        // Diagnostic logging only; scanning is driven by focus changes, not by resume and pause.
        Log.d("lxs","MainActivityOnResume()..."+mHelp.getVisibility()+"----"+mHelp.isAttachedToWindow()+"----"+mHelp.isActivated());
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.d("lxs","MainActivityOnPause()..."+mHelp.getVisibility()+"----"+mHelp.isAttachedToWindow()+"----"+mHelp.isActivated());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag guards against unregistering a receiver that registerNetworkChangedReceiver
        // never registered.
        if (hasRegistNetworkReceiver) {
            unregisterReceiver(networkChangeReceiver);
        }
        // Releases the listener, the completion sound and the location client. All three are
        // created in initView, which must have run first.
        mPriberioScanManage.unRegisterScanListerer(mOnScanListener);
        mMediaPlayer.release();
        mLocationClient.onDestroy();
    }

    @Override
    protected AdsPresenter createPresenter() {
        return new AdsPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_sliding;
    }

    @Override
    public void initView() {
        // Keeps the display on while the scan screen is shown, so the preview is not interrupted
        // by sleep.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = MainActivity.this;

        mActionBar=findViewById(R.id.action_bar);


        // Completion sound played at the start of every onScanResult.
        mMediaPlayer = MediaPlayer.create(mContext, R.raw.qrcode_completed);
        mProtectView= findViewById(R.id.tv_protect);
        mProtectView.setOnClickListener(this);
        mNetState = findViewById(R.id.ll_net_state);
        mHelp =findViewById(R.id.scan_help);
        mHelp.setOnClickListener(this);
        mSetting =findViewById(R.id.scan_setting);
        mSetting.setOnClickListener(this);
        mQuery=findViewById(R.id.scan_query);
        mQuery.setOnClickListener(this);
        scan_bluetooth=findViewById(R.id.scan_bluetooth);
        scan_bluetooth.setOnClickListener(this);

        // Order matters: the ring, the scan manager and the scan views must exist before the
        // location and network callbacks can touch them.
        initCp();
        initPriberioScan();
        initScanViews();
        initAmapLocation();
        // The false argument is passed through to UpdateUtils unchanged.
        UpdateUtils.checkUpdate(this,false);
        // Registering here, paired with the hasRegistNetworkReceiver flag, lets onDestroy
        // unregister exactly once.
        registerNetworkChangedReceiver();

        // 重定位扫描框位置
        cameraLensView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The lens rectangle is only valid after the first layout, so the scan bar is
                // positioned there once.
                reLocationScannerBarView(cameraLensView.getCameraLensRect());
                // Removing the listener stops later layout passes from resizing the bar again.
                cameraLensView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        initNavigationView();

    }

    private void initNavigationView() {
        navigationView = this.findViewById(R.id.nav_view);
        if (navigationView != null) {
            // The value 7 is passed to the navigation library unchanged.
            navigationView.getSettings().setShapeType(7);// 自定义选中效果
            navigationView.setNavigationItemSelectedListener(this);

            View mHeaderView = navigationView.getHeaderView(0);
            circleImageView = mHeaderView.findViewById(R.id.userPic);

            bt_login = mHeaderView.findViewById(R.id.sn_btn_login);
            // throttleFirst passes the first click and drops any others inside WINDOWDURATION
            // seconds, so one tap opens one LoginActivity.
            RxView.clicks(bt_login)
                    .throttleFirst(WINDOWDURATION, TimeUnit.SECONDS)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        }
                    });
            bt_register = mHeaderView.findViewById(R.id.sn_btn_register);
            RxView.clicks(bt_register)
                    .throttleFirst(WINDOWDURATION, TimeUnit.SECONDS)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            ToastUtils.showLongMsg(MainActivity.this, "注册功能暂未开放...");
                        }
                    });

            // The avatar is a plain click listener, so it has no throttling.
            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, MyCenterActivity.class));
                }
            });
        }
    }

    private void initCp(){
        cp = findViewById(R.id.cp_capture);
        resetCp();
    }

    /**
     * Puts the progress ring back to hidden, value 0, empty text, with the "%" unit hidden. It
     * does nothing when cp is null, and it is called from the handler, from focus loss and after
     * each result.
     */
    private void resetCp(){
        if(cp!=null) {
            cp.setRimColor(Color.TRANSPARENT);
            cp.setRimWidth(UIUtils.dip2px(this, 4));
            cp.setBarColor(0xff36EDE7);
            cp.setBarWidth(UIUtils.dip2px(this, 5));
            cp.setValue(0);
            cp.setText("");
            cp.setTextSize(UIUtils.dip2px(this, 25));
            cp.setTextColor(Color.WHITE);
            cp.setInnerContourSize(0);
            cp.setOuterContourSize(0);
            cp.setUnit("%");
            cp.setUnitVisible(false);
            cp.setUnitSize(UIUtils.dip2px(this, 25));
            cp.setUnitColor(Color.WHITE);
            cp.setVisibility(View.INVISIBLE);
        }
    }


    private View mActionBar;
    /**
     * Binds the flash button, lens mask and scan bar, then wires the mode switch and the
     * sub-option panel. The sub-option setup selects the cloud option at the end.
     */
    private void initScanViews() {
        borderView = findViewById(R.id.iv_capture_board);
        borderView.setVisibility(View.INVISIBLE);
        scan_light_switch =findViewById(R.id.scan_light_switch);
        scan_light_switch.setOnClickListener(this);

        cameraLensView = findViewById(R.id.camera_lens_view);
        FrameLayout cameraContainer = findViewById(R.id.camera_container);

        scannerBarView = findViewById(R.id.scan_bar); // 扫描线
        scannerBarView.setScannerBarImageResource(R.drawable.scanner_line);

        initSwitchView();
        initScanSubTypeView();
    }

    private void initSwitchView() {
        iconSwitch = findViewById(R.id.icon_switch);
        // Each switch change stops the moving scan bar and sets lens shape 1; only the QR
        // sub-option starts the bar again.
        iconSwitch.setCheckedChangeListener(new IconSwitch.CheckedChangeListener() {
            @Override
            public void onCheckChanged(IconSwitch.Checked current) {
                cameraLensView.setCameraLensShape(1);
                scannerBarView.stop();

                View scanSubContainer=  findViewById(R.id.scan_sub_container);
                // Choosing the left side also resets the sub-option to cloud code, so mScanMode
                // becomes 0 even if mode 2 was active before.
                if (current == IconSwitch.Checked.LEFT) {
                    // 云码
                    mScanMode = 0;
                    // The manager gets the new mode right away; the decoder uses it for the next
                    // frames.
                    mPriberioScanManage.setScanMode(mScanMode);
                    changeSubScanMode(ScanSubType.SCAN_SUB_YUN);
                    scanSubContainer.setVisibility(View.VISIBLE);

                    borderView.setVisibility(View.INVISIBLE);
                    cp.setVisibility(View.INVISIBLE);
                    UmengUtils.onCountEvent(mContext, "1");

                } else {
                    // 二维码
                    mScanMode = 1;
                    // The QR side hides the sub-option panel and shows the corner border, but
                    // leaves the progress ring as it is.
                    mPriberioScanManage.setScanMode(mScanMode);
                    scanSubContainer.setVisibility(View.GONE);

                    borderView.setVisibility(View.VISIBLE);
                    UmengUtils.onCountEvent(mContext, "2");
                }
            }
        });
        // Re-enabled here and in prepareScan; onScanPriberio disables it while a cloud result is
        // being handled.
        iconSwitch.setEnabled(true);
    }

    /**
     * Sets up the two sub-options inside the cloud panel. Each one updates the highlight, the lens
     * shape, the scan bar and the scan mode together, so these four stay in step.
     */
    private void initScanSubTypeView() {

        View scanSubYunCodeContainer = findViewById(R.id.scan_sub_yuncode_container);
        View scanSubQrCodeContainer = findViewById(R.id.scan_sub_qrcode_container);

        // Same state as the left switch position: mode 0, lens shape 1, scan bar stopped.
        scanSubYunCodeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSubScanMode(ScanSubType.SCAN_SUB_YUN);
                cameraLensView.setCameraLensShape(1);
                scannerBarView.stop();
                mScanMode = 0;
                mPriberioScanManage.setScanMode(mScanMode);
                UmengUtils.onCountEvent(mContext, "3");
            }
        });

        // Mode 2 with lens shape 0 and a running scan bar, unlike the switch's QR side, which uses
        // mode 1.
        scanSubQrCodeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSubScanMode(ScanSubType.SCAN_SUB_QR);
                cameraLensView.setCameraLensShape(0);
                scannerBarView.start();
                mScanMode = 2;
                mPriberioScanManage.setScanMode(mScanMode);
                UmengUtils.onCountEvent(mContext, "4");
            }
        });
        // Starts with the cloud option highlighted to match the initial mScanMode of 0.
        changeSubScanMode(ScanSubType.SCAN_SUB_YUN);
    }

    /**
     * Only changes colours; the caller sets the mode, lens shape and scan bar. The views are
     * looked up again on every call.
     */
    private void changeSubScanMode(ScanSubType type) {
        ImageView scanSubYunCode = findViewById(R.id.scan_sub_yuncode);
        ImageView scanSubQrCode = findViewById(R.id.scan_sub_qrcode);

        TextView scanSubTextLeft = findViewById(R.id.scan_sub_left);
        TextView scanSubTextRight = findViewById(R.id.scan_sub_right);

        // The cloud option gets the highlight tint and the selected text colour, and the QR option
        // gets white and the unselected colour; the else branch swaps them.
        if (type == ScanSubType.SCAN_SUB_YUN) {
            // 云码
            cameraLensView.setBoxAngleColor(0xffffff);
            scanSubYunCode.setColorFilter(Color.parseColor("#36EDE7"));
            scanSubQrCode.setColorFilter(Color.parseColor("#ffffff"));
            scanSubTextLeft.setTextColor(mContext.getResources().getColor(R.color.scan_sub_text_selected));
            scanSubTextRight.setTextColor(mContext.getResources().getColor(R.color.scan_sub_text_unselected));

        } else {
            cameraLensView.setBoxAngleColor(0xffffffff);
            scanSubYunCode.setColorFilter(Color.parseColor("#ffffff"));
            scanSubQrCode.setColorFilter(Color.parseColor("#36EDE7"));
            scanSubTextLeft.setTextColor(mContext.getResources().getColor(R.color.scan_sub_text_unselected));
            scanSubTextRight.setTextColor(mContext.getResources().getColor(R.color.scan_sub_text_selected));
        }
    }

    /**
     * Copies the lens rectangle's size and top-left offset into the scan bar's margins so the bar
     * covers exactly the lens area. For example, a rect of (60,200)-(660,800) gives a 600x600 bar
     * with margins 60 and 200.
     */
    private void reLocationScannerBarView(@NonNull Rect lensRect) {
        // The cast throws if the bar's parent does not use margin layout parameters.
        ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) scannerBarView.getLayoutParams());
        params.width = lensRect.width();
        params.height = lensRect.height();
        params.leftMargin = lensRect.left;
        params.topMargin = lensRect.top;
        scannerBarView.setLayoutParams(params);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Ids other than the two handled ones are ignored, yet the item is still reported as
        // handled.
        switch (menuItem.getItemId()) {
            case R.id.nav_manage:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.aboutUs:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reattaches the presenter's view on every start.
        mPresenter.attachView(this);
    }

    /**
     * Creates the scan manager before any permission check, so later code always finds it
     * non-null. Its setup in initPriberioManage is delayed until both permissions are granted.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initPriberioScan() {
        mTextureView = findViewById(R.id.act_preview);
        // Measuring with unspecified specs before layout gives the preview a size before the real
        // layout pass.
        mTextureView.measure(0, 0);

        mPriberioScanManage = new PriberioScanManage();

        // 打开摄像头，请求Android6.0权限控制
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When either permission is missing, setup continues in onRequestPermissionsResult; if
            // the request is denied, init is never called.
            if (!checkPermissionAllGranted(mPermissions)) {
                requestPermissions(mPermissions, REQUEST_STATE_PERMISSION);
            }else{
                initPriberioManage();
            }
        }else{
            initPriberioManage();
        }
    }

    /**
     * Returns false at the first permission that is not granted, and returns true for an empty
     * array.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs at most once per successful permission path. It initialises the decoder, applies the
     * current mScanMode and registers the listener before any result can arrive, then passes
     * placeholder location, app and phone details and turns the flashlight on.
     */
    private void initPriberioManage(){
        //打开扫描开关
        mPriberioScanManage.init();
        //设置扫描类型
        mPriberioScanManage.setScanMode(mScanMode);

        //设置扫描回调
        mPriberioScanManage.registerScanListener(mOnScanListener);

        //设置位置参数
        mPriberioScanManage.setLocationDetails(0.0, 0.0, "地址");
        //设置应用参数
        mPriberioScanManage.setAppInfo(getAppInfo());
        // 设置手机参数
        mPriberioScanManage.setPhoneInfo(getPhoneInfo());

        // 开启闪光灯
        mPriberioScanManage.switchFlashlight(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STATE_PERMISSION) {
            // Both entries must be granted; a partial grant is logged as failure and the manager
            // stays uninitialised.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                LogUtils.i(TAG,"权限申请成功");
                initPriberioManage();
            }else{
                LogUtils.e(TAG,"权限申请失败");
            }
        }
    }

    /**
     * Called on focus gain and from the protect overlay. Every call re-enables the mode switch,
     * restarts the preview on mTextureView, clears decoder state and restarts the 60-second
     * auto-pause countdown.
     */
    private void prepareScan(){
        iconSwitch.setEnabled(true);
        LogUtils.d(TAG,"prepareScan mTextureView:"+mTextureView.getHeight() + "- "+mTextureView.getWidth());
        // The manager and preview view are used without null checks, so initView must already have
        // run.
        mPriberioScanManage.statScan(this,mTextureView);
        mPriberioScanManage.decodeReset();
        // Each resume of scanning restarts the countdown, so the pause comes 60 seconds after the
        // latest prepareScan.
        postCameraProtectMsg();
    }

    /**
     * 重置扫描摄像头自动暂停倒计时
     */
    private void postCameraProtectMsg(){
        mProtectView.setVisibility(View.INVISIBLE);
        // Removing first keeps at most one auto-pause message queued.
        if(mHandler.hasMessages(MSG_PROTECTED_ID)){
            mHandler.removeMessages(MSG_PROTECTED_ID);
        }
        Message msg = Message.obtain();
        msg.what = MSG_PROTECTED_ID;
        mHandler.sendMessageDelayed(msg,CAMERA_PROTECTED_DELAY);
    }


    /**
     * The null check lets the handler and focus-loss paths call this at any time.
     */
    private void endScan(){
        if(mPriberioScanManage!=null) {
            mPriberioScanManage.stopScan();
        }
    }

    /**
     * scanType 0 or 1 is a cloud code and always opens the trace page. Any other type must be an
     * http(s) URL with a host; otherwise the decoder is reset and nothing opens. lat and lng stay
     * 0.0 until a location fix succeeds, and addr is empty until then.
     */
    public void onScanResult(String data,int scanType,double lat,double lng,String addr) {
        // Turns a stored result into the page address and opens BrowserActivity with it in the
        // "url" extra; startScan resets the progress ring afterwards.
        LogUtils.d(TAG,"onScanResult scanMode = " + scanType + " lat = " + lat + " lng = " + lng + " addr = " + addr);
        // The sound plays before validation, so it plays even for QR content that is rejected
        // below.
        mMediaPlayer.start();
        // Clearing the pending result lets onScanPriberio accept the next cloud code.
        scanYunCodeResult = null;
        String queryStr="";
        String url="";
        // Encoding the address keeps characters such as spaces or "&" from breaking the query
        // string; lat and lng are plain doubles and go in as they are.
        addr = addr == null ? "" : Uri.encode(addr);
        // Types 0 and 1 count as different events ("9" and "10") but build the same query,
        // differing only in its type parameter.
        if (scanType == 0 || scanType == 1) {
            // 云码
            UmengUtils.onCountEvent(this, scanType == 1 ? "10" : "9");
            // The code is normalised by Utils.formateYunCode before it goes into the query.
            data = Utils.formateYunCode(data);
            LogUtils.d(TAG, "onScanResult code --> " + data);
            // For example, type 1 with a normalised code X, lat 30.5, lng 120.1 and no address
            // gives "code=X&m=code&type=1&lat=30.5&lng=120.1&addr=".
            queryStr="code=" + data + "&m=code&type=" + scanType + "&lat=" + lat + "&lng=" + lng + "&addr=" + addr;
            url = "https://scan-portal.example/trace/?" + queryStr;
        } else {
            // Rejected content resets the decoder so scanning can continue, and no page opens.
            if (!isWebUrl(data)) {
                LogUtils.e(TAG, "onScanResult unsupported qr content --> " + data);
                mPriberioScanManage.decodeReset();
                return;
            }
            // Portal links get m=qrCode and the location appended with "&" if they already hold a
            // query, or "?" if not; for example ".../p?id=5" becomes
            // ".../p?id=5&m=qrCode&lat=...". Links to any other host pass through unchanged.
            UmengUtils.onCountEvent(this, "11");
            // Only the trace portal's own links get the location; other sites open as scanned.
            url = "scan-portal.example".equalsIgnoreCase(Uri.parse(data.trim()).getHost())
                    ? data + (data.contains("?") ? "&" : "?") + "m=qrCode&lat=" + lat + "&lng=" + lng + "&addr=" + addr : data;
        }
        LogUtils.d(TAG, "onScanResult scanType is " + scanType + " url --> " + url);

        // 跳入溯源结果展示页面
        Intent intent = new Intent(this, BrowserActivity.class);
        // The finished address is passed under the "url" key.
        intent.putExtra("url",url);
        startActivity(intent);
    }

    private static boolean isWebUrl(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        Uri uri = Uri.parse(data.trim());
        String scheme = uri.getScheme();
        // Both conditions must hold; a scheme-only string fails the host test.
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && !TextUtils.isEmpty(uri.getHost());
    }

    @Override
    public void onClick(View v) {
        // Single click handler for the overlay, flash, help, settings, query and Bluetooth views
        // registered in initView and initScanViews.
        switch (v.getId()) {
            case R.id.tv_protect:
                // 恢复 扫描
                // 手动唤醒后，手动结束扫描时长 倒计时
                prepareScan();
                // prepareScan has already hidden the overlay through postCameraProtectMsg; this
                // line leaves it hidden.
                mProtectView.setVisibility(View.INVISIBLE);
                break;
            case R.id.scan_light_switch:
                // The flag takes the manager's returned state rather than the requested one, so
                // the icon follows what the manager reports.
                isLightOn = mPriberioScanManage.switchFlashlight(!isLightOn);
                ((ImageButton)v).setImageResource(isLightOn?R.drawable.scan_light_hl:R.drawable.scan_light);
                if(isLightOn){
                    UmengUtils.onCountEvent(mContext, "5");
                }
                break;
            case R.id.scan_help:
                // One dialog instance is created on first use and shown again afterwards.
                if(helpDialog==null) {
                    helpDialog = new HelpDialog(this,false);
                }
                helpDialog.show();
                UmengUtils.onCountEvent(mContext, "6");
                break;
            case R.id.scan_setting:
                startActivity(new Intent(this, NfcShowInfoActivity.class));
                break;
            case R.id.scan_query:
                startActivity(new Intent(this, QueryActivity.class));
                UmengUtils.onCountEvent(mContext, "8");
                break;
            case R.id.scan_bluetooth:
                startActivity(new Intent(this, BlueToothActivity.class));
                break;
            default:break;
        }
    }

    // 当前APP信息与SKD接口实现的方法读取信息
    public AppInfo getAppInfo() {
        // Builds the app details passed to the scan manager. The language is "<language>_<locale>"
        // from SystemUtil, the key comes from SDKManager, and the user name is the fixed "-1".
        AppInfo appInfo = new AppInfo();
        appInfo.setLang(SystemUtil.getSystemtLanguage(mContext) + "_"
                + SystemUtil.getLocale(mContext));
        appInfo.setPackagename(SystemUtil.getPackageName(mContext));
        appInfo.setSunkey(getSDKKey());
        appInfo.setUserName("-1");
        return appInfo;
    }

    /**
     * Builds the device details passed to the scan manager, with the OS type fixed to "0".
     */
    public PhoneInfo getPhoneInfo() {
        PhoneInfo phoneInfo = new PhoneInfo();
        // initPriberioManage is the only caller shown, and it runs only after both permissions are
        // granted or below API 23.
        phoneInfo.setImei(SystemUtil.getImei(mContext));
        phoneInfo.setBrand(SystemUtil.getBrand());
        phoneInfo.setModel(SystemUtil.getModel());
        phoneInfo.setOstype("0");
        phoneInfo.setOsVersion(SystemUtil.getSystemVersion());

        return phoneInfo;
    }


    /**
     * Set when the receiver is registered; onDestroy checks it before unregistering.
     */
    private boolean hasRegistNetworkReceiver = false;

    private String getSDKKey() {
        return SDKManager.getInstance().getSDKKey(mContext);
    }

    /**
     * Handles connectivity broadcasts. The SDK's network state follows the current availability,
     * and when the network returns the SDK is initialised again with the application instance.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNetOpen = Utils.checkNetworkAvailable(MainActivity.this);
            LogUtils.d(TAG, "network state changed --> " + isNetOpen);
            if (isNetOpen) {
                SDKManager.getInstance().changeNetState(true);
                SDKManager.getInstance().initialize(CoreApplication.getInstance());
            } else {
                SDKManager.getInstance().changeNetState(false);
            }
            // The offline banner shows when there is no network and hides when there is, if the
            // view is bound.
            if (mNetState != null){
                mNetState.setVisibility(isNetOpen ? View.INVISIBLE : View.VISIBLE);
            }
        }
    };

    /***************************************** 高德地图定位 *********************************************/
    public AMapLocationClient mLocationClient = null ; //定位sdk的核心类
    /**
     * Last location fix. lat and lon stay 0.0 and address stays null until a fix succeeds, and
     * onScanResult receives them as they are at that moment.
     */
    private double lat;
    private double lon;
    private String address;
    // 声明mLocationOption对象，定位参数
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Receives the one-shot location result. Only error code 0 updates the fields; a failure keeps
     * the earlier values.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // startAds runs after both success and failure, so ads are requested even without a
            // fix.
            if (amapLocation.getErrorCode() == 0) {//可在其中解析amapLocation获取相应内容。
                lat = amapLocation.getLatitude();
                lon = amapLocation.getLongitude();
                address = amapLocation.getAddress();
                LogUtils.d("lxs","扫码定位："+amapLocation.getLatitude()+ amapLocation.getAddress() + amapLocation.getLongitude());

            } else {

                LogUtils.d(TAG,
                        "扫码定位 location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
            // 启动广告
            startAds();
        }
    };

    /**
     * Sets up a single high-accuracy fix with mock locations disabled; setOnceLocation means the
     * 5000 ms interval does not lead to repeated updates. It then starts the request.
     */
    private void initAmapLocation(){
        //初始化定位
        mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();

        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果：
        mLocationOption.setOnceLocation(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(5000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //定位完成后请求广告
        requestAds = true;
        // requestAds is set before starting, so the first location callback, successful or not,
        // triggers exactly one ads request.
        startLocation();
    }

    /**
     * 启动定位
     */
    private void startLocation(){
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Passes the stored result and the current location fields to onScanResult, then clears the
     * progress ring.
     */
    private void startScan(){
        // 已经获取到数据，开始请求接口
        onScanResult(scanYunCodeResult,scanYunCodeType,lat,lon, address);
        // Runs even when onScanResult returns early for rejected QR content.
        resetCp();
    }

    /**
     * Pending scan result shared by the listener and startScan; null or empty means none is
     * pending.
     */
    private String scanYunCodeResult;
    private int scanYunCodeType;

    /******************************************** 接口请求 ***********************************************************/

    private boolean requestAds;
    /**
     * 请求广告接口
     */
    private void startAds(){
        // requestAds is true only between initAmapLocation and the first location callback.
        LogUtils.d("lxs","startAds ："+requestAds);
        if(requestAds){
            // Cleared before the call, so later location callbacks do not request ads again.
            requestAds = false;
            HashMap<String,String> requestParams = new HashMap<>();
            // Sent with an empty parameter map; the presenter's reply comes back through onSuccess
            // or onError.
            mPresenter.ads(requestParams);
        }
    }
    /**
     * The loading and result callbacks from MainContract.View do nothing here, so the ads response
     * has no visible effect on this screen.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onSuccess(BaseObjectBean<?> bean) {

    }

    @Override
    public void onError(Throwable throwable) {

    }

    /**
     * Listens for connectivity changes for the whole life of the activity, until onDestroy
     * unregisters it.
     */
    private void registerNetworkChangedReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, filter);
        hasRegistNetworkReceiver = true;
    }

    /**
     * 双击返回提示
     */
    private long mPressedTime = 0;
    @Override
    public void onBackPressed() {
        // Presses more than 2000 ms apart only show a hint; a second press within 2000 ms sends
        // the close event. For example, presses at 10000 and 11500 ms are 1500 ms apart, so the
        // second one closes.
        long mNowTime = System.currentTimeMillis();
        if ((mNowTime - mPressedTime) > 2000) {
            // 比较两次按键时间差
            showToast("再按一次退出程序");
            // Only the hint branch records the time, so the next press is measured from the hint
            // press.
            mPressedTime = mNowTime;
        } else{
            // 退出程序
            BroadcastHelper.notify(BroadcastHelper.EVENT_CLOSE_SELF);
        }

        // Runs after either branch, so a back press that shows the hint or sends the close event
        // also closes an open drawer.
        DrawerLayout drawer = this.findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }

    }
}
