/*
 * Copies the app's SQLite database file to a given path, deleting whatever is at that path first,
 * using a FileChannel transfer.
 */
package com.talvatia.lite.db;

import android.content.Context;
import android.os.Environment;

import com.talvatia.lite.utils.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DBUtils {

    public static void copyDB(Context context, String physicalPath) {
        FileManager.deleteFile(physicalPath);

        File data = Environment.getDataDirectory();
        // Builds data-dir/data/package-name/databases/DB_NAME under
        // Environment.getDataDirectory().
        String databasePath = "/data" + "/" + context.getPackageName() + "/databases/" + DataBaseHelper.DB_NAME;
        File source = new File(data, databasePath);
        File dest = new File(physicalPath);

        FileChannel src;
        try {
            src = new FileInputStream(source).getChannel();
            FileChannel dst = new FileOutputStream(dest).getChannel();
            // Copies src.size() bytes starting at position 0. An IOException is only printed, so
            // the caller gets no signal, and the old file at physicalPath is already deleted by
            // then.
            dst.transferFrom(src, 0, src.size());

            src.close();
            dst.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
