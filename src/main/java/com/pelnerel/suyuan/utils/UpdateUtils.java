/*
 * Runs the update as a chain of callbacks: the server's answer in checkUpdate leads to showUpdate,
 * its dialog's button leads to download, and a finished download leads to install. Every step
 * keeps the Activity it was first given, because the dialogs, toasts, cache folder and install
 * intent all need it. A manual check also toasts when there is nothing to offer or the request
 * failed.
 */
package com.pelnerel.suyuan.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.pelnerel.suyuan.bean.UpdateInfo;
import com.pelnerel.suyuan.network.ApiClient;
import com.pelnerel.suyuan.network.DataObject;
import com.pelnerel.suyuan.network.HttpCallback;
import com.pelnerel.suyuan.network.HttpUrls;
import com.pelnerel.suyuan.network.Task;
import com.pelnerel.suyuan.widget.ProgressDialog;
import com.pelnerel.suyuan.widget.UpdateDialog;

import java.io.File;

/**
 * The update check: asks the server for the latest version; when it is newer, UpdateDialog offers
 * it, and its update button downloads the package with a progress dialog and hands it on to be
 * installed.
 */
public class UpdateUtils {

    /**
     * @param manual when true, also tells the user that the app is up to date or that the check
     *               failed
     */
    public static void checkUpdate(final Activity activity, final boolean manual) {
        ApiClient.getInstance().checkForUpdate(new HttpCallback() {
            @Override
            public void afterReq(Task task) {
                @SuppressWarnings("unchecked")
                DataObject<UpdateInfo> result = (DataObject<UpdateInfo>) task.mResult;
                // The answer comes back after the request, so it is dropped once the activity is
                // finishing, since the dialogs and toasts below are tied to that activity.
                if (activity.isFinishing()) {
                    return;
                }
                // An ok answer without data counts as "no newer version". In that case, and when
                // the answer failed, only a manual check speaks: the up-to-date text or the
                // server's message.
                if (result.isOk() && result.getData() != null) {
                    showUpdate(activity, result.getData());
                } else if (manual) {
                    ToastUtils.showShortMsg(activity, result.isOk() ? "已是最新版本" : result.getMsg());
                }
            }
        });
    }

    private static void showUpdate(final Activity activity, final UpdateInfo info) {
        final UpdateDialog dialog = new UpdateDialog(activity, info);
        dialog.setUpdateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update dialog is dismissed before the download's own progress dialog opens.
                dialog.dismiss();
                download(activity, info);
            }
        });
    }

    private static void download(final Activity activity, UpdateInfo info) {
        final ProgressDialog progress = new ProgressDialog(activity, false);
        progress.show();
        // The package goes into the app's external cache folder under a name built from the
        // version; for example, version 2.1 gives suyuan-2.1.apk.
        String path = new File(activity.getExternalCacheDir(), "suyuan-" + info.getVersion() + ".apk").getAbsolutePath();
        DownLoadUtils.downloadToLocal(HttpUrls.getServerUrl(info.getUrl()), path, new DownLoadUtils.DownloadLinstener() {
            @Override
            public void onDownLoading(int percent, String filePath) {
                progress.setProgress(percent);
            }

            @Override
            public void onDownLoadStart(String filePath, String url) {
            }

            @Override
            public void onDownLoadFinished(String filePath) {
                // Both end states close the progress dialog, but only a finished download goes on
                // to install.
                progress.dismiss();
                install(activity, new File(filePath));
            }

            @Override
            public void onDownLoadFailed(String errorMsg) {
                progress.dismiss();
                ToastUtils.showShortMsg(activity, errorMsg);
            }
        }, true);
    }

    private static void install(Activity activity, File apk) {
        // FileProvider turns the file into a content URI under the authority packageName +
        // ".fileprovider", which has to match a declared provider. The read-grant flag lets the
        // installer open that URI.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
