package com.priberio.bluetooth.pojo;

/** The result page of a Bluetooth scan (BluetoothResultsWebActivity loads getIp()). */
public class ScanCodeShowInfo {

    private String ip;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
