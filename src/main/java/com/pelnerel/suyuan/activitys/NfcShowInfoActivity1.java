/*
 * Reads a commemorative coin's data from an ISO-DEP NFC card and shows it, either by opening a
 * trace web page or by filling on-screen fields. onResume sets up foreground dispatch so that card
 * scans reach onNewIntent, which selects the card application and hands the open IsoDep to
 * ReadDataThread. That thread fetches numbered data objects with readDataObject and stores them in
 * the str* and bitmap fields. It then posts numbered messages to handler2, which updates one view
 * per message on the main thread. initView starts a one-shot AMap location fix, whose address and
 * coordinates feed both the trace URL and the location label.
 */
package com.pelnerel.suyuan.activitys;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.base.BaseActivity;
import com.pelnerel.suyuan.handle.ApduResult;
import com.pelnerel.suyuan.handle.Util;
import com.pelnerel.suyuan.utils.PermissionUtils;
import com.pelnerel.suyuan.utils.UIUtils;
import com.pelnerel.suyuan.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * @描述: NFC扫描读取Activity
 */
public class NfcShowInfoActivity1 extends BaseActivity {
	private static final String TAG = "lxs";
	private ImageView btn_to_scan;
	private RelativeLayout relativeLayoutTitle;

	/**
	 * Value 1 selects the full display with images and trace fields; 0 binds and fills only the
	 * basic fields. getInitAppLogin has an empty body, so nothing here changes it from 1.
	 */
	int loginFlag=1;

	private WebView webview_nfc;
	private WebSettings mSettings;

	/**
	 * Views are bound by init. pictureTex, locatinTex, suyuanInfoTex and the date and company
	 * labels are bound only when init gets 1 and stay null otherwise, so code that writes them
	 * checks loginFlag first.
	 */
	TextView baseInfTex,SouvCoinIntrduTex,numberTex,nameTex,denominationTex,diameterTex,materialQualityTex,CirculationTex,pictureTex,locatinTex,souCoinIntroTex,
			suyuanInfoTex,produCompanyTex,produDateTex,quaExamDateTex,despatchDateTex,issueDateTex;
	ImageView positiveImg,oppositeImg;
	/**
	 * Front and back images decoded on ReadDataThread and shown by handler2 messages 7 and 8;
	 * decodeByteArray leaves them null when the bytes are not an image.
	 */
	Bitmap bitPositive,bitOpposite;

	/**
	 * Values are written on ReadDataThread (strLocatin by the location listener) and read on the
	 * main thread. Each is assigned before its handler2 message is sent, so the message queue
	 * makes the new value visible to the handler. They start empty, so a first display shows only
	 * the label prefixes.
	 */
	String strLocatin="";
	String strNumber="";
	String strName="";
	String strDenomination="";
	String strDiameter="";
	String strMaterialQuality="";
	String strCirculation="";

	String strProduCompany="";
	String strProduDate="";
	String strQuaExamDate="";
	String strDespatchDate="";
	String strIssueDate="";
	String strSouCoinIntro="";

	Intent intent;
	/**
	 * nfc读取到的数据对象
	 */
	Intent nfcIntent = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		// initNfc runs again on every resume, so turning NFC on in settings and coming back takes
		// effect without restarting the screen.
		if(initNfc()){
			Toast.makeText(getApplicationContext(), "请将NFC设备或者贴纸靠近手机背面", Toast.LENGTH_SHORT).show();
		}

		// On a first run where initNfc returned early, the filters are still null and dispatch is
		// skipped. After an earlier success the old filters remain and are reused, even if initNfc
		// has just returned false.
		if(mAdapter != null && mPendingIntent != null && mFilters != null && mTechLists != null){
			mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters,mTechLists);
		}
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The PendingIntent carries FLAG_ACTIVITY_SINGLE_TOP, so scans made while this activity is
		// on top arrive here rather than in a new instance. readCartInfo returns quickly because
		// the card reading continues on ReadDataThread.
		nfcIntent = intent;
		try {
			readCartInfo(nfcIntent);
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		if(mAdapter != null){
			// Foreground dispatch has to be turned off before the activity leaves the foreground;
			// onResume turns it on again.
			mAdapter.disableForegroundDispatch(this);
		}
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mLocationClient is created only in initAmapLocation, called from initView, so this
		// relies on initView having run.
		mLocationClient.onDestroy();
	}

	/**
	 * Sets up a WebView for a page with JavaScript, DOM storage and geolocation, fixed zoom and a
	 * wide, fit-to-screen viewport. It exposes JSInterface to page scripts under the name
	 * "ReactNativeWebView", so a page calling that object's postMessage reaches
	 * JSInterface.postMessage.
	 */
	private void intWebview(WebView wv) {
		mSettings = wv.getSettings();
		//允许混合内容
		mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		//启用Javascript
		mSettings.setJavaScriptEnabled(true);
		//不支持缩放
		mSettings.setSupportZoom(false);
		//隐藏缩放按钮
		mSettings.setBuiltInZoomControls(false);
		//使用宽视口
		mSettings.setUseWideViewPort(true);
		//自适应屏幕
		mSettings.setLoadWithOverviewMode(true);
		//支持DOM
		mSettings.setDomStorageEnabled(true);
		//支持地理位置
		mSettings.setGeolocationEnabled(true);
		//桥对象,供js调用Native方法
		wv.addJavascriptInterface(new JSInterface(), "ReactNativeWebView");

		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//在当前WebView中打开链接
				view.loadUrl(url);
				// Loading the URL here and returning true keeps link navigation inside this
				// WebView instead of handing it to another app.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.showinfo_login_new;
	}

	@Override
	public void initView() {
		relativeLayoutTitle = findViewById(R.id.relativeLayoutTitle);
		// Pushes the title bar down by the status bar height so it is not drawn underneath it.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) relativeLayoutTitle.getLayoutParams();
		mlp.topMargin = UIUtils.getStatusBarHeight(this);
		webview_nfc = findViewById(R.id.webview_nfc);

		btn_to_scan = findViewById(R.id.btn_to_scan);
		btn_to_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button just closes this screen; dispatch is turned off in onPause.
				finish();
			}
		});

		getInitAppLogin();
		// Both branches start location the same way and differ only in which init message is
		// posted. Posting to handler runs init after initView returns.
		if(loginFlag==0){
			//未登录时初始化
			initAmapLocation();
			handler.sendEmptyMessage(0);
		}else{
			//登录时初始化
			initAmapLocation();
			handler.sendEmptyMessage(1);
		}
	}
	/**
	 * @描述:   初始化NFC设置
	 */
	private NfcAdapter mAdapter;
	private IntentFilter[] mFilters;
	private PendingIntent mPendingIntent;
	private String[][] mTechLists;
	/**
	 * Returns false, after a toast, when the device has no NFC adapter. It also returns false,
	 * after a toast and a settings dialog, when NFC is switched off. Only on true are the tech
	 * lists, filters and PendingIntent rebuilt for onResume to pass to enableForegroundDispatch.
	 */
	private Boolean initNfc() {
		// 1.初始化NFC并判断用户是否打开了NFC模式
		mAdapter = NfcAdapter.getDefaultAdapter(this);
		if(mAdapter == null){
			Toast.makeText(getApplicationContext(), "设备不支持NFC！", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			if(!mAdapter.isEnabled()){
				Toast.makeText(getApplicationContext(), "请在系统设置中先启用NFC功能！", Toast.LENGTH_SHORT).show();
				PermissionUtils.showNfCDialog(this,"请您打开NFC功能").show();
				return false;
			}
		}
		// 2.创建NFC的PendingIntent对象
		mTechLists = new String[][] {
				new String[] { NfcV.class.getName() },
				new String[] { NfcA.class.getName() }
		};
		// Only ACTION_NDEF_DISCOVERED is given as a filter. The tech lists, each naming a single
		// technology, let an NfcV or NfcA tag be delivered as ACTION_TECH_DISCOVERED, which is the
		// only action readCartInfo handles.
		mFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)};
		// The intent targets this same class, and SINGLE_TOP routes it to onNewIntent of the
		// running instance.
		mPendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);


		return true;
	}

	/**
	 * @描述: NFC读取到数据刷新界面
	 */
	private void initShowSmartInfo() {
		// Called on the main thread by readCartInfo just before ReadDataThread starts. It marks
		// each section as pending and redraws the fields from the str* values, which still hold
		// the previous card's data, or empty strings before any read.
		baseInfTex.setText("基本信息获取中...");
		baseInfTex.setTextColor(getResources().getColor(R.color.black));
		SouvCoinIntrduTex.setText("纪念币介绍准备获取");
		SouvCoinIntrduTex.setTextColor(getResources().getColor(R.color.black));
		// The picture and trace views exist only after init(1); with loginFlag 0 they are null and
		// must not be touched.
		if(loginFlag==1){
			pictureTex.setText("图片信息准备获取");
			pictureTex.setTextColor(getResources().getColor(R.color.suyuanred));
			suyuanInfoTex.setText("溯源信息准备获取");
			suyuanInfoTex.setTextColor(getResources().getColor(R.color.black));
		}
		numberTex.setText("编号："+strNumber);
		nameTex.setText("名称："+strName);
		denominationTex.setText("面额："+strDenomination);
		diameterTex.setText("直径："+strDiameter);
		materialQualityTex.setText("材质："+strMaterialQuality);
		CirculationTex.setText("发行量："+strCirculation);
		if(loginFlag==1){
			positiveImg.setImageBitmap(bitPositive);
			oppositeImg.setImageBitmap(bitOpposite);
			produCompanyTex.setText("生产公司："+strProduCompany);
			produDateTex.setText("生产日期："+strProduDate);
			quaExamDateTex.setText("质检日期："+strQuaExamDate);
			despatchDateTex.setText("发运日期："+strDespatchDate);
			issueDateTex.setText("发行日期："+strIssueDate);
		}
		souCoinIntroTex.setText(strSouCoinIntro);
	}


	/**
	 * Binds the views and clears their text and images, giving the "scan to continue" starting
	 * state. With loginFlag1 other than 1, only the basic fields, their section titles and the
	 * intro are bound.
	 */
	private void init(int loginFlag1) {
		baseInfTex=findViewById(R.id.baseInfTex);
		SouvCoinIntrduTex=findViewById(R.id.SouvCoinIntrduTex);

		numberTex=findViewById(R.id.numberTex);
		nameTex=findViewById(R.id.nameTex);
		denominationTex=findViewById(R.id.denominationTex);
		diameterTex=findViewById(R.id.diameterTex);
		materialQualityTex=findViewById(R.id.materialQualityTex);
		CirculationTex=findViewById(R.id.CirculationTex);


		if(loginFlag1==1){
			pictureTex=findViewById(R.id.pictureTex);
			positiveImg=findViewById(R.id.positiveImg);
			oppositeImg=findViewById(R.id.oppositeImg);

			locatinTex=findViewById(R.id.locatinTex);
			suyuanInfoTex=findViewById(R.id.suyuanInfoTex);
			suyuanInfoTex.setText("");
			produCompanyTex=findViewById(R.id.produCompanyTex);
			produDateTex=findViewById(R.id.produDateTex);
			quaExamDateTex=findViewById(R.id.quaExamDateTex);
			despatchDateTex=findViewById(R.id.despatchDateTex);
			issueDateTex=findViewById(R.id.issueDateTex);

			locatinTex.setText("");
			produCompanyTex.setText("");
			produDateTex.setText("");
			quaExamDateTex.setText("");
			despatchDateTex.setText("");
			issueDateTex.setText("");
			pictureTex.setText("");
			positiveImg.setImageBitmap(null);
			oppositeImg.setImageBitmap(null);
		}

		souCoinIntroTex=findViewById(R.id.souCoinIntroTex);

		// The basic field views are looked up a second time here, and then every basic field is
		// cleared.
		baseInfTex.setText("请靠近设备，去扫描..");
		SouvCoinIntrduTex.setText("");
		numberTex=findViewById(R.id.numberTex);
		nameTex=findViewById(R.id.nameTex);
		denominationTex=findViewById(R.id.denominationTex);
		diameterTex=findViewById(R.id.diameterTex);
		materialQualityTex=findViewById(R.id.materialQualityTex);
		CirculationTex=findViewById(R.id.CirculationTex);

		numberTex.setText("");
		nameTex.setText("");
		denominationTex.setText("");
		diameterTex.setText("");
		materialQualityTex.setText("");
		CirculationTex.setText("");
		souCoinIntroTex.setText("");
	}


	/**
	 * Created in initAmapLocation and released in onDestroy.
	 */
	public AMapLocationClient mLocationClient = null;
	//2.声明AMapLocationClientOption对象,用来设置发起定位的模式和相关参数
	public AMapLocationClientOption mLocationOption = null;
	/**
	 * Coordinates of the last successful fix. They stay 0.0 until one arrives, and ReadDataThread
	 * reads them when it builds the trace URL.
	 */
	double mLat,mLng;

	public AMapLocationListener mLocationListener = new AMapLocationListener() {//③.获取位置信息
		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			// Error code 0 means a valid fix. On any other code the old coordinates and address
			// are kept and only the error is logged.
			if (aMapLocation.getErrorCode() == 0) {
				mLat = aMapLocation.getLatitude();
				mLng = aMapLocation.getLongitude();
				Log.d(TAG, "扫码定位：" +mLat+aMapLocation.getAddress()+ mLng );
				strLocatin=aMapLocation.getAddress();
			} else {
				Log.d(TAG, "扫码定位 location Error, ErrCode:"
						+ aMapLocation.getErrorCode() + ", errInfo:"
						+ aMapLocation.getErrorInfo());

			}
			// Posted on success and failure alike. Message 1 calls init(1), which clears every
			// field, so a fix that arrives after a card was read wipes that card's values from the
			// screen.
			handler.sendEmptyMessage(1);
		}
	};
	/**
	 * Runs on the main looper, because the handler is created while the activity is constructed.
	 * Message 0 rebinds for the basic display and message 1 for the full display plus the location
	 * label.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					//未登录时初始化
					init(0);
					break;
				case 1:
					//登录时初始化
					init(1);
					// Set after init(1) because init clears locatinTex. strLocatin is still empty
					// if no fix has succeeded.
					locatinTex.setText(strLocatin);
					break;
			}
		}
	};
	/**
	 * Receives one message per field from ReadDataThread, in order 1 to 14. Each case writes one
	 * field, or flips a section title from pending to its final white heading. Messages 1 to 6 are
	 * basic fields, 7 to 13 appear only when loginFlag is 1, and 14 is the intro.
	 */
	public Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what!=7&&msg.what!=8){
				try {
					// Every message except the two image ones pauses the main thread for 300 ms
					// before updating. The fields therefore appear one after another instead of
					// all at once.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			switch (msg.what) {
				case 1:
					numberTex.setText("编号："+strNumber);
					break;
				case 2:
					nameTex.setText("名称："+strName);
					break;
				case 3:
					denominationTex.setText("面额："+strDenomination);
					break;
				case 4:
					diameterTex.setText("直径："+strDiameter);
					break;
				case 5:
					materialQualityTex.setText("材质："+strMaterialQuality);
					break;
				case 6:
					CirculationTex.setText("发行量："+strCirculation);
					baseInfTex.setText("基本信息：");
					baseInfTex.setTextColor(getResources().getColor(R.color.white));
					break;
				case 7:
					// Message 7 shows the front image and marks the pictures as loading; message 8
					// shows the back image and sets the final picture title.
					pictureTex.setText("图片获取中...");
					pictureTex.setTextColor(getResources().getColor(R.color.suyuanred));
					positiveImg.setImageBitmap(bitPositive);
					break;
				case 8:
					oppositeImg.setImageBitmap(bitOpposite);
					pictureTex.setText("图片：");
					pictureTex.setTextColor(getResources().getColor(R.color.textgray));
					break;
				case 9:
					suyuanInfoTex.setText("溯源信息获取中...");
					suyuanInfoTex.setTextColor(getResources().getColor(R.color.black));
					produCompanyTex.setText("生产公司："+strProduCompany);
					break;
				case 10:
					produDateTex.setText("生产日期："+strProduDate);
					break;
				case 11:
					quaExamDateTex.setText("质检日期："+strQuaExamDate);
					break;
				case 12:
					despatchDateTex.setText("发运日期："+strDespatchDate);
					break;
				case 13:
					issueDateTex.setText("发行日期："+strIssueDate);
					suyuanInfoTex.setText("溯源信息：");
					suyuanInfoTex.setTextColor(getResources().getColor(R.color.white));
					break;
				case 14:
					// The pending title and the final title are set in the same message, so only
					// the final one is shown.
					SouvCoinIntrduTex.setText("纪念币介绍获取中...");
					SouvCoinIntrduTex.setTextColor(getResources().getColor(R.color.black));
					souCoinIntroTex.setText(strSouCoinIntro);
					SouvCoinIntrduTex.setText("纪念币介绍：");
					SouvCoinIntrduTex.setTextColor(getResources().getColor(R.color.white));
					break;
			}
		}
	};
	/**
	 * Creates a new client on each call. setOnceLocation(true) asks for a single fix, so the
	 * listener is expected to fire once and post message 1.
	 */
	private void initAmapLocation() {
		//1.创建定位对象
		mLocationClient = new AMapLocationClient(getApplicationContext());
		//2.获取回调消息的对象
		mLocationClient.setLocationListener(mLocationListener);
		//3.做一些必要的设置
		mLocationOption = new AMapLocationClientOption();
		//设置定位模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置单次定位
		mLocationOption.setOnceLocation(true);
		//不允许模拟定位
		mLocationOption.setMockEnable(false);
		//设置定位间隔,单位毫秒
		mLocationOption.setInterval(5000);
		//设置参数
		mLocationClient.setLocationOption(mLocationOption);
		//5.启动定位
		startLocation();
	}

	private void startLocation() {
		mLocationClient.startLocation();
	}

	private void readCartInfo(Intent intent) throws IOException {

		//进行 Tag的发现和标签读写
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        // Any other action, such as an NDEF or tag discovery, is ignored. tag comes from
        // EXTRA_TAG, which a tech discovery carries.
        if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())){
            Log.i(TAG, Arrays.toString(tag.getTechList()));
            // IsoDep.get returns null when the tag does not support ISO 14443-4, and such tags are
            // skipped.
            IsoDep isoDep = IsoDep.get(tag);
            //标签不支持IsoDep时无法读取
            if (isoDep == null) {
                return;
            }

            try {
                // A failed connect is swallowed. The following transceive then throws IOException,
                // which is only logged, and readDataObject tries connect again.
                isoDep.connect();
            } catch (Exception e) {}

            //选择卡片应用
            byte cmd[] = {    (byte) 0x00,    // CLA
                    (byte) 0xA4,  // INS 指令码，A4代表选择文件
                    (byte) 0x04,  // P1  按名称选择
                    (byte) 0x00,  // P2
                    (byte) 0x09,  // Lc  数据的长度
                    (byte) 0x49,(byte) 0x4E,(byte) 0x46,(byte) 0x4F,
                    (byte) 0x43,(byte) 0x41,(byte) 0x52,(byte) 0x44,
                    (byte) 0x01,  // DATA 应用名 "INFOCARD" 加 0x01
            };
            try {
                // The response to the SELECT is not checked; reading goes ahead whatever status
                // word the card returns.
                isoDep.transceive(cmd);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Runs before the thread starts, so the pending labels are on screen before handler2
            // begins filling fields.
            initShowSmartInfo();

            //读取卡
            new ReadDataThread(isoDep).start();
        }
    }
    /**
     * 按编号向卡片读取数据，并将返回的16进制数据解析为字符串
     * @param isoDep
     * @param cmdIndex
     */
    private String readCardDataInfo(IsoDep isoDep, byte cmdIndex) {
        //CLA 0x80, INS 0xCA, P1 为数据编号, P2 为0（收到6410后置为1继续读取）, Le 为0
        byte[] cmdReadData = new byte[] { (byte) 0x80, //
                (byte) 0xca, //
                cmdIndex, //
                (byte) 0x00, //
                (byte) 0x00 };
        // bStop is never set, so the loop ends only through break. Each response is split into
        // data and a trailing status word. Data chunks are joined as hex, and 6410 requests the
        // next chunk by setting P2 to 1.
        boolean bStop = false;
        byte[] res = new byte[0];
        StringBuffer strBuf = new StringBuffer();
        while (!bStop){
            try {
                res = isoDep.transceive(cmdReadData);
            } catch (IOException e) {
                e.printStackTrace();
            }
            //返回数据格式为 |-----数据-----|--------SW1SW2--------|注：SW1SW2 = 9000或者6410
            String currentResStr = Util.bytesToHexString(res);
            Log.i("发的命令", Util.bytesToHexString(cmdReadData) + "\n");
            Log.i("返回命令", currentResStr);
            int strLength = currentResStr.length();
            // Example: response bytes 41 42 90 00 give "41429000", length 8. The status word is
            // "9000" and "4142" is appended. The statuses compared contain only digits, so the hex
            // letter case from bytesToHexString does not matter.
            String sw1sw2 = currentResStr.substring(strLength - 4, strLength);
            strBuf.append(currentResStr.substring(0, strLength - 4));
            if (sw1sw2.equals("9000")) {
                break;
            } else if (sw1sw2.equals("6410")) {
                // The card still has more data; the same command is sent again with P2 set to 1.
                cmdReadData[3] = 0x01;
            } else {
                // Any other status word is logged and ends the read, keeping the data already
                // gathered.
                try {
                    throw new Exception("卡片响应状态字与期望不同");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        // parserDataString returns null when the joined hex cannot be converted.
        return parserDataString(strBuf.toString());
    }


    /**
     * Uses the same chunked read loop as readCardDataInfo, but hands the result to BitmapFactory.
     * decodeByteArray returns null when the bytes do not form an image.
     */
    private Bitmap readCardPicInfo(IsoDep isoDep, byte cmdIndex) {
        //CLA 0x80, INS 0xCA, P1 为数据编号, P2 为0（收到6410后置为1继续读取）, Le 为0
        byte[] cmdReadData = new byte[] { (byte) 0x80, //
                (byte) 0xca, //
                cmdIndex, //
                (byte) 0x00, //
                (byte) 0x00 };
        boolean bStop = false;
        byte[] res = new byte[0];
        StringBuffer strBuf = new StringBuffer();
        while (!bStop){
            try {
                res = isoDep.transceive(cmdReadData);
            } catch (IOException e) {
                e.printStackTrace();
            }
            //返回数据格式为 |-----数据-----|--------SW1SW2--------|注：SW1SW2 = 9000或者6410
            String currentResStr = Util.bytesToHexString(res);
            Log.i("发的命令", Util.bytesToHexString(cmdReadData) + "\n");
            Log.i("返回命令", currentResStr);
            int strLength = currentResStr.length();
            String sw1sw2 = currentResStr.substring(strLength - 4, strLength);
            strBuf.append(currentResStr.substring(0, strLength - 4));
            if (sw1sw2.equals("9000")) {
                break;
            } else if (sw1sw2.equals("6410")) {
                cmdReadData[3] = 0x01;
            } else {
                try {
                    throw new Exception("卡片响应状态字与期望不同");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        // These are the bytes of the joined hex text, not the raw response bytes.
        byte[] data = strBuf.toString().getBytes();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Reads one numbered data object by chunks and returns the joined DATA bytes. It returns null
     * on an IOException from connect or transceive, and ReadDataThread turns that into its error
     * toast. If the link was closed it reconnects and loops again before sending.
     */
    private byte[] readDataObject(IsoDep isoDep, byte cmdIndex) {
        //CLA 0x80, INS 0xCA, P1 为数据编号, P2 为0（收到6410后置为1继续读取）, Le 为0
        byte[] cmdReadData = new byte[] { (byte) 0x80, //
                (byte) 0xca, //
                cmdIndex, //
                (byte) 0x00, //
                (byte) 0x00 };
        boolean bStop = false;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while (!bStop){
            // When isoDep is null, only the toast is shown and the loop repeats.
            if(isoDep==null){
                Toast.makeText(getApplicationContext(),"nfc链接异常，可尝试退出重链",Toast.LENGTH_SHORT).show();
            }else if(isoDep!=null && !isoDep.isConnected()){
                try {
                    isoDep.connect();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }else{
                try {
                    Log.i("SEND:", Util.bytesToHexString(cmdReadData));
                    byte[] res = isoDep.transceive(cmdReadData);
                    ApduResult result = ApduResult.FromData(res);
                    Log.i("RECV:", Util.bytesToHexString(res));
                    // (short)0x9000 is -28672, so this matches when SW1SW2 holds the status as a
                    // signed 16-bit value. 0x6410 fits in a short without a cast.
                    if (result.SW1SW2 == (short) 0x9000)
                    {
                        outputStream.write(result.DATA);
                    }
                    else if (result.SW1SW2 == 0x6410)
                    {
                        //还有数据，继续读取下一段
                        outputStream.write(result.DATA);
                        // P2 set to 1 asks for the next chunk. continue skips the break below, so
                        // the loop sends again.
                        cmdReadData[3] = (byte) 0x01;
                        continue;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                // 9000 and any unexpected status both reach this point and end the loop. An
                // unexpected status adds none of its data.
                try{
                    outputStream.flush();
                }catch (Exception ex){

                }
                break;
            }
        }
        byte[] data=outputStream.toByteArray();
        Log.i("data", Util.bytesToHexString(data));
        return data;
    }




    /**
     * 解析数据
     * @param recvhexString 接收到的16进制字符串
     * @return
     */
    private String parserDataString(String recvhexString) {
        // Returns the decoded text, or null when Util.fromHexString throws on the input.
        String text=null;
        try {
            text = Util.fromHexString(recvhexString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }


    /**
     * Has an empty body, so loginFlag keeps its initial value of 1.
     */
    private void getInitAppLogin() {



    }

    /**
     * 读取卡片数据的线程
     */
    class ReadDataThread extends Thread {

        /**
         * The connected IsoDep from readCartInfo. The thread alone uses it from here on and closes
         * it in finally.
         */
        IsoDep isoDep;

        public ReadDataThread(IsoDep isoDep) {
            this.isoDep = isoDep;
        }

        @Override
        public void run() {

            try {
                    // With a network the card's id (0x80) and trace code (0x81) are read and the
                    // trace page opens in BrowserActivity. Without a network, objects 0x01 to 0x0E
                    // are read and shown field by field through handler2.
                    if(Utils.checkNetworkAvailable(NfcShowInfoActivity1.this)){

                        String result = new String(readDataObject(isoDep, (byte) 0x80), "UTF-8");
                        final String tag = new String(readDataObject(isoDep, (byte) 0x81), "UTF-8");
                        // The tag text and the address are URL-encoded. mLat and mLng are 0.0 if
                        // no fix has arrived yet.
                        final String yunUrl = "https://trace.example/trace/?code=" + Uri.encode(tag) + "&m=code&type=3&lat=" + mLat + "&lng=" + mLng + "&addr=" + Uri.encode(strLocatin);
                        Log.d(TAG, "result :" + result + " tag: " + tag + "yunUrl: " +  yunUrl);
                        // startActivity is called on the main thread. result is captured from this
                        // thread as an effectively final local.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(NfcShowInfoActivity1.this, BrowserActivity.class);
                                intent.putExtra("yunId", result);
                                intent.putExtra("url", yunUrl);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });

                    }
                    else{

                    //编号
                    strNumber = new String(readDataObject(isoDep, (byte) 0x01),"UTF-8");
                    // Each value is stored before its message is sent, so handler2 reads the value
                    // just fetched.
                    handler2.sendEmptyMessage(1);

                    //名称
                    strName = new String(readDataObject(isoDep, (byte) 0x02),"UTF-8");
                    handler2.sendEmptyMessage(2);

                    //面额
                    strDenomination = new String(readDataObject(isoDep, (byte) 0x03),"UTF-8");
                    handler2.sendEmptyMessage(3);

                    //直径
                    strDiameter= new String(readDataObject(isoDep, (byte) 0x04),"UTF-8");
                    handler2.sendEmptyMessage(4);


                    //材质
                    strMaterialQuality= new String(readDataObject(isoDep, (byte) 0x05),"UTF-8");
                    handler2.sendEmptyMessage(5);

                    //发行量
                    strCirculation= new String(readDataObject(isoDep, (byte) 0x06),"UTF-8");
                    handler2.sendEmptyMessage(6);

                    /**
                     * 溯源信息
                     */
                    if(loginFlag==1){
                        //正面图
                        byte[] data = readDataObject(isoDep, (byte) 0x07);
                        // Raw bytes from objects 0x07 and 0x08 are decoded as images. A null from
                        // readDataObject makes data.length throw, which the outer catch turns into
                        // the toast.
                        bitPositive= BitmapFactory.decodeByteArray(data, 0, data.length);
                        handler2.sendEmptyMessage(7);


                        //反面图
                        byte[] data2 = readDataObject(isoDep, (byte) 0x08);
                        bitOpposite= BitmapFactory.decodeByteArray(data2, 0, data2.length);
                        handler2.sendEmptyMessage(8);


                        //生产公司
                        strProduCompany= new String(readDataObject(isoDep, (byte) 0x09),"UTF-8");
                        handler2.sendEmptyMessage(9);

                        //生产日期
                        strProduDate= new String(readDataObject(isoDep, (byte) 0x0A),"UTF-8");
                        handler2.sendEmptyMessage(10);


                        //质检日期
                        strQuaExamDate= new String(readDataObject(isoDep, (byte) 0x0B),"UTF-8");
                        handler2.sendEmptyMessage(11);

                        //发运日期
                        strDespatchDate= new String(readDataObject(isoDep, (byte) 0x0C),"UTF-8");
                        handler2.sendEmptyMessage(12);

                        //发行日期
                        strIssueDate= new String(readDataObject(isoDep, (byte) 0x0D),"UTF-8");
                        handler2.sendEmptyMessage(13);


                    }

                    //纪念币具体介绍
                    strSouCoinIntro= new String(readDataObject(isoDep, (byte) 0x0E),"UTF-8");

                    // Message 14 is sent in both login modes; only 7 to 13 depend on loginFlag.
                    handler2.sendEmptyMessage(14);

                }
            } catch (Exception e) {
                // Catches every failure in the read, including a null from readDataObject passed
                // to the String constructor, and reports it as an NFC link error on the main
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "nfc链接异常，可尝试退出重链", Toast.LENGTH_SHORT).show();
                    }
                });
            } finally {
                try {
                    // The card is closed after every read, successful or not, so each new scan
                    // needs a fresh IsoDep from readCartInfo.
                    isoDep.close();
                } catch (IOException e) {
                }
            }
        }
    }



    /*
     * 读取图片信息的线程
     * */
    class ReadPicThread extends Thread {

        /**
         * Keeps a link and a picture number, but run only logs the number and never reads the
         * card.
         */
        IsoDep isoDep;
        int tag;

        public ReadPicThread(IsoDep isoDep, int tag) {
            this.isoDep = isoDep;
            this.tag = tag;
        }

        @Override
        public void run() {
            Log.d(TAG," ReadPicThread tag: " +tag);
        }
    }

    /**
     * js调用native方法
     */
    class JSInterface {
        @JavascriptInterface
        public void postMessage(String url){
            if (url.startsWith("suyuan://")) {
                Uri uri = Uri.parse(url.replace("suyuan://", ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }


}
