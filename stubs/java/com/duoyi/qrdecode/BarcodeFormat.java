/*
 * Replacement for com.duoyi.qrdecode.BarcodeFormat of the native QR library libqrscan (not served):
 * the set of symbologies DecodeEntry looks for, as bits.
 */
package com.duoyi.qrdecode;

public class BarcodeFormat {

    public static final int QRCODE = 1;
    public static final int BARCODE = 2;

    private int format;

    public void add(int format) {
        this.format |= format;
    }

    public void set(int format) {
        this.format = format;
    }

    public int get() {
        return format;
    }
}
