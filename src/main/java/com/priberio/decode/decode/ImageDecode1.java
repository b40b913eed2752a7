/*
 * Turns camera preview frames into scan results on a thread pool and posts each result to the
 * listener through ResultHandler messages. beginDecode checks network and authorization outside QR
 * mode, then submits a task that takes the Y plane of a Camera1 or Camera2 frame and crops it to
 * the scanning frame mapped by getScanningRect. The task then either rotates the crop for zxing QR
 * decoding or squares it for DecodeManager. The volatile flags mIsReceiveData and mIsDecodeOKed
 * form a one-shot latch, closed under the class lock by the first success and reopened only by
 * decodeReset. setDecodeMode picks the static mode both paths read.
 */
package com.priberio.decode.decode;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.duoyi.qrdecode.BarcodeFormat;
import com.duoyi.qrdecode.DecodeEntry;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.scan.lib.DecodeManager;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.camera.callback.info.Camera2Info;
import com.priberio.decode.camera.callback.info.CameraInfo;
import com.priberio.decode.camera.callback.info.CameraOneInfo;
import com.priberio.decode.code.CrudeCodeDispose;
import com.priberio.decode.code.model.Code;
import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.handle.DecodeResultDispose;
import com.priberio.decode.decode.image.YUVDealWith;
import com.priberio.decode.decode.info.DecodeResultInfo;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ResultHandler;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.decode.scan.result.test.TestInfo;
import com.priberio.decode.thread.ThreadPool;
import com.priberio.decode.utils.log.SdkLog;
import com.priberio.lib.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * decode
 */
public class ImageDecode1 {
    private static final String TAG = ImageDecode1.class.getSimpleName();

    /**
     * Lazily built by getInstance; init runs once with it, so the reader, decoders and result
     * object are shared by every caller.
     */
    private static ImageDecode1 mImageDecode;
    /**
     * zxing reader shared across pool threads; decodeQRZxing only uses it while holding the class
     * lock and resets it after each attempt.
     */
    private MultiFormatReader multiFormatReader;

    /**
     * Frame gate: each submitted task returns immediately while this is false. It is cleared by
     * the first success, decodePause and stopDecode, and set again only by decodeReset.
     */
    private volatile boolean mIsReceiveData = true;
    /**
     * Result latch: tested and cleared inside the ImageDecode1.class lock, so when several tasks
     * decode at once only the first one to get there reports a value.
     */
    private volatile boolean mIsDecodeOKed = true;

    private OnScanListener mOnScanListener;

    /**
     * False only after setDecodeMode(2); decodeSTCode then returns before decoding.
     */
    private volatile boolean mIsDecode = true;

    /**
     * One object reused by every callback method; each call overwrites its fields before posting
     * it.
     */
    private ScanResult mScanResult;
    private DecodeManager mDecodeManager;
    /**
     * zbar format set, filled with BARCODE and QRCODE in init and passed to every deCodeZbar call.
     */
    private BarcodeFormat barcodeFormat;
    private Map<DecodeHintType, Object> hints;
    private Runnable mRunnable;

    /**
     * Static, so one mode is shared by every use of the class. beginDecode reads it for the
     * authorization check, and each task reads it again to choose the QR or non-QR path.
     */
    private static ScanType mScanType = ScanType.tracing;

    private Set<String> decodeSet = new LinkedHashSet<>();
    private Random mRandom = new Random();

    private int authenticIdentification_decode_count = 0;
    private int authenticIdentification_decode_min_value = 0;

    /**
     * Both values come from setScreenInfo; while either is null, getScanningRect decodes the whole
     * frame.
     */
    Point mTextureViewSize;//预览大小
    Rect mScanningFrameInfo;//扫描框信息
    /**
     * Cache filled by getScanningRect and returned for every later frame whatever its size, until
     * stopDecode sets it back to null.
     */
    private Rect mScanningFrameRect;//实际解码区域

    /**
     * Created on the first non-QR success and reused afterwards, with its fields overwritten each
     * time.
     */
    private DecodeResultInfo mDecodeResultInfo;

    DecodeResultDispose mDecodeResultDispose = new DecodeResultDispose();

    /**
     * Created lazily in resultCallBack with the listener current at that moment, and discarded by
     * stopDecode.
     */
    private ResultHandler mResultHandler;

    private ImageDecode1() {
        init();
    }

    /**
     * Double-checked creation: the unsynchronized test skips the lock once the instance exists,
     * and the second test inside the lock stops two racing first calls from building two
     * instances.
     */
    public static ImageDecode1 getInstance() {
        if (mImageDecode == null) {
            synchronized (ImageDecode1.class) {
                if (mImageDecode == null) {
                    mImageDecode = new ImageDecode1();
                }
            }
        }
        return mImageDecode;
    }

    /**
     * Builds the decoders once per instance; the zxing hints carry POSSIBLE_FORMATS with an empty
     * list, and the reader takes them through setHints.
     */
    private void init() {
        mDecodeManager = new DecodeManager();
        mScanResult = new ScanResult();

        barcodeFormat = new BarcodeFormat();
        barcodeFormat.add(BarcodeFormat.BARCODE);
        barcodeFormat.add(BarcodeFormat.QRCODE);
        ArrayList<com.google.zxing.BarcodeFormat> decodeFormats = new ArrayList<>();
        hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);

    }

    /**
     * 开启解码
     *
     * @param cameraInfo
     */
    public void beginDecode(boolean isCameraOne, final CameraInfo cameraInfo, OnScanListener onScanListener) {
        // Stored before the checks, so a failure callback below that creates the result handler
        // gives it this listener.
        mOnScanListener = onScanListener;

        //非QR码要鉴权
        if (ScanType.qr != mScanType) {
            // Outside QR mode, a missing network flag or a failed SDK authorization sends one
            // error callback with scan type 1, and no frame task is submitted.
            if (!Constants.NetInfo.isHaveNet) {
                decodeStateCallBack("网络错误", ScanListener.NO_NETWORK_EXCEPTION, 1);
                SdkLog.e(TAG, "网络错误");
                return;
            }
            if (!SDKManager.getInstance().isAuthorization()) {
                decodeStateCallBack("秘钥未授权", ScanListener.PRIBERIO_KEY_ERROR, 1);
                SdkLog.e(TAG, "秘钥未授权");
                return;
            }
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Frames that arrive after a success, pause or stop are dropped here before any
                // image work.
                if (!mIsReceiveData) {
                    return;
                }

                if (isCameraOne) {
                    CameraOneInfo cameraOneInfo = cameraInfo.getCameraOneInfo();

                    // Camera1 frames: getNV21YAisle takes the Y plane for the frame's width and
                    // height.
                    byte[] nv21YAisle = cameraOneDataAnalysis(cameraOneInfo);
                    try {
                        //解码
                        if (ScanType.qr != mScanType) {//非QR,st
                            // mScanType is read at run time, so a mode change between submit and
                            // run applies to this frame.
                            yDataDecodeST(nv21YAisle, cameraOneInfo.getWidth(), cameraOneInfo.getHeight(), mScanType);
                        } else {
                            yDataDecodeQR(nv21YAisle, cameraOneInfo.getWidth(), cameraOneInfo.getHeight(), ScanType.qr);
                        }
                    } catch (ExecutionException e) {
                        // Only printed; no callback is sent for this frame.
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Camera2Info camera2Info = cameraInfo.getCamera2Info();
                    // Camera2 frames: the Y buffer is used directly or rebuilt from its strides,
                    // see camera2DataAnalysis.
                    byte[] nv21YAisle = camera2DataAnalysis(camera2Info);

                    try {
                        //解码
                        if (ScanType.qr != mScanType) {//非QR,st
                            yDataDecodeST(nv21YAisle, camera2Info.getImageWidth(), camera2Info.getImageHeight(), mScanType);
                        } else {
                            yDataDecodeQR(nv21YAisle, camera2Info.getImageWidth(), camera2Info.getImageHeight(), ScanType.qr);
                        }
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        // One task per call on the shared fixed executor, so several frames can be decoding at the
        // same time; the latch decides which result is reported.
        ThreadPool.getInstance().getFixedExecutor().submit(runnable);
    }

    /**
     * zbar 解码
     *
     * @param data       解码的byte数组
     * @param dataWidth  数据宽
     * @param dataHeight 数据高
     * @param imageWidth 解码区域宽
     * @param imageHeight 解码区域高
     * @return 解码结果
     */
    private String deCodeZbar(byte[] data, int dataWidth, int dataHeight, int imageWidth,
                              int imageHeight) {
        // Offsets are fixed at 0, 0, so the decoded region starts at the buffer's top-left corner;
        // data size and region size are passed separately.
        return DecodeEntry.getDecodeResult(barcodeFormat, data, dataWidth, dataHeight, 0, 0, imageWidth, imageHeight);
    }

    /**
     * 数据解析
     *
     * @param info
     * @return Y分量
     */
    private byte[] camera2DataAnalysis(Camera2Info info) {
        // Example: a 1280x720 image expects 921600 Y bytes. A buffer of exactly that length is
        // returned as it is; any other length is rebuilt by filterYUV420_888YAisle from the crop
        // rect, row stride and pixel stride.
        int yLength = info.getImageHeight() * info.getImageWidth();//y分量长度

        byte[] bufferY = info.getyData();//Y分量

        //宽或高有一个数值和预期不一样，则进行过滤
        byte[] yData = bufferY;
        if (yLength != bufferY.length) {
            //不对，需重新循环过滤重新获取
            yData = YUVDealWith.filterYUV420_888YAisle(info.getImageCropRect(), info.getyRowStride(), info.getyPixelStride(), info.getyData());
        }

        return yData;
    }

    /**
     * NV21 stores the full Y plane ahead of the interleaved chroma; getNV21YAisle returns that
     * plane for the given size.
     */
    private byte[] cameraOneDataAnalysis(CameraOneInfo info) {
        return YUVDealWith.getNV21YAisle(info.getImageData(), info.getWidth(), info.getHeight());
    }

    /**
     * QR 解码：裁剪扫描区域，旋转90度后交给 zxing
     *
     * @param nv21
     * @param width
     * @param height
     * @param type
     * @throws ExecutionException
     * @throws InterruptedException
     */
    private void yDataDecodeQR(final byte[] nv21, final int width, final int height, final ScanType type) throws ExecutionException, InterruptedException {
        // Either the whole frame or the cached mapped scanning frame, in the frame's own pixel
        // coordinates.
        final Rect scanningRect = getScanningRect(width, height);//实际解码区域
        byte[] yDataCrop = YUVDealWith.cutOutYAisle(nv21, width, height, scanningRect);
        // Rotates the w by h crop 90 degrees clockwise into a buffer h wide and w tall: source (x,
        // y) lands at row x, column h - 1 - y. In a 3x2 crop, source (0, 1), the bottom-left
        // pixel, goes to index 0, the top-left of the result.
        byte[] data = new byte[yDataCrop.length];
        for (int y = 0; y < scanningRect.height(); y++) {
            for (int x = 0; x < scanningRect.width(); x++) {
                data[x * scanningRect.height() + scanningRect.height() - y - 1] = yDataCrop[x + y * scanningRect.width()];
            }
        }
        if (ScanType.qr == type) {
            // The original rect is passed on; decodeQRZxing reads its height as the rotated width.
            decodeQRZxing(data, scanningRect, type);
        }
    }

    /**
     * 非QR码解码：裁剪扫描区域并调整为中心区域后解码
     *
     * @param nv21
     * @param width
     * @param height
     * @param type
     * @throws ExecutionException
     * @throws InterruptedException
     */
    private void yDataDecodeST(final byte[] nv21, final int width, final int height, final ScanType type) throws ExecutionException, InterruptedException {
        final Rect scanningRect = getScanningRect(width, height);//实际解码区域

        byte[] yDataCrop = YUVDealWith.cutOutYAisle(nv21, width, height, scanningRect);
        byte[] cutOutYAisle;
        // Target rect from getLittleCenterRect for the region size with 720, 720; used only when
        // the region is already square.
        Rect littleRect = YUVDealWith.getLittleCenterRect(scanningRect.width(), scanningRect.height(), 720, 720);

        //裁剪
        if (scanningRect.height() != scanningRect.width()) {//不等宽高
            //裁剪为正方形
            byte[] cutOutYAisleByMin = YUVDealWith.cutOutYAisleAccordingMin(yDataCrop, scanningRect.width(), scanningRect.height());

            // Non-square regions are first cut to a square on their shorter side, so a 900x1200
            // region becomes 900x900. That square is then cropped to littleRect2 when its side is
            // larger, or padded by complementGraphYAisle when not.
            int min = scanningRect.width() > scanningRect.height() ? scanningRect.height() : scanningRect.width();
            Rect littleRect2 = YUVDealWith.getLittleCenterRect(min, min, 720, 720);

            // In a taller region the square side is the width, so the width is passed as the
            // square's size; in a wider one it is the height.
            if (scanningRect.height() > scanningRect.width()) {
                if (scanningRect.width() > littleRect2.width()) {
                    cutOutYAisle = YUVDealWith.cutOutYAisle(cutOutYAisleByMin, scanningRect.width(), littleRect2);
                } else {
                    cutOutYAisle = YUVDealWith.complementGraphYAisle(cutOutYAisleByMin, scanningRect.width(), scanningRect.width(), littleRect2);
                }

            } else {
                if (scanningRect.height() > littleRect2.width()) {
                    cutOutYAisle = YUVDealWith.cutOutYAisle(cutOutYAisleByMin, scanningRect.height(), littleRect2);
                } else {
                    cutOutYAisle = YUVDealWith.complementGraphYAisle(cutOutYAisleByMin, scanningRect.height(), scanningRect.height(), littleRect2);
                }

            }
        } else {
            // Square region: crop down to littleRect when larger than it, otherwise pad up to it.
            if (scanningRect.width() > littleRect.width())
                //裁剪
                cutOutYAisle = YUVDealWith.cutOutYAisle(yDataCrop, scanningRect.width(), scanningRect.height(), littleRect);
            else
                //补充
                cutOutYAisle = YUVDealWith.complementGraphYAisle(yDataCrop, scanningRect.width(), scanningRect.height(), littleRect);

        }

        // max is the longer side of the whole frame, not of the crop, so a 1280x720 frame gives
        // 1280 for DecodeManager.decode.
        int max = width < height ? height : width;
        if (ScanType.qr != mScanType) {//非QR,st
            decodeSTCode(cutOutYAisle, max, type);
        }

    }

    /**
     * Decodes synchronously on the calling pool thread and times the call; only a non-null result
     * is reported.
     */
    private void decodeSTCode(final byte[] dataByte, final int max, final ScanType type) {
        if (!mIsDecode) {
            return;
        }
        long decodeStart = System.currentTimeMillis();
        // type.getValue() tells the decoder which non-QR mode to use.
        String decoded = mDecodeManager.decode(dataByte, max, type.getValue());
        long decodeTime = System.currentTimeMillis() - decodeStart;
        LogUtil.e(TAG, "decode:" + decoded);
        if (decoded != null) {

            // Volatile alone would not do, because testing and clearing mIsDecodeOKed must happen
            // as one step, which this lock provides; the first thread in closes the latch for
            // concurrent successes and later tasks.
            synchronized (ImageDecode1.class) {
                if (decoded != null && mIsDecodeOKed) {//锁防止多次走这里
                    mIsReceiveData = false;
                    mIsDecodeOKed = false;

                    if (Constants.Test.isTest) {
                        if (Constants.DecodeImageInfo.isSave) {
                            String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "priberio" + File.separator + "aa";
                            CodeDrawingInfo codeDrawingInfo = CrudeCodeDispose.getCodeDrawingInfo(decoded);
                            String dotSpacing = codeDrawingInfo.getDotSpacing();
                            String codeDrawingQuality = codeDrawingInfo.getCodeDrawingQuality();
                            Code code = codeDrawingInfo.getCode();
                            String vid = code.getVid();
                            String cid = code.getCid();
                            String name = System.currentTimeMillis() + "_" + dotSpacing + "_" + codeDrawingQuality + "_" + vid + "_" + cid;
                        }
                    }
                    //码制
                    if (type == ScanType.authenticIdentification) {
                        // Authentic-identification results get an immediate callback with state 2
                        // before the dispose step; tracing results go only through codeDealWith.
                        decodeStateCallBack(decoded, 2, type.getValue());
                    }

                    if (mDecodeResultInfo == null) {
                        mDecodeResultInfo = new DecodeResultInfo();
                    }
                    mDecodeResultInfo.setCodeValue(decoded);
                    mDecodeResultInfo.setScanType(type);
                    mDecodeResultInfo.setDecodeTeim(decodeTime);

                    // Runs while the class lock is held, so other decode tasks that reach a class
                    // lock wait until the result has been handed off.
                    codeDealWith(mDecodeResultInfo);
                }
            }
        }
    }

    /**
     * Runs the zbar decoder over the whole buffer on its own pool task and reports through the
     * same latch, with the scan type taken from the static mode at run time.
     */
    private void decodeQR(final byte[] data, final Rect scanningRect, final int scanType) {
        ThreadPool.getInstance().getFixedExecutor().submit(new Runnable() {
            @Override
            public void run() {
                String decoded = deCodeZbar(data, scanningRect.width(), scanningRect.height(), scanningRect.width(), scanningRect.height());

                if (decoded != null) {

                    synchronized (ImageDecode1.class) {
                        if (decoded != null && mIsDecodeOKed) {
                            mIsReceiveData = false;
                            mIsDecodeOKed = false;
                            decodeStateCallBack(decoded, ScanListener.QRCODE_SUCCESS, mScanType.getValue());
                        }
                    }
                }
            }
        });
    }


    /**
     * 扫码
     *
     * @param dataByte
     */
    private void decodeQRZxing(byte[] dataByte, Rect cropRect, ScanType scanType) {
        String decoded = "";

        com.google.zxing.Result qrResult = null;

        // Width and height are swapped relative to cropRect because yDataDecodeQR rotated the
        // buffer; the source covers the whole buffer without horizontal reversal.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(dataByte, cropRect.height(), cropRect.width(),
                0, 0, cropRect.height(), cropRect.width(), false);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        // The class lock, taken before the decode, guards the shared reader; it comes before the
        // instance lock of resultCallBack, in the same order as decodeSTCode.
        synchronized (ImageDecode1.class) {
            try {
                // decodeWithState keeps the hints set in init; when no code is found it throws
                // NotFoundException, which is only logged, so no callback is sent.
                qrResult = multiFormatReader.decodeWithState(binaryBitmap);
                decoded = qrResult.getText();
                if (decoded != null) {

                    // Reentrant: this thread already holds the class lock, so the nested block
                    // does not wait.
                    synchronized (ImageDecode1.class) {
                        if (decoded != null && mIsDecodeOKed) {
                            mIsReceiveData = false;
                            mIsDecodeOKed = false;
                            decodeStateCallBack(decoded, ScanListener.QRCODE_SUCCESS, scanType.getValue());
                        }
                    }
                }
            } catch (NotFoundException re) {
                re.printStackTrace();
                Log.e(TAG, String.valueOf(re.getMessage()));
            } finally {
                // In finally, so the reader is reset after both a found code and a
                // NotFoundException.
                multiFormatReader.reset();
            }
        }

    }

    /**
     * Delegates to DecodeResultDispose, passing this instance along with the result info.
     */
    public void codeDealWith(DecodeResultInfo decodeResultInfo) {

        mDecodeResultDispose.codeDealWith(this, decodeResultInfo);
    }

    /**
     * 成本结果回调
     *
     * @param result
     * @param state
     * @param scanType
     */
    public void decodeStateCallBack(String result, int state, int scanType) {
        // This overload and the next differ only in argument order; both clear testInfo before
        // posting the shared result object.
        mScanResult.result = result;
        mScanResult.state = state;
        mScanResult.scanType = scanType;
        mScanResult.testInfo = null;

        resultCallBack(mScanResult);
    }

    public void decodeStateCallBack(int state, String result, int scanType) {
        mScanResult.result = result;
        mScanResult.state = state;
        mScanResult.scanType = scanType;
        mScanResult.testInfo = null;

        resultCallBack(mScanResult);
    }

    /**
     * 测试回调
     *
     * @param state
     * @param result
     * @param scanType
     * @param testInfo
     */
    public void testDecodeStateCallBack(int state, String result, int scanType, TestInfo testInfo) {
        mScanResult.result = result;
        mScanResult.state = state;
        mScanResult.scanType = scanType;
        // The other callbacks clear testInfo, so only test callbacks carry it.
        mScanResult.testInfo = testInfo;

        resultCallBack(mScanResult);
    }

    /**
     * Synchronized on the instance, so creating and using the handler cannot interleave with
     * stopDecode nulling it.
     */
    public synchronized void resultCallBack(ScanResult scanResult) {
        if (mResultHandler == null) {
            mResultHandler = new ResultHandler(mOnScanListener);
        }
        // Message code 1000 is the one stopDecode removes; the message carries the shared
        // ScanResult object itself.
        Message message = mResultHandler.obtainMessage(1000, scanResult);
        mResultHandler.sendMessage(message);
    }

    /**
     * 设置解码模式
     *
     * @param type
     */
    public synchronized void setDecodeMode(int type) {
        // 0 selects tracing, 1 authentic identification, and 2 QR with non-QR decoding turned off;
        // any other value falls back to tracing. mScanType is static, so tasks already queued see
        // the new mode.
        switch (type) {
            case 0:
                mIsDecode = true;
                mScanType = ScanType.tracing;
                break;
            case 1:
                mIsDecode = true;
                mScanType = ScanType.authenticIdentification;
                break;
            case 2:
                mIsDecode = false;
                mScanType = ScanType.qr;
                break;
            default:
                mIsDecode = true;
                mScanType = ScanType.tracing;
                break;
        }

    }

    /**
     * Reopens both the frame gate and the result latch; required after a success or decodePause
     * before another result can be reported.
     */
    public void decodeReset() {
        LogUtil.i(TAG, "decodeReset");
        mIsReceiveData = true;
        mIsDecodeOKed = true;
    }

    /**
     * Closes both flags the way a success does, but without a callback.
     */
    public void decodePause() {
        mIsReceiveData = false;
        mIsDecodeOKed = false;
    }

    /**
     * 停止扫描
     */
    public synchronized void stopDecode() {
        // Closes only the frame gate, leaving the latch as it is. Dropping the handler means the
        // next callback builds a new one with the listener current then, and clearing the cached
        // rect makes the next frame remap from the screen info.
        SdkLog.w(TAG, "stopDecode");
        mIsReceiveData = false;

        if (mResultHandler != null) {
            mResultHandler.removeMessages(1000);
            mResultHandler.stopHandler();
            mResultHandler = null;
        }
        mScanningFrameRect = null;
        decodeSet.clear();
    }

    /**
     * A null argument is ignored. The cached decode rect is not cleared here, so new screen info
     * reaches decoding only after stopDecode.
     */
    public synchronized void setScreenInfo(ScreenInfo screenInfo) {
        if (screenInfo != null) {
            LogUtil.i(TAG, "ScreenInfo");
            mTextureViewSize = screenInfo.getPreviewSize();
            mScanningFrameInfo = screenInfo.getScanningFrameInfo();
        }
    }

    /**
     * Maps the on-screen scanning frame into image pixels, taking the image width to run along the
     * preview's long side, and caches the result.
     */
    private synchronized Rect getScanningRect(int width, int height) {
        if (mTextureViewSize == null || mScanningFrameInfo == null) {
            return new Rect(0, 0, width, height);
        }

        if (mScanningFrameRect != null) {
            return mScanningFrameRect;
        }

        int textureViewX;//预览长边
        int textureViewY;//预览短边
        int scanningFrameTop;//框沿长边的边距
        int scanningFrameLeft;//框沿短边的边距
        // Normalizes to long and short preview sides; in portrait the frame's top margin lies
        // along the long side, in landscape its left margin does.
        if (mTextureViewSize.x < mTextureViewSize.y) {//纵向
            textureViewX = mTextureViewSize.y;
            textureViewY = mTextureViewSize.x;
            scanningFrameTop = mScanningFrameInfo.top;
            scanningFrameLeft = mScanningFrameInfo.left;
        } else {//横向
            textureViewX = mTextureViewSize.x;
            textureViewY = mTextureViewSize.y;
            scanningFrameTop = mScanningFrameInfo.left;
            scanningFrameLeft = mScanningFrameInfo.top;
        }

        Log.e(TAG, "------x:" + mTextureViewSize.x + "--y:" +
                mTextureViewSize.y + "-----top:" + mScanningFrameInfo.top + "---left:" +
                mScanningFrameInfo.left + "-------width:" + mScanningFrameInfo.width() + "----height:" +
                mScanningFrameInfo.height() + "------imageWidth:" + width + "---imageHeight:" +
                height + "----------");

        // The frame's extent along the preview's long side goes along the image width, so in
        // portrait its height does.
        int scanningFrameRectWidth = mTextureViewSize.x < mTextureViewSize.y ? mScanningFrameInfo.height() : mScanningFrameInfo.width();
        int scanningFrameRectHeight = mTextureViewSize.x < mTextureViewSize.y ? mScanningFrameInfo.width() : mScanningFrameInfo.height();

        // Integer division truncates. Example: portrait preview 1080x2160, frame left 140, top
        // 580, 800x800, image 1920x1080 gives left = 580*1920/2160 = 515, top = 140*1080/1080 =
        // 140, right = 711 + 515 = 1226, bottom = 800 + 140 = 940.
        int left = (scanningFrameTop * width) / textureViewX;
        int top = (scanningFrameLeft * height) / textureViewY;
        int right = (scanningFrameRectWidth * width) / textureViewX + left;
        int bottom = (scanningFrameRectHeight * height) / textureViewY + top;

        mScanningFrameRect = new Rect(left, top, right, bottom);

        return mScanningFrameRect;
    }


}
