package com.priberio.decode.scan.addition;

import com.priberio.decode.scan.model.ScanInfo;

/**
 * 解码阈值, from the authorization.
 */
public interface ScanManage {
    void setScanInfo(ScanInfo scanInfo);
}
