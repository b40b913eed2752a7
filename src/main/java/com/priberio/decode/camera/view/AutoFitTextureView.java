/*
 * TextureView for the camera preview that reports its current laid-out size as a TextureViewSize.
 */
package com.priberio.decode.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.priberio.decode.camera.model.TextureViewSize;

/**
 * 相机预览 TextureView: tells its laid-out size.
 */
public class AutoFitTextureView extends TextureView {

    public AutoFitTextureView(Context context) {
        super(context);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reads getWidth and getHeight at call time; both are 0 before the first layout pass, so call
     * this after layout.
     */
    public TextureViewSize getTextureViewSize() {
        return new TextureViewSize(getWidth(), getHeight());
    }
}
