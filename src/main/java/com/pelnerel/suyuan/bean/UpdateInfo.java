package com.pelnerel.suyuan.bean;

/**
 * The data of the update check: the latest version, its notes, whether it is forced, and where
 * its package is downloaded from.
 */
public class UpdateInfo {

    private String version;
    private String msg;
    private boolean force;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getMsg() {
        return msg;
    }

    public boolean forceUpdate() {
        return force;
    }

    public String getUrl() {
        return url;
    }
}
