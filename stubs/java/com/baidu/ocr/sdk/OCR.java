package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.OCR), a cloud service that is not served:
 * only the members the app calls. General text recognition runs Tesseract (Debian's
 * tesseract-ocr, the `tesseract` program) on the photo, on a worker thread as the SDK's cloud call
 * does, and answers in the cloud's JSON, one words_result entry a line of text. The access token
 * is granted locally: there is no cloud to sign in to, so no key is asked for or checked.
 */
public class OCR {

    private static OCR instance;

    private ExecutorService worker;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        listener.onResult(new AccessToken("local"));
    }

    public synchronized void recognizeGeneralBasic(final GeneralBasicParams params,
                                                   final OnResultListener<GeneralResult> listener) {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String json;
                try {
                    json = recognize(params.getImageFile());
                } catch (Exception e) {
                    listener.onError(new OCRError("recognition failed: " + e.getMessage(), e));
                    return;
                }
                listener.onResult(new GeneralResult(json));
            }
        });
    }

    /** Frees the worker thread; a later recognition starts a new one. */
    public synchronized void release() {
        if (worker != null) {
            worker.shutdown();
            worker = null;
        }
    }

    private static String recognize(File image) throws Exception {
        if (!image.isFile()) {
            throw new java.io.FileNotFoundException(image.getPath());
        }
        Process process = new ProcessBuilder("tesseract", image.getAbsolutePath(), "stdout")
                .redirectError(ProcessBuilder.Redirect.to(new File("/dev/null")))
                .start();
        JSONArray words = new JSONArray();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    words.put(new JSONObject().put("words", line.trim()));
                }
            }
        }
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroy();
            throw new java.io.IOException("tesseract timed out");
        }
        if (process.exitValue() != 0) {
            throw new java.io.IOException("tesseract exit " + process.exitValue());
        }
        return new JSONObject().put("words_result_num", words.length()).put("words_result", words).toString();
    }
}
