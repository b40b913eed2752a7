/*
 * Holds the server host and relative API paths and joins them into full urls. getServerUrl puts
 * the MAIN_SERVER host in front of a relative action unless the action is already absolute. The
 * two-argument form can switch that host to https.
 */
package com.pelnerel.suyuan.network;

public class HttpUrls {

    /**
     * The suyuan.server system property, when set, replaces the built-in default host.
     */
    public static final String MAIN_SERVER = System.getProperty("suyuan.server", "https://app-server.example");

    public static final String TRACE_URL = MAIN_SERVER + "/trace";

    public static String AGREEMENTURL1 = MAIN_SERVER + "/agreement/userIndex.html";

    public static String AGREEMENTURL2 = MAIN_SERVER + "/agreement/privateIndex.html";

    /**
     * 版本更新
     */
    public static final String CHECK_UPDATE = "/query/api/checkUpdate";

    /**
     * 根据订单号，查询物流跟踪
     */
    public static final String QUERY_ORDER_TRACE = "/admin/api/queryOrderTrace";



    /**
     * 根据相对路径获取完整的URL路径
     *
     * @param action 相对路径
     * @return 如传入的参数为http开头，则直接返回传入的字符串
     */
    public static String getServerUrl(String action) {
        // Any action starting with http, https urls included, is returned unchanged; action must
        // be non-null at this point.
        if (action.startsWith("http")) {
            return action;
        }
        StringBuffer urlSb = new StringBuffer();
        urlSb.append(getHostUrl());
        if (action != null) {
            urlSb.append(action);
        }
        return urlSb.toString();
    }


    /**
     * 根据相对路径获取完整的URL路径
     *
     * @param action 相对路径
     * @return 如传入的参数为http开头，则直接返回传入的字符串
     */
    public static String getServerUrl(String action, boolean useHttps) {
        if (action.startsWith("http")) {
            return action;
        }
        String urlStr = "";

        if (!useHttps) {
            urlStr += getHostUrl();
        } else {
            urlStr += getHostHttpsUrl();
        }

        if (action != null) {
            urlStr += action;
        }
        return urlStr;
    }



    public synchronized static String getHostUrl() {
        return MAIN_SERVER;
    }

    public synchronized static String getHostHttpsUrl() {
        return getHostUrl().replaceFirst("^http:", "https:");
    }

}
