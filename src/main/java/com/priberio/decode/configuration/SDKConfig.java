package com.priberio.decode.configuration;

import android.hardware.Camera;

/**
 * SDK 运行配置
 */
public class SDKConfig {
    /** 网络是否连接 (old decoders) */
    public static boolean isNetConnected = true;
    /** 是否输出调试信息 */
    public static boolean isShowLog = false;
    /** Camera1 当前预览尺寸, null while no camera is open */
    public static Camera.Size camera1Size;
}
