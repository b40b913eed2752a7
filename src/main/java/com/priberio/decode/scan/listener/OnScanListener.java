/*
 * Defines the callback contract for scan outcomes: non-QR decodes go to onScanPriberio, QR decodes
 * to onScanQr and failures to onError, each with a ScanResult. The int constants are status codes.
 * Values from -1 to 3 describe outcomes, and values from 10001 upward mark error or info kinds.
 */
package com.priberio.decode.scan.listener;

import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.scan.result.ScanResult;

@NotProguard
public interface OnScanListener {
    int FAIL = -1;
    int QCCODE_SUCCESS = 0;
    int QRCODE_SUCCESS = 1;
    int QCCODE_LOADED = 2;
    /**
     * QCCODE 码内容未加载
     */
    int QCCODE_UNLOADED = 3;

    /**
     * 编码模式错误
     */
    int SCAN_MODE_ERROR = 10001;
    /**
     * 无法连接到服务器，请检查网络
     */
    int NO_NETWORK_EXCEPTION = 10002;
    int PRIBERIO_KEY_ERROR = 10003;
    int LOCATION_ERROR = 10004;
    /**
     * 错误的编码模式
     */
    int SCAN_MODE_EXCEPTION = 10005;
    /**
     * 错误的结果
     */
    int SCAN_RESULT_EXCEPTION = 10006;
    /**
     * 结果码
     */
    int SCAN_RESULT_CODECOPY = 10007;
    /**
     * 测试数据
     */
    int TEST_INFO = 10008;

    /**
     * 除二维码以外的解码结果
     */
    void onScanPriberio(ScanResult scanResult);


    /**
     * 二维码码类型回调
     */
    void onScanQr(ScanResult scanResult);

    /**
     * 扫码失败
     */
    void onError(ScanResult scanResult);
}
