/*
 * Drives BlueToothActivity the way a user would, with QccScannerStandIn devices that advertise,
 * accept connections, send scan text and drop the link, and StandInServer answering code lookups.
 * Setup starts the server, places one scanner nearby and builds the screen. Each test then
 * advertises, clicks rows or buttons and idles the main looper so posted work runs before its
 * assertions. Screens the flow moves to are read from the activity shadow, built from their
 * intents and given results with receiveResult; server replies arrive off the main thread, so
 * await polls.
 */
package com.priberio.bluetooth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.activitys.BrowserActivity;
import com.pelnerel.suyuan.devices.ble.QccScannerStandIn;

import java.util.function.Supplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

/** The Bluetooth scanner screen as a user drives it, with a "QCC" scanner nearby and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BlueToothScreenTest {

    /** A code the stand-in server knows (stubs/server/data/codes.tsv), its page ends in PB20240001. */
    private static final String CODE = "PB20240001-0-3C21DF46C8E0453B6AD92D8BDE08D9F18F3C1C73B9252934E639CF40B23BC800162D1C985DA9D1EB14123D3B03B10AD";
    /**
     * The second known code; the offline test scans it after the first to see the shown short code
     * change.
     */
    private static final String OTHER_CODE = "PB20240002-1-B18AA7F08424A55A00952832581C73F32689155A855737A68989175817265CB64B2D2934F9A967DA6CB1E055108D48B";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The scanner placed by setup, "QCC-001", which connect and most tests use.
     */
    private QccScannerStandIn scanner;
    private BlueToothActivity screen;

    @Before
    public void phoneWithScannerNearby() throws Exception {
        StandInServer.ensureStarted();
        scanner = QccScannerStandIn.nearby("AA:BB:CC:00:00:01", "QCC-001");
        screen = Robolectric.buildActivity(BlueToothActivity.class).setup().get();
        // Lets work that the screen posted during creation run before any test looks at it.
        idle();
    }

    @Test
    public void searchListsOnlyQccScannersStrongestFirst() {
        // The red hint is visible while no scanner is listed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_hints_in_red).getVisibility());
        scanner.advertise(-75);
        // HeadsetX advertises strongest but its name does not fit the filter; QCC-001 advertises
        // twice and must still appear once.
        new QccScannerStandIn("AA:BB:CC:00:00:02", "HeadsetX", 50).advertise(-40);
        new QccScannerStandIn("AA:BB:CC:00:00:03", "QCC-002", 50).advertise(-50);
        scanner.advertise(-75);
        idle();

        // Two rows: HeadsetX filtered out and the repeat advertisement merged, ordered -50 before
        // -75; the distance text is the screen's own conversion of each signal value.
        assertEquals(2, list().getCount());
        assertEquals("QCC-002(AA:BB:CC:00:00:03)  0.35m", row(0));
        assertEquals("QCC-001(AA:BB:CC:00:00:01)  6.31m", row(1));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_hints_in_red).getVisibility());

        // the search button empties the list and shows "停止" until a scanner turns up again
        Button search = screen.findViewById(R.id.title_btn_other);
        // Starting a new search empties the list and turns the button into a stop button.
        search.performClick();
        assertEquals(0, list().getCount());
        assertEquals("停止", search.getText().toString());
        scanner.advertise(-60);
        idle();
        assertEquals(1, list().getCount());
        // A scanner showing up again turns the button back into a search button.
        assertEquals("搜索", search.getText().toString());
    }

    @Test
    public void connectThenAScanReachesTheServerAndOpensTheTracePage() throws Exception {
        connect();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_paired_service).getVisibility());
        assertEquals("QCC-001(AA:BB:CC:00:00:01)", text(R.id.tv_connected_service_name));
        // Once connected, the available list is emptied.
        assertEquals(0, list().getCount());

        // Scan text is the code, a comma, then a dotted suffix; sendScanText answers 1 while
        // connected and 0 once disconnected in the later tests.
        assertEquals(1, scanner.sendScanText(CODE + ",AB.DE.GHIJKLMNOP.QR"));
        Intent page = awaitStarted();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // The page URL carries PB20240001, the part of CODE before its first dash.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url")
                .startsWith("https://trace.example/trace/?code=PB20240001&m=code&type=&lat="));

        // a code the server doesn't know: its message, no page
        scanner.sendScanText("PB29999999-0-FFFF,AB.DE.GHIJKLMNOP.QR");
        // Up to 400 waits of 25 ms for the server's message about the unknown code.
        for (int i = 0; i < 400 && !"码不存在".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals("码不存在", ShadowToast.getTextOfLatestToast());
        // a text that is no scan of the scanner's form: a toast, nothing sent, no crash
        scanner.sendScanText("hello");
        idle();
        // Text without the comma-separated form only produces a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("null == scanResultArr"));
        // Neither the unknown code nor the bad text opened a page.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void afterAFailedConnectionTheGoodScannerConnectsAndItsScanOpensTheTracePage() throws Exception {
        // This scanner has no UART and advertises stronger, so it sorts into row 0 and its
        // connection fails; QCC-001 is row 1.
        new QccScannerStandIn("AA:BB:CC:00:00:09", "QCC-NOUART", 50).withoutUart().advertise(-40);
        scanner.advertise(-60);
        idle();
        list().performItemClick(null, 0, 0);
        idle();
        assertEquals("连接失败", popupText());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_paired_service).getVisibility());
        // A failed connection keeps both scanners listed.
        assertEquals(2, list().getCount());

        list().performItemClick(null, 1, 0);
        idle();
        assertEquals("QCC-001(AA:BB:CC:00:00:01)", text(R.id.tv_connected_service_name));
        scanner.sendScanText(CODE + ",AB.DE.GHIJKLMNOP.QR");
        assertEquals(BrowserActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void offlineAScanShowsItsShortCodeAndARepeatWithinTwoSecondsIsDropped() throws Exception {
        connect();
        // Offline from here on, so scans go to the offline screen instead of the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        scanner.sendScanText(CODE + ",AB.DE.GHIJKLMNOP.QR");
        idle();
        // The same start shows up in both shadow queues: the for-result queue gives request code
        // 200, the plain queue the intent.
        assertEquals(200, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        Intent offline = shadowOf(screen).getNextStartedActivity();
        assertEquals(NetworkUnusalActivity.class.getName(), offline.getComponent().getClassName());
        ActivityController<NetworkUnusalActivity> controller = Robolectric.buildActivity(NetworkUnusalActivity.class, offline).setup();
        NetworkUnusalActivity shown = controller.get();
        TextView code = shown.findViewById(R.id.tv_code_value_show);
        // The short code is the last two characters of the suffix's middle field: GHIJKLMNOP gives
        // OP, GHIJKLMNST below gives ST.
        assertEquals("OP", code.getText().toString());

        // further scans show on this screen; the Bluetooth screen opens no second one
        scanner.sendScanText(OTHER_CODE + ",CD.EF.GHIJKLMNST.UV");
        idle();
        assertEquals("ST", code.getText().toString());
        // The same code again right away leaves ST on screen, so the repeat is dropped although
        // its suffix differs.
        scanner.sendScanText(OTHER_CODE + ",CD.EF.GHIJKLMNXY.UV");
        idle();
        assertEquals("ST", code.getText().toString());
        scanner.sendScanText("hello");
        idle();
        assertEquals("ST", code.getText().toString());
        // Every later scan went to the open offline screen; the Bluetooth screen started nothing
        // new.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // the link drops: the Bluetooth problem screen, then back to the Bluetooth screen with result 1
        scanner.drop(8);
        idle();
        Intent toProblem = shadowOf(shown).getNextStartedActivityForResult().intent;
        assertEquals(1, toProblem.getIntExtra("bl_state", 0));
        BlueToothUnusalActivity problem = Robolectric.buildActivity(BlueToothUnusalActivity.class, toProblem).setup().get();
        // The plain started-activity queue holds the same start as the for-result queue.
        assertTrue(toProblem.filterEquals(shadowOf(shown).getNextStartedActivity()));
        problem.findViewById(R.id.btn_bl_unusal_back).performClick();
        assertEquals(1, shadowOf(problem).getResultCode());
        // Result 1 from the problem screen makes the offline screen finish with result 1 too.
        shadowOf(shown).receiveResult(toProblem, 1, null);
        assertTrue(shown.isFinishing());
        assertEquals(1, shadowOf(shown).getResultCode());
        controller.pause().stop().destroy();
        // The Bluetooth screen then gets result 1 for the offline screen, shows its own
        // disconnected popup and hides the paired panel.
        shadowOf(screen).receiveResult(offline, 1, null);
        assertEquals("蓝牙断开了", popupText());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_paired_service).getVisibility());
    }

    @Test
    public void aDropShowsTheHintAndSearchesAgain() {
        connect();
        // This drop, seen on the Bluetooth screen itself, shows the popup, starts the problem
        // screen and ends delivery of scans.
        scanner.drop(133);
        idle();
        assertEquals("蓝牙断开", popupText());
        assertEquals(BlueToothUnusalActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_paired_service).getVisibility());
        assertEquals(0, scanner.sendScanText(CODE + ",AB.DE.GHIJKLMNOP.QR"));

        scanner.advertise(-60);
        idle();
        assertEquals(1, list().getCount());
        PopupWindow hint = shadowOf(app).getLatestPopupWindow();
        // Confirming the hint closes it and starts a new search, which empties the list until the
        // scanner advertises again.
        hint.getContentView().findViewById(R.id.btn_connected_confirm).performClick();
        assertFalse(hint.isShowing());
        assertEquals(0, list().getCount());
        scanner.advertise(-60);
        idle();
        assertEquals(1, list().getCount());
    }

    @Test
    public void bluetoothOffFromTheSwitchClearsTheListAndOnSearchesAgain() {
        scanner.advertise(-60);
        idle();
        CheckBox bluetooth = screen.findViewById(R.id.cb_switch_of_blue_tooth);
        assertTrue(bluetooth.isChecked());

        // Switching off turns the adapter off, clears the list and hides the available-services
        // section.
        bluetooth.performClick();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(bluetooth.isChecked());
        assertEquals(0, list().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_available_services).getVisibility());

        // Switching on asks the system through ACTION_REQUEST_ENABLE instead of turning the
        // adapter on.
        bluetooth.performClick();
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // The adapter is enabled before RESULT_OK arrives so the screen finds it on when it
        // handles the result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true); // the user said yes
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(bluetooth.isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_available_services).getVisibility());
        scanner.advertise(-60);
        idle();
        assertEquals(1, list().getCount());
    }

    @Test
    public void theConnectedScannersDetailsAndDisconnect() {
        connect();
        // Opens the detail screen for a result; its intent is then used to build that screen.
        screen.findViewById(R.id.rl_connected_service_btn).performClick();
        Intent details = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityController<BluetoothDetailActivity> controller = Robolectric.buildActivity(BluetoothDetailActivity.class, details).setup();
        idle();
        BluetoothDetailActivity detail = controller.get();
        assertEquals("QCC-001", ((TextView) detail.findViewById(R.id.tv_detail_name)).getText().toString());
        assertEquals("80%", ((TextView) detail.findViewById(R.id.tv_detail_voltage)).getText().toString());

        detail.findViewById(R.id.btn_detail_disconnect).performClick();
        idle();
        // Disconnecting from details ends with result 3 and ends delivery of scans.
        assertEquals(3, shadowOf(detail).getResultCode());
        assertEquals(0, scanner.sendScanText(CODE + ",AB.DE.GHIJKLMNOP.QR"));
        assertNull(shadowOf(app).getLatestPopupWindow()); // no drop hint for a wanted disconnect
        controller.pause().stop().destroy();
        // Result 3 on the Bluetooth screen unchecks the switch and hides the paired panel.
        shadowOf(screen).receiveResult(details, 3, null);
        assertFalse(((CheckBox) screen.findViewById(R.id.cb_switch_of_blue_tooth)).isChecked());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_paired_service).getVisibility());
    }

    /** Taps the scanner in the list; connected and listening once the waiting dialog is gone. */
    private void connect() {
        scanner.advertise(-60);
        idle();
        list().performItemClick(null, 0, 0);
        // Read before idling, while the waiting dialog is still up.
        assertEquals("正在连接...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_newversion_content)).getText().toString());
        idle();
        // Idling lets the connection finish, and the dialog is gone once it has.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private Intent awaitStarted() throws InterruptedException {
        return await(() -> shadowOf(screen).getNextStartedActivity());
    }

    /**
     * At most 400 rounds of 25 ms, about 10 seconds; it idles before each check so work already
     * posted is seen, and fails with an AssertionError on timeout.
     */
    private static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            idle();
            T value = what.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    private ListView list() {
        return screen.findViewById(R.id.lv_service_list);
    }

    private String row(int position) {
        // Builds the row view straight from the adapter, so it does not depend on the list having
        // laid out its children.
        View row = list().getAdapter().getView(position, null, list());
        return ((TextView) row.findViewById(R.id.tv_service_name)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String popupText() {
        // The latest popup of the whole application, which must exist and be showing before its
        // text is read.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return ((TextView) popup.getContentView().findViewById(R.id.tv_bluetooth_connected_tip)).getText().toString();
    }

    private static void idle() {
        // Runs only the work already due on the main looper; nothing waits for other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
