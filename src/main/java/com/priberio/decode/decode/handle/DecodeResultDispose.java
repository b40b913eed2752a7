/*
 * Routes each decode result from the image decoder by scan mode. Tracing codes are posted straight
 * to the server and QR text is handed back at once. Authentication scans pass a whitelist check, a
 * decode-state switch, a drawing-quality rescue and a dot-spacing copy check, and are then either
 * posted or sent back for another attempt. Every outcome returns to the same ImageDecode1 through
 * decodeStateCallBack, decodeReset or decodePause, so codeDealWith must run first to set it.
 * netSubmit builds the request from the code plus global device, location and app settings, and
 * serverResultDealWith maps the reply to a listener code.
 */
package com.priberio.decode.decode.handle;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.code.CrudeCodeDispose;
import com.priberio.decode.code.model.AntiFakeType;
import com.priberio.decode.code.model.Code;
import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.CodeInfo;
import com.priberio.decode.code.model.CrudeCode;
import com.priberio.decode.code.model.DecodeState;
import com.priberio.decode.code.model.ScanCodeState;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.decode.constant.CodeModel;
import com.priberio.decode.decode.info.DecodeResultInfo;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.GoodsDetails;
import com.priberio.decode.scan.result.test.TestInfo;
import com.priberio.decode.utils.CodeParamsUtils;
import com.priberio.lib.net.RetrofitManage;
import com.priberio.lib.net.callback.NetCallback;
import com.priberio.lib.net.rxjava.NetObserver;
import com.priberio.lib.utils.log.LogUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.LinkedHashSet;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Keeps state across results: the decoder of the latest call, codes already reported as copies,
 * test-mode spacing and quality extremes, and the latest network subscription.
 */
public class DecodeResultDispose {
    private String tag = "DecodeResultDispose";
    /**
     * Crude code texts already submitted as copies; insertion-ordered and never cleared here, so
     * it lives as long as this instance.
     */
    private Set<String> decodeSet = new LinkedHashSet<>();
    /**
     * Replaced on every codeDealWith call; null before the first one, and every callback helper
     * does nothing while it is null.
     */
    private ImageDecode1 mImageDecode;
    /**
     * Running extremes for test output only; 0 means no reading seen yet.
     */
    private int maxDotSpacing = 0, minDotSpacing = 0, minDrawingQuality = 0;

    private RetrofitManage mRetrofitManage = new RetrofitManage();


    /**
     * Holds a back-reference to this instance so its handlers can call netSubmit and decodeReset.
     */
    private final Whitelisting mWhitelisting = new Whitelisting(this);


    /**
     * The decoder is stored before dispatch so the whole chain below can reach it. Scan types
     * other than the three handled cases are dropped with no callback, reset or pause.
     */
    public void codeDealWith(ImageDecode1 imageDecode, DecodeResultInfo decodeResultInfo) {
        String resultString = decodeResultInfo.getCodeValue();
        ScanType scanType = decodeResultInfo.getScanType();
        mImageDecode = imageDecode;
        switch (scanType) {
            case tracing:
                queryDealWith(resultString);
                break;
            case authenticIdentification:
                authenticIdentificationDealWith(decodeResultInfo);
                break;
            case qr:
                qrDealWith(resultString);
                break;
            default:
                break;
        }
    }

    private void queryDealWith(String resultString) {
        CrudeCode crudeCode = CrudeCodeDispose.getCrudeCode(resultString);
        CodeDrawingInfo codeDrawingInfo = CrudeCodeDispose.getCodeDrawingInfoForMarking(crudeCode.getMarkingString());
        // Blanking the decode state leaves the counterfeit field of the request empty for tracing
        // scans.
        codeDrawingInfo.setDecodeState("");
        String type = codeDrawingInfo.getAntiFakeType();
        // A tracing scan expects a SCAN-type code. Any other type is still submitted but tagged
        // SEARECH_DISCERN_ERROR, which a successful server reply turns into SCAN_MODE_ERROR. No
        // pause precedes this submit.
        if (AntiFakeType.SCAN.value.equals(type) || type.isEmpty()) {
            netSubmit(crudeCode, codeDrawingInfo, ScanType.tracing, ScanCodeState.NORMAL);
        } else {
            netSubmit(crudeCode, codeDrawingInfo, ScanType.tracing, ScanCodeState.SEARECH_DISCERN_ERROR);
        }
    }

    private void authenticIdentificationDealWith(DecodeResultInfo decodeResultInfo) {
        String resultString = decodeResultInfo.getCodeValue();
        LogUtil.i(tag, "鉴伪");
        CrudeCode crudeCode = CrudeCodeDispose.getCrudeCode(resultString);
        CodeDrawingInfo codeDrawingInfo = CrudeCodeDispose.getCodeDrawingInfoForMarking(crudeCode.getMarkingString());
        String type = codeDrawingInfo.getAntiFakeType();
        Code code = codeDrawingInfo.getCode();
        // Records the code's ids, decode state, spacing, quality and device details, passing 2
        // when Camera2 is in use and 1 otherwise.
        CodeParamsUtils.getInstance().countCodeInfo(code.getVid(), code.getCid(), codeDrawingInfo.getDecodeState(), codeDrawingInfo.getDotSpacing(),
                codeDrawingInfo.getCodeDrawingQuality(), Constants.PhoneInfo.brand, Constants.PhoneInfo.osVersion,
                Constants.PhoneInfo.model, CameraConfiguration.isUseCamera2? 2 : 1);
        // Whitelisted codes skip the decode-state and copy checks entirely, and the decoder is
        // paused once their handler returns.
        if (mWhitelisting.isWhiteListing(code)) {
            mWhitelisting.whiteListingDealWith(crudeCode, codeDrawingInfo);
            decodePause();
        } else if (!AntiFakeType.SCAN.value.equals(type) || type.isEmpty()) {
            DecodeState decodeState = DecodeState.getDecodeState(codeDrawingInfo.getDecodeState());
            if (Constants.Test.isTest){
                String spacing = codeDrawingInfo.getDotSpacing();
                String quality = codeDrawingInfo.getCodeDrawingQuality();
                String dotSize = codeDrawingInfo.getDotSize();
                // Both values must be numeric text, because parseInt throws NumberFormatException
                // otherwise.
                int intQuality = Integer.parseInt(quality);
                int intSpacing = Integer.parseInt(spacing);
                // Zero means not yet seen, so the first reading seeds each statistic. For spacings
                // 5, 8, 3, max goes 5, 8, 8 and min goes 5, 5, 3. A genuine reading of 0 is
                // overwritten by the next one.
                if (minDrawingQuality == 0) {
                    minDrawingQuality = intQuality;
                }
                if (minDrawingQuality >= intQuality) {
                    minDrawingQuality = intQuality;
                }
                if (maxDotSpacing == 0) {
                    maxDotSpacing = intSpacing;
                }
                if (maxDotSpacing <= intSpacing) {
                    maxDotSpacing = intSpacing;
                }
                if (minDotSpacing == 0) {
                    minDotSpacing = intSpacing;
                }
                if (minDotSpacing > intSpacing) {
                    minDotSpacing = intSpacing;
                }
                // Bundles the configured limits with this frame's readings and the running
                // extremes for the test listener. It runs before the switch below, so test output
                // is sent whatever the outcome.
                TestInfo testInfo = new TestInfo();
                testInfo.setDecodeState(decodeState.getValue());
                testInfo.setMaxSize(Constants.ScanInfo.MAX_SIZE);
                testInfo.setMinSize(Constants.ScanInfo.MIN_SIZE);
                testInfo.setPicQuality(Constants.ScanInfo.PIC_QUALITY);
                testInfo.setMaxDotSize("" + Constants.ScanInfo.MAX_DOT_SIZE);
                testInfo.setDotSize(dotSize);
                testInfo.setLibPicQuality(quality);
                testInfo.setMaxDotSpacing("" + maxDotSpacing);
                testInfo.setMinDotSpacing("" + minDotSpacing);
                testInfo.setMinDrawingQuality("" + minDrawingQuality);
                testInfo.setSpacingint(spacing);
                testInfo.setCodeValue(crudeCode.getMarkingString());
                testInfo.setDecodeTeim(decodeResultInfo.getDecodeTeim());
                testDecodeStateCallBack(OnScanListener.TEST_INFO, "测试", ScanType.authenticIdentification, testInfo);
            }
            // Success states continue to the copy check. Model errors, TOOBIG, CODECOPY and
            // unknown states hand the frame back through decodeReset. FAIL gets a second chance
            // based on drawing quality.
            switch (decodeState) {
                case SUCCESS_0:
                    authenticIdentificationProcess(crudeCode, codeDrawingInfo);
                    break;
                case SUCCESS_6:
                    authenticIdentificationProcess(crudeCode, codeDrawingInfo);
                    break;
                case MODELERROR_01:
                    decodeReset();
                    break;
                case MODELERROR_02:
                    decodeReset();
                    break;
                case TOOBIG:
                    decodeReset();
                    break;
                case CODECOPY:
                    decodeReset();
                    break;
                case FAIL:
                    boolean isFailSuccess = authenticDecodeCheckQuality(codeDrawingInfo.getCodeDrawingQuality());
                    if (isFailSuccess) {
                        authenticIdentificationProcess(crudeCode, codeDrawingInfo);
                    } else {
                        authenticDecodeFailDealWith(crudeCode, codeDrawingInfo);
                    }
                    break;
                default:
                    decodeReset();
                    break;
            }
        } else {
            decodeStateCallBack(OnScanListener.SCAN_MODE_ERROR, "鉴伪模式扫到溯源码", ScanType.authenticIdentification);
        }
    }

    /**
     * Returns true only for a numeric quality at or below Constants.ScanInfo.PIC_QUALITY, which
     * lets a FAIL frame proceed as a success. Null or empty gives false, and non-numeric text
     * throws from parseInt.
     */
    private boolean authenticDecodeCheckQuality(String codeDrawingQuality) {
        if (codeDrawingQuality != null && codeDrawingQuality.length() > 0) {
            int drawingQuality = Integer.parseInt(codeDrawingQuality);
            if (drawingQuality <= Constants.ScanInfo.PIC_QUALITY) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a FAIL frame whose quality check did not pass. A spacing above MAX_SIZE is still
     * reported as a copy; otherwise the decoder is reset.
     */
    private void authenticDecodeFailDealWith(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfo) {
        int dotSpacing = Integer.parseInt(codeDrawingInfo.getDotSpacing());
        if (isCopyCode(dotSpacing)) {
            copyCodeDealWith(crudeCode, codeDrawingInfo);
        } else {
            decodeReset();
        }

    }

    /**
     * For an accepted frame, a spacing within MAX_SIZE pauses the decoder and then submits as
     * NORMAL. A larger spacing goes to copy handling instead.
     */
    private void authenticIdentificationProcess(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfo) {
        int dotSpacing = Integer.parseInt(codeDrawingInfo.getDotSpacing());
        if (!isCopyCode(dotSpacing)) {
            decodePause();
            netSubmit(crudeCode, codeDrawingInfo, ScanType.authenticIdentification, ScanCodeState.NORMAL);
        } else {
            copyCodeDealWith(crudeCode, codeDrawingInfo);
        }
    }

    /**
     * The test is strictly greater: a spacing equal to MAX_SIZE is not a copy, while one above it
     * is.
     */
    private boolean isCopyCode(int dotSpacing) {
        return dotSpacing > Constants.ScanInfo.MAX_SIZE;
    }

    private void copyCodeDealWith(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfo) {
        String crudeCodeText = crudeCode.getCrudeCode();
        decodeStateCallBack(OnScanListener.SCAN_RESULT_CODECOPY, "复制码", ScanType.authenticIdentification);
        // The listener is told about the copy every time, but each crude code text is submitted at
        // most once per instance.
        if (!decodeSet.contains(crudeCodeText)) {
            decodeSet.add(crudeCodeText);
            // Forcing SUCCESS_0 sets the counterfeit field that is sent. The CODECOPY_ERROR
            // anti-fake type makes onResponse skip parsing, so the listener hears only the
            // callback above or a network failure.
            codeDrawingInfo.setDecodeState(DecodeState.SUCCESS_0.getValue());
            codeDrawingInfo.setAntiFakeType(CodeModel.CODECOPY_ERROR.value);
            netSubmit(crudeCode, codeDrawingInfo, ScanType.authenticIdentification, ScanCodeState.CODECOPY_ERROR);
        }
    }

    private void qrDealWith(String resultString) {
        decodeStateCallBack(OnScanListener.QRCODE_SUCCESS, resultString, ScanType.qr);
    }

    public void netSubmit(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfo, ScanType scanType, ScanCodeState scanCodeState) {
        CodeInfo codeInfo = new CodeInfo();
        codeInfo.setCode(crudeCode.getEncryptionCode());
        codeInfo.setTimestamp("" + System.currentTimeMillis());
        codeInfo.setScantype("" + scanType.getValue());
        codeInfo.setCounterfeit(codeDrawingInfo.getDecodeState());
        codeInfo.setAddr(Constants.LocationInfo.address);
        codeInfo.setLat("" + Constants.LocationInfo.latitude);
        codeInfo.setLon("" + Constants.LocationInfo.longitude);
        codeInfo.setImei(Constants.PhoneInfo.imei);
        codeInfo.setBrand(Constants.PhoneInfo.brand);
        codeInfo.setModel(Constants.PhoneInfo.model);
        codeInfo.setOstype(Constants.PhoneInfo.ostype);
        codeInfo.setOsversion(Constants.PhoneInfo.osVersion);
        codeInfo.setPackgename(Constants.AppInfo.packagename);
        codeInfo.setSuntechkey(Constants.AppInfo.sunkey);
        // A missing user name is replaced with "-1" in the shared Constants value itself, so later
        // submissions and any other readers see "-1" too.
        if (Constants.AppInfo.userName == null || Constants.AppInfo.userName.length() == 0) {
            Constants.AppInfo.userName = "-1";
        }
        codeInfo.setUserid(Constants.AppInfo.userName);
        codeInfo.setLang(Constants.AppInfo.lang);
        codeInfo.setSdkVersion(Constants.SDKVERSION);

        // Posts the CodeInfo as JSON to the plugins/scan path of the service that RetrofitManage
        // creates.
        Observable<Response<ResponseBody>> observable = mRetrofitManage.createService().postJsonNet("plugins/scan", codeInfo);
        // The new observer and its disposable replace those of any earlier submission.
        mNetObserver = new NetObserver(new NetCallback() {
            @Override
            public void onResponse(String response) {
                String antiFakeType = codeDrawingInfo.getAntiFakeType();
                // Submissions tagged CODECOPY_ERROR ignore the body. All others parse it into
                // GoodsDetails and map it by the scan state chosen at submit time.
                if (!CodeModel.CODECOPY_ERROR.value.equals(antiFakeType)) {
                    GoodsDetails goodsDetails = JSON.parseObject(response, GoodsDetails.class);
                    serverResultDealWith(scanCodeState, goodsDetails, scanType);
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
            }

            @Override
            public void onError(Throwable e) {
                // Any transport error is reported as FAIL, which also pauses the decoder.
                decodeStateCallBack(OnScanListener.FAIL, "网络异常", scanType);
            }
        });
        observable.subscribe(mNetObserver);
    }

    /**
     * Set only by netSubmit's observer; null until the first request subscribes, and overwritten
     * by each later one.
     */
    private Disposable mDisposable;
    private NetObserver mNetObserver;

    /**
     * A server code of "0" picks the listener code from the scan state and passes erpip as the
     * text. Any other server code reports FAIL with the server message. A scan state with no case
     * sends nothing.
     */
    private void serverResultDealWith(ScanCodeState scanCodeState, GoodsDetails goodsDetails, ScanType scanType) {
        if ("0".equals(goodsDetails.getCode())) {
            switch (scanCodeState) {
                case NORMAL:
                    decodeStateCallBack(OnScanListener.QCCODE_SUCCESS, goodsDetails.getErpip(), scanType);
                    break;
                case DISCERN_SEARECH_ERROR:
                    decodeStateCallBack(OnScanListener.SCAN_MODE_ERROR, goodsDetails.getErpip(), scanType);
                    break;
                case SEARECH_DISCERN_ERROR:
                    decodeStateCallBack(OnScanListener.SCAN_MODE_ERROR, goodsDetails.getErpip(), scanType);
                    break;
                case CODECOPY_ERROR:
                    decodeStateCallBack(OnScanListener.SCAN_RESULT_CODECOPY, goodsDetails.getErpip(), scanType);
                    break;
                case FAIL:
                    decodeStateCallBack(OnScanListener.FAIL, goodsDetails.getErpip(), scanType);
                    break;
                default:
                    break;
            }
        } else {
            decodeStateCallBack(OnScanListener.FAIL, goodsDetails.getMsg(), scanType);
        }
    }

    /**
     * Every result callback pauses the decoder before notifying it.
     */
    private void decodeStateCallBack(int resultCode, String resultString, ScanType scanType) {
        if (mImageDecode != null) {
            LogUtil.e("DecodeResultDispose", "result:" + resultString);
            mImageDecode.decodePause();
            mImageDecode.decodeStateCallBack(resultCode, resultString, scanType.getValue());
        }
    }

    /**
     * Unlike decodeStateCallBack, this does not pause the decoder.
     */
    private void testDecodeStateCallBack(int resultCode, String resultString, ScanType scanType, TestInfo testInfo) {
        if (mImageDecode != null) {
            mImageDecode.testDecodeStateCallBack(resultCode, resultString, scanType.getValue(), testInfo);
        }
    }


    /**
     * Public so Whitelisting can hand frames back to the decoder; does nothing until a decoder is
     * set.
     */
    public void decodeReset() {
        if (mImageDecode != null) {
            LogUtil.w(tag, "decodeReset");
            mImageDecode.decodeReset();
        }
    }


    public void decodePause() {
        if (mImageDecode != null) {
            LogUtil.w(tag, "decodePause");
            mImageDecode.decodePause();
        }
    }


    /**
     * Disposes only the most recent subscription, since mDisposable holds just the latest one.
     */
    public void closeNet() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
