/*
 * An AsyncTask that POSTs the file at taskInfo.filePath to taskInfo.mUrl as one multipart part,
 * named after the file, using the client from CustomHttpclient.getHttpsClient. While the body is
 * sent, CustomMultipartEntity reports the bytes transferred. Those counts become percentages that
 * publishProgress routes to onProgressUpdate and the optional ProgressChangedListener.
 * doInBackground returns the reply body only for status 200, and null for any other status or
 * exception. onPostExecute turns that value into taskInfo.mResult and calls the task's callback.
 */
package com.pelnerel.suyuan.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.EntityUtils;

/**
 * 上传文件的任务,可回调上传进度
 */
public class UploadFileTask extends AsyncTask<Void, Integer, String> {
    private static final String TAG = "UploadFileTask";
    /**
     * Filled from the entity's content length before execute, so each progress report divides by
     * the full body size.
     */
    private long totalSize;
    private Task taskInfo;
    private Dialog dialog;
    private Activity mActivity;
    private boolean showDialog = true;

    public interface ProgressChangedListener {

        void onProgressChanged(int progress);
    }

    /**
     * Null unless the listener constructor supplied one; onProgressUpdate skips the call when it
     * is null.
     */
    private ProgressChangedListener progressChangedListener;

    public UploadFileTask(Task task, Activity activity, boolean showDialog) {
        this.taskInfo = task;
        this.mActivity = activity;
        this.showDialog = showDialog;
    }

    public UploadFileTask(Task task, Activity activity) {
        // A null literal cannot match the boolean parameter, so this resolves to the listener
        // constructor and runs with no listener.
        this(task, activity, null);
    }

    public UploadFileTask(Task task, Activity activity, ProgressChangedListener progressChangedListener) {
        super();
        this.taskInfo = task;
        this.mActivity = activity;
        this.progressChangedListener = progressChangedListener;
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, " dialog : ");
    }

    @Override
    protected String doInBackground(Void... arg0) {
        try {
            String apiUrl = taskInfo.mUrl;
            // post请求
            final HttpPost httpPost = new HttpPost(apiUrl);
            final CustomMultipartEntity entity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {

                @Override
                public void transferred(long num) {
                    // Example: 512 of 2048 bytes gives 512 / 2048f * 100 = 25. The float division
                    // keeps the fraction until the int cast truncates it.
                    publishProgress((int) ((num / (float) totalSize) * 100));
                    Log.d(TAG, "transferred   " + (int) ((num / (float) totalSize) * 100) + "    num:" + num + "   total:" + totalSize);
                }
            });
            httpPost.setEntity(entity);
            File file = new File(taskInfo.filePath);
            FileBody cbFile = new FileBody(file);
            Log.d(TAG, " file : " + file.getAbsolutePath() + " rul = " + taskInfo.mUrl);
            entity.addPart(file.getName(), cbFile);
            // Must come after addPart so the file is counted, and before execute, which triggers
            // the transferred callbacks.
            totalSize = entity.getContentLength();
            Log.d(TAG, " params : " + file.getName());

            //执行提交
            HttpResponse response = CustomHttpclient.getHttpsClient().execute(httpPost);
            // 得到服务器响应状态码
            int statusCode = response.getStatusLine().getStatusCode();
            Log.v(TAG, "doInBackground statusCode=" + statusCode);
            // 若状态码为200,加载返回数据
            if (statusCode == HttpStatus.SC_OK) {
                // Only a 200 reply's entity is read; its text goes to onPostExecute.
                String body = EntityUtils.toString(response.getEntity());

                Log.d(TAG, " response : " + body);

                return body;
            } else {
                //返回不是200
                Log.e(TAG, "status code is not ok " + statusCode);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, " Exception response : " + e);
            // Any exception ends as null, the same outcome as a non-200 status.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Log.v(TAG, "onPostExecute " + result);
        if (dialog != null) {
            dialog.dismiss();
        }
        Log.d(TAG, " dialog : stop");
        // 设置返回的结果
        if (!TextUtils.isEmpty(result)) {
            String regex = "Error\\d+";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(result.trim());
            // find searches anywhere in the trimmed body, so "Error404" or "xError12" makes
            // mResult null. A bare "Error" with no digits does not match.
            if (matcher.find()) {
                //出错，返回null
                taskInfo.mResult = null;
            } else {
                // With an mType the body goes through HttpRequest.json2Type; without one the raw
                // text is the result.
                if (taskInfo.mType != null) {
                    taskInfo.mResult = HttpRequest.json2Type(result, taskInfo.mType);
                } else {
                    taskInfo.mResult = result;
                }
            }
            // afterReq runs in both branches, so a failure reaches the callback as a null or empty
            // mResult.
            taskInfo.mCallback.afterReq(taskInfo);
        } else {
            taskInfo.mResult = result;
            taskInfo.mCallback.afterReq(taskInfo);
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCancelled(String result) {
        super.onCancelled(result);
        Log.e(TAG, "onCancelled " + result);

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.e(TAG, "onCancelled -- none result");

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (progressChangedListener != null) {
            // progress[0] is the percentage published from transferred.
            progressChangedListener.onProgressChanged(progress[0]);
        }
    }
}
