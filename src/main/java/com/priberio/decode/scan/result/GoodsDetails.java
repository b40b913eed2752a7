/*
 * Holds a scan-upload answer's code, message and erpip as strings, each with a getter and setter.
 * The code is text here, so success is tested against the string "0", not the int 0.
 */
package com.priberio.decode.scan.result;

/**
 * plugins/scan 应答: code "0" 成功, erpip 商品页
 */
public class GoodsDetails {

    private String code;
    private String msg;
    private String erpip;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErpip() {
        return erpip;
    }

    public void setErpip(String erpip) {
        this.erpip = erpip;
    }
}
