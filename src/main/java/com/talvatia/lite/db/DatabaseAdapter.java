/*
 * Wraps one writable SQLite database and converts rows of the userInfo, groupInfo, diagnosisData
 * and imageManagement tables into JSON objects and lists, and caller values into inserts, updates
 * and deletes. Every query and write goes through mDb, which only open() sets, so open() must run
 * first and close() releases both the handle and its helper. Image lists merge two sources, the
 * images embedded in each diagnosis row's JSON and the separately stored imageManagement rows, and
 * sort them newest first. importDatabase copies an external database in a fixed order: groups,
 * users, diagnoses, diagnosis images, then managed images. It passes old-to-new id maps and
 * directory maps through importShareData so later steps can remap ids. The Handler is sent codes 0
 * to 4 as the group, user, skin, hair2 and hair3 phases start, and 6 at the very end.
 */
package com.talvatia.lite.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;

import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance creates one DataBaseHelper when it is constructed and keeps it; mDb stays null
 * until open() runs, so calling any reader or writer before open() dereferences a null field.
 */
public class DatabaseAdapter {

    private static final String TAG = "DatabaseAdapter";
    private final Context mContext;
    /**
     * Assigned only by open() and shared by every query, insert, update and delete below.
     */
    private SQLiteDatabase mDb;
    private DataBaseHelper mDbHelper;
    /**
     * Passed to every ImportDBHelper created during an import; it is 10000 when the one-argument
     * constructor is used.
     */
    private int mVersion;
    /**
     * Recreated at the start of each importDatabase run and holds the id and directory maps that
     * one import step produces and a later step reads; it is null until the first import.
     */
    ImportDBShareData importShareData;
    /**
     * Used by the getImageList comparator to parse DateTime strings; a stored date that does not
     * follow this year-month-day hour:minute:second pattern makes that comparison fall back to
     * "equal".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Uses the fixed import version 10000; use the other constructor when the source database
     * needs a different version for ImportDBHelper.
     */
    public DatabaseAdapter(Context context) {
        this.mContext = context;
        mDbHelper = new DataBaseHelper(mContext);
        mVersion = 10000;
    }

    /**
     * Same as the one-argument constructor, except that the caller picks the version later handed
     * to each ImportDBHelper.
     */
    public DatabaseAdapter(Context context, int version) {
        this.mContext = context;
        mDbHelper = new DataBaseHelper(mContext);
        mVersion = version;
    }

    // DB Open
    public DatabaseAdapter open() throws SQLException {
        try {
            // The helper is opened before a handle is requested from it; returning this lets a
            // caller chain, for example new DatabaseAdapter(ctx).open().getUserList().
            mDbHelper.open();
            mDb = mDbHelper.getWritableDatabase();

            return this;
        } catch (SQLException mSQLException) {
            // The failure is logged and rethrown, so a caller never receives an adapter whose mDb
            // was left unset.
            Log.e(TAG, "open >>" + mSQLException.toString());
            throw mSQLException;
        }
    }

    // DB Close
    public void close() {
        // The handle is closed before the helper; mDb keeps pointing at the closed database
        // afterwards, so open() must be called again before this adapter is reused.
        mDb.close();
        mDbHelper.close();
    }

    public DatabaseAdapter createDatabase() throws SQLException {

        return this;
    }

    /**
     * Reads the one userInfo row for userId into a JSONObject; a missing row and a failed read
     * both return an empty object, never null, so the caller cannot tell them apart. Unlike
     * getUserList, it leaves out skin_type.
     */
    public JSONObject getUser(int userId) {
        Cursor mCursor = null;
        try {

            String selection = "user_id" + " = " + userId;
            mCursor = mDb.query(
                    "userInfo", null, selection, null, null, null, null);

            // Only the first matching row is read; the empty-object return also covers a null
            // cursor.
            if (mCursor == null || !mCursor.moveToFirst()) {
                if (mCursor != null) {
                    mCursor.close();
                }
                return new JSONObject();
            }

            JSONObject userObject = new JSONObject();
            String[] strings = {
                    "user_id",
                    "profile_image_path",
                    "age",
                    "gender",
                    "email",
                    "registered_date",
                    "memo",
                    "last_diagnosis_date",
                    "last_hair_diagnosis_date",
                    "last_hair3_diagnosis_date",
                    "customer_dir_path",
                    "group_id",
            };
            for (String str : strings) {
                // Every column is read as a string, so age, gender and group_id come back as text;
                // a NULL column gives a null value, and org.json's put with null removes the key,
                // so such fields are simply absent.
                userObject.put(str, mCursor.getString(mCursor.getColumnIndex(str)));
            }

            String[] names = {
                    "name",
                    "first_name",
                    "last_name"
            };

            for (String name : names) {
                // The three name columns hold URL-encoded text; decodeName turns NULL into "", so
                // these three keys are always present, unlike the fields above.
                String encode = mCursor.getString(mCursor.getColumnIndex(name));
                userObject.put(name, decodeName(encode));
            }

            mCursor.close();

            return userObject;
        } catch (Exception e) {
            Log.e(TAG, "getUserList >>" + e.toString());
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return new JSONObject();
    }

    // Groups user ids into pages that each hold about 1000 diagnoses
    public ArrayList<ArrayList> getUserIds() {
        // The outer list holds the pages, and each page is a list of user ids in cursor order; a
        // page is attached before it is filled, so the ids added later still appear in it.
        ArrayList<ArrayList> ModeArray = new ArrayList<ArrayList>();
        ArrayList<Integer> idArray = new ArrayList<Integer>();
        try {
            // Each userInfo row comes with a correlated subquery that counts its diagnosisData
            // rows as diag_count; a user with no diagnoses counts 0.
            String sql = String.format("SELECT %s, " +
                            "(SELECT count(*) FROM %s where %s.[%s]=%s.[%s]) as diag_count FROM %s;",
                    "user_id",
                    "diagnosisData",
                    "diagnosisData",
                    "user_id",
                    "userInfo",
                    "user_id",
                    "userInfo");
            Cursor mCursor = mDb.rawQuery(sql, null);
            // A null cursor returns the empty page list, the same result as an empty userInfo
            // table.
            if (mCursor == null) {
                return ModeArray;
            }

            // count sums the diagnoses of the current page. When it reaches 1000 the page is
            // closed, so a page can run over 1000: counts 600 and 500 put both users in one page
            // totalling 1100, and the next user opens a new page.
            int count = 0;
            boolean newUser = true;
            if (mCursor.moveToFirst()) {
                do {
                    // A fresh page is attached only when an id is about to go into it, so when the
                    // last row closes a page, the new empty list is never added to the result.
                    if (newUser) {
                        ModeArray.add(idArray);
                    }

                    int userId = mCursor.getInt(mCursor.getColumnIndex("user_id"));
                    int diagCount = mCursor.getInt(mCursor.getColumnIndex("diag_count"));
                    Log.e(TAG, "diagCount:" + diagCount);
                    idArray.add(userId);
                    count += diagCount;
                    if (count >= 1000) {
                        idArray = new ArrayList<Integer>();
                        count = 0;
                        newUser = true;
                    } else {
                        newUser = false;
                    }
                } while (mCursor.moveToNext());
            }

            mCursor.close();
        } catch (Exception e) {
            // An exception leaves the pages built so far in place, and that partial list is
            // returned.
            Log.e(TAG, "getDiagCountByUser >>" + e.toString());
        }
        return ModeArray;
    }

    /**
     * Turns the image entries embedded in each diagnosis row's JSON into flat image objects with
     * DateTime, IsDiagImage true, Name and ImagePath, optionally filtered by mode name. A
     * hair-loss entry can carry two paths, and this method splits it into separate front and
     * temporal images.
     */
    private JSONArray getImageListFromDiagData(
            int userId, int diagType, String modeName) {
        Cursor mCursor = null;
        try {

            // Selects the rows of one user and one diagnosis type; both values are ints formatted
            // with %d.
            String sql = String.format("SELECT * FROM %s WHERE %s=%d and %s=%d",
                    "diagnosisData",
                    "user_id", userId,
                    "diagnosis_type", diagType);

            Log.v("USER", "sql : " + sql);
            mCursor = mDb.rawQuery(sql, null);

            JSONArray imageList = new JSONArray();
            if (mCursor == null) {
                return imageList;
            }

            if (mCursor.moveToFirst()) {
                do {
                    String diagnosisDateStr = mCursor.getString(
                            mCursor.getColumnIndex("diagnosis_date"));
                    String diagnosisDataStr = mCursor.getString(
                            mCursor.getColumnIndex("diagnosis_data"));

                    // HairLossFront and HairLossTemporal both live in one stored entry named
                    // HairLoss, so either filter searches for HairLoss. modeNameStr is the name to
                    // match, while modeName is kept to tell which half was requested.
                    String modeNameStr = null;
                    if (modeName != null) {
                        modeNameStr = modeName;
                        if (modeName.equalsIgnoreCase("HairLossFront") ||
                                modeName.equalsIgnoreCase("HairLossTemporal")) {
                            modeNameStr = "HairLoss";
                        }
                    }

                    // diagnosis_data must be a JSON array. A row that fails to parse, or an entry
                    // that has no "Name", is skipped and the other images are kept.
                    JSONArray diagImageList;
                    try {
                        diagImageList = new JSONArray(diagnosisDataStr);
                    } catch (Exception e) {
                        Log.e(TAG, "getImageListFromDiagData >>" + e.toString());
                        continue;
                    }
                    // Set for every entry that gets past the filter below before it is read, so a
                    // value left over from an earlier entry is never used.
                    String imageName = null;
                    for (int i = 0; i < diagImageList.length(); i++) {
                        JSONObject diagImageObject = diagImageList.optJSONObject(i);
                        if (diagImageObject == null || !diagImageObject.has("Name")) {
                            continue;
                        }
                        JSONObject image = new JSONObject();
                        String name = diagImageObject.getString("Name");
                        String path = null;
                        String path2 = null;
                        // With no filter, each named entry is taken under its own name. With a
                        // filter, only entries whose Name equals modeNameStr, ignoring case, are
                        // taken, and they are labelled with the requested modeName: a
                        // HairLossFront filter matches entry HairLoss, and imageName becomes
                        // HairLossFront.
                        if (modeNameStr == null) {
                            imageName = diagImageObject.getString("Name");
                            try {
                                // A missing ImagePath or ImagePath2 makes getString throw
                                // JSONException; it is logged and that path stays null, so one
                                // missing key does not drop the entry.
                                path = diagImageObject.getString("ImagePath");
                            } catch (Exception e) {
                                Log.e(TAG, "getImageListFromDiagData >>" + e.toString());
                            }
                            // Hair
                            try {
                                path2 = diagImageObject.getString("ImagePath2");
                            } catch (Exception e) {
                                Log.e(TAG, "getImageListFromDiagData >>" + e.toString());
                            }
                        } else {
                            if (name.equalsIgnoreCase(modeNameStr)) {
                                imageName = modeName;
                                try {
                                    path = diagImageObject.getString("ImagePath");
                                } catch (Exception e) {
                                    Log.e(TAG, "getImageListFromDiagData >>" + e.toString());
                                }
                                // Hair
                                try {
                                    path2 = diagImageObject.getString("ImagePath2");
                                } catch (Exception e) {
                                    Log.e(TAG, "getImageListFromDiagData >>" + e.toString());
                                }
                            } else {
                                continue;
                            }
                        }

                        image.put("DateTime", diagnosisDateStr);
                        image.put("IsDiagImage", true);
                        // Hair-loss names take the split branch when at least one of the two paths
                        // exists; every other name needs ImagePath to be listed at all.
                        if ((path != null || path2 != null)
                                && (imageName.equalsIgnoreCase("HairLoss") ||
                                imageName.equalsIgnoreCase("HairLossFront") ||
                                imageName.equalsIgnoreCase("HairLossTemporal"))) {
                            // An entry named HairLoss yields up to two images, ImagePath as
                            // HairLossFront and ImagePath2 as HairLossTemporal, each in its own
                            // new object; the prepared image object is not added in this case.
                            if (imageName.equalsIgnoreCase("HairLoss")) {
                                if (path != null) {
                                    JSONObject frontObject = new JSONObject();
                                    frontObject.put("DateTime", diagnosisDateStr);
                                    frontObject.put("IsDiagImage", true);
                                    frontObject.put(
                                            "Name",
                                            "HairLossFront");
                                    frontObject.put(
                                            "ImagePath",
                                            path);
                                    imageList.put(frontObject);
                                }
                                if (path2 != null) {
                                    JSONObject temporalObject = new JSONObject();
                                    temporalObject.put("DateTime", diagnosisDateStr);
                                    temporalObject.put("IsDiagImage", true);
                                    temporalObject.put(
                                            "Name",
                                            "HairLossTemporal");
                                    temporalObject.put(
                                            "ImagePath", path2);
                                    imageList.put(temporalObject);
                                }
                            } else if (imageName.equalsIgnoreCase("HairLossFront")) {
                                if (path != null) {
                                    image.put(
                                            "Name",
                                            "HairLossFront");

                                    image.put(
                                            "ImagePath",
                                            path);
                                    imageList.put(image);
                                }

                            } else if (imageName.equalsIgnoreCase("HairLossTemporal")) {
                                if (path2 != null) {
                                    image.put(
                                            "Name",
                                            "HairLossTemporal");

                                    image.put(
                                            "ImagePath", path2);
                                    imageList.put(image);
                                }
                            }
                        } else if (path != null &&
                                !imageName.equalsIgnoreCase("Sebum_U") &&
                                !imageName.equalsIgnoreCase("Sebum_T")) {
                            image.put("Name", imageName);

                            image.put("ImagePath", path);
                            imageList.put(image);
                        }
                    }
                } while (mCursor.moveToNext());
            }

            mCursor.close();

            return imageList;
        } catch (Exception e) {
            Log.e(TAG, "getDiagnosisList >>" + e.toString());
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return new JSONArray();
    }

    /**
     * Lists separately stored images for one user and diagnosis type. Each row becomes an object
     * with Id, DateTime, ImagePath, Name and IsDiagImage false, so callers can tell these images
     * from diagnosis images and use Id with deleteImagemanagement.
     */
    private JSONArray getImageListFromImageManagement(
            int userId, int diagType, String modeName) {
        Cursor mCursor = null;
        try {

            String sql;
            String[] selectionArgs = null;
            // A null modeName lists every mode; otherwise mode_name must equal modeName, which is
            // passed as a bound argument rather than formatted into the SQL.
            if (modeName == null) {
                sql = String.format("SELECT * FROM %s WHERE %s=%d and %s=%d",
                        "imageManagement",
                        "user_id", userId,
                        "diagnosis_type", diagType);
            } else {
                sql = String.format("SELECT * FROM %s WHERE %s=%d and %s=%d and %s=?",
                        "imageManagement",
                        "user_id", userId,
                        "diagnosis_type", diagType,
                        "mode_name");
                selectionArgs = new String[]{modeName};
            }

            Log.v("USER", "sql : " + sql);
            mCursor = mDb.rawQuery(sql, selectionArgs);

            JSONArray imageList = new JSONArray();
            if (mCursor == null) {
                return imageList;
            }

            if (mCursor.moveToFirst()) {
                do {
                    int imageIdInt = mCursor.getInt(mCursor.getColumnIndex("imagemanagement_id"));
                    String timeStr = mCursor.getString(mCursor.getColumnIndex("date"));
                    String ImagePathStr = mCursor.getString(mCursor.getColumnIndex("image_path"));
                    String modeNameStr = mCursor.getString(mCursor.getColumnIndex("mode_name"));

                    JSONObject image = new JSONObject();
                    image.put("Id", imageIdInt);
                    image.put("DateTime", timeStr);
                    image.put("ImagePath", ImagePathStr);
                    image.put("Name", modeNameStr);
                    image.put("IsDiagImage", false);
                    imageList.put(image);
                } while (mCursor.moveToNext());
            }

            mCursor.close();

            return imageList;
        } catch (Exception e) {
            Log.e(TAG, "getDiagnosisList >>" + e.toString());
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return new JSONArray();
    }

    /**
     * Counts every imageManagement row, for all users, by stepping through the cursor. A null
     * cursor returns 0, and an exception returns the number of rows counted before it occurred.
     */
    private int getImageManagementCount() {
        int count = 0;
        try {
            Cursor mCursor;

            String sql = String.format("SELECT * FROM %s", "imageManagement");

            Log.v("USER", "sql : " + sql);
            mCursor = mDb.rawQuery(sql, null);

            if (mCursor == null) {
                return count;
            }

            if (mCursor.moveToFirst()) {
                do {
                    count++;
                } while (mCursor.moveToNext());
            }

            mCursor.close();

            return count;
        } catch (Exception e) {
            Log.e(TAG, "getDiagnosisList >>" + e.toString());
        }
        return count;
    }

    /**
     * Combines both image sources for the same user, type and filter, with diagnosis images first
     * and managed images after them, then sorts the combined list in place.
     */
    public ArrayList<JSONObject> getImageList(int userId, int diagType, String modeName) {
        JSONArray fromDiagData = getImageListFromDiagData(
                userId, diagType, modeName);
        JSONArray fromImageManagement = getImageListFromImageManagement(
                userId, diagType, modeName);
        ArrayList<JSONObject> imageList = new ArrayList<JSONObject>();
        try {
            for (int i = 0; i < fromDiagData.length(); i++) {
                imageList.add((JSONObject) fromDiagData.get(i));
            }

            for (int i = 0; i < fromImageManagement.length(); i++) {
                imageList.add((JSONObject) fromImageManagement.get(i));
            }
        } catch (Exception e) {
            Log.e(TAG, "getImageList >>" + e.toString());
        }

        // Newer DateTime comes first. Equal times order by ascending Utils.getModeNameIndex of
        // Name, so two images at the same time with indexes 3 and 1 sort as 1 then 3. A missing
        // key or unparsable date makes the pair compare as 0, and since Collections.sort is
        // stable, such pairs keep their merged order.
        Collections.sort(
                imageList,
                new Comparator<JSONObject>() {

                    @Override
                    public int compare(JSONObject src, JSONObject des) {
                        try {
                            String srcDate = src.getString(
                                    "DateTime");
                            String desDate = des.getString(
                                    "DateTime");
                            Date fir = dateFormat.parse(srcDate);
                            Date sec = dateFormat.parse(desDate);
                            if (fir.getTime() > sec.getTime()) {
                                return -1;
                            } else if (fir.getTime() == sec.getTime()) {
                                int srcIndex = Utils.getModeNameIndex(src.getString(
                                        "Name"));
                                int desIndex = Utils.getModeNameIndex(des.getString(
                                        "Name"));
                                if (srcIndex > desIndex) {
                                    return 1;
                                } else if (srcIndex == desIndex) {
                                    return  0;
                                } else {
                                    return -1;
                                }
                            } else {
                                return  1;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "getImageList sort>>" + e.toString());
                        }
                        return  0;
                    }

                }
        );

        return imageList;
    }

    /** A null name column reads as "", and text that is not URL-encoded reads as stored. */
    private static String decodeName(String encode) {
        if (encode == null) {
            return "";
        }
        try {
            // URLDecoder.decode turns + into a space and %XX sequences into characters, so a%20b
            // and a+b both read as "a b"; a % not followed by two hex digits throws
            // IllegalArgumentException, which is caught below.
            return URLDecoder.decode(encode);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "decodeName >>" + e.toString());
            return encode;
        }
    }

    /**
     * Returns every userInfo row as an object shaped like getUser's result plus skin_type; an
     * empty table gives an empty array, and any exception discards all rows and returns an empty
     * array.
     */
    public JSONArray getUserList() {
        Cursor mCursor = null;
        try {

            String sql = String.format("SELECT * FROM %s", "userInfo");

            mCursor = mDb.query("userInfo", null, null, null, null, null, null);

            JSONArray userInfoList = new JSONArray();
            if (mCursor == null) {
                return userInfoList;
            }

            if (mCursor.moveToFirst()) {
                do {
                    JSONObject userObject = new JSONObject();
                    String[] strings = {
                            "user_id",
                            "profile_image_path",
                            "age",
                            "gender",
                            "email",
                            "registered_date",
                            "memo",
                            "last_diagnosis_date",
                            "last_hair_diagnosis_date",
                            "last_hair3_diagnosis_date",
                            "customer_dir_path",
                            "group_id",
                            "skin_type",
                    };
                    for (String s : strings) {
                        String value = mCursor.getString(mCursor.getColumnIndex(s));
                        Log.v("LI", "str : " + s + ", value : " + value);
                        // As in getUser, a NULL column becomes an absent key in the JSON object
                        // rather than a null value.
                        userObject.put(s, value);
                    }

                    String[] names = {
                            "name",
                            "first_name",
                            "last_name"
                    };

                    for (String name : names) {
                        String encode = mCursor.getString(mCursor.getColumnIndex(name));
                        userObject.put(name, decodeName(encode));
                    }

                    userInfoList.put(userObject);
                } while (mCursor.moveToNext());
            }

            mCursor.close();

            return userInfoList;
        } catch (Exception e) {
            Log.e(TAG, "getUserList >>" + e.toString());
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return new JSONArray();
    }

    /**
     * Lists groups sorted by group_name in ascending order. For each group, a correlated subquery
     * counts the users whose group_id matches, so a group with no users reports 0.
     */
    public JSONArray getGroupList() {
        try {
            Cursor mCursor;

            String sql = String.format("SELECT %s.*, " +
                    "(SELECT COUNT(*) from %s where %s.[%s]=%s.[%s]) as %s" +
                    " FROM %s ORDER BY %s ASC;",
                    "groupInfo",
                    "userInfo",
                    "userInfo",
                    "group_id",
                    "groupInfo",
                    "group_id",
                    "customer_count",
                    "groupInfo",
                    "group_name");

            mCursor = mDb.rawQuery(sql, null);
            JSONArray groupArray = new JSONArray();
            if (mCursor == null) {
                return groupArray;
            }

            if (mCursor.moveToFirst()) {
                do {
                    JSONObject groupItem = new JSONObject();
                    // group_id is read with getString, so it goes into the JSON object as text,
                    // while customer_count goes in as a number.
                    String group_id = mCursor.getString(
                            mCursor.getColumnIndex("group_id"));
                    groupItem.put("group_id", group_id);
                    String group_name = mCursor.getString(
                            mCursor.getColumnIndex("group_name"));
                    groupItem.put("group_name", group_name);
                    int customerCount = mCursor.getInt(
                            mCursor.getColumnIndex("customer_count"));
                    if (customerCount >= 0) {
                        groupItem.put("customer_count", customerCount);
                    } else {
                        groupItem.put("customer_count", 0);
                    }
                    groupArray.put(groupItem);
                } while (mCursor.moveToNext());
            }

            mCursor.close();
            return groupArray;
        } catch (Exception e) {
            // Any failure prints the stack trace and returns an empty array, which looks the same
            // as having no groups.
            e.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * Collects every group_name in the order the cursor returns them, with no sorting. The import
     * uses this list to detect name clashes; on an exception, the names read so far are returned.
     */
    public ArrayList<String> getGroupNameList() {
        ArrayList<String> groupNameArray = new ArrayList<String>();
        try {
            Cursor mCursor;

            mCursor = mDb.query(
                    "groupInfo", null, null, null, null, null, null);
            JSONArray groupArray = new JSONArray();
            if (mCursor == null) {
                return groupNameArray;
            }

            if (mCursor.moveToFirst()) {
                do {
                    String group_name = mCursor.getString(
                            mCursor.getColumnIndex("group_name"));
                    groupNameArray.add(group_name);
                } while (mCursor.moveToNext());
            }

            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNameArray;
    }

    /**
     * Returns the name of the group with groupId, or null when no row matches, the cursor is null
     * or the query throws.
     */
    public String getGroupName(int groupId) {
        try {
            Cursor mCursor;

            String[] cols = {
                    "group_name",
            };
            String selection = "group_id" + " = " + groupId;
            mCursor = mDb.query(
                    "groupInfo", cols, selection, null, null, null, null);
                String name = null;
                if (mCursor != null) {
                    if (mCursor.moveToFirst()) {
                        // Column 0 is group_name because it is the only column in the projection.
                        name = mCursor.getString(0);
                    }
                    mCursor.close();
                }
            return name;
        } catch (Exception e) {
            Log.e(TAG, "getGroupList >>" + e.toString());
        }
        return null;
    }

    /**
     * Returns the diagnosisData row with the greatest diagnosis_date across all users and types,
     * or null when there is none or the read fails. The other single-row readers here return an
     * empty object instead, so callers must check for null.
     */
    public JSONObject getLastDiagnosis() {
        Cursor mCursor = null;
        try {
            // diagnosis_date is compared as stored; for text in the year-first format the import
            // writes, text order matches time order.
            String sql = String.format("SELECT * FROM %s order by %s DESC LIMIT 1;",
                    "diagnosisData", "diagnosis_date");
            Log.v("FKFK", "sql : " + sql);
            mCursor = mDb.rawQuery(sql, null);
            Log.v("FKFK", "len : " + mCursor.getCount());

            if (mCursor == null || !mCursor.moveToFirst()) {
                if (mCursor != null) {
                    mCursor.close();
                }
                return null;
            }

            JSONObject userObject = new JSONObject();
            Log.v("KFKF", "obj : " + userObject);
            String[] strings = {
                    "diagnosis_type",
                    "diagnosis_date",
                    "diagnosis_data",
                    "diagnosis_id",
                    "user_id",
            };
            for (String s : strings) {
                userObject.put(s, mCursor.getString(mCursor.getColumnIndex(s)));
            }

            mCursor.close();

            return userObject;
        } catch (Exception e) {
            Log.e(TAG, "getDiagnosisList >>" + e.toString());
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return null;
    }

    /**
     * Returns every diagnosis of one type for one user, each as five string fields; diagnosis_data
     * stays the raw JSON text. Note that the parameters are in the order type, then user.
     */
    public JSONArray getDiagnosisList(int diagType, int userId) {
        try {
            Cursor mCursor;

            String sql = String.format(
                    "SELECT * FROM %s where diagnosis_type = %d and user_id = %d;",
                    "diagnosisData",
                    diagType, userId);
            Log.v("USER", "sql : " + sql);
            mCursor = mDb.rawQuery(sql, null);

            JSONArray histogramList = new JSONArray();
            if (mCursor == null) {
                return histogramList;
            }
            // Each row gets a new object, so entries in the returned array share no state with
            // each other.
            if (mCursor.moveToFirst()) {
                do {
                    JSONObject histogramObject = new JSONObject();
                    String[] strings = {
                            "diagnosis_type",
                            "diagnosis_date",
                            "diagnosis_data",
                            "diagnosis_id",
                            "user_id",
                    };
                    for (String s : strings) {
                        histogramObject.put(s, mCursor.getString(mCursor.getColumnIndex(s)));
                    }

                    histogramList.put(histogramObject);
                } while (mCursor.moveToNext());
            }

            mCursor.close();

            return histogramList;
        } catch (Exception e) {
            Log.e(TAG, "getDiagnosisList >>" + e.toString());
        }
        return new JSONArray();
    }

    /**
     * Looks up one diagnosis by type, user and id together; if any of the three does not match, or
     * a read fails, the result is an empty object.
     */
    public JSONObject getDiagnosis(int diagType, int userId, int diagId) {
        Cursor mCursor = null;
        try {
            String sql = String.format(
                    "SELECT * FROM %s where diagnosis_type = %d and user_id = %d  and diagnosis_id = %d;",
                    "diagnosisData", diagType, userId, diagId);
            Log.v("USER", "sql : " + sql);
            mCursor = mDb.rawQuery(sql, null);

            JSONArray histogramList = new JSONArray();
            if (mCursor == null) {
                return new JSONObject();
            }

            if (mCursor.moveToFirst()) {
                JSONObject histogramObject = new JSONObject();
                String[] strings = {
                        "diagnosis_type",
                        "diagnosis_date",
                        "diagnosis_data",
                        "diagnosis_id",
                        "user_id",
                };
                for (String s : strings) {
                    histogramObject.put(s, mCursor.getString(mCursor.getColumnIndex(s)));
                }

                // The first matching row is returned at once, and the cursor is closed on this
                // path as well as on the fall-through path below.
                mCursor.close();

                return histogramObject;
            }

            mCursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getDiagnosisList >>" + e.toString());
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return new JSONObject();
    }

    // User information
    public long addUserInfo(
            String path,
            String firstName,
            String lastName,
            String name,
            int age,
            int gender,
            String email,
            String memo,
            int groupId,
            String degree,
            int skinType,
            String registeredDate) {
        ContentValues mContentValue;
        long result;
        try {
            // Builds the new userInfo row from the arguments. customer_dir_path is always written
            // empty, and the last-diagnosis date columns are not written at all. The new row id is
            // returned, or -1 when insert reports failure.
            mContentValue = new ContentValues();
            mContentValue.put("profile_image_path", path);
            mContentValue.put("first_name", firstName);
            mContentValue.put("last_name", lastName);
            mContentValue.put("name", name);
            mContentValue.put("age", age);
            mContentValue.put("gender", gender);
            mContentValue.put("email", email);
            mContentValue.put("memo", memo);
            mContentValue.put("group_id", groupId);
            mContentValue.put("customer_dir_path", "");
            mContentValue.put("skin_type", skinType);
            mContentValue.put("registered_date", registeredDate);
            result = mDb.insert("userInfo", null, mContentValue);
        } catch (SQLException mSQLException) {
            // A thrown SQLException is logged and rethrown, so callers see it as an exception
            // rather than as a -1 result.
            Log.e(TAG, "addUser >>" + mSQLException.toString());
            throw mSQLException;
        }
        if (result != -1) {
            return result;
        }

        return -1;
    }

    /**
     * Same insert as the overload above, plus the three last-diagnosis date columns; the user
     * import uses it to carry those dates across, and null arguments are stored as NULL.
     */
    public long addUserInfo(
            String path,
            String firstName,
            String lastName,
            String name,
            int age,
            int gender,
            String email,
            String memo,
            int groupId,
            String degree,
            int skinType,
            String registeredDate,
            String skinLastDate, String hairLastDate, String hair3LastDate) {
        ContentValues mContentValue;
        long result;
        try {
            mContentValue = new ContentValues();
            mContentValue.put("profile_image_path", path);
            mContentValue.put("first_name", firstName);
            mContentValue.put("last_name", lastName);
            mContentValue.put("name", name);
            mContentValue.put("age", age);
            mContentValue.put("gender", gender);
            mContentValue.put("email", email);
            mContentValue.put("memo", memo);
            mContentValue.put("group_id", groupId);
            mContentValue.put("customer_dir_path", "");
            mContentValue.put("skin_type", skinType);
            mContentValue.put("registered_date", registeredDate);
            // Logs the incoming dates at error level before they are stored.
            Log.e("TAG", "regDate:" + registeredDate);
            Log.e("TAG", "addUserInfo:" + skinLastDate);
            mContentValue.put("last_diagnosis_date", skinLastDate);
            mContentValue.put("last_hair_diagnosis_date", hairLastDate);
            mContentValue.put("last_hair3_diagnosis_date", hair3LastDate);
            result = mDb.insert("userInfo", null, mContentValue);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "addUser >>" + mSQLException.toString());
            throw mSQLException;
        }
        if (result != -1) {
            return result;
        }

        return -1;
    }

    public boolean addImageManagement(int userId, String date, String modeName,
                                      String imageFileUri, int diagType) {
        ContentValues mContentValue;
        long result;
        try {
            // Stores one managed image for a user. It returns true when insert produces a row id;
            // that id is not returned, so callers read it back later as Id from getImageList.
            mContentValue = new ContentValues();
            mContentValue.put("user_id", userId);
            mContentValue.put("date", date);
            mContentValue.put("mode_name", modeName);
            mContentValue.put("image_path", imageFileUri);
            mContentValue.put("diagnosis_type", diagType);
            result = mDb.insert("imageManagement", null, mContentValue);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "addImagemanagement >>" + mSQLException.toString());
            throw mSQLException;
        }

        return result != -1;
    }

    public long addGroup(String groupName) {
        ContentValues mContentValue;
        long result;
        try {
            // Inserts a group and returns the new group_id, or -1 if insert fails;
            // insertGroupInfoTable casts this value to int and records it as the new id.
            mContentValue = new ContentValues();
            mContentValue.put("group_name", groupName);
            result = mDb.insert("groupInfo", null, mContentValue);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "addUser >>" + mSQLException.toString());
            throw mSQLException;
        }

        return result;
    }

    // Skin info
    public boolean addSkinDiagnosis(
            int userId, JSONArray diagData) {
        ContentValues mContentValue;
        long result;
        try {
            // diagnosis_type 0 marks a skin diagnosis, and the JSON array is stored as its text
            // form. Because this overload writes no diagnosis_date, that column gets whatever the
            // table supplies.
            mContentValue = new ContentValues();
            mContentValue.put("user_id", userId);
            mContentValue.put("diagnosis_type", 0);
            mContentValue.put("diagnosis_data", diagData.toString());
            result = mDb.insert("diagnosisData", null, mContentValue);

        } catch (SQLException mSQLException) {
            Log.e(TAG, "addSkinDiagnosis >>" + mSQLException.toString());
            throw mSQLException;
        }

        return result != -1;
    }

    public boolean addSkinDiagnosis(
            int userId, JSONArray diagData, String diagTime) {
        ContentValues mContentValue;
        long result;
        try {
            // Same as the previous overload, but diagnosis_date is written from diagTime, which
            // the import formats as year-month-day hour:minute:second so it sorts and parses like
            // the other dates.
            mContentValue = new ContentValues();
            mContentValue.put("user_id", userId);
            mContentValue.put("diagnosis_type", 0);
            mContentValue.put("diagnosis_data", diagData.toString());
            mContentValue.put("diagnosis_date", diagTime);
            result = mDb.insert("diagnosisData", null, mContentValue);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "addSkinDiagnosis >>" + mSQLException.toString());
            throw mSQLException;
        }

        return result != -1;
    }

    // Hair info
    public boolean addHair2Diagnosis(
            int userId, JSONArray diagData) {
        ContentValues mContentValue;
        long result;
        try {
            // diagnosis_type 1 marks this kind; the import fills it from the source list requested
            // with argument 2. The new row id is logged at verbose level.
            mContentValue = new ContentValues();
            mContentValue.put("user_id", userId);
            mContentValue.put("diagnosis_type", 1);
            mContentValue.put("diagnosis_data", diagData.toString());
            result = mDb.insert("diagnosisData", null, mContentValue);
            Log.v("USER", "add hair2.. id : " + result);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "addHairDiagnosis >>" + mSQLException.toString());
            throw mSQLException;
        }

        return result != -1;
    }

    public boolean addHair2Diagnosis(
            int userId, JSONArray diagData, String diagDate) {
        ContentValues mContentValue;
        long result;
        try {
            // Type-1 insert with an explicit diagnosis_date, used when an import keeps each
            // diagnosis's original time.
            mContentValue = new ContentValues();
            mContentValue.put("user_id", userId);
            mContentValue.put("diagnosis_type", 1);
            mContentValue.put("diagnosis_data", diagData.toString());
            mContentValue.put("diagnosis_date", diagDate);
            result = mDb.insert("diagnosisData", null, mContentValue);
            Log.v("USER", "add hair2.. id : " + result);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "addHairDiagnosis >>" + mSQLException.toString());
            throw mSQLException;
        }

        return result != -1;
    }

    public boolean addHair3Diagnosis(
            int userId, JSONArray diagData) {
        ContentValues mContentValue;
        long result;
        try {
            // diagnosis_type 2 marks this kind; the import fills it from the source list requested
            // with argument 3.
            mContentValue = new ContentValues();
            mContentValue.put("user_id", userId);
            mContentValue.put("diagnosis_type", 2);
            mContentValue.put("diagnosis_data", diagData.toString());
            result = mDb.insert("diagnosisData", null, mContentValue);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "addHairDiagnosis >>" + mSQLException.toString());
            throw mSQLException;
        }

        return result != -1;
    }

    public boolean addHair3Diagnosis(
            int userId, JSONArray diagData, String diagDate) {
        ContentValues mContentValue;
        long result;
        try {
            // Type-2 insert with an explicit diagnosis_date, mirroring the skin and type-1
            // variants.
            mContentValue = new ContentValues();
            mContentValue.put("user_id", userId);
            mContentValue.put("diagnosis_type", 2);
            mContentValue.put("diagnosis_data", diagData.toString());
            mContentValue.put("diagnosis_date", diagDate);
            result = mDb.insert("diagnosisData", null, mContentValue);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "addHairDiagnosis >>" + mSQLException.toString());
            throw mSQLException;
        }

        return result != -1;
    }

    public boolean deleteUserInfo(int user_id) {
        int result;
        try {
            // delete reports the number of rows removed, which is zero or more, so this returns
            // true whenever the statement runs, including when no user matched.
            String where = "user_id" + " = " + user_id;
            result = mDb.delete("userInfo", where, null);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "deleteUser >>" + mSQLException.toString());
            throw mSQLException;
        }

        return result != -1;
    }

    public boolean deleteGroup(int group_id) {
        int result;
        try {
            // Removes only the groupInfo row; as with the other deletes, a group_id with no match
            // still returns true.
            String where = "group_id" + " = " + group_id;
            result = mDb.delete("groupInfo", where, null);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "deleteGroups >>" + mSQLException.toString());
            throw mSQLException;
        }

        return result != -1;
    }

    public boolean deleteDiagnosis(int diagId) {
        int result;
        try {
            // Rows are matched by diagnosis_id alone, whatever their user or type.
            String where = "diagnosis_id" + " = " + diagId;
            result = mDb.delete("diagnosisData", where, null);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "deleteDiagnosis >>" + mSQLException.toString());
            throw mSQLException;
        }

        return result != -1;
    }

    public boolean deleteImagemanagement(int image_management_id) {
        int result;
        try {
            // Rows are matched by imagemanagement_id, the value getImageList exposes as Id on
            // managed images.
            String where = "imagemanagement_id" + " = " + image_management_id;
            result = mDb.delete("imageManagement", where, null);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "deleteImagemanagement >>" + mSQLException.toString());
            throw mSQLException;
        }

        return result != -1;
    }

    public long updateUserInfo(int user_id, String profileImageFileUri, String firstName, String lastName,
                               String name, int age, int gender, String email, String memo, int groupid,
                               String degree, int skinType) {
        ContentValues mContentValue;
        long result;
        try {
            // Rewrites the profile, name, contact, group and skin_type columns of one user and
            // returns the number of rows updated, which is 0 for an unknown user_id. It also
            // resets customer_dir_path to "" and leaves registered_date and the last-diagnosis
            // dates unchanged.
            mContentValue = new ContentValues();
            mContentValue.put("profile_image_path", profileImageFileUri);
            mContentValue.put("first_name", firstName);
            mContentValue.put("last_name", lastName);
            mContentValue.put("name", name);
            mContentValue.put("age", age);
            mContentValue.put("gender", gender);
            mContentValue.put("email", email);
            mContentValue.put("memo", memo);
            mContentValue.put("group_id", groupid);
            mContentValue.put("customer_dir_path", "");
            mContentValue.put("skin_type", skinType);
            String where = "user_id" + " = " + user_id;
            result = mDb.update("userInfo", mContentValue, where, null);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "updateUserInfo >>" + mSQLException.toString());
            throw mSQLException;
        }

        if (result != -1) {
            return result;
        }

        return -1;
    }

    public boolean updateGroupInfo(int group_id, String group_name) {
        ContentValues mContentValue;
        int result;
        try {
            // Renames a group by id; this does not check for clashes with other group names.
            mContentValue = new ContentValues();
            mContentValue.put("group_name", group_name);
            String where = "group_id" + " = " + group_id;
            result = mDb.update("groupInfo", mContentValue, where, null);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "updateUserInfo >>" + mSQLException.toString());
            throw mSQLException;
        }

        return result != -1;
    }

    public void importDatabase(Context context, String path, ImportTask importTask, Handler handler) {
        try {
            // Steps run in dependency order: groups first so users can take the new group ids,
            // users next so diagnoses and images can remap user ids, and rows before image blobs
            // because the blob steps read maps the row steps fill. Any exception ends the
            // remaining steps silently, and code 6 is still sent, so it marks the end of the run,
            // not success.
            importShareData = new ImportDBShareData();
            HashMap<Integer, Integer> groupIdMap = insertGroupInfoTable(
                    context, path, importTask, handler);
            insertUserInfoTable(context, path, groupIdMap, importTask, handler);
            // The diagnosis count is read from the source database before any diagnosis is
            // inserted and is then passed to the diagnosis-image step.
            int diagCount = getImportDiagCount(context, path);
            insertDiagInfoTable(context, path, importTask, handler);
            importDiagImageBlob(context, path, importTask, handler, diagCount);
            insertImageManagementTable(context, path, importTask, handler);
            // The count is taken from the local table after the inserts, so it includes any
            // imageManagement rows that were there before the import.
            importImageManagementBlob(context, path, importTask, handler,
                    getImageManagementCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(6);
    }

    private void importImageManagementBlob(Context context, String path,
                                           ImportTask importTask, Handler handler, int imageManagementCount) {
        // Like every import step, this opens its own ImportDBHelper on the source path and closes
        // it when done. This step hands the helper all four maps collected by the earlier steps.
        ImportDBHelper importHelper = new ImportDBHelper(context, path, mVersion);
        importHelper.open();
        importHelper.setDiagIdMap(importShareData.getDiagIdMap());
        importHelper.setDiagDirMap(importShareData.getDiagDirMap());
        importHelper.setDirMap(importShareData.getDirMap());
        importHelper.setIdMap(importShareData.getIdMap());
        importHelper.importImageManagementBlob(handler, imageManagementCount, importTask);
        importHelper.close();
    }

    private void importDiagImageBlob(Context context, String path,
                                     ImportTask importTask, Handler handler, int diagCount) {
        // This step needs only the diagnosis and directory maps, not idMap. The same helper is
        // kept open across all the calls below.
        ImportDBHelper importHelper = new ImportDBHelper(context, path, mVersion);
        importHelper.open();
        importHelper.setDiagIdMap(importShareData.getDiagIdMap());
        importHelper.setDiagDirMap(importShareData.getDiagDirMap());
        importHelper.setDirMap(importShareData.getDirMap());

        // Each call names two source items, with the second null for some hair kinds, and the Name
        // used in stored diagnosis JSON; for example, the hemoglobin items are imported under
        // Sensitivity.
        importHelper.importDiagImageBlob(handler, diagCount, importTask,
                "sebum_u",
                "sebum_u_diag",
                "Sebum_U");

        importHelper.importDiagImageBlob(handler, diagCount, importTask,
                "sebum_t",
                "sebum_t_diag",
                "Sebum_T");

        importHelper.importDiagImageBlob(handler, diagCount, importTask,
                "pore",
                "pore_diag",
                "Pore");

        importHelper.importDiagImageBlob(handler, diagCount, importTask,
                "melanin",
                "melanin_diag",
                "Melanin");

        importHelper.importDiagImageBlob(handler, diagCount, importTask,
                "acne",
                "acne_diag",
                "Acne");

        importHelper.importDiagImageBlob(handler, diagCount, importTask,
                "wrinkle",
                "wrinkle_diag",
                "Wrinkle");

        importHelper.importDiagImageBlob(handler, diagCount, importTask,
                "hemoglobin",
                "hemoglobin_diag",
                "Sensitivity");

        // Hair
        importHelper.importDiagImageBlob(handler, diagCount, importTask,
                "hair_loss_front",
                null,
                "HairLossFront");

        importHelper.importDiagImageBlob(handler, diagCount, importTask,
                "hair_loss_temporal",
                null,
                "HairLossTemporal");

        importHelper.importDiagImageBlob(handler, diagCount, importTask,
                "hair_scalp_status",
                null,
                "ScalpStatus");

        importHelper.importDiagImageBlob(handler, diagCount, importTask,
                "hair_density",
                "hair_density_diag",
                "HairDensity");

        importHelper.importDiagImageBlob(handler, diagCount, importTask,
                "hair_keratin_of_scalp",
                "hair_keratin_of_scalp_diag",
                "KeratinOfScalp");

        importHelper.importDiagImageBlob(handler, diagCount, importTask,
                "hair_exposure_of_scalp",
                "hair_exposure_of_scalp_diag",
                "ExposureOfScalp");

        importHelper.importDiagImageBlob(handler, diagCount, importTask,
                "hair_thickness",
                "hair_thickness_diag",
                "HairThickness");

        importHelper.importDiagImageBlob(handler, diagCount, importTask,
                "hair_pore_status",
                null,
                "HairPoreStatus");

        importHelper.importDiagImageBlob(handler, diagCount, importTask,
                "hair_cuticle_status",
                null,
                "CuticleStatus");

        importHelper.close();
    }

    private void insertImageManagementTable(
            Context context, String path, ImportTask importTask, Handler handler) {
        // Copies managed-image rows from the source, checking for cancellation before each row.
        // This step sends no handler message and no progress update.
        ImportDBHelper importHelper = new ImportDBHelper(context, path, mVersion);
        importHelper.open();
        ArrayList<ImageManagementItemInfo> imageManagementInfoList = importHelper.getImportImageManagementList();
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < imageManagementInfoList.size() && !importTask.isCancelled(); i++) {
            ImageManagementItemInfo imageManagementInfo = imageManagementInfoList.get(i);
            // Rows whose source user has no entry in idMap, for example because the user loop was
            // cancelled first, are skipped.
            Integer userId = (Integer) importShareData.getIdMap().get(imageManagementInfo.getUserId());
            if (userId != null) {
                // The source time in milliseconds is formatted as local year-month-day
                // hour:minute:second text, the same form the comparator in getImageList parses.
                addImageManagement(
                        userId,
                        timeFormat.format(new Date(imageManagementInfo.getTime())),
                        imageManagementInfo.getModeName(),
                        imageManagementInfo.getFilePath(),
                        imageManagementInfo.getDiagType());
            }
        }

        importHelper.close();
    }

    private void insertDiagInfoTable(
            Context context, String path, ImportTask importTask, Handler handler) {
        // Maps each source diagnosis id to the user id the imported item carries; the
        // diagnosis-image step reads it later through importShareData.
        HashMap<Integer, Integer> diagIdMap = new HashMap<Integer, Integer>();
        ImportDBHelper importHelper = new ImportDBHelper(context, path, mVersion);
        importHelper.open();
        // The helper receives idMap before the three lists are read, and the user ids on the
        // returned items are written to diagnosisData as they are.
        importHelper.setIdMap(importShareData.getIdMap());
        ArrayList<SkinDiagnosisInfo> skinDiagInfoList = importHelper.getImportSkinDiagnosisList();
        ArrayList<HairDiagnosisInfo> hair2DiagInfoList = importHelper.getImportHairDiagnosisList(2);
        ArrayList<HairDiagnosisInfo> hair3DiagInfoList = importHelper.getImportHairDiagnosisList(3);

        importShareData.setDiagDirMap(importHelper.getDiagDirMap());
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Codes 2, 3 and 4 announce the skin, type-1 and type-2 phases in turn; each phase
        // restarts its progress count.
        handler.sendEmptyMessage(2);
        for (int i = 0; i < skinDiagInfoList.size() && !importTask.isCancelled(); i++) {
            // Progress is reported as total then done, so three items report (3,1), (3,2), (3,3).
            importTask.onProgressUpdate(skinDiagInfoList.size(), i + 1);
            SkinDiagnosisInfo skinDiagInfo = skinDiagInfoList.get(i);
            Log.e("TAG", "skin diag date:" + skinDiagInfo.getDiagDate());
            try {
                addSkinDiagnosis(skinDiagInfo.getUserId(), new JSONArray(skinDiagInfo.toJSonString()),
                        timeFormat.format(new Date(skinDiagInfo.getDiagDate())));
            } catch (JSONException e) {
                // An item whose JSON fails to parse is logged and not inserted, but its id is
                // still recorded in diagIdMap below.
                e.printStackTrace();
            }
            diagIdMap.put(skinDiagInfo.getDiagId(), skinDiagInfo.getUserId());
        }

        handler.sendEmptyMessage(3);
        for (int i = 0; i < hair2DiagInfoList.size() && !importTask.isCancelled(); i++) {
            importTask.onProgressUpdate(hair2DiagInfoList.size(), i + 1);
            HairDiagnosisInfo hair2DiagInfo = hair2DiagInfoList.get(i);
            try {
                addHair2Diagnosis(hair2DiagInfo.getUserId(), new JSONArray(hair2DiagInfo.toJSonString()),
                        timeFormat.format(new Date(hair2DiagInfo.getDiagDate())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            diagIdMap.put(hair2DiagInfo.getDiagId(), hair2DiagInfo.getUserId());
        }

        handler.sendEmptyMessage(4);
        for (int i = 0; i < hair3DiagInfoList.size() && !importTask.isCancelled(); i++) {
            importTask.onProgressUpdate(hair3DiagInfoList.size(), i + 1);
            HairDiagnosisInfo hair3DiagInfo = hair3DiagInfoList.get(i);
            try {
                addHair3Diagnosis(hair3DiagInfo.getUserId(), new JSONArray(hair3DiagInfo.toJSonString()),
                        timeFormat.format(new Date(hair3DiagInfo.getDiagDate())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            diagIdMap.put(hair3DiagInfo.getDiagId(), hair3DiagInfo.getUserId());
        }

        // The map is published only after all three loops, so a cancelled run still shares the
        // entries added before cancellation.
        importShareData.setDiagIdMap(diagIdMap);
        importHelper.close();
    }

    private int getImportDiagCount(Context context, String path) {
        // Opens the source just to read its diagnosis count and closes it again straight away.
        ImportDBHelper importHelper = new ImportDBHelper(context, path, mVersion);
        importHelper.open();
        int diagCount = importHelper.getDiagCount();
        importHelper.close();
        return diagCount;
    }

    private void insertUserInfoTable(Context context,
                                     String dbPath,
                                     HashMap<Integer, Integer> groupIdMap,
                                     ImportTask importTask, Handler handler) {
        // For each source customer, this writes any profile image to a new file, remaps the group,
        // fills empty text fields, inserts the user and records the new id and directory. It sends
        // code 1 when the phase starts and checks for cancellation before each customer.
        ImportDBHelper importHepler = new ImportDBHelper(context, dbPath, mVersion);
        importHepler.open();
        ArrayList<CustomerInfo> customerInfoList = importHepler.getImportDBCustomerList();
        handler.sendEmptyMessage(1);
        HashMap<Integer, Integer> idMap = new HashMap<Integer, Integer>();
        HashMap<Integer, String> dirMap = new HashMap<Integer, String>();
        for (int i = 0; i < customerInfoList.size() && !importTask.isCancelled(); i++) {
            importTask.onProgressUpdate(customerInfoList.size(), i + 1);
            CustomerInfo customerInfo = customerInfoList.get(i);
            byte[] imageBlob = importHepler.getProfileImageBlob(customerInfo.getId());
            if (imageBlob != null) {
                // The timestamp has one-second resolution, and the customer name is URL-encoded so
                // spaces and symbols such as / become + or % sequences in the file name.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));

                String imageFilePath = new File(
                        Define.USER_THUMBNAIL_DIR(),
                        URLEncoder.encode(customerInfo.getName() + "_" + timeStamp) + ".png").getPath();
                File imageFile = new File(imageFilePath);
                boolean imageFileOpen = true;
                int count = 0;
                // The first attempt uses the plain name. While a file exists, a counter is added:
                // if x_ts.png and x_ts(1).png exist, the image is written to x_ts(2).png.
                while (imageFileOpen) {
                    if (count != 0) {
                        imageFilePath = imageFilePath.replaceAll(".png", "");
                        imageFile = new File(imageFilePath + "(" + count + ").png");
                    }

                    if (!imageFile.exists()) {
                        imageFileOpen = false;
                        // A failure to create or write the file is only logged; the loop still
                        // ends, and the path is still set on the customer below.
                        try {
                            imageFile.createNewFile();
                            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                                fos.write(imageBlob);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    count++;
                }

                customerInfo.setImagePath(imageFile.getAbsolutePath());
            }

            // The group is remapped only when the source group was imported; otherwise the source
            // group id is stored unchanged.
            if (groupIdMap.get(customerInfo.getGroupId()) != null) {
                customerInfo.setGroupId(groupIdMap.get(customerInfo.getGroupId()));
            }

            String imagePath = customerInfo.getImagePath();
            String firstName = customerInfo.getFirstName();
            String lastName = customerInfo.getLastName();
            String name = customerInfo.getName();
            int age = customerInfo.getAge();
            int gender = customerInfo.getGender();
            String email = customerInfo.getEmail();
            String memo = customerInfo.getMemo();
            int groupId = customerInfo.getGroupId();

            // Null or empty profile path, email and memo are stored as "", so these columns never
            // hold NULL for imported users.
            if (TextUtils.isEmpty(imagePath)) {
                imagePath = "";
            }
            if (TextUtils.isEmpty(email)) {
                email = "";
            }
            if (TextUtils.isEmpty(memo)) {
                memo = "";
            }
            int skinType = customerInfo.getSkinType();
            String regDate = customerInfo.getRegTime();
            String skinLastDate = customerInfo.getSkinDiagTime();
            String hairLastDate = null;
            // The source keeps a single hair date. It goes to last_hair_diagnosis_date when skin
            // type is 1 and to last_hair3_diagnosis_date when it is 2; for any other value both
            // stay null.
            if(customerInfo.getSkinType() == 1) {
                hairLastDate = customerInfo.getHairDiagTime();
            }
            String hair3LastDate = null;
            if(customerInfo.getSkinType() == 2) {
                hair3LastDate = customerInfo.getHairDiagTime();
            }
            // The returned row id becomes the user's new id. A failed insert returns -1, which is
            // then recorded in both maps and used for the directory name.
            int userId = (int)addUserInfo(
                    imagePath, firstName, lastName, name, age,
                    gender, email, memo, groupId, null,
                    skinType, regDate, skinLastDate, hairLastDate, hair3LastDate);
            // idMap maps source customer id to new user id; dirMap maps new user id to the path
            // getDirPath builds from that new id.
            idMap.put(customerInfo.getId(), userId);
            dirMap.put(userId, customerInfo.getDirPath(userId));

            // Each imported user gets a directory named after the new id under USER_IMAGE_DIR,
            // created with any missing parent directories.
            File userDir = new File(Define.USER_IMAGE_DIR(), String.valueOf(userId));
            Log.e(TAG, "userDir:" + userDir);
            if (!userDir.exists()) {
                userDir.mkdirs();
            }
            Log.e("TAG", "info.getDirPath():" + customerInfo.getDirPath(userId));
        }

        // The maps are published after the loop, so later steps see only the users handled before
        // any cancellation.
        importShareData.setIdMap(idMap);
        importShareData.setDirMap(dirMap);
        importHepler.close();
    }

    private HashMap<Integer, Integer> insertGroupInfoTable(
            Context context, String path, ImportTask importTask, Handler handler) throws SQLException, IOException {
        // The source groups are read and the source is closed before anything is inserted. The
        // local names are read once, and code 0 announces this phase.
        ImportDBHelper importHelper = new ImportDBHelper(context, path, mVersion);
        importHelper.open();
        ArrayList<GroupInfo> importGroupInfoList = importHelper.getImportDBGroupInfoList();
        importHelper.close();
        HashMap<Integer, Integer> idMap = new HashMap<Integer, Integer>();
        ArrayList<String> groupNameList = getGroupNameList();
        handler.sendEmptyMessage(0);
        // This loop does not check for cancellation, so every source group is inserted.
        for (int i = 0; i < importGroupInfoList.size(); i++) {
            GroupInfo groupInfo = importGroupInfoList.get(i);
            String groupName = groupInfo.getGroupName();
            boolean isDuplicate = true;
            int index = 2;
            // On a clash, suffixes are tried from (2) upward: with A and A(2) already present
            // locally, an imported A becomes A(3). Names inserted during this loop are not added
            // to groupNameList, so two source groups named A both become A(2).
            while (isDuplicate == true) {
                isDuplicate = false;
                for (int j = 0; j < groupNameList.size(); j++) {
                    if (groupNameList.get(j).equals(groupName)) {
                        isDuplicate = true;
                        break;
                    }
                }

                if (isDuplicate) {
                    groupName = groupInfo.getGroupName() + "(" + index + ")";
                    index++;
                }
            }

            groupInfo.setGroupName(groupName);
            int groupId = (int) addGroup(groupName);
            // Maps source group id to new group id for insertUserInfoTable; progress is reported
            // after each insert.
            idMap.put(groupInfo.getGroupId(), groupId);
            importTask.onProgressUpdate(importGroupInfoList.size(), i + 1);
        }

        return idMap;
    }

}
