package com.pelnerel.suyuan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.google.gson.Gson;
import com.pelnerel.suyuan.app.CoreApplication;

public class Utils {

    public static Gson gson = new Gson();

    public static boolean checkNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void hideIME(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The cloud code out of the product page that a scan result names (the same rule as the
     * Bluetooth screen's).
     */
    public static String formateYunCode(String erpip) {
        return com.priberio.bluetooth.util.UIUtils.formateYunCode(erpip);
    }

    /**
     * The path of the app's cache folder.
     */
    public static String getCacheDir() {
        return CoreApplication.getInstance().getCacheDir().getAbsolutePath();
    }

    // ---- OCR (text recognition for the web pages' postOcr) ----

    private static boolean hasGotToken = false;

    /**
     * Gets the OCR access token. The app's OCR key pair is not part of this source, so none is
     * passed; the recognition engine this build runs on needs none.
     */
    public static void initAccessTokenWithAkSk(Context context) {
        OCR.getInstance(context).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError error) {
                LogUtils.e("Utils", "OCR token: " + error.getMessage());
            }
        }, context.getApplicationContext(), null, null);
    }

    /** Whether the OCR token is there; if not, tells the user. */
    public static boolean checkTokenStatus(Context context) {
        if (!hasGotToken) {
            ToastUtils.showLongMsg(context, "token还未成功获取");
        }
        return hasGotToken;
    }
}
