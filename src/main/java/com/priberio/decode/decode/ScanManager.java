/*
 * Process-wide registry of scan callbacks, plus setters that copy caller settings into static
 * Constants and SDKConfig fields. Three listener lists keep registration order, and each fire
 * method calls every registered listener in that order on the caller's thread. startScan loads
 * default settings and requests SDK authorization while SDKManager2.bool is false, then sends the
 * IMEI if one is set.
 */
package com.priberio.decode.decode;

import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.authorization.SDKManager2;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.configuration.SDKConfig;
import com.priberio.decode.network.SettingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责管理扫描后返回信息的回调与监听
 */
@NotProguard
public class ScanManager {

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialization makes that creation happen once across threads.
     */
    private static class ScanManagerHolder {
        public static ScanManager instance = new ScanManager();
    }

    private final String TAG = ScanManager.class.getSimpleName();
    /**
     * Each list keeps registration order and allows duplicates.
     */
    private List<ScanListener> listeners;
    private List<ScanCheckListener> scanCheckListeners;
    private List<ScanCodeListener> codeListeners;
    private static boolean isScan;

    private ScanManager() {
        listeners = new ArrayList<>();
        scanCheckListeners = new ArrayList<>();
        codeListeners = new ArrayList<>();
        isScan = false;
    }

    public static ScanManager getInstance() {
        return ScanManagerHolder.instance;
    }

    /**
     * Appends without a duplicate check, so a listener added twice is called twice per fire.
     */
    @NotProguard
    public void registerScanListener(ScanListener l) {
        listeners.add(l);
    }

    /**
     * remove takes out one occurrence; a listener that was never registered is ignored.
     */
    @NotProguard
    public void unRegisterScanListener(ScanListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    @NotProguard
    public void registerScanCheckListener(ScanCheckListener scanCheckListener) {
        scanCheckListeners.add(scanCheckListener);
    }

    @NotProguard
    public void unRegisterScanCheckListener(ScanCheckListener scanCheckListener) {
        if (scanCheckListeners.contains(scanCheckListener)) {
            scanCheckListeners.remove(scanCheckListener);
        }
    }

    /**
     * Iterates the list directly, so a listener that registers or unregisters from inside onScan
     * can make the ArrayList iterator throw ConcurrentModificationException.
     */
    public void fireListeners(int what, String result) {
        for (ScanListener l : listeners) {
            l.onScan(what, result);
        }
    }

    public void fireScanCheckListeners(String result) {
        for (ScanCheckListener scanCheckListener : scanCheckListeners) {
            scanCheckListener.onCheck(result);
        }
    }

    @NotProguard
    public void registerScanCodeListener(ScanCodeListener scanCodeListener) {
        codeListeners.add(scanCodeListener);
    }

    @NotProguard
    public void unRegisterScanCodeListener(ScanCodeListener scanCodeListener) {
        if (codeListeners.contains(scanCodeListener)) {
            codeListeners.remove(scanCodeListener);
        }
    }

    /**
     * Same pattern for code listeners: each is called with state, type and result in registration
     * order.
     */
    public void fireScanCodeListeners(int state, int type, String result) {
        for (ScanCodeListener scanCodeListener : codeListeners) {
            scanCodeListener.onSuccess(state, type, result);
        }
    }

    @NotProguard
    public int getScanType() {
        return -1;
    }

    @NotProguard
    public int getCodeType() {
        return -1;
    }

    @NotProguard
    public void setCodeType(int codeType) {
    }

    @NotProguard
    public void setScanType(int scanType) {
    }

    /**
     * 设置位置信息
     *
     * @param longitude 经度
     * @param latitude  纬度
     * @param address   地址
     */
    @NotProguard
    public void setLocation(double longitude, double latitude, String address) {
        // Written straight into static fields, with no range check on the coordinates.
        Constants.LocationInfo.longitude = longitude;
        Constants.LocationInfo.latitude = latitude;
        Constants.LocationInfo.address = address;
    }

    /**
     * 设置是否显示本地结果界面；true:显示结果界面;false:不显示结果界面
     *
     * @param isShowLocalResultView
     */
    @NotProguard
    public void setIsShowLocalResultView(boolean isShowLocalResultView) {
        Constants.IS_SHOW_LOCAL_RESULT_VIEW = isShowLocalResultView;
    }

    /**
     * 设置是否显示codeValue的view；true:显示码值view;false:不显示
     *
     * @param isShowCodeValueView
     */
    public void setIsShowCodeValueView(boolean isShowCodeValueView) {
        Constants.IS_SHOW_CODE_VALUE_VIEW = isShowCodeValueView;
    }

    /**
     * 是否自定义结果类
     *
     * @param scan_reslut_class
     */
    public void setScanReslutClass(Class scan_reslut_class) {
        Constants.scan_reslut_class = scan_reslut_class;
    }

    /**
     * 启动扫码
     */
    @NotProguard
    public void startScan() {
        // Defaults are loaded and authorization requested only while SDKManager2.bool is false,
        // using the static Constants.mContext.
        if (!SDKManager2.bool) {
            SettingManager.getInstance().loadDefaultSettings();
        }
        // The flag is read again, so authorization is requested only if loading the settings left
        // it false.
        if (!SDKManager2.bool) {
            SDKManager.getInstance().getSDKAuthorizaion(Constants.mContext);
        }
        //发送设备信息
        if (Constants.PhoneInfo.imei != null && Constants.PhoneInfo.imei.length() > 0) {
            // Runs only for a non-null, non-empty IMEI, independent of the flag above.
            SDKManager2.loadPhoneImei();
        }
    }

    @NotProguard
    public void stopScan() {
        // Clears both the static flag here and Constants.isScan; nothing else is stopped by this
        // method.
        isScan = false;
        Constants.isScan = false;
    }

    /**
     * 决定扫描完了之后UI是否关闭
     *
     * @param scanUiFinished 扫描完了之后UI是否关闭
     */
    @NotProguard
    public void setFinishScanUI(boolean scanUiFinished) {
        Constants.scanUiFinished = scanUiFinished;
    }

    /**
     * 设置基本信息
     *
     * @param userName
     * @param buildVersion
     */
    @NotProguard
    public void setBaseInfo(String userName, String buildVersion) {
        Constants.AppInfo.userName = userName;
        Constants.buildVersion = buildVersion;
    }

    /**
     * 设置网络连接状态。true:网络连接;false:网络未连接
     *
     * @param isNetConnected
     */
    @NotProguard
    public void setNetConnectState(boolean isNetConnected) {
        // This writes SDKConfig.isNetConnected; ImageDecode1.beginDecode tests
        // Constants.NetInfo.isHaveNet instead.
        SDKConfig.isNetConnected = isNetConnected;
    }
}
