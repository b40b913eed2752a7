/*
 * Sets the common title, loads the agreement page into the WebView as soon as the screen is built,
 * and finishes on back.
 */
package com.pelnerel.suyuan.activitys;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.base.BaseActivity;
import com.pelnerel.suyuan.network.HttpUrls;

/**
 * The user agreement page (HttpUrls.AGREEMENTURL1) in a WebView; opened from text_agree of the
 * login and register screens.
 */
public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    private WebView web_agreement;

    @Override
    public int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.text_common_title)).setText("用户协议");
        findViewById(R.id.back).setOnClickListener(this);
        web_agreement = findViewById(R.id.web_agreement);
        // A default WebViewClient keeps navigation from the page, such as links and redirects,
        // inside this WebView rather than opening a browser.
        web_agreement.setWebViewClient(new WebViewClient());
        web_agreement.loadUrl(HttpUrls.AGREEMENTURL1);
    }

    @Override
    public void onClick(View v) {
        // Only back is registered with this listener, so no other id arrives here.
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
