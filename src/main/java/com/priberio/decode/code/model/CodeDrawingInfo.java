/*
 * Mutable holder that CrudeCodeDispose.getCodeDrawingInfoForMarking fills, one setter per
 * marking-string field. Every value is kept as the raw text, with "" for a field the string lacks.
 */
package com.priberio.decode.code.model;

/**
 * 码图信息, read from the marking string: 防伪类型, 解码状态, 码间距, 画质, 点大小, vid/cid.
 */
public class CodeDrawingInfo {
    private String antiFakeType;
    /**
     * Raw check field; DecodeState.getDecodeState maps it to a state and turns unknown text,
     * including "", into FAIL.
     */
    private String decodeState;
    private String dotSpacing;
    private String codeDrawingQuality;
    private String dotSize;
    /**
     * Parsing always sets this, with vid and cid both "" when the marking string has fewer than
     * eight fields.
     */
    private Code code;

    public String getAntiFakeType() {
        return antiFakeType;
    }

    public void setAntiFakeType(String antiFakeType) {
        this.antiFakeType = antiFakeType;
    }

    public String getDecodeState() {
        return decodeState;
    }

    public void setDecodeState(String decodeState) {
        this.decodeState = decodeState;
    }

    public String getDotSpacing() {
        return dotSpacing;
    }

    public void setDotSpacing(String dotSpacing) {
        this.dotSpacing = dotSpacing;
    }

    public String getCodeDrawingQuality() {
        return codeDrawingQuality;
    }

    public void setCodeDrawingQuality(String codeDrawingQuality) {
        this.codeDrawingQuality = codeDrawingQuality;
    }

    public String getDotSize() {
        return dotSize;
    }

    public void setDotSize(String dotSize) {
        this.dotSize = dotSize;
    }

    public Code getCode() {
        return code;
    }

    public void setCode(Code code) {
        this.code = code;
    }
}
