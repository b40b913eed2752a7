package com.priberio.decode.ui;

import static com.priberio.decode.DecodeTestKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priberio.decode.DecodeTestKit;
import com.priberio.decode.R;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.ui.view.ErrorDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.CameraStandIn;
import standin.StandInServer;

/** The SDK's scan screen with the stand-in camera pointed at pictures of codes. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeActivityTest {

    private ActivityController<ScanCodeActivity> controller;
    private ScanCodeActivity screen;

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        DecodeTestKit.freshDecoder();
        CameraStandIn.installBackCamera();
        CameraStandIn.surfacesOnFirstDraw(RuntimeEnvironment.getApplication());
    }

    private void open() {
        // windowFocusChanged(true) follows setup, giving the created screen focus as a shown
        // window would have.
        controller = Robolectric.buildActivity(ScanCodeActivity.class).setup().windowFocusChanged(true);
        screen = controller.get();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void qrCodesShownToTheCameraOpenTheirLinks() throws Exception {
        // Permission is granted before open, so the camera is opened when the screen starts.
        CameraStandIn.grantCameraPermission();
        open();
        // The QR button sets decodeMode 2 before any picture arrives.
        tap(R.id.tbtn_qr_code);
        ShadowActivity shadow = shadowOf(screen);

        // text that is no link: shown as a toast, and scanning goes on
        CameraStandIn.deliverPicture("qr-text.png");
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Hello from a QR code", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        // another site's link: the phone's browser
        CameraStandIn.deliverPicture("qr-other-link.png");
        // peek waits without consuming the intent; getNextStartedActivity then removes it, so the
        // next wait sees only newly started screens.
        await(() -> shadow.peekNextStartedActivity() != null);
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.org/about", browser.getDataString());

        // back on the scan screen, the SDK's own site: its page in WebViewActivity, with the phone's
        // details only over https
        controller.pause().stop().restart().start().resume();
        CameraStandIn.deliverPicture("qr-vendor-link.png");
        await(() -> shadow.peekNextStartedActivity() != null);
        Intent page = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.scan-vendor.example/goods/PB20240001", page.getStringExtra("web_url"));

        controller.pause().stop().restart().start().resume();
        // The same page over https, drawn as a fresh QR picture.
        CameraStandIn.deliverPicture(qrPicture("https://www.scan-vendor.example/goods/PB20240001"));
        await(() -> shadow.peekNextStartedActivity() != null);
        page = shadow.getNextStartedActivity();
        // Over https the address gains lon, lat, model, imei and osversion parameters from
        // Constants and Build; the http address above stayed bare.
        assertEquals("https://www.scan-vendor.example/goods/PB20240001?lon=" + Constants.LocationInfo.longitude
                        + "&lat=" + Constants.LocationInfo.latitude + "&model=" + Build.MODEL
                        + "&imei=" + Constants.PhoneInfo.imei + "&osversion=" + Build.VERSION.RELEASE,
                page.getStringExtra("web_url"));
    }

    @Test
    public void modeButtonsSetTheDecodeModeAndTheTorchButtonSwitchesTheLight() {
        CameraStandIn.grantCameraPermission();
        open();
        ToggleButton query = screen.findViewById(R.id.tbtn_query);
        ToggleButton check = screen.findViewById(R.id.tbtn_check_code);
        ToggleButton qr = screen.findViewById(R.id.tbtn_qr_code);

        // Each tap checks its own button and unchecks the other two: 1 is check code, 2 is QR and
        // 0 is query.
        tap(R.id.tbtn_check_code);
        assertEquals(1, DecodeConstant.decodeMode);
        assertTrue(check.isChecked() && !query.isChecked() && !qr.isChecked());
        tap(R.id.tbtn_qr_code);
        assertEquals(2, DecodeConstant.decodeMode);
        assertTrue(qr.isChecked() && !query.isChecked() && !check.isChecked());
        tap(R.id.tbtn_query);
        assertEquals(0, DecodeConstant.decodeMode);
        assertTrue(query.isChecked() && !check.isChecked() && !qr.isChecked());

        Camera camera = CameraStandIn.camera();
        // The first tap sets torch mode and shows the pressed background; the second sets flash
        // off and restores the normal background.
        tap(R.id.camera_flash_btn);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTorchButton(R.drawable.btn_scan_backgroud_press, true);
        tap(R.id.camera_flash_btn);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertTorchButton(R.drawable.btn_scan_backgroud_normal, false);
    }

    /** A picture file like those in stubs/devices/pictures: the QR code of the text on a white margin. */
    private static String qrPicture(String text) throws Exception {
        // A 120x120 matrix drawn at offset 40 in a 200x200 picture leaves a 40-pixel white margin
        // on every side, and set bits become black pixels.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        BufferedImage picture = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                boolean dark = x >= 40 && y >= 40 && x < 160 && y < 160 && qr.get(x - 40, y - 40);
                picture.setRGB(x, y, dark ? 0 : 0xffffff);
            }
        }
        // Written to a temporary PNG whose path deliverPicture takes in place of a stored picture
        // name.
        File file = File.createTempFile("qr-", ".png");
        ImageIO.write(picture, "png", file);
        return file.getPath();
    }

    private void assertTorchButton(int background, boolean selected) {
        // Compares the resource id the background drawable was created from, together with the
        // selected state of toggleButton1.
        assertEquals(background, shadowOf(screen.findViewById(R.id.camera_flash_btn).getBackground()).getCreatedFromResId());
        assertEquals(selected, screen.findViewById(R.id.toggleButton1).isSelected());
    }

    @Test
    public void cameraDeniedShowsErrorDialogAndNoCamera() {
        // No permission is granted here, so the screen asks for CAMERA and no camera has been
        // opened.
        open();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertNull(CameraStandIn.camera());

        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Idling the main looper lets the dialog fragment be added before it is looked up by its
        // tag.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof ErrorDialog);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("相机权限申请", ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
