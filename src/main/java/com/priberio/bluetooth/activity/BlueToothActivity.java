/*
 * Drives a Bluetooth screen that scans for nearby devices whose names contain a fixed substring,
 * lists them, connects to the one the user taps, and forwards codes scanned by the connected
 * device to a server. The scan callback feeds addBLDevice, which removes duplicates by address and
 * keeps two parallel lists that back the ListView. The connection callback reacts to pairing,
 * drops and failures by showing or hiding the paired panel and restarting the search. For each
 * scan result, sendCodeToPlatform either posts the code with location and phone details through
 * Retrofit and RxJava and opens a browser page on success, or, with no network, cuts out part of
 * the string and opens an offline screen. A one-shot location fix started in onCreate fills the
 * shared location fields that netSubmit reads.
 */
package com.priberio.bluetooth.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.priberio.bluetooth.adapter.BLDeviceAdapter;
import com.priberio.bluetooth.manager.BLDeviceSearchCallback;
import com.priberio.bluetooth.manager.BLStateCallback;
import com.priberio.bluetooth.manager.BlueDevice;
import com.priberio.bluetooth.manager.BlueToothManage;
import com.priberio.bluetooth.service.BluetoothLeService;
import com.priberio.bluetooth.util.BluetoothUtil;
import com.priberio.bluetooth.util.UIUtils;
import com.priberio.decode.code.model.CodeInfo;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.scan.result.GoodsDetails;
import com.priberio.lib.base.activity.BaseActivity;
import com.priberio.lib.net.RetrofitManage;
import com.priberio.lib.net.callback.NetCallback;
import com.priberio.lib.net.retrofit.RetrofitService;
import com.priberio.lib.net.rxjava.NetObserver;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lib.utils.log.LogUtil;
import com.priberio.lib.utils.toast.ToastUtil;
import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.activitys.BrowserActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * The flags mIsPairSucceed, mIsSearching and mIsClickSearchBtn together gate the UI handlers.
 * While a device is connected, search presses and list taps are ignored.
 */
public class BlueToothActivity extends BaseActivity {

    //设备名
    private static final String DEFALUT_BULE_DEVICENAME = "QCC";

    /**
     * The click handler reads the checkbox's selected flag, not its checked flag. Only
     * chkBLSwitchState sets the selected flag, and it keeps both flags in step.
     */
    private CheckBox mChkBlSwitch;

    private LinearLayout mLLayoutUsableDevice;

    private ListView mLVDevice;
    private BLDeviceAdapter mBlDeviceAdapter;
    /**
     * Holds the addresses of the devices in mBLDeviceArrayList and is used to reject repeat scan
     * hits. The click handler, refreshBlDeviceList, clearBLDeviceList and removePairedSucceed
     * clear or trim both lists together.
     */
    private ArrayList<String> deviceList = new ArrayList<String>();

    private LinearLayout mLlPaired;

    private TextView mTvPairedName;

    private TextView mTvNativeBLName;

    private TextView mTvServiceHint;

    private LinearLayout btn_bluethooth_help;
    private LinearLayout btn_bluethooth_search;
    private LinearLayout btn_bluethooth_about;
    private TextView btn_bluethooth_search_tv;

    /**
     * Set by the search button and cleared by the first result after it, by the stop press, or when
     * Bluetooth starts turning off.
     */
    private boolean mIsClickSearchBtn = false;

    /**
     * One listener serves the title search button, the Bluetooth switch and the connected-device
     * row, and chooses the branch by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_btn_other: // 搜索按钮
                    // While a device is connected, the search button does nothing, so the list is
                    // not wiped under an active connection.
                    if (mIsPairSucceed) {
                        return;
                    }
                    // With Bluetooth off there is nothing to scan, so the press is ignored and no
                    // request to turn it on is made.
                    if (!isDeviceOpen()) {
                        return;
                    }
                    // The stop label stops the search.
                    if (mIsClickSearchBtn) {
                        mIsClickSearchBtn = false;
                        stopSearch();
                        btnSeatchState(false);
                        break;
                    }
                    // A scan that is already running, such as the one started from initData, is
                    // kept and not started a second time. The list is still emptied so that
                    // results fill it again from scratch.
                    if (!mIsSearching) {
                        startSearchDevice();
                    }
                    mBLDeviceArrayList.clear();
                    deviceList.clear();
                    mBlDeviceAdapter.notifyDataSetChanged();
                    // With this flag set, the first result the scan callback adds switches the
                    // label back from stop to search.
                    mIsClickSearchBtn = true;

                    btnSeatchState(true);

                    break;

                case R.id.cb_switch_of_blue_tooth: //打开蓝牙开关
                    // The checkbox has already toggled its checked state when onClick runs. The
                    // selected flag, which only chkBLSwitchState changes, therefore still holds
                    // the state from before the tap.
                    if (mChkBlSwitch.isSelected()) {
                        chkBLSwitchState(false);
                        closeBLDevice();
                        // When a device is connected, the device list and its panel are left as
                        // they are here.
                        if (!mIsPairSucceed) {
                            closeBLDevice();
                            clearBLDeviceList();
                            isLLayoutUsableDeviceShow(false);
                        }
                    } else {
                        // onActivityResult handles the BlueToothManage.REQUEST_ENABLE_BT result.
                        // It syncs the switch and, on acceptance, starts the search.
                        openBLDevice();
                    }
                    break;

                case R.id.rl_connected_service_btn: // 已连接设备点击事件
                    // Reads the selected device that the list tap stores, and passes it to the
                    // detail screen as a Parcelable together with the voltage from the manager.
                    BluetoothDevice bluetoothDevice = mBlueToothManage.getSelectedBlueToothDevice().device;

                    Intent intent = new Intent(BlueToothActivity.this, BluetoothDetailActivity.class);
                    intent.putExtra(DEVICE_VOLTAGE, mBlueToothManage.getBLVoltage());
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(DEVICE_OBJECT, bluetoothDevice);
                    intent.putExtras(bundle);

                    // Request code 200 sends the result to otherBLActivityResult.
                    // networkUnsusalDispose uses the same code for the offline screen, so its
                    // results arrive there too.
                    startActivityForResult(intent, 200);
                    break;
            }
        }
    };


    private BluetoothLeService mBLService; // 蓝牙uart 服务
    public static final String DEVICE_NAME = "bluetooth_device_name";
    public static final String DEVICE_VOLTAGE = "bluetooth_device_voltage";
    public static final String DEVICE_ADDRESS = "bluetooth_device_address";
    public static final String DEVICE_OBJECT = "bluetooth_device_object";

    /**
     * Tracks only the scans started and stopped through this activity's startSearchDevice and
     * stopSearch.
     */
    private boolean mIsSearching = false;
    /**
     * Created in initLvDevice and passed to the adapter. Indexes here are the ListView positions
     * that the item click uses, so the list must change only together with notifyDataSetChanged.
     */
    private ArrayList<BlueDevice> mBLDeviceArrayList;
    /**
     * Scan callback: it drops devices with no usable name, wraps the rest with their signal
     * strength, and hands them to addBLDevice.
     */
    private BLDeviceSearchCallback mLeScanCallback = new BLDeviceSearchCallback() {
        @Override
        public void bLDeviceSearch(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Names that are null, empty or the literal text "null" are skipped, so addBLDevice
            // can call getName without a null check.
            if (null == device || null == device.getName() || device.getName().equals("null") ||
                    device.getName().equals("")) {
                return;
            }

            BlueDevice blueDevice = new BlueDevice();
            blueDevice.device = device;
            blueDevice.rssi = rssi;

            addBLDevice(blueDevice); // 添加搜索到的设备

            // After a search press, the first callback that finds the list non-empty resets the
            // title to search. The stop label therefore shows only until something is found.
            if (mIsClickSearchBtn && mBLDeviceArrayList.size() > 0) {
                mIsClickSearchBtn = false;
                btnSeatchState(false);
            }

        }

        /**
         * 蓝牙设备state监听
         */
        @Override
        public void bLStateChanged(int state) {
            // Only the off and turning-off transitions are handled here. The result of turning
            // Bluetooth on comes back through onActivityResult.
            switch (state) {

                // 蓝牙关闭
                case BluetoothAdapter.STATE_OFF:

                    // ListView 列表不可见
                    isLLayoutUsableDeviceShow(false);
                    // 蓝牙开关设置为关闭状态
                    chkBLSwitchState(false);
                    // 清空蓝牙设备列表和设备列表名字
                    clearBLDeviceList();
                    // 设置已连接设备为隐藏状态
                    bLPairedState(false);
                    break;

                // 蓝牙正在关闭
                case BluetoothAdapter.STATE_TURNING_OFF:
                    // During turning-off, the hint is hidden and the search button is reset before
                    // STATE_OFF later clears the list and the panels.
                    tvServiceHintState(false);
                    mIsClickSearchBtn = false;
                    btnSeatchState(false);
                    break;
                default:
                    break;
            }
        }
    };

    private boolean mIsPairSucceed = false; // 是否已连接
    private BlueToothManage mBlueToothManage;

    /**
     * These connection callbacks are passed to the manager with each connect call. After pairing,
     * the waiting dialog is dismissed only in onBLCommunicationSucceed, not in onBLPairSucceed.
     */
    private BLStateCallback mBlStateCallback = new BLStateCallback() {
        @Override
        public void onBLDropped(String code) {
            // A drop clears the pair flag, hides the paired panel, opens the failure screen and
            // restarts the search from an empty list. The popup hint appears only for the drop
            // code and the status-133 code.
            mIsPairSucceed = false;

            disShowWaitingDialog();

            if (BluetoothLeService.ACTION_GATT_DROPPED.equals(code) || BluetoothLeService.GATT_STATUS_133.equals(code)) {
                blueToothConnectHint("蓝牙断开");
            }

            bLPairedState(false);
            NoconnectBlueTooth();
            refreshBlDeviceList();
        }

        @Override
        public void onBLPairSucceed() { // 连接成功
            // The connected device is removed from the available list so it is not offered twice.
            // From now on the flag blocks search presses and list taps.
            mIsPairSucceed = true;
            removePairedSucceed();
            bLPairedState(true);
        }

        @Override
        public void onBLCommunicationSucceed() {
            // After pairing, the waiting dialog stays up until communication is confirmed here.
            disShowWaitingDialog();
        }

        @Override
        public void onBLConnectFailure(String code) {
            Log.d("devlog", "onBLConnectFailure: " + code);
            disShowWaitingDialog();
            //密码错误
            if (BluetoothLeService.ACTION_PWD_ERROR.equals(code)) {
                blueToothConnectHint("密码错误");
            } else {
                blueToothConnectHint("连接失败");
            }
        }

        @Override
        public void onBLScanCodeResult(String result) {
            // Each code the device scans is forwarded. sendCodeToPlatform drops it while an
            // earlier code is still being handled.
            sendCodeToPlatform(result);
        }
    };

    private AlertDialog loadDialog = null;
    private ArrayList<Integer> mList = new ArrayList<Integer>();

    private final String TAG = BlueToothActivity.class.getSimpleName();
    private NetObserver mNetObserver;
    private Disposable mDisposable;
    /**
     * Guards against overlapping submissions. It is set when sendCodeToPlatform starts, and reset
     * on the offline path, on the empty-result path, and in onResponse and onError.
     */
    private boolean mIsDealDataing = false;
    private RetrofitManage mRetrofitManage = new RetrofitManage();

    /**
     * Order matters here. The location client must exist before startLocation runs. initUI must
     * come before initData, because initData fills and attaches an adapter to views that initUI
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        initAmapLocation();
        initUI();
        initData();
        startLocation();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * A new intent reuses this instance. The pair flag and the paired panel are reset, while the
     * device list and any running scan are left as they are.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //清理连接状态
        mIsPairSucceed = false;
        bLPairedState(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The waiting dialog is dismissed whenever this screen stops being visible, for example
        // when NoconnectBlueTooth opens the failure screen on top of it.
        disShowWaitingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the scan, receiver and service binding set up in initBL and getBLDeviceList,
        // and a submission still in flight.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mBlueToothManage.stopSearch();
        mBlueToothManage.unRegisterBLReceiver();
        mBlueToothManage.unBLBindService();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 200:
                otherBLActivityResult(resultCode);
                break;
            case BlueToothManage.REQUEST_ENABLE_BT: // 打开系统蓝牙开关
                // If the user accepts, the list panel is shown and a scan begins. If the user
                // refuses, the switch is only unticked.
                if (resultCode == RESULT_OK) {
                    chkBLSwitchState(true);
                    isLLayoutUsableDeviceShow(true);
                    getBLDeviceList();
                } else {
                    chkBLSwitchState(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A drop reported by the detail screen only shows a hint and hides the paired panel, and
     * Bluetooth stays on. An explicit disconnect also hides the list, unticks the switch and
     * empties both lists, without calling closeBLDevice.
     */
    private void otherBLActivityResult(int result) {
        switch (result) {
            case BluetoothDetailActivity.RESULT_DROPPED: // 蓝牙断开
                mIsPairSucceed = false;
                blueToothConnectHint("蓝牙断开了");
                bLPairedState(false);

                break;
            case BluetoothDetailActivity.RESULT_DISCONNECTED:// 点击了断开连接
                mIsPairSucceed = false;
                isLLayoutUsableDeviceShow(false);
                chkBLSwitchState(false);
                clearBLDeviceList();
                bLPairedState(false);
                break;
            default:
                break;
        }
    }

    @SuppressLint("ResourceType")
    private void initUI() {
        //标题
        initBackToolbar("蓝牙");
        Button btnOther = getTitleButton();
        btnOther.setVisibility(View.VISIBLE);
        btnOther.setText("搜索");
        btnOther.setBackground(getResources().getDrawable(R.drawable.shape_primary_bg));
        btnOther.setTextColor(getResources().getColor(R.color.corey_background_color));
        btnOther.setOnClickListener(onClickListener);

        // 蓝牙开关
        mChkBlSwitch = ((CheckBox) findViewById(R.id.cb_switch_of_blue_tooth));
        mChkBlSwitch.setOnClickListener(onClickListener);

        // 可用设备
        mLLayoutUsableDevice = ((LinearLayout) findViewById(R.id.ll_available_services));

        // 设备列表
        mLVDevice = ((ListView) findViewById(R.id.lv_service_list));

        // 已配对
        mLlPaired = ((LinearLayout) findViewById(R.id.ll_paired_service));

        // 已配对设备名字及地址
        mTvPairedName = ((TextView) findViewById(R.id.tv_connected_service_name));

        // 本机设备名称
        mTvNativeBLName = ((TextView) findViewById(R.id.tv_name_of_service));

        // 搜索中
        mTvServiceHint = ((TextView) findViewById(R.id.tv_hints_in_red));

        RelativeLayout pairService = ((RelativeLayout) findViewById(R.id.rl_connected_service_btn));
        pairService.setOnClickListener(onClickListener);

        // Taps are ignored while connected. Otherwise the scan stops before the connect call, and
        // the tapped entry is stored as the selected device, which removePairedSucceed and
        // bLPairedState read after a successful pair.
        mLVDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mIsPairSucceed) {
                    BlueDevice blueDevice = mBLDeviceArrayList.get(position);

                    if (null == blueDevice || null == blueDevice.device) {
                        return;
                    }

                    stopSearch();
                    connectBLDevice(blueDevice.device);
                    mBlueToothManage.setSelectedDeviceInfo(blueDevice);
                }


            }
        });
    }

    /**
     * initBL must run first, because every later step uses the manager. initWidgetState creates
     * the list and adapter before getBLDeviceList can start a scan whose results addBLDevice
     * writes into them.
     */
    private void initData() {
        initBL();
        setLocalBlueTooth();
        initWidgetState();
        getBLDeviceList();
    }

    private void setLocalBlueTooth() {
        String name = BluetoothAdapter.getDefaultAdapter().getName();
        mTvNativeBLName.setText(name);
    }

    /**
     * The state receiver is registered at once. onDestroy removes it and unbinds the service.
     */
    private void initBL() {
        mBlueToothManage = new BlueToothManage(mContext, this);
        mBlueToothManage.initBlueTooth();
        mBlueToothManage.registerBLReceiver();
    }

    /**
     * Scanning starts only if the adapter is already on. Otherwise the user turns it on with the
     * switch, and onActivityResult calls this method again.
     */
    private void getBLDeviceList() {
        if (mBlueToothManage.isBLOpen()) { //如果是打开状态就开始搜索
            tvServiceHintState(true); // 显示搜索提示
            startSearchDevice();
        }
    }

    //添加搜索到的设备
    private void addBLDevice(BlueDevice device) {
        // Adds a device only if its address is new and its name contains DEFALUT_BULE_DEVICENAME.
        // For example, a second hit from the same address with a different signal strength is
        // ignored, so the list keeps the signal strength of the first hit.
        if (null == device) {
            return;
        }

        if (!deviceList.contains(device.device.getAddress()) && device.device.getName().indexOf(DEFALUT_BULE_DEVICENAME)!=-1) {
            deviceList.add(device.device.getAddress());
            mBLDeviceArrayList.add(device);
            // The list is sorted after each insert using BlueDevice's own ordering. Positions can
            // therefore shift, and taps always index the sorted order.
            Collections.sort(mBLDeviceArrayList);
            if (mBLDeviceArrayList.size() > 0) {
                // The list has at least one entry after an insert, so the searching hint hides on
                // the first match.
                tvServiceHintState(false); // 隐藏搜索提示
            }
            mBlDeviceAdapter.notifyDataSetChanged();
        }
    }

    private void initWidgetState() {
        // The switch and the list panel both start from the adapter's current on or off state.
        chkBLSwitchState(mBlueToothManage.isBLOpen()); // 蓝牙开关状态
        isLLayoutUsableDeviceShow(mBlueToothManage.isBLOpen());
        initLvDevice();
    }

    private void initLvDevice() {
        mBLDeviceArrayList = new ArrayList<BlueDevice>();
        mBlDeviceAdapter = new BLDeviceAdapter(mContext, mBLDeviceArrayList);
        mLVDevice.setAdapter(mBlDeviceAdapter);
    }

    private void isLLayoutUsableDeviceShow(boolean isShow) {
        if (isShow) {
            mLLayoutUsableDevice.setVisibility(View.VISIBLE);
        } else {
            mLLayoutUsableDevice.setVisibility(View.GONE);
        }
    }

    private void btnSeatchState(boolean isSearch) {
        if (isSearch) {
            getTitleButton().setText("停止");
        } else {
            getTitleButton().setText("搜索");
        }
    }

    /**
     * The click handler reads the selected flag, so the selected and checked flags must be set
     * together.
     */
    private void chkBLSwitchState(boolean isOpen) {
        if (isOpen) {
            mChkBlSwitch.setSelected(true);
            mChkBlSwitch.setChecked(true);
        } else {
            mChkBlSwitch.setSelected(false);
            mChkBlSwitch.setChecked(false);
        }
    }

    private void tvServiceHintState(boolean isShow) {
        if (isShow) {
            mTvServiceHint.setVisibility(View.VISIBLE); // 显示搜索提示
        } else {
            mTvServiceHint.setVisibility(View.GONE);
        }
    }

    /**
     * Empties both lists and starts a new scan. It is called after a drop and when a hint popup is
     * closed.
     */
    private void refreshBlDeviceList() {
        mBLDeviceArrayList.clear();
        deviceList.clear();
        mBlDeviceAdapter.notifyDataSetChanged();
        startSearchDevice();

    }

    /**
     * Shows the selected device as "name(address)", for example "QCC01(00:11:22:33:44:55)". Hiding
     * the panel also clears the text, and netSubmit sends this text as the device name.
     */
    private void bLPairedState(boolean isPaired) {
        if (isPaired) {
            mLlPaired.setVisibility(View.VISIBLE);
            BlueDevice selectedBlueToothDevice = mBlueToothManage.getSelectedBlueToothDevice();
            if (null != selectedBlueToothDevice && null != selectedBlueToothDevice.device) {
                String name = selectedBlueToothDevice.device.getName();
                mTvPairedName.setText(name + "(" + selectedBlueToothDevice.device.getAddress() + ")");
            }

        } else {
            mLlPaired.setVisibility(View.GONE);
            mTvPairedName.setText("");
        }
    }

    // 清除配对成功的设备
    private void removePairedSucceed() {
        // Removes the selected entry from both lists. It relies on the list tap having stored an
        // entry taken from mBLDeviceArrayList.
        BlueDevice blueDevice = mBlueToothManage.getSelectedBlueToothDevice();
        if (deviceList.contains(blueDevice.device.getAddress())) {
            mBLDeviceArrayList.remove(blueDevice);
            deviceList.remove(blueDevice.device.getAddress());
            mBlDeviceAdapter.notifyDataSetChanged();
        }
    }

    // 清除设备列表
    private void clearBLDeviceList() {
        mBLDeviceArrayList.clear();
        deviceList.clear();
        mBlDeviceAdapter.notifyDataSetChanged();
    }

    // 蓝牙设备是否打开
    private boolean isDeviceOpen() {
        return mBlueToothManage.isBLOpen();
    }

    /**
     * 开始搜索
     */
    private void startSearchDevice() {
        mIsSearching = true;
        mBlueToothManage.startSearchDevice(mLeScanCallback);
    }

    /**
     * 搜索停止
     */
    private void stopSearch() {
        mIsSearching = false;
        mBlueToothManage.stopSearch();
    }

    /**
     * 打开蓝牙设备
     */
    private void openBLDevice() {
        mBlueToothManage.openBLDevice();
    }

    /**
     * 关闭蓝牙设备
     */
    private void closeBLDevice() {
        mBlueToothManage.closeBLDevice();
    }

    /**
     * 连接设备
     */
    private boolean connectBLDevice(BluetoothDevice device) {
        // The waiting dialog is shown whatever the connect call returns. The connection callbacks
        // dismiss it.
        boolean result = mBlueToothManage.connectBLDevice(device, mBlStateCallback);

        showWaitingDialog("正在连接...");

        return result;
    }


    /**
     * 等待加载对话框
     */
    protected void showWaitingDialog(String msg) {
        // Any earlier dialog is dismissed first so only one shows at a time. The new one ignores
        // touches outside it and is kept in loadDialog for disShowWaitingDialog.
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
        // 获取布局
        LayoutInflater inflate = LayoutInflater.from(mContext);
        View layout = inflate.inflate(R.layout.log_wait_dialog, null);

        ImageView mImageView = (ImageView) layout.findViewById(R.id.imageview_load);
        TextView mTextView = (TextView) layout.findViewById(R.id.tv_newversion_content);
        mTextView.setText(msg);

        Animation circle_anim = AnimationUtils.loadAnimation(mContext, R.anim.dialog_loading_animation);
        // 为加载动画设置匀速Interpolator
        circle_anim.setInterpolator(new LinearInterpolator());
        //使用ImageView显示动画
        mImageView.startAnimation(circle_anim);

        loadDialog = new AlertDialog.Builder(mContext).create();
        loadDialog.setView(layout, 0, 0, 0, 0);
        loadDialog.setCanceledOnTouchOutside(false);

        loadDialog.show();
    }

    protected void disShowWaitingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    /**
     * 显示警告加载对话框
     */
    private void showWaringBluethoohDialog() {
        // Both the back key and onFinish lead here. Without a connection the screen closes at
        // once; with one, the user must confirm first.
        if (!mIsPairSucceed) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确定要断开蓝牙连接吗？").setTitle("提示").setIcon(
                    android.R.drawable.ic_dialog_alert).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * 初始化popup window
     */
    private PopupWindow getPopupWindow(View mView) {
        // The popup is full-screen and focusable with a transparent background, so it covers the
        // screen and a touch outside its content dismisses it.
        PopupWindow mPopupWindow = new PopupWindow(mView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        mPopupWindow.update();
        return mPopupWindow;
    }


    /**
     * Shows a full-screen hint popup with the given text. Its confirm button dismisses the popup
     * and restarts the search through refreshBlDeviceList.
     */
    private void blueToothConnectHint(String hint) {
        // 获取布局
        LayoutInflater inflate = LayoutInflater.from(mContext);

        View layout = inflate.inflate(R.layout.popuwindow_bluetooth_hint, null);
        final PopupWindow popupWindow = getPopupWindow(layout);
        popupWindow.showAtLocation(getLayoutInflater().inflate(
                R.layout.activity_bluetooth, null),
                Gravity.CENTER, 0, 0);

        TextView tipText = (TextView) layout.findViewById(R.id.tv_bluetooth_connected_tip);
        tipText.setText(hint);
        Button mCloseBtn = ((Button) layout.findViewById(R.id.btn_connected_confirm));
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                refreshBlDeviceList();
            }
        });
    }


    /**
     * --------   用于提交平台的一些代码                  ------------
     *
     */


    /*
     * 提交到平台
     * */
    public void sendCodeToPlatform(String scanResult) {
        if (mIsDealDataing) {
            return;
        }
        mIsDealDataing = true;

        // BluetoothUtil.getTwoScanResult splits the raw result. Index 0 is posted when online, and
        // index 1 is passed to the offline screen.
        String[] scanResultArr = BluetoothUtil.getTwoScanResult(scanResult);
        if (null == scanResultArr || scanResultArr.length == 0) {
            mIsDealDataing = false;
            ToastUtil.show(mContext, "null == scanResultArr || scanResultArr.length == 0");
            return;
        }
        //网络是否可用
        boolean isNetOk = SystemUtil.isNetOk(this);

        // Offline, the flag is reset at once because no request is pending. The code list and the
        // waiting dialog are then cleared before the offline screen opens.
        if (!isNetOk) {
            //清空Runtime List
            mIsDealDataing = false; //用于网络异常和恢复
            clearScanCodeList();
            networkUnsusalDispose(scanResultArr[1]);
        } else {
            if (null == scanResult) {
                return;
            }

            String resultCode = scanResultArr[0];
            netSubmit(resultCode);

        }
    }

    private void clearScanCodeList() {
        mList.clear();
        disShowWaitingDialog();
    }

    /**
     * Builds a CodeInfo from the code and the shared location, phone and app fields as they are at
     * call time, so a later location fix is not included. Latitude and longitude become strings
     * through concatenation, for example 31.2 becomes "31.2".
     */
    private void netSubmit(final String code) {
        LogUtil.d("devlog", "result: " + code +
                Constants.LocationInfo.address + Constants.LocationInfo.latitude + Constants.LocationInfo.longitude);
        final CodeInfo codeInfo = new CodeInfo();
        codeInfo.setCode(code);
        codeInfo.setTimestamp("" + System.currentTimeMillis());
        codeInfo.setScantype("" + ScanType.qr.getValue());
        codeInfo.setAddr(Constants.LocationInfo.address);//地址
        codeInfo.setLat("" + Constants.LocationInfo.latitude);
        codeInfo.setLon("" + Constants.LocationInfo.longitude);

        codeInfo.setImei(Constants.PhoneInfo.imei);
        codeInfo.setBrand(Constants.PhoneInfo.brand);
        codeInfo.setModel(Constants.PhoneInfo.model);
        codeInfo.setOstype(Constants.PhoneInfo.ostype);
        codeInfo.setModel(Constants.PhoneInfo.model);


        //部分特定数据
        String dviceName = mTvPairedName.getText().toString().trim();
        codeInfo.setDviceName(dviceName);
        String packagename = Constants.AppInfo.packagename;
        codeInfo.setPackgename(packagename);
        codeInfo.setSuntechkey(Constants.AppInfo.sunkey);
        // A null or empty user name is replaced by "-1" in the shared constants themselves, so
        // later submissions also send "-1".
        if (null == Constants.AppInfo.userName || Constants.AppInfo.userName.length() == 0) {
            Constants.AppInfo.userName = "-1";
        }

        codeInfo.setUserid(Constants.AppInfo.userName);
        codeInfo.setOsversion(Constants.PhoneInfo.osVersion);


        codeInfo.setLang(Constants.AppInfo.lang);

        RetrofitService retrofitService = mRetrofitManage.createService();
        String urlPath = "plugins/scan";
        LogUtil.d("devlog", "urlPath: " + urlPath);
        LogUtil.d("devlog", "codeInfo: " + codeInfo.model + "- " + codeInfo.getAddr() + " -" + codeInfo.getBrand() +
                " - " + codeInfo.getCode() + " -  " + codeInfo.getCounterfeit() + " -  " + codeInfo.getDviceName() +
                " -  " + codeInfo.getPackgename() + " -  " + codeInfo.getCounterfeit() +
                " -  " + codeInfo.getUserid() + " -  " + codeInfo.getSdkVersion());

        // Posts the CodeInfo as JSON to the relative path plugins/scan through the service from
        // RetrofitManage.
        Observable<Response<ResponseBody>> call = retrofitService.postJsonNet(urlPath, codeInfo);
        //订阅访问网络
        mNetObserver = new NetObserver(new NetCallback() {
            @Override
            public void onResponse(String dataJson) {
                //在这里进行数据的解析等工作
                LogUtil.d("devlog", "dataJson: " + dataJson);
                mIsDealDataing = false;

                GoodsDetails goodsDetails = JSON.parseObject(dataJson, GoodsDetails.class);
                if (null != goodsDetails) {
                    // The server's erpip field is formatted by UIUtils. An empty result means no
                    // trace page is opened, and the server's message is shown as a toast instead.
                    String code = UIUtils.formateYunCode(goodsDetails.getErpip());

                    Log.d(TAG, "onScanResult code --> " + code);
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.show(BlueToothActivity.this, goodsDetails.getMsg() + "");
                    } else {
                        // For example, code "ABC", lat "31.2", lng "121.5" and addr "X" give
                        // "code=ABC&m=code&type=&lat=31.2&lng=121.5&addr=X". The type parameter is
                        // left empty.
                        String detailUrl = "code=" + code + "&m=code&type=" + "&lat=" + codeInfo.getLat() + "&lng=" + codeInfo.getLon() + "&addr=" + codeInfo.getAddr();
                        String url = "https://trace.example/trace/?" + detailUrl;

                        Intent intent = new Intent(BlueToothActivity.this, BrowserActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url", url);
                        BlueToothActivity.this.startActivity(intent);
                    }

                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
            }

            @Override
            public void onError(Throwable e) {
                mIsDealDataing = false;
                ToastUtil.show(BlueToothActivity.this, "请求失败，请检查网络！");
            }
        });

        // The request runs on the IO scheduler. The callbacks touch views, so they are delivered
        // on the main thread.
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mNetObserver);
    }

    /**
     * Only the value from codeValueCutOut reaches the offline screen, under "resultString", with
     * this class's simple name as COME_FROM. Request code 200 sends that screen's result to
     * otherBLActivityResult.
     */
    public void networkUnsusalDispose(String scanResult) {
        String cutValue = codeValueCutOut(scanResult);

        String wuliuma = scanResult.substring(0, 14);
        String jianmahou = wuliuma.substring(0, wuliuma.indexOf("."));

        String meiguomamas = wuliuma.substring(4);
        String meiguoma = meiguomamas.substring(0, meiguomamas.indexOf("."));

        Intent intent = new Intent(this, NetworkUnusalActivity.class);

        Log.e(TAG, scanResult);

        intent.putExtra("resultString", cutValue);
        intent.putExtra("COME_FROM", TAG);
        startActivityForResult(intent, 200);
    }

    /*
     * 二维码 code值截取
     * */
    public String codeValueCutOut(String scanResult) {

        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(scanResult) || scanResult == null) {
            return scanResult;
        } else {
            // Drops the first 14 characters and keeps the text before the next '.'. For example,
            // "ABCDEFGHIJKLMN123.x" becomes "123.x" and then "123".
            String cutValue = scanResult.substring(14, scanResult.length());
            return cutValue.substring(0, cutValue.indexOf("."));
        }
    }

    /*
     * 蓝牙失败提示
     * */
    private void NoconnectBlueTooth() {
        // Called on every drop. It dismisses the waiting dialog, then opens the failure screen on
        // top of this one.
        disShowWaitingDialog();

        Intent intent = new Intent(BlueToothActivity.this, BlueToothUnusalActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sent to the confirm dialog, so the default back handling never
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showWaringBluethoohDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onFinish() {
        // The same confirm path as the back key, so closing from the toolbar also asks first when
        // connected.
        showWaringBluethoohDialog();
    }

    /**
     * --------   定位相关                  ------------
     */

    public AMapLocationClient mLocationClient = null;
    /**
     * Only a successful fix, with error code 0, overwrites the shared location fields. A failed
     * fix leaves the earlier values, and netSubmit still sends them.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation.getErrorCode() == 0) {
                Constants.LocationInfo.latitude = amapLocation.getLatitude();
                Constants.LocationInfo.longitude = amapLocation.getLongitude();
                Constants.LocationInfo.address = amapLocation.getAddress();

                Log.d("devlog", "扫码定位：" + amapLocation.getLatitude() + amapLocation.getAddress() + amapLocation.getLongitude());
            }
        }
    };
    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;


    private void initAmapLocation() {
        // The client is built on the application context and set up for a single high-accuracy
        // fix, with mock locations turned off.
        mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving低功耗模式，Device_Sensors仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(5000);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Called only from onCreate, so the location is requested once each time this screen is
     * created.
     */
    private void startLocation() {
        // 启动定位
        mLocationClient.startLocation();
    }
}
