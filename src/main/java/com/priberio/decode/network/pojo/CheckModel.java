/*
 * Holds a model-check answer's code and message as strings, with a plain getter and setter each;
 * nothing is defaulted, so both stay null until set.
 */
package com.priberio.decode.network.pojo;

/**
 * 机型检测应答
 */
public class CheckModel {

    private String code;
    private String msg;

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
}
