/*
 * Backs a BaseAdapter with a list and uses the row position as its id. The framework calls the
 * ViewGroup getView, which inflates or reuses a row and passes the row's holder to the subclass's
 * getView to fill.
 */
package com.pelnerel.suyuan.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter that inflates one item layout per row and hands its ViewHolder to the subclass.
 */
public abstract class AutoAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> dataList;
    private final int itemLayoutId;

    public AutoAdapter(Context context, List<T> dataList, int itemLayoutId) {
        this.context = context;
        this.dataList = dataList;
        this.itemLayoutId = itemLayoutId;
    }

    /**
     * Subclasses fill the row here. convertView is not null at this point, because the
     * framework-facing getView inflates a row first when needed.
     */
    public abstract void getView(int position, View convertView, ViewBuilder.ViewHolder holder);

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewBuilder.ViewHolder holder;
        // A new row gets a holder stored as its tag. A recycled row already carries one, so its
        // cached child views are reused instead of looked up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
            holder = new ViewBuilder.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewBuilder.ViewHolder) convertView.getTag();
        }
        getView(position, convertView, holder);
        return convertView;
    }
}
