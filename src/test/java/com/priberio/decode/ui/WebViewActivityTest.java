package com.priberio.decode.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.priberio.decode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's page screen shows the scanned address. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsTheScannedPageAddingHttpWhenMissing() {
        assertEquals("https://www.scan-vendor.example/goods/PB20240001", loaded("https://www.scan-vendor.example/goods/PB20240001"));
        assertEquals("http://www.scan-vendor.example/goods/PB20240001", loaded("www.scan-vendor.example/goods/PB20240001"));
    }

    /**
     * Each call builds a fresh screen from the extra and checks its title before returning the
     * loaded URL.
     */
    private String loaded(String webUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("web_url", webUrl);
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("产品信息", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
