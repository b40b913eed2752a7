/*
 * Holds ViewHolder, a per-row cache of child views keyed by id.
 */
package com.pelnerel.suyuan.widget.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ViewBuilder {

    /**
     * Keeps the views of one list row, each looked up once.
     */
    public static class ViewHolder {
        private final View itemView;
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * The first call for an id runs findViewById and stores the result. A stored null is
         * looked up again next time, because get returns null for it too. Any view that is not a
         * TextView fails at the cast.
         */
        public TextView getTextView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (TextView) view;
        }
    }
}
