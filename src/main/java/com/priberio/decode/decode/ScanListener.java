/*
 * Callback interface plus numeric scan states; ImageDecode1 puts QRCODE_SUCCESS,
 * NO_NETWORK_EXCEPTION and PRIBERIO_KEY_ERROR into the state field of its ScanResult.
 */
package com.priberio.decode.decode;

public interface ScanListener {
    int FAIL = -1;
    int QCCODE_SUCCESS = 0;
    int QRCODE_SUCCESS = 1;//QR
    int NO_NETWORK_EXCEPTION = 10002;
    int PRIBERIO_KEY_ERROR = 10003;
    int LOCATION_ERROR = 10004;
    int SCAN_MODE_EXCEPTION = 10005;
    int SCAN_MODE_ERROR = 10001;
    int SCAN_RESULT_EXCEPTION = 10006;
    int SCAN_RESULT_CODECOPY = 10007;
    /**
     * 回调
     *
     * @param what    扫描状态
     * @param result 扫描结果字符串
     */
    void onScan(int what, String result);
}
