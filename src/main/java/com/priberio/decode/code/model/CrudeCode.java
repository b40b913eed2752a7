package com.priberio.decode.code.model;

/**
 * 解码器输出的原始码: the encrypted code (sent to the server) and the marking string after it.
 */
public class CrudeCode {
    private final String crudeCode;
    private final String encryptionCode;
    private final String markingString;

    public CrudeCode(String crudeCode, String encryptionCode, String markingString) {
        this.crudeCode = crudeCode;
        this.encryptionCode = encryptionCode;
        this.markingString = markingString;
    }

    /** The whole raw string. */
    public String getCrudeCode() {
        return crudeCode;
    }

    public String getEncryptionCode() {
        return encryptionCode;
    }

    public String getMarkingString() {
        return markingString;
    }
}
