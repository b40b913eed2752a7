/*
 * Scan modes whose getValue codes 0, 1, 2 match the numbering DecodeConstant.decodeMode documents.
 */
package com.priberio.decode.code.model;

/**
 * 扫码类型: 0 溯源, 1 鉴伪, 2 二维码.
 */
public enum ScanType {
    tracing(0),
    authenticIdentification(1),
    qr(2);

    private final int value;

    ScanType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
