package com.tencent.qcloud.timchat.utils;

import com.tencent.qcloud.timchat.ImInit;

import java.io.File;

public class FileUtil {
    /** Path of the file named fileName in the app's cache folder; null for null. */
    public static String getCacheFilePath(String fileName) {
        if (fileName == null) {
            return null;
        }
        return new File(ImInit.getContext().getCacheDir(), fileName).getAbsolutePath();
    }
}
