/*
 * Subclasses supply the layout id and the view setup. The close receiver lives from onCreate to
 * onDestroy, and showToast is a short-toast shortcut bound to the activity.
 */
package com.pelnerel.suyuan.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelnerel.suyuan.utils.BroadcastHelper;
import com.pelnerel.suyuan.utils.ToastUtils;

/**
 * Sets the layout from getLayoutId(), then calls initView(). Every screen finishes when
 * BroadcastHelper.EVENT_CLOSE_SELF is sent.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public abstract int getLayoutId();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BroadcastHelper.receive(BroadcastHelper.EVENT_CLOSE_SELF, closeReceiver);
        setContentView(getLayoutId());
        // initView runs after setContentView, so subclasses can look up their views there;
        // BaseMvpActivity relies on this order by creating its presenter first.
        initView();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so later close broadcasts no longer reach a
        // destroyed screen.
        BroadcastHelper.unregister(closeReceiver);
        super.onDestroy();
    }

    public void showToast(String msg) {
        ToastUtils.showShortMsg(this, msg);
    }
}
