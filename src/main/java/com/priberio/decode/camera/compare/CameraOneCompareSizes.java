/*
 * Orders Camera1 sizes by pixel area; long products keep large sizes from overflowing int.
 */
package com.priberio.decode.camera.compare;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Camera1
 */
public class CameraOneCompareSizes implements Comparator<Camera.Size> {
    @Override
    public int compare(Camera.Size o1, Camera.Size o2) {
        return java.lang.Long.signum((long) o1.width * o1.height - (long) o2.width * o2.height);
    }
}
