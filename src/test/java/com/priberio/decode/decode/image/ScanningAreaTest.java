/*
 * Checks the YUVDealWith helpers that cut, square and pad a luma plane, then runs whole 1280x720
 * NV21 frames through ImageDecode1 so that only codes inside the mapped scanning frame are heard.
 * decode() waits until every fixed-pool task has finished and the main looper is idle, so results
 * have reached the listener before anything is asserted.
 */
package com.priberio.decode.decode.image;

import static com.priberio.decode.DecodeTestKit.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.graphics.Rect;

import com.priberio.decode.DecodeTestKit;
import com.priberio.decode.DecodeTestKit.Heard;
import com.priberio.decode.camera.callback.info.CameraInfo;
import com.priberio.decode.camera.callback.info.CameraOneInfo;
import com.priberio.decode.decode.ByteDecodeManager;
import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.thread.ThreadPool;

import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The part of a frame that is decoded, and how it is cut and padded. */
@RunWith(RobolectricTestRunner.class)
public class ScanningAreaTest {

    @Before
    public void setUp() {
        DecodeTestKit.freshDecoder();
    }

    @Test
    public void lumaIsCutSquaredAndPadded() {
        byte[] image = new byte[12];   // 4 x 3, values 0..11
        for (byte i = 0; i < 12; i++) {
            image[i] = i;
        }
        // Rect (1,1)-(3,3) keeps columns 1-2 of rows 1-2, giving 5, 6, 9 and 10.
        assertArrayEquals(new byte[]{5, 6, 9, 10}, YUVDealWith.cutOutYAisle(image, 4, 3, new Rect(1, 1, 3, 3)));
        // The shorter side, 3, sets a 3x3 square from the top-left corner, which drops column 3
        // (values 3, 7, 11).
        assertArrayEquals(new byte[]{0, 1, 2, 4, 5, 6, 8, 9, 10}, YUVDealWith.cutOutYAisleAccordingMin(image, 4, 3));
        // The 2x2 block is centred in the 4x4 rect with zeros all around it.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 1, 2, 0, 0, 3, 4, 0, 0, 0, 0, 0},
                YUVDealWith.complementGraphYAisle(new byte[]{1, 2, 3, 4}, 2, 2, new Rect(0, 0, 4, 4)));
        // (1000-720)/2 = 140 and (800-720)/2 = 40 centre the 720 square. When the width, 600, is
        // under 720, the rect starts at the origin instead.
        assertEquals(new Rect(140, 40, 860, 760), YUVDealWith.getLittleCenterRect(1000, 800, 720, 720));
        assertEquals(new Rect(0, 0, 720, 720), YUVDealWith.getLittleCenterRect(600, 800, 720, 720));
    }

    @Test
    public void onlyTheScanningFrameIsDecoded() throws Exception {
        Heard heard = new Heard();
        ImageDecode1 decoder = ImageDecode1.getInstance();
        decoder.setDecodeMode(2);
        // a 1080x1920 portrait preview with a 600x600 frame at (240, 600): in a 1280x720 landscape
        // image that is (400, 160)-(800, 560)
        ScreenInfo screen = new ScreenInfo();
        screen.setPreviewSize(new Point(1080, 1920));
        screen.setScanningFrameInfo(new Rect(240, 600, 840, 1200));
        decoder.setScreenInfo(screen);

        // A 300 code whose left edge at 900 lies right of the frame's 800 edge, so nothing is
        // heard.
        decode(decoder, DecodeTestKit.nv21WithQr(1280, 720, "outside", 900, 200, 300), heard);
        heard.assertHeard();

        // At 450, 210 the 300 code spans to 750, 510, which is inside (400,160)-(800,560).
        decode(decoder, DecodeTestKit.nv21WithQr(1280, 720, "inside", 450, 210, 300), heard);
        heard.assertHeard("qr|1|2|inside");

        // a 600x300 frame at (240, 600) is 400 tall along the image's short side: (400, 160)-(600, 560)
        decoder.stopDecode();
        decoder.decodeReset();
        screen.setScanningFrameInfo(new Rect(240, 600, 840, 900));
        decoder.setScreenInfo(screen);
        // A 180 code at 410, 370 ends at 590, 550, which is inside the narrower frame.
        decode(decoder, DecodeTestKit.nv21WithQr(1280, 720, "tall", 410, 370, 180), heard);
        heard.assertHeard("qr|1|2|tall");
    }

    @Test
    public void qrCropIsDecodedAtItsOwnSize() throws Exception {
        // the 480x480 square ByteDecodeManager cuts from the middle of a 1280x720 frame
        DecodeConstant.decodeMode = 2;
        // Keeps only the first 480*480 bytes, the luma plane of the NV21 frame. decodeToBitMap is
        // given 1280 as the width, yet it must still find the code in the 480 square.
        byte[] crop = Arrays.copyOf(DecodeTestKit.nv21WithQr(480, 480, "square", 90, 90, 300), 480 * 480);
        assertEquals("square", ByteDecodeManager.getInstance().decodeToBitMap(crop, 1280));
        DecodeConstant.decodeMode = 0;
    }

    private static void decode(ImageDecode1 decoder, byte[] frame, Heard heard) throws InterruptedException {
        CameraOneInfo one = new CameraOneInfo();
        one.setWidth(1280);
        one.setHeight(720);
        one.setImageData(frame);
        CameraInfo info = new CameraInfo();
        info.setCameraOneInfo(one);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.getInstance().getFixedExecutor();
        decoder.beginDecode(true, info, heard);
        await(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        DecodeTestKit.idle();
    }
}
