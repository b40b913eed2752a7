package com.priberio.decode.scan;

import static com.priberio.decode.DecodeTestKit.ANTI_FAKE_CODE;
import static com.priberio.decode.DecodeTestKit.SERVER_PAGE;
import static com.priberio.decode.DecodeTestKit.TRACING_CODE;
import static com.priberio.decode.DecodeTestKit.await;
import static com.priberio.decode.DecodeTestKit.decoded;
import static com.priberio.decode.DecodeTestKit.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Message;
import android.view.Surface;

import com.priberio.decode.DecodeTestKit;
import com.priberio.decode.DecodeTestKit.Heard;
import com.priberio.decode.camera.callback.ImageCaptureListener;
import com.priberio.decode.camera.callback.info.CameraInfo;
import com.priberio.decode.camera.callback.info.CameraOneInfo;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ByteDecodeManager;
import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.decode.handle.DecodeResultDispose;
import com.priberio.decode.network.HttpDataAsynHelper;
import com.priberio.decode.network.NetWorkManager;
import com.priberio.decode.network.pojo.Product;
import com.priberio.decode.scan.result.ResultHandler;
import com.priberio.decode.thread.ThreadPool;
import com.priberio.decode.utils.PreUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import standin.CameraStandIn;
import standin.StandInServer;

/** The scan pipeline as MainActivity drives it: camera frame, decoder, licence check, server, listener. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    /** A code whose product page the stand-in server gives as https (stubs/server/data/codes.tsv). */
    private static final String SECURE_CODE = "PB20240004-0-5D0C3A9E61B7F24C8A03D95E17B6C42F0A8D3E5917C6B20F4E8A1D73C95B06E2F4A81C3D7E9B05A6C2F8D41E73B9A4F";

    private final Heard heard = new Heard();
    private Activity activity;
    private PriberioScanManage scan;

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        DecodeTestKit.freshDecoder();
        // Used as the context for statScan and for the texture views.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        scan = new PriberioScanManage();
        scan.init();
        scan.registerScanListener(heard);
    }

    @After
    public void tearDown() {
        // Undoes the trampoline IO scheduler that one test installs, which would otherwise stay in
        // place for later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void qrFrameFromTheCameraReachesOnScanQr() throws Exception {
        scan.setScanMode(2);
        startScanOnTheCamera();

        CameraStandIn.deliverPicture("qr-vendor-link.png");

        // Decoding runs on pool threads, so the test waits for the first result to arrive.
        await(() -> !heard.all.isEmpty());
        heard.assertHeard("qr|1|2|http://www.scan-vendor.example/goods/PB20240001");
    }

    @Test
    public void cloudCodeFrameIsRefusedOnceTheLicenceServerRefused() throws Exception {
        // IO work runs on the calling thread, so the licence request made by statScan has finished
        // once the looper is idle.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        scan.setScanMode(0);
        // statScan asks the licence server through the context the application gave the SDK
        startScanOnTheCamera();
        idle();
        assertFalse(scan.isAuthorization());

        CameraStandIn.deliverPicture("qr-text.png");
        idle();
        // Once the licence is refused, a frame is answered with 10003 instead of a decode result.
        heard.assertHeard("error|10003|1|秘钥未授权");
    }

    /** statScan on a 480x640 preview; the camera opens once the view has its surface. */
    private void startScanOnTheCamera() {
        CameraStandIn.installBackCamera();
        startScanOnTheInstalledCamera();
    }

    private void startScanOnTheInstalledCamera() {
        AutoFitTextureView view = new AutoFitTextureView(activity);
        // Gives the view its 480x640 size before statScan is called.
        view.layout(0, 0, 480, 640);
        scan.statScan(activity, view);
        CameraStandIn.surfaceReady(view);
    }

    @Test
    public void decodedCloudCodeIsLookedUpOnTheServer() {
        // No camera is used here: heard sits behind the licence check, and decoded strings go to
        // codeDealWith directly.
        DecodeTestKit.listenBehindTheCheck(heard);
        DecodeResultDispose dispose = new DecodeResultDispose();

        dispose.codeDealWith(ImageDecode1.getInstance(), decoded(TRACING_CODE + ".S.0.045.0800.5.20.12", ScanType.tracing));
        idle();
        heard.assertHeard("priberio|0|0|" + SERVER_PAGE + "PB20240001");

        String unknown = "X" + ANTI_FAKE_CODE.substring(1);
        dispose.codeDealWith(ImageDecode1.getInstance(), decoded(unknown + ".S.0.045.0800.5.20.12", ScanType.tracing));
        idle();
        heard.assertHeard("error|-1|0|码不存在");
    }

    @Test
    public void fixedFocusCameraIsNotAskedForContinuousFocus() {
        CameraStandIn.installBackCamera();
        // Seeds the camera's parameters with fixed as the only focus mode, then releases the
        // camera so statScan can open it again.
        Camera seed = Camera.open(0);
        ((ShadowCamera.ShadowParameters) Shadow.extract(seed.getParameters())).setSupportedFocusModes("fixed");
        seed.release();
        startScanOnTheInstalledCamera();
        // With no continuous mode supported, the focus mode chosen for scanning must not be
        // continuous video.
        assertNotEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, CameraStandIn.camera().getParameters().getFocusMode());
    }

    @Test
    public void unregisteredListenerHearsNoMoreScansAndAnEmptyResultIsIgnored() throws Exception {
        scan.setScanMode(2);
        startScanOnTheCamera();
        // The listener is unregistered before the frame arrives, so there is no result to await;
        // the test instead waits until the pool has finished every task it was given.
        scan.unRegisterScanListerer(heard);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.getInstance().getFixedExecutor();
        CameraStandIn.deliverPicture("qr-vendor-link.png");
        await(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        idle();
        heard.assertHeard();

        // A message with what 1000 and no object must reach no listener.
        new ResultHandler(heard).handleMessage(Message.obtain(null, 1000));
        heard.assertHeard();
    }

    @Test
    public void camera2FrameThatFailsGivesItsImageBack() {
        // maxImages is 1, so the image the listener acquires has to be closed before another can
        // be acquired.
        ImageReader reader = ImageReader.newInstance(640, 480, ImageFormat.YUV_420_888, 1);
        Surface surface = reader.getSurface();
        // Posting an empty canvas queues one frame for the reader.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        // the stand-in's images have no planes, so reading this one fails after it was acquired
        new ImageCaptureListener(heard).onImageAvailable(reader);
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        // A second frame queued after the failure can be acquired, which shows the listener closed
        // the first image.
        assertNotNull(reader.acquireNextImage());
    }

    @Test
    public void qrDecodeWaitsForTheResultLockWithoutHoldingTheDecoder() throws Exception {
        ImageDecode1 decoder = ImageDecode1.getInstance();
        decoder.setDecodeMode(2);
        CameraOneInfo one = new CameraOneInfo();
        one.setWidth(640);
        one.setHeight(480);
        one.setImageData(DecodeTestKit.nv21WithQr(640, 480, "lock", 170, 90, 300));
        CameraInfo frame = new CameraInfo();
        frame.setCameraOneInfo(one);
        Thread reporter = new Thread(() -> decoder.setDecodeMode(2));
        // a tracing success holds the class lock while it reports through the decoder's own lock
        synchronized (ImageDecode1.class) {
            decoder.beginDecode(true, frame, heard);
            // Waits up to 200 x 25 ms = 5 s for the pool thread to block in decodeQRZxing on the
            // class lock this thread holds.
            for (int i = 0; i < 200 && !qrDecodeBlocked(); i++) {
                Thread.sleep(25);
            }
            reporter.start();
            reporter.join(2000);
            // The reporter can finish within 2 s only if the blocked decode is not holding the
            // decoder's lock.
            assertFalse(reporter.isAlive());
        }
        // Joins again after the class lock is released, so the reporter has ended before the test
        // returns.
        reporter.join();
    }

    /**
     * True when some thread is BLOCKED with decodeQRZxing anywhere on its stack.
     */
    private static boolean qrDecodeBlocked() {
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getState() == Thread.State.BLOCKED
                && java.util.Arrays.stream(e.getValue()).anyMatch(f -> f.getMethodName().equals("decodeQRZxing")));
    }

    @Test
    public void malformedMachineModelReplyStillAnswers() throws Exception {
        Constants.mContext = activity.getApplicationContext();
        // Stores a check time of now and an HTML page as the saved machine-model reply.
        PreUtils.setSettingLongValue(Constants.mContext, Constants.CHECK_MACHINE_TIME_KEY, System.currentTimeMillis());
        PreUtils.setSettingStringValue(Constants.mContext, Constants.CHECK_MACHINE_KEY, "<html>busy</html>");
        BlockingQueue<String> answers = new ArrayBlockingQueue<>(1);
        HttpDataAsynHelper.checkMachineModel("brand", "model", "android", new HttpDataAsynHelper.Callback() {
            @Override public void onSuccess(String resultdata) {
                // A null answer is turned into a marker string, because ArrayBlockingQueue rejects
                // null.
                answers.add(resultdata == null ? "no usable answer" : resultdata);
            }
            @Override public void onError(Exception e) {}
            @Override public void onSuccess(Bundle data) {}
        });
        // The callback must answer through onSuccess within 5 s even though the stored reply is
        // unusable.
        assertEquals("no usable answer", answers.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void secureProductPageKeepsItsAddress() throws Exception {
        ByteDecodeManager manager = ByteDecodeManager.getInstance();
        manager.stopDecode();
        manager = ByteDecodeManager.getInstance();
        // What this call reports is cleared from heard before the product lookup.
        manager.doWorkDecode(null, 0, 0, heard);   // the listener a frame brings, refused by the licence check
        idle();
        heard.all.clear();
        Product product = new Product();
        product.id = SECURE_CODE;
        NetWorkManager.httpScanCode(product, false, manager);
        await(() -> !heard.all.isEmpty());
        heard.assertHeard("priberio|0|0|https://www.scan-vendor.example/goods/PB20240004");
    }
}
