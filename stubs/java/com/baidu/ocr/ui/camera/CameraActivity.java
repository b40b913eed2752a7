package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Baidu OCR SDK's camera screen (com.baidu.ocr.ui.camera.CameraActivity), not
 * served. The camera sees the picture file named by the system property camera.picture; the
 * shutter button saves that photo to the extra outputFilePath and returns RESULT_OK with the
 * extra contentType, as the SDK's screen does. Back, or no picture to take, returns RESULT_CANCELED.
 */
public class CameraActivity extends Activity {

    private File picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = System.getProperty("camera.picture");
        picture = path == null ? null : new File(path);
        FrameLayout root = new FrameLayout(this);
        ImageView view = new ImageView(this);
        if (picture != null && picture.isFile()) {
            try (InputStream in = new FileInputStream(picture)) {
                view.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                picture = null;
            }
        }
        root.addView(view, new FrameLayout.LayoutParams(-1, -1));
        Button shutter = new Button(this);
        shutter.setText("拍照");
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        root.addView(shutter, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        setResult(RESULT_CANCELED);
    }

    private void takePicture() {
        String output = getIntent().getStringExtra("outputFilePath");
        if (picture == null || !picture.isFile() || output == null) {
            finish();
            return;
        }
        try (InputStream in = new FileInputStream(picture); OutputStream out = new FileOutputStream(output)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("contentType", getIntent().getStringExtra("contentType")));
        finish();
    }
}
