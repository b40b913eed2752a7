/*
 * Reads data objects from an IsoDep NFC tag and shows them either in a WebView page or in native
 * text views. Tags reach onNewIntent through the foreground dispatch that onResume enables. A
 * ReadDataThread then sends GET DATA commands through readDataObject, stores the decoded text in
 * detailInfo and builds a page address from the tag value, the last location fix and the app
 * version. A one-shot location request fills mLat, mLng and strLocatin, and handler messages
 * refresh the location row. The page calls back through a JavaScript bridge that opens view
 * intents or starts camera OCR, and onActivityResult hands the first recognized line back to the
 * page.
 */
package com.pelnerel.suyuan.activitys;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.base.BaseActivity;
import com.pelnerel.suyuan.bean.OrcResultBean;
import com.pelnerel.suyuan.handle.ApduResult;
import com.pelnerel.suyuan.handle.Util;
import com.pelnerel.suyuan.utils.FileUtil;
import com.pelnerel.suyuan.utils.LogUtils;
import com.pelnerel.suyuan.utils.PermissionUtils;
import com.pelnerel.suyuan.utils.RecognizeService;
import com.pelnerel.suyuan.utils.Utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class NfcShowInfoActivity extends BaseActivity {
    /**
     * Only ever holds 1 here, so initView always takes its else branch.
     */
    int loginFlag = 1;
    TextView baseInfTex, detailInfoTex;
    /**
     * Address from the last successful location fix; while it is empty, the location row stays
     * hidden and the page URL carries an empty addr value.
     */
    String strLocatin = "";
    /**
     * Stay 0.0 until a location fix arrives, so a tag read before then sends lat=0.0 and lng=0.0.
     */
    double mLat, mLng;
    /**
     * Written by the reader thread and read on the main thread by handler2, either shown natively
     * (message 14) or passed to the page (message 15).
     */
    String detailInfo = "";
    Intent nfcIntent = null;
    private static final String TAG = "lxs";
    Intent intent;
    private NfcAdapter mAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    /**
     * Set only by initNfc, and only when an adapter exists and is enabled; onResume checks this
     * before enabling dispatch.
     */
    private String[][] mTechLists;
    private ImageView btn_to_scan;
    private TextView reloadWebview;
    private LinearLayout layout_native;

    /**
     * Status bar alpha derived from the WebView scroll offset, clamped to 0..255.
     */
    private int mAlpha;
    private RelativeLayout relativeLayout_product;
    private RelativeLayout relativeLayoutTitle, relativeLayoutTop;
    private WebView webview_nfc;
    RelativeLayout relativeLayout2;

    private WebSettings mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        if (mAdapter != null) {
            // Dispatch is enabled only if initNfc got far enough to build all three arguments;
            // otherwise tags are not routed to this activity.
            if (mPendingIntent != null && mFilters != null && mTechLists != null)
                mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent()");
        // With FLAG_ACTIVITY_SINGLE_TOP in the pending intent, a scanned tag arrives here on the
        // running instance instead of starting a new activity.
        nfcIntent = intent;
        try {
            readCartInfo(nfcIntent);
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onNewIntent(nfcIntent);
    }


    @Override
    protected void onPause() {
        // Must pair with enableForegroundDispatch in onResume, because dispatch may only stay
        // active while the activity is in the foreground.
        if (mAdapter != null)
            mAdapter.disableForegroundDispatch(this);
        super.onPause();
    }

    /**
     * Enables JavaScript, DOM storage and geolocation for the trace page and installs the
     * ReactNativeWebView bridge. It also ties the status bar translucency to the scroll position.
     */
    private void intWebview(WebView webView) {
        mSettings = webView.getSettings();
        mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        mSettings.setJavaScriptEnabled(true);
        mSettings.setSupportZoom(false);
        mSettings.setBuiltInZoomControls(false);
        mSettings.setUseWideViewPort(true);
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setDomStorageEnabled(true);
        mSettings.setGeolocationEnabled(true);

        // Exposed under the name ReactNativeWebView, so page scripts call
        // window.ReactNativeWebView.postMessage or postOcr.
        webView.addJavascriptInterface(new JSInterface(), "ReactNativeWebView");

        webView.setWebViewClient(new WebViewClient() {
            //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps every navigation
                // inside this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Message 15 makes handler2 push detailInfo into the newly loaded page through
                // window.getAndroidBaseInfo.
                handler2.sendEmptyMessage(15);
                // Once the page has loaded, the WebView is stretched to fill its parent.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                webview_nfc.setLayoutParams(params);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        // Starts with a fully transparent title bar (alpha 0).
        StatusBarUtil.setTranslucentForImageView(this, 0, relativeLayoutTitle);
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Log.d(TAG, "scrollY: " + scrollY + " oldScrollY: " + oldScrollY);
                // Worked values: scrollY 120 with oldScrollY 100 gives alpha 120; scrollY 300
                // gives 255; any event starting or ending at 0 gives 0.
                mAlpha = scrollY;
                if (scrollY == 0 || oldScrollY == 0) {
                    mAlpha = 0;
                } else if (scrollY >= 255) {
                    mAlpha = 255;
                }
                StatusBarUtil.setTranslucentForImageView(NfcShowInfoActivity.this, mAlpha, relativeLayoutTitle);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 106 matches the camera launch in JSInterface.postOcr, which writes the
        // photo to the same FileUtil.getSaveFile path that is recognized here.
        if (requestCode == 106 && resultCode == Activity.RESULT_OK) {
            RecognizeService.recGeneralBasic(NfcShowInfoActivity.this, FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath(),
                    new RecognizeService.ServiceListener() {
                        @Override
                        public void onResult(String result) {
                            Log.d("lxs", "onResult: " + result);
                            if (null != result) {
                                // Only the first entry of words_result is used; a null or empty
                                // list leaves the page untouched.
                                OrcResultBean orcResultBean = new Gson().fromJson(result, OrcResultBean.class);
                                if (orcResultBean.getWords_result() != null) {
                                    if (orcResultBean.getWords_result().size() > 0) {
                                        String strResult = orcResultBean.getWords_result().get(0).getWords();
                                        // JSONObject.quote escapes the text into a quoted
                                        // JavaScript string literal, so quotes or backslashes in
                                        // the OCR text cannot break the call expression.
                                        webview_nfc.evaluateJavascript("window.getAndroidNumber(" + JSONObject.quote(strResult) + ")", new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {

                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放内存资源
        OCR.getInstance(this).release();
        // initView always creates mLocationClient, so it is set here whenever initView ran.
        mLocationClient.onDestroy();
    }

    @Override
    public void initView() {
        // Prepares the OCR access token before the page can request OCR through postOcr.
        Utils.initAccessTokenWithAkSk(this);

        relativeLayoutTitle = findViewById(R.id.relativeLayoutTitle);
        relativeLayoutTop = findViewById(R.id.relativeLayoutTop);
        relativeLayout2 = findViewById(R.id.relativeLayout2);
        detailInfoTex = findViewById(R.id.detailInfo);
        locatinTex = findViewById(R.id.locatinTex);
        relativeLayout_product = findViewById(R.id.relativeLayout_product);
        // The native product panel starts hidden and is shown only when a tag is read without a
        // network connection.
        relativeLayout_product.setVisibility(View.GONE);
        webview_nfc = findViewById(R.id.webview_nfc);
        layout_native = findViewById(R.id.layout_native);
        intWebview(webview_nfc);

        reloadWebview = findViewById(R.id.reloadWebview);
        reloadWebview.setVisibility(View.GONE);
        reloadWebview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.checkNetworkAvailable(NfcShowInfoActivity.this)) {//判断当前是否有网络
                    reloadWebview.setVisibility(View.GONE);
                    webview_nfc.setVisibility(View.VISIBLE);
                    webview_nfc.reload();
                }
            }
        });

        btn_to_scan = findViewById(R.id.btn_to_scan);
        btn_to_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both branches start the one-shot location request; they differ only in the handler
        // message, 0 or 1.
        if (loginFlag == 0) {
            initAmapLocation();
            handler.sendEmptyMessage(0);
        } else {
            initAmapLocation();
            handler.sendEmptyMessage(1);
        }
        // NFC setup runs last, and the prompt toast appears only when the adapter exists and is
        // enabled.
        Boolean nfcFlag = initNfc();
        if (nfcFlag) {
            Toast.makeText(getApplicationContext(), "请将NFC设备或者贴纸靠近手机背面", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns false, leaving the dispatch fields null, when there is no adapter or NFC is switched
     * off; in the latter case it also opens the dialog asking to enable NFC.
     */
    private Boolean initNfc() {
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mAdapter == null) {
            Toast.makeText(getApplicationContext(), "设备不支持NFC！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!mAdapter.isEnabled()) {
            Toast.makeText(getApplicationContext(), "请在系统设置中先启用NFC功能！", Toast.LENGTH_SHORT).show();
            PermissionUtils.showNfCDialog(this, "请您打开NFC功能").show();
            return false;
        }
        // Each inner array is one tech combination to match, so a tag exposing either NfcV or NfcA
        // qualifies.
        mTechLists = new String[][]{new String[]{NfcV.class.getName()},
                new String[]{NfcA.class.getName()}};

        mFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),};
        // SINGLE_TOP makes the tag intent reuse this activity and be delivered through
        // onNewIntent.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        return true;
    }


    @Override
    public int getLayoutId() {
        return R.layout.showinfo_login_new;
    }

    /**
     * The type argument is ignored; both handler cases reset the same prompt text.
     */
    private void init(int type) {
        baseInfTex = findViewById(R.id.baseInfTex);
        baseInfTex.setText("请靠近设备，去扫描..");
    }

    private void initShowSmartInfo() {
        baseInfTex.setText("基本信息获取中...");
    }

    public AMapLocationClient mLocationClient = null;
    TextView locatinTex;

    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Error code 0 means a valid fix; on failure the previous coordinates and address are
            // kept.
            if (amapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                mLat = amapLocation.getLatitude();
                mLng = amapLocation.getLongitude();
                Log.d(TAG, "扫码定位：" + mLat + amapLocation.getAddress() + mLng);
                strLocatin = amapLocation.getAddress();

            } else {
                //定位失败
                Log.d(TAG, "扫码定位" + " location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
            }
            // Sent after both success and failure, so the location row is refreshed either way.
            handler.sendEmptyMessage(1);
        }
    };

    private void initAmapLocation() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // A single fix is requested, so the listener normally fires once per initAmapLocation
        // call.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(5000);
        mLocationClient.setLocationOption(mLocationOption);
        startLocation();
    }

    public AMapLocationClientOption mLocationOption = null;

    private void startLocation() {
        mLocationClient.startLocation();
    }

    /**
     * Created on the main thread when the activity is constructed, so its messages touch views on
     * the UI thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    init(0);
                    break;
                case 1:
                    init(1);
                    // Shows the location row only when an address was obtained; before the first
                    // fix strLocatin is empty and the row stays hidden.
                    if (!TextUtils.isEmpty(strLocatin)) {
                        relativeLayout2.setVisibility(View.VISIBLE);
                        locatinTex.setText(strLocatin);
                    } else {
                        relativeLayout2.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    private void readCartInfo(Intent intent) throws IOException {
        Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // Only tech-discovered intents are read; any other action is ignored without feedback.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            Log.i(TAG, Arrays.toString(tagFromIntent.getTechList()));
            IsoDep isodep = IsoDep.get(tagFromIntent);
            try {
                // A failed connect is ignored here because readDataObject checks isConnected and
                // tries to connect again before each command.
                isodep.connect();
            } catch (Exception e) {
            }
            // Shows the loading text on the main thread before the blocking tag I/O moves to a
            // worker thread.
            initShowSmartInfo();
            new ReadDataThread(isodep).start();
        }
    }

    /**
     * Runs the tag transceive calls off the main thread and uses runOnUiThread or handler2 for
     * every view change.
     */
    class ReadDataThread extends Thread {
        IsoDep isoDep;

        public ReadDataThread(IsoDep isoDep) {
            this.isoDep = isoDep;
        }

        public void run() {
            try {
                // Object 0x0E is always read first; a null result ends the thread silently,
                // because readDataObject has already shown any connection toast.
                byte[] detailBt = readDataObject(isoDep, (byte) 0x0E);
                LogUtils.d(TAG, "detailBt :" + detailBt);
                if (detailBt == null) return;
                detailInfo = new String(detailBt, "UTF-8");
                LogUtils.d(TAG, "detailInfo :" + detailInfo);
                // With a network, objects 0x80 and 0x81 are also read and the page is loaded.
                // Without one, only the native views are filled.
                if (Utils.checkNetworkAvailable(NfcShowInfoActivity.this)) {//判断当前是否有网络
                    byte[] resultBt = readDataObject(isoDep, (byte) 0x80);
                    String sid = new String(resultBt, "UTF-8");
                    byte[] tagBt = readDataObject(isoDep, (byte) 0x81);
                    String tag = new String(tagBt, "UTF-8");
                    // The tag value and address are URI-encoded so spaces or '&' cannot split
                    // query parameters; lat and lng are inserted as plain doubles.
                    String yunUrl = "https://trace.vendor.example/trace/?code=" + Uri.encode(tag) + "&m=nfc&type=0&lat=" + mLat + "&lng=" + mLng + "&addr=" + Uri.encode(strLocatin) + "&version=" + Utils.getVersionName(NfcShowInfoActivity.this);
                    LogUtils.d(TAG, "result :" + sid + " tag: " + tag + "yunUrl: " + yunUrl);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            relativeLayoutTop.setVisibility(View.GONE);
                            webview_nfc.setVisibility(View.VISIBLE);
                            relativeLayout_product.setVisibility(View.GONE);
                            layout_native.setVisibility(View.GONE);
                            webview_nfc.loadUrl(yunUrl);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            relativeLayoutTop.setVisibility(View.VISIBLE);
                            webview_nfc.setVisibility(View.GONE);
                            relativeLayout_product.setVisibility(View.VISIBLE);
                        }
                    });
                    // Message 14 writes detailInfo into the native detail text view.
                    handler2.sendEmptyMessage(14);
                }
            } catch (Exception io) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "nfc链接异常，可尝试退出重链", Toast.LENGTH_SHORT).show();
                    }
                });
            } finally {
                try {
                    // The finally block closes the tag connection on every path, including the
                    // early return after a null detail object.
                    isoDep.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Bound to the main looper like handler, so the reader thread and onPageFinished can safely
     * post view updates to it.
     */
    public Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 14:
                    baseInfTex.setText("基本信息");
                    detailInfoTex.setText("" + detailInfo);
                    break;
                case 15:
                    // Quoting detailInfo keeps tag text with quotes or line breaks from ending the
                    // JavaScript string early.
                    webview_nfc.evaluateJavascript("window.getAndroidBaseInfo(" + JSONObject.quote(detailInfo) + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            //value：返回的数据
                        }
                    });
                    break;
            }
        }
    };

    /**
     * 通过 GET DATA 指令读取指定标识的数据，数据分段返回时继续读取后续部分
     *
     * @return 读到的数据，连接或读取失败时返回 null
     */
    private byte[] readDataObject(IsoDep tech, byte keyid) {
        // Collects the data of each response, because one object may come back across several
        // responses.
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        // Five-byte command: class 0x80, instruction 0xCA, keyid as P1, P2 starting at 0x00, and a
        // zero length byte. For keyid 0x0E it is 80 CA 0E 00 00.
        byte[] RemoteApdu = new byte[]{(byte) 0x80, (byte) 0xCA, keyid, (byte) 0x00, (byte) 0x00};
        while (true) {
            try {
                //尝试去连接
                if (tech != null) {
                    // After a successful connect, continue restarts the loop so the connection is
                    // checked again before any command is sent.
                    if (!tech.isConnected()) {
                        try {
                            tech.connect();
                            continue;
                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "nfc链接异常，可尝试退出重链", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return null;
                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "nfc链接异常，可尝试退出重链", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return null;
                }

                Log.i("SEND:", Util.bytesToHexString(RemoteApdu));
                // SW1SW2 is compared as a short, so a success status 0x9000 matches only through
                // the (short) cast on the left operand.
                ApduResult oRemoteResponse = ApduResult.FromData(tech.transceive(RemoteApdu));
                // A 0x9000 status appends the last piece and falls out of the try block to return
                // everything collected.
                if (oRemoteResponse.SW1SW2 == (short) 0x9000) {
                    //转换成文件流
                    dataStream.write(oRemoteResponse.DATA);
                } else if (oRemoteResponse.SW1SW2 == 0x6410) {
                    //转换成文件流，还有后续数据
                    dataStream.write(oRemoteResponse.DATA);
                    // Changes P2 to 0x01 for the follow-up request, so 80 CA 0E 00 00 becomes 80
                    // CA 0E 01 00. The command repeats until 0x9000 or another status arrives.
                    RemoteApdu[3] = 0x01;
                    continue;
                } else {
                    // Any other status discards data already collected and yields null, as does an
                    // I/O failure below.
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(TAG, e.toString());
                return null;
            }
            //返回文件流
            try {
                dataStream.flush();
            } catch (Exception e) {
            }
            byte[] data = dataStream.toByteArray();
            Log.i("data", Util.bytesToHexString(data));
            return data;
        }
    }

    class JSInterface {
        @JavascriptInterface
        public void postMessage(String data) {
            if (data.startsWith("suyuan://")) {
                data = data.replace("suyuan://", "");
                Uri uri = Uri.parse(data);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // The component and selector are cleared and the browsable category added, so the
                // view intent is resolved from the URI alone.
                intent.setComponent(null);
                intent.setSelector(null);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void postOcr() {
            // Does nothing if the OCR token check fails, so the camera opens only once
            // initAccessTokenWithAkSk has produced a usable token.
            if (!Utils.checkTokenStatus(NfcShowInfoActivity.this)) {
                return;
            }
            Intent intent = new Intent(NfcShowInfoActivity.this, CameraActivity.class);
            intent.putExtra("outputFilePath",
                    FileUtil.getSaveFile(getApplication()).getAbsolutePath());
            intent.putExtra("contentType", "general");
            // The result returns to onActivityResult under code 106, which runs general text
            // recognition on the saved file.
            startActivityForResult(intent, 106);
        }
    }
}
