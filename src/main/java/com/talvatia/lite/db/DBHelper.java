/*
 * Gives static access to the customer database through DatabaseAdapter: each public method opens a
 * new adapter, makes one adapter call, closes it and returns the result, so no connection stays
 * open between calls. A few methods change data on the way: names are URL-encoded before they are
 * written, the group list is sorted by name, and an empty group name becomes a localized label.
 * importDatabase checks the file's SQLite version before an adapter opened in the given running
 * mode takes the file and reports through the Handler. getDBVersion and isSolutionistDB open the
 * file read-only themselves rather than through an adapter.
 */
package com.talvatia.lite.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.text.TextUtils;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.utils.LitePreference;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBHelper {
    private final static String TAG = "DBHelper";

    /**
     * The private constructor stops instances being made; every member is static.
     */
    private DBHelper() {
    }

    /**
     * Returns an adapter that is already open; each caller in this class closes it right after its
     * single call.
     */
    private static DatabaseAdapter getAdapter(Context context) {

        DatabaseAdapter adapter = new DatabaseAdapter(context);
        adapter.open();

        return adapter;
    }

    /**
     * The running mode goes to the adapter's constructor; importDatabase is the only caller and
     * passes its importType here.
     */
    private static DatabaseAdapter getAdapter(Context context, int runningMode) {

        DatabaseAdapter adapter = new DatabaseAdapter(context, runningMode);
        adapter.open();

        return adapter;
    }

    public static void importDatabase(Context context, String dbPath, ImportTask task, Handler handler, int importType) {

        // The file is checked before any adapter is opened, so a file that fails gets message 7
        // and nothing is opened or closed.
        if (isSolutionistDB(dbPath) == false) {
            // message 7: not a valid database file
            handler.sendEmptyMessage(7);
            return;
        }

        DatabaseAdapter adapter = getAdapter(context, importType);
        adapter.importDatabase(context, dbPath, task, handler);

        adapter.close();
    }

    public static JSONArray getUserList(Context context) {

        DatabaseAdapter adapter = getAdapter(context);
        JSONArray userList = adapter.getUserList();
        adapter.close();

        return userList;
    }

    public static JSONObject getUser(Context context, int userId) {

        DatabaseAdapter adapter = getAdapter(context);
        JSONObject user = adapter.getUser(userId);
        adapter.close();

        return user;
    }

    public static ArrayList<JSONObject> getImageList(Context context, int userId, String dateSort) {

        DatabaseAdapter adapter = getAdapter(context);
        // The stored RUNNING_MODE preference, or 0 when none is stored, is passed along with
        // dateSort to pick and order the images.
        ArrayList<JSONObject> imageList = adapter.getImageList(userId,
                LitePreference.getInt(context, "RUNNING_MODE", 0), dateSort);
        adapter.close();

        return imageList;
    }

    public static JSONArray getGroupList(Context context) {

        DatabaseAdapter adapter = getAdapter(context);
        JSONArray groupList = adapter.getGroupList();
        adapter.close();

        HashMap<String, Integer> groupAlphabet = new HashMap<String, Integer>();

        // Orders groups by group_name with String.compareTo, which compares char values and is
        // case-sensitive, so "Zeta" sorts before "alpha". If either object lacks the key,
        // getString throws, the exception is printed and compare stays 0, so the pair counts as
        // equal.
        JSONArray array = sortJSONArray(groupList, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int compare = 0;
                try {
                    String strA = a.getString(DBNamespace.Group.COLUMN_NAME_GROUP_NAME);
                    String strB = b.getString(DBNamespace.Group.COLUMN_NAME_GROUP_NAME);
                    compare = strA.compareTo(strB);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return compare;
            }
        });

        return array;
    }

    /**
     * Copies the JSON objects into a plain array, sorts it with Arrays.sort, which keeps equal
     * elements in their original order, and builds a new JSONArray. Any exception, such as an
     * element that is not a JSON object, is printed and null is returned, and getGroupList then
     * returns that null.
     */
    private static JSONArray sortJSONArray(JSONArray jsonArr, Comparator<JSONObject> comp) {
        JSONArray sortedArray = null;

        try {
            JSONObject[] jarr = new JSONObject[jsonArr.length()];

            for (int i = 0; i < jsonArr.length(); i++) {
                jarr[i] = jsonArr.getJSONObject(i);
            }

            // sort array
            Arrays.sort(jarr, comp);

            sortedArray = new JSONArray();
            for (int i = 0; i < jarr.length; i++) {
                sortedArray.put(jarr[i]);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return sortedArray;
    }

    public static String getGroupName(Context context, int selectedListId) {

        DatabaseAdapter adapter = getAdapter(context);
        String groupName = adapter.getGroupName(selectedListId);
        adapter.close();

        // A null or empty name from the adapter is replaced by the UnassignedGroup string
        // resource, so callers always get text to show.
        groupName = TextUtils.isEmpty(groupName) ? context.getString(R.string.UnassignedGroup) : groupName;

        return groupName;
    }

    public static ArrayList<ArrayList> getUserIds(Context context) {

        DatabaseAdapter adapter = getAdapter(context);
        ArrayList<ArrayList> userList = adapter.getUserIds();
        adapter.close();

        return userList;
    }

    public static JSONArray getSkinDiagList(Context context, int customerId) {

        JSONArray skinDiagList;

        DatabaseAdapter adapter = getAdapter(context);
        // The list methods pass 0, 1 and 2 for skin, hair2 and hair3 diagnoses, while the
        // single-record methods below pass 1, 2 and 3 to getDiag for the same kinds.
        skinDiagList = adapter.getDiagnosisList(0, customerId);
        adapter.close();

        return skinDiagList;
    }

    public static JSONArray getHair2DiagList(Context context, int customerId) {

        JSONArray hair2DiagList;

        DatabaseAdapter adapter = getAdapter(context);
        hair2DiagList = adapter.getDiagnosisList(1, customerId);
        adapter.close();

        return hair2DiagList;
    }

    public static JSONObject getSkinDiag(Context context, int diagId, int customerId) {

        return getDiag(context, 1, diagId, customerId);
    }

    public static JSONObject getHair2Diag(Context context, int diagId, int customerId) {

        return getDiag(context, 2, diagId, customerId);
    }

    public static JSONObject getHair3Diag(Context context, int diagId, int customerId) {

        return getDiag(context, 3, diagId, customerId);
    }

    /**
     * Shared by getSkinDiag, getHair2Diag and getHair3Diag; diagnosisType goes unchanged to the
     * adapter, together with the diagnosis and customer ids.
     */
    public static JSONObject getDiag(Context context, int diagnosisType, int diagId, int customerId) {

        JSONObject respose;

        DatabaseAdapter adapter = getAdapter(context);
        respose = adapter.getDiagnosis(diagnosisType, diagId, customerId);
        adapter.close();

        return respose;
    }

    public static JSONArray getHair3DiagList(Context context, int customerId) {

        JSONArray hair3DiagList;

        DatabaseAdapter adapter = getAdapter(context);
        hair3DiagList = adapter.getDiagnosisList(2, customerId);
        adapter.close();

        return hair3DiagList;
    }

    public static long addUser(Context context, String imagePath, String firstName, String lastName, String name, int age, int gender, String email, String memo, int groupId, String companyName, int saveFlag, String regTime) {

        DatabaseAdapter adapter = getAdapter(context);
        // The three name fields pass through URLEncoder.encode(String), which uses the platform
        // default charset and turns a space into "+", so "Ann Lee" is stored as "Ann+Lee". Email,
        // memo and the other fields are stored as given, and the return value is the id from the
        // adapter.
        long userId = adapter.addUserInfo(imagePath, URLEncoder.encode(firstName), URLEncoder.encode(lastName), URLEncoder.encode(name), age, gender, email, memo, groupId, companyName, saveFlag, regTime);
        adapter.close();

        return userId;
    }

    public static void addGroup(Context context, String groupName) {

        DatabaseAdapter adapter = getAdapter(context);
        adapter.addGroup(groupName);
        adapter.close();
    }

    public static boolean addSkinDiagnosis(Context context, int userID, JSONArray diagData) {

        boolean result = false;

        DatabaseAdapter adapter = getAdapter(context);
        result = adapter.addSkinDiagnosis(userID, diagData);
        adapter.close();

        return result;
    }

    public static boolean addHair2Diagnosis(Context context, int userID, JSONArray diagData) {

        boolean result = false;

        DatabaseAdapter adapter = getAdapter(context);
        result = adapter.addHair2Diagnosis(userID, diagData);
        adapter.close();

        return result;
    }

    public static boolean addHair3Diagnosis(Context context, int userID, JSONArray diagData) {

        boolean result = false;

        DatabaseAdapter adapter = getAdapter(context);
        result = adapter.addHair3Diagnosis(userID, diagData);
        adapter.close();

        return result;
    }

    public static boolean addImageManagement(Context context, int userId, String date, String modeName, String imagePath, int diagnosisType) {

        boolean result = false;

        DatabaseAdapter adapter = getAdapter(context);
        result = adapter.addImageManagement(userId, date, modeName, imagePath, diagnosisType);
        adapter.close();

        return result;
    }

    public static boolean deleteUser(Context context, int customerId) {

        boolean result = false;

        DatabaseAdapter adapter = getAdapter(context);
        result = adapter.deleteUserInfo(customerId);
        adapter.close();

        return result;
    }

    public static boolean deleteImageManagement(Context context, int diagId) {

        boolean result = false;

        DatabaseAdapter adapter = getAdapter(context);
        result = adapter.deleteImagemanagement(diagId);
        adapter.close();

        return result;
    }

    public static boolean deleteGroup(Context context, int groupId) {

        boolean result = false;

        DatabaseAdapter adapter = getAdapter(context);
        result = adapter.deleteGroup(groupId);
        adapter.close();

        return result;
    }

    public static boolean deleteSkinDiagnosis(Context context, int diagnosisId) {

        boolean result = false;

        DatabaseAdapter adapter = getAdapter(context);
        // Deletes by diagnosis id alone; no diagnosis type is passed, despite the method's name.
        result = adapter.deleteDiagnosis(diagnosisId);
        adapter.close();

        return result;
    }

    public static long updateUserInfo(Context context, int selectedUserId, String imagePath, String firstName, String lastName, String name, int age, int gender, String email, String memo, int groupId, String companyName, int saveFlag) {

        DatabaseAdapter adapter = getAdapter(context);
        // Names are encoded exactly as in addUser, so a record written by either method reads back
        // the same way.
        long userId = adapter.updateUserInfo(selectedUserId, imagePath, URLEncoder.encode(firstName), URLEncoder.encode(lastName), URLEncoder.encode(name), age, gender, email, memo, groupId, companyName, saveFlag);
        adapter.close();

        return userId;
    }

    public static boolean updateGroupInfo(Context context, int selectedListId, String groupName) {

        DatabaseAdapter adapter = getAdapter(context);
        boolean result = adapter.updateGroupInfo(selectedListId, groupName);
        adapter.close();

        return result;
    }

    public static JSONObject getLastDiagnosis(Context context) {

        DatabaseAdapter adapter = getAdapter(context);
        JSONObject lastDiag = adapter.getLastDiagnosis();
        adapter.close();

        return lastDiag;
    }

    /**
     * Returns -1 when SQLiteDatabase cannot open the file and throws SQLiteException; otherwise it
     * returns the value of getVersion(), read in read-only mode, and closes the file.
     */
    public static int getDBVersion(String filePath) {

        SQLiteDatabase db = null;
        int version = -1;

        try {
            db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        if (db != null) {
            version = db.getVersion();
            db.close();
        }

        return version;
    }

    // a database of this app has a version in the 10000..10099 range
    public static boolean isSolutionistDB(String filePath) {

        int version = getDBVersion(filePath);
        if (version == -1) {
            return false;
        }

        // Integer division drops the last two digits: 10005 / 100 gives 100, which passes, while
        // 10100 gives 101 and 9999 gives 99, which both fail.
        if ( (version / 100) == 100) {
            return true;
        } else {
            return false;
        }
    }
}
