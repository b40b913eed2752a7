package com.priberio.decode.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.priberio.decode.network.pojo.Product;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求 (old flow): the SDK check and the code upload on the scan SDK's server.
 * -Dsuyuan.server points it at another server.
 */
public class HttpDataHleper {

    public static final String SERVER = System.getProperty("suyuan.server", "http://www.scan-vendor.example");
    private static final String SDK_CHECK_URL = SERVER + "/plugins/checksdk";
    private static final String CHECK_MACHINE_URL = SERVER + "/plugins/checkmachine";
    private static final String SEND_CODE_URL = SERVER + "/plugins/scan";

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * SDK 授权验证; the answer's "code" is "0" when the key is valid.
     */
    public static String sdkCheck(String packageName, String key) throws IOException {
        JSONObject body = new JSONObject();
        body.put("packagename", packageName);
        body.put("suntechkey", key);
        return post(SDK_CHECK_URL, body.toJSONString());
    }

    /**
     * 机型检测; null when there is no answer.
     */
    public static String checkMachineModel(String brand, String model, String ostype) {
        JSONObject body = new JSONObject();
        body.put("brand", brand);
        body.put("model", model);
        body.put("ostype", ostype);
        return postStringData(CHECK_MACHINE_URL, body.toJSONString());
    }

    /**
     * 上传扫码内容 (a JSON object with "code"); null when there is no answer.
     */
    public static String sendCodeInformation(String params) {
        return postStringData(SEND_CODE_URL, params);
    }

    /**
     * 上传码信息: the product's id is the code.
     */
    public static String sendCodeInformation(Product product) {
        JSONObject body = (JSONObject) JSON.toJSON(product);
        body.put("code", product.id);
        return postStringData(SEND_CODE_URL, body.toJSONString());
    }

    /**
     * POSTs the text; the answer's body, or null when there is none.
     */
    public static String postStringData(String url, String postString) {
        try {
            return post(url, postString);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String post(String url, String json) throws IOException {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, json)).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
