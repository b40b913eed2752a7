package com.pelnerel.suyuan.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The trace page: its URL, the page's bridge, and the OCR round trip through the camera. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Compared with the WebView's last loaded URL, so it must match the extra character for
     * character.
     */
    private static final String URL = "https://trace.vendor.example/trace/?orderId=SO20240001&m=order";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noPicture() {
        // Only the OCR test sets this property; clearing it after every test keeps its path from
        // carrying into the next test.
        System.clearProperty("camera.picture");
    }

    private BrowserActivity open(Intent intent) {
        // setup() runs create, start, resume and makes the views visible, so the URL is loaded and
        // the bridge registered by the time this returns.
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private static Intent page(String url) {
        // The extra key is "url"; the no-url test leaves it out to reach the refusal path.
        return new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", url);
    }

    @Test
    public void loadsTheUrlAndTheBridgeOpensSuyuanLinks() {
        BrowserActivity a = open(page(URL).putExtra("yunId", "SID-7F01"));
        WebView web = a.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(URL, shadow.getLastLoadedUrl());
        assertEquals("id:SID-7F01", ((TextView) a.findViewById(R.id.yunId)).getText().toString());
        // The shadow WebView renders no page and reports no title, so the chrome client is called
        // by hand.
        shadow.getWebChromeClient().onReceivedTitle(web, "溯源结果");
        assertEquals("溯源结果", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

        BrowserActivity.JSInterface bridge = (BrowserActivity.JSInterface) shadow.getJavascriptInterface("ReactNativeWebView");
        bridge.postMessage("https://elsewhere.example/x");
        assertNull(shadowOf(app).getNextStartedActivity());
        bridge.postMessage("suyuan://https://shop.example/item?id=7");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://shop.example/item?id=7"), view.getData());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        // No component is set, so the intent is implicit and any browsable activity may take it.
        assertNull(view.getComponent());
    }

    @Test
    public void withoutUrlItRefusesAndCloses() {
        BrowserActivity a = open(new Intent(app, BrowserActivity.class));
        assertEquals("you must give me a url", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ocrReturnsTheFirstWordsOfThePhotoToThePage() throws Exception {
        // The test relies on the camera screen taking its photo from the file this property names,
        // so it must be set before the capture click.
        System.setProperty("camera.picture", picture("18880010039000000123", "GREEN TEA").getPath());
        BrowserActivity a = open(page(URL));
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.webview));
        ((BrowserActivity.JSInterface) web.getJavascriptInterface("ReactNativeWebView")).postOcr();
        Intent toCamera = shadowOf(a).getNextStartedActivityForResult().intent;
        // The camera is asked to write its output to FileUtil's save file, with content type
        // general.
        assertEquals(FileUtil.getSaveFile(app).getAbsolutePath(), toCamera.getStringExtra("outputFilePath"));
        assertEquals("general", toCamera.getStringExtra("contentType"));

        // Built from the very intent the trace page sent, so the camera sees the same extras.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        find(camera.getWindow().getDecorView(), "拍照").performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // Robolectric does not route results between activities; receiveResult hands the camera's
        // result intent to the trace page.
        shadowOf(a).receiveResult(toCamera, Activity.RESULT_OK, shadowOf(camera).getResultIntent());

        // Recognition does not finish synchronously; up to 1500 rounds of 10 ms, about 15 s,
        // idling the main looper each time so posted callbacks run.
        for (int i = 0; i < 1500 && web.getLastEvaluatedJavascript() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the first line, the number, reaches the page; GREEN TEA on the second line does
        // not.
        assertEquals("window.getAndroidNumber(\"18880010039000000123\")", web.getLastEvaluatedJavascript());
    }

    /** A photo of a label: black lines of text on white. */
    private static File picture(String... lines) throws Exception {
        // Height is 100 px plus 90 px per line: two lines give a 900 × 280 bitmap.
        Bitmap bmp = Bitmap.createBitmap(900, 100 + 90 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        for (int i = 0; i < lines.length; i++) {
            // Baselines fall at y = 110, 200, …, so each 48 px line sits in its own 90 px band.
            canvas.drawText(lines[i], 40, 110 + 90 * i, paint);
        }
        File file = File.createTempFile("label", ".png");
        // Removed only when the JVM exits, so the file stays readable for the whole test.
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored and the text pixels are kept
            // exactly.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Depth-first search for the first Button whose text equals the given text; returns null when
     * none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
