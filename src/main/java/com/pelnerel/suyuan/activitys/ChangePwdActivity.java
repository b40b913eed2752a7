/*
 * Lets a user change a password by entering an account, the old password and a new password twice,
 * then handing them to ModifyPwdPresenter. Field values are trimmed, checked by PassWordUtils and
 * sent as a map. Errors come back through onError as a toast, and the loading dialog is driven by
 * the presenter through showLoading and hideLoading.
 */
package com.pelnerel.suyuan.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.presenter.ModifyPwdPresenter;
import com.pelnerel.suyuan.utils.PassWordUtils;
import com.pelnerel.suyuan.utils.ToastUtils;
import com.pelnerel.suyuan.widget.MyProgressDialog;

import java.util.HashMap;

public class ChangePwdActivity extends BaseMvpActivity<ModifyPwdPresenter>
        implements View.OnClickListener, MainContract.View {
    private EditText old_password;
    private EditText ed_code;
    private EditText edit_sure_password;
    private EditText edit_password;
    private TextView tvCode;
    private Button btn_sure;
    private ImageView back;
    private TextView text_common_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The view is attached on every start, so a presenter callback after returning from the
     * background reaches this activity again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mPresenter.attachView(this);
    }

    @Override
    public void initView() {
        text_common_title = findViewById(R.id.text_common_title);
        text_common_title.setText("修改密码");
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        btn_sure = findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);
        old_password = findViewById(R.id.old_password);

        ed_code = findViewById(R.id.ed_code);
        edit_password = findViewById(R.id.ed_password);
        edit_sure_password = findViewById(R.id.ed_sure_password);
    }

    @Override
    public void onError(Throwable e) {
        ToastUtils.showShortMsg(this, e.getMessage());
    }

    @Override
    public void onSuccess(BaseObjectBean<?> baseObjectBean) {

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
            default:
                break;
        }
    }

    private void startRetrievePwd() {

        // Only the account, the new password and its confirmation go through the validator; the
        // old password is sent as entered, after trimming.
        if (PassWordUtils.validateRetrieve(this, getPhone(), getPassword(), getSurePassword())) {
            HashMap<String, String> params = new HashMap<>();
            // The userName value is read from the ed_code field.
            params.put("userName", getPhone());
            params.put("oldPassWord", getOldPassword());
            params.put("passWord", getPassword());
            mPresenter.modifyPwd(params);
        }

    }

    private String getOldPassword() {
        // Trimming drops leading and trailing spaces, so "  abc " is sent as "abc".
        return old_password.getText().toString().trim();
    }

    private String getPhone() {
        return ed_code.getText().toString().trim();
    }

    private String getPassword() {
        return edit_password.getText().toString().trim();
    }

    private String getSurePassword() {
        return edit_sure_password.getText().toString().trim();
    }

    @Override
    public void showLoading() {
        // The dialog is a shared singleton, so show and dismiss here affect the same instance that
        // other screens use.
        MyProgressDialog.getInstance().show(this);

    }

    @Override
    public void hideLoading() {
        MyProgressDialog.getInstance().dismiss();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected ModifyPwdPresenter createPresenter() {
        // Assigns mPresenter as well as returning it, so the field is set even before any base
        // class stores the return value.
        return mPresenter = new ModifyPwdPresenter();
    }
}
