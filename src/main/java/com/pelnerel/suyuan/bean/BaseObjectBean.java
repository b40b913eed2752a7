package com.pelnerel.suyuan.bean;

/**
 * The envelope of every APIService answer: a code (0 is success), a message and the result.
 */
public class BaseObjectBean<T> {

    private int errorCode;
    private String errorMsg;
    private T result;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getResult() {
        return result;
    }
}
