package com.priberio.bluetooth.util;

/** Text forms of what the server answers. */
public class UIUtils {

    /**
     * The cloud code out of the product page the server answers (erpip), e.g.
     * "http://www.scan-vendor.example/goods/PB20240001" gives "PB20240001": its last path part,
     * without query or fragment. "" for none.
     */
    public static String formateYunCode(String erpip) {
        if (erpip == null) {
            return "";
        }
        String code = erpip.trim();
        int end = code.length();
        for (char c : new char[]{'?', '#'}) {
            int at = code.indexOf(c);
            if (at >= 0 && at < end) {
                end = at;
            }
        }
        code = code.substring(0, end);
        while (code.endsWith("/")) {
            code = code.substring(0, code.length() - 1);
        }
        return code.substring(code.lastIndexOf('/') + 1);
    }
}
