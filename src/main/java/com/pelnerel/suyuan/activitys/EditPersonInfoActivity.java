/*
 * Fills the title and edit box from the starting intent. Save passes the trimmed text back to the
 * caller, while back finishes without setting a result, which the caller receives as
 * RESULT_CANCELED.
 */
package com.pelnerel.suyuan.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.base.BaseActivity;

/**
 * Edits one profile field of MyCenterActivity: shows extra "str" under the title extra "title";
 * saving returns result code 3 with the text in extra "result".
 */
public class EditPersonInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText edit_info;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_person_info;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.text_common_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.button_save).setOnClickListener(this);
        edit_info = findViewById(R.id.edit_info);
        // A missing "str" extra yields null, which leaves the box empty.
        edit_info.setText(getIntent().getStringExtra("str"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.button_save:
                // The text is trimmed, so " Tom " returns "Tom" and a blank box returns "". The
                // caller must look for code 3, not RESULT_OK.
                setResult(3, new Intent().putExtra("result", edit_info.getText().toString().trim()));
                finish();
                break;
        }
    }
}
