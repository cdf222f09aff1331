package com.garnero.dida.utils;

import android.os.Environment;

import java.io.File;

/**
 * 外部存储上的目录
 */
public class FileOperator {
    /** Makes the folder (a path relative to external storage) and returns it. */
    public static File creatSDDir(String dirName) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirName);
        dir.mkdirs();
        return dir;
    }
}
