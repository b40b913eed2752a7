/*
 * Shows the scan-help string in one padded TextView built in code, with no layout file.
 */
package com.priberio.decode.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.priberio.decode.R;

/**
 * 扫码帮助: how to scan, opened from ScanCodeActivity's help button.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView help = new TextView(this);
        // setPadding takes pixels, so the margin looks smaller on denser screens.
        help.setPadding(32, 32, 32, 32);
        help.setText(R.string.sdk_scan_help);
        setContentView(help);
    }
}
