/*
 * Shows the address passed in the web_url extra in a WebView with JavaScript and DOM storage on
 * and zoom off. The title depends on Constants.DECODE_TYPE, a progress bar tracks loading, every
 * navigation stays in this WebView, and pages with SSL errors are not loaded. The back key steps
 * through page history before closing, and onDestroy clears form data, history, cache and SSL
 * choices before destroying the view.
 */
package com.priberio.decode.ui;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.priberio.decode.R;
import com.priberio.decode.configuration.Constants;

public class WebViewActivity extends Activity implements View.OnClickListener {
	private final String TAG = WebViewActivity.class.getSimpleName();

	private ToggleButton back_btn;
	private TextView tv_title;
	private WebView webview;

	/**
	 * initData overwrites this with the extra even when the extra is null, so the default is never
	 * loaded; without a non-empty extra the page stays blank.
	 */
	private String url = "http://www.scan-vendor.example"; //在二维码中封装的Url
	private ProgressBar webview_progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_webview_view);
		initUI();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (webview != null) {
			webview.clearFormData();
			webview.clearHistory();
			webview.clearCache(true);
			webview.clearSslPreferences();
			webview.clearMatches();
			// destroy comes last because the clear calls need a live view.
			webview.destroy();
		}
	}

	private void initUI(){
		back_btn = findViewById(R.id.back_btn);
		tv_title = findViewById(R.id.tv_title);
		webview = findViewById(R.id.webview);
		webview_progressbar = findViewById(R.id.webview_progressbar);

		//设置webview的视图内容
		webview.setWebViewClient(new MyWebViewClient());
		webview.setWebChromeClient(new MyWebChromeClient());

		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		// setAppCacheEnabled(false) is gone from SDK 33: the app cache is no more, so it is never used
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		//缩放操作
		settings.setSupportZoom(false); //支持缩放，默认为true。是下面那个的前提。
		settings.setBuiltInZoomControls(false); //设置内置的缩放控件。若为false，则该WebView不可缩放

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Renders the whole WebView in software on API 11 and later.
			webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.back_btn){
			finish();
		}
	}

	/** 菜单、返回键响应 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { //表示按返回键 时的操作
			// Back steps through page history first; on the first page it closes the screen and
			// returns false, leaving the key unhandled.
			if(webview.canGoBack()) {
				webview.goBack(); //后退
				return true; //已处理
			}else{
				finish();
			}
		}
		return false;
	}



	private void initData(){

        // A value of 1 picks the QR title; any other value picks the product-info title.
        if (Constants.DECODE_TYPE == 1) {
            tv_title.setText(getString(R.string.string_qrcode));
        } else {
            tv_title.setText(getString(R.string.string_product_info));
        }
		
		url = getIntent().getStringExtra("web_url");  //扫码结果传入的地址
		if(url !=null && url.length()>0) {

			if(url.indexOf("http") == -1){
				url = "http://" + url;
			}

			webview.loadUrl(url); //加载需要显示的网页
		}
	}

	//WebViewClient主要帮助WebView处理各种通知、请求事件
	private class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link and redirect loads in this view rather than in another app; returning
			// true cancels the original load, so the page is not loaded twice.
			view.loadUrl(url); 	//当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载
			return true; 		// 返回值是true的时候控制网页在WebView中去打开，如果为false调用系统浏览器或第三方浏览器去打开
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancels on any certificate error, so such pages do not load.
			handler.cancel();
		}
	}

	// 辅助WebView处理JavaScript的对话框、网站图标、网站title、加载进度等
	private class MyWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				webview_progressbar.setVisibility(View.GONE);//加载完网页进度条消失
			} else {
				// Shows the bar again when a new load starts after an earlier one has finished.
				if(View.GONE == webview_progressbar.getVisibility()){
					webview_progressbar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
				}

				webview_progressbar.setProgress(newProgress);//设置进度
			}
			super.onProgressChanged(view, newProgress);
		}
	}


}
