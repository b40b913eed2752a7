package com.pelnerel.suyuan.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelnerel.suyuan.devices.SoundStandIn;
import com.pelnerel.suyuan.devices.ble.QccScannerStandIn;
import com.pelnerel.suyuan.devices.nfc.CardStandIn;
import com.pelnerel.suyuan.devices.nfc.NfcFieldStandIn;
import com.pelnerel.suyuan.devices.nfc.ShadowCardIsoDep;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.CameraStandIn;
import standin.StandInServer;

/**
 * The start: runs the app in its host, Robolectric, as a device would, against the stand-in server
 * (started on the port of -Dsuyuan.server). It launches the launcher
 * activity, or the one named by -Dstart.activity, saves a PNG of the screen and prints its texts.
 * With -Dstart.picture the stand-in camera sees that picture (see cameraAfter).
 * Surefire's default includes skip it; run it with
 *   mvn -B test -Dtest=StartScreen [-Dstart.activity=com.pelnerel.suyuan.activitys.LoginActivity]
 * -Dstart.card=stubs/devices/cards/tea.tsv gives the phone NFC and holds that card to it once the
 * screen is up; -Dstart.offline=true takes the network away; -Dstart.extra.NAME=VALUE puts a
 * string extra into the screen's intent (e.g. -Dstart.extra.url=... for BrowserActivity).
 * -Dstart.ble=QCC-001 turns Bluetooth on and puts a BLE code scanner of that name nearby; it
 * advertises once the screen is up, before the screen is drawn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCardIsoDep.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        StandInServer.ensureStarted();
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no launcher activity: name one with -Dstart.activity=");
            }
            name = found.get(0).activityInfo.name;
        }
        String card = System.getProperty("start.card", "");
        if (!card.isEmpty()) {
            NfcFieldStandIn.install(RuntimeEnvironment.getApplication(), true);
        }
        if (Boolean.getBoolean("start.offline")) {
            Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        String ble = System.getProperty("start.ble", "");
        QccScannerStandIn scanner = ble.isEmpty() ? null : QccScannerStandIn.nearby("AA:BB:CC:00:00:01", ble);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("start.extra.")) {
                intent.putExtra(key.substring("start.extra.".length()), System.getProperty(key));
            }
        }
        cameraBefore();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity activity = controller.get();
        ShadowLooper.idleMainLooper();
        cameraAfter(activity);
        if (scanner != null) {
            scanner.advertise(-60);
            ShadowLooper.idleMainLooper();
        }
        if (!card.isEmpty()) {
            holdCard(controller, CardStandIn.load(new File(card)));
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        String out = System.getProperty("start.out", "target/start/" + cls.getSimpleName() + ".png");
        File file = new File(out).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("[start] " + name + " -> " + file);
        printTexts(decor);
    }

    /** Holds the card to the phone, hands the dispatch to the screen and waits until the card is read. */
    private static void holdCard(ActivityController<? extends Activity> controller, CardStandIn card) throws Exception {
        if (!NfcFieldStandIn.tap(controller.get(), card)) {
            throw new IllegalStateException("the screen does not listen for NFC cards");
        }
        controller.newIntent(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        int seen = -1;
        for (int quiet = 0, i = 0; quiet < 30 && i < 500; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            int now = card.received().size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
        }
        System.out.println("[start] card answered " + seen + " APDUs");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView && Shadows.shadowOf((WebView) view).getLastLoadedUrl() != null) {
            System.out.println("[start] page: " + Shadows.shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("[start] text: " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    // The camera: -Dstart.picture=NAME (a file, or a name in stubs/devices/pictures) is what it sees.
    private static final String PICTURE = System.getProperty("start.picture", "");

    /**
     * Before the screen opens: a back camera, the user allows it (and the phone state the scan
     * screens ask for), previews get their surface, the player knows the app's sounds.
     */
    private static void cameraBefore() throws Exception {
        CameraStandIn.installBackCamera();
        CameraStandIn.grantCameraPermission();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        CameraStandIn.surfacesOnFirstDraw(RuntimeEnvironment.getApplication());
        SoundStandIn.install(RuntimeEnvironment.getApplication());
    }

    /**
     * Once the screen shows: its window gets the focus, as on a device; with a picture, the view named by -Dstart.tap (an id, e.g.
     * tbtn_qr_code) is tapped, up to -Dstart.frames (5) frames of the picture come in until the
     * screen opens another, and its toast and what it opens are printed.
     */
    private static void cameraAfter(Activity activity) throws Exception {
        activity.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        if (PICTURE.isEmpty()) {
            return;
        }
        String tap = System.getProperty("start.tap", "");
        if (!tap.isEmpty()) {
            activity.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName())).performClick();
        }
        System.out.println("[start] camera opened: " + (CameraStandIn.camera() != null) + ", it sees " + PICTURE);
        Intent opened = null;
        for (int i = 0; i < Integer.getInteger("start.frames", 5) && opened == null && CameraStandIn.camera() != null; i++) {
            CameraStandIn.deliverPicture(PICTURE);
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            opened = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("[start] toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (opened != null) {
            System.out.println("[start] opens: " + (opened.getComponent() != null ? opened.getComponent().getClassName() : opened.getAction())
                    + (opened.getData() != null ? " " + opened.getDataString() : "") + (opened.getExtras() != null ? " " + opened.getExtras() : ""));
        }
    }
}
