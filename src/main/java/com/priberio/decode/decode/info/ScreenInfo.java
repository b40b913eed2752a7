package com.priberio.decode.decode.info;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * 屏幕信息: the preview view's size and the scanning frame in window coordinates.
 */
public class ScreenInfo {
    private Point previewSize;
    private Rect scanningFrameInfo;

    public Point getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(Point previewSize) {
        this.previewSize = previewSize;
    }

    public Rect getScanningFrameInfo() {
        return scanningFrameInfo;
    }

    public void setScanningFrameInfo(Rect scanningFrameInfo) {
        this.scanningFrameInfo = scanningFrameInfo;
    }
}
