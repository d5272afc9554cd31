/*
 * Robolectric tests of Settings' database export and its import of an exported file, each one
 * driven through Settings' own buttons and dialogs. Setup opens Settings and links a temporary
 * data directory to the app's real one, and teardown restores the static field it overrode.
 * `export` clicks through the export dialog and polls until the file and the completion message
 * both appear. `importInto` empties the database and the image folder, then answers the file
 * picker with a file URI and returns the final dialog's text. The tests cover a full round trip, a
 * refused file, and an export written as several numbered files.
 */
package com.talvatia.lite.activity;

import static com.talvatia.lite.activity.SettingActivityTest.dialog;
import static com.talvatia.lite.activity.SettingActivityTest.message;
import static com.talvatia.lite.activity.SettingActivityTest.openSettings;
import static com.talvatia.lite.activity.SettingActivityTest.png;
import static com.talvatia.lite.activity.SettingActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.talvatia.lite.AppRunner;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.db.DataBaseHelper;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.ZipUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** Settings' database export and the import of an exported file. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppRunner.TABLET)
public class DatabaseBackupTest {
    /**
     * One hair density item with Result 42, whose two image paths are relative to the customer's
     * image folder; the round-trip test creates PNGs at exactly these paths so that they travel
     * with the export.
     */
    private static final String DIAGNOSIS = "[{\"DisplayName\":\"Density\",\"Name\":\"HairDensity\",\"Result\":42,"
            + "\"Result_Ext\":\"20261217_100000/HairDensity_diag.png\",\"ImagePath\":\"20261217_100000/HairDensity.png\"}]";
    private SettingActivity mSettings;
    private File mDataDirectory;

    /**
     * DBUtils.copyDB reads the database at Environment.getDataDirectory()/data/<package>/databases, where
     * Android keeps it; Robolectric keeps it elsewhere, so that path is made to lead there.
     */
    @Before
    public void openSettingsWithTheDatabaseWhereAndroidKeepsIt() throws Exception {
        mSettings = openSettings();
        // The directory is created under `target`, relative to the working directory, so the tests
        // expect to run from the module root.
        Path root = Files.createTempDirectory(new File("target").toPath(), "android-data");
        Files.createDirectories(root.resolve("data"));
        // A symbolic link makes `<root>/data/<package>` resolve to Robolectric's data directory,
        // which holds the database; this needs a filesystem that supports symlinks.
        Files.createSymbolicLink(root.resolve("data/" + mSettings.getPackageName()), mSettings.getDataDir().toPath());
        // This is read before the override below, otherwise it would capture the temporary root.
        mDataDirectory = Environment.getDataDirectory();
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", root.toFile());
    }

    @After
    public void restoreDataDirectory() {
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", mDataDirectory);
    }

    private int addCustomer(String first, String last, int group) {
        // `addUser` returns the row id, narrowed here to int; every customer gets full name "first
        // last" and the same fixed date.
        return (int) DBHelper.addUser(mSettings, "", first, last, first + " " + last, 31, 1, "", "", group, "",
                0, "2026-12-17 10:00:00");
    }

    /** Exports through Settings' dialog and waits for the given file. */
    private File export(String file) throws Exception {
        mSettings.findViewById(R.id.setting_export_db).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        File exported = new File(Define.ROOT_DIR(), file);
        // Both the file's presence and Settings' completion message are polled, so the file handed
        // back is one that Settings has reported as finished.
        assertTrue(AppRunner.waitFor(() -> exported.exists()
                && message(dialog()).equals(mSettings.getString(R.string.ExportCompleteMessage))));
        return exported;
    }

    /** Empties the database and the customers' images, then imports the file as Settings' picker hands it on. */
    private String importInto(File file) throws Exception {
        // With the database and images gone, anything found after the import can only have come
        // from the file.
        mSettings.deleteDatabase(DataBaseHelper.DB_NAME);
        ZipUtils.deleteFolder(Define.USER_IMAGE_DIR());
        mSettings.findViewById(R.id.setting_import_db).performClick();
        Intent pick = shadowOf(mSettings).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The current dialog is kept so that the wait below can tell the import's new dialog from
        // it.
        AlertDialog before = dialog();
        shadowOf(mSettings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The result of this wait is not asserted; if it times out, the caller's comparison of the
        // returned message fails instead.
        AppRunner.waitFor(() -> dialog() != before && !(dialog() instanceof ProgressDialog));
        return message(dialog());
    }

    @Test
    public void exportThenImportIntoAnEmptyDatabaseBringsBackCustomersGroupsAndDiagnoses() throws Exception {
        DBHelper.addGroup(mSettings, "Regulars");
        // The group list holds only "Regulars" at this point, so index 0 gives its id.
        int user = addCustomer("Ann", "Lee", DBHelper.getGroupList(mSettings).getJSONObject(0).getInt("group_id"));
        png(new File(Define.USER_IMAGE_DIR(), user + "/20261217_100000/HairDensity.png"));
        png(new File(Define.USER_IMAGE_DIR(), user + "/20261217_100000/HairDensity_diag.png"));
        DBHelper.addHair2Diagnosis(mSettings, user, new JSONArray(DIAGNOSIS));

        // A single file named without a number is expected when all diagnoses fit in one export.
        File exported = export("JPMyneScanner.db");
        assertEquals(mSettings.getString(R.string.ImportCompleteMessage), importInto(exported));
        JSONObject customer = DBHelper.getUserList(mSettings).getJSONObject(0);
        assertEquals("Ann Lee", customer.getString("name"));
        assertEquals("Regulars", DBHelper.getGroupName(mSettings, customer.getInt("group_id")));
        JSONArray diagnoses = DBHelper.getHair2DiagList(mSettings, customer.getInt("user_id"));
        assertEquals(1, diagnoses.length());
        // `diagnosis_data` is stored as JSON text and is parsed back here into the item array.
        JSONObject density = new JSONArray(diagnoses.getJSONObject(0).getString("diagnosis_data")).getJSONObject(0);
        assertEquals(42, density.getInt("Result"));
        // The image is looked up under the imported customer's id, not the id assigned before the
        // database was emptied.
        assertTrue(new File(Define.USER_IMAGE_DIR(), customer.getInt("user_id") + "/" + density.getString("ImagePath")).isFile());
    }

    @Test
    public void importOfAFileOfAnotherVersionIsRefused() throws Exception {
        File other = new File(mSettings.getCacheDir(), "other.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(other, null);
        db.execSQL("CREATE TABLE groupInfo (group_id INTEGER PRIMARY KEY, group_name TEXT)");
        db.execSQL("INSERT INTO groupInfo (group_name) VALUES ('Old')");
        // The file's user_version is set to 9; the test expects Settings to reject this file as
        // not matching its database.
        db.setVersion(9);
        db.close();

        assertEquals(mSettings.getString(R.string.DoesntMatchDB), importInto(other));
        // The database was emptied before the import, so an empty group list shows that nothing
        // from the file was taken in.
        assertEquals(0, DBHelper.getGroupList(mSettings).length());
    }

    @Test
    public void exportOfOverAThousandDiagnosesWritesAFilePerThousand() throws Exception {
        int many = addCustomer("Ann", "Lee", 0);
        addCustomer("Bo", "Kim", 0);
        SQLiteDatabase db = new DataBaseHelper(mSettings).getWritableDatabase();
        db.beginTransaction();
        // All 1000 rows go in one transaction; `setTransactionSuccessful` must come before
        // `endTransaction`, or the inserts are rolled back.
        for (int i = 0; i < 1000; i++) {
            db.execSQL("INSERT INTO diagnosisData (user_id, diagnosis_type, diagnosis_data) VALUES (?, 1, '[]')", new Object[] { many });
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        File first = export("JPMyneScanner_1.db");
        // The second numbered file is awaited separately, because `export` only waits for the
        // first.
        assertTrue(AppRunner.waitFor(() -> new File(Define.ROOT_DIR(), "JPMyneScanner_2.db").exists()));
        assertEquals(mSettings.getString(R.string.ImportCompleteMessage), importInto(first));
        JSONArray customers = DBHelper.getUserList(mSettings);
        // Per these assertions, importing `_1` alone brings back one customer carrying all 1000
        // diagnoses, and not the second customer, who has none.
        assertEquals(1, customers.length());
        assertEquals(1000, DBHelper.getHair2DiagList(mSettings, customers.getJSONObject(0).getInt("user_id")).length());
    }
}
