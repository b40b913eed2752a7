package com.priberio.decode.decode.constant;

/**
 * 码类型; SCAN in step with code.model.AntiFakeType.
 */
public enum CodeType {
    SCAN("S");

    public final String value;

    CodeType(String value) {
        this.value = value;
    }
}
