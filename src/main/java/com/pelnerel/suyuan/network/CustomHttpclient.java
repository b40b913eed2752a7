package com.pelnerel.suyuan.network;

import com.pelnerel.suyuan.utils.Constants;

import java.io.IOException;
import java.security.GeneralSecurityException;
import javax.net.ssl.SSLContext;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

/**
 * The Apache clients of the legacy requests: gzip answers are read through
 * GzipDecompressingEntity; the https client uses a Constants.SSL_PROTOCOL context.
 */
public class CustomHttpclient {

    private static final int TIMEOUT = 15 * 1000;
    private static HttpClient httpClient;
    private static HttpClient httpsClient;

    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = builder().build();
        }
        return httpClient;
    }

    public static synchronized HttpClient getHttpsClient() {
        if (httpsClient == null) {
            try {
                SSLContext context = SSLContext.getInstance(Constants.SSL_PROTOCOL);
                context.init(null, null, null);
                httpsClient = builder().setSSLSocketFactory(new SSLConnectionSocketFactory(context)).build();
            } catch (GeneralSecurityException e) {
                httpsClient = getHttpClient();
            }
        }
        return httpsClient;
    }

    private static HttpClientBuilder builder() {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
                .setSocketTimeout(TIMEOUT).setConnectionRequestTimeout(TIMEOUT).build();
        return HttpClientBuilder.create()
                .setDefaultRequestConfig(config)
                .setMaxConnTotal(10)
                .setMaxConnPerRoute(5)
                .disableContentCompression()
                .addInterceptorLast(new HttpRequestInterceptor() {
                    @Override
                    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                        if (!request.containsHeader("Accept-Encoding")) {
                            request.addHeader("Accept-Encoding", "gzip");
                        }
                    }
                })
                .addInterceptorLast(new HttpResponseInterceptor() {
                    @Override
                    public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
                        HttpEntity entity = response.getEntity();
                        Header encoding = entity == null ? null : entity.getContentEncoding();
                        if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
                            response.setEntity(new GzipDecompressingEntity(entity));
                        }
                    }
                });
    }
}
