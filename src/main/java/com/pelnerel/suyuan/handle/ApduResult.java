package com.pelnerel.suyuan.handle;

import java.util.Arrays;

/**
 * A card's answer to an APDU: the data, then the two status bytes SW1 SW2 (9000 = done,
 * 6410 = more data follows).
 */
public class ApduResult {

    public short SW1SW2;
    public byte[] DATA;

    public static ApduResult FromData(byte[] data) {
        ApduResult result = new ApduResult();
        int n = data.length;
        result.SW1SW2 = (short) (((data[n - 2] & 0xff) << 8) | (data[n - 1] & 0xff));
        result.DATA = Arrays.copyOf(data, n - 2);
        return result;
    }
}
