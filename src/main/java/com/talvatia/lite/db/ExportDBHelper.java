/*
 * Rewrites, in place, the SQLite file opened at a given path into a new layout. Text dates in
 * userInfo and diagnosisData become epoch milliseconds, and stored names are URL-decoded. Image
 * files on disk are read into BLOB columns of userInfo, diagImage and a rebuilt imageManagement
 * table. Diagnosis type codes are raised by one, and each diagnosis JSON array is rewritten.
 * Callers call open() and then runExport, which drives every step through the shared mDataBase
 * handle and reports phases through a Handler and per-item progress and cancellation through an
 * ExportTask. Several steps read rows into memory before the table holding them is rebuilt or
 * rewritten, so the order of calls in runExport matters.
 */
package com.talvatia.lite.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses SQLiteOpenHelper only to open the file at a path; all conversion work goes through
 * the mDataBase handle that open() stores.
 */
public class ExportDBHelper extends SQLiteOpenHelper {

    /**
     * Target layout for userInfo after the rebuild. The date columns are INT64 and receive epoch
     * milliseconds from convertDateColumnToIntColumnUserInfoTable, and profile_image_data is
     * filled later by insertProfileImageBlob.
     */
    private static final String SQL_CREATE_USERINFO_TABLE =
            "CREATE TABLE userInfo (\n" +
                    "  user_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                    "  profile_image_path TEXT, \n" +
                    "  name TEXT NOT NULL, \n" +
                    "  first_name TEXT, \n" +
                    "  last_name TEXT, \n" +
                    "  age INTEGER, \n" +
                    "  gender INTEGER, \n" +
                    "  email TEXT, \n" +
                    "  registered_date INT64, \n" +
                    "  memo TEXT, \n" +
                    "  last_diagnosis_date INT64, \n" +
                    "  group_id INTEGER NOT NULL, \n" +
                    "  customer_dir_path TEXT NOT NULL, \n" +
                    "  skin_type INTEGER, \n" +
                    "  last_hair3_diagnosis_date INT64, \n" +
                    "  last_hair_diagnosis_date INT64, \n" +
                    "  profile_image_data BLOB" + ");\n";
    /**
     * Target layout for diagnosisData. diagnosis_date gets epoch milliseconds once the copy is
     * done, and diagnosis_type and diagnosis_data are rewritten at the end of runExport.
     */
    private static final String SQL_CREATE_DIAGNOSIS_DATA_TABLE =
            "CREATE TABLE diagnosisData (\n" +
                    "  diagnosis_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                    "  diagnosis_date INT64, \n" +
                    "  user_id INTEGER, \n" +
                    "  diagnosis_type INTEGER, \n" +
                    "  diagnosis_data TEXT" + ");\n";

    /**
     * Replacement imageManagement layout, which holds the picture itself in image instead of a
     * file path. It has no id column, and its rows come only from insertImageManagementBlob.
     */
    private static final String SQL_IMAGE_MANAGEMENT_CREATE =
            "CREATE TABLE imageManagement (\n" +
                    "  user_id INTEGER NOT NULL, \n" +
                    "  date INT64, \n" +
                    "  mode_name TEXT, \n" +
                    "  image BLOB, \n" +
                    "  diagnosis_type INTEGER" + ");\n";

    /**
     * One row per diagnosis, keyed by diag_id, with a BLOB for each raw capture and, where there
     * is one, its _diag result image. The square brackets around acne are SQLite identifier
     * quoting, and insertDiagImageBlob names the same column without them. That insert names every
     * column explicitly, so adding a column here means adding it there too.
     */
    private static final String SQL_CREATE_DIAG_IMAGE_TABLE =
            "CREATE TABLE diagImage (" +
                    "diag_id INTEGER NOT NULL, " +
                    "sebum_u BLOB, " +
                    "sebum_t BLOB, " +
                    "sebum_u_diag BLOB, " +
                    "sebum_t_diag BLOB, " +
                    "pore BLOB, " +
                    "pore_diag BLOB, " +
                    "melanin BLOB, " +
                    "melanin_diag BLOB, " +
                    "[acne] BLOB, " +
                    "acne_diag BLOB, " +
                    "wrinkle BLOB, " +
                    "wrinkle_diag BLOB, " +
                    "hemoglobin BLOB, " +
                    "hemoglobin_diag BLOB, " +
                    "hair_loss_front BLOB, " +
                    "hair_loss_temporal BLOB, " +
                    "hair_scalp_status BLOB, " +
                    "hair_density BLOB, " +
                    "hair_density_diag BLOB, " +
                    "hair_keratin_of_scalp BLOB, " +
                    "hair_keratin_of_scalp_diag BLOB, " +
                    "hair_exposure_of_scalp BLOB, " +
                    "hair_exposure_of_scalp_diag BLOB, " +
                    "hair_thickness BLOB, " +
                    "hair_thickness_diag BLOB, " +
                    "hair_pore_status BLOB, " +
                    "hair_cuticle_status BLOB);";
    /**
     * Moves the old userInfo aside under a temporary name so the new table can take the original
     * name; SQL_DROP_USERINFO1_TABLE removes it once the copy is done.
     */
    private static final String SQL_RENAME_USER_INFO_TABLE = "ALTER TABLE userInfo rename to userInfo_1;";
    /**
     * Same temporary rename for diagnosisData, undone by SQL_DROP_DIAGNOSIS1_TABLE after the copy.
     */
    private static final String SQL_RENAME_DIAGNOSIS_DATA_TABLE = "ALTER TABLE diagnosisData rename to diagnosisData_1;";

    /**
     * Copies only the listed columns, so registered_date, last_hair_diagnosis_date,
     * last_hair3_diagnosis_date and profile_image_data start as NULL in the new table. That is why
     * their old values are read into maps before the rebuild. last_diagnosis_date is copied in its
     * old text form and overwritten afterwards.
     */
    private static final String SQL_COPY_USERINFO_DATA =
            "INSERT INTO userInfo(user_id, profile_image_path, name, first_name, last_name, age, gender, email, memo, last_diagnosis_date, group_id, customer_dir_path, skin_type) " +
                    "select user_id, profile_image_path, name, first_name, last_name, age, gender, email, memo, last_diagnosis_date, group_id, customer_dir_path, skin_type from userInfo_1;";
    /**
     * Copies every column and keeps the old diagnosis_id values, so ids read before the rebuild
     * still address the same rows. Date text lands in an INT64 column, and under SQLite type
     * affinity text that does not look like a number stays text until it is overwritten.
     */
    private static final String SQL_COPY_DIAGNOSIS_DATA =
            "INSERT INTO diagnosisData(diagnosis_id, diagnosis_date, user_id, diagnosis_type, diagnosis_data) " +
                    "select diagnosis_id, diagnosis_date, user_id, diagnosis_type, diagnosis_data from diagnosisData_1;";
    private static final String SQL_DROP_USERINFO1_TABLE = "DROP TABLE userInfo_1;";
    private static final String SQL_DROP_DIAGNOSIS1_TABLE = "DROP TABLE diagnosisData_1;";
    /**
     * Added to the old userInfo table before it is renamed, while the new userInfo schema declares
     * this column itself. ALTER TABLE ADD throws an SQLException if the column already exists, and
     * runExport does not catch it.
     */
    private static final String SQL_ADD_PROFILE_IMAGE_COLUMN = "ALTER TABLE userInfo ADD profile_image_data BLOB;";
    private static final String SQL_DELETE_IMAGEMANAGEMENT = "DROP TABLE imageManagement;";
    private final Context mContext;
    /**
     * Null until open() succeeds. runExport and every helper use it without a null check, and
     * close() releases it.
     */
    private SQLiteDatabase mDataBase;

    public ExportDBHelper(Context context, String path) {
        // The file path is passed as the helper's name, so the database at that path is opened as
        // it is. Version 10000 is passed, and because onCreate and onUpgrade have empty bodies,
        // opening changes no tables and the helper only records the version in the file.
        super(context, path, null, 10000);
        mContext = context;
    }

    /**
     * Left empty, so opening a file that lacks these tables creates nothing, and runExport then
     * fails at its ALTER TABLE on userInfo.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Also empty, so a version change migrates nothing here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns whether getWritableDatabase gave a handle. A file that cannot be opened throws
     * instead, because SQLiteException is a subclass of android.database.SQLException.
     */
    public boolean open() throws SQLException {
        mDataBase = getWritableDatabase();
        return mDataBase != null;
    }

    /**
     * Closes the handle from open() and then lets SQLiteOpenHelper close its own; it is
     * synchronized, as the base method is.
     */
    public synchronized void close() {
        if (mDataBase != null) {
            mDataBase.close();
        }
        super.close();
    }

    /**
     * Runs the whole conversion on the open database. exportCheckedintList holds the user ids to
     * keep; null keeps every user and reads every row. handler receives empty message 1 after the
     * schema and date work, 2 after the profile images, 2 again after the diagnosis images, 3 when
     * done, and 4 if a cancel is seen during the imageManagement phase. exportTask is polled for
     * cancellation before each item and given (total, done) after each one. No step runs inside a
     * transaction, so a stop partway leaves the file partly converted.
     */
    public void runExport(String exportPath, ArrayList<Integer> exportCheckedintList, Handler handler, ExportTask exportTask) {

        // Creates diagImage before any BLOB is inserted into it. CREATE TABLE without IF NOT
        // EXISTS throws if the file already has this table.
        mDataBase.execSQL(SQL_CREATE_DIAG_IMAGE_TABLE);
        mDataBase.execSQL(SQL_ADD_PROFILE_IMAGE_COLUMN);

        // Removes every userInfo row whose user_id is not in the list. diagnosisData and
        // imageManagement rows are left in place, but they are filtered by the same list when read
        // later.
        if (exportCheckedintList != null) {
            deleteNotInUserInfo(exportCheckedintList);
        }
        // Both conversions read old values into maps and then rebuild their table, so they must
        // run before anything that expects numeric dates or the new columns.
        convertDateColumnToIntColumnUserInfoTable();
        convertDateColumnToIntColumnDiagInfoTable();

        handler.sendEmptyMessage(1);

        //insert profile image
        ArrayList<ExportProfileImageInfo> exportProfileImageInfoList = getExportProfileImageInfoList(exportCheckedintList);
        Message progressMessage = new Message();
        // For each remaining user, reads the profile image file into userInfo.profile_image_data.
        // Progress is reported as (list size, items done), so the first call with five users gives
        // (5, 1).
        for (int i = 0; i < exportProfileImageInfoList.size(); i++) {
            // A cancel here ends only this loop, and the run goes on to the next phase; only the
            // imageManagement loop stops the run and sends 4.
            if (exportTask.isCancelled()) {
                break;
            }
            insertProfileImageBlob(exportProfileImageInfoList.get(i));
            exportTask.onProgressUpdate(exportProfileImageInfoList.size(), i + 1);
        }

        handler.sendEmptyMessage(2);

        //get diag image
        ArrayList<ExportDiagImageInfo> exportImageInfoList = getExportDiagImageInfoList(exportCheckedintList);
        //insert diag image
        for (int i = 0; i < exportImageInfoList.size(); i++) {
            // As above, a cancel ends only the diagnosis image loop.
            if (exportTask.isCancelled()) {
                break;
            }
            // Inserts one diagImage row per diagnosis, with NULL in any column whose file path is
            // missing or whose file does not exist.
            insertDiagImageBlob(exportImageInfoList.get(i));
            exportTask.onProgressUpdate(exportImageInfoList.size(), i + 1);
        }
        handler.sendEmptyMessage(2);

        //get image management
        ArrayList<ImageManagementItemInfo> imageManagementItemList = getExportImageManagementInfoList(exportCheckedintList);
        // The old imageManagement rows were read into memory on the line above before this drop.
        // The new table has no image_path, text date or id column to read them from later.
        mDataBase.execSQL(SQL_DELETE_IMAGEMANAGEMENT);
        mDataBase.execSQL(SQL_IMAGE_MANAGEMENT_CREATE);
        //insert imagemanagement
        for (int i = 0; i < imageManagementItemList.size(); i++) {
            // Unlike the earlier loops, a cancel here sends 4 and returns, so the diagnosis type
            // shift and JSON rewrites below do not run.
            if (exportTask.isCancelled()) {
                handler.sendEmptyMessage(4);
                return;
            }
            insertImageManagementBlob(imageManagementItemList.get(i));
            exportTask.onProgressUpdate(imageManagementItemList.size(), i + 1);
        }

        // Adds one to every diagnosis_type first, so the three queries that follow for types 1, 2
        // and 3 match rows that held 0, 1 and 2 before. Swapping these lines would select
        // different rows. getExportDiagImageInfoList has already read the JSON in its old form,
        // which the rewrites below change.
        updateDiagTypeToDiagData(getDiagTypeFromDiagDataTable());
        updateJsonDiagData(getSkinJsonDiagDataMap());//skin
        updateJsonDiagData(getHair2JsonDiagDataMap());//hair2
        updateJsonDiagData(getHair3JsonDiagDataMap());//hair3
        // Sent only when every phase finished without the imageManagement loop seeing a cancel.
        handler.sendEmptyMessage(3);
    }

    /**
     * Writes type + 1 back for each diagnosis id in the map, so a stored 0 becomes 1. A failed
     * update is printed, and the loop goes on with the next id.
     */
    private void updateDiagTypeToDiagData(HashMap<Integer, Integer> diagTypeMap) {
        for (Integer diagId : diagTypeMap.keySet()) {
            int diagType = diagTypeMap.get(diagId);
            try {
                ContentValues cv = new ContentValues();
                cv.put("diagnosis_type", ++diagType);
                mDataBase.update("diagnosisData", cv, "diagnosis_id = " + diagId, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces diagnosis_data for each id in the map with the rewritten JSON text, while ids
     * absent from the map keep their stored text. A failed update is printed and skipped.
     */
    private void updateJsonDiagData(HashMap<Integer, String> jsonDiagDataMap) {
        for (Integer diagId : jsonDiagDataMap.keySet()) {
            String diagData = jsonDiagDataMap.get(diagId);
            try {
                ContentValues cv = new ContentValues();
                cv.put("diagnosis_data", diagData);
                mDataBase.update("diagnosisData", cv, "diagnosis_id = " + diagId, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds rewritten JSON for rows with diagnosis_type 1, which held 0 before the shift in
     * runExport. In each object the Result_Ext value moves to DiagImagePath, and a Name of
     * Sensitivity, in any letter case, becomes Hemoglobin. Any exception, such as text that is not
     * a JSON array or an object without Name, ends the scan of all later rows, but entries already
     * built are still returned.
     */
    private HashMap<Integer, String> getSkinJsonDiagDataMap() {
        HashMap<Integer, String> jsonDiagDataMap = new HashMap<>();
        Cursor c = null;
        try {
            String sqlStr = String.format("SELECT * FROM %s WHERE %s=%d;",
                    "diagnosisData",
                    "diagnosis_type",
                    1
            );
            c = mDataBase.rawQuery(sqlStr, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        int diagID = c.getInt(c.getColumnIndex("diagnosis_id"));
                        String strDiagData = c.getString(c.getColumnIndex("diagnosis_data"));
                        JSONArray diagDataJsonArray = new JSONArray(strDiagData);

                        JSONArray newDiagDataJsonArray = new JSONArray();

                        for (int i = 0; i < diagDataJsonArray.length(); ++i) {
                            JSONObject obj = diagDataJsonArray.getJSONObject(i);
                            Log.v("EXPORT", "obj : " + obj.toString(4));
                            String diagImagePath = null;
                            // When Result_Ext is absent, the path stays null, and null is what
                            // gets put under DiagImagePath.
                            if (obj.has("Result_Ext")) {
                                diagImagePath = obj.getString("Result_Ext");
                                obj.remove("Result_Ext");
                            }

                            obj.put("DiagImagePath", diagImagePath);

                            if (obj.getString("Name").equalsIgnoreCase("Sensitivity")) {
                                obj.put("Name", "Hemoglobin");
                            }

                            newDiagDataJsonArray.put(i, obj);
                            // The entry is rewritten after every object with the array built so
                            // far, so it ends up holding the whole array. An empty array adds no
                            // entry, and the row keeps its stored text.
                            jsonDiagDataMap.put(diagID, newDiagDataJsonArray.toString());
                        }
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return jsonDiagDataMap;
    }

    /**
     * Same rewrite for rows with diagnosis_type 2, which held 1 before the shift. HairLoss objects
     * lose Result_Ext and Result_Ext2, and their packed Result is split into a class and a score.
     * Every other object must have Result_Ext, which moves to DiagImagePath; otherwise getString
     * throws and the scan of later rows ends.
     */
    private HashMap<Integer, String> getHair2JsonDiagDataMap() {
        HashMap<Integer, String> jsonDiagDataMap = new HashMap<>();
        Cursor c = null;
        try {
            String sqlStr = String.format("SELECT * FROM %s WHERE %s=%d;",
                    "diagnosisData",
                    "diagnosis_type",
                    2
            );
            c = mDataBase.rawQuery(sqlStr, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        int diagID = c.getInt(c.getColumnIndex("diagnosis_id"));
                        String strDiagData = c.getString(c.getColumnIndex("diagnosis_data"));
                        JSONArray diagDataJsonArray = new JSONArray(strDiagData);

                        JSONArray newDiagDataJsonArray = new JSONArray();

                        for (int i = 0; i < diagDataJsonArray.length(); ++i) {
                            JSONObject obj = diagDataJsonArray.getJSONObject(i);

                            if (obj.getString("Name").equalsIgnoreCase("HairLoss")) {
                                obj.remove("Result_Ext");
                                obj.remove("Result_Ext2");
                                // Result holds the class in the thousands and the score below
                                int result = obj.getInt("Result");
                                // Worked example with G = HairConverter.HAIR_LOSS_SUB_GAB: a
                                // Result of 3G + 5 gives hairClass 3 - 1 = 2, and the next line
                                // leaves Result as 5.
                                int hairClass = (result / HairConverter.HAIR_LOSS_SUB_GAB) - 1;
                                result = result % HairConverter.HAIR_LOSS_SUB_GAB;
                                // The score is the converter's value for the remainder, minus one.
                                // If the class or score is below 0, as with any Result under G, no
                                // Index is written, though Result still holds the remainder.
                                int hairScore = HairConverter.getHairLossClassRevertScore(result) - 1;
                                obj.put("Result", result);

                                if (hairClass >= 0 && hairScore >= 0)
                                    obj.put("Index", String.format("%d,%d", hairClass, hairScore));

                            } else {
                                String diagImagePath = obj.getString("Result_Ext");
                                obj.remove("Result_Ext");
                                obj.put("DiagImagePath", diagImagePath);
                            }

                            newDiagDataJsonArray.put(i, obj);
                            jsonDiagDataMap.put(diagID, newDiagDataJsonArray.toString());
                        }
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return jsonDiagDataMap;
    }

    /**
     * Same rewrite for rows with diagnosis_type 3, which held 2 before the shift, with the same
     * HairLoss split as the type-2 rewrite.
     */
    private HashMap<Integer, String> getHair3JsonDiagDataMap() {
        HashMap<Integer, String> jsonDiagDataMap = new HashMap<>();
        Cursor c = null;
        try {
            String sqlStr = String.format("SELECT * FROM %s WHERE %s=%d;",
                    "diagnosisData",
                    "diagnosis_type",
                    3
            );
            c = mDataBase.rawQuery(sqlStr, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        int diagID = c.getInt(c.getColumnIndex("diagnosis_id"));
                        String strDiagData = c.getString(c.getColumnIndex("diagnosis_data"));
                        JSONArray diagDataJsonArray = new JSONArray(strDiagData);

                        JSONArray newDiagDataJsonArray = new JSONArray();

                        for (int i = 0; i < diagDataJsonArray.length(); ++i) {
                            JSONObject obj = diagDataJsonArray.getJSONObject(i);

                            if (obj.getString("Name").equalsIgnoreCase("HairLoss")) {
                                obj.remove("Result_Ext");
                                obj.remove("Result_Ext2");
                                // Result holds the class in the thousands and the score below
                                int result = obj.getInt("Result");
                                // Same split as before: with G = HairConverter.HAIR_LOSS_SUB_GAB,
                                // a Result of G gives class 0 and a remainder of 0. Index is then
                                // written only if the converter's score for 0, minus one, is not
                                // negative.
                                int hairClass = (result / HairConverter.HAIR_LOSS_SUB_GAB) - 1;
                                result = result % HairConverter.HAIR_LOSS_SUB_GAB;
                                int hairScore = HairConverter.getHairLossClassRevertScore(result) - 1;
                                obj.put("Result", result);

                                if (hairClass >= 0 && hairScore >= 0)
                                    obj.put("Index", String.format("%d,%d", hairClass, hairScore));

                            } else if (obj.getString("Name").equalsIgnoreCase("CuticleStatus")) {
                                String diagImagePath = obj.getString("Result_Ext");
                                obj.remove("Result_Ext");
                                obj.put("DiagImagePath", diagImagePath);
                                // Writes the name back in this exact spelling, since the match
                                // above ignores case; a stored cuticlestatus becomes
                                // CuticleStatus.
                                obj.put("Name", "CuticleStatus");
                            } else {
                                String diagImagePath = obj.getString("Result_Ext");
                                obj.remove("Result_Ext");
                                obj.put("DiagImagePath", diagImagePath);
                            }

                            newDiagDataJsonArray.put(i, obj);
                            jsonDiagDataMap.put(diagID, newDiagDataJsonArray.toString());
                        }
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return jsonDiagDataMap;
    }

    /**
     * Maps every diagnosis_id to its current diagnosis_type, read after diagnosisData was rebuilt.
     * An exception returns whatever was collected before it.
     */
    private HashMap<Integer, Integer> getDiagTypeFromDiagDataTable() {
        HashMap<Integer, Integer> diagTypeMap = new HashMap<>();
        Cursor c = null;
        try {

            c = mDataBase.query("diagnosisData", null, null, null, null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        int id = c.getInt(c.getColumnIndex("diagnosis_id"));
                        int diagType = c.getInt(c.getColumnIndex("diagnosis_type"));
                        diagTypeMap.put(id, diagType);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return diagTypeMap;
    }

    /**
     * For each diagnosis row of the kept users (all rows when customerList is null), builds a map
     * from diagImage column name to a file path under that user's image directory. It must run
     * before the JSON rewrites in runExport, because it reads the old key Result_Ext and the old
     * name Sensitivity. A row whose JSON fails to parse, or lacks a key read for one of its
     * objects, is logged and skipped on its own; other exceptions end the scan.
     */
    private ArrayList<ExportDiagImageInfo> getExportDiagImageInfoList(ArrayList<Integer> customerList) {
        Log.e("TAG", "getExportDiagImageInfoList start");
        HashMap<Integer, String> usrDirList = getUserDirectories();
        Log.e("TAG", "getExportDiagImageInfoList start-1");
        ArrayList<ExportDiagImageInfo> exportDiagImageInfoList = new ArrayList<ExportDiagImageInfo>();
        String usrDir;
        Cursor c = null;
        try {

            if (customerList == null) {
                c = mDataBase.query("diagnosisData", null, null, null, null, null, null);
            } else {
                ArrayList<String> stringCustomerList = new ArrayList<String>();
                for (int i = 0; i < customerList.size(); i++) {
                    stringCustomerList.add(String.valueOf(customerList.get(i)));
                }
                // With ids 3 and 7 this gives SELECT * FROM diagnosisData WHERE user_id IN (3,
                // 7);. The %S conversion upper-cases the joined text, which leaves digits and
                // commas unchanged.
                String sqlStr = String.format("SELECT * FROM %s WHERE %s IN (%S);",
                        "diagnosisData",
                        "user_id",
                        TextUtils.join(", ", stringCustomerList)
                );
                c = mDataBase.rawQuery(sqlStr, null);
            }

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        int usrId = c.getInt(c.getColumnIndex("user_id"));
                        int diagId = c.getInt(c.getColumnIndex("diagnosis_id"));
                        String diagnosisDataStr = c.getString(c.getColumnIndex("diagnosis_data"));
                        usrDir = usrDirList.get(usrId);
                        try {
                            JSONArray diagnosisDataJsonArray = new JSONArray(diagnosisDataStr);
                            int collectionCount = diagnosisDataJsonArray.length();
                            HashMap<String, String> mapStr = new HashMap<String, String>();
                            for (int i = 0; i < collectionCount; ++i) {
                                JSONObject obj = diagnosisDataJsonArray.getJSONObject(i);
                                String objName = obj.getString("Name");
                                // Each skin capture fills a raw column and a _diag column, from
                                // ImagePath and Result_Ext. The name match ignores case, so
                                // Sebum_U and SEBUM_U both land in sebum_u.
                                if ("Sebum_U".equalsIgnoreCase(objName)) {
                                    String diagImagePath = usrDir + File.separator + obj.getString("ImagePath");
                                    String diagDiagPath = usrDir + File.separator + obj.getString("Result_Ext");
                                    mapStr.put("sebum_u", diagImagePath);
                                    mapStr.put("sebum_u_diag", diagDiagPath);
                                } else if ("Sebum_T".equalsIgnoreCase(objName)) {
                                    String diagImagePath = usrDir + File.separator + obj.getString("ImagePath");
                                    String diagDiagPath = usrDir + File.separator + obj.getString("Result_Ext");
                                    mapStr.put("sebum_t", diagImagePath);
                                    mapStr.put("sebum_t_diag", diagDiagPath);
                                } else if ("Pore".equalsIgnoreCase(objName)) {
                                    String diagImagePath = usrDir + File.separator + obj.getString("ImagePath");
                                    String diagDiagPath = usrDir + File.separator + obj.getString("Result_Ext");
                                    mapStr.put("pore", diagImagePath);
                                    mapStr.put("pore_diag", diagDiagPath);
                                } else if ("Melanin".equalsIgnoreCase(objName)) {
                                    String diagImagePath = usrDir + File.separator + obj.getString("ImagePath");
                                    String diagDiagPath = usrDir + File.separator + obj.getString("Result_Ext");
                                    mapStr.put("melanin", diagImagePath);
                                    mapStr.put("melanin_diag", diagDiagPath);
                                } else if ("Acne".equalsIgnoreCase(objName)) {
                                    String diagImagePath = usrDir + File.separator + obj.getString("ImagePath");
                                    String diagDiagPath = usrDir + File.separator + obj.getString("Result_Ext");
                                    mapStr.put("acne", diagImagePath);
                                    mapStr.put("acne_diag", diagDiagPath);
                                } else if ("Wrinkle".equalsIgnoreCase(objName)) {
                                    String diagImagePath = usrDir + File.separator + obj.getString("ImagePath");
                                    String diagDiagPath = usrDir + File.separator + obj.getString("Result_Ext");
                                    mapStr.put("wrinkle", diagImagePath);
                                    mapStr.put("wrinkle_diag", diagDiagPath);
                                } else if ("Sensitivity".equalsIgnoreCase(objName)) {
                                    String diagImagePath = usrDir + File.separator + obj.getString("ImagePath");
                                    String diagDiagPath = usrDir + File.separator + obj.getString("Result_Ext");
                                    mapStr.put("hemoglobin", diagImagePath);
                                    mapStr.put("hemoglobin_diag", diagDiagPath);
                                } else if ("HairLoss".equalsIgnoreCase(objName)) {
                                    String imagePath1 = obj.getString("ImagePath");
                                    String imagePath2 = obj.getString("ImagePath2");
                                    if (imagePath1 != null && !TextUtils.isEmpty(imagePath1)) {
                                        mapStr.put("hair_loss_front", usrDir + File.separator + obj.getString("ImagePath"));
                                    }
                                    if (imagePath2 != null && !TextUtils.isEmpty(imagePath2)) {
                                        mapStr.put("hair_loss_temporal", usrDir + File.separator + obj.getString("ImagePath2"));
                                    }
                                } else if ("ScalpStatus".equalsIgnoreCase(objName)) {
                                    // ScalpStatus, HairPoreStatus and CuticleStatus carry only a
                                    // raw image; names not listed in this chain add nothing.
                                    mapStr.put("hair_scalp_status", usrDir + File.separator + obj.getString("ImagePath"));
                                } else if ("HairDensity".equalsIgnoreCase(objName)) {
                                    String diagImagePath = usrDir + File.separator + obj.getString("ImagePath");
                                    String diagDiagPath = usrDir + File.separator + obj.getString("Result_Ext");
                                    mapStr.put("hair_density", diagImagePath);
                                    mapStr.put("hair_density_diag", diagDiagPath);
                                } else if ("KeratinOfScalp".equalsIgnoreCase(objName)) {
                                    String diagImagePath = usrDir + File.separator + obj.getString("ImagePath");
                                    String diagDiagPath = usrDir + File.separator + obj.getString("Result_Ext");
                                    mapStr.put("hair_keratin_of_scalp", diagImagePath);
                                    mapStr.put("hair_keratin_of_scalp_diag", diagDiagPath);
                                } else if ("ExposureOfScalp".equalsIgnoreCase(objName)) {
                                    String diagImagePath = usrDir + File.separator + obj.getString("ImagePath");
                                    String diagDiagPath = usrDir + File.separator + obj.getString("Result_Ext");
                                    mapStr.put("hair_exposure_of_scalp", diagImagePath);
                                    mapStr.put("hair_exposure_of_scalp_diag", diagDiagPath);
                                } else if ("HairThickness".equalsIgnoreCase(objName)) {
                                    String diagImagePath = usrDir + File.separator + obj.getString("ImagePath");
                                    String diagDiagPath = usrDir + File.separator + obj.getString("Result_Ext");
                                    mapStr.put("hair_thickness", diagImagePath);
                                    mapStr.put("hair_thickness_diag", diagDiagPath);
                                } else if ("HairPoreStatus".equalsIgnoreCase(objName)) {
                                    mapStr.put("hair_pore_status", usrDir + File.separator + obj.getString("ImagePath"));
                                } else if ("CuticleStatus".equalsIgnoreCase(objName)) {
                                    mapStr.put("hair_cuticle_status", usrDir + File.separator + obj.getString("ImagePath"));
                                }

                            }
                            // Added even when no object matched, in which case every BLOB column
                            // of its diagImage row stays NULL.
                            exportDiagImageInfoList.add(new ExportDiagImageInfo(diagId, mapStr));
                        } catch (JSONException ex) {
                            // Logs through java.util.logging under the DBUtils class name, and the
                            // loop moves on to the next cursor row.
                            Logger.getLogger(DBUtils.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Log.e("TAG", "getExportDiagImageInfoList end");
        return exportDiagImageInfoList;
    }

    /**
     * Maps each user_id in userInfo to the path of a directory named after that id under
     * Define.USER_IMAGE_DIR(), so id 42 maps to that directory joined with 42. It runs after
     * deleteNotInUserInfo, so only kept users have an entry.
     */
    private HashMap<Integer, String> getUserDirectories() {
        HashMap<Integer, String> llist = new HashMap<Integer, String>();
        Cursor c = null;
        try {
            c = mDataBase.query("userInfo", null, null, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        int id = c.getInt(c.getColumnIndex("user_id"));
                        String orignUsrDirList = new File(Define.USER_IMAGE_DIR(), String.valueOf(c.getInt(c.getColumnIndex("user_id")))).getPath();
                        llist.put(id, orignUsrDirList);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return llist;
    }


    /**
     * Reads the four old text dates and the names first, because the rebuild below leaves three of
     * the date columns NULL. It then writes the converted values back by user_id.
     */
    private void convertDateColumnToIntColumnUserInfoTable() {

        HashMap<Integer, ArrayList> llist = getReplaceDateInfoMapCustomerInfo();

        HashMap<Integer, String> usrNameList = getReplaceUserNameMap();
        // From here userInfo has the new INT64 columns. Rows missing from llist (for example when
        // a date parse failed for that user) keep NULL for the dates the copy skipped, and keep the
        // copied text in last_diagnosis_date.
        recreateUserInfoTable();

        for (Integer key : llist.keySet()) {
            Log.e("TAG", "key:" + key);

            // Raw list in the order built by getReplaceDateInfoMapCustomerInfo: 0 is registered, 1
            // is the last skin diagnosis, 2 is hair2 (last_hair_diagnosis_date) and 3 is hair3.
            ArrayList<Long> dataList = llist.get(key);

            Log.e("TAG", "regDate:" + dataList.get(0));
            Log.e("TAG", "skin diag:" + dataList.get(1));
            Log.e("TAG", "hair2 diag:" + dataList.get(2));
            Log.e("TAG", "hair3 diag:" + dataList.get(3));


            try {
                ContentValues cv = new ContentValues();
                cv.put("registered_date", dataList.get(0));
                cv.put("last_diagnosis_date", dataList.get(1));
                cv.put("last_hair_diagnosis_date", dataList.get(2));
                cv.put("last_hair3_diagnosis_date", dataList.get(3));


                // The id is an int from the map, so the concatenated WHERE clause is plain digits.
                // A failed update is printed, and the next user is tried.
                mDataBase.update("userInfo", cv, "user_id = " + key, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Names are decoded for every user read before the rebuild, including users whose dates
        // failed to parse.
        for (Integer key : usrNameList.keySet()) {
            String userName = usrNameList.get(key);
            try {
                ContentValues cv = new ContentValues();
                // The one-argument URLDecoder.decode uses the platform default charset and turns +
                // into a space, so a stored a+b%20c becomes a b c. A malformed percent escape
                // makes it throw IllegalArgumentException, which this catch does not cover, so the
                // exception leaves runExport.
                cv.put("name", URLDecoder.decode(userName));

                mDataBase.update("userInfo", cv, "user_id = " + key, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Same pattern for diagnosisData: dates are read before the rebuild and written back as epoch
     * milliseconds by diagnosis_id. Ids absent from the map, where parsing failed, keep the copied
     * text.
     */
    private void convertDateColumnToIntColumnDiagInfoTable() {

        HashMap<Integer, Long> llist = getReplaceDateInfoMapDiagInfo();
        recreateDiagInfoTable();

        for (Integer key : llist.keySet()) {
            Log.e("TAG", "key:" + key);
            Long diagDate = llist.get(key);

            try {
                ContentValues cv = new ContentValues();
                cv.put("diagnosis_date", diagDate);

                mDataBase.update("diagnosisData", cv, "diagnosis_id = " + key, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Rename, create, copy and drop run in that order, because the create needs the old name free
     * and the copy needs both tables. Any failing statement throws out of runExport and leaves the
     * tables as the earlier statements left them.
     */
    private void recreateUserInfoTable() {
        mDataBase.execSQL(SQL_RENAME_USER_INFO_TABLE);
        mDataBase.execSQL(SQL_CREATE_USERINFO_TABLE);
        mDataBase.execSQL(SQL_COPY_USERINFO_DATA);
        mDataBase.execSQL(SQL_DROP_USERINFO1_TABLE);
    }

    /**
     * Same four steps for diagnosisData. If a diagnosisData_1 table is already present, the rename
     * fails.
     */
    private void recreateDiagInfoTable() {
        mDataBase.execSQL(SQL_RENAME_DIAGNOSIS_DATA_TABLE);
        mDataBase.execSQL(SQL_CREATE_DIAGNOSIS_DATA_TABLE);
        mDataBase.execSQL(SQL_COPY_DIAGNOSIS_DATA);
        mDataBase.execSQL(SQL_DROP_DIAGNOSIS1_TABLE);
    }

    /**
     * Maps user_id to the name exactly as stored, before decoding.
     */
    private HashMap<Integer, String> getReplaceUserNameMap() {
        HashMap<Integer, String> llist = new HashMap<Integer, String>();
        Cursor c = null;
        try {
            c = mDataBase.query("userInfo", null, null, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        int id = c.getInt(c.getColumnIndex("user_id"));
                        String userName = c.getString(c.getColumnIndex("name"));
                        Log.e("TAG", "userName:" + userName);

                        llist.put(id, userName);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return llist;
    }

    /**
     * Parses each user's four dates with the pattern yyyy-MM-dd HH:mm:ss in the device's default
     * time zone. Returns user_id mapped to a list of four epoch-millisecond values.
     */
    private HashMap<Integer, ArrayList> getReplaceDateInfoMapCustomerInfo() {
        HashMap<Integer, ArrayList> llist = new HashMap<Integer, ArrayList>();
        Cursor c = null;
        // SimpleDateFormat is lenient by default and parses from the start of the text, so
        // characters after the seconds are ignored.
        SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            c = mDataBase.query("userInfo", null, null, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        int id = c.getInt(c.getColumnIndex("user_id"));
                        String regDate = c.getString(c.getColumnIndex("registered_date"));
                        String skinDiagDate = c.getString(c.getColumnIndex("last_diagnosis_date"));
                        String hair2DiagDate = c.getString(c.getColumnIndex("last_hair_diagnosis_date"));
                        String hair3DiagDate = c.getString(c.getColumnIndex("last_hair3_diagnosis_date"));

                        Log.e("TAG", "regDate:" + regDate);
                        Log.e("TAG", "skinDiagDate:" + skinDiagDate);
                        Log.e("TAG", "hair2DiagDate:" + hair2DiagDate);
                        Log.e("TAG", "hair3DiagDate:" + hair3DiagDate);

                        long regDateLong = 0;
                        long skinDiagDateLong = 0;
                        long hair2DiagDateLong = 0;
                        long hair3DiagDateLong = 0;

                        // A null date becomes 0, not NULL. A malformed one skips only this
                        // user, whose dates are then left as copied.
                        try {
                            if (regDate != null) {
                                regDateLong = sdfSource.parse(regDate).getTime();
                            }
                            if (skinDiagDate != null) {
                                skinDiagDateLong = sdfSource.parse(skinDiagDate).getTime();
                            }
                            if (hair2DiagDate != null) {
                                hair2DiagDateLong = sdfSource.parse(hair2DiagDate).getTime();
                            }
                            if (hair3DiagDate != null) {
                                hair3DiagDateLong = sdfSource.parse(hair3DiagDate).getTime();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // continue inside a do-while jumps to the moveToNext test, so the loop
                            // still advances to the next user.
                            continue;
                        }

                        ArrayList resultList = new ArrayList();

                        resultList.add(regDateLong);
                        resultList.add(skinDiagDateLong);
                        resultList.add(hair2DiagDateLong);
                        resultList.add(hair3DiagDateLong);
                        llist.put(id, resultList);

                        Log.e("TAG", "convert regDate:" + regDateLong);
                        Log.e("TAG", "convert skinDiagDateLong:" + skinDiagDateLong);
                        Log.e("TAG", "convert hair2DiagDateLong:" + hair2DiagDateLong);
                        Log.e("TAG", "convert hair3DiagDateLong:" + hair3DiagDateLong);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return llist;
    }

    /**
     * Parses diagnosis_date for each row the same way and returns diagnosis_id mapped to epoch
     * milliseconds. A null date maps to 0, and a malformed one leaves the id out of the map.
     */
    private HashMap<Integer, Long> getReplaceDateInfoMapDiagInfo() {
        HashMap<Integer, Long> llist = new HashMap<Integer, Long>();
        Cursor c = null;
        SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            c = mDataBase.query("diagnosisData", null, null, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        int id = c.getInt(c.getColumnIndex("diagnosis_id"));
                        String regDate = c.getString(c.getColumnIndex("diagnosis_date"));
                        Log.e("TAG", "regDate:" + regDate);

                        long regDateLong = 0;

                        if (regDate != null) {
                            try {
                                regDateLong = sdfSource.parse(regDate).getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                                // As in the user version, continue moves on to the next cursor
                                // row.
                                continue;
                            }
                        }
                        llist.put(id, regDateLong);
                        Log.e("TAG", "convert regDate:" + regDateLong);

                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return llist;
    }

    /**
     * Deletes from userInfo every user whose id is not listed; with ids 3 and 7 it runs DELETE
     * from userInfo where user_id NOT IN (3, 7);. Only userInfo is touched, and there is no catch,
     * so an SQL error leaves runExport.
     */
    private void deleteNotInUserInfo(ArrayList<Integer> customerList) {

        ArrayList<String> stringCustomerList = new ArrayList<String>();
        for (int i = 0; i < customerList.size(); i++) {
            stringCustomerList.add(String.valueOf(customerList.get(i)));
        }

        String sqlStr = String.format("DELETE from %s where %s NOT IN (%s);",
                "userInfo",
                "user_id",
                TextUtils.join(", ", stringCustomerList)
        );

        mDataBase.execSQL(sqlStr);
    }

    /**
     * Sets profile_image_data for one user from the file at the item's path. clearBindings leaves
     * the parameter NULL, and it is bound only when the path is non-null and the file exists;
     * otherwise the update writes NULL. The whole file is read into one array sized from
     * File.length(). Errors are printed, and the user is skipped.
     */
    private void insertProfileImageBlob(ExportProfileImageInfo item) {
        Log.e("TAG", "insertProfileImageBlob start");

        SQLiteStatement insertStmt = null;
        String sqlStr = String.format("UPDATE userInfo set profile_image_data = ? where user_id = %d;",
                item.getUserId()
        );
        try {
            insertStmt = mDataBase.compileStatement(sqlStr);
            insertStmt.clearBindings();
            String filePath = item.getImagePath();
            if (filePath != null) {
                File file = new File(filePath);
                if (file.exists()) {
                    InputStream is = new FileInputStream(filePath);
                    byte[] buf = new byte[(int) file.length()];
                    is.read(buf);

                    insertStmt.bindBlob(1, buf);
                    is.close();
                }
            }

            insertStmt.executeUpdateDelete();
            insertStmt.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("TAG", "insertProfileImageBlob end");
    }

    /**
     * Inserts one diagImage row. Index 1 is diag_id, and indexes 2 to 28 follow the column list in
     * order, each filled from the map key of the same name. A key missing from the map, or a path
     * whose file does not exist, leaves that parameter unbound after clearBindings, so the column
     * gets NULL.
     */
    private void insertDiagImageBlob(ExportDiagImageInfo item) {
        SQLiteStatement insertStmt = null;
        // The statement has 28 column names and 28 placeholders. A new column needs a name here,
        // one more ? and a bind index that matches its position.
        String sqlStr = String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                "diagImage",
                "diag_id",
                "sebum_u",
                "sebum_t",
                "sebum_u_diag",
                "sebum_t_diag",
                "pore",
                "pore_diag",
                "melanin",
                "melanin_diag",
                "acne",
                "acne_diag",
                "wrinkle",
                "wrinkle_diag",
                "hemoglobin",
                "hemoglobin_diag",
                "hair_loss_front",
                "hair_loss_temporal",
                "hair_scalp_status",
                "hair_density",
                "hair_density_diag",
                "hair_keratin_of_scalp",
                "hair_keratin_of_scalp_diag",
                "hair_exposure_of_scalp",
                "hair_exposure_of_scalp_diag",
                "hair_thickness",
                "hair_thickness_diag",
                "hair_pore_status",
                "hair_cuticle_status"

        );
        try {
            insertStmt = (mDataBase.compileStatement(sqlStr));
            insertStmt.clearBindings();
            insertStmt.bindLong(1, item.getDiagId());

            HashMap<String, String> desMap = item.getMap();
            makeBlobData(insertStmt, desMap.get("sebum_u"), 2);
            makeBlobData(insertStmt, desMap.get("sebum_t"), 3);
            makeBlobData(insertStmt, desMap.get("sebum_u_diag"), 4);
            makeBlobData(insertStmt, desMap.get("sebum_t_diag"), 5);
            makeBlobData(insertStmt, desMap.get("pore"), 6);
            makeBlobData(insertStmt, desMap.get("pore_diag"), 7);
            makeBlobData(insertStmt, desMap.get("melanin"), 8);
            makeBlobData(insertStmt, desMap.get("melanin_diag"), 9);
            makeBlobData(insertStmt, desMap.get("acne"), 10);
            makeBlobData(insertStmt, desMap.get("acne_diag"), 11);
            makeBlobData(insertStmt, desMap.get("wrinkle"), 12);
            makeBlobData(insertStmt, desMap.get("wrinkle_diag"), 13);
            makeBlobData(insertStmt, desMap.get("hemoglobin"), 14);
            makeBlobData(insertStmt, desMap.get("hemoglobin_diag"), 15);
            makeBlobData(insertStmt, desMap.get("hair_loss_front"), 16);
            makeBlobData(insertStmt, desMap.get("hair_loss_temporal"), 17);
            makeBlobData(insertStmt, desMap.get("hair_scalp_status"), 18);
            makeBlobData(insertStmt, desMap.get("hair_density"), 19);
            makeBlobData(insertStmt, desMap.get("hair_density_diag"), 20);
            makeBlobData(insertStmt, desMap.get("hair_keratin_of_scalp"), 21);
            makeBlobData(insertStmt, desMap.get("hair_keratin_of_scalp_diag"), 22);
            makeBlobData(insertStmt, desMap.get("hair_exposure_of_scalp"), 23);
            makeBlobData(insertStmt, desMap.get("hair_exposure_of_scalp_diag"), 24);
            makeBlobData(insertStmt, desMap.get("hair_thickness"), 25);
            makeBlobData(insertStmt, desMap.get("hair_thickness_diag"), 26);
            makeBlobData(insertStmt, desMap.get("hair_pore_status"), 27);
            makeBlobData(insertStmt, desMap.get("hair_cuticle_status"), 28);

            // Any exception, including a failed insert, is printed, and the diagnosis then gets no
            // diagImage row.
            insertStmt.executeInsert();
            insertStmt.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one imageManagement row from an item read before the table was rebuilt. The
     * diagnosis type is raised by one, as for diagnosisData rows, so a stored 2 becomes 3. date is
     * the epoch-millisecond value, or 0 if the old text was null or malformed.
     */
    private void insertImageManagementBlob(ImageManagementItemInfo item) {
        SQLiteStatement insertStmt = null;
        String sqlStr = String.format("INSERT INTO %s (%s, %s, %s, %s, %s) VALUES (?,?,?,?,?)",
                "imageManagement",
                "user_id",
                "date",
                "mode_name",
                "image",
                "diagnosis_type"

        );
        try {
            insertStmt = (mDataBase.compileStatement(sqlStr));
            insertStmt.clearBindings();
            insertStmt.bindLong(1, item.getUserId());
            insertStmt.bindLong(2, item.getTime());
            // bindString rejects a null mode name with IllegalArgumentException, which the catch
            // below prints, and the row is then not inserted.
            insertStmt.bindString(3, item.getModeName());
            insertStmt.bindLong(5, item.getDiagType() + 1);


            // The picture goes to parameter 4 even though it is bound after 5; only the index
            // matters, not the bind order.
            makeBlobData(insertStmt, item.getFilePath(), 4);

            insertStmt.executeInsert();
            insertStmt.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the whole content of the file at desString as a BLOB at the given parameter index. A
     * null path, a missing file or a read error leaves the parameter as it was, which after
     * clearBindings is NULL. The file is read in one call into an array sized from File.length()
     * cast to int.
     */
    private void makeBlobData(SQLiteStatement insertStmt, String desString, int index) {
        if (desString != null) {
            try {
                Log.e("TAG", "inset file:" + desString);
                File file = new File(desString);
                if (file.exists()) {
                    Log.e("TAG", "inset file exist");
                    InputStream is = null;
                    is = new FileInputStream(desString);
                    byte[] buf = new byte[(int) file.length()];
                    is.read(buf);

                    insertStmt.bindBlob(index, buf);
                    is.close();
                } else {
                    Log.e("TAG", "inset file not exist");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the old imageManagement rows of the kept users (all rows when customerList is null)
     * before the table is dropped. The old layout supplies imagemanagement_id, a text date and an
     * image_path relative to the user's directory, which is joined here into a full path.
     */
    private ArrayList<ImageManagementItemInfo> getExportImageManagementInfoList(ArrayList<Integer> customerList) {
        HashMap<Integer, String> usrDirList = getUserDirectories();
        ArrayList<ImageManagementItemInfo> llist = new ArrayList<ImageManagementItemInfo>();
        Cursor c = null;
        String sqlStr;
        String usrDir;
        try {
            if (customerList == null) {
                sqlStr = String.format("SELECT * FROM %s;",
                        "imageManagement");
            } else {
                ArrayList<String> stringCustomerList = new ArrayList<String>();
                for (int i = 0; i < customerList.size(); i++) {
                    stringCustomerList.add(String.valueOf(customerList.get(i)));
                }

                sqlStr = String.format("SELECT * FROM %s WHERE %s IN (%s);",
                        "imageManagement",
                        "user_id",
                        TextUtils.join(", ", stringCustomerList)
                );
            }

            c = mDataBase.rawQuery(sqlStr, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        int id = c.getInt(c.getColumnIndex("imagemanagement_id"));
                        int userId = c.getInt(c.getColumnIndex("user_id"));
                        String dateStr = c.getString(c.getColumnIndex("date"));
                        SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // A null or malformed date becomes 0, so the row is still kept.
                        long time = 0;
                        if (dateStr != null) {
                            try {
                                Date date = sdfSource.parse(dateStr);
                                time = date.getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        String filePath = c.getString(c.getColumnIndex("image_path"));
                        String modeName = c.getString(c.getColumnIndex("mode_name"));
                        // The type is kept unshifted here; insertImageManagementBlob adds the one.
                        int diagType = c.getInt(c.getColumnIndex("diagnosis_type"));

                        usrDir = usrDirList.get(userId);
                        // With user id 42 and image_path a/b.jpg, the result is that user's
                        // directory, the platform separator, then a/b.jpg.
                        filePath = usrDir + File.separator + filePath;


                        llist.add(new ImageManagementItemInfo(
                                id,
                                userId,
                                filePath,
                                time,
                                modeName,
                                diagType
                        ));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return llist;
    }


    /**
     * Lists each kept user's id with the value of profile_image_path after passing it through
     * Utils.convertPath. It runs after deleteNotInUserInfo, so the IN filter and an unfiltered
     * read select the same users.
     */
    private ArrayList<ExportProfileImageInfo> getExportProfileImageInfoList(ArrayList<Integer> customerList) {
        Log.e("TAG", "getExportProfileImageInfoList start");

        ArrayList<ExportProfileImageInfo> llist = new ArrayList<ExportProfileImageInfo>();
        Cursor c = null;
        String sqlStr;
        try {
            if (customerList == null) {
                sqlStr = String.format("SELECT * FROM %s;",
                        "userInfo");
            } else {
                ArrayList<String> stringCustomerList = new ArrayList<String>();
                for (int i = 0; i < customerList.size(); i++) {
                    stringCustomerList.add(String.valueOf(customerList.get(i)));
                }

                sqlStr = String.format("SELECT * FROM %s WHERE %s IN (%s);",
                        "userInfo",
                        "user_id",
                        TextUtils.join(", ", stringCustomerList)
                );
            }
            Log.e("TAG", "getExportProfileImageInfoList sqlStr:" + sqlStr);

            c = mDataBase.rawQuery(sqlStr, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        int userId = c.getInt(c.getColumnIndex("user_id"));
                        String filePath = c.getString(c.getColumnIndex("profile_image_path"));
                        filePath = Utils.convertPath(filePath);
                        llist.add(new ExportProfileImageInfo(
                                userId,
                                filePath
                        ));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            Log.e("TAG", "getExportProfileImageInfoList Exception before");
            ex.printStackTrace();
            Log.e("TAG", "getExportProfileImageInfoList Exception after");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Log.e("TAG", "getExportProfileImageInfoList end");
        return llist;
    }


    /**
     * Pairs a user id with the profile image file path to read for it; built by
     * getExportProfileImageInfoList and consumed by insertProfileImageBlob.
     */
    private class ExportProfileImageInfo {
        int userId;
        String imagePath;

        public ExportProfileImageInfo(int userId, String imagePath) {
            this.userId = userId;
            this.imagePath = imagePath;
        }

        public int getUserId() {
            return userId;
        }

        public String getImagePath() {
            return imagePath;
        }
    }

    /**
     * Pairs a diagnosis id with a map from a diagImage column name, such as sebum_u or
     * hair_density_diag, to an image file path. Keys absent from the map become NULL columns.
     */
    private class ExportDiagImageInfo {
        int diagId;
        HashMap<String, String> map;

        public ExportDiagImageInfo(int diagId, HashMap<String, String> map) {
            this.diagId = diagId;
            this.map = map;
        }

        public int getDiagId() {
            return diagId;
        }

        public HashMap<String, String> getMap() {
            return map;
        }
    }

    /**
     * One old imageManagement row held in memory across the table rebuild. filePath is already
     * joined to the user's directory, time is epoch milliseconds or 0, and diagType is the old,
     * unshifted type.
     */
    private class ImageManagementItemInfo {
        private int id;
        private int userId;
        private String filePath;
        private long time;
        private String modeName;
        private int diagType;


        public ImageManagementItemInfo(int id, int userId, String filePath, long time, String modeName, int diagType) {
            this.id = id;
            this.userId = userId;
            this.filePath = filePath;
            this.time = time;
            this.modeName = modeName;
            this.diagType = diagType;

        }

        public int getId() {
            return id;
        }

        public int getUserId() {
            return userId;
        }

        public String getFilePath() {
            return filePath;
        }


        public long getTime() {
            return time;
        }

        public String getModeName() {
            return modeName;
        }

        public int getDiagType() {
            return diagType;
        }


    }
}
