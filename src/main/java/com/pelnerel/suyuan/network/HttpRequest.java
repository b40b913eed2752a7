/*
 * Synchronous HTTP helper built on Apache HttpClient that sends one request and returns the
 * response body as a String. The verb-specific overloads all funnel into sendHttpRequest. It picks
 * a plain or an HTTPS client and encodes parameters according to the verb: a query string for GET
 * and DELETE, a JSON body for POST, a form body for PUT. It then applies task headers and records
 * the status on the Task. json2Type parses the resulting string with a shared Gson, mapping empty
 * input and malformed JSON to fixed error bodies so callers receive an error object instead.
 */
package com.pelnerel.suyuan.network;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequest {

    private static final String TAG = HttpRequest.class.getSimpleName();
    /**
     * Shared parser whose Date fields are read with the pattern set below.
     */
    private static Gson sGson;

    static {
        sGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    /**
     * HTTP request method invoke enum
     */
    public enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE;
    }

    /**
     * make a post request
     */
    public static String post(Map<String, String> params, String url) {
        return sendHttpRequest(params, url, HttpMethod.POST);
    }

    /**
     * make a post request
     */
    public static String post(Map<String, String> params, String url, Task task) {
        return sendHttpRequest(params, url, HttpMethod.POST, task);
    }


    /**
     * make a put request
     */
    public static String put(Map<String, String> params, String url) {
        return sendHttpRequest(params, url, HttpMethod.PUT);
    }

    /**
     * make a get request
     */
    public static String get(Map<String, String> params, String url) {
        return sendHttpRequest(params, url, HttpMethod.GET);
    }


    /**
     * make a get request
     */
    public static String get(Map<String, String> params, String url, Task task) {
        return sendHttpRequest(params, url, HttpMethod.GET, task);
    }

    /**
     * make a delete request
     */
    public static String delete(Map<String, String> params, String url) {
        return sendHttpRequest(params, url, HttpMethod.DELETE);
    }


    /**
     * make a post request
     */
    public static String post(String url) {
        // Null params means no query string or body is added, because sendHttpRequest skips all
        // parameter handling when the map is null.
        return post(null, url);
    }

    /**
     * make a put request
     */
    public static String put(String url) {
        return put(null, url);
    }

    /**
     * make a get request
     */
    public static String get(String url) {
        return get(null, url);
    }

    /**
     * make a delete request
     */
    public static String delete(String url) {
        return delete(null, url);
    }

    /**
     * send a sync http request
     *
     * @param urlParams a HashMap of the request parameters
     * @param urlString The request full url
     */
    public static String sendHttpRequest(Map<String, String> urlParams,
                                         String urlString, HttpMethod httpMehod) {
        // Without a Task the plain client is used, no extra headers are set and no status is
        // recorded.
        return sendHttpRequest(urlParams, urlString, httpMehod, null);
    }


    /**
     * Returns the body only for HTTP 200. Any other status, or an exception other than a timeout,
     * gives null, while timeouts give a fixed JSON error with code 408.
     */
    public static String sendHttpRequest(Map<String, String> urlParams, String urlString, HttpMethod httpMehod, Task task) {

        Log.d(TAG, "-----request url = " + urlString);
        try {
            if (httpMehod == null) {
                throw new IllegalArgumentException(" http mehtod is null");
            }
            // https
            HttpClient httpClient = null;
            if(task != null && task.useHttps){
                httpClient = CustomHttpclient.getHttpsClient();

                if(urlString.startsWith("http:")){
                    urlString = urlString.replace("http:", "https:");
                }
            }else{
                httpClient = CustomHttpclient.getHttpClient();
            }

            // set request parameters
            ArrayList<BasicNameValuePair> nameValues = null;
            // Null map values are sent as the literal text "null" in query-string and form
            // encodings.
            if (urlParams != null) {
                nameValues = new ArrayList<BasicNameValuePair>();
                Set<Entry<String, String>> entries = urlParams.entrySet();
                for (Entry<String, String> item : entries) {
                    String value = item.getValue();

                    if(value != null){
                        nameValues.add(new BasicNameValuePair(item.getKey(), value));
                    }else{
                        nameValues.add(new BasicNameValuePair(item.getKey(), "null"));
                    }
                }
            }

            // set request method
            HttpRequestBase method = null;
            switch (httpMehod) {
                // GET and DELETE carry their parameters in the url through makeUrl4GET.
                case GET:
                    // set request parameter
                    String serverUrl = makeUrl4GET(urlString, nameValues);
                    Log.d(TAG, "---------------request   fullUrl : " + serverUrl);
                    method = new HttpGet(serverUrl);

                    break;
                case POST:
                    method = new HttpPost(urlString);
                    if (nameValues != null) {

                        // POST builds its JSON object from the original map, not from nameValues.
                        // Each value is tried as a JSON object, then as an array, and is otherwise
                        // kept as a string: {"a":1} nests an object, [1,2] nests an array and abc
                        // stays text.
                        JSONObject jsonObject = new JSONObject();

                        Set<String> keySets = urlParams.keySet();
                        for(String key : keySets){
                            String value = urlParams.get(key);

                            try{
                                jsonObject.put(key, new JSONObject(value));
                            }catch(Exception e){
                                try{
                                    jsonObject.put(key, new JSONArray(value));
                                }catch(Exception e2){
                                    jsonObject.put(key, value);
                                }
                            }
                        }

                        method.addHeader("Content-Type", "application/json");
                        String params = jsonObject.toString();
                        Log.d(TAG, "post data : " + params);
                        StringEntity entity = new StringEntity(params, HTTP.UTF_8);
                        ((HttpEntityEnclosingRequestBase) method).setEntity(entity);
                    }
                    break;
                case PUT:
                    method = new HttpPut(urlString);
                    // Unlike POST, PUT sends the pairs as a URL-encoded form body.
                    if (nameValues != null) {
                        ((HttpEntityEnclosingRequestBase) method).setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));
                    }
                    break;
                case DELETE:
                    method = new HttpDelete(makeUrl4GET(urlString, nameValues));
                    break;
            }

            // Task headers are applied last, and setHeader replaces a header of the same name, so
            // they can override defaults such as the JSON Content-Type set for POST.
            if (task != null && task.getHeaders() != null) {
                HashMap<String, String> map = task.getHeaders();
                for (Map.Entry<String , String> entry : map.entrySet()) {
                    method.setHeader(entry.getKey(), entry.getValue());
                }
            }

            Log.d(TAG, "-----request params = " + (nameValues != null ? URLEncodedUtils.format(nameValues, HTTP.UTF_8) : ""));
            // execute request
            HttpResponse httpResp = httpClient.execute(method);
            // get status code
            int statusCode = httpResp.getStatusLine().getStatusCode();
            // Status and reason are stored before the body is read, so they stay on the task even
            // if reading the body then fails.
            if (task != null) {
                task.setStatusCode(statusCode);
                task.setReasonPhrase(httpResp.getStatusLine().getReasonPhrase());
            }
            Log.d(TAG, "-----result code = " + statusCode);
            // get json string
            String response = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
            Log.d(TAG, "-------response string = " + response);

            // Non-200 responses are read and logged but then fall through to return null; their
            // code reaches callers only through the task.
            if (statusCode == HttpStatus.SC_OK) {
                return response;
            }
        } catch (SocketTimeoutException | ConnectTimeoutException | IllegalStateException e) {
            // 服务无法连接为408异常
            e.printStackTrace();
            if (task != null) {
                task.setStatusCode(HttpStatus.SC_REQUEST_TIMEOUT);
                task.setReasonPhrase("Request time out");
            }
            // The keys are unquoted, which Gson's lenient parsing accepts; errcode 408 lets
            // callers recognise a timeout.
            return "{errcode:408,errmsg:\"request time out\"}";
        } catch (Exception e) {
            // Any other exception, such as an I/O error while executing the request or reading the
            // body, is printed and ends in the final null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts a response string into the requested type. With a null gtype the raw string is
     * returned through an unchecked cast, so T must then be String.
     */
    public static <T> T json2Type(String jsonStr, Type gtype) {

        T obj = null;

        try {
            // Null or empty input, which sendHttpRequest returns on failure or a non-200 status,
            // becomes errcode 404, the code DataObject.isNetError checks for.
            if (TextUtils.isEmpty(jsonStr)) {
                jsonStr = "{errcode:404, errmsg:\"network error\"}";
            }
            if (gtype == null) {
                obj = (T) jsonStr;
            } else {
                obj = sGson.fromJson(jsonStr, gtype);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // Malformed JSON is replaced by an errcode 10000 body parsed with the same type, so
            // the caller still gets a typed error object.
            obj = sGson.fromJson("{errcode:10000, errmsg:\"data format error\"}", gtype);
        }
        return obj;
    }


    /**
     * 构造GET请求地址
     */
    private static String makeUrl4GET(String url, ArrayList<BasicNameValuePair> nameValues) {
        // Appends the encoded pairs after ? or &, depending on whether the url already has a
        // query: a?x=1 plus y=2 gives a?x=1&y=2. With a null list the url is returned unchanged.
        if (nameValues != null) {
            final String params = URLEncodedUtils.format(nameValues, HTTP.UTF_8);
            url = url.contains("?") ? url.concat("&").concat(params) : url.concat("?").concat(params);
        }
        return url;
    }


}
