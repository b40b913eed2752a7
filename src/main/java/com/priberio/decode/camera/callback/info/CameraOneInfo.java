/*
 * Holds one Camera1 preview frame as NV21 bytes together with its width and height.
 */
package com.priberio.decode.camera.callback.info;

/**
 * Camera1 预览帧: NV21 data of width x height.
 */
public class CameraOneInfo {
    private int width;
    private int height;
    /**
     * NV21 takes width * height * 3 / 2 bytes, e.g. 1280 x 720 gives 1382400.
     */
    private byte[] imageData;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
}
