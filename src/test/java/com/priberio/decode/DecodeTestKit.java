package com.priberio.decode;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priberio.decode.camera.callback.info.CameraInfo;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.decode.info.DecodeResultInfo;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the scan SDK's tests share: a listener that writes down what it hears, frames, codes. */
public final class DecodeTestKit {

    /** Codes the stand-in server knows (stubs/server/data/codes.tsv). */
    public static final String TRACING_CODE = "PB20240001-0-3C21DF46C8E0453B6AD92D8BDE08D9F18F3C1C73B9252934E639CF40B23BC800162D1C985DA9D1EB14123D3B03B10AD";
    public static final String ANTI_FAKE_CODE = "PB20240002-1-B18AA7F08424A55A00952832581C73F32689155A855737A68989175817265CB64B2D2934F9A967DA6CB1E055108D48B";
    public static final String SERVER_PAGE = "http://www.scan-vendor.example/goods/";

    private DecodeTestKit() {
    }

    /** Writes each result down as "callback|state|scanType|result" when it is heard (the SDK reuses its ScanResult). */
    public static class Heard implements OnScanListener {
        public final List<String> all = new ArrayList<>();

        @Override
        public void onScanPriberio(ScanResult r) {
            all.add("priberio|" + r.state + "|" + r.scanType + "|" + r.result);
        }

        @Override
        public void onScanQr(ScanResult r) {
            all.add("qr|" + r.state + "|" + r.scanType + "|" + r.result);
        }

        @Override
        public void onError(ScanResult r) {
            all.add("error|" + r.state + "|" + r.scanType + "|" + r.result);
        }

        public void assertHeard(String... expected) {
            org.junit.Assert.assertEquals(Arrays.asList(expected), all);
            all.clear();
        }
    }

    /** The decoder as a new scan finds it: no results pending, armed, the whole frame decoded. */
    public static void freshDecoder() {
        ImageDecode1 decoder = ImageDecode1.getInstance();
        decoder.stopDecode();
        decoder.setScreenInfo(new ScreenInfo());
        decoder.decodeReset();
    }

    /**
     * The licence check refuses every cloud-code frame (the licence server always refuses), and
     * the listener a frame brings is the one results go to: so a refused frame in tracing mode
     * registers the listener for the results behind the check.
     */
    public static void listenBehindTheCheck(Heard heard) {
        ImageDecode1.getInstance().setDecodeMode(0);
        ImageDecode1.getInstance().beginDecode(true, new CameraInfo(), heard);
        idle();
        heard.assertHeard("error|10003|1|秘钥未授权");
    }

    public static DecodeResultInfo decoded(String rawCode, ScanType scanType) {
        DecodeResultInfo info = new DecodeResultInfo();
        info.setCodeValue(rawCode);
        info.setScanType(scanType);
        return info;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done, for at most 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** A grey NV21 frame with a QR code of the text drawn on its luma plane. */
    public static byte[] nv21WithQr(int width, int height, String text, int left, int top, int size) throws WriterException {
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                frame[(top + y) * width + left + x] = qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }
}
