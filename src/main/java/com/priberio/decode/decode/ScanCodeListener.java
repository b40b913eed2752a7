/*
 * Callback interface that ScanManager.fireScanCodeListeners calls with state, type and result.
 */
package com.priberio.decode.decode;

public interface ScanCodeListener {
    public void onSuccess(int state, int type, String result);
}
