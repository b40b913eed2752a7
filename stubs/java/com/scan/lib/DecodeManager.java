/*
 * Stand-in for com.scan.lib.DecodeManager, the scan SDK maker's native decoder of its dot code
 * (not served anywhere). This plain replacement reads a Data Matrix symbol in the luma buffer with
 * ZXing and returns its text as the raw code string (108-character encrypted code + marking
 * string, see CrudeCodeDispose); null when there is none.
 */
package com.scan.lib;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class DecodeManager {

    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.DATA_MATRIX));
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /**
     * @param data          a square 8-bit luma image, row by row
     * @param frameLongSide the long side of the whole camera frame (unused here)
     * @param mode          0 tracing, 1 authentic (unused here)
     */
    public String decode(byte[] data, int frameLongSide, int mode) {
        int side = (int) Math.sqrt(data.length);
        if (side == 0) {
            return null;
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, side, side, 0, 0, side, side, false);
            MultiFormatReader reader = new MultiFormatReader();
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS).getText();
        } catch (ReaderException | RuntimeException e) {
            return null;
        }
    }
}
