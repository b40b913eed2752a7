/*
 * Describes one HTTP request and carries its outcome. It holds the target path, parameters,
 * callback, Gson result Type, HTTP method and HTTPS choice, plus the status code, reason phrase
 * and result written back during execution. HttpRequest.sendHttpRequest reads useHttps and the
 * headers and writes the status and reason, while ApiClient builds tasks with TaskId values. The
 * JSON-with-files and file-path constructors leave the method and several other fields unset.
 */
package com.pelnerel.suyuan.network;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class Task implements Comparable<Task> {

    public final static int TASK_LOGIN = -1001;
    public final static int TASK_FAINAL = -1000;
    public final static int TASK_COMMON_LOGIN = 1000;

    /** 网络接口地址 */
    String mUrl;
    /** 网络接口参数 */
    public HashMap<String, String> mParams;
    /** 任务ID */
    public int mTaskID;
    /** 回调监听器 */
    HttpCallback mCallback;
	/** 数据类型 */
    Type mType;
    /** 访问方法 */
    public HttpRequest.HttpMethod mMethod;

    /**
     * The six-argument constructor sets this to true; the seven-argument one takes it from the
     * caller, and ApiClient passes false.
     */
    public boolean useHttps;
    /** 任务执行的结果 */
    public Object mResult;

    private boolean isJsRequst = false;//js发来的请求
    public void setForJSRequest(){isJsRequst =true;}
    public boolean isJsRequst(){return isJsRequst;}

    private HashMap<String, String> headers = null;

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    /**http请求结果码**/
    private int statusCode = HttpStatus.SC_OK;

    public int getStatusCode(){
        return statusCode;
    }

    /**
     * sendHttpRequest calls this with the response code, or with 408 on a timeout; until then the
     * value reads as SC_OK.
     */
    public void setStatusCode(int statusCode){
        this.statusCode = statusCode;
    }

    /**http请求结果状态**/
    private String reasonPhrase;

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public void setReasonPhrase(String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }

    public Task() {

    }

    public Task(int t_id, String url, HashMap<String, String> params,
                HttpCallback callback, Type type, HttpRequest.HttpMethod method) {
        mTaskID = t_id;
        mUrl = url;
        mParams = params;
        mCallback = callback;
        mType = type;
        mMethod = method;
        useHttps = true;
    }

    public Task(int t_id, String url, HashMap<String, String> params,
                HttpCallback callback, Type type, HttpRequest.HttpMethod method, boolean useHttps) {
        mTaskID = t_id;
        mUrl = url;
        mParams = params;
        mCallback = callback;
        mType = type;
        mMethod = method;
        this.useHttps = useHttps;
    }


    /*
     * 带json和文件参数的请求
     */
    public Task(int t_id, String url, JSONObject params, HashMap<String, File> files,
                HttpCallback callback) {
        mTaskID = t_id;
        mUrl = url;
        mParam = params;
        mFiles = files;
        mCallback = callback;

    }


    /**
     * Only the JSON-with-files constructor fills these two fields.
     */
    JSONObject mParam;
    HashMap<String, File> mFiles;

    public String filePath;

    public Task(int t_id, String url, String filePath, HttpCallback callback, Type type) {
        mTaskID = t_id;
        mUrl = url;
        this.filePath = filePath;
        mCallback = callback;
        mType = type;
    }

    /**
     * Orders tasks by ascending mTaskID, so 10001 sorts before 10002 (compareTo returns -1); tasks
     * with equal ids compare as 0 and tie.
     */
    @Override
    public int compareTo(Task another) {
        int id = another.mTaskID;
        if (id == mTaskID) {
            return 0;
        } else if (id > mTaskID) {
            return -1;
        } else {
            return 1;
        }
    }

}
