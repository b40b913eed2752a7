/*
 * Shows a user's profile (avatar, username, phone, sex, email), lets the user edit each entry and
 * submits the result through CenterPresenter. initView binds the rows to the shared click handler
 * and asks for storage permission; the image selector is preloaded only once that permission is
 * held. Text rows open EditPersonInfoActivity for a result under request code 1, 2 or 3, and
 * onActivityResult copies the returned text into the matching TextView, while the avatar picker
 * returns under REQUEST_CODE. Sex is picked in a dialog, and submit sends the currently displayed
 * texts, with presenter callbacks arriving in showLoading, hideLoading, onSuccess and onError.
 */
package com.pelnerel.suyuan.activitys;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.bean.BaseObjectBean;
import com.pelnerel.suyuan.bean.CenterBean;
import com.pelnerel.suyuan.contract.MainContract;
import com.pelnerel.suyuan.presenter.CenterPresenter;
import com.pelnerel.suyuan.utils.UIUtils;
import com.pelnerel.suyuan.widget.MyProgressDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MyCenterActivity extends BaseMvpActivity<CenterPresenter> implements MainContract.View, View.OnClickListener {

    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult to
     * start the deferred preload.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_REQUEST_CODE = 0x00000012;
    /**
     * Avatar picker request code, kept apart from the codes 1 to 3 used for field edits so
     * onActivityResult can tell the two kinds of result apart.
     */
    private static final int REQUEST_CODE = 17;
    private static final int REQUESTINFO_CODE = 19;
    private CircleImageView circle_imageview;
    private ImageView base_back;
    private TextView base_title;
    private RelativeLayout layout_pwd;
    private RelativeLayout layout_username;
    private RelativeLayout layout_phone;
    private RelativeLayout layout_sex;
    private RelativeLayout layout_email;
    private TextView text_username;
    private TextView text_phone;
    private TextView text_email;
    private TextView text_sex_name;
    private TextView text_username_title;
    private TextView text_phone_title;
    private TextView text_email_title;
    private Button button_submit;
    /**
     * Dialog positions map straight to these entries: selectSeX preselects index 1 when the label
     * equals the second entry, and the chosen index is written back as the label.
     */
    private String[] sexArry = new String[]{"男", "女"};



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attaches this view on every onStart, so the presenter has a view before any click can
        // trigger centerPerson.
        mPresenter.attachView(this);
    }

    @Override
    protected CenterPresenter createPresenter() {
        return new CenterPresenter();
    }

    @Override
    public void initView() {
        View action_bar = findViewById(R.id.action_bar);
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) action_bar.getLayoutParams();
        // Adds the status bar height to the action bar's top margin so the title bar starts below
        // the status bar; the params object is changed in place rather than set again.
        margin.topMargin = UIUtils.getStatusBarHeight(this);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.title_middle)).setText("个人中心");
        circle_imageview = findViewById(R.id.circle_imageview);
        circle_imageview.setOnClickListener(this);

        // Without the permission, preloading is postponed until the user grants it in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_WRITE_EXTERNAL_REQUEST_CODE);
        } else {
            ImageSelector.preload(this);
        }
        layout_pwd = findViewById(R.id.layout_pwd);
        layout_pwd.setOnClickListener(this);
        layout_username = findViewById(R.id.layout_username);
        layout_username.setOnClickListener(this);
        layout_phone = findViewById(R.id.layout_phone);
        layout_phone.setOnClickListener(this);
        layout_sex = findViewById(R.id.layout_sex);
        layout_sex.setOnClickListener(this);
        layout_email = findViewById(R.id.layout_email);
        layout_email.setOnClickListener(this);
        text_username = findViewById(R.id.text_username);
        text_phone = findViewById(R.id.text_phone);
        text_email = findViewById(R.id.text_email);
        text_sex_name = findViewById(R.id.text_sex_name);
        text_username_title = findViewById(R.id.text_username_title);
        text_phone_title = findViewById(R.id.text_phone_title);
        text_email_title = findViewById(R.id.text_email_title);
        button_submit = findViewById(R.id.button_submit);
        button_submit.setOnClickListener(this);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults can be empty when the permission request is interrupted, so its length is
        // checked before reading index 0.
        if (requestCode == PERMISSION_WRITE_EXTERNAL_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ImageSelector.preload(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selector runs in single mode, so only the first returned path is shown; the image
        // only changes the on-screen avatar and is not added to the submitted map.
        if (requestCode == REQUEST_CODE && data != null) {
            ArrayList<String> images = data.getStringArrayListExtra(ImageSelector.SELECT_RESULT);
            boolean isCameraImage = data.getBooleanExtra(ImageSelector.IS_CAMERA_IMAGE, false);
            if (images != null && images.size() > 0) {
                String path = images.get(0);
                Glide.with(this).load(Uri.fromFile(new File(path))).into(circle_imageview);
                Log.d("ImageSelector", "是否是拍照图片：" + isCameraImage + " images: " + images.get(0));
            }
        }

        // Edited values from EditPersonInfoActivity; the request code tells which field
        if (resultCode == 3) {
            String editedText = data.getStringExtra("result");
            // The codes come from the startActivity helper calls in onClick: for example, the
            // phone row passes 2, so an edited number returned with result code 3 lands in
            // text_phone.
            switch (requestCode) {
                case 1:
                    text_username.setText(editedText);
                    break;
                case 2:
                    text_phone.setText(editedText);
                    break;
                case 3:
                    text_email.setText(editedText);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All rows, the avatar and the submit button share this handler and are told apart by view
        // id.
        switch (v.getId()) {
            case R.id.base_back:
                finish();
                break;
            case R.id.circle_imageview:
                ImageSelector.builder().useCamera(true).setSingle(true)
                        .canPreview(true).start(this, REQUEST_CODE);
                break;
            case R.id.layout_pwd:
                startActivity(new Intent(this, ChangePwdActivity.class));
                break;
            case R.id.layout_username:
                // The current value and the row's title label are sent along so the edit screen
                // can show what is being changed.
                startActivity(text_username.getText().toString(), text_username_title.getText().toString(), 1);
                break;
            case R.id.layout_sex:
                selectSeX();
                break;
            case R.id.layout_phone:
                startActivity(text_phone.getText().toString(), text_phone_title.getText().toString(), 2);
                break;
            case R.id.layout_email:
                startActivity(text_email.getText().toString(), text_email_title.getText().toString(), 3);
                break;
            case R.id.button_submit:
                // Values are read from the TextViews, so edits returned from
                // EditPersonInfoActivity or the sex dialog reach the server only when this button
                // is pressed.
                HashMap<String, String> map = new HashMap<>();
                map.put("userName", text_username.getText().toString());
                map.put("tel", text_phone.getText().toString());
                map.put("sex", text_sex_name.getText().toString());
                map.put("text_email", text_email.getText().toString());
                mPresenter.centerPerson(map);
                break;
        }
    }

    private void selectSeX() {
        // Index 0 is the default, so any label other than the second entry preselects the first
        // choice.
        int checkedItem = 0;
        if ("女".equals(text_sex_name.getText().toString())) {
            checkedItem = 1;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(sexArry, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes sexArry, and dismissing right away makes one tap both choose and
                // close.
                text_sex_name.setText(sexArry[which]);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Overloads startActivity with a three-argument form: type becomes the request code that
     * onActivityResult later uses to pick the field to update.
     */
    private void startActivity(String str, String title, int type) {
        Intent intent = new Intent(this, EditPersonInfoActivity.class);
        intent.putExtra("str", str);
        intent.putExtra("title", title);
        startActivityForResult(intent, type);
    }

    @Override
    public void showLoading() {
        // MyProgressDialog is reached through getInstance, so showLoading and hideLoading work on
        // the same dialog object.
        MyProgressDialog.getInstance().show(this);
    }

    @Override
    public void hideLoading() {
        MyProgressDialog.getInstance().dismiss();
    }

    @Override
    public void onSuccess(BaseObjectBean<?> bean) {
        // Casts the result to CenterBean and only logs the username; the displayed fields are not
        // refreshed from the response.
        Log.d("dev", " loginBean.getUsername(): " + ((CenterBean) bean.getResult()).getUsername());
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_center;
    }


}
