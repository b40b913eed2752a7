/*
 * Carries the phone's device id, brand, model, OS type and OS version as plain strings, each with
 * a getter and setter. Nothing is checked or defaulted, so a field left unset stays null. A reader
 * must cope with null in any of them.
 */
package com.priberio.decode.scan.model;

/**
 * 手机信息
 */
public class PhoneInfo {

    private String imei;
    private String brand;
    private String model;
    private String ostype;
    private String osVersion;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOstype() {
        return ostype;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
