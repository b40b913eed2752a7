/*
 * Takes camera preview frames, pulls out their luminance (Y) plane, crops it to the part of the
 * image under the on-screen scanning frame and decodes it on a thread pool. The tracing and
 * anti-counterfeiting modes decode with DecodeManager; plain QR mode decodes with ZXing after a 90
 * degree rotation. mIsReceiveData and mIsDecodeOKed form a latch: the first successful decode,
 * checked under the class lock, clears both so later frames and racing results are dropped, and
 * decodeReset re-arms them. A DecodeManager result is parsed by codeDealWith into a Product,
 * classified and sent to the server, and outcomes reach the listener as messages with what code
 * 1000 posted to ResultHandler.
 */
package com.priberio.decode.decode;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.duoyi.qrdecode.BarcodeFormat;
import com.duoyi.qrdecode.DecodeEntry;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.scan.lib.DecodeManager;
import com.priberio.decode.authorization.SDKManager2;
import com.priberio.decode.camera.callback.info.Camera2Info;
import com.priberio.decode.camera.callback.info.CameraInfo;
import com.priberio.decode.camera.callback.info.CameraOneInfo;
import com.priberio.decode.code.CrudeCodeDispose;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.configuration.SDKConfig;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.decode.image.YUVDealWith;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.network.HttpDataAsynHelper;
import com.priberio.decode.network.pojo.CallbackData;
import com.priberio.decode.network.pojo.Product;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ResultHandler;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.decode.thread.ThreadPool;
import com.priberio.decode.utils.log.SdkLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Used as a singleton whose flags are read and written both by the thread calling beginDecode and
 * by pool threads, which is why they are volatile.
 */
public class ImageDecode {

    private static final String TAG = ImageDecode.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile ImageDecode mImageDecode;
    private static final int TRAC_SOURCE = 0;
    private static final int ANTI_COUNTERFEITING =1 ;
    private static final int QR_CODE =2 ;
    /**
     * Static and not volatile; it defaults to TRAC_SOURCE and is changed only by setDecodeMode.
     */
    private static int mDecodeMode =0;
    /**
     * Gate checked first in beginDecode. A successful decode or stopDecode clears it, and only
     * decodeReset sets it again.
     */
    private volatile boolean mIsReceiveData = true;
    /**是否解码结果是否OK*/
    private volatile boolean mIsDecodeOKed = true;
    /**
     * Lets DecodeManager tasks run; setDecodeMode clears it for QR_CODE so tasks already queued
     * return without decoding.
     */
    private volatile boolean mIsDecode=true;
    private DecodeManager mDecodeManager;
    private Rect mCenterRect;
    private ResultHandler mResultHandler;
    private OnScanListener mOnScanListener;
    private ScanResult mScanResult;
    private BarcodeFormat barcodeFormat;
    private MultiFormatReader multiFormatReader;
    /**
     * Passed to multiFormatReader with an empty POSSIBLE_FORMATS list.
     */
    private Map<DecodeHintType,Object> hints;
    /**
     * Preview view size and scanning frame rectangle from setScreenInfo, in view pixels;
     * getScanningRect scales them to image pixels.
     */
    Point mTextureViewSize;
    Rect mScanningFrameInfo;

    private ImageDecode(){
        init();
    }

    /**
     * The unsynchronized first check keeps the common path lock-free, and the second check stops
     * two threads that both saw null from building two instances.
     */
    public static ImageDecode getInstance(){
        if(mImageDecode==null){
            synchronized (ImageDecode.class){
                if(mImageDecode==null){
                    mImageDecode=new ImageDecode();
                }
            }
        }
        return mImageDecode;
    }

    private void init(){
        mDecodeManager=new DecodeManager();
        mScanResult=new ScanResult();

        barcodeFormat=new BarcodeFormat();
        // These BARCODE and QRCODE formats are what deCodeZbar hands to DecodeEntry.
        barcodeFormat.add(BarcodeFormat.BARCODE);
        barcodeFormat.add(BarcodeFormat.QRCODE);

        ArrayList formats = new ArrayList<>();
        hints =new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        multiFormatReader=new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    /**
     * Called once per preview frame. Frames are dropped silently while the latch is closed;
     * otherwise the network and authorization checks each post a failure result and return before
     * any image work. The listener is stored on every accepted frame, but ResultHandler captures
     * it only when it is created, so a new listener takes effect only after stopDecode discards
     * the handler.
     */
    public void beginDecode(boolean isCameraOne, CameraInfo cameraInfo, OnScanListener onScanListener){
        if(!mIsReceiveData){
            return;
        }
        mOnScanListener=onScanListener;

        if (!SDKConfig.isNetConnected) {
            decodeStateCallBack("网络错误", OnScanListener.NO_NETWORK_EXCEPTION, 0);
            return;
        } else if (!SDKManager2.bool) {
            decodeStateCallBack("秘钥未授权", 10003, 0);
            return;
        }

        byte[] bytes;
        // Camera1 frames use getWidth and getHeight, Camera2 frames use getImageWidth and
        // getImageHeight, as the dimensions of the Y plane.
        if(isCameraOne){
            CameraOneInfo cameraOneInfo = cameraInfo.getCameraOneInfo();
            bytes =cameraOneDataAnalysis(cameraOneInfo);

            try {
                // Tracing and anti-counterfeiting modes go to the DecodeManager path with the
                // current mode; only QR_CODE goes to ZXing.
                if(QR_CODE !=mDecodeMode){
                    yDataDecodeST(bytes,cameraOneInfo.getWidth(),cameraOneInfo.getHeight(),mDecodeMode);
                }else {
                    yDataDecodeQR(bytes,cameraOneInfo.getWidth(),cameraOneInfo.getHeight(),QR_CODE);
                }
            } catch (ExecutionException e) {
                // On either exception the stack trace is printed and the frame is abandoned; the
                // latch is not touched.
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }else{
            Camera2Info camera2Info=cameraInfo.getCamera2Info();
            bytes = camera2DataAnalysis(camera2Info);

            try {
                if(QR_CODE !=mDecodeMode){
                    yDataDecodeST(bytes,camera2Info.getImageWidth(),camera2Info.getImageHeight(),mDecodeMode);
                }else {
                    yDataDecodeQR(bytes,camera2Info.getImageWidth(),camera2Info.getImageHeight(),QR_CODE);
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Decodes the whole buffer: the crop starts at the origin and covers width by height.
     */
    private String deCodeZbar(final byte[] yuv, final int dataWidth, final int dataHeight, final  int width, final int height){
        int cropLeft = 0;
        int cropTop = 0;
        return DecodeEntry.getDecodeResult(barcodeFormat, yuv,dataWidth,dataHeight,
                cropLeft,cropTop,width,height);
    }

    /**
     * A Y buffer whose length is exactly width times height has no row padding and is used as is.
     * Otherwise, for example a 640x480 image with a row stride of 704, the length exceeds 307200
     * and YUVDealWith rebuilds a packed plane from the strides and the crop rectangle.
     */
    private byte[] camera2DataAnalysis(Camera2Info camera2Info){
        int size = camera2Info.getImageHeight() * camera2Info.getImageWidth();
        byte[] bytes_nv21 = camera2Info.getyData();
        if (bytes_nv21.length != size) {
            bytes_nv21 = YUVDealWith.filterYUV420_888YAisle(camera2Info.getImageCropRect(),
                    camera2Info.getyRowStride(), camera2Info.getyPixelStride(), camera2Info.getyData());
        }
        return bytes_nv21;
    }

    /**
     * Camera1 delivers NV21 data, whose first width*height bytes are the Y plane; YUVDealWith
     * extracts it.
     */
    private byte[] cameraOneDataAnalysis(CameraOneInfo cameraOneInfo){
        return YUVDealWith.getNV21YAisle(cameraOneInfo.getImageData(), cameraOneInfo.getWidth(),
                cameraOneInfo.getHeight());
    }

    /**
     * Cuts the scanning region out of the Y plane, then fits it to the center rectangle. The crop
     * is cut down when it is at least as large on both sides, and padded by complementGraphYAisle
     * otherwise. pHeight is the longer side of the full frame, not of the crop: 1920 for a
     * 1920x1080 image.
     */
    private void yDataDecodeST(byte[] yData,int dataWidth,int dataHeight,int decodeMode) throws ExecutionException, InterruptedException {
        Rect imageCropRect = getScanningRect(dataWidth, dataHeight);

        byte[] yDataCrop = YUVDealWith.cutOutYAisle(yData, dataWidth,
                dataHeight, imageCropRect);

        // Sized once from the first crop toward 720x720 and kept until decodeReset clears it, so a
        // changed scanning frame takes effect only after a reset. Read once, since decodeReset may
        // clear it from another thread.
        Rect centerRect = mCenterRect;
        if(centerRect==null){
            centerRect = mCenterRect = YUVDealWith.getLittleCenterRect(imageCropRect.width(),
                    imageCropRect.height(), 720, 720);
        }

        byte[] bytes_centerRect;
        int imageCropWidth=imageCropRect.width();
        int imageCropHeight=imageCropRect.height();
        if (imageCropWidth >= centerRect.width() && imageCropHeight >= centerRect.height()) {
            bytes_centerRect = YUVDealWith.cutOutYAisle(yDataCrop, imageCropWidth,
                    imageCropHeight, centerRect);
        } else {
            bytes_centerRect =YUVDealWith.complementGraphYAisle(yDataCrop, imageCropWidth,
                    imageCropHeight, centerRect);
        }
        int pHeight=dataWidth >= dataHeight ? dataWidth : dataHeight;
        // Only non-QR modes reach DecodeManager; mDecodeMode is read again here, after the crop
        // work.
        if(QR_CODE!=mDecodeMode){
            decodeSTCode(bytes_centerRect,pHeight,decodeMode);
        }
    }

    private void yDataDecodeQR(byte[] yData,int dataWidth,int dataHeight,int decodeMode) throws ExecutionException, InterruptedException {
        Rect imageCropRect = getScanningRect(dataWidth, dataHeight);

        byte[] yDataCrop = YUVDealWith.cutOutYAisle(yData, dataWidth,
                dataHeight, imageCropRect);

        // rotate the cropped Y plane by 90 degrees
        int len = yDataCrop.length;
        byte[] newData = new byte[len];
        // Turns a crop w wide and h tall into one h wide and w tall, moving pixel (x, y) to row x,
        // column h-1-y. With w=3 and h=2, pixel (0,0) lands at index 1 and pixel (2,1) at index 4.
        for (int y = 0; y < imageCropRect.height(); y++) {
            for (int x = 0; x < imageCropRect.width(); x++)
                newData[x * imageCropRect.height() + imageCropRect.height() - y - 1] = yDataCrop[x + y * imageCropRect.width()];
        }
        if(QR_CODE==mDecodeMode){
            decodeQRZxing(newData,imageCropRect,decodeMode);
        }
    }


    /**
     * Runs DecodeManager on the pool. mIsDecode is checked before submitting and again inside the
     * task, so a switch to QR_CODE also cancels tasks still waiting in the queue.
     */
    private void decodeSTCode(final byte[] data, final int pHeight,final int decodeMode){
        if(!mIsDecode){
            return;
        }
        ThreadPool.getInstance().getFixedExecutor().submit(new Runnable() {
            @Override
            public void run() {
                if(!mIsDecode){
                    return;
                }

                SdkLog.e(TAG,"data length:" + data.length + " " +
                        "pHeight:" + pHeight);

                String decode = mDecodeManager.decode(data,
                        pHeight, decodeMode);
                SdkLog.e(TAG,"decode:" + decode);
                // The class lock plus the mIsDecodeOKed check lets only the first of several
                // concurrent results through. Clearing both flags closes the latch until
                // decodeReset, and codeDealWith runs while the lock is held.
                if(decode!=null){
                    synchronized (ImageDecode.class){
                        if (decode!=null && mIsDecodeOKed) {
                            mIsReceiveData = false;
                            mIsDecodeOKed = false;
                            SdkLog.i(TAG, "qrcode ok ok ok ok ok:" + decode);
                            codeDealWith(decode,decodeMode);
                        }
                    }
                }else {
                    // A failed decode is reported, as state 1, only when SDKConfig.isShowLog is
                    // set; otherwise nothing is posted.
                    if(SDKConfig.isShowLog){
                        decodeStateCallBack(null,1,decodeMode);
                    }
                }
            }
        });
    }

    /**
     * DecodeEntry counterpart of decodeQRZxing with the same first-result latch, reporting
     * QRCODE_SUCCESS with mDecodeMode.
     */
    private void decodeQR(final byte[] newData,final Rect imageCropRect,final int decodeMode){
        ThreadPool.getInstance().getFixedExecutor().submit(new Runnable() {
            @Override
            public void run() {
                String qrcode = deCodeZbar(newData, imageCropRect.width(),
                        imageCropRect.height(),imageCropRect.width(), imageCropRect.height());
                if(qrcode!=null){
                    synchronized (ImageDecode.class){
                        if (qrcode!=null && mIsDecodeOKed) {
                            mIsReceiveData = false;
                            mIsDecodeOKed = false;
                            SdkLog.w(TAG, "qrcode ok ok ok ok ok:" + qrcode);
                            decodeStateCallBack(qrcode,OnScanListener.QRCODE_SUCCESS,mDecodeMode);
                        }
                    }
                }
            }
        });
    }

    /**
     * The source is built with height as its width and width as its height because newData is the
     * rotated crop from yDataDecodeQR. The bitmap is built on the calling thread and decoded on
     * the pool.
     */
    private void decodeQRZxing(final byte[] newData,final Rect imageCropRect,final int decodeMode){
        int width = imageCropRect.width();
        int height = imageCropRect.height();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                newData,
                height,
                width,
                0,
                0,
                height,
                width,
                false);
        final BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        ThreadPool.getInstance().getFixedExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // multiFormatReader is one shared instance; reset in the finally block clears
                    // its state after every attempt, including failed ones.
                    Result qrResult = multiFormatReader.decodeWithState(bitmap);
                    String qrcode = qrResult.getText();

                    SdkLog.e(TAG,"qrcode:" + qrcode);

                    if(qrcode!=null){
                        synchronized (ImageDecode.class){
                            if (qrcode!=null && mIsDecodeOKed) {
                                mIsReceiveData = false;
                                mIsDecodeOKed = false;
                                SdkLog.w(TAG, "qrcode:" + qrcode + "--decodeMode:" + mDecodeMode+" --");
                                // Reports with the decodeMode argument, which is QR_CODE from
                                // yDataDecodeQR.
                                decodeStateCallBack(qrcode,OnScanListener.QRCODE_SUCCESS,decodeMode);
                            }
                        }
                    }

                } catch (NotFoundException e) {
                    // NotFoundException means no code was found in this frame; it is only printed,
                    // and the next frame tries again.
                    e.printStackTrace();
                }finally {
                    multiFormatReader.reset();
                }
            }
        });
    }


    /**
     * Parses the decoded text into a Product and chooses how to report it. The text before the
     * first dash is the id, and the second dash part is the integer scanMode. The text after the
     * first ENCRYPTION_CODE_LENGTH characters is a dot-separated marking string. Each malformed
     * input ends in decodeReset, which re-arms scanning without posting a result.
     */
    private void codeDealWith(String result,int decodeMode){
        Product product=new Product();

        // split drops trailing empty strings, so a null result or text made only of dots, such as
        // "..." which splits to zero parts, is rejected here.
        if (result == null
                || result.split("\\.") == null
                || result.split("\\.").length <= 0) {
            decodeReset();
            return;
        }

        String[] dashParts = result.split("-");
        if (dashParts != null) {
            if (dashParts.length > 0) {
                product.id = dashParts[0];
            }
            if (dashParts.length > 1) {
                try {
                    product.scanMode = Integer.parseInt(dashParts[1]);
                } catch (NumberFormatException e) {
                    decodeReset();
                    return;
                }
            }
        }

        // The marking string must not be empty, so the text has to be longer than the
        // ENCRYPTION_CODE_LENGTH prefix.
        if (result.length() <= CrudeCodeDispose.ENCRYPTION_CODE_LENGTH) {
            decodeReset();
            return;
        }
        String markingString = result.substring(CrudeCodeDispose.ENCRYPTION_CODE_LENGTH);
        String[] markingFields = markingString.split("\\.");
        // Three dot fields are needed for codeType and checkField; the later fixed-width reads are
        // bounds-checked separately.
        if (markingFields.length < 3) {
            decodeReset();
            return;
        }
        String codeType = markingFields[1];
        String checkField = markingFields[2];
        // The offset assumes markingString starts with '.', so markingFields[0] is empty. For
        // ".A1.9.045.0800.V.C.Z" spacingStart is 2+1+1+1+1 = 6, giving "045".
        int spacingStart = codeType.length() + 1 + checkField.length() + 1 + 1;
        // Bounds checks before each substring keep short input from throwing
        // StringIndexOutOfBoundsException.
        if (markingString.length() < spacingStart + 3) {
            decodeReset();
            return;
        }
        String spacingChars = markingString.substring(spacingStart, spacingStart + 3);
        String spacingData = spacingChars;
        // A spacing value shorter than three characters pulls in the next dot, so "45.0" yields
        // "45."; only the text before the dot is kept.
        if (spacingData.indexOf(".") != -1) {
            String[] spacingParts = spacingData.split("\\.");
            spacingData = spacingParts.length > 0 ? spacingParts[0] : "";
        }
        // Quality starts one past the spacing value and its dot. In the example above qualityStart
        // is 6 + 3 + 1 = 10, and the four characters there are "0800".
        int qualityStart = spacingStart + spacingData.length() + 1;
        if (markingString.length() < qualityStart + 4) {
            decodeReset();
            return;
        }
        String qualityData = markingString.substring(qualityStart, qualityStart + 4);
        if (qualityData.indexOf(".") != -1) {
            String[] qualityParts = qualityData.split("\\.");
            qualityData = qualityParts.length > 0 ? qualityParts[0] : "";
        }
        // checkResult is the same field as checkField. vid and cid are the third and second from last
        // fields; the last field is not read.
        String checkResult = markingFields[2];
        String vid = markingFields[markingFields.length - 3];
        String cid = markingFields[markingFields.length - 2];

        SdkLog.e(TAG, "result:" + result);
        SdkLog.e(TAG, "---scanMode:" + product.scanMode + "-----codeTypeStr:" + codeType + "---spacingStr:" + spacingData
                + "------thresholdStr:" + qualityData + "--------checkResult:" + checkResult + "------vid:" + vid + "---------cid:" + cid
                + "-------------");

        SdkLog.e(TAG, "---default:" + "-----MAX_SIZE:" + Constants.ScanInfo.MAX_SIZE
                + "---MIN_SIZE:" + Constants.ScanInfo.MIN_SIZE + "------PIC_QUALITY:" + Constants.ScanInfo.PIC_QUALITY
                + "-------------------");
        SdkLog.e(TAG, "isNetConnected :" + SDKConfig.isNetConnected + " -- sdk key " + SDKManager2.bool);
        product.scanType = "" + codeType;
        product.spacing = "" + spacingData;
        product.quality = "" + qualityData;
        product.checkResult = "" + checkResult;
        product.vid = vid;
        product.cid = cid;
        if (product.scanType == null) {
            product.scanType = "";
        }

        // In debug logging mode the parsed Product is posted as state 0 before it is classified.
        if(SDKConfig.isShowLog){
            resultCallBack(0,"",product,DecodeConstant.decodeMode);
        }

        // scanMode 0: an empty or SCAN type is handled as normal, while any other type is still
        // looked up but flagged as a mode error.
        if (product.scanMode == 0) {

            if (product.scanType == null ||
                    product.scanType.length() <= 0
                    || product.scanType.equals(Product.ScanType.SCAN.value)) {
                scanHandleCode(product, false);
            } else {
                scanHandleCode(product, true);
            }

        } else if (product.scanMode == 1) {
            // scanMode 1: a SCAN type is a mode error. Other types are checked directly when vid
            // and cid are both in the ignore lists; otherwise the spacing decides. Below MIN_SIZE
            // the code is checked. From MIN_SIZE to MAX_SIZE it is skipped by resetting, with no
            // result. Above MAX_SIZE it is reported as a copy and still looked up.
            if (!product.scanType.equals(Product.ScanType.SCAN.value)) {
                if (Arrays.asList(Constants.IGNORE_VIDS).contains(vid)
                        && Arrays.asList(Constants.IGNORE_CIDS).contains(cid)) {
                    checkHandleCode(product,
                            product.scanType.length() > 0,
                            false);
                } else {
                    if (product.spacing == null || product.spacing.length() <= 0) {
                        decodeReset();
                    } else {
                        int spacingSize;
                        try {
                            spacingSize = Integer.parseInt(product.spacing);
                        } catch (NumberFormatException e) {
                            decodeReset();
                            return;
                        }
                        if (spacingSize < Constants.ScanInfo.MIN_SIZE) {
                            checkHandleCode(product, product.scanType.length() > 0,
                                    false);
                        } else if (spacingSize >= Constants.ScanInfo.MIN_SIZE
                                && spacingSize <= Constants.ScanInfo.MAX_SIZE) {
                            SdkLog.e(TAG, "防扩大略过处理");

                            decodeReset();

                        } else if (spacingSize > Constants.ScanInfo.MAX_SIZE) {
                            // Posts the copy result at once, then still sends the lookup, whose
                            // reply posts a second result.
                            decodeStateCallBack("复制码",OnScanListener.SCAN_RESULT_CODECOPY,mDecodeMode);
                            product.counterfeit = Product.CheckResult.CODECOPY.value;
                            loadProduct(product, false);
                        }
                    }
                }
            } else {

                scanHandleCode(product, true);

            }
        } else {
            // Any other scanMode posts an exception but does not reset, so frames stay ignored
            // until decodeReset is called.
            decodeStateCallBack("扫码模式异常",OnScanListener.SCAN_MODE_EXCEPTION,mDecodeMode);
        }
    }

    /**
     * A scanned code is reported as Normal with counterfeit cleared.
     */
    private void scanHandleCode(Product product, boolean modeError) {
        product.result = Product.ResultType.Normal.name();
        product.counterfeit = null;
        loadProduct(product, modeError);
    }

    /**
     * A code failing isCheckedCodeReal is sent as CODECOPY, and scanning is re-armed at once while
     * its request is still in flight. A passing code is Normal, with counterfeit SUCCESS_0 when
     * checkResult is SUCCESS_0 and SUCCESS_6 otherwise.
     */
    private void checkHandleCode(Product product, boolean isModeNormal, boolean modeError) {
        if (!isCheckedCodeReal(product, isModeNormal)) {
            SdkLog.e(TAG, "返回值为疑似假货");
            product.counterfeit = Product.CheckResult.CODECOPY.value;

            loadProduct(product, modeError);
            if(mImageDecode!=null){
                mImageDecode.decodeReset();
            }
        } else {
            if (product == null) {
                product = new Product();
            }
            product.result = Product.ResultType.Normal.name();
            if (product.checkResult.equals(Product.CheckResult.SUCCESS_0.value)) {
                product.counterfeit = Product.CheckResult.SUCCESS_0.value;
            } else {
                product.counterfeit = Product.CheckResult.SUCCESS_6.value;
            }
            loadProduct(product, modeError);
        }
    }

    /**
     * With a code type only SUCCESS_0 passes, and without one SUCCESS_0 or SUCCESS_6 pass. In both
     * cases TOOBIG also passes when vid and cid are both in the ignore lists.
     */
    private boolean isCheckedCodeReal(Product product, boolean isModeNormal) {
        if (isModeNormal) {
            if (product.checkResult.equals(Product.CheckResult.SUCCESS_0.value)) {
                return true;
            }
            if (Arrays.asList(Constants.IGNORE_VIDS).contains(product.vid)
                    && Arrays.asList(Constants.IGNORE_CIDS).contains(product.cid)
                    && product.checkResult.equals(Product.CheckResult.TOOBIG.value)) {
                return true;
            }
        } else {
            if (product.checkResult.equals(Product.CheckResult.SUCCESS_0.value)
                    || product.checkResult.equals(Product.CheckResult.SUCCESS_6.value)) {
                return true;
            }
            if (Arrays.asList(Constants.IGNORE_VIDS).contains(product.vid)
                    && Arrays.asList(Constants.IGNORE_CIDS).contains(product.cid)
                    && product.checkResult.equals(Product.CheckResult.TOOBIG.value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rechecks network and authorization, since they can change after the frame was accepted; each
     * failure posts its own result.
     */
    private void loadProduct(final Product product, final boolean isModeError) {
        if (!SDKConfig.isNetConnected) {
            decodeStateCallBack("网络错误", OnScanListener.NO_NETWORK_EXCEPTION,DecodeConstant.decodeMode);
            return;
        } else if (!SDKManager2.bool) {
            decodeStateCallBack("秘钥未授权", 10003,DecodeConstant.decodeMode);
            return;
        }
        // A Product without an id is dropped with no result and no reset, so frames stay ignored
        // until decodeReset.
        if (product.id == null || product.id.length() <= 0) {
            return;
        }
        // Location and key are read from Constants at send time.
        product.location_x = "" + Constants.LocationInfo.longitude;
        product.location_y = "" + Constants.LocationInfo.latitude;
        product.location_adr = Constants.LocationInfo.address;
        product.suntechkey = Constants.suntehckey;
        httpScanCode(product, isModeError);
    }

    /**
     * The request is asynchronous. Only the String reply reaches dealJsonData; the Bundle reply
     * and onError post nothing.
     */
    public void httpScanCode(final Product product, final boolean isModeError){
        if (product == null) {
            return;
        }

        HttpDataAsynHelper.sendCodeInformation(product, new HttpDataAsynHelper.Callback() {
            @Override
            public void onSuccess(String result) {
                dealJsonData(isModeError,result,product);
            }

            @Override
            public void onSuccess(Bundle bundle) {
            }

            @Override
            public void onError(Exception e) {

            }
        });


        // Runs right after the request is sent, not after its reply arrives.
        if(product.counterfeit == Product.CheckResult.FAIL.value){
            if(mImageDecode!=null){
                mImageDecode.decodeReset();
            }
        }
    }

    private void dealJsonData(boolean isModeError,String result,Product product){
        CallbackData callbackData = new CallbackData();
        try {
            callbackData = JSON.parseObject(result, CallbackData.class);
            if (callbackData != null) {

                if (callbackData.code == 0) {
                    if (callbackData.erpip != null && callbackData.erpip.length() > 0) {
                        if (!callbackData.erpip.contains("http://") && !callbackData.erpip.contains("https://")) {
                            callbackData.erpip = "http://" + callbackData.erpip;
                        }
                        if (isModeError)
                        {
                            decodeStateCallBack(callbackData.erpip,OnScanListener.SCAN_MODE_ERROR,DecodeConstant.decodeMode);
                        } else {
                            decodeStateCallBack(callbackData.erpip,OnScanListener.QCCODE_SUCCESS,DecodeConstant.decodeMode,product);
                        }
                    } else {
                        decodeStateCallBack(":callbackData.erpip = null",OnScanListener.FAIL,DecodeConstant.decodeMode);
                    }

                } else {
                    if(callbackData.msg==null || callbackData.msg.length() == 0){
                        callbackData.msg = "null";
                    }

                    decodeStateCallBack(":callbackData.erpip = null",OnScanListener.FAIL,DecodeConstant.decodeMode);
                }
            } else {
                decodeStateCallBack(":callbackData.erpip = null",OnScanListener.FAIL,DecodeConstant.decodeMode);
            }

        } catch (Exception e) {
            decodeStateCallBack(":callbackData.erpip = null",OnScanListener.FAIL,DecodeConstant.decodeMode);
        }
    }

    /**
     * 解码回调
     */
    public void decodeStateCallBack(String result, int state,int mode) {
        // Each call posts a new ScanResult, so a message not yet handled keeps its values. This
        // overload sends no codeInfo.
        mScanResult = new ScanResult();
        mScanResult.result = result;
        mScanResult.state = state;
        mScanResult.scanType=mode;
        resultCallBack(mScanResult);
    }

    /**
     * 解码回调
     * @param scanType 解码模式
     */
    public void decodeStateCallBack(String result, int state,int scanType,Product codeInfo) {
        // Same as the three-argument overload but carries the Product; dealJsonData uses it for
        // QCCODE_SUCCESS.
        mScanResult = new ScanResult();
        mScanResult.result = result;
        mScanResult.state = state;
        mScanResult.scanType=scanType;
        mScanResult.codeInfo=codeInfo;
        resultCallBack(mScanResult);
    }

    /**
     * 结果回调
     */
    public void resultCallBack(ScanResult scanResult){
        // The handler is created lazily with the listener stored at that moment and is kept until
        // stopDecode drops it. Posts come from pool threads as well as the beginDecode caller.
        if(mResultHandler==null){
            mResultHandler=new ResultHandler(mOnScanListener);
        }
        Message message = mResultHandler.obtainMessage(1000, scanResult);
        mResultHandler.sendMessage(message);
    }

    /**
     * @param state 解码结果状态
     * @param result 解码结果
     * @param scanType 解码模式
     * @param codeInfo 正版解码信息
     */
    public void resultCallBack(int state, String result, Product codeInfo,int scanType) {
        // Used by codeDealWith for the debug-mode post; it builds the same ScanResult as the
        // four-argument decodeStateCallBack.
        mScanResult=new ScanResult();
        mScanResult.result = result;
        mScanResult.state = state;
        mScanResult.scanType=scanType;
        mScanResult.codeInfo=codeInfo;
        if(mResultHandler==null){
            mResultHandler=new ResultHandler(mOnScanListener);
        }
        Message message = mResultHandler.obtainMessage(1000, mScanResult);
        mResultHandler.sendMessage(message);
    }

    public void setDecodeMode(int decodeMode){
        // QR_CODE turns mIsDecode off so queued DecodeManager tasks bail out; any unknown value
        // falls back to TRAC_SOURCE.
        switch (decodeMode){
            case TRAC_SOURCE:
                mIsDecode=true;
                mDecodeMode=TRAC_SOURCE;
                break;
            case ANTI_COUNTERFEITING:
                mIsDecode=true;
                mDecodeMode=ANTI_COUNTERFEITING;
                break;
            case QR_CODE:
                mIsDecode=false;
                mDecodeMode=QR_CODE;
                break;
            default:
                mIsDecode=true;
                mDecodeMode=TRAC_SOURCE;
        }
    }

    /**
     * Re-arms both latch flags and drops the cached center rectangle, so the next DecodeManager
     * frame recomputes it from the current scanning frame.
     */
    public void decodeReset() {
        SdkLog.e(TAG,"decodeReset");
        mIsReceiveData = true;
        mIsDecodeOKed = true;
        mCenterRect = null;
    }

    /**
     * Leaves mIsReceiveData false, so beginDecode ignores frames until decodeReset. Pending result
     * messages are dropped.
     */
    public void stopDecode(){
        SdkLog.e(TAG,"stopDecode");
        mIsReceiveData=false;
        if(mResultHandler!=null){
            mResultHandler.removeMessages(1000);
            mResultHandler.stopHandler();
            // With the handler gone, the next result builds a new one bound to the latest
            // listener.
            mResultHandler=null;
        }
    }

    /**
     * A null ScreenInfo is ignored and the previous values are kept.
     */
    public void setScreenInfo(ScreenInfo screenInfo){
        if(screenInfo!=null){
            mTextureViewSize=screenInfo.getPreviewSize();
            mScanningFrameInfo=screenInfo.getScanningFrameInfo();
        }
    }

    /**
     * Maps the scanning frame from view pixels to image pixels for a landscape image. The view's
     * long side scales the image width and its short side the image height; in portrait the
     * frame's top becomes the image x and its left the image y. Example: a 1080x1920 view with a
     * frame at left 240, top 660, sized 600x600, and a 1920x1080 image give tempTop 660*1920/1920
     * = 660 and tempLeft 240*1080/1080 = 240, so Rect(660, 240, 1260, 840). Integer division
     * truncates.
     */
    private Rect getScanningRect(int width, int height) {
        if (mTextureViewSize == null || mScanningFrameInfo == null) {
            // Without screen info the whole frame is the scanning region.
            return new Rect(0, 0, width, height);
        }
        int textureViewSizey = 0;
        int textureViewSizex = 0;
        int top = 0;
        int left = 0;
        if (mTextureViewSize.x < mTextureViewSize.y) {
            textureViewSizey = mTextureViewSize.y;
            textureViewSizex = mTextureViewSize.x;
            top = mScanningFrameInfo.top;
            left = mScanningFrameInfo.left;
        } else {
            textureViewSizey = mTextureViewSize.x;
            textureViewSizex = mTextureViewSize.y;
            top = mScanningFrameInfo.left;
            left = mScanningFrameInfo.top;
        }

        Rect scanningFrame = new Rect(0, 0,
                mScanningFrameInfo.width(), mScanningFrameInfo.height());

        int scanningFramex = scanningFrame.width();
        int scanningFramey = scanningFrame.height();

        int tempTop = top * width / textureViewSizey;
        int tempLeft = left * height / textureViewSizex;

        int scanningx = scanningFramex * width / textureViewSizey;
        int scanningy = scanningFramey * height / textureViewSizex;

        return new Rect(tempTop, tempLeft, tempTop + scanningx, tempLeft + scanningy);
    }
}
