package com.priberio.decode.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 二维码结果: shows the text of a scanned QR code (extra "result") that is not a link to open.
 */
public class QrcodeResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView result = new TextView(this);
        result.setPadding(32, 32, 32, 32);
        result.setText(getIntent().getStringExtra("result"));
        setContentView(result);
    }
}
