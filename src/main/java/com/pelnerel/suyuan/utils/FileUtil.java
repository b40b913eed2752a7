package com.pelnerel.suyuan.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /** Where the OCR camera saves its photo. */
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
