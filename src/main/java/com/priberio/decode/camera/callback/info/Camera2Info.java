/*
 * Carries one Camera2 frame's luminance plane for decoding: the Y bytes with their row and pixel
 * strides, the image size and the crop rectangle to read from.
 */
package com.priberio.decode.camera.callback.info;

import android.graphics.Rect;

/**
 * Camera2 帧: the Y plane with its strides and crop.
 */
public class Camera2Info {
    private int imageWidth;
    private int imageHeight;
    private Rect imageCropRect;
    private byte[] yData;
    /**
     * The distance in bytes from one row's start to the next can exceed the width, so pixel (x, y)
     * is at y * yRowStride + x * yPixelStride, e.g. 100 * 768 + 5 * 1 = 76805.
     */
    private int yRowStride;
    private int yPixelStride;

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public Rect getImageCropRect() {
        return imageCropRect;
    }

    public void setImageCropRect(Rect imageCropRect) {
        this.imageCropRect = imageCropRect;
    }

    public byte[] getyData() {
        return yData;
    }

    public void setyData(byte[] yData) {
        this.yData = yData;
    }

    public int getyRowStride() {
        return yRowStride;
    }

    public void setyRowStride(int yRowStride) {
        this.yRowStride = yRowStride;
    }

    public int getyPixelStride() {
        return yPixelStride;
    }

    public void setyPixelStride(int yPixelStride) {
        this.yPixelStride = yPixelStride;
    }
}
