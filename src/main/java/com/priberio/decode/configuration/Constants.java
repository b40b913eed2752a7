package com.priberio.decode.configuration;

import android.content.Context;

import com.priberio.decode.BuildConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 共享的静态信息: filled by SDKManager2.initialize, AdditionMessageManage and the authorization.
 */
public class Constants {

    public static Context mContext;

    public static String SDKVERSION = BuildConfig.VERSION_NAME;
    /** 宿主 app 的版本 */
    public static String buildVersion;
    /** 授权码, manifest meta-data com.priberio.lbsapi.API_KEY */
    public static String suntehckey;

    /** 机型库缓存 */
    public static String CHECK_MACHINE_KEY = "check_machine_key";
    public static String CHECK_MACHINE_TIME_KEY = "check_machine_time_key";
    public static long DELAY_MACHINE_TIME = 1000 * 60 * 60 * 24;

    /** 解码图像的边长 (square) */
    public static int previewdesWidth = 720;
    public static int previewdesHeight = 720;
    /** 二维码解码图像的边长, within the frame's short side */
    public static int previewdesZbarWidth = 480;

    /** 相机缩放: 期望的缩放比 (100 = 1x), 支持的缩放比, 选中的缩放级别 (-1 未选) */
    public static int CURRENT_CAMERA_ZOOM = 100;
    public static List<Integer> zooms = new ArrayList<>();
    public static int camera_zoom_level = -1;

    /** 结果页显示的码类型: 1 二维码 */
    public static int DECODE_TYPE = 0;

    /** 不做防伪检测的客户 (vid, cid), as in Whitelisting */
    public static String[] IGNORE_VIDS = {"1", "3", "10"};
    public static String[] IGNORE_CIDS = {"73", "107", "75", "1"};

    public static boolean IS_SHOW_LOCAL_RESULT_VIEW;
    public static boolean IS_SHOW_CODE_VALUE_VIEW;
    public static boolean isScan;
    public static boolean scanUiFinished;
    public static Class scan_reslut_class;

    public static class AppInfo {
        public static String packagename;
        public static String sunkey;
        public static String userName;
        public static String lang;
    }

    public static class PhoneInfo {
        public static String brand;
        public static String model;
        public static String osVersion;
        public static String imei;
        /** 0 Android */
        public static String ostype = "0";
    }

    public static class LocationInfo {
        public static double latitude = -1;
        public static double longitude = -1;
        public static String address;
    }

    /**
     * 解码阈值, from the authorization answer: 码间距上下限, 画质, 点的大小.
     */
    public static class ScanInfo {
        public static int MAX_SIZE;
        public static int MIN_SIZE;
        public static int PIC_QUALITY;
        public static int MAX_DOT_SIZE;
    }

    public static class Test {
        public static boolean isTest = false;
    }

    public static class DecodeImageInfo {
        public static boolean isSave = false;
    }

    public static class NetInfo {
        /** Set by SDKManager.changeNetState; a screen that never sets it scans as online. */
        public static boolean isHaveNet = true;
    }
}
