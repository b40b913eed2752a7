package com.priberio.decode.decode.constant;

public class DecodeConstant {
    /** 0 溯源, 1 鉴伪, 2 二维码 */
    public static int decodeMode = 0;
}
