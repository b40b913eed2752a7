package com.priberio.decode.code.model;

/**
 * 防伪类型, the type field of the marking string: SCAN is a tracing code (no anti-fake feature).
 * In step with decode.constant.CodeType and Product.ScanType.
 */
public enum AntiFakeType {
    SCAN("S");

    public final String value;

    AntiFakeType(String value) {
        this.value = value;
    }
}
