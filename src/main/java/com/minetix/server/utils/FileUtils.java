package com.minetix.server.utils;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    /** Deletes the file; false for an empty path or a missing file. */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
