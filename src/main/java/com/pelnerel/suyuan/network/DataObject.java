/*
 * Generic result envelope that Gson fills from server JSON by field name: errcode, errmsg and a
 * typed data payload, with getStatus and getMsg exposing the first two through IResult.
 */
package com.pelnerel.suyuan.network;

import java.io.Serializable;

public class DataObject<T> implements IResult,  Serializable {
    private static final long serialVersionUID = -3621521543461393231L;
    private int errcode;
    private String errmsg;
    private T data;

    @Override
    public String getMsg() {
        return errmsg;
    }
    public void setMsg(String msg) {
        this.errmsg = msg;
    }

    @Override
    public int getStatus() {
        return errcode;
    }
    public void setStatus(int status) {
        this.errcode = status;
    }

    public T getData() {
        return data;
    }
    public void setData(T data) {
        this.data = data;
    }

    /**
     * Zero is the only code treated as success.
     */
    public boolean isOk() {
        if(errcode == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 404 is the code json2Type writes in when the response is empty or missing.
     */
    public boolean isNetError() {
        if(errcode == 404) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getRet() {
        return 0;
    }


}
