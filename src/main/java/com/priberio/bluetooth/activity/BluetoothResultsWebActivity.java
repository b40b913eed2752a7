/*
 * Shows a Bluetooth scan result as a web page. onCreate sets up the layout and toolbar, configures
 * the WebView, then subscribes to a bus key that carries a ScanCodeShowInfo and loads the URL it
 * holds. initUI and initWeb run before webDataLoad so that the WebView exists and is configured
 * before any posted value reaches the observer.
 */
package com.priberio.bluetooth.activity;

import android.arch.lifecycle.Observer;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priberio.bluetooth.pojo.ScanCodeShowInfo;
import com.priberio.lib.base.activity.BaseActivity;
import com.priberio.lib.event.LiveBus;
import com.pelnerel.suyuan.R;

public class BluetoothResultsWebActivity extends BaseActivity {
    WebView mWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_results_web);
        initUI();
        initWeb();
        webDataLoad();
    }
    private void initUI() {
        initBackToolbar("蓝牙扫码结果");
        mWebView = findViewById(R.id.web_bluetooth_result_webview);
    }

    private void initWeb() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);  /** 开启 DOM storage API 功能 */
        webSettings.setSupportZoom(true);         //支持缩放
        webSettings.setBuiltInZoomControls(true);  //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false);  //隐藏原生的缩放控件
        // A cached copy is used even if it is stale, and the network is used only when no cache
        // entry exists, so a reloaded page can show old content.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); /** 优先使用缓存 */
        webSettings.setAllowFileAccess(true);  //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8"); //设置编码格式
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();  // 证书无效时不加载页面
            }
        });

    }

    private void webDataLoad() {
        // The observer is tied to this activity's lifecycle, and the key string must match the one
        // the sender posts under.
        LiveBus.getDefault().stickySubscribe("key_activity_web_bluetooth_scan_info", ScanCodeShowInfo.class).observe(this, new Observer<ScanCodeShowInfo>() {
            @Override
            public void onChanged(@Nullable ScanCodeShowInfo scanCodeShowInfo) {
                // A null value is ignored, which leaves whatever page is already shown.
                if (null == scanCodeShowInfo) {
                    return;
                }
                // The value from getIp is passed to loadUrl as it is, with no scheme added and no
                // check made, so it has to be a complete address.
                String webUrl = scanCodeShowInfo.getIp();
                mWebView.loadUrl(webUrl);
            }
        });
    }
}
