/*
 * Turns camera preview frames into scan results. doWorkDecode checks the network and authorization
 * flags, cuts a centred square out of the luminance bytes and hands it to a pool thread, which
 * decodes it and passes the text to dealCodeData. In mode 2 the text goes straight back to the
 * listener as a QR success. Otherwise loaddata splits it into a Product and routes it through
 * scanHandleCode or checkHandleCode to the throttled, synchronized loadProduct, which sends it to
 * NetWorkManager. Every outcome reaches the OnScanListener through resultCallBack, which posts a
 * what-1000 message to a lazily built ResultHandler; stopDecode drops the shared instance, so the
 * next getInstance starts with fresh fields.
 */
package com.priberio.decode.decode;

import android.os.Message;

import com.duoyi.qrdecode.BarcodeFormat;
import com.duoyi.qrdecode.DecodeEntry;
import com.scan.lib.DecodeManager;
import com.priberio.decode.authorization.SDKManager2;
import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.code.CrudeCodeDispose;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.configuration.SDKConfig;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.network.NetWorkManager;
import com.priberio.decode.network.ThreadManager;
import com.priberio.decode.network.pojo.Product;
import com.priberio.decode.scan.constant.ScanConstant;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ResultHandler;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.decode.utils.log.SdkLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ByteDecodeManager {
    /**
     * Holds the id of the product being sent; loadProduct adds it and clears it within one
     * synchronized call.
     */
    private List<String> httplist = new ArrayList<String>();
    private ScanResult mScanResult;
    private ResultHandler mResultHandler;
    private static final String TAG = "ByteDecodeManager";
    private static ByteDecodeManager manager;
    /**
     * Taken from the first non-null listener passed to doWorkDecode; ResultHandler is built from
     * it on the first callback.
     */
    private OnScanListener mOnScanListener;

    /**
     * Lazy singleton: callers share one instance and all its state until stopDecode clears the
     * reference.
     */
    public static ByteDecodeManager getInstance() {
        if (manager == null) {
            manager = new ByteDecodeManager();
        }
        return manager;
    }

    /**
     * data is read as a row-major luminance plane of width by height bytes. The checks and the
     * crop run on the caller's thread, while decoding and everything after it run later on the
     * pool, so results arrive asynchronously through the listener.
     */
    public void doWorkDecode(final byte[] data, final int width, final int height, OnScanListener listener) {

        // Later listeners are ignored until stopDecode replaces the instance.
        if (mOnScanListener == null) mOnScanListener = listener;
        try {
            // A missing network or key is reported with scanType 0, and the frame is dropped
            // before any copying.
            if (!SDKConfig.isNetConnected) {
                resultCallBack(OnScanListener.NO_NETWORK_EXCEPTION, "网络错误", 0);
                return;
            }
            if (!SDKManager2.bool) {
                resultCallBack(10003, "秘钥未授权", 0);
                return;
            }
            // A null frame is dropped without any callback.
            if (data == null) return;

            int previewsDesWidth = Constants.previewdesWidth;
            // Mode 2 crops the previewdesZbarWidth square for the QR path; mode 1 and all other
            // modes crop previewdesWidth and differ only in isDiscern.
            if (DecodeConstant.decodeMode == 2) {
                previewsDesWidth = Constants.previewdesZbarWidth;
            } else if (DecodeConstant.decodeMode == 1) {
                previewsDesWidth = Constants.previewdesWidth;
                isDiscern = true;
            } else {
                previewsDesWidth = Constants.previewdesWidth;
                isDiscern = false;
            }
            final byte[] datas = DecodeConstant.decodeMode == 2 ? doScanZbar(data, width, height, previewsDesWidth) : doScanSbar(data, width, height, DecodeConstant.decodeMode, previewsDesWidth, isDiscern);

            // The larger frame side is the size handed to the dot-code decoder; a 1280x720 frame
            // gives 1280. The QR decoder is told the size of its crop.
            final int maxSize = width <= height ? height : width;
            // Every crop path writes into a new array before submit, so the caller may reuse data
            // once this method returns.
            ThreadManager.getInstance().getFixedThreadPool().submit(new Runnable() {
                @Override
                public void run() {

                    // A null result from a failed or empty decode is discarded by dealCodeData.
                    String result = decodeToBitMap(datas, maxSize);
                    SdkLog.e(TAG, "result:" + result);
                    dealCodeData(result);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the decoder throws; mode 2 uses the barcode/QR entry and every other mode
     * the DecodeManager path.
     */
    public String decodeToBitMap(final byte[] data, int maxSize) {
        String result = null;
        try {

            if (DecodeConstant.decodeMode == 2) {
                result = deCodeZbar(data, maxSize);
            } else {
                result = deCodeSbar(data, maxSize);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Produces a square of scanSize bytes per side taken from the frame centre, turned 90 degrees
     * unless Camera2 is in use.
     */
    private byte[] doScanSbar(byte[] data, int width, int height, int decodeMode, int previewsDesWidth, boolean discern) {
        byte[] datas = null;

        final int scanSize = previewsDesWidth;
        int previewdesSize = scanSize * scanSize;

        // Fast path when the square fits inside the frame: copy scanSize rows of scanSize bytes.
        // For 1280x720 and scanSize 600, startX = 340 and startY = 60, so the first row starts at
        // 60*1280+340 = 77140 and each next row starts width bytes later.
        if (scanSize <= width && scanSize <= height) {
            int startX = width / 2 - scanSize / 2;
            int startY = height / 2 - scanSize / 2;
            int k = 0;
            datas = new byte[previewdesSize];
            int start = startY * width + startX;
            for (int i = 0; i < scanSize; i++) {
                System.arraycopy(data, start, datas, k * scanSize, scanSize);
                k++;
                start = start + width;
            }
        } else {
            // The frame is smaller than the square, so the largest centred square, whose side is
            // the shorter frame side, is copied first.
            int scanDataSize = width < height ? width : height;

            int startX = width / 2 - scanDataSize / 2;
            int startY = height / 2 - scanDataSize / 2;
            int k = 0;
            byte[] scanDatas = new byte[scanDataSize * scanDataSize];
            int start = startY * width + startX;
            for (int i = 0; i < scanDataSize; i++) {
                System.arraycopy(data, start, scanDatas, k * scanDataSize, scanDataSize);
                k++;
                start = start + width;
            }
            // The target square is pre-filled with 0xff, so the area around the smaller crop reads
            // as full brightness.
            datas = new byte[Constants.previewdesWidth * Constants.previewdesWidth];
            for (int i = 0; i < datas.length; i++) {
                datas[i] = (byte) 0xff;
            }
            // The crop is centred in the target. Rows whose start offset falls between startChange
            // and endChange receive successive rows of scanDatas, and offsets here use
            // previewdesHeight as the row length.
            int startXChange = Constants.previewdesWidth / 2 - scanDataSize / 2;
            int startYChange = Constants.previewdesHeight / 2 - scanDataSize / 2;
            int endXChange = Constants.previewdesWidth / 2 + scanDataSize / 2;
            int endYChange = Constants.previewdesHeight / 2 + scanDataSize / 2;
            int startChange = startYChange * Constants.previewdesHeight + startXChange;
            int endChange = endYChange * Constants.previewdesHeight - endXChange;
            int kStartChange = 0;
            for (int i = 0; i < Constants.previewdesHeight; i++) {
                int rowStart = i * Constants.previewdesHeight + startXChange;

                if (endChange >= rowStart && rowStart >= startChange) {
                    System.arraycopy(scanDatas, kStartChange, datas, rowStart, scanDataSize);
                    kStartChange = kStartChange + scanDataSize;
                }
            }

        }
        // Frames are turned only when isUseCamera2 is false.
        if (!CameraConfiguration.isUseCamera2) {
            // rotate the square crop by 90 degrees
            byte[] destData = new byte[datas.length];

            // Pixel (x, y) moves to row x, column scanSize-1-y, which is a clockwise turn. With
            // scanSize 4, the byte at index 0 lands at index 3, and the bottom-left byte at index
            // 12 lands at index 0.
            for (int y = 0; y < scanSize; y++) {
                for (int x = 0; x < scanSize; x++) {
                    destData[x * scanSize + scanSize - y - 1] = datas[x + y
                            * scanSize];
                }
            }
            datas = destData;
        }

        return datas;
    }


    /**
     * A new DecodeManager is built for each frame and given maxSize with the current decodeMode;
     * any exception yields null.
     */
    private String deCodeSbar(byte[] datas, int maxSize) {
        String result = null;
        DecodeManager decodeManager = new DecodeManager();
        try {
            result = decodeManager.decode(datas, maxSize, DecodeConstant.decodeMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String deCodeZbar(byte[] datas, int maxSize) {
        String result = null;
        // The format set limits this decoder to 1D barcodes and QR codes.
        BarcodeFormat bf = new BarcodeFormat();
        bf.add(BarcodeFormat.BARCODE);
        bf.add(BarcodeFormat.QRCODE);
        try {

            // datas is the previewdesZbarWidth square that doScanZbar cut out; the whole square is
            // given as both image size and decode region.
            int scanSize = Constants.previewdesZbarWidth;
            result = DecodeEntry.getDecodeResult(bf, datas, scanSize, scanSize, 0, 0, scanSize, scanSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Expects a frame at least scanSize on each side; unlike doScanSbar it has no branch for
     * smaller frames.
     */
    private byte[] doScanZbar(byte[] data, int width, int height, int previewsDesWidth) {
        final int scanSize = previewsDesWidth;
        byte[] datas = null;
        int startX = width / 2 - scanSize / 2;
        int startY = height / 2 - scanSize / 2;
        int k = 0;
        datas = new byte[scanSize * scanSize];
        int start = startY * width + startX;
        for (int i = 0; i < scanSize; i++) {
            System.arraycopy(data, start, datas, k * scanSize, scanSize);
            k++;
            start = start + width;
        }
        return datas;
    }

    /**
     * Set by doWorkDecode for each frame, true only in mode 1.
     */
    boolean isDiscern = false;

    /**
     * Runs on the pool thread. Mode 2 reports the raw text at once with scanType 2; other modes
     * parse it in loaddata, which sends nothing when the text is malformed.
     */
    private void dealCodeData(String result) {
        if (result == null) return;
        if (DecodeConstant.decodeMode != 2) {
            loaddata(result);
        } else {
            resultCallBack(OnScanListener.QRCODE_SUCCESS, result, 2);
        }
    }

    private void loaddata(String result) {
        if (result == null || result.length() == 0) return;
        Product product = new Product();

        // A text made only of dots splits into an empty array and ends here.
        String[] resultList = getResultList(result);
        if (resultList == null || resultList.length <= 0) return;
        // id is the text before the first '-'. The piece after it must be an integer or the frame
        // is dropped; without a '-', scanMode keeps the Product default.
        String[] dashParts = result.split("-");
        if (dashParts != null) {
            if (dashParts.length > 0) {
                product.id = dashParts[0];
            }
            if (dashParts.length > 1) {
                try {
                    product.scanMode = Integer.parseInt(dashParts[1]);
                } catch (NumberFormatException e) {
                    return;
                }
            }
        }


        // The first ENCRYPTION_CODE_LENGTH characters are skipped, and the dot-separated marking
        // fields follow them.
        if (result.length() < CrudeCodeDispose.ENCRYPTION_CODE_LENGTH) return;
        String markingString = result.substring(CrudeCodeDispose.ENCRYPTION_CODE_LENGTH);
        String[] markingFields = markingString.split("\\.");
        if (markingFields.length < 3) return;
        String codeTypeStr = markingFields[1];
        String checkResult = markingFields[2];
        // This is the offset of field 3 when markingString begins with '.'. With type "ab" and check
        // "0", spacingStart = 2+1+1+1+1 = 6, and in ".ab.0.120" index 6 is '1'.
        int spacingStart = codeTypeStr.length() + 1 + checkResult.length() + 1 + 1;
        if (spacingStart + 3 > markingString.length()) return;
        // Spacing is up to three characters, cut at the first '.', so "45." yields "45".
        String spacingChars = markingString.substring(spacingStart, spacingStart + 3);
        String spacingStr = spacingChars;
        // Start is one past the '.' that ends the spacing field; the threshold is the four
        // characters that follow.
        int start = markingString.indexOf(".", spacingStart) + 1;
        // If no '.' follows spacingStart, indexOf gives -1 and the threshold is read from the
        // start of markingString.
        int end = start + 4;
        if (spacingChars.indexOf(".") != -1) {
            spacingStr = spacingChars.split("\\.")[0];
        }
        if (end > markingString.length()) return;
        String thresholdStr = markingString.substring(start, end);
        if (thresholdStr.indexOf(".") != -1) {
            thresholdStr = thresholdStr.split("\\.")[0];
        }
        // cid and vid count from the end. For ".ab.0.120.5500.v.c.x" there are eight fields:
        // spacing is "120", the threshold is "5500", vid is "v" and cid is "c".
        String cid = markingFields[markingFields.length - 2];
        String vid = markingFields[markingFields.length - 3];

        SdkLog.e(TAG, "result:" + result);
        SdkLog.e(TAG, "---scanMode:" + product.scanMode + "-----codeTypeStr:" + codeTypeStr + "---spacingStr:" + spacingStr + "------thresholdStr:" + thresholdStr + "--------checkResult:" + checkResult + "------vid:" + vid + "---------cid:" + cid + "-------------");
        SdkLog.e(TAG, "---default:-----MAX_SIZE:" + Constants.ScanInfo.MAX_SIZE + "---MIN_SIZE:" + Constants.ScanInfo.MIN_SIZE + "------PIC_QUALITY:" + Constants.ScanInfo.PIC_QUALITY + "-------------------");

        SdkLog.e(TAG, "isNetConnected :" + SDKConfig.isNetConnected + " -- sdk key " + SDKManager2.bool);

        product.scanType = "" + codeTypeStr;
        product.spacing = "" + spacingStr;
        product.quality = "" + thresholdStr;
        product.checkResult = "" + checkResult;
        product.vid = vid;
        product.cid = cid;
        if (product.scanType == null) product.scanType = "";

        // isModeError is cleared here and set by the branches below; loadProduct forwards it with
        // the request and clears it again.
        isModeError = false;

        // Mode 0 always goes to scanHandleCode; only a non-empty type other than the SCAN value
        // marks a mode error.
        if (product.scanMode == 0) {//区分码
            if (product.scanType != null && product.scanType.length() > 0) {
                if (!product.scanType.equals(Product.ScanType.SCAN.value)) {
                    isModeError = true;
                    scanHandleCode(product);

                } else {
                    isModeError = false;
                    scanHandleCode(product);

                }
            } else {
                isModeError = false;
                scanHandleCode(product);

            }
        } else if (product.scanMode == 1) {//防伪码
            // A mode 1 code with a non-SCAN type is checked for authenticity, and an ignored vid
            // and cid pair skips the spacing test. Otherwise spacing below MIN_SIZE is checked,
            // spacing above MAX_SIZE is reported as a copy and still sent, and a spacing from
            // MIN_SIZE to MAX_SIZE, an empty one or a non-numeric one ends with no callback.
            if (!product.scanType.equals(Product.ScanType.SCAN.value)) {
                if (Arrays.asList(Constants.IGNORE_VIDS).contains(vid) && Arrays.asList(Constants.IGNORE_CIDS).contains(cid)) {
                    isModeError = false;
                    checkHandleCode(product, product.scanType.length() > 0);
                } else {
                    if (product.spacing != null && product.spacing.length() > 0) {
                        int spacing;
                        try {
                            spacing = Integer.parseInt(product.spacing);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        if (spacing < Constants.ScanInfo.MIN_SIZE) {

                            isModeError = false;
                            checkHandleCode(product, product.scanType.length() > 0);
                        } else if (spacing > Constants.ScanInfo.MAX_SIZE) {
                            // The copy callback is posted before loadProduct, so the listener
                            // hears of it even when the request is throttled.
                            resultCallBack(OnScanListener.SCAN_RESULT_CODECOPY, "复制码", DecodeConstant.decodeMode);
                            product.counterfeit = Product.CheckResult.CODECOPY.value;
                            loadProduct(product);
                        }

                    }
                }
            } else {
                // A SCAN type in mode 1 is sent as a plain scan flagged as a mode error.
                isModeError = true;
                scanHandleCode(product);
            }
        } else {
            // Any scanMode other than 0 or 1 is only reported; nothing is sent.
            resultCallBack(OnScanListener.SCAN_MODE_EXCEPTION, "扫码模式异常", DecodeConstant.decodeMode);
        }
    }

    /**
     * Plain scan: the product is sent with a Normal result and no counterfeit value.
     */
    private void scanHandleCode(Product product) {
        product.result = Product.ResultType.Normal.name();
        product.counterfeit = null;
        loadProduct(product);
    }

    private String[] getResultList(String result) {
        return result.split("\\.");
    }

    /**
     * isAll is true when the code type is non-empty. A genuine code is sent with counterfeit
     * SUCCESS_0 when checkResult is SUCCESS_0, and with SUCCESS_6 for every other accepted value.
     */
    private void checkHandleCode(Product product, boolean isAll) {
        boolean isReal = isCheckedCodeReal(product, isAll);
        if (isReal) {
            if (product == null) product = new Product();
            //解析该防伪码数据
            product.result = Product.ResultType.Normal.name();
            if (product.checkResult.equals(Product.CheckResult.SUCCESS_0.value)) {
                product.counterfeit = Product.CheckResult.SUCCESS_0.value;
            } else {
                product.counterfeit = Product.CheckResult.SUCCESS_6.value;
            }
            loadProduct(product);
        } else {
            // A failed code is reported only when its base id, the text before the first '.',
            // differs from the last failed one. The same fake code seen frame after frame
            // therefore yields one request.
            currentFalseCode = getRealCode(product.id);
            if (lastFalseCode == null || !currentFalseCode.equals(lastFalseCode)) {
                lastFalseCode = currentFalseCode;
                if (product == null) product = new Product();
                product.result = Product.ResultType.ReadFail.name();
                product.counterfeit = Product.CheckResult.FAIL.value;
                loadProduct(product);
            }
        }
    }

    private long secondTime = 0;

    /**
     * Accepted check results are SUCCESS_0, MODELERROR_01 and MODELERROR_02 in both cases.
     * SUCCESS_6 is accepted only when isAll is false, and TOOBIG only for a vid and cid that are
     * both in the ignore lists.
     */
    private boolean isCheckedCodeReal(Product product, boolean isAll) {
        boolean isReal = false;
        if (isAll) {
            if (product.checkResult.equals(Product.CheckResult.SUCCESS_0.value) || product.checkResult.equals(Product
                    .CheckResult.MODELERROR_01.value) || product.checkResult.equals(Product.CheckResult.MODELERROR_02.value)) {
                isReal = true;
            } else {
                if (Arrays.asList(Constants.IGNORE_VIDS).contains(product.vid) && Arrays.asList(Constants.IGNORE_CIDS).contains(product.cid)) {
                    if (product.checkResult.equals(Product.CheckResult.TOOBIG.value)) {
                        isReal = true;
                    }
                }
            }
        } else {
            if (product.checkResult.equals(Product.CheckResult.SUCCESS_0.value) || product.checkResult.equals(Product.CheckResult.SUCCESS_6
                    .value) || product.checkResult.equals(Product.CheckResult.MODELERROR_01.value) || product.checkResult.equals(Product.CheckResult.MODELERROR_02.value)) {
                isReal = true;
            } else {
                if (Arrays.asList(Constants.IGNORE_VIDS).contains(product.vid) && Arrays.asList(Constants.IGNORE_CIDS).contains(product.cid)) {
                    if (product.checkResult.equals(Product.CheckResult.TOOBIG.value)) {
                        isReal = true;
                    }
                }
            }
        }
        return isReal;
    }

    private long lastRequestTime;
    private boolean mIsfirst = true;

    /**
     * Minimum gap in milliseconds between two requests sent by loadProduct.
     */
    private long spacingTime = 1000;
    private boolean mIsFirstSucceed = true;
    private Long mFirstTime = 0l;
    private String currentFalseCode = null;
    /**
     * Base id of the last code reported as failed, kept for the life of the instance.
     */
    private String lastFalseCode = null;

    /**
     * Returns the part before the first '.', the whole id when it has no '.', and null for a null
     * id or one made only of dots.
     */
    private static String getRealCode(String id) {
        if (id != null) {
            String[] tmp = id.split("\\.");
            if (tmp.length > 0) {
                return tmp[0];
            }
        }
        return null;
    }

    private boolean isModeError = false;

    /**
     * Synchronized because pool threads call it concurrently. The network and key flags are read
     * again at send time, and a failure is reported with the current decodeMode.
     */
    private synchronized void loadProduct(Product product) {
        if (!SDKConfig.isNetConnected) {
            resultCallBack(OnScanListener.NO_NETWORK_EXCEPTION, "网络错误", DecodeConstant.decodeMode);
            return;
        }
        if (!SDKManager2.bool) {
            resultCallBack(10003, "秘钥未授权", DecodeConstant.decodeMode);
            return;
        }
        // A product with no id is dropped silently.
        if (product.id == null || product.id.length() <= 0) return;
        product.location_x = "" + Constants.LocationInfo.longitude;
        product.location_y = "" + Constants.LocationInfo.latitude;
        product.location_adr = Constants.LocationInfo.address;
        product.suntechkey = Constants.suntehckey;
        long currentTime = System.currentTimeMillis();

        // throttle requests to at most one per spacingTime
        if (currentTime - lastRequestTime > spacingTime) {
            if (httplist.size() == 0) {
                httplist.add(product.id);
                // This manager is passed along with the product; isModeError is cleared after the
                // call so the next product starts unflagged.
                NetWorkManager.httpScanCode(product, isModeError, this);
                isModeError = false;
                clearHttpList();
            }
            // lastRequestTime moves only when the gap has passed. After a send at 5000 ms, a
            // product at 5800 ms is dropped rather than queued, and one at 6001 ms goes out.
            lastRequestTime = currentTime;
        }
    }

    /**
     * loadProduct calls this right after each send.
     */
    public void clearHttpList() {
        httplist.clear();
    }

    /**
     * Every message carries its own ScanResult, so a call made before the handler runs leaves the
     * earlier message as it was.
     */
    public void resultCallBack(int code, String msg, int decodeMode) {
        mScanResult = new ScanResult();

        mScanResult.result = msg;
        mScanResult.state = code;
        mScanResult.scanType = decodeMode;
        // The handler is built once from the listener held at that moment and reused until
        // stopDecode discards it.
        if (mResultHandler == null) mResultHandler = new ResultHandler(mOnScanListener);
        // Results are posted with what 1000, the code that stopDecode removes.
        Message message = mResultHandler.obtainMessage(1000, mScanResult);
        mResultHandler.sendMessage(message);
    }


    /**
     * Only this overload sets codeInfo; the other sends none.
     */
    public void resultCallBack(int code, String msg, Product product, int decodeMode) {
        mScanResult = new ScanResult();

        mScanResult.result = msg;
        mScanResult.state = code;
        mScanResult.scanType = decodeMode;
        mScanResult.codeInfo = product;
        if (mResultHandler == null) mResultHandler = new ResultHandler(mOnScanListener);
        Message message = mResultHandler.obtainMessage(1000, mScanResult);
        mResultHandler.sendMessage(message);
    }


    /**
     * 暂停解析图片,不释放解析资源
     */
    public void stopDecode() {
        // Clears the global isScan flag, drops undelivered results and stops the handler, so
        // nothing more reaches the listener through it. Tasks already on the pool still finish on
        // this instance.
        ScanConstant.isScan = false;
        if (mResultHandler != null) {
            mResultHandler.removeMessages(1000);
            mResultHandler.stopHandler();
            mResultHandler = null;
        }
        // With the singleton dropped, the next getInstance starts with a new listener, throttle
        // time and failed-code memory.
        if (manager != null) {
            manager = null;
        }
    }
}
