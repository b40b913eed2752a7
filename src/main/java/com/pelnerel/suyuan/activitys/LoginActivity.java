/*
 * Login screen that collects a username and password, checks that the service agreement box is
 * ticked and that the input passes PassWordUtils, and then sends the credentials to
 * LoginPresenter. Clicks on close, forgot-password, register and login go through RxView with a
 * one-second throttle, so repeated taps start only one action. The eye icon switches the password
 * field between hidden and plain text. A locally drawn captcha image is shown and redrawn on tap.
 * Presenter results come back through onSuccess and onError, and the loading dialog is controlled
 * through showLoading and hideLoading.
 */
package com.pelnerel.suyuan.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding3.view.RxView;
import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.bean.LoginBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.presenter.LoginPresenter;
import com.pelnerel.suyuan.utils.CodeUtils;
import com.pelnerel.suyuan.utils.PassWordUtils;
import com.pelnerel.suyuan.utils.ToastUtils;
import com.pelnerel.suyuan.view.dialog.RxDialogTool;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class LoginActivity extends BaseMvpActivity<LoginPresenter> implements MainContract.View, View.OnClickListener {
    private EditText tv_username;
    private EditText tv_password;
    private Button btn_login;
    private TextView tv_forget;
    private TextView tv_register;
    private ImageView image_close_page;
    private TextView text_agree;
    /**
     * Throttle window for the RxView click streams, used with TimeUnit.SECONDS, so 1 means one
     * second.
     */
    private static final long WINDOWDURATION = 1;
    private ImageView image;
    private ImageView imageLookPwd;
    /**
     * Tracks whether the password is currently shown as plain text; it starts false to match the
     * field's hidden state.
     */
    private boolean isLook = false;
    private CheckBox checkbox_checked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("lxs", "LoginActivity onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPresenter.attachView(this);
    }


    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    public void initView() {
        checkbox_checked = findViewById(R.id.checkbox_checked);
        tv_username = findViewById(R.id.tv_username);
        tv_password = findViewById(R.id.tv_password);
        imageLookPwd = findViewById(R.id.image_look_pwd);
        imageLookPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon, transformation method and flag change together, so that each tap flips
                // between shown and hidden without drift.
                if (!isLook) {
                    imageLookPwd.setImageResource(R.mipmap.openeye_icon);
                    tv_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isLook = true;
                } else {
                    tv_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isLook = false;
                    imageLookPwd.setImageResource(R.mipmap.closeeye_icon);
                }
            }
        });
        text_agree = findViewById(R.id.text_agree);
        text_agree.setOnClickListener(this);
        //验证码
        image = findViewById(R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha();
            }
        });
        // Draws the first captcha when the screen opens, before any tap on the image.
        refreshCaptcha();

        // throttleFirst passes the first click and drops the rest for one second, e.g. taps at 0.0
        // s and 0.4 s close the page once.
        RxView.clicks(findViewById(R.id.image_close_page)).throttleFirst(WINDOWDURATION, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                finish();
            }
        });
        RxView.clicks(findViewById(R.id.tv_forget)).throttleFirst(WINDOWDURATION, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                startActivity(new Intent(LoginActivity.this, RetrievePwdActivity.class));
            }
        });
        RxView.clicks(findViewById(R.id.tv_register)).throttleFirst(WINDOWDURATION, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        RxView.clicks(findViewById(R.id.btn_login)).throttleFirst(WINDOWDURATION, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                startLogin();

            }
        });
    }

    private void refreshCaptcha() {
        Bitmap bitmap = CodeUtils.getInstance().createBitmap();
        image.setImageBitmap(bitmap);
    }

    private void startLogin() {

        // The agreement check comes before validation, so an unticked box stops login even with
        // valid input.
        if (!checkbox_checked.isChecked()) {
            ToastUtils.showShortMsg(LoginActivity.this, "请阅读并同意服务协议");
            return;
        }

        if (PassWordUtils.validateLogin(LoginActivity.this, getUsername(), getPassword())) {
            // The loading dialog opens only after validation passes, so rejected input shows no
            // spinner.
            RxDialogTool.loading(LoginActivity.this, "登录中..");
            HashMap<String, String> params = new HashMap<>();
            params.put("userName", getUsername());
            params.put("passWord", getPassword());
            // The location parameter is always this fixed string, whatever the device's position.
            params.put("location", "北京");
            mPresenter.login(params);
        }

    }

    private String getUsername() {
        return tv_username.getText().toString().trim();
    }

    private String getPassword() {
        return tv_password.getText().toString().trim();
    }

    @Override
    public void showLoading() {
        RxDialogTool.loading(LoginActivity.this, "登录中..");
    }

    @Override
    public void hideLoading() {
        RxDialogTool.loadingCancel();
    }

    @Override
    public void onError(Throwable e) {
        ToastUtils.showShortMsg(this, e.getMessage());
    }

    @Override
    public void onSuccess(BaseObjectBean<?> baseObjectBean) {
        // Expects the presenter's result to be a LoginBean; the cast fails for any other result
        // type.
        LoginBean loginBean = (LoginBean) baseObjectBean.getResult();
        Log.d("lxs", " loginBean.getUsername(): " + loginBean.getUsername());
    }


    @Override
    public void onClick(View v) {
        // Only the agreement text uses this listener; every other clickable view has its own
        // listener or RxView stream.
        if (v.getId() == R.id.text_agree) {
            startActivity(new Intent(LoginActivity.this, AgreementActivity.class));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }
}
