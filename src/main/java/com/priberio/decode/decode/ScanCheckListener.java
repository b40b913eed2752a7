/*
 * Callback interface that ScanManager.fireScanCheckListeners calls with a check result string.
 */
package com.priberio.decode.decode;

/**
 * 鉴权查获结果返回
 */

public interface ScanCheckListener {
    public void onCheck(String result);
}
