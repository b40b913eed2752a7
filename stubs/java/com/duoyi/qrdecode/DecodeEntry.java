/*
 * Replacement for com.duoyi.qrdecode.DecodeEntry of the native QR library libqrscan (not served):
 * hands the work to ZXing: QR codes when QRCODE is set, 1D barcodes when BARCODE is set.
 */
package com.duoyi.qrdecode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class DecodeEntry {

    private static final List<com.google.zxing.BarcodeFormat> BARCODES = Arrays.asList(
            com.google.zxing.BarcodeFormat.EAN_13, com.google.zxing.BarcodeFormat.EAN_8,
            com.google.zxing.BarcodeFormat.UPC_A, com.google.zxing.BarcodeFormat.UPC_E,
            com.google.zxing.BarcodeFormat.CODE_128, com.google.zxing.BarcodeFormat.CODE_39,
            com.google.zxing.BarcodeFormat.CODE_93, com.google.zxing.BarcodeFormat.CODABAR,
            com.google.zxing.BarcodeFormat.ITF);

    /**
     * Decodes the area (left, top, width, height) of a luma image dataWidth wide; its text, or
     * null when there is none.
     */
    public static String getDecodeResult(BarcodeFormat format, byte[] data, int dataWidth, int dataHeight,
                                         int left, int top, int width, int height) {
        List<com.google.zxing.BarcodeFormat> formats = new ArrayList<>();
        if ((format.get() & BarcodeFormat.QRCODE) != 0) {
            formats.add(com.google.zxing.BarcodeFormat.QR_CODE);
        }
        if ((format.get() & BarcodeFormat.BARCODE) != 0) {
            formats.addAll(BARCODES);
        }
        if (formats.isEmpty()) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, dataWidth, dataHeight,
                    left, top, width, height, false);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException | RuntimeException e) {
            return null;
        }
    }
}
