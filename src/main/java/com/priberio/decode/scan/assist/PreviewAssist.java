/*
 * Measures where the scanning-frame ImageView sits in the window and how large the preview
 * TextureView is, and packs both into a ScreenInfo for the decoder.
 */
package com.priberio.decode.scan.assist;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.TextureView;
import android.widget.ImageView;

import com.priberio.decode.decode.info.ScreenInfo;

public class PreviewAssist {
    /**
     * 获取绘图框在屏幕中位置和大小信息
     */
    private Rect getCrop (ImageView imageView) {
        // 方位
        int[] location = new int[2];
        imageView.getLocationInWindow(location);

        // 起点
        int cropLeft = location [0];
        // The frame is shifted 15 px down while its height is kept. For example, a view at (40,
        // 200) with a size of 300x300 gives Rect(40, 215, 340, 515).
        int cropTop = location [1] + 15;

        // 大小
        int width = imageView.getWidth();
        int height = imageView.getHeight();

        return new Rect(cropLeft,
                cropTop,
                cropLeft + width,
                cropTop + height);
    }

    /**
     *获取预览view大小信息
     */
    private Point getTextureViewSize(TextureView textureView) {
        // These values are 0 before the view has been laid out.
        int width = textureView.getWidth();
        int height = textureView.getHeight();

        return new Point(width, height);
    }

    public ScreenInfo getScreenInfo(ImageView imageView, TextureView textureView) {
        Rect cropRect = getCrop(imageView);
        Point textureViewSize = getTextureViewSize(textureView);
        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.setPreviewSize(textureViewSize);
        screenInfo.setScanningFrameInfo(cropRect);

        return screenInfo;
    }
}
