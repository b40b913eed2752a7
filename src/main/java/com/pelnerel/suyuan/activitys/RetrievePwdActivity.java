/*
 * Password reset screen: checks phone and new password with PassWordUtils.validateRetrieve,
 * compares the typed code with a picture code drawn on the device, and only then sends userName
 * and passWord to RetrievePwdPresenter. The picture comes from the CodeUtils singleton:
 * refreshCaptcha draws a new one during setup and on each tap of the image. startRetrievePwd reads
 * the expected code back from that same singleton. The presenter is attached in onStart, and
 * errors come back as a toast.
 */
package com.pelnerel.suyuan.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.presenter.RetrievePwdPresenter;
import com.pelnerel.suyuan.utils.CodeUtils;
import com.pelnerel.suyuan.utils.PassWordUtils;
import com.pelnerel.suyuan.utils.RegexUtils;
import com.pelnerel.suyuan.utils.ToastUtils;
import com.pelnerel.suyuan.widget.MyProgressDialog;

import java.util.HashMap;

public class RetrievePwdActivity extends BaseMvpActivity<RetrievePwdPresenter> implements View.OnClickListener, MainContract.View {
    private TextView text_common_title;
    private ImageView back;
    private Button btn_sure;
    private EditText ed_phone;
    private EditText ed_code;
    private EditText edit_password;
    private EditText edit_sure_password;
    private TextView tvCode;
    private ImageView image;

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget;
    }

    @Override
    public void initView() {
        text_common_title = findViewById(R.id.text_common_title);
        text_common_title.setText("重置密码");
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        btn_sure = findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);
        ed_phone = findViewById(R.id.ed_phone);
        ed_code = findViewById(R.id.ed_code);
        edit_password = findViewById(R.id.ed_password);
        edit_sure_password = findViewById(R.id.ed_sure_password);
        tvCode = findViewById(R.id.tv_code);
        tvCode.setOnClickListener(this);
        image = findViewById(R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshCaptcha();
            }
        });
        // Draws the first picture during setup so the image has a code before any tap.
        refreshCaptcha();
    }

    /**
     * Asks CodeUtils for a new bitmap and shows it; the expected code is then read through
     * CodeUtils.getInstance().getCode().
     */
    private void refreshCaptcha() {
        Bitmap bitmap = CodeUtils.getInstance().createBitmap();
        image.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_sure:
                startRetrievePwd();
                break;
            case R.id.tv_code:
                getCodeClick();
                break;

        }
    }

    /**
     * Only checks the phone format and shows a toast when it fails.
     */
    private void getCodeClick() {
        String phone = ed_phone.getText().toString().trim();
        if (!RegexUtils.isMobileExact(phone)) {
            ToastUtils.showShortMsg(this, "请输入正确的手机号");
        }
    }

    private void startRetrievePwd() {
        boolean isOk = PassWordUtils.validateRetrieve(this, getUsername(), getPassword(), getSurePassword());
        // Compared case-insensitively and only after the other checks pass, so "ab3k" matches
        // "AB3K"; a mismatch shows a toast and blocks the request.
        if (isOk && !getCode().equalsIgnoreCase(CodeUtils.getInstance().getCode())) {
            ToastUtils.showShortMsg(this, "验证码错误");
            isOk = false;
        }
        if (isOk) {
            // Only userName and passWord go into the request; the picture code is checked on the
            // device.
            HashMap<String, String> map = new HashMap<>();
            map.put("userName", getUsername());
            map.put("passWord", getPassword());
            mPresenter.retrievePwd(map);
        }
    }

    private String getUsername() {
        return ed_phone.getText().toString().trim();
    }

    private String getCode() {
        return ed_code.getText().toString().trim();
    }

    private String getPassword() {
        return edit_password.getText().toString().trim();
    }

    private String getSurePassword() {
        return edit_sure_password.getText().toString().trim();
    }

    @Override
    public void onSuccess(BaseObjectBean<?> stringBaseObjectBean) {

    }

    @Override
    public void onError(Throwable e) {
        ToastUtils.showShortMsg(this, e.getMessage());
    }

    @Override
    public void showLoading() {
        MyProgressDialog.getInstance().show(this);
    }

    @Override
    public void hideLoading() {
        MyProgressDialog.getInstance().dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attaches this view to the presenter built by createPresenter each time the screen
        // starts.
        mPresenter.attachView(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected RetrievePwdPresenter createPresenter() {
        mPresenter = new RetrievePwdPresenter();
        return mPresenter;
    }
}
