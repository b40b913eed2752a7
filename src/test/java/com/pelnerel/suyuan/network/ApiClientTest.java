/*
 * Runs ApiClient and HttpTaskPool end to end against StandInServer, with every request reporting
 * back through one HttpCallback that stores the finished Task in the done field. Each test queues
 * a request, then await idles the main looper until afterReq has run and reads the Task's mResult
 * and status code. A second request in the same test needs done reset first, because await returns
 * as soon as the field is non-null.
 */
package com.pelnerel.suyuan.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pelnerel.suyuan.app.CoreApplication;
import com.pelnerel.suyuan.bean.QueryOrderInfo;

import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

/** The legacy Apache stack through ApiClient, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * Null until afterReq runs; JUnit builds a new instance per test, so every test starts with no
     * answer.
     */
    private Task done;

    @Before
    public void startServer() throws Exception {
        // Runs before each test so the server is listening before any request is queued.
        StandInServer.ensureStarted();
    }

    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void afterReq(Task task) {
            done = task;
        }
    };

    /**
     * Polls at most 200 times 25 ms apart, about 5 seconds, idling the main looper so callbacks
     * posted there can run; on timeout it returns null and the caller fails on the field access.
     */
    private Task await() throws InterruptedException {
        for (int i = 0; i < 200 && done == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void queryOrderTraceAnswersTheOrder() throws Exception {
        ApiClient.getInstance().queryOrderTrace("SO20240001", callback);
        DataObject<QueryOrderInfo> result = (DataObject<QueryOrderInfo>) await().mResult;
        assertTrue(result.isOk());
        assertEquals("有机绿茶 250g", result.getData().getProdInfo().getName());
        assertEquals("SO20240001", result.getData().getOrderInfo().getOriginalOrderId());
    }

    @Test
    public void noNetworkGives404() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) CoreApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the test expects a net-error result that still carries status 404
        // on the Task.
        shadowOf(cm).setActiveNetworkInfo(null);
        ApiClient.getInstance().queryOrderTrace("SO20240001", callback);
        DataObject<?> result = (DataObject<?>) await().mResult;
        assertTrue(result.isNetError());
        assertEquals(404, done.getStatusCode());
    }

    @Test
    public void httpErrorKeepsItsStatus() throws Exception {
        // Built by hand to reach an unknown relative path; the Gson TypeToken keeps the generic
        // DataObject<QueryOrderInfo> type that erasure would otherwise drop.
        Task task = new Task(TaskId.QUERY_ORDER_TRACE, "/no/such/path", new HashMap<String, String>(), callback,
                new com.google.gson.reflect.TypeToken<DataObject<QueryOrderInfo>>() {}.getType(), HttpRequest.HttpMethod.GET, false);
        HttpTaskPool.addTask(task);
        DataObject<?> result = (DataObject<?>) await().mResult;
        assertFalse(result.isOk());
        assertEquals(404, result.getStatus());
        assertEquals(404, done.getStatusCode());
    }

    @Test
    public void jsRequestsAnswerThePlainTextOrTheErrorText() throws Exception {
        // A JS request passes no result type and is expected to answer a plain String: the page
        // body here, a fixed error text below.
        Task task = new Task(TaskId.QUERY_ORDER_TRACE, HttpUrls.AGREEMENTURL1, new HashMap<String, String>(), callback, null, HttpRequest.HttpMethod.GET, false);
        task.setForJSRequest();
        HttpTaskPool.addTask(task);
        assertTrue(((String) await().mResult).contains("<html"));

        // Cleared so await waits for the second answer instead of returning the first Task again.
        done = null;
        task = new Task(TaskId.QUERY_ORDER_TRACE, HttpUrls.MAIN_SERVER + "/no/such/path", new HashMap<String, String>(), callback, null, HttpRequest.HttpMethod.GET, false);
        task.setForJSRequest();
        HttpTaskPool.addTask(task);
        assertEquals("{errcode:404, errmsg:\"network error\"}", await().mResult);
    }
}
