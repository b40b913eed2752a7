package com.priberio.decode.scan.result;

import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.network.pojo.Product;
import com.priberio.decode.scan.result.test.TestInfo;

/**
 * 扫码结果: result is the erpip, the QR text or a message; state a code of OnScanListener;
 * scanType 0 溯源, 1 鉴伪, 2 二维码.
 */
@NotProguard
public class ScanResult {
    public String result;
    public int scanType;
    public int state;
    public Product codeInfo;
    public TestInfo testInfo;
}
