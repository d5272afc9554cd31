/*
 * Drives the home screen's start against data laid out the old way and checks the two steps it
 * runs. A provider registered under the MediaStore authority reports one PNG under a customer
 * folder named "7". A user row is given an old-style customer_dir_path, and a folder of that name
 * is created. After AppRunner starts the app, the test waits for IS_FOLDER_RENAMED and checks that
 * the folder now bears the user's numeric id. It then accepts the prompt that follows, waits for
 * RUN_MIGRATION and checks that the image landed in the "7" folder.
 */
package com.talvatia.lite.activity;

import static com.talvatia.lite.activity.SettingActivityTest.dialog;
import static com.talvatia.lite.activity.SettingActivityTest.message;
import static com.talvatia.lite.activity.SettingActivityTest.png;
import static com.talvatia.lite.activity.SettingActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.talvatia.lite.AppRunner;
import com.talvatia.lite.QueryProvider;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.db.DataBaseHelper;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.LitePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;

/** Home's start on old data: the customer-folder rename and, once accepted, the migration of the old files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppRunner.TABLET)
public class MigrationTest {

    /** Android's MediaStore, which Robolectric lacks: it lists one image the app's old version stored. */
    public static class OldMediaStore extends QueryProvider {
        /**
         * Static because Robolectric builds the provider itself, so the test hands over the file
         * before any query reaches it; openFile serves it read only.
         */
        static File sImage;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, so the named values below fill only the
            // columns that were asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = cursor.newRow();
            // Every query gets this same single row, whatever its uri or selection; the relative
            // path's last folder, "7", is where the migrated copy is expected.
            row.add(MediaStore.Files.FileColumns._ID, 5).add(MediaStore.Files.FileColumns.MIME_TYPE, "image/png")
                    .add(MediaStore.Files.FileColumns.DATA, "/storage/emulated/0/TalvaTia/Beautifulist/Customer/7/old.png")
                    .add(MediaStore.Files.FileColumns.RELATIVE_PATH, "TalvaTia/Beautifulist/Customer/7/");
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(sImage, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }
    }

    @Test
    public void homeRenamesOldCustomerFoldersAndMigratesOldFilesWhenAccepted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // png writes a real 20x10 image, so openFile has bytes to serve.
        OldMediaStore.sImage = png(new File(app.getCacheDir(), "old.png"));
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        // Registering under MediaStore.AUTHORITY routes the app's MediaStore queries and file
        // opens to OldMediaStore.
        Robolectric.buildContentProvider(OldMediaStore.class).create(media);
        // The returned row id, cast to int, is the name the renamed folder is expected to take.
        int user = (int) DBHelper.addUser(app, "", "Ann", "Lee", "Ann Lee", 31, 1, "", "", 0, "", 0, "2026-12-17 10:00:00");
        try (SQLiteDatabase db = new DataBaseHelper(app).getWritableDatabase()) {
            // The UPDATE has no WHERE, so every userInfo row gets the old folder name; here only
            // this user exists.
            db.execSQL("UPDATE userInfo SET customer_dir_path = ?", new Object[] { "Ann+Lee_20261217_100000" });
        }
        File oldFolder = new File(Define.USER_IMAGE_DIR(), "Ann+Lee_20261217_100000");
        oldFolder.mkdirs();

        AppRunner.start();
        // Folder and database checks wait until this flag is set, since the rename runs after
        // start.
        assertTrue(AppRunner.waitFor(() -> LitePreference.getBoolean(app, "IS_FOLDER_RENAMED", false)));
        assertFalse(oldFolder.exists());
        assertTrue(new File(Define.USER_IMAGE_DIR(), String.valueOf(user)).isDirectory());
        // After the rename the path column is emptied, and the folder is found by user id instead.
        assertEquals("", DBHelper.getUser(app, user).getString("customer_dir_path"));

        // The migration prompt appears only after the rename, with the NeededAndroid30Patch text.
        AlertDialog prompt = dialog();
        assertEquals(app.getString(R.string.NeededAndroid30Patch), message(prompt));
        press(prompt, AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppRunner.waitFor(() -> LitePreference.getBoolean(app, "RUN_MIGRATION", false)));
        // "7/old.png" matches the provider row's last RELATIVE_PATH folder and file name.
        assertTrue(new File(Define.USER_IMAGE_DIR(), "7/old.png").isFile());
    }
}
