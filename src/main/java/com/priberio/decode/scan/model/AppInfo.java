/*
 * Carries the host app's language, package name, key and user name as plain strings, each with a
 * getter and setter. Nothing validates or defaults them, so any field left unset stays null for
 * whoever reads it.
 */
package com.priberio.decode.scan.model;

/**
 * 宿主 app 的信息
 */
public class AppInfo {

    private String lang;
    private String packagename;
    private String sunkey;
    private String userName;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getSunkey() {
        return sunkey;
    }

    public void setSunkey(String sunkey) {
        this.sunkey = sunkey;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
