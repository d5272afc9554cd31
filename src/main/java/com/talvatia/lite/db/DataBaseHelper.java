/*
 * Manages the app's SQLite file through SQLiteOpenHelper. onCreate builds the user, diagnosis,
 * image and group tables, plus triggers that remove a user's diagnosis and image rows with the
 * user and keep each user's latest diagnosis dates in userInfo in step with diagnosisData.
 * onUpgrade picks a migration step from the old and new versions, adds the hair3 date column and
 * image table where they are missing, and then cleans the stored hair analysis JSON. That cleanup
 * runs getOldHairCompareAnalysisList to filter each row's JSON array, then updateAnalysisJsonData,
 * which writes non-empty results back through updateAnalysisJsonDataDB and removes rows left empty
 * through deleteDiagnosis. open caches a writable handle that close releases.
 */
package com.talvatia.lite.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.talvatia.lite.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one cached writable handle in mDataBase, and the schema version passed to the superclass
 * decides whether onCreate or onUpgrade runs when the file is first opened.
 */
public class DataBaseHelper extends SQLiteOpenHelper{
    public static String DB_NAME = "ARSkin_S.db";
    private static final String TAG = "DataBaseHelper";
    /**
     * Passed to the superclass as the schema version, so a file stored at any lower version gets
     * onUpgrade with newVersion 10000, and the switch there maps that to case 6 only when
     * oldVersion is below 6.
     */
    public static final int DATABASE_VERSION = 10000;

    /* Create table and trigger(delete entries associated with deleted users) */
    private static final String SQL_CUSTOMER_CREATE ="CREATE TABLE userInfo (\n" +
            "  user_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
            "  profile_image_path TEXT, \n" +
            "  name TEXT NOT NULL, \n" +
            "  first_name TEXT, \n" +
            "  last_name TEXT, \n" +
            "  age INTEGER, \n" +
            "  gender INTEGER, \n" +
            "  email TEXT, \n" +
            "  registered_date DATE NOT NULL DEFAULT (DATETIME('now','localtime')), \n" +
            "  memo TEXT, \n" +
            "  last_diagnosis_date DATE, \n" +
            "  group_id INTEGER NOT NULL, \n" +
            "  customer_dir_path TEXT NOT NULL, \n" +
            "  skin_type INTEGER, \n" +
            "  last_hair3_diagnosis_date DATE, \n" +
            "  last_hair_diagnosis_date DATE" +
            ");\n";

    /**
     * diagnosis_type selects which userInfo date column the triggers maintain: 0 for
     * last_diagnosis_date, 1 for last_hair_diagnosis_date and 2 for last_hair3_diagnosis_date.
     * diagnosis_data holds a JSON array that the upgrade path rewrites for types 1 and 2.
     */
    private static final String SQL_DIAGNOSIS_CREATE = "CREATE TABLE diagnosisData (\n" +
            "  diagnosis_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
            "  diagnosis_date DATE DEFAULT (DATETIME('now','localtime')), \n" +
            "  user_id INTEGER NOT NULL, \n" +
            "  diagnosis_type INTEGER, \n" +
            "  diagnosis_data TEXT" +
            ");\n";

    /**
     * Rows point at userInfo by user_id with no foreign key declared, so
     * imagemanagement_delete_trigger is what removes them when their user is deleted.
     */
    private static final String SQL_IMAGE_MANAGEMENT_CREATE = "CREATE TABLE imageManagement (\n" +
            "  imagemanagement_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
            "  user_id INTEGER NOT NULL, \n" +
            "  date DATE, \n" +
            "  mode_name TEXT, \n" +
            "  image_path TEXT, \n" +
            "  diagnosis_type INTEGER" +
            ");\n";


    private static final String SQL_GROUP_CREATE = "CREATE TABLE 'groupInfo' (\n" +
            "  group_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
            "  group_name TEXT" +
            ");\n";

    /**
     * Fires before each userInfo row is removed, so that user's diagnosisData rows go with it; the
     * schema declares no foreign key, so this cascade rests on the trigger.
     */
    private static final String diagnosis_delete_trigger = "CREATE TRIGGER diagnosis_delete_trigger\n" +
            "BEFORE DELETE\n" +
            "ON userInfo\n" +
            "FOR EACH ROW\n" +
            "BEGIN\n" +
            "     delete from diagnosisData where user_id = OLD.user_id;\n" +
            "END;";


    /**
     * Same cascade for imageManagement; it is created in onCreate and again in each upgrade step
     * that builds that table.
     */
    private static final String imagemanagement_delete_trigger = "CREATE TRIGGER imagemanagement_delete_trigger\n" +
            "BEFORE DELETE\n" +
            "ON [userInfo]\n" +
            "FOR EACH ROW\n" +
            "BEGIN\n" +
            "     delete from imageManagement where user_id = OLD.user_id;\n" +
            "END;";

    /**
     * After each insert, all three date columns of that user are recomputed, not only the one for
     * the new row's type. Each column takes the newest diagnosis_date of its type, and the default
     * text written by DATETIME('now','localtime') sorts in time order, so desc limit 1 picks the
     * latest.
     */
    private static final String last_diag_time_update_on_added = "CREATE TRIGGER last_diag_time_update_on_added\n" +
            "AFTER INSERT\n" +
            "ON diagnosisData\n" +
            "FOR EACH ROW\n" +
            "BEGIN\n" +
            "     update userInfo set last_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = NEW.user_id and diagnosis_type=0 order by diagnosis_date desc limit 1) where userInfo.user_id=NEW.user_id;     \n" +
            "     update userInfo set last_hair_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = NEW.user_id and diagnosis_type=1 order by diagnosis_date desc limit 1) where userInfo.user_id=NEW.user_id;\n" +
            "     update userInfo set last_hair3_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = NEW.user_id and diagnosis_type=2 order by diagnosis_date desc limit 1) where userInfo.user_id=NEW.user_id;\n" +
            "END;\n";

    /**
     * Mirror of the insert trigger, keyed on OLD.user_id; when a user's last row of a type is
     * deleted, the subquery returns no row and that column becomes NULL.
     */
    private static final String last_diag_time_update_on_delete = "CREATE TRIGGER last_diag_time_update_on_delete\n" +
            "AFTER DELETE\n" +
            "ON diagnosisData\n" +
            "FOR EACH ROW\n" +
            "BEGIN\n" +
            "     update userInfo set last_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = OLD.user_id and diagnosis_type=0 order by diagnosis_date desc limit 1) where userInfo.user_id=OLD.user_id;     \n" +
            "     update userInfo set last_hair_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = OLD.user_id and diagnosis_type=1 order by diagnosis_date desc limit 1) where userInfo.user_id=OLD.user_id;\n" +
            "     update userInfo set last_hair3_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = OLD.user_id and diagnosis_type=2 order by diagnosis_date desc limit 1) where userInfo.user_id=OLD.user_id;\n" +
            "END;\n";

	/**
	 * Set by open and released in close; null until open has run.
	 */
	private SQLiteDatabase mDataBase; 
	private final Context mContext;

	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context.
	 * @param context
	 */
	public DataBaseHelper(Context context) {
		// The null factory keeps the default cursors, and the file is not opened here but on the
		// first getWritableDatabase or getReadableDatabase call.
		super(context, DB_NAME, null, DATABASE_VERSION);
		this.mContext = context;
	}

	/** 
	 * Creates the tables and triggers of the database.
	 * */
	@Override
	public void onCreate(SQLiteDatabase db) {
        Log.v("DB", "oncraete");
        db.execSQL(SQL_CUSTOMER_CREATE);
        db.execSQL(diagnosis_delete_trigger);
        db.execSQL(SQL_GROUP_CREATE);
        db.execSQL(SQL_DIAGNOSIS_CREATE);
        db.execSQL(SQL_IMAGE_MANAGEMENT_CREATE);
        db.execSQL(imagemanagement_delete_trigger);
        // The triggers declared on diagnosisData can only be created once that table exists, which
        // is why these two come after SQL_DIAGNOSIS_CREATE.
        db.execSQL(last_diag_time_update_on_added);
        db.execSQL(last_diag_time_update_on_delete);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v("DB", "onupgrade, oldVersion : "+oldVersion+", newVersion : "+newVersion);

        // Dispatch is on the target version, and each case checks oldVersion to apply only the
        // steps that are still pending. A file older than 6 opened at a later version runs case 6.
        switch (newVersion > 6 && oldVersion < 6 ? 6 : newVersion){
            // There is no break in this case, so after case 4 the statements of case 5 also run.
            case 4:{
                //userInfo table add hair3 diagnosis date
                if( oldVersion == 3) {
                    // The triggers are dropped and rebuilt from the current definitions, which
                    // write last_hair3_diagnosis_date, alongside adding that column.
                    db.execSQL("DROP TRIGGER last_diag_time_update_on_added");
                    db.execSQL("DROP TRIGGER last_diag_time_update_on_delete");
                    db.execSQL(last_diag_time_update_on_added);
                    db.execSQL(last_diag_time_update_on_delete);

                    String query1 = "ALTER TABLE userInfo ADD COLUMN last_hair3_diagnosis_date DATE";
                    db.execSQL(query1);
                }
            }
            case 5:{
                //userInfo table add hair3 diagnosis date
                if( oldVersion <= 3) {
                    db.execSQL("DROP TRIGGER last_diag_time_update_on_added");
                    db.execSQL("DROP TRIGGER last_diag_time_update_on_delete");
                    db.execSQL(last_diag_time_update_on_added);
                    db.execSQL(last_diag_time_update_on_delete);

                    String query1 = "ALTER TABLE userInfo ADD COLUMN last_hair3_diagnosis_date DATE";
                    db.execSQL(query1);
                }
                // In case 5 the image table and its trigger are created whatever oldVersion is.
                db.execSQL(SQL_IMAGE_MANAGEMENT_CREATE);
                db.execSQL(imagemanagement_delete_trigger);
                break;
            }
            case 6:{
                //userInfo table add hair3 diagnosis date
                if( oldVersion <= 3) {
                    db.execSQL("DROP TRIGGER last_diag_time_update_on_added");
                    db.execSQL("DROP TRIGGER last_diag_time_update_on_delete");
                    db.execSQL(last_diag_time_update_on_added);
                    db.execSQL(last_diag_time_update_on_delete);

                    String query1 = "ALTER TABLE userInfo ADD COLUMN last_hair3_diagnosis_date DATE";
                    db.execSQL(query1);
                }
                // Files at version 5 already have imageManagement, so only versions up to 4 create
                // it here.
                if( oldVersion <= 4){
                    db.execSQL(SQL_IMAGE_MANAGEMENT_CREATE);
                    db.execSQL(imagemanagement_delete_trigger);
                }

                // Each type's filtered arrays are fully collected first and then written back or
                // deleted, so the cursor is already closed before any row changes.
                HashMap<Integer, String> hairArrayMap = getOldHairCompareAnalysisList(db, 1);
                updateAnalysisJsonData(db, hairArrayMap);

                HashMap<Integer, String> hair3ArrayMap =  getOldHairCompareAnalysisList(db, 2);
                updateAnalysisJsonData(db, hair3ArrayMap);
                break;
            }
            default:
                break;
        }
	}

    /**
     * Walks the id-to-JSON map in HashMap order. A string that parses to an empty array marks its
     * row for deletion, any other array is written back, and a string that fails to parse leaves
     * its row untouched. Deletions are gathered and issued as one statement after the loop, and
     * the helpers' boolean results are not checked.
     */
    public void updateAnalysisJsonData(SQLiteDatabase db, HashMap<Integer, String> arrayMap) {
        Iterator<Integer> itr = arrayMap.keySet().iterator();
        ArrayList<Integer> list = new ArrayList<Integer>();

        while(itr.hasNext()) {
            Integer key = itr.next();
            String jsonString = arrayMap.get(key);

            try {
                JSONArray jSONArray = new JSONArray(jsonString);

                if(jSONArray.length() == 0) {
                    // 비어있으면, 삭제!!
                    list.add( key);
                }else{
                    updateAnalysisJsonDataDB(db, key, jsonString);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // 비어있는 배열은 삭제 하자!
        int len = list.size();
        // Skipped when nothing is empty, so deleteDiagnosis never gets an empty id list from here;
        // each deleted row fires last_diag_time_update_on_delete, which recomputes that user's
        // date columns.
        if( len > 0 ) {
            deleteDiagnosis(db, list);
        }
    }


    /**
     * Builds one DELETE with an IN list, with each id turned into text by String.valueOf; for
     * example ids 7, 12 and 30 give "where diagnosis_id IN (7, 12, 30);". Returns false if execSQL
     * raises SQLException, true otherwise.
     */
    public boolean deleteDiagnosis( SQLiteDatabase db, List<Integer> diag_id_List) {
        List<String> list = new ArrayList<String>();

        int len = diag_id_List.size();
        for( int i = 0 ; i < len ; i++ ) {
            list.add( String.valueOf( (Integer) diag_id_List.get(i)));
        }
        try {
            String sql = String.format("DELETE from %s where %s IN (%s);", "diagnosisData", "diagnosis_id", TextUtils.join( ", " ,  list));
            db.execSQL( sql);
            Log.e(TAG, "sql:"+sql);

        } catch (SQLException sqle) {
            System.out.println("query message:"+sqle.getMessage());
            return false;
        }

        return true;

    }

    /**
     * The id is formatted into the statement with %d, and the method returns false when execSQL
     * throws SQLException. An UPDATE fires none of the insert or delete triggers, so userInfo
     * dates stay as they are.
     */
    public boolean updateAnalysisJsonDataDB(SQLiteDatabase db, int diag_id, String jsontData){

        try{
            // the JSON text is bound as an argument instead of being spliced into the statement
            String sql = String.format("UPDATE %s set %s=? where diagnosis_id = %d;", "diagnosisData", "diagnosis_data", diag_id);
            Log.e(TAG, "update sql:"+sql);
            db.execSQL(sql, new Object[]{jsontData});
        }catch(SQLException sqle) {
            System.out.println("updateAnalysisJsonDataDB query message:"+sqle.getMessage());
            return false;
        }
        return true;
    }

    /*
     *	type == 1 : hair, type == 2 : hair3
     *	<Integer, String> 이것은 diagnosis_id, 와 diagnosis_json_data
     *
     */
    public HashMap<Integer, String> getOldHairCompareAnalysisList(SQLiteDatabase db, int type){

        // Maps each diagnosisData row of the given type from diagnosis_id to its filtered JSON
        // array text; no row is changed here.
        HashMap<Integer, String> arrayMap = new HashMap<Integer, String>();

        // type is an int, so the selection string holds only a number.
        final String sql = "diagnosis_type="+type;
        Cursor c = null;

        try {
            c = db.query( "diagnosisData", null, sql, null, null, null, null);

            // An empty result leaves the map empty, and the later update step then does nothing.
            if( c != null && c.moveToFirst() ) {
                do {
                    int diag_id = c.getInt(c.getColumnIndex("diagnosis_id"));
                    String oldJsonData = c.getString( c.getColumnIndex("diagnosis_data"));

                    // to erase Error type
                    List<JSONObject> myJsonArray = new ArrayList<JSONObject>();// 이렇게 선언해서 사용해야 한다.
                    // If the stored text is not a JSON array of objects, parsing stops at the
                    // first failure and only the objects read before it are kept; a row that
                    // yields none is stored as [] and later deleted.
                    try {
                        JSONArray jsonArray = new JSONArray(oldJsonData);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            myJsonArray.add(jsonArray.getJSONObject(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int len = myJsonArray.size();
                    ArrayList<JSONObject> newList  = new ArrayList<JSONObject>();

                    for (int i=0; i < len; i++) {

                        JSONObject outer = myJsonArray.get(i);
                        // getString throws when an object lacks Name, or when a matched object
                        // lacks Index; that exception reaches the outer catch, which ends the scan
                        // and returns only the rows already mapped.
                        String name =  outer.getString("Name");
                        String indexStr = "";

                        // A KeratinOfScalp or ExposureOfScalp entry is marked for removal when its
                        // Index is non-empty and its first comma-separated field is not 8. For
                        // example, Index "3,1" is removed and "8,2" is kept, while entries with
                        // any other name are always kept.
                        if( name.equalsIgnoreCase("KeratinOfScalp") ) {
                            //KeratinOfScalp
                            indexStr = outer.getString("Index");
                            if (!TextUtils.isEmpty(indexStr)) {
                                String firstIndex = indexStr.split(",")[0];
                                if ( !firstIndex.equals("8")) {
                                    newList.add(outer);
                                }
                            }
                        }else if(name.equalsIgnoreCase("ExposureOfScalp")){
                            //ExposureOfScalp
                            indexStr = outer.getString("Index");
                            if (!TextUtils.isEmpty(indexStr)) {
                                String firstIndex = indexStr.split(",")[0];
                                if ( !firstIndex.equals("8")) {
                                    newList.add(outer);
                                }
                            }
                        }
                    }

                    //여기서 비교해보자!
                    myJsonArray.removeAll(newList);
                    //loop over the ArrayList and create new JSONObjects for your JSONArray
                    JSONArray jsonArray = new JSONArray();
                    // newList holds the very instances taken from myJsonArray, so the removeAll
                    // above drops exactly those entries before the survivors are copied into a
                    // fresh array.
                    for (int  i = 0; i < myJsonArray.size(); i++)
                    {
                        JSONObject index = myJsonArray.get(i);
                        jsonArray.put(index);
                    }
                    // An array emptied by the filter is stored as [], which updateAnalysisJsonData
                    // treats as a row to delete.
                    arrayMap.put(diag_id, jsonArray.toString());

                } while (c.moveToNext());
            }
        }catch(Exception e){
            Log.e("CURSOR", e.toString(), e);
        }
        finally{
            // Closing in finally releases the cursor even when a JSON error ended the loop early.
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
                Log.e("CURSOR", e.toString(), e);
            }
        }
        return arrayMap;
    }


	/** 
	 * Open the database, so we can query it
	 * @return true if it's possible to open database, and false if not
	 * */
	public boolean open() throws SQLException {
		// getWritableDatabase opens the file and, on first use or a version change, runs onCreate
		// or onUpgrade before returning; the handle is kept in mDataBase for close.
		mDataBase = this.getWritableDatabase();

		return mDataBase != null;
	}
	
	
	/**
	 * Closes the cached handle before letting SQLiteOpenHelper close its own, and is synchronized
	 * like the superclass close.
	 */
	@Override
	public synchronized void close() {
	    if(mDataBase != null)
    		mDataBase.close();
	    super.close();
	}
}
