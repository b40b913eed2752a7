package com.priberio.bluetooth.util;

/**
 * The scanner's scan text: the code for the server and the display code, separated by a comma,
 * e.g. "PB20240001-0-3C21...,AB.DE.GHIJKLMNOP.QR". The display code starts with 14 characters, one
 * of the 5th to the 14th a '.', then the short code up to the next '.' ("OP" here).
 */
public class BluetoothUtil {

    private static final String SEPARATOR = ",";

    /** [code for the server, display code], or null for a text that is not a scan of that form. */
    public static String[] getTwoScanResult(String scanText) {
        if (scanText == null) {
            return null;
        }
        int comma = scanText.indexOf(SEPARATOR);
        if (comma < 0) {
            return null;
        }
        String code = scanText.substring(0, comma).trim();
        String display = scanText.substring(comma + 1).trim();
        if (code.isEmpty() || !isDisplayCode(display)) {
            return null;
        }
        return new String[]{code, display};
    }

    private static boolean isDisplayCode(String display) {
        return display.length() > 14
                && display.substring(4, 14).indexOf('.') >= 0
                && display.indexOf('.', 14) >= 0;
    }
}
