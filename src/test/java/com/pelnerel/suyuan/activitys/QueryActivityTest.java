/*
 * Tests QueryActivity against the server started by StandInServer. An order id typed into et_query
 * and submitted by the button or the search key opens BrowserActivity with the order's trace URL.
 * The history list gains a row only once the server knows the order. That history is kept in
 * GlobleStorage under query_history as a JSON array. Helpers type the id, take the next
 * BrowserActivity url, render history rows from the adapter, poll with waitFor and confirm dialogs
 * with their right button.
 */
package com.pelnerel.suyuan.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.cache.GlobleStorage;

import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

/** The order query against the stand-in server, and its history. */
@RunWith(RobolectricTestRunner.class)
public class QueryActivityTest {

    /**
     * %s is replaced by the order id.
     */
    private static final String PAGE = "https://trace.vendor.example/trace/?orderId=%s&m=order";
    private final Application app = RuntimeEnvironment.getApplication();
    private QueryActivity activity;
    private ListView history;

    @Before
    public void startServer() throws Exception {
        StandInServer.ensureStarted();
    }

    private void open() {
        activity = Robolectric.buildActivity(QueryActivity.class).setup().get();
        history = activity.findViewById(R.id.lv_history);
    }

    private EditText type(String orderId) {
        EditText input = activity.findViewById(R.id.et_query);
        input.setText(orderId);
        return input;
    }

    private String openedPage() {
        // Consumes the next started intent; null if there is none, otherwise it must be
        // BrowserActivity and its url is returned.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    private String row(int position, int id) {
        // Each row is rendered from the adapter with no view to reuse, independent of what the
        // ListView has laid out.
        View row = history.getAdapter().getView(position, null, history);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private void confirmDialog(String message) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        // In these tests the right button is the one that confirms.
        dialog.findViewById(R.id.dialog_btn_right).performClick();
    }

    @Test
    public void foundOrderOpensItsTracePageAndIsRecorded() throws Exception {
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_empty).getVisibility());
        EditText input = type("SO20240001");
        activity.findViewById(R.id.btn_query).performClick();
        // The page opens straight away and the input is cleared; the history row comes later.
        assertEquals(String.format(PAGE, "SO20240001"), openedPage());
        assertEquals("", input.getText().toString());
        // The row appears only after the server answers, hence the wait.
        waitFor(() -> history.getAdapter().getCount() == 1);
        assertEquals("SO20240001", row(0, R.id.tv_order_id));
        assertEquals("有机绿茶 250g", row(0, R.id.tv_prod));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_history).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_empty).getVisibility());
        // The record is stored as JSON with an orderId field.
        assertTrue(GlobleStorage.getString("query_history", "").contains("\"orderId\":\"SO20240001\""));
    }

    @Test
    public void unknownOrderStillOpensThePageButIsNotRecorded() throws Exception {
        open();
        type("SO19990000").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An unknown order still opens its page.
        assertEquals(String.format(PAGE, "SO19990000"), openedPage());
        // then a known one by the search key: only that one is recorded
        type("SO20240002").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // After the first row appears, a further 200 ms and an idle give any late record for the
        // unknown order time to show; the count stays 1.
        waitFor(() -> history.getAdapter().getCount() > 0);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("SO20240002", row(0, R.id.tv_order_id));
    }

    @Test
    public void emptyInputAndOfflineAreRefused() {
        open();
        activity.findViewById(R.id.btn_query).performClick();
        assertEquals("请输入订单号", ShadowToast.getTextOfLatestToast());
        assertNull(openedPage());

        // Offline, the query is refused with a toast, nothing opens and the typed id stays in the
        // box.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EditText input = type("SO20240001");
        activity.findViewById(R.id.btn_query).performClick();
        assertEquals("请求失败，请检查网络！", ShadowToast.getTextOfLatestToast());
        assertNull(openedPage());
        assertEquals("SO20240001", input.getText().toString());
    }

    @Test
    public void historyReopensDeletesAfterConfirmAndClears() {
        // Two seeded entries, the one with ctime 2 first; the list shows them in this stored
        // order.
        GlobleStorage.saveString("query_history", "[{\"orderId\":\"SO20240002\",\"prodName\":\"高山红茶礼盒\",\"ctime\":2},"
                + "{\"orderId\":\"SO20240001\",\"prodName\":\"有机绿茶 250g\",\"ctime\":1}]");
        open();
        assertEquals(2, history.getAdapter().getCount());
        // Position 1 is SO20240001, so its page reopens.
        shadowOf(history).performItemClick(1);
        assertEquals(String.format(PAGE, "SO20240001"), openedPage());

        // A long click on position 0 asks to delete SO20240002; once confirmed, both the list and
        // storage drop it.
        history.getOnItemLongClickListener().onItemLongClick(history, null, 0, 0);
        confirmDialog("您确定要删除此记录吗?");
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("SO20240001", row(0, R.id.tv_order_id));
        assertFalse(GlobleStorage.getString("query_history", "").contains("SO20240002"));

        activity.findViewById(R.id.clearHis).performClick();
        confirmDialog("您确定要清空查询记录吗?");
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_empty).getVisibility());
        // Clearing leaves an empty JSON array under the key rather than removing it.
        assertEquals("[]", GlobleStorage.getString("query_history", ""));
    }
}
