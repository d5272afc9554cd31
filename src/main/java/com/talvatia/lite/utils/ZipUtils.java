package com.talvatia.lite.utils;

import java.io.File;

/**
 * Helpers for the folders that downloaded product files are kept in.
 */
public class ZipUtils {

    /**
     * Deletes the folder at path with everything under it; a plain file at path is deleted too.
     * Returns whether the path itself was removed.
     */
    public static boolean deleteFolder(String path) {
        File folder = new File(path);
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFolder(file.getPath());
            }
        }
        return folder.delete();
    }
}
