package com.priberio.decode.code.model;

/**
 * 提交服务器时的扫码状态; it picks the result code of the server's answer. In step with
 * decode.constant.CodeModel.
 */
public enum ScanCodeState {
    NORMAL,
    /** 鉴伪模式扫到溯源码 */
    DISCERN_SEARECH_ERROR,
    /** 溯源模式扫到防伪码 */
    SEARECH_DISCERN_ERROR,
    CODECOPY_ERROR,
    FAIL
}
