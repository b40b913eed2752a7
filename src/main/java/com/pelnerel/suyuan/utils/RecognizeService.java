/*
 * Sends a photo file to the OCR SDK's basic general recognition and passes the raw JSON, or null
 * on error, to the listener. Both SDK callbacks are re-posted to a main-looper Handler, so the
 * listener runs on the UI thread whatever thread the SDK answers on.
 */
package com.pelnerel.suyuan.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import java.io.File;

/**
 * Text recognition of a photo through the OCR SDK; the answer comes back on the UI thread.
 */
public class RecognizeService {

    public interface ServiceListener {
        /** The recognition's JSON (words_result[].words), or null when it failed. */
        void onResult(String result);
    }

    public static void recGeneralBasic(Context ctx, String filePath, final ServiceListener listener) {
        // Bound to the main looper explicitly, so this method may be called from any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        GeneralBasicParams param = new GeneralBasicParams();
        param.setImageFile(new File(filePath));
        OCR.getInstance(ctx).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(final GeneralResult result) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result.getJsonRes());
                    }
                });
            }

            @Override
            public void onError(OCRError error) {
                // The reason is only logged; the listener gets null for every failure and cannot
                // tell them apart.
                LogUtils.e("RecognizeService", error.getMessage());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(null);
                    }
                });
            }
        });
    }
}
