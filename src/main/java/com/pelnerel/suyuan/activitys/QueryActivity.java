/*
 * Lets the user look up a product trace by order id and keeps a list of past lookups. initView
 * wires the views, then loadHistory fills historyList from the JSON string stored under
 * KEY_HISTORY. MyAdapter renders that same list, so each change to it is followed by
 * notifyDataSetChanged, saveHistory and setViewVisibility. Searching, the keyboard search action,
 * or tapping a history row opens BrowserActivity on a trace page for the order id. A search also
 * asks the API for the order, and when the reply is ok it moves a record for that order to the top
 * of the history; long press deletes one record and the clear button wipes them all, each after a
 * confirm dialog.
 */
package com.pelnerel.suyuan.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.base.BaseActivity;
import com.pelnerel.suyuan.bean.QueryOrderInfo;
import com.pelnerel.suyuan.bean.QueryRecord;
import com.pelnerel.suyuan.cache.GlobleStorage;
import com.pelnerel.suyuan.network.ApiClient;
import com.pelnerel.suyuan.network.DataObject;
import com.pelnerel.suyuan.network.HttpCallback;
import com.pelnerel.suyuan.network.Task;
import com.pelnerel.suyuan.utils.CenterDialog;
import com.pelnerel.suyuan.utils.LogUtils;
import com.pelnerel.suyuan.utils.UmengUtils;
import com.pelnerel.suyuan.utils.Utils;
import com.pelnerel.suyuan.widget.adapter.AutoAdapter;
import com.pelnerel.suyuan.widget.adapter.ViewBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 追溯页面
 */

public class QueryActivity extends BaseActivity {

    private static final String TAG                = QueryActivity.class.getSimpleName();
    /**
     * Storage key of the history, saved as a JSON array of QueryRecord; "[]" stands for no
     * history.
     */
    private static final String KEY_HISTORY = "query_history";

    private View clearHis;
    private View llEmpty;
    private View llHistory;
    private View btn2Scan;
    private View btnQuery;
    private EditText etQuery;
    private ListView lvHistory;

    /**
     * Shared by the adapter and the storage methods, with index 0 holding the most recent lookup;
     * its contents are changed in place because the adapter keeps this same list object.
     */
    private List<QueryRecord> historyList = new ArrayList<>();
    private MyAdapter adapter;
    private TextView tv_hint;
    /**
     * Holds the confirm dialog being shown so its own cancel listener can dismiss it; the clear
     * and delete prompts both reuse this field.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_query;
    }

    @Override
    public void initView() {
        llEmpty = findViewById(R.id.ll_empty);
        tv_hint = findViewById(R.id.tv_hint);
        tv_hint.setText("或前往官网查询 https://trace.vendor.example");
        llHistory = findViewById(R.id.ll_history);
        clearHis = findViewById(R.id.clearHis);
        clearHis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first: the cancel listener only dismisses, the confirm
                // listener calls clearHistory.
                dialog = new CenterDialog(QueryActivity.this, null, null, "您确定要清空查询记录吗?",
                        "取消", "确定", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearHistory();
                    }
                });
                dialog.show();

            }
        });
        lvHistory = findViewById(R.id.lv_history);
        // The adapter must wrap historyList before loadHistory runs at the end of initView, since
        // loadHistory fills that same list.
        adapter = new MyAdapter(this, historyList);
        lvHistory.setAdapter(adapter);
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reopens the trace page for a saved order and logs an analytics event carrying
                // the order id; the history order is left as it is.
                QueryRecord item = (QueryRecord) adapter.getItem(position);
                String orderId = item.getOrderId();
                startWebViewActivity(orderId);
                Map<String, String> map = new HashMap<>();
                map.put("orderId",orderId);
                UmengUtils.onCountEvent(QueryActivity.this,"13",map);
            }
        });
        lvHistory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // position is final so the confirm listener deletes exactly the row that was
                // long-pressed.
                dialog = new CenterDialog(QueryActivity.this, null, null, "您确定要删除此记录吗?",
                        "取消", "确定", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remove, redraw, persist, then toggle the empty view, so the record stays
                        // gone after a restart.
                        historyList.remove(position);
                        adapter.notifyDataSetChanged();
                        saveHistory();
                        setViewVisibility();
                    }
                });
                dialog.show();
                // Returning true consumes the long press so the item click listener does not also
                // fire.
                return true;
            }
        });
        etQuery = findViewById(R.id.et_query);
        etQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search; other actions return false so
                // default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideIME(QueryActivity.this);
                    onSearch();

                    return true;
                }
                return false;
            }
        });
        btn2Scan = findViewById(R.id.btn_to_scan);
        btn2Scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen with onBackPressed rather than starting a new activity, then
                // logs an event.
                onBackPressed();
                UmengUtils.onCountEvent(QueryActivity.this,"14");
            }
        });
        btnQuery = findViewById(R.id.btn_query);
        btnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearch();
            }
        });

        // Runs last, after the adapter is attached and the empty and history layouts are found,
        // because it toggles their visibility.
        loadHistory();
    }

    /**
     * Reads the stored JSON (default "[]") and appends the parsed records to historyList with
     * Gson, using a TypeToken so the generic list type is kept. It appends rather than replaces,
     * so it is meant to run once per activity instance.
     */
    private void loadHistory() {
        String json = GlobleStorage.getString(KEY_HISTORY, "[]");
        Type type = new TypeToken<List<QueryRecord>>() {
        }.getType();
        historyList.addAll(Utils.gson.fromJson(json, type));
        setViewVisibility();
    }

    /**
     * Writes an empty array to storage first, then empties the in-memory list and refreshes both
     * the list and the empty view.
     */
    private void clearHistory() {
        GlobleStorage.saveString(KEY_HISTORY, "[]");
        historyList.clear();
        adapter.notifyDataSetChanged();
        setViewVisibility();
    }

    /**
     * Persists at most the first 20 records, which are the newest since new ones go in at index 0.
     * Example: with 23 entries, subList(0, 20) saves indexes 0 to 19.
     */
    private void saveHistory() {
        List<QueryRecord> list;
        if (historyList.size() > 20) {
            list = historyList.subList(0, 20);
        } else {
            list = historyList;
        }
        GlobleStorage.saveString(KEY_HISTORY, Utils.gson.toJson(list));
    }

    /**
     * Shows the empty layout when there is no history and the history layout otherwise; call after
     * every change to historyList.
     */
    private void setViewVisibility() {
        if (historyList.isEmpty()) {
            llEmpty.setVisibility(View.VISIBLE);
            llHistory.setVisibility(View.GONE);
        } else {
            llEmpty.setVisibility(View.GONE);
            llHistory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty input or no network shows a toast and stops. Otherwise it clears the field, logs the
     * event and opens the trace page at once, then queries the order in the background only to
     * record it in the history.
     */
    private void onSearch() {
        String orderId = etQuery.getText().toString();
        if (TextUtils.isEmpty(orderId)) {
            showToast("请输入订单号");
            return;
        }
        if (!Utils.checkNetworkAvailable(this)) {
            showToast("请求失败，请检查网络！");
            return;
        }
        Utils.hideIME(this);
        // orderId already holds the text, so clearing the field here does not change the request.
        etQuery.setText("");
        Map<String,String> map = new HashMap<>();
        map.put("orderId",orderId);
        UmengUtils.onCountEvent(this,"12",map);
        startWebViewActivity(orderId);
        // The history changes only when the result is a DataObject whose isOk is true; a null
        // result or a failed reply leaves it untouched.
        ApiClient.getInstance().queryOrderTrace(orderId, new HttpCallback() {
            @Override
            public void afterReq(Task task) {
                if (task.mResult != null) {
                    if (((DataObject) task.mResult).isOk()) {
                        QueryOrderInfo orderInfo = (QueryOrderInfo) ((DataObject) task.mResult).getData();
                        QueryRecord queryRecord = new QueryRecord();
                        queryRecord.setProdName(orderInfo.getProdInfo().getName());
                        // The saved id comes from the original order id in the server reply, not
                        // from what the user typed.
                        queryRecord.setOrderId(orderInfo.getOrderInfo().getOriginalOrderId());
                        queryRecord.setCtime(System.currentTimeMillis());
                        // An equal record is removed and added again so a repeated lookup moves to
                        // the top instead of appearing twice; equality is whatever
                        // QueryRecord.equals defines.
                        if (!historyList.contains(queryRecord)) {
                            historyList.add(0, queryRecord);
                        } else {
                            historyList.remove(queryRecord);
                            historyList.add(0, queryRecord);
                        }
                        setViewVisibility();
                        adapter.notifyDataSetChanged();
                        saveHistory();
                    }
                }
            }
        });
    }

    private void startWebViewActivity(String orderId) {
        // Appends the order id as a query parameter to the trace page address and passes the
        // result to BrowserActivity in the "url" extra.
        String loadUrl = "https://trace.vendor.example/trace/?orderId=" + orderId + "&m=order";
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("url", loadUrl);
        LogUtils.d("lxs", "url: " + loadUrl);
        startActivity(intent);
    }

    /**
     * Binds each QueryRecord to one item_query_history row, showing its order id and product name.
     */
    class MyAdapter extends AutoAdapter<QueryRecord> {

        public MyAdapter(Context context, List<QueryRecord> dataList) {
            super(context, dataList, R.layout.item_query_history);
        }

        @Override
        public void getView(int position, View convertView, ViewBuilder.ViewHolder holder) {
            QueryRecord queryRecord = (QueryRecord) getItem(position);
            holder.getTextView(R.id.tv_order_id).setText(queryRecord.getOrderId());
            holder.getTextView(R.id.tv_prod).setText(queryRecord.getProdName());
        }
    }
}
