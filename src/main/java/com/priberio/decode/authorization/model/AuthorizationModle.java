/*
 * Body of the plugins/checksdk request: the host package name and its key, plus device model, OS
 * type and SDK version. The setters do no checking, so unset fields stay null.
 */
package com.priberio.decode.authorization.model;

/**
 * plugins/checksdk 请求
 */
public class AuthorizationModle {

    private String packagename;
    private String suntechkey;
    private String model;
    /**
     * Constants.PhoneInfo.ostype uses "0" for Android.
     */
    private String ostype;
    private String sdkVersion;

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getSuntechkey() {
        return suntechkey;
    }

    public void setSuntechkey(String suntechkey) {
        this.suntechkey = suntechkey;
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

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
