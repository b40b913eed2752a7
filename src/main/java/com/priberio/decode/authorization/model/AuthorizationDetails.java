/*
 * Carries the plugins/checksdk answer: a result code with its message, then the camera choice and
 * decoding limits the server returns. Every field is a String as received, so numeric values must
 * be parsed by whoever reads them, and any field stays null when the answer lacks it.
 */
package com.priberio.decode.authorization.model;

/**
 * plugins/checksdk 应答: code "0" 授权成功
 */
public class AuthorizationDetails {

    private String code;
    private String msg;
    /**
     * CameraConfiguration notes that the value "2" selects Camera2.
     */
    private String cameraType;
    private String minDistance;
    private String maxDistance;
    private String picQuality;
    private String dotSize;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public String getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(String minDistance) {
        this.minDistance = minDistance;
    }

    public String getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(String maxDistance) {
        this.maxDistance = maxDistance;
    }

    public String getPicQuality() {
        return picQuality;
    }

    public void setPicQuality(String picQuality) {
        this.picQuality = picQuality;
    }

    public String getDotSize() {
        return dotSize;
    }

    public void setDotSize(String dotSize) {
        this.dotSize = dotSize;
    }
}
