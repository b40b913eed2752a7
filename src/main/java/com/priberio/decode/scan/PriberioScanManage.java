/*
 * Acts as the entry point that callers drive: it extends Scan for camera control and forwards
 * decode work to ScanOpenerationIml, extra caller data to AdditionMessageManage and preview
 * geometry to PreviewAssist. The expected order is registerScanListener, then init, then statScan,
 * and finally stopScan. init sets the flag that statScan checks. statScan resets the decoder,
 * starts ScanManager and opens the device. stopScan stops decoding, triggers the CodeParamsUtils
 * upload and closes the device. The scan mode and the screen info can be set at any time, and they
 * reach the same shared decoder.
 */
package com.priberio.decode.scan;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.TextureView;
import android.widget.ImageView;

import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ScanManager;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.addition.AdditionMessageManage;
import com.priberio.decode.scan.addition.AdditionScatteredMessage;
import com.priberio.decode.scan.assist.PreviewAssist;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.scan.scaninterface.DecodeOperation;
import com.priberio.decode.utils.CodeParamsUtils;
import com.priberio.lib.utils.log.LogUtil;

@NotProguard
public class PriberioScanManage extends Scan implements DecodeOperation
        , AdditionScatteredMessage {

    private final String TAG = PriberioScanManage.class.getSimpleName();
    private OnScanListener mOnScanListener;
    /**
     * Only init sets this flag. statScan refuses to run until it is true, while stopScan only logs
     * when it is false.
     */
    private boolean mIsInited = false;
    private ScanOpenerationIml mScanOpenerationIml = new ScanOpenerationIml();

    //  额外信息
    private AdditionScatteredMessage mAdditionScatteredMessage = new AdditionMessageManage();
    private PreviewAssist mPreviewAssist = new PreviewAssist();

    @NotProguard
    @Override
    public void init() {
        mIsInited = true;
        // initDevice receives the listener registered at this moment, so registerScanListener must
        // be called before init for the device to get it.
        initDevice(mOnScanListener);
        CodeParamsUtils.getInstance().init();
    }

    @NotProguard
    @Override
    public void stopDecode() {
        if (mScanOpenerationIml != null) {
            mScanOpenerationIml.stopDecode();
        }
        // The upload runs on every stopDecode, including the call made from stopScan, whether or
        // not the decode delegate exists.
        CodeParamsUtils.getInstance().uploadData();
    }

    @NotProguard
    @Override
    public void decodeReset() {
        if (mScanOpenerationIml != null) {
            LogUtil.i(TAG, "decodeReset");
            mScanOpenerationIml.decodeReset();
        }
    }

    @NotProguard
    @Override
    public void setScreenInfo(ScreenInfo screenInfo) {
        if (mScanOpenerationIml != null) {
            mScanOpenerationIml.setScreenInfo(screenInfo);
        }
    }

    @NotProguard
    @Override
    public void statScan(Activity activity, TextureView textureView) {
        if (!mIsInited) {
            Log.e("priberio", "PriberioScanManage 未被初始化");
            return;
        }
        if (activity == null || textureView == null) {
            Log.e("priberio", "textureView或activity为null");
            return;
        }
        // The reset comes first, so the decoder starts from a reset state before ScanManager
        // starts and the camera opens on the texture view.
        decodeReset();
        ScanManager.getInstance().startScan();
        openDevice(activity, textureView);
    }

    @NotProguard
    @Override
    public void stopScan() {
        // Unlike statScan, this method does not return here, so decoding is stopped and the device
        // closed even if init was never called.
        if (!mIsInited) {
            Log.e("priberio", "PriberioScanManage 未被初始化");
        }
        stopDecode();
        closeDevice();
    }

    @NotProguard
    @Override
    public void registerScanListener(OnScanListener onScanListener) {
        this.mOnScanListener = onScanListener;
        // The listener is stored for the later init call and also passed to the Scan base class
        // right away.
        setOnScanListener(onScanListener);
    }

    @NotProguard
    @Override
    public void unRegisterScanListerer(OnScanListener onScanListener) {
        // The argument is not compared, so any call clears the stored listener and the camera's.
        this.mOnScanListener = null;
        setOnScanListener(null);
    }

    @NotProguard
    @Override
    public boolean switchFlashlight(boolean isTurnOn) {
        return super.switchFlashlight(isTurnOn);
    }

    @NotProguard
    @Override
    public int setScanMode(int id) {
        if (mScanOpenerationIml == null) {
            return id;
        }
        // Ids 0, 1 and 2 select trace-source, anti-counterfeiting and QR modes. Any other id falls
        // back to trace-source, yet the id is still returned unchanged; for example,
        // setScanMode(7) sets mode 0 and returns 7.
        switch (id) {
            case 0:
                mScanOpenerationIml.tracSource();
                break;
            case 1:
                mScanOpenerationIml.antiCounterfeiting();
                break;
            case 2:
                mScanOpenerationIml.scanQr();
                break;
            default:
                mScanOpenerationIml.tracSource();
                break;
        }
        return id;
    }

    @NotProguard
    @Override
    public void setLocationDetails(double longitude, double latitude, String address) {
        if (mAdditionScatteredMessage != null) {
            mAdditionScatteredMessage.setLocationDetails(longitude, latitude, address);
        }
    }

    @NotProguard
    @Override
    public void setUserName(String userName) {
        if (mAdditionScatteredMessage != null) {
            mAdditionScatteredMessage.setUserName(userName);
        } else {
            Constants.AppInfo.userName = userName;
        }
    }

    @Override
    public void setAppInfo(AppInfo appinfo) {
        mAdditionScatteredMessage.setAppInfo(appinfo);
    }

    @Override
    public void setPhoneInfo(PhoneInfo phoneinfo) {
        mAdditionScatteredMessage.setPhoneInfo(phoneinfo);
    }

    /**
     * View sizes are 0 until layout has run, so this must be called after both views are measured.
     * The resulting ScreenInfo reaches the decoder through setScreenInfo.
     */
    public void setPreviewAssist(ImageView ivCapture, TextureView textureView) {
        if (mPreviewAssist == null) {
            return;
        }
        LogUtil.i(TAG, "setPreviewAssist");
        Log.e(TAG, "--------------imageView w:" + ivCapture.getWidth() + "---h:" + ivCapture.getHeight() + "--t:" + ivCapture.getTop() + "--l:" + ivCapture.getLeft() + "--------");
        setScreenInfo(mPreviewAssist.getScreenInfo(ivCapture, textureView));
    }

    public void getSDKAuthorization(Context context) {
        // A request is made only while the SDK reports no authorization, so calls made after
        // authorization succeeds do nothing.
        if (SDKManager.getInstance().isAuthorization()) {
            return;
        }
        SDKManager.getInstance().getSDKAuthorizaion(context);
    }

    public boolean isAuthorization() {
        return SDKManager.getInstance().isAuthorization();
    }
}
