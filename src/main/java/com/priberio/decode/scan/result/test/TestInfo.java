/*
 * Mutable holder for one decode record: its value, state, a timing figure, and dot, spacing, size
 * and picture-quality measurements. It is read and written only through plain getters and setters,
 * with no validation or derived values.
 */
package com.priberio.decode.scan.result.test;

public class TestInfo {
    /**
     * Stays 0 until set; this class does not fix its unit.
     */
    private long decodeTeim;
    private String codeValue;
    private String decodeState;
    private String libPicQuality;
    //----------------点
    private String dotSize;//点的大小
    /**
     * Both numeric bounds default to 0, and nothing keeps minSize at or below maxSize.
     */
    private int minSize;//码面积最小
    private int maxSize;//码面积最大

    /**
     * Held as an int, while libPicQuality above and the minimum quality below are Strings, so
     * callers format or parse these values themselves.
     */
    private int picQuality;//画质

    private String  minDrawingQuality;//画质 最小画质
    /**
     * The spacing and dot-size figures are stored as text and stay null until their setters run.
     */
    private String  spacingint;         //码间距

    private String  minDotSpacing;         //最小码间距
    private String  maxDotSpacing;         //最大码间距
    private String  maxDotSize;


    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Like every setter here, it stores the value as given with no range check; the String setters
     * also accept null.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMinSize() {
        return minSize;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    public int getPicQuality() {
        return picQuality;
    }

    public void setPicQuality(int picQuality) {
        this.picQuality = picQuality;
    }

    public String getSpacingint() {
        return spacingint;
    }

    public void setSpacingint(String spacingint) {
        this.spacingint = spacingint;
    }
    public String getDecodeState() {
        return decodeState;
    }

    public void setDecodeState(String decodeState) {
        this.decodeState = decodeState;
    }

    public String getCodeValue() {
        return codeValue;
    }

    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    public String getLibPicQuality() {
        return libPicQuality;
    }

    public void setLibPicQuality(String libPicQuality) {
        this.libPicQuality = libPicQuality;
    }

    /**
     * Returns 0 if setDecodeTeim was never called.
     */
    public long getDecodeTeim() {
        return decodeTeim;
    }

    public void setDecodeTeim(long decodeTeim) {
        this.decodeTeim = decodeTeim;
    }

    public String getMaxDotSpacing() {
        return maxDotSpacing;
    }

    public void setMaxDotSpacing(String maxDotSpacing) {
        this.maxDotSpacing = maxDotSpacing;
    }

    public String getMinDotSpacing() {
        return minDotSpacing;
    }

    public void setMinDotSpacing(String minDotSpacing) {
        this.minDotSpacing = minDotSpacing;
    }

    public String getMinDrawingQuality() {
        return minDrawingQuality;
    }

    public void setMinDrawingQuality(String minDrawingQuality) {
        this.minDrawingQuality = minDrawingQuality;
    }

    public String getMaxDotSize() {
        return maxDotSize;
    }

    public void setMaxDotSize(String maxDotSize) {
        this.maxDotSize = maxDotSize;
    }

    public String getDotSize() {
        return dotSize;
    }

    public void setDotSize(String dotSize) {
        this.dotSize = dotSize;
    }
}
