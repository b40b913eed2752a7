package com.priberio.decode.network.pojo;

/**
 * 扫码上传应答: code 0 成功, erpip 商品页.
 */
public class CallbackData {
    public int code;
    public String msg;
    public String erpip;
}
