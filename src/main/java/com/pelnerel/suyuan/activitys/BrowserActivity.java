package com.pelnerel.suyuan.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.base.BaseActivity;
import com.pelnerel.suyuan.bean.OrcResultBean;
import com.pelnerel.suyuan.utils.FileUtil;
import com.pelnerel.suyuan.utils.LogUtils;
import com.pelnerel.suyuan.utils.RecognizeService;
import com.pelnerel.suyuan.utils.UIUtils;
import com.pelnerel.suyuan.utils.Utils;

import java.util.Locale;

public class BrowserActivity extends BaseActivity implements TextToSpeech.OnInitListener {
    private static final String TAG = BrowserActivity.class.getSimpleName();
    /**
     * Request code shared by postOcr, which starts the camera with it, and onActivityResult, which
     * runs recognition only when this code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_GENERAL_BASIC = 106;
    private WebView webView;
    String yunId;
    TextView mYunId;
    private WebSettings mSettings;
    /**
     * mProgress is the filled part of the load bar; onProgressChanged sizes it as a share of
     * mProgressBar's measured width. mProgressBar itself is shown on page start and hidden on page
     * finish.
     */
    private View mProgress;
    private View mProgressBar;
    boolean firstFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recognition reads the same file path that postOcr gave CameraActivity as outputFilePath,
        // so both sides must keep using FileUtil.getSaveFile for the capture to be found.
        if (requestCode == REQUEST_CODE_GENERAL_BASIC && resultCode == Activity.RESULT_OK) {
            // 拍照返回后，通用文字识别
            RecognizeService.recGeneralBasic(this, FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath(),
                    new RecognizeService.ServiceListener() {
                        @Override
                        public void onResult(String result) {
                            LogUtils.d(TAG, "onResult: " + result);
                            if (result != null) {
                                Gson gs = new Gson();
                                OrcResultBean orcResultBean = gs.fromJson(result, OrcResultBean.class);
                                // Only the first recognized line is forwarded to the page; a
                                // missing or empty words_result list leaves the page untouched.
                                if (orcResultBean.getWords_result() != null && orcResultBean.getWords_result()
                                        .size() > 0) {
                                    String number = orcResultBean.getWords_result().get(0).getWords();
                                    // 识别结果作为转义后的字符串字面量传给页面
                                    webView.evaluateJavascript("window.getAndroidNumber(" + gs.toJson(number) + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {

                                        }
                                    });
                                }
                            }
                        }
                    });
        }

    }

    @Override
    public void initView() {
        // Token setup runs before anything else; postOcr refuses to open the camera while
        // Utils.checkTokenStatus reports false.
        Utils.initAccessTokenWithAkSk(this);
        UIUtils.setStatusBarDark(this, true);
        View actionBar = findViewById(R.id.action_bar);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) actionBar.getLayoutParams();
        // Pushes the action bar down by the status-bar height, so it sits below the translucent
        // status bar set up further on.
        lp.topMargin = UIUtils.getStatusBarHeight(this);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvTitle = findViewById(R.id.tv_title);

        webView = findViewById(R.id.webview);
        String url = getIntent().getStringExtra("url");
        // Without a url the activity shows a toast and finishes before the WebView is configured,
        // given listeners or loaded.
        if (url == null) {
            showToast("you must give me a url");
            finish();
            return;
        }
        yunId = getIntent().getStringExtra("yunId");
        LogUtils.d("lxs", "yunId :" + yunId);
        mYunId = findViewById(R.id.yunId);
        // The id label is shown only for a non-null, non-empty yunId; otherwise it keeps its
        // layout visibility.
        if (!TextUtils.isEmpty(yunId)) {
            mYunId.setVisibility(View.VISIBLE);
            mYunId.setText("id:" + yunId);
        }
        mProgress = findViewById(R.id.webview_progress);
        mProgressBar = findViewById(R.id.webview_progress_bar);

        mSettings = webView.getSettings();
        mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        mSettings.setJavaScriptEnabled(true);
        mSettings.setSupportZoom(false);
        mSettings.setBuiltInZoomControls(false);
        mSettings.setUseWideViewPort(true);
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setDomStorageEnabled(true);
        mSettings.setGeolocationEnabled(true);

        // Pages reach JSInterface as window.ReactNativeWebView, calling postMessage with a string
        // or postOcr with no arguments.
        webView.addJavascriptInterface(new JSInterface(), "ReactNativeWebView");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url in this same view and returning true keeps every link navigation
                // inside this WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (firstFinish) {
                    firstFinish = false;
                }
                mProgressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tvTitle.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                ViewGroup.LayoutParams layoutParams = mProgress.getLayoutParams();
                // Multiplying before dividing keeps integer precision, e.g. a 1080 px bar at 45
                // percent gives 1080 * 45 / 100 = 486 px; dividing first would give 0 for any
                // value under 100.
                layoutParams.width = mProgressBar.getMeasuredWidth() * newProgress / 100;
                mProgress.setLayoutParams(layoutParams);
            }
        });
        webView.loadUrl(url);
        // Starts the status-bar tint fully transparent, with alpha 0, before any scrolling.
        StatusBarUtil.setTranslucentForImageView(this, 0, tvTitle);
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The tint alpha follows the scroll offset, capped at 255. A move from 100 to 120
                // gives 120, one from 300 to 400 gives 255, and any move that starts or ends at
                // the top gives 0.
                mAlpha = scrollY;
                if (scrollY == 0 || oldScrollY == 0) {
                    mAlpha = 0;
                } else if (scrollY >= 255) {
                    mAlpha = 255;
                }
                StatusBarUtil.setTranslucentForImageView(BrowserActivity.this, mAlpha, tvTitle);
            }
        });
    }

    private TextToSpeech textToSpeech;//TTs对象
    private EditText speechTxt;
    private Button speechBtn;
    private TextView tvTitle;
    private int mAlpha;

    //初始化语音合成
    private void initTextToSpeech() {

        //实例化对象
        textToSpeech = new TextToSpeech(this, this);
        //设置音调，值越大声音越尖（女生），值越小则变成男声,1.0是常规
        textToSpeech.setPitch(1.0f);
        //设置语速
        textToSpeech.setSpeechRate(0.5f);
    }

    /**
     * Does nothing if text-to-speech was never created, and does not interrupt speech already in
     * progress; QUEUE_FLUSH only drops queued utterances.
     */
    private void startVoice() {
        if (textToSpeech == null) {
            return;
        }
        if (!textToSpeech.isSpeaking()) {
            textToSpeech.speak("查询成功", TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    @Override
    public void onInit(int status) {
        //判断是否转化成功
        if (status == TextToSpeech.SUCCESS) {
            //默认设定语言为中文
            int result = textToSpeech.setLanguage(Locale.CHINA);
            // A failed engine status skips this check entirely; only a missing or unsupported
            // Chinese voice is reported to the user.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(this, "数据丢失或不支持", Toast.LENGTH_SHORT).show();

            }
        }
    }

    //停止和关闭
    @Override
    protected void onStop() {
        super.onStop();
        if (null != textToSpeech) {
            //停止
            textToSpeech.stop();
            //关闭
            textToSpeech.shutdown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放内存资源
        OCR.getInstance(this).release();
    }

    /**
     * The WebView calls these annotated methods on its own background thread, not the UI thread.
     */
    class JSInterface {
        @JavascriptInterface
        public void postMessage(String data) {
            if (data.startsWith("suyuan://")) {
                Uri uri = Uri.parse(data.replace("suyuan://", ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // With component and selector cleared, the system picks the target app only from
                // the URI and the BROWSABLE category.
                intent.setComponent(null);
                intent.setSelector(null);
                startActivity(intent);
            }
        }


        @JavascriptInterface
        public void postOcr() {
            // If the OCR token check fails, the call returns without opening the camera, and the
            // page gets no reply.
            if (!Utils.checkTokenStatus(BrowserActivity.this)) {
                return;
            }
            Intent intent = new Intent(BrowserActivity.this, CameraActivity.class);
            // CameraActivity writes the photo to this path; onActivityResult later reads the same
            // path for recognition.
            intent.putExtra("outputFilePath",
                    FileUtil.getSaveFile(getApplication()).getAbsolutePath());
            intent.putExtra("contentType",
                    "general");
            startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC);
        }
    }
}
