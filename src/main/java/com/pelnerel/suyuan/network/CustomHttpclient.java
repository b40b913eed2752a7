/*
 * Builds two lazily created, shared Apache clients from one builder: fifteen-second timeouts, a
 * pool of ten connections with five per route, and gzip added to requests and unwrapped from
 * answers by interceptors. getHttpClient's TLS uses the platform default factory. getHttpsClient
 * makes its own SSLContext and, if that fails, returns the plain client, so both getters can hand
 * out the same object. The synchronized getters ensure that concurrent first calls build only one
 * client each.
 */
package com.pelnerel.suyuan.network;

import com.pelnerel.suyuan.utils.Constants;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * The Apache clients of the legacy requests: gzip answers are read through
 * GzipDecompressingEntity; the https client uses a Constants.SSL_PROTOCOL context. TLS goes through
 * TlsSocketFactory, not HttpClient's own SSL classes, whose names the platform's legacy
 * org.apache.http copy shadows.
 */
public class CustomHttpclient {

    /**
     * In milliseconds; used for connecting, for reading the socket and for waiting for a pooled
     * connection.
     */
    private static final int TIMEOUT = 15 * 1000;
    private static HttpClient httpClient;
    private static HttpClient httpsClient;

    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            // The cast is needed because getDefault is declared to return javax.net.SocketFactory.
            httpClient = builder((SSLSocketFactory) SSLSocketFactory.getDefault()).build();
        }
        return httpClient;
    }

    public static synchronized HttpClient getHttpsClient() {
        if (httpsClient == null) {
            try {
                SSLContext context = SSLContext.getInstance(Constants.SSL_PROTOCOL);
                // Null key managers, trust managers and random source select the platform
                // defaults.
                context.init(null, null, null);
                httpsClient = builder(context.getSocketFactory()).build();
            } catch (GeneralSecurityException e) {
                // Calling getHttpClient here cannot deadlock, because both methods lock the same
                // class and that lock is reentrant.
                httpsClient = getHttpClient();
            }
        }
        return httpsClient;
    }

    private static HttpClientBuilder builder(SSLSocketFactory tls) {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
                .setSocketTimeout(TIMEOUT).setConnectionRequestTimeout(TIMEOUT).build();
        PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new TlsSocketFactory(tls))
                        .build());
        // An eleventh concurrent request waits for a free connection and fails after TIMEOUT; so
        // does a sixth request to the same host and port.
        manager.setMaxTotal(10);
        manager.setDefaultMaxPerRoute(5);
        return HttpClientBuilder.create()
                .setDefaultRequestConfig(config)
                .setConnectionManager(manager)
                .disableContentCompression()
                .addInterceptorLast(new HttpRequestInterceptor() {
                    @Override
                    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                        // A header the caller already set, for example identity, is kept as it is.
                        if (!request.containsHeader("Accept-Encoding")) {
                            request.addHeader("Accept-Encoding", "gzip");
                        }
                    }
                })
                .addInterceptorLast(new HttpResponseInterceptor() {
                    @Override
                    public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
                        HttpEntity entity = response.getEntity();
                        // Answers such as 204 carry no entity, so the null check is required.
                        Header encoding = entity == null ? null : entity.getContentEncoding();
                        // Only gzip is unwrapped; other encodings such as deflate reach the caller
                        // still encoded.
                        if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
                            response.setEntity(new GzipDecompressingEntity(entity));
                        }
                    }
                });
    }

    /** Connects as plain, then layers TLS with host name verification on the socket. */
    private static class TlsSocketFactory extends PlainConnectionSocketFactory implements LayeredConnectionSocketFactory {
        private final SSLSocketFactory factory;

        TlsSocketFactory(SSLSocketFactory factory) {
            this.factory = factory;
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            // The plain factory makes the TCP connection first, within connectTimeout.
            Socket plain = super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
            // The host name, not the resolved address, goes to the TLS layer, which checks the
            // certificate against it.
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // With autoClose true, closing the TLS socket also closes the plain socket beneath it.
            SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            // HTTPS endpoint identification makes the handshake fail when the certificate does not
            // match target.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
            // Handshaking here makes certificate failures surface while connecting, not on the
            // first write.
            ssl.startHandshake();
            return ssl;
        }
    }
}
