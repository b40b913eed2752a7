/*
 * Runs MainActivity under Robolectric after setUp prepares what it needs. That means the server
 * from StandInServer, a fresh decoder, a back camera with camera permission, phone-state
 * permission, surfaces on first draw and the sound hook. Each test opens the activity through
 * open(), taps views by id and reads started screens through opened(), which consumes one intent
 * per call. Scans are fed with CameraStandIn.deliverPicture. Background results are awaited with
 * await, or, when the result is that nothing happens, with a sleep followed by a looper idle. The
 * scan mode is checked through the static DecodeConstant.decodeMode.
 */
package com.pelnerel.suyuan.activitys;

import static com.priberio.decode.DecodeTestKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.devices.SoundStandIn;
import com.priberio.bluetooth.activity.BlueToothActivity;
import com.priberio.decode.DecodeTestKit;
import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.decode.constant.DecodeConstant;

import at.grabner.circleprogress.CircleProgressView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.CameraStandIn;
import standin.StandInServer;

/** The launcher: the scan screen with the stand-in camera, its buttons, drawer and update check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;
    private ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        // Must be up before open(), since the update tests expect the server's answer to the check
        // made at launch.
        StandInServer.ensureStarted();
        DecodeTestKit.freshDecoder();
        CameraStandIn.installBackCamera();
        CameraStandIn.grantCameraPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        CameraStandIn.surfacesOnFirstDraw(RuntimeEnvironment.getApplication());
        SoundStandIn.install(RuntimeEnvironment.getApplication());
    }

    private ActivityController<MainActivity> open() {
        // After setup the window is given focus, and idling the main looper runs whatever start-up
        // posted before the test taps anything.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        main = controller.get();
        shadow = shadowOf(main);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
    }

    private String opened() {
        Intent intent = shadow.getNextStartedActivity();
        // Null when nothing was started, else the started class name.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void launcherScansAQrLinkIntoTheTracePageAndRefusesText() throws Exception {
        // Checks the manifest: the first launcher activity of the package is MainActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        open();
        tap(R.id.scan_sub_qrcode_container);

        // A QR code holding plain text must start nothing; with no event to await, the test sleeps
        // 500 ms and idles instead.
        CameraStandIn.deliverPicture("qr-text.png");
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(shadow.getNextStartedActivity());

        CameraStandIn.deliverPicture("qr-portal-link.png");
        await(() -> shadow.peekNextStartedActivity() != null);
        Intent page = shadow.getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // A link scanned in QR mode gets m=qrCode, lat, lng and addr appended, here 0.0, 0.0 and
        // empty.
        assertEquals("http://scan-portal.example/t/1?m=qrCode&lat=0.0&lng=0.0&addr=", page.getStringExtra("url"));

        tap(R.id.tv_protect);
        CameraStandIn.deliverPicture("qr-other-link.png");
        await(() -> shadow.peekNextStartedActivity() != null);
        // A link to the other host comes back unchanged, with no parameters added.
        assertEquals("another site gets no location", "http://www.example.org/about", shadow.getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void switchAndSubTypesSetTheScanMode() {
        open();
        // icon_switch toggles between mode 1, which hides the sub-type row, and mode 0; the QR
        // sub-type sets 2 and the other sub-type sets 0 again.
        tap(R.id.icon_switch);
        assertEquals(1, DecodeConstant.decodeMode);
        assertEquals(View.GONE, main.findViewById(R.id.scan_sub_container).getVisibility());
        tap(R.id.icon_switch);
        assertEquals(0, DecodeConstant.decodeMode);
        tap(R.id.scan_sub_qrcode_container);
        assertEquals(2, DecodeConstant.decodeMode);
        tap(R.id.scan_sub_yuncode_container);
        assertEquals(0, DecodeConstant.decodeMode);
    }

    @Test
    public void buttonsAndDrawerOpenTheirScreens() {
        open();
        tap(R.id.scan_query);
        assertEquals(QueryActivity.class.getName(), opened());
        tap(R.id.scan_setting);
        assertEquals(NfcShowInfoActivity.class.getName(), opened());
        tap(R.id.scan_bluetooth);
        assertEquals(BlueToothActivity.class.getName(), opened());

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.sn_btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), opened());
        nav.getHeaderView(0).findViewById(R.id.userPic).performClick();
        assertEquals(MyCenterActivity.class.getName(), opened());
        // Menu items are dispatched by calling the listener directly rather than clicking inside
        // the drawer.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_manage));
        assertEquals(SettingActivity.class.getName(), opened());
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.aboutUs));
        assertEquals(AboutActivity.class.getName(), opened());
    }

    @Test
    public void updateDialogForANewerServerVersionDownloadsAndInstalls() throws Exception {
        open();
        // The update check answers asynchronously, so the dialog is awaited; it shows the server's
        // version 1.1.0.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1.1.0", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        // After the download the install is a view intent with the APK MIME type, which hands the
        // file to the package installer.
        dialog.findViewById(R.id.btn_update).performClick();
        await(() -> shadow.peekNextStartedActivity() != null);
        Intent install = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void noUpdateDialogForTheSameVersion() throws Exception {
        // The installed versionName is set to the server's 1.1.0 before launch, so the check finds
        // nothing newer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1.0";
        open();
        // An absent dialog cannot be awaited; wait 1 s, then drain the looper before asserting
        // none appeared.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesEveryScreen() {
        // QueryActivity is started first so the test can show that the double back also finishes
        // other open screens.
        Activity query = Robolectric.buildActivity(QueryActivity.class).setup().get();
        open();
        // The first back only toasts; the second, within two seconds, finishes MainActivity, and
        // idling lets the posted finish reach the other screen.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertTrue(query.isFinishing());
    }

    @Test
    public void aScoreShowsTheRing() throws Exception {
        open();
        tap(R.id.icon_switch);
        CameraStandIn.deliverPicture("qr-text.png"); // refused by the licence check: no score
        ShadowLooper.idleMainLooper();
        CircleProgressView ring = main.findViewById(R.id.cp_capture);
        // With no score received yet, the ring stays invisible.
        assertEquals(View.INVISIBLE, ring.getVisibility());
        // behind the licence check: the anti-counterfeiting score comes back as state 2
        ImageDecode1.getInstance().decodeStateCallBack(2, "87", 1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, ring.getVisibility());
        // The message "87" becomes the ring's value 87.
        assertEquals(87f, ring.getCurrentValue(), 0f);
    }
}
