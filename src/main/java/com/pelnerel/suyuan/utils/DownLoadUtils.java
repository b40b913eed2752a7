/*
 * Runs HTTP work on background threads: a resumable file download and a plain GET whose body comes
 * back as text. The download writes into a temporary file named after the target path plus a
 * suffix. It resumes from that file's current length with a Range header, then renames the file to
 * the target path when the stream ends. Each download callback is posted to the main thread
 * through a Handler. The GET thread calls its listener directly on its own thread. Stopping is
 * cooperative through a volatile flag, and a stopped download keeps its temporary file so a later
 * call continues from it.
 */
package com.pelnerel.suyuan.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;

import com.pelnerel.suyuan.network.CustomHttpclient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class DownLoadUtils {

    /**
     * 下载
     *
     * @param url             下载的地址
     * @param path            保存的地址
     * @param listener        下载进度的回调
     * @param isForceDownLoad 是否删除已有文件重新下载
     */
    public static DownloadThread downloadToLocal(String url, String path, DownloadLinstener listener,
                                                 boolean isForceDownLoad) {
        // The constructor binds the Handler to the main looper, so this can be called from any
        // thread; the returned thread is what the caller keeps to call stopDownload later.
        DownloadThread downloadThread = new DownloadThread(url, path, listener, isForceDownLoad);
        System.out.println("downloadThread" + downloadThread.getId() + "  " + downloadThread.toString());
        downloadThread.start();
        return downloadThread;
    }

    /**
     * The listener is invoked on the new background thread, not the main thread, so callers that
     * touch UI must switch threads themselves.
     */
    public static void getRequestResult(String url, RequestResultLinstener linstener) {
        RequsetThread requestThread = new RequsetThread(linstener, url);
        requestThread.start();

    }

    public static class DownloadThread extends Thread {

        private final String path;
        private final String url;
        private final DownloadLinstener listener;
        /**
         * Volatile so that a write made by the caller's thread in stopDownload is seen by the read
         * loop in run without locking.
         */
        private volatile boolean stopFlag = false;

        private Handler mainHandler;

        /**
         * Starts as the byte count already in the temporary file and then tracks the running
         * total; progress runnables read it when they run on the main thread, not when they are
         * posted.
         */
        private long downloadfilesize;

        private boolean isForceDownLoad;

        public static final String SUFFIX_PATH = "_downLoading";

        public DownloadThread(String url, String path, DownloadLinstener listener, boolean isForceDownLoad) {
            this.url = url;
            this.path = path;
            this.listener = listener;
            this.isForceDownLoad = isForceDownLoad;
            mainHandler = new Handler(Looper.getMainLooper());
        }

        //从外部发送停止下载命令
        public void stopDownload() {
            Log.d("nativedownload", "DownloadThread stopDownload");
            // Takes effect only at the next chunk read; the loop then returns without any finished
            // or failed callback, and the finally block closes the file.
            stopFlag = true;
        }

        private void runOnUIThread(Runnable runnable) {
            // Every listener callback goes through here, so listener methods run on the main
            // thread in the order they were posted.
            mainHandler.post(runnable);
        }


        @Override
        public void run() {
            RandomAccessFile randomAccessFile = null;
            try {
                String tempFileName = path + SUFFIX_PATH;
                File saveFile = new File(tempFileName);
                File saveFileTrue = new File(path);
                if (isForceDownLoad) {
                    // Deleting both files makes the temporary length zero below, so a forced
                    // download starts at byte 0.
                    saveFile.delete();
                    saveFileTrue.delete();

                }
                // A missing file has length 0; with 4096 bytes already saved, the header becomes
                // "bytes=4096-".
                downloadfilesize = saveFile.length();
                HttpGet httpGet = new HttpGet(url);
                HttpClient httpClient = CustomHttpclient.getHttpsClient();
                //设置距离
                httpGet.addHeader("Range", "bytes=" + downloadfilesize + "-");
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownLoadStart(path, url);
                    }
                });
                HttpResponse response = null;
                try {
                    // Failures here are reported and the thread returns, so the outer catch blocks
                    // do not see them.
                    response = httpClient.execute(httpGet);
                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownLoadFailed("下载出现错误，" + e.getLocalizedMessage());
                        }
                    });
                    return;
                }
                int statuscode = response.getStatusLine().getStatusCode();
                if (statuscode == HttpStatus.SC_OK) {
                    // A server that ignores the range sends the whole file, written from the start.
                    downloadfilesize = 0;
                }
                // With 206 the entity holds only the remaining range, so the total is offset plus
                // entity length, for example 4096 + 6000 = 10096; with 200 the offset was reset to
                // 0 and the total is the entity length.
                if (statuscode == HttpStatus.SC_OK || statuscode == HttpStatus.SC_PARTIAL_CONTENT) {
                    HttpEntity entity = response.getEntity();
                    double ContentTotalLen = downloadfilesize + entity.getContentLength();//总下载长度
                    long ContentLen = entity.getContentLength();
                    // The check compares with this response's body length, which is the whole file
                    // for 200 but only the remaining range for 206.
                    if (saveFileTrue.exists() && saveFileTrue.length() == ContentLen) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownLoadFinished(path);
                            }
                        });
                        return;//文件存在且等长不下载
                    }
                    saveFileTrue.delete();
                    // Free space is block size times available blocks on the cache directory,
                    // compared against the full total including bytes already saved; the check is
                    // skipped when the computed space is 0.
                    StatFs stat = new StatFs(Utils.getCacheDir());
                    long blockSize = stat.getBlockSize();
                    long availableBlocks = stat.getAvailableBlocks();
                    long availableSize = blockSize * availableBlocks;
                    if (availableSize > 0 && ContentTotalLen > availableSize) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownLoadFailed("下载失败，存储空间不足");
                            }
                        });
                        return;//存储空间不足
                    }
                    InputStream inputStream = entity.getContent();
                    // After the failure callback is posted, the thrown exception goes to the catch
                    // blocks below.
                    if (inputStream == null) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownLoadFailed("下载出现错误，");
                            }
                        });
                        throw new RuntimeException("stream is null");
                    }
                    // Mode "rw" creates the file if absent; seeking to the offset makes a 200
                    // response overwrite from the start and a 206 response append after the saved
                    // bytes.
                    randomAccessFile = new RandomAccessFile(saveFile, "rw");
                    randomAccessFile.seek(downloadfilesize);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    long total = downloadfilesize;
                    while ((len = inputStream.read(buffer)) != -1) {
                        // The flag is checked after a read, so that chunk is never written and the
                        // temporary file keeps only earlier bytes.
                        if (stopFlag) {  // 在循环体的顶部检查停止标志
                            // 如果停止标志为true，保留临时文件并结束下载
                            Log.d("nativedownload", "stop flag is true, so to stop the download process and return");
                            return;
                        }
                        total += len;
                        downloadfilesize = total;

                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // Percent from running bytes over total: 5048 of 10096 gives 50.
                                // One runnable is posted per 1024-byte chunk.
                                listener.onDownLoading((int) (downloadfilesize * 100 / ContentTotalLen), path);
                            }
                        });
                        randomAccessFile.write(buffer, 0, len);
                    }
                    inputStream.close();
                    randomAccessFile.close();
                    // The temporary file is closed before the rename so all written bytes are in
                    // place when it takes the target path.
                    saveFile.renameTo(new File(path));
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownLoadFinished(path);
                        }
                    });
                } else {
                    // Captured by the anonymous runnable, which runs later on the main thread.
                    int finalStatuscode = statuscode;
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownLoadFailed("返回错误响应码" + finalStatuscode);
                        }
                    });

                }
            } catch (final ClientProtocolException e) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownLoadFailed("Exception:" + e.getLocalizedMessage());
                    }
                });
                e.printStackTrace();
            } catch (final Exception e) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownLoadFailed("Exception:" + e.getLocalizedMessage());
                    }
                });
                e.printStackTrace();
            } finally {
                // Runs on every exit path once the file is open, including the stop return and the
                // exception paths.
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Uses the path argument rather than this thread's own path, deleting the temporary file
         * for that target so the next download starts from byte 0.
         */
        public void removeTempFile(String path) {
            File saveFile = new File(path + SUFFIX_PATH);
            saveFile.delete();
        }


    }

    /**
     * DownloadThread delivers all of these on the main thread; onDownLoadStart is posted before
     * the request is sent, and progress is a whole percent of the total length.
     */
    public static interface DownloadLinstener {
        public void onDownLoading(int progress, String filePath);

        public void onDownLoadStart(String path, String url);

        public void onDownLoadFinished(String filePath);

        public void onDownLoadFailed(String errorMsg);
    }

    /**
     * Receives the body with true only for status 200, and an empty string with false for any
     * other status or an I/O error.
     */
    public static interface RequestResultLinstener {
        void requestResul(String result, boolean success);
    }


    /**
     * Holds no Handler, so it reports its result on its own thread.
     */
    static class RequsetThread extends Thread {
        RequestResultLinstener linstener;
        String url;

        public RequsetThread(RequestResultLinstener linstener, String url) {
            this.linstener = linstener;
            this.url = url;
        }


        @Override
        public void run() {
            HttpGet httpGet = new HttpGet(url);
            HttpClient httpClient = CustomHttpclient.getHttpsClient();
            try {
                HttpResponse response = null;
                response = httpClient.execute(httpGet);
                int statuscode = response.getStatusLine().getStatusCode();
                if (statuscode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    // Reads the whole body into one string before the listener is called.
                    String result = EntityUtils.toString(entity);
                    linstener.requestResul(result, true);
                } else {
                    linstener.requestResul("", false);
                }
            } catch (ClientProtocolException e) {
                linstener.requestResul("", false);
                e.printStackTrace();

            } catch (IOException e) {
                linstener.requestResul("", false);
                e.printStackTrace();
            }
        }
    }
}
