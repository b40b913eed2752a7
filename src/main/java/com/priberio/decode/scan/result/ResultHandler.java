/*
 * Receives scan results as messages on the main thread and routes each one to the registered
 * listener as a QR success, a non-QR success or an error, chosen from the result text, scan type
 * and state. It also counts messages in roughly one-second windows and writes that count into the
 * result that closes a window. stopHandler detaches the listener, after which messages only
 * advance the counter.
 */
package com.priberio.decode.scan.result;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.lib.utils.log.LogUtil;

/**
 * 描述： 处理二维码详情
 */
public class ResultHandler extends Handler {


    private static final String TAG = "ResultHandler";
    private OnScanListener mOnScanListener;

    /**
     * Only the message that ends a window resets these two fields, and count does not include that
     * message.
     */
    long startTime = System.currentTimeMillis();//计数周期开始时间
    int   count    = 0;

    public ResultHandler(OnScanListener onScanListener) {
        // Bound to the main looper, so listener callbacks run on the UI thread whatever thread
        // sends the message.
        super(Looper.getMainLooper());
        this.mOnScanListener = onScanListener;
    }

    public void setOnScanListener(OnScanListener onScanListener) {
        this.mOnScanListener = onScanListener;
    }

    @Override
    public void handleMessage(Message msg) {
        ScanResult scanResult = (ScanResult) msg.obj;
        long now = System.currentTimeMillis();
        // Whole seconds: 999 ms gives 0 and 1000 ms gives 1. Messages between 0 and 999 ms raise
        // count to N; a message at 1000 ms stamps N into codeCount and restarts count at 0.
        long diff = (now-startTime)/1000;
        if(diff>=1){//大于1秒
            startTime =  now;
            if(scanResult!=null && scanResult.codeInfo!=null){
                scanResult.codeInfo.codeCount = count;
            }
            count = 0;
        }else{
            count++;
        }
        // Counting happens before this check, so null results and messages after stopHandler still
        // tick the counter.
        if(mOnScanListener==null || scanResult==null){
            return;
        }

        String result = scanResult.result;  //code码
        int type = scanResult.scanType; //扫码类型
        int state = scanResult.state;

        if(result==null){
            mOnScanListener.onError(scanResult);
            LogUtil.i(TAG,"onError result = null state:"+state);
        }else{//有数据
            // Type 2 takes the QR branch; any other type is checked against the other success
            // state.
            if(type==2){
                if(OnScanListener.QRCODE_SUCCESS==state){
                    mOnScanListener.onScanQr(scanResult);
                }else{
                    mOnScanListener.onError(scanResult);
                    LogUtil.i(TAG,"onError");
                }
            }else{
                if(state==OnScanListener.QCCODE_SUCCESS){
                    mOnScanListener.onScanPriberio(scanResult);

                    LogUtil.i(TAG,"onScanPriberio");
                }else{
                    mOnScanListener.onError(scanResult);
                    LogUtil.i(TAG,"onError 1 state:"+state);
                }
            }

        }

    }

    public void stopHandler(){
        mOnScanListener = null;
    }
}
