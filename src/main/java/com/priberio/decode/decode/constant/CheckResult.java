package com.priberio.decode.decode.constant;

/**
 * 解码检测结果; values in step with code.model.DecodeState.
 */
public enum CheckResult {
    SUCCESS_0("0"),
    SUCCESS_6("6"),
    TOOBIG("7");

    public final String value;

    CheckResult(String value) {
        this.value = value;
    }
}
