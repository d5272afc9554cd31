package com.talvatia.lite.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

/**
 * File helpers: a readable path for a picked Uri, and deleting and renaming files.
 */
public class FileManager {
    private static FileManager mInstance;

    private FileManager() {
    }

    public static FileManager getInstance() {
        if (mInstance == null)
            mInstance = new FileManager();

        return mInstance;
    }

    /**
     * A file Uri gives its own path. Any other Uri, such as a content Uri from a document picker,
     * is copied to "picked_file" in the cache folder and that copy's path is returned, replacing
     * the previous copy. If the copy fails, uri.getPath() is returned, which may not be readable.
     */
    public String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = new File(context.getCacheDir(), "picked_file");
        try {
            Utils.fileCopy(context.getContentResolver().openInputStream(uri), new FileOutputStream(copy));
            return copy.getAbsolutePath();
        } catch (Exception e) {
            Log.e("FILE", e.toString(), e);
        }
        return uri.getPath();
    }

    /**
     * Deletes the file at path if there is one.
     */
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Deletes the files directly in folder whose names end with suffix, e.g. "journal" removes the
     * SQLite "-journal" files. Subfolders are not searched.
     */
    public static void deleteFiles(File folder, String suffix) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(suffix)) {
                file.delete();
            }
        }
    }

    /**
     * Renames (moves) the file at srcPath to dstPath. Returns false if that fails, e.g. when
     * dstPath already exists on some file systems.
     */
    public static boolean fileRename(String srcPath, String dstPath) {
        return new File(srcPath).renameTo(new File(dstPath));
    }
}
