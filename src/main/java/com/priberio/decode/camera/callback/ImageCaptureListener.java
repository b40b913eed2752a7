/*
 * Copies the first plane of each image from a Camera2 ImageReader into a reused byte array. It
 * sends that array, with the image size, crop rectangle and the plane's strides, to the
 * ImageDecode1 decoder. One CameraInfo wrapping one Camera2Info is built in the constructor and
 * overwritten on every frame. The image is closed before decoding starts, so the reader can
 * recycle its buffer while the decoder works on the copied bytes. Nothing is decoded while the
 * listener is null.
 */
package com.priberio.decode.camera.callback;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.util.Log;

import com.priberio.decode.camera.callback.info.Camera2Info;
import com.priberio.decode.camera.callback.info.CameraInfo;
import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.scan.listener.OnScanListener;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ImageCaptureListener implements ImageReader.OnImageAvailableListener {

    private String TAG = ImageCaptureListener.class.getSimpleName();
    private Camera2Info mCamera2Info;
    private CameraInfo mCameraInfo;
    private OnScanListener mOnScanListener;
    private byte[] mYBytes;

    public ImageCaptureListener(OnScanListener listener) {
        this.mOnScanListener = listener;
        init();
    }

    private void init() {
        mCameraInfo = new CameraInfo();
        mCamera2Info = new Camera2Info();
        mCameraInfo.setCamera2Info(mCamera2Info);
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // Any failure, such as acquireNextImage returning null when no image is queued, is only
        // printed and drops this frame; an image already acquired is closed then too.
        Image image = null;
        try {
            image = reader.acquireNextImage();
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();

            // Only plane 0 is read; for YUV images this is luminance, so no chroma reaches the
            // decoder.
            Image.Plane yPlane = image.getPlanes()[0];

            int yPixelStride = yPlane.getPixelStride();
            int yRowStride = yPlane.getRowStride();

            ByteBuffer yBuffer = yPlane.getBuffer();

            // Allocated from the first frame's Y plane, and again when a later plane's size differs.
            if (mYBytes == null || mYBytes.length != yBuffer.remaining()) {
                mYBytes = new byte[yBuffer.remaining()];
            }
            // Reads from the buffer's position to its limit; the array length equals remaining(),
            // so the whole plane is copied in one call.
            yBuffer.get(mYBytes);
            mCamera2Info.setImageHeight(imageHeight);
            mCamera2Info.setImageWidth(imageWidth);
            mCamera2Info.setImageCropRect(image.getCropRect());
            mCamera2Info.setyData(mYBytes);
            // The copy keeps any row padding, so the strides go with it; for example a 1080-wide
            // image with row stride 1088 carries 8 extra bytes per row.
            mCamera2Info.setyPixelStride(yPixelStride);
            mCamera2Info.setyRowStride(yRowStride);
            // Closing before decoding is possible because mYBytes is an independent copy of the
            // plane.
            image.close();
            if (mOnScanListener != null) {
                ImageDecode1.getInstance().beginDecode(false, mCameraInfo, mOnScanListener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (image != null) {
                image.close();
            }
        }
    }

    /**
     * Packs the crop area of one plane into a dense array with one byte per sample, dropping row
     * padding and, when pixelStride exceeds 1, the interleaved bytes between samples.
     */
    private byte[] getDataFromImage(Rect crop, int format, Image.Plane plane) {
        int width = crop.width();
        int height = crop.height();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        // Sized from the format's bits per pixel; for example a 640x480 crop at 8 bits gives
        // 307200 bytes.
        byte[] data = new byte[width * height * ImageFormat.getBitsPerPixel(format) / 8];
        byte[] rowData = new byte[plane.getRowStride()];
        ByteBuffer buffer = plane.getBuffer();
        int offset = 0;
        int w = crop.right - crop.left;
        int h = crop.bottom - crop.top;
        //将读取到的数据放置于data中，并返回
        ((Buffer) buffer).position(rowStride * (crop.top / 1) + pixelStride * (crop.left / 1));
        for (int i = 0; i < h; i++) {
            int readBytes;
            if (pixelStride == 1) {
                buffer.get(data, offset, w);
                // We need to move Buffer position manually for the row skip.
                offset += w;
                readBytes = w;
            } else {
                // Reads only up to the row's last sample; with pixelStride 2 and w 4 that is 2*3+1
                // = 7 bytes, keeping indices 0, 2, 4 and 6.
                readBytes = pixelStride * (w - 1) + 1;
                buffer.get(rowData, 0, readBytes);
                for (int col = 0; col < w; col++) {
                    data[offset++] = rowData[col * pixelStride];
                }
            }
            // Skip whatever we didn't read, but only if we're not at the end.
            if (i < h - 1) {
                ((Buffer) buffer).position(buffer.position() + rowStride - readBytes);
            }
        }
        Log.i(TAG, "data " + data.length);
        return data;
    }

    public void setOnScanListener(OnScanListener listener) {
        mOnScanListener = listener;
    }
}
