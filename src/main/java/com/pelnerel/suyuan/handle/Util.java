package com.pelnerel.suyuan.handle;

import java.nio.charset.StandardCharsets;

/**
 * Hex helpers for APDUs and card data.
 */
public class Util {

    /** "80CA0E0000" for {0x80, 0xCA, 0x0E, 0x00, 0x00}: two upper-case digits a byte, no separators. */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** The UTF-8 text whose bytes the hex string spells; throws on a digit that is not hex. */
    public static String fromHexString(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
