/*
 * Contract for steering a decoder: reset it, give it screen geometry, and stop decoding.
 */
package com.priberio.decode.scan.scaninterface;

import com.priberio.decode.decode.info.ScreenInfo;

/**
 * 扫码操作类
 */
public interface DecodeOperation {
    void decodeReset();//重置解码

    void setScreenInfo(ScreenInfo screenInfo);//设置解码图片信息,构造ScreenInfo

    void stopDecode();//停止解码
}
