package com.priberio.decode.scan;

import static com.priberio.decode.DecodeTestKit.ANTI_FAKE_CODE;
import static com.priberio.decode.DecodeTestKit.SERVER_PAGE;
import static com.priberio.decode.DecodeTestKit.TRACING_CODE;
import static com.priberio.decode.DecodeTestKit.await;
import static com.priberio.decode.DecodeTestKit.decoded;
import static com.priberio.decode.DecodeTestKit.idle;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.priberio.decode.DecodeTestKit;
import com.priberio.decode.DecodeTestKit.Heard;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.decode.handle.DecodeResultDispose;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.CameraStandIn;
import standin.StandInServer;

/** The scan pipeline as MainActivity drives it: camera frame, decoder, licence check, server, listener. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    private final Heard heard = new Heard();
    private Activity activity;
    private PriberioScanManage scan;

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        DecodeTestKit.freshDecoder();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        scan = new PriberioScanManage();
        scan.init();
        scan.registerScanListener(heard);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void qrFrameFromTheCameraReachesOnScanQr() throws Exception {
        scan.setScanMode(2);
        startScanOnTheCamera();

        CameraStandIn.deliverPicture("qr-vendor-link.png");

        await(() -> !heard.all.isEmpty());
        heard.assertHeard("qr|1|2|http://www.scan-vendor.example/goods/PB20240001");
    }

    @Test
    public void cloudCodeFrameIsRefusedOnceTheLicenceServerRefused() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        scan.setScanMode(0);
        // statScan asks the licence server through the context the application gave the SDK
        startScanOnTheCamera();
        idle();
        assertFalse(scan.isAuthorization());

        CameraStandIn.deliverPicture("qr-text.png");
        idle();
        heard.assertHeard("error|10003|1|秘钥未授权");
    }

    /** statScan on a 480x640 preview; the camera opens once the view has its surface. */
    private void startScanOnTheCamera() {
        CameraStandIn.installBackCamera();
        AutoFitTextureView view = new AutoFitTextureView(activity);
        view.layout(0, 0, 480, 640);
        scan.statScan(activity, view);
        CameraStandIn.surfaceReady(view);
    }

    @Test
    public void decodedCloudCodeIsLookedUpOnTheServer() {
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
}
