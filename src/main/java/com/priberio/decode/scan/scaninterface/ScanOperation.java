package com.priberio.decode.scan.scaninterface;

/**
 * 扫码操作类
 */
public interface ScanOperation {

    void antiCounterfeiting();//防伪

    void tracSource();//溯源

    void scanQr();//扫二维码

}
