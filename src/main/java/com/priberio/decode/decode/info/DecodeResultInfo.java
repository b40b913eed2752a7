/*
 * Carries one decode result as plain mutable fields: the decoded text, its ScanType and the time
 * spent decoding, with no validation and Java's null and 0 as defaults.
 */
package com.priberio.decode.decode.info;

import com.priberio.decode.code.model.ScanType;

/**
 * 类描述：解码的结果
 */
public class DecodeResultInfo {
    /**
     * 扫码的具体内容
     */
    private String   codeValue;
    /**
     * 扫码的类型
     */
    private ScanType scanType;
    /**
     * 解码的耗时
     */
    private long     decodeTeim;

    public String getCodeValue() {
        return codeValue;
    }

    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    public ScanType getScanType() {
        return scanType;
    }

    public void setScanType(ScanType scanType) {
        this.scanType = scanType;
    }

    /**
     * Returns 0 until setDecodeTeim stores a value.
     */
    public long getDecodeTeim() {
        return decodeTeim;
    }

    public void setDecodeTeim(long decodeTeim) {
        this.decodeTeim = decodeTeim;
    }
}
