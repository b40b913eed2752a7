/*
 * Carries the plugins/scan request: the scanned code and its mode flags, the scan's time and
 * place, the device and OS, and the host app's package, key, user, language and SDK version. Every
 * field is text set through plain setters with no validation, so anything left unset stays null.
 */
package com.priberio.decode.code.model;

/**
 * plugins/scan 请求体.
 */
public class CodeInfo {
    private String code;
    /**
     * Any text is accepted; this class fixes no format or clock.
     */
    private String timestamp;
    /**
     * ScanType holds its values as ints (0 tracing, 1 authentication, 2 QR), so they must be
     * turned into text before being set here.
     */
    private String scantype;
    private String counterfeit;
    private String addr;
    /**
     * Coordinates are text here, while Constants.LocationInfo keeps them as doubles that start at
     * -1.
     */
    private String lat;
    private String lon;
    /**
     * Constants.PhoneInfo keeps brand, model, osVersion and imei as the shared device details.
     */
    private String imei;
    private String brand;
    public String model;
    /**
     * Constants.PhoneInfo.ostype uses "0" for Android.
     */
    private String ostype;
    private String osversion;
    private String packgename;
    /**
     * Constants.suntehckey is noted as read from the manifest meta-data.
     */
    private String suntechkey;
    private String userid;
    private String lang;
    /**
     * Constants.SDKVERSION defaults to the build's VERSION_NAME.
     */
    private String sdkVersion;
    private String dviceName;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getScantype() {
        return scantype;
    }

    public void setScantype(String scantype) {
        this.scantype = scantype;
    }

    public String getCounterfeit() {
        return counterfeit;
    }

    public void setCounterfeit(String counterfeit) {
        this.counterfeit = counterfeit;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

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

    public String getOsversion() {
        return osversion;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public String getPackgename() {
        return packgename;
    }

    public void setPackgename(String packgename) {
        this.packgename = packgename;
    }

    public String getSuntechkey() {
        return suntechkey;
    }

    public void setSuntechkey(String suntechkey) {
        this.suntechkey = suntechkey;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getDviceName() {
        return dviceName;
    }

    public void setDviceName(String dviceName) {
        this.dviceName = dviceName;
    }
}
