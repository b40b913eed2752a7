/*
 * Holds the camera type and the decode thresholds: the distance range, picture quality and largest
 * dot size. All of them are strings, so code that compares them as numbers must parse them first
 * and handle null or non-numeric text. Each field has a plain getter and setter, and a field left
 * unset stays null.
 */
package com.priberio.decode.scan.model;

/**
 * 解码阈值和相机类型, from the authorization answer (kept as JSON for 24 hours)
 */
public class ScanInfo {

    private String cameraType;
    private String maxDistance;
    private String minDistance;
    private String picQuality;
    private String maxDotSize;

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public String getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(String maxDistance) {
        this.maxDistance = maxDistance;
    }

    public String getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(String minDistance) {
        this.minDistance = minDistance;
    }

    public String getPicQuality() {
        return picQuality;
    }

    public void setPicQuality(String picQuality) {
        this.picQuality = picQuality;
    }

    public String getMaxDotSize() {
        return maxDotSize;
    }

    public void setMaxDotSize(String maxDotSize) {
        this.maxDotSize = maxDotSize;
    }
}
