/*
 * Registration screen: collects phone, code, password and its confirmation, and hands them to
 * RegisterPresenter once the agreement box is ticked and PassWordUtils.validateRegister passes. A
 * text watcher enables the code button only while the phone field has text. A 60-second
 * CountDownTimer disables that button after a tap and shows the seconds left, then restores the
 * state that matches the phone field. createPresenter builds the presenter, onStart attaches this
 * view to it, and errors come back through the MainContract.View callbacks as a toast.
 */
package com.pelnerel.suyuan.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.presenter.RegisterPresenter;
import com.pelnerel.suyuan.utils.PassWordUtils;
import com.pelnerel.suyuan.utils.RegexUtils;
import com.pelnerel.suyuan.utils.ToastUtils;
import com.pelnerel.suyuan.widget.MyProgressDialog;

import java.util.HashMap;

public class RegisterActivity extends BaseMvpActivity<RegisterPresenter> implements View.OnClickListener, MainContract.View {

    private TextView text_common_title;
    private ImageView back;
    private CheckBox checkbox_checked;
    private Button btn_next;
    private EditText ed_phone;
    private EditText ed_code;
    private EditText edit_password;
    private EditText edit_sure_password;
    private TextView tvCode;
    private TextView text_agree;
    /**
     * Countdown for the code button: created in initView, started by getCodeClick, cancelled in
     * onDestroy.
     */
    private CountDownTimer timer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initView() {

        text_common_title = findViewById(R.id.text_common_title);
        text_common_title.setText("新用户注册");
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        checkbox_checked = findViewById(R.id.checkbox_checked);
        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        ed_phone = findViewById(R.id.ed_phone);
        ed_code = findViewById(R.id.ed_code);
        edit_password = findViewById(R.id.edit_password);
        edit_sure_password = findViewById(R.id.edit_sure_password);
        tvCode = findViewById(R.id.tv_code);
        tvCode.setOnClickListener(this);
        text_agree = findViewById(R.id.text_agree);
        text_agree.setOnClickListener(this);

        ed_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String username = s.toString();
                // Any non-empty text enables the code button; the full phone format is checked
                // only when it is tapped.
                if (!TextUtils.isEmpty(username) && username.length() > 0) {
                    tvCode.setTextColor(getResources().getColor(R.color.colorff333));
                    tvCode.setBackgroundResource(R.drawable.get_code_content);
                    tvCode.setClickable(true);
                    tvCode.setEnabled(true);
                } else {
                    tvCode.setTextColor(getResources().getColor(R.color.colorddd));
                    tvCode.setBackgroundResource(R.drawable.get_code_not_content);
                    tvCode.setClickable(false);
                    tvCode.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //参数一：millisInFuture，总时间；参数二：countDownInterval，回调间隔时间
        timer = new CountDownTimer(60 * 1000, 1000) {                         // 构造CountDownTimer对象
            // Runs about once a second for 60 s, keeping the button disabled and showing whole
            // seconds left; for example 59500 ms remaining gives 59500 / 1000 = 59, shown as
            // "(59)".
            @Override
            public void onTick(long millisUntilFinished) {         // 参数millisUntilFinished：剩余时间
                // The null checks guard each update, since callbacks keep arriving on the timer's
                // schedule.
                if (tvCode != null) {
                    tvCode.setTextColor(getResources().getColor(R.color.colorddd));
                    tvCode.setBackgroundResource(R.drawable.get_code_not_content);
                    tvCode.setClickable(false);
                    tvCode.setEnabled(false);
                    tvCode.setText(getResources().getString(R.string.to_regain) + "(" + millisUntilFinished / 1000 + ")");
                }
            }

            @Override
            public void onFinish() {
                // When the countdown ends the label resets and the button state is recomputed from
                // the current phone field, just as the text watcher does.
                String username = ed_phone.getText().toString();
                if (tvCode != null) {
                    tvCode.setText(R.string.get_code);
                }
                if (!TextUtils.isEmpty(username) && username.length() > 0) {
                    if (tvCode != null) {
                        tvCode.setTextColor(getResources().getColor(R.color.colorff333));
                        tvCode.setBackgroundResource(R.drawable.get_code_content);
                        tvCode.setClickable(true);
                        tvCode.setEnabled(true);
                    }
                } else {
                    if (tvCode != null) {
                        tvCode.setTextColor(getResources().getColor(R.color.colorddd));
                        tvCode.setBackgroundResource(R.drawable.get_code_not_content);
                        tvCode.setClickable(false);
                        tvCode.setEnabled(false);
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // One listener serves back, next, agreement and code taps, told apart by view id.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_next:
                startRegister();

                break;
            case R.id.text_agree:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            case R.id.tv_code:
                getCodeClick();
                break;

        }
    }

    /**
     * Starts the countdown only when the trimmed phone passes RegexUtils.isMobileExact; otherwise
     * it only shows a toast.
     */
    private void getCodeClick() {
        String phone = ed_phone.getText().toString().trim();
        if (!RegexUtils.isMobileExact(phone)) {
            ToastUtils.showShortMsg(this, "请输入正确的手机号");
        } else {
            timer.start();
        }
    }

    /**
     * The agreement box is checked first, then PassWordUtils validates all four fields,
     * confirmation included; only userName, passWord and code go to the presenter.
     */
    private void startRegister() {
        if (!checkbox_checked.isChecked()) {
            ToastUtils.showShortMsg(this, "请阅读并同意服务协议");
        } else {
            boolean isOk = PassWordUtils.validateRegister(this, getUsername(), getCode(), getPassword(), getSurePassword());
            if (isOk) {
                HashMap<String, String> map = new HashMap<>();
                map.put("userName", getUsername());
                map.put("passWord", getPassword());
                map.put("code", getCode());
                mPresenter.register(map);
            }
        }
    }

    /**
     * Every field getter trims, so spaces around the input never reach validation or the request.
     */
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
        // Any error from the presenter is shown as a short toast with the exception message.
        ToastUtils.showShortMsg(this, e.getMessage());
    }

    @Override
    public void showLoading() {
        // Uses the shared progress dialog instance, shown and hidden through the view contract.
        MyProgressDialog.getInstance().show(this);
    }

    @Override
    public void hideLoading() {
        MyProgressDialog.getInstance().dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The view is attached here, on every start, to the presenter that createPresenter has
        // already built.
        mPresenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel stops further ticks, and calling onFinish afterwards puts the label and button
        // back to their idle state.
        timer.cancel();
        timer.onFinish();
    }

    @Override
    protected RegisterPresenter createPresenter() {
        // Sets mPresenter as well as returning it.
        mPresenter = new RegisterPresenter();
        return mPresenter;
    }
}
