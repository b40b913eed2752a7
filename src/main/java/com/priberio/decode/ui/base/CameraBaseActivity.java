package com.priberio.decode.ui.base;

import android.support.v7.app.AppCompatActivity;

/**
 * 相机界面基类: the SDK's camera screens are support AppCompatActivities.
 */
public class CameraBaseActivity extends AppCompatActivity {
}
