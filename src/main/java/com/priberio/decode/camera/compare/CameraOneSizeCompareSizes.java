package com.priberio.decode.camera.compare;

import com.priberio.decode.camera.model.CameraOneSizeInfo;

import java.util.Comparator;

/**
 * Camera1: the nearer a size's rate is to the view's (smaller cha), the greater it compares, so
 * Collections.max picks the best match; equal rates go by area.
 */
public class CameraOneSizeCompareSizes implements Comparator<CameraOneSizeInfo> {
    @Override
    public int compare(CameraOneSizeInfo o1, CameraOneSizeInfo o2) {
        int byCha = Float.compare(o2.getCha(), o1.getCha());
        if (byCha != 0) {
            return byCha;
        }
        return new CameraOneCompareSizes().compare(o1.getSize(), o2.getSize());
    }
}
