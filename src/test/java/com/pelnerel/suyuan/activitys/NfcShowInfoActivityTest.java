/*
 * Exercises both NFC reader screens, with NFC switched on or off through NfcFieldStandIn and cards
 * loaded from TSV files under stubs/devices/cards. A tap makes the field helper start the reader
 * again. The test takes that intent and passes it through newIntent, after which the card exchange
 * begins and each command the card receives is recorded in received(). Reading finishes later, so
 * waitFor idles the main looper and polls. ShadowCardIsoDep is installed for every test in the
 * class, and all cards are removed after each test.
 */
package com.pelnerel.suyuan.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.devices.nfc.CardStandIn;
import com.pelnerel.suyuan.devices.nfc.NfcFieldStandIn;
import com.pelnerel.suyuan.devices.nfc.ShadowCardIsoDep;

import java.io.File;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The NFC reader screen with a card held to the phone: online the trace page, offline the text. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCardIsoDep.class)
public class NfcShowInfoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<NfcShowInfoActivity> controller;

    @After
    public void tearDown() {
        // Keeps a card held in one test from still being present in the next.
        CardStandIn.removeAll();
    }

    private NfcShowInfoActivity open(boolean online) {
        // NFC is switched on; offline is made by clearing the active network before the activity
        // is built.
        NfcFieldStandIn.install(app, true);
        if (!online) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        controller = Robolectric.buildActivity(NfcShowInfoActivity.class).setup();
        return controller.get();
    }

    private CardStandIn hold(String file) throws Exception {
        CardStandIn card = CardStandIn.load(new File("stubs/devices/cards/" + file));
        // tap returns false if the card was not delivered; the resulting intent targets the same
        // screen and is passed in via newIntent.
        assertTrue(NfcFieldStandIn.tap(controller.get(), card));
        Intent delivered = shadowOf(app).getNextStartedActivity();
        assertEquals(NfcShowInfoActivity.class.getName(), delivered.getComponent().getClassName());
        controller.newIntent(delivered);
        return card;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 10 ms, about 4 s; the looper is idled before each check so results
        // posted back to the main thread are applied.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String text(NfcShowInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void onlineLoadsTheTracePageOfTheCardsCodeAndHandsItTheDetail() throws Exception {
        NfcShowInfoActivity a = open(true);
        assertEquals("请将NFC设备或者贴纸靠近手机背面", ShadowToast.getTextOfLatestToast());
        CardStandIn card = hold("tea.tsv");
        assertEquals("基本信息获取中...", text(a, R.id.baseInfTex));
        WebView web = a.findViewById(R.id.webview_nfc);
        ShadowWebView page = shadowOf(web);
        waitFor(() -> page.getLastLoadedUrl() != null);
        // The trace URL carries the card's code, m=nfc, type=0, lat and lng 0.0, an empty addr and
        // version 1.0.0.
        assertEquals("https://trace.vendor.example/trace/?code=18880010039000000123&m=nfc&type=0&lat=0.0&lng=0.0&addr=&version=1.0.0",
                page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_native).getVisibility());
        // the detail (0x0E) came in parts of 48 bytes: 80CA0E00, then 80CA0E01 until 9000
        assertEquals("80CA0E0000", card.received().get(0));
        // The second command continues the read with 80CA0E01, which shows the detail was read in
        // more than one part.
        assertEquals("80CA0E0100", card.received().get(1));

        // The shadow never finishes a page by itself, so onPageFinished is called by hand; only
        // then is the detail handed to the page, JSON-quoted.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.getAndroidBaseInfo(" + JSONObject.quote(card.text(0x0E)) + ")",
                page.getLastEvaluatedJavascript());
    }

    @Test
    public void offlineShowsTheDetailText() throws Exception {
        NfcShowInfoActivity a = open(false);
        CardStandIn card = hold("tea.tsv");
        // Offline, the title turns to 基本信息 once the detail is read, and the text is shown natively
        // instead of in the WebView.
        waitFor(() -> text(a, R.id.baseInfTex).equals("基本信息"));
        assertEquals(card.text(0x0E), text(a, R.id.detailInfo));
        assertEquals(View.VISIBLE, a.findViewById(R.id.relativeLayout_product).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.webview_nfc).getVisibility());
        assertNull(shadowOf((WebView) a.findViewById(R.id.webview_nfc)).getLastLoadedUrl());
    }

    @Test
    public void aCardThatAnswersAnErrorStatusLoadsNothing() throws Exception {
        NfcShowInfoActivity a = open(true);
        CardStandIn card = hold("blank.tsv");
        // The blank card answers its first command with an error. After a further 100 ms and an
        // idle, no second command was sent, nothing was loaded and the title is unchanged.
        waitFor(() -> !card.received().isEmpty());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, card.received().size());
        assertNull(shadowOf((WebView) a.findViewById(R.id.webview_nfc)).getLastLoadedUrl());
        assertEquals("基本信息获取中...", text(a, R.id.baseInfTex));
        assertEquals(View.GONE, a.findViewById(R.id.relativeLayout_product).getVisibility());
    }

    @Test
    public void theOtherReaderOpensTheTracePageOfTheCardsCodeAndACardTakenAwayEndsTheRead() throws Exception {
        NfcFieldStandIn.install(app, true);
        ActivityController<NfcShowInfoActivity1> reader = Robolectric.buildActivity(NfcShowInfoActivity1.class).setup();
        CardStandIn card = CardStandIn.load(new File("stubs/devices/cards/tea.tsv"));
        assertTrue(NfcFieldStandIn.tap(reader.get(), card));
        reader.newIntent(shadowOf(app).getNextStartedActivity());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // This reader starts another screen with a url extra, using m=code and type=3, rather than
        // loading a WebView of its own.
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url")
                .startsWith("https://trace.example/trace/?code=18880010039000000123&m=code&type=3&"));

        assertTrue(NfcFieldStandIn.tap(reader.get(), card));
        Intent again = shadowOf(app).getNextStartedActivity();
        // The card is removed between the tap and newIntent, so the read fails and a toast reports
        // the broken link.
        card.remove();
        reader.newIntent(again);
        waitFor(() -> "nfc链接异常，可尝试退出重链".equals(ShadowToast.getTextOfLatestToast()));
        // This controller was built outside open(), so the reader is shut down here by hand.
        reader.pause().stop().destroy();
    }

    @Test
    public void nfcSwitchedOffAsksToOpenTheNfcSettings() {
        // With NFC off, setup toasts and shows a dialog whose positive button opens the NFC
        // settings.
        NfcFieldStandIn.install(app, false);
        Robolectric.buildActivity(NfcShowInfoActivity.class).setup();
        assertEquals("请在系统设置中先启用NFC功能！", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请您打开NFC功能", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
