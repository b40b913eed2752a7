package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.donkingliang.imageselector.ImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for ImageSelector of com.github.donkingliang:ImageSelector (JitPack, not served): the
 * members MyCenterActivity calls. start() opens ImageSelectorActivity, a plain list of the image
 * files in the device's Pictures and DCIM folders; the chosen file's path comes back in the result
 * extra "select_result" (an ArrayList of one path), "is_camera_image" false. It picks one image:
 * no camera, no preview.
 */
public class ImageSelector {

    public static final String SELECT_RESULT = "select_result";
    public static final String IS_CAMERA_IMAGE = "is_camera_image";
    private static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};
    private static volatile List<String> preloaded;

    /** Reads the image list in the background; the next picker opens with it. */
    public static void preload(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                preloaded = images();
            }
        }).start();
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The preloaded list (once), else a fresh one. */
    public static List<String> takeImages() {
        List<String> list = preloaded;
        preloaded = null;
        return list != null ? list : images();
    }

    /** Image files under the device's Pictures and DCIM folders, newest first. */
    static List<String> images() {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private static void collect(File dir, List<File> into) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, into);
            } else {
                for (String type : IMAGE_TYPES) {
                    if (child.getName().toLowerCase().endsWith(type)) {
                        into.add(child);
                        break;
                    }
                }
            }
        }
    }

    /** The library's options; this stand-in always picks one image, without camera or preview. */
    public static class Builder {

        public Builder useCamera(boolean useCamera) {
            return this;
        }

        public Builder setSingle(boolean single) {
            return this;
        }

        public Builder canPreview(boolean canPreview) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), requestCode);
        }
    }
}
