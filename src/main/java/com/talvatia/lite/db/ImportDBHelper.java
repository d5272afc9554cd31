/*
 * Reads an exported SQLite database and turns its groupInfo, userInfo, imageManagement and
 * diagnosisData rows into app model lists, while writing the image blobs stored in imageManagement
 * and diagImage out as files under per-user folders. open() must run first: it opens the database
 * and gives the shared ImportDBShareData four empty maps. The caller then installs the
 * source-to-imported user id map, the user folder map and the diagnosis-to-user map through the
 * setters. The skin and hair diagnosis list methods record each diagnosis id's date folder as a
 * side effect. The image import methods read all of these maps to choose which rows to write and
 * where, so they must run after the list methods. Most failures are caught and printed, so callers
 * usually get an empty or partial list, zero, or null instead of an exception.
 */
package com.talvatia.lite.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * SQLiteOpenHelper is used only to open an existing database file: onCreate and onUpgrade are
 * empty, so no schema is ever created or migrated here.
 */
public class ImportDBHelper extends SQLiteOpenHelper {

	/**
	 * Used to look up the bundled sample drawables in importImageBlobSingle and handed to the
	 * diagnosis info constructors.
	 */
	private final Context mContext;
	/**
	 * Set by open(); every query dereferences it, so nothing here works before open() has run.
	 */
	private SQLiteDatabase mDataBase;
	/**
	 * Created in open(), so calling any setter or map-reading method before open() throws a
	 * NullPointerException.
	 */
	private ImportDBShareData importShareData;
	/**
	 * Progress counter passed to ImportTask. It is raised once per importDiagImageBlob call and
	 * once per diagImage row in importDiagImageBlobPart9, and nothing shown resets it, so the
	 * count keeps growing across calls on the same helper.
	 */
	private int importDiagImageCount = 0;

	
	/**
	 * Passes a null CursorFactory, so SQLiteOpenHelper uses its default cursors; name selects the
	 * database file and version is handed on unchanged.
	 */
	public ImportDBHelper(Context context, String name, int version) {
		super(context, name, null, version);

		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Each call replaces all four shared maps with new empty ones, so maps installed through the
	 * setters before a second open() are lost and must be set again.
	 */
	public boolean open() throws SQLException {
		mDataBase = this.getReadableDatabase();


		importShareData = new ImportDBShareData();
		importShareData.setDiagDirMap(new HashMap<Integer, String>());
		importShareData.setDiagIdMap(new HashMap<Integer, Integer>());
		importShareData.setDirMap(new HashMap<Integer, String>());
		importShareData.setIdMap(new HashMap<Integer, Integer>());

		return (mDataBase != null);
	}

	@Override
	public synchronized void close() {

		// The database from getReadableDatabase is closed before super.close(), which releases the
		// helper's own reference.
		if (mDataBase != null) {
			mDataBase.close();
		}
			
		super.close();
	}
	/**
	 * Maps each groupInfo row to a GroupInfo with a count of 0. An empty table or a query error
	 * gives an empty list; an error partway through keeps the groups read before it.
	 */
	public ArrayList<GroupInfo> getImportDBGroupInfoList() {
		ArrayList<GroupInfo> list = new ArrayList<GroupInfo>();

		Cursor cur = null;		
		
		try {
			String query = String.format("SELECT * FROM %s;", "groupInfo");
			cur = mDataBase.rawQuery(query, null);

			if (cur != null && cur.moveToFirst()) {
				do {
					int groupId = cur.getInt(cur.getColumnIndex("group_id"));
					String groupName = cur.getString(cur.getColumnIndex("group_name"));

					GroupInfo info = new GroupInfo(groupId, groupName, 0);
					list.add(info);
				} while (cur.moveToNext());
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		
		return list;
	}
	/**
	 * COUNT(*) over diagImage; any query error, including a missing table, is caught and gives 0.
	 */
	public int getDiagCount(){
		Cursor cur = null;

		try {
			cur = mDataBase.rawQuery("SELECT COUNT(*) FROM diagImage;", null);

			if (cur.moveToFirst()) {
				return cur.getInt(0);
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return 0;
	}
	/**
	 * Same pattern as getDiagCount but for imageManagement; errors give 0.
	 */
	public int getImageManagementCount(){
		Cursor cur = null;

		try {
			cur = mDataBase.rawQuery("SELECT COUNT(*) FROM imageManagement;", null);

			if (cur.moveToFirst()) {
				return cur.getInt(0);
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return 0;
	}
	/**
	 * user_id is formatted with %d, so it is always a plain integer in the SQL text. Returns the
	 * profile_image_data blob of the first matching row, or null when there is no such row or the
	 * query fails.
	 */
	public byte[] getProfileImageBlob(int user_id) {
		Cursor cur = null;
		byte blob[];
		try {
			String query;
			query = String.format("SELECT * FROM %s where user_id=%d;", "userInfo", user_id);
			cur = mDataBase.rawQuery(query, null);

			if (cur != null && cur.moveToFirst()) {
				blob = cur.getBlob(cur.getColumnIndex("profile_image_data"));
				return blob;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return null;
	}
	/**
	 * Builds one ImageManagementItemInfo per imageManagement row with id -1. The relative path it
	 * records is the same one importImageManagementBlob writes, so each entry points at the file
	 * that method creates under the user's folder.
	 */
	public ArrayList<ImageManagementItemInfo> getImportImageManagementList() {
		ArrayList<ImageManagementItemInfo> list = new ArrayList<ImageManagementItemInfo>();

		Cursor cur = null;

		try {
			String query = String.format("SELECT * FROM %s;", "imageManagement");
			cur = mDataBase.rawQuery(query, null);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			if (cur != null && cur.moveToFirst()) {
				do {
					int user_id = cur.getInt(cur.getColumnIndex("user_id"));
					long date = cur.getLong(cur.getColumnIndex("date"));
					int diagType = cur.getInt(cur.getColumnIndex("diagnosis_type"));
					// The stored diagnosis type is shifted down by one before use, e.g. a stored 1
					// becomes 0.
					diagType -= 1;
					String modeName = cur.getString(cur.getColumnIndex("mode_name"));
					// The date is formatted in the device's default time zone, so a mode name X
					// and a time of 14:05:09 give ImageManagement/X_<yyyyMMdd>_140509.png.
					String strPath = String.format("%s%s%s_%s.png",
							"ImageManagement",
							File.separator,
							modeName,
							sdf.format(new Date(date)));

					ImageManagementItemInfo info = new ImageManagementItemInfo(-1, user_id, strPath, date, modeName, diagType);
					list.add(info);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}

		return list;
	}

	//image management
	public void importImageManagementBlob(Handler mHandle, int _progress, ImportTask task) {
		// Sends message 5 and reports progress 0 first, then reports the running row number for
		// each row. A row is written only when its source user is in the id map and that imported
		// user has a folder in the dir map. The loop condition also checks interruption after each
		// row, so an interrupted thread stops after the current row instead of finishing the
		// table.
		mHandle.sendEmptyMessage(5);
		task.onProgressUpdate(_progress ,0);
		Cursor cur = null;
		byte blob[];
		try {
			cur = mDataBase.rawQuery("SELECT * FROM imageManagement;", null);

			if(cur!=null && cur.moveToFirst()){
				mHandle.sendEmptyMessage(5);
				int progressCount = 0;
				do {
					progressCount++;
					// progressCount is 1 for the first row, 2 for the second and so on, and counts
					// rows that are skipped as well as rows that are written.
					task.onProgressUpdate(_progress ,progressCount);
					int userID = cur.getInt(cur.getColumnIndex("user_id"));
					String modeName = cur.getString(cur.getColumnIndex("mode_name"));
					long date = cur.getLong(cur.getColumnIndex("date"));

					// The id map translates the source database's user_id into the imported user's
					// id, which is then the key for the dir map.
					if(importShareData.getIdMap().get(userID) !=null){
						int importUserID = importShareData.getIdMap().get(userID);
						if(importShareData.getDirMap().get(importUserID) !=null){
							String baseFolder = importShareData.getDirMap().get(importUserID);
							File imageDir = new File(baseFolder+ File.separator+ "ImageManagement");
							imageDir.mkdirs();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

							String strPath = String.format("%s" + File.separator + "%s_%s.png",
									"ImageManagement",
									modeName,
									sdf.format(new Date(date)));
							File target = new File(baseFolder+File.separator+strPath);
							// Canonical paths resolve any ".." or separators in mode_name, so a
							// row whose file would land outside the ImageManagement folder is
							// skipped and its blob is never read.
							if (isInsideDir(imageDir, target)) {
								blob = cur.getBlob(cur.getColumnIndex("image"));
								bytesToFile(blob, target.getPath());
							}
						}
					}
				} while (cur.moveToNext()&&!Thread.currentThread().isInterrupted());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Handles only diagnosis_type 1 rows. For each row it records the diagnosis id's date folder
	 * in the shared diag dir map, which the diagImage import methods later use as the subfolder,
	 * and then parses the metric JSON.
	 */
	public ArrayList<SkinDiagnosisInfo> getImportSkinDiagnosisList() {
		ArrayList<SkinDiagnosisInfo> diagnosisList = new ArrayList<SkinDiagnosisInfo>();
		
		Cursor cur = null;

		try {
			String query = String.format("SELECT * FROM %s where %s=%d;",
					"diagnosisData", "diagnosis_type", 1);
			cur = mDataBase.rawQuery(query, null);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

			if (cur != null && cur.moveToFirst()) {
				do {
					int id = cur.getInt(cur.getColumnIndex("diagnosis_id"));
					int user_id = cur.getInt(cur.getColumnIndex("user_id"));
					long date = cur.getLong(cur.getColumnIndex("diagnosis_date"));
					Log.e("TAG", "getImportSkinDiagnosisList date:"+date);
					String data = cur.getString(cur.getColumnIndex("diagnosis_data"));

					// The folder name comes from the same yyyyMMdd_HHmmss pattern as the image
					// file names, e.g. a diagnosis at 09:30:00 gets <yyyyMMdd>_093000.
					String dirPath = sdf.format(new Date(date));

					importShareData.getDiagDirMap().put(id,dirPath);
					dirPath = dirPath+ File.separator;
					int hydration = 0;
					int sebumU = 0;
					int sebumT = 0;
					int pore = 0;
					int melanin = 0;
					int acne = 0;
					int wrinkle = 0;
					int sensitivity = 0;

					String imgSebum_U = null;
					String imgSebum_T = null;
					String imgPore = null;
					String imgMelanin =null;
					String imgAcne =null;
					String imgWrinkle =null;
					String imgSensitivity =null;
					String diagSebum_U = null;
					String diagSebum_T = null;
					String diagPore = null;
					String diagMelanin =null;
					String diagAcne =null;
					String diagWrinkle =null;
					String diagSensitivity =null;
					try{
						// diagnosis_data is a JSON array of objects with Name and Result. Names
						// are matched without regard to case, and unknown names are ignored. A
						// metric that never appears keeps score 0 and null image paths, and
						// Hydration never gets an image path.
						JSONArray dataArr = new JSONArray(data);
						int count = dataArr.length();

						for(int idx=0;idx<count;idx++){
							JSONObject item = dataArr.getJSONObject(idx);
							String name = item.getString("Name");

							if(name.equalsIgnoreCase("Hydration")){
								hydration = item.getInt("Result");
							}else if(name.equalsIgnoreCase("Sebum_U")){
								sebumU = item.getInt("Result");
								imgSebum_U = dirPath+"Sebum_U.png";
								diagSebum_U = dirPath+"Sebum_U"+"_diag.png";
							}else if(name.equalsIgnoreCase("Sebum_T")){
								sebumT = item.getInt("Result");
								imgSebum_T = dirPath+"Sebum_T.png";
								diagSebum_T = dirPath+"Sebum_T"+"_diag.png";
							}else if(name.equalsIgnoreCase("Pore")){
								pore = item.getInt("Result");
								imgPore = dirPath+"Pore.png";
								diagPore = dirPath+"Pore"+"_diag.png";
							}else if(name.equalsIgnoreCase("Melanin")){
								melanin = item.getInt("Result");
								imgMelanin = dirPath+"Melanin.png";
								diagMelanin = dirPath+"Melanin"+"_diag.png";

							}else if(name.equalsIgnoreCase("Acne")){
								acne = item.getInt("Result");
								imgAcne = dirPath+"Acne.png";
								diagAcne = dirPath+"Acne"+"_diag.png";
							}else if(name.equalsIgnoreCase("Wrinkle")){
								wrinkle = item.getInt("Result");
								imgWrinkle = dirPath+"Wrinkle.png";
								diagWrinkle = dirPath+"Wrinkle"+"_diag.png";
							}else if(name.equalsIgnoreCase("Hemoglobin")) {
								sensitivity = item.getInt("Result");
								imgSensitivity = dirPath + "Sensitivity.png";
								diagSensitivity = dirPath + "Sensitivity" + "_diag.png";
							}
						}

					} catch (JSONException e) {
						// A malformed array or item stops parsing for this row only; metrics read
						// before the error are kept and the row is still added.
						Logger.getLogger(DBUtils.class.getName()).log(Level.SEVERE, null, e);
					}
					// These checks only log, and execution continues either way.
					if(importShareData==null) Log.e("TAG", "import share data is null");
					if(importShareData.getIdMap()==null) Log.e("TAG", "import share id map is null");
					Log.e("TAG","userID:"+user_id);
					// The user id is not checked here, unlike in the hair list: for an unmapped
					// user the map's null result goes straight into the constructor.
					SkinDiagnosisInfo info = new SkinDiagnosisInfo(mContext, id,
							importShareData.getIdMap().get(user_id),
							date, hydration, sebumU, sebumT, pore, melanin,
							acne, wrinkle, sensitivity, imgSebum_U, imgSebum_T, imgPore,
							imgMelanin, imgAcne, imgWrinkle, imgSensitivity, diagSebum_U,
							diagSebum_T, diagPore, diagMelanin, diagAcne, diagWrinkle, diagSensitivity);
					diagnosisList.add(info);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}

		return diagnosisList;
	}
	
	/**
	 * Each setter replaces the map object inside the shared data, so later lookups by the import
	 * methods see the new map.
	 */
	public void setIdMap(HashMap<Integer, Integer> IdMap) {
		importShareData.setIdMap(IdMap);
	}
	
	public void setDirMap(HashMap<Integer, String> DirMap) {
		importShareData.setDirMap(DirMap);
	}

	public void setDiagIdMap(HashMap<Integer, Integer> DiagIdMap) {
		importShareData.setDiagIdMap(DiagIdMap);
	}
	
	/**
	 * Replacing this map after a diagnosis list method has run discards the date folders that
	 * method recorded.
	 */
	public void setDiagDirMap(HashMap<Integer, String> DiagDirMap) {
        importShareData.setDiagDirMap(DiagDirMap);
	}

	/**
	 * Returns the live shared map, not a copy, so changes the caller makes are seen by the import
	 * methods.
	 */
	public HashMap<Integer, String> getDiagDirMap() {
		return importShareData.getDiagDirMap();
	}
	
	/**
	 * Each call counts as one progress step. It writes column to fileName.png and, when diagColumn
	 * is non-empty, writes diagColumn to fileName_diag.png. The second file gets the _diag suffix
	 * only when the column name contains "_diag"; otherwise it would overwrite fileName.png.
	 */
	public void importDiagImageBlob(Handler mHandle, int _progress, ImportTask task, String column, String diagColumn, String fileName) {
		importDiagImageCount++;
		importImageBlobSingle(mHandle, _progress, task, column, fileName);
		if(!TextUtils.isEmpty(diagColumn)) importImageBlobSingle(mHandle, _progress, task, diagColumn, fileName);
	}

	public void importImageBlobSingle(Handler mHandle, int _progress, ImportTask task, String column, String fileName){
		// Which output name to use and whether the sample fallback applies are decided from the
		// column name alone.
		boolean isDiag = column!=null && column.contains("_diag");

		Cursor cur = null;
		byte blob[];
		try {
			// column is joined into the SQL text, so it must be an actual diagImage column name;
			// an unknown name makes the query throw, and the catch ends this pass.
			cur = mDataBase.rawQuery("SELECT diag_id, "+column+" FROM diagImage;", null);
			mHandle.sendEmptyMessage(5);
			task.onProgressUpdate(_progress , importDiagImageCount);

			if (cur != null&&cur.getCount()>0&&cur.moveToFirst()) {
				do {
					int id = cur.getInt(cur.getColumnIndex("diag_id"));
					Log.d("ImportDBHelper", "importDiagImageBlob, "+fileName+" diagId "+id);

					// Rows whose diagnosis id is not in the diag id map are skipped. For mapped
					// rows, the folder is the user's folder from the dir map plus the date folder
					// recorded by the diagnosis list methods.
					if(importShareData.getDiagIdMap().get(id) !=null){
						int userId = importShareData.getDiagIdMap().get(id);

						String filePath = importShareData.getDirMap().get(userId);
						File datePath = new File(filePath + File.separator + importShareData.getDiagDirMap().get(id));
						if (!datePath.exists()) {
							datePath.mkdirs();
						}
						// A null blob writes nothing for a plain column, because bytesToFile
						// ignores null.
						blob = cur.getBlob(cur.getColumnIndex(column));

						if(isDiag){
							// without a stored diag image, fall back to the bundled sample image of the selected index
							if (blob == null) {
								// getSelectedIndex reads the "a,b" Index of the diagnosis item. A
								// sample is written only when a is 8, and the drawable number is b
								// + 1, so Index "8,2" selects ..._dandruff_3.
								if (column.equals("hair_keratin_of_scalp_diag")) {
									int[] selectedIndex = getSelectedIndex(id, "Keratin Of Scalp");
									if (selectedIndex != null && selectedIndex[0] == 8) {
										int resId = mContext.getResources().getIdentifier("hair_sample_keratin_of_scalp_dandruff_" + (selectedIndex[1] + 1), "drawable", mContext.getPackageName());
										// The sample bitmap goes through the Bitmap overload,
										// which encodes it as JPEG even though the file name ends
										// in _diag.png.
										bytesToFile(BitmapFactory.decodeResource(mContext.getResources(), resId), datePath + File.separator + fileName + "_diag.png");
									}
								} else if (column.equals("hair_exposure_of_scalp_diag")) {
									int[] selectedIndex = getSelectedIndex(id, "Exposure Of Scalp");
									if (selectedIndex != null && selectedIndex[0] == 8) {
										int resId = mContext.getResources().getIdentifier("hair_sample_exposure_of_scalps_vessel_sensitivity_" + (selectedIndex[1] + 1), "drawable", mContext.getPackageName());
										bytesToFile(BitmapFactory.decodeResource(mContext.getResources(), resId), datePath + File.separator + fileName + "_diag.png");
									}
								}
							}else bytesToFile(blob, datePath + File.separator + fileName + "_diag.png");
						}else{
							bytesToFile(blob, datePath + File.separator + fileName + ".png");
						}
					}
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			// A collection is requested after every column pass because each pass loads one blob
			// per diagImage row; the VM may ignore the request.
			System.gc();
		}
	}

	/**
	 * Returns {a, b} parsed from the "a,b" Index of the first item whose DisplayName equals
	 * findName exactly; e.g. "8,0" gives {8, 0}. It returns null when there is no row, no match,
	 * or the Index is missing, has fewer than two parts or is not numeric; parts after the second
	 * are ignored.
	 */
	private int[] getSelectedIndex(int diagId, String findName){
		int[] result = null;

		String query = String.format("SELECT %s FROM %s where %s=%d;",
				"diagnosis_data", "diagnosisData", "diagnosis_id", diagId);
		// The query runs outside the try, so an SQL error reaches the caller, where
		// importImageBlobSingle's catch ends the whole column pass.
		Cursor cursor = mDataBase.rawQuery(query, null);
		if(cursor!=null) {
			try{
				if (cursor.moveToFirst()) {
					String diagData = cursor.getString(0);
					JSONArray diagArr = new JSONArray(diagData);
					for (int idx = 0; idx < diagArr.length(); idx++) {
						JSONObject item = diagArr.getJSONObject(idx);
						String name = item.getString("DisplayName");

						// Unlike the Name matching in the list methods, this match is
						// case-sensitive.
						if (name.equals(findName)) {
							String index = item.getString("Index");
							String[] strIndex = index.split(",");

							int CTPdata = Integer.parseInt(strIndex[0]);
							int CTPindex = Integer.parseInt(strIndex[1]);
							return new int[]{CTPdata, CTPindex};
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * The nine Part methods share one pattern: each selects diag_id and three image columns, and
	 * for rows in the diag id map writes each non-null blob to a fixed file name in the user's
	 * date folder. Those names match the relative paths the diagnosis list methods store, e.g.
	 * sebum_u here becomes Sebum_U.png, the file imgSebum_U refers to.
	 */
	public void importDiagImageBlobPart1(Handler mHandle, int _progress, ImportTask task) {

		Cursor cur = null;
		byte blob[];
		try {
			cur = mDataBase.rawQuery("SELECT diag_id, sebum_u, sebum_t, sebum_u_diag FROM diagImage;", null);
			mHandle.sendEmptyMessage(5);
			// Among the Part methods, only this one sends message 5, and it reports the current
			// counter without changing it.
			task.onProgressUpdate(_progress, importDiagImageCount);
			Log.e("TAG","cursor column count :"+cur.getColumnCount());
			Log.e("TAG","cursor count :"+cur.getCount());
			if (cur != null && cur.moveToFirst()) {
				do {
					int id = cur.getInt(cur.getColumnIndex("diag_id"));

					if(importShareData.getDiagIdMap().get(id) !=null){
						int userId = importShareData.getDiagIdMap().get(id);

						String filePath = importShareData.getDirMap().get(userId);
						File datePath = new File(filePath + File.separator + importShareData.getDiagDirMap().get(id));
						if (!datePath.exists()) {
							datePath.mkdirs();
						}

						blob = cur.getBlob(cur.getColumnIndex("sebum_u"));
						bytesToFile(blob, datePath + File.separator + "Sebum_U.png");
						blob = cur.getBlob(cur.getColumnIndex("sebum_t"));
						bytesToFile(blob, datePath + File.separator + "Sebum_T.png");
						blob = cur.getBlob(cur.getColumnIndex("sebum_u_diag"));
						bytesToFile(blob, datePath + File.separator + "Sebum_U_diag.png");
					}

				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Covers sebum_t_diag, pore and pore_diag; it neither sends messages nor reports progress.
	 */
	public void importDiagImageBlobPart2(Handler mHandle, int _progress, ImportTask task) {
		Cursor cur = null;
		byte blob[];
		try {
			cur = mDataBase.rawQuery("SELECT diag_id, sebum_t_diag, pore, pore_diag FROM diagImage;", null);


			if (cur != null && cur.moveToFirst()) {
				do {

					int id = cur.getInt(cur.getColumnIndex("diag_id"));

					if(importShareData.getDiagIdMap().get(id) !=null){
						int userId = importShareData.getDiagIdMap().get(id);

						String filePath = importShareData.getDirMap().get(userId);
						File datePath = new File(filePath + File.separator + importShareData.getDiagDirMap().get(id));
						if (!datePath.exists()) {
							datePath.mkdirs();
						}
						blob = cur.getBlob(cur.getColumnIndex("sebum_t_diag"));
						bytesToFile(blob, datePath + File.separator + "Sebum_T_diag.png");
						blob = cur.getBlob(cur.getColumnIndex("pore"));
						bytesToFile(blob, datePath + File.separator + "Pore.png");
						blob = cur.getBlob(cur.getColumnIndex("pore_diag"));
						bytesToFile(blob, datePath + File.separator + "Pore_diag.png");
					}					
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Covers melanin, melanin_diag and acne; no progress reporting.
	 */
	public void importDiagImageBlobPart3(Handler mHandle, int _progress, ImportTask task) {
		
		Cursor cur = null;
		byte blob[];
		try {
			cur = mDataBase.rawQuery("SELECT diag_id, melanin, melanin_diag, acne FROM diagImage;", null);


			if (cur != null && cur.moveToFirst()) {
				do {

					int id = cur.getInt(cur.getColumnIndex("diag_id"));

					if(importShareData.getDiagIdMap().get(id) !=null){
						int userId = importShareData.getDiagIdMap().get(id);

						String filePath = importShareData.getDirMap().get(userId);
						File datePath = new File(filePath + File.separator + importShareData.getDiagDirMap().get(id));
						if (!datePath.exists()) {
							datePath.mkdirs();
						}
						blob = cur.getBlob(cur.getColumnIndex("melanin"));
						bytesToFile(blob, datePath + File.separator + "Melanin.png");
						blob = cur.getBlob(cur.getColumnIndex("melanin_diag"));
						bytesToFile(blob, datePath + File.separator + "Melanin_diag.png");
						blob = cur.getBlob(cur.getColumnIndex("acne"));
						bytesToFile(blob, datePath + File.separator + "Acne.png");
					}
					
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}
	
	/**
	 * Covers acne_diag, wrinkle and wrinkle_diag; the two log lines only print the cursor's shape.
	 */
	public void importDiagImageBlobPart4(Handler mHandle, int _progress, ImportTask task) {
		
		Cursor cur = null;
		byte blob[];
		try {
			cur = mDataBase.rawQuery("SELECT diag_id, acne_diag, wrinkle, wrinkle_diag FROM diagImage;", null);
			Log.e("TAG","cursor column count :"+cur.getColumnCount());
			Log.e("TAG","cursor count :"+cur.getCount());
			if (cur != null && cur.moveToFirst()) {
				do {

					int id = cur.getInt(cur.getColumnIndex("diag_id"));

					if(importShareData.getDiagIdMap().get(id) !=null){
						int userId = importShareData.getDiagIdMap().get(id);

						String filePath = importShareData.getDirMap().get(userId);
						File datePath = new File(filePath + File.separator + importShareData.getDiagDirMap().get(id));
						if (!datePath.exists()) {
							datePath.mkdirs();
						}
						blob = cur.getBlob(cur.getColumnIndex("acne_diag"));
						bytesToFile(blob, datePath + File.separator + "Acne_diag.png");
						blob = cur.getBlob(cur.getColumnIndex("wrinkle"));
						bytesToFile(blob, datePath + File.separator + "Wrinkle.png");
						blob = cur.getBlob(cur.getColumnIndex("wrinkle_diag"));
						bytesToFile(blob, datePath + File.separator + "Wrinkle_diag.png");
					}
					
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Moves from skin to hair columns in the same pass: hemoglobin blobs become the Sensitivity
	 * files and hair_loss_front becomes HairLossFront.png.
	 */
	public void importDiagImageBlobPart5(Handler mHandle, int _progress, ImportTask task) {

		Cursor cur = null;
		byte blob[];
		try {
			cur = mDataBase.rawQuery("SELECT diag_id, hemoglobin, hemoglobin_diag, hair_loss_front FROM diagImage;", null);
			Log.e("TAG","cursor column count :"+cur.getColumnCount());
			Log.e("TAG","cursor count :"+cur.getCount());
			if (cur != null && cur.moveToFirst()) {
				do {

					int id = cur.getInt(cur.getColumnIndex("diag_id"));

					if(importShareData.getDiagIdMap().get(id) !=null){
						int userId = importShareData.getDiagIdMap().get(id);

						String filePath = importShareData.getDirMap().get(userId);
						File datePath = new File(filePath + File.separator + importShareData.getDiagDirMap().get(id));
						if (!datePath.exists()) {
							datePath.mkdirs();
						}
						blob = cur.getBlob(cur.getColumnIndex("hemoglobin"));
						bytesToFile(blob, datePath + File.separator + "Sensitivity.png");
						blob = cur.getBlob(cur.getColumnIndex("hemoglobin_diag"));
						bytesToFile(blob, datePath + File.separator + "Sensitivity_diag.png");
						blob = cur.getBlob(cur.getColumnIndex("hair_loss_front"));
						bytesToFile(blob, datePath + File.separator + "HairLossFront.png");
					}

				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Covers hair_loss_temporal, hair_scalp_status and hair_density. These names match the image
	 * paths getImportHairDiagnosisList builds for HairLoss, ScalpStatus and HairDensity.
	 */
	public void importDiagImageBlobPart6(Handler mHandle, int _progress, ImportTask task) {

		Cursor cur = null;
		byte blob[];
		try {
			cur = mDataBase.rawQuery("SELECT diag_id, hair_loss_temporal, hair_scalp_status, hair_density FROM diagImage;", null);

			if (cur != null && cur.moveToFirst()) {
				do {

					int id = cur.getInt(cur.getColumnIndex("diag_id"));

					if(importShareData.getDiagIdMap().get(id) !=null){
						int userId = importShareData.getDiagIdMap().get(id);

						String filePath = importShareData.getDirMap().get(userId);
						File datePath = new File(filePath + File.separator + importShareData.getDiagDirMap().get(id));
						if (!datePath.exists()) {
							datePath.mkdirs();
						}
						blob = cur.getBlob(cur.getColumnIndex("hair_loss_temporal"));
						bytesToFile(blob, datePath + File.separator + "HairLossTemporal.png");
						blob = cur.getBlob(cur.getColumnIndex("hair_scalp_status"));
						bytesToFile(blob, datePath + File.separator + "ScalpStatus.png");
						blob = cur.getBlob(cur.getColumnIndex("hair_density"));
						bytesToFile(blob, datePath + File.separator + "HairDensity.png");
					}

				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Writes the keratin diag blob directly. A null blob is skipped here and gets no sample
	 * fallback; only importImageBlobSingle provides one.
	 */
	public void importDiagImageBlobPart7(Handler mHandle, int _progress, ImportTask task) {

		Cursor cur = null;
		byte blob[];
		try {
			cur = mDataBase.rawQuery("SELECT diag_id, hair_density_diag, hair_keratin_of_scalp, hair_keratin_of_scalp_diag FROM diagImage;", null);

			if (cur != null && cur.moveToFirst()) {
				do {

					int id = cur.getInt(cur.getColumnIndex("diag_id"));
					if (importShareData.getDiagIdMap().get(id) != null) {
						int userId = importShareData.getDiagIdMap().get(id);

						String filePath = importShareData.getDirMap().get(userId);
						File datePath = new File(filePath + File.separator + importShareData.getDiagDirMap().get(id));
						if (!datePath.exists()) {
							datePath.mkdirs();
						}
						blob = cur.getBlob(cur.getColumnIndex("hair_density_diag"));
						bytesToFile(blob, datePath + File.separator + "HairDensity_diag.png");
						blob = cur.getBlob(cur.getColumnIndex("hair_keratin_of_scalp"));
						bytesToFile(blob, datePath + File.separator + "KeratinOfScalp.png");
						blob = cur.getBlob(cur.getColumnIndex("hair_keratin_of_scalp_diag"));
						bytesToFile(blob, datePath + File.separator + "KeratinOfScalp_diag.png");
					}

				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Covers exposure of scalp, its diag image and hair thickness, under the names the hair list
	 * records.
	 */
	public void importDiagImageBlobPart8(Handler mHandle, int _progress, ImportTask task) {

		Cursor cur = null;
		byte blob[];
		try {
			cur = mDataBase.rawQuery("SELECT diag_id, hair_exposure_of_scalp, hair_exposure_of_scalp_diag, hair_thickness FROM diagImage;", null);

			if (cur != null && cur.moveToFirst()) {
				do {

					int id = cur.getInt(cur.getColumnIndex("diag_id"));

					if(importShareData.getDiagIdMap().get(id) !=null){
						int userId = importShareData.getDiagIdMap().get(id);

						String filePath = importShareData.getDirMap().get(userId);
						File datePath = new File(filePath + File.separator + importShareData.getDiagDirMap().get(id));
						if (!datePath.exists()) {
							datePath.mkdirs();
						}
						blob = cur.getBlob(cur.getColumnIndex("hair_exposure_of_scalp"));
						bytesToFile(blob, datePath + File.separator + "ExposureOfScalp.png");
						blob = cur.getBlob(cur.getColumnIndex("hair_exposure_of_scalp_diag"));
						bytesToFile(blob, datePath + File.separator + "ExposureOfScalp_diag.png");
						blob = cur.getBlob(cur.getColumnIndex("hair_thickness"));
						bytesToFile(blob, datePath + File.separator + "HairThickness.png");
					}

				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * The last part also advances the shared progress counter, once per row.
	 */
	public void importDiagImageBlobPart9(Handler mHandle, int _progress, ImportTask task) {

		Cursor cur = null;
		byte blob[];
		try {
			cur = mDataBase.rawQuery("SELECT diag_id, hair_thickness_diag, hair_pore_status, hair_cuticle_status FROM diagImage;", null);


			if (cur != null && cur.moveToFirst()) {
				do {
					// The counter rises for every row, mapped or not, but progress is reported
					// only for mapped rows, so reported values can jump.
					importDiagImageCount++;
					int id = cur.getInt(cur.getColumnIndex("diag_id"));
					if (importShareData.getDiagIdMap().get(id) != null) {
						task.onProgressUpdate(_progress, importDiagImageCount);
						int userId = importShareData.getDiagIdMap().get(id);

						String filePath = importShareData.getDirMap().get(userId);
						File datePath = new File(filePath + File.separator + importShareData.getDiagDirMap().get(id));
						if (!datePath.exists()) {
							datePath.mkdirs();
						}
						blob = cur.getBlob(cur.getColumnIndex("hair_thickness_diag"));
						bytesToFile(blob, datePath + File.separator + "HairThickness_diag.png");
						blob = cur.getBlob(cur.getColumnIndex("hair_pore_status"));
						bytesToFile(blob, datePath + File.separator + "HairPoreStatus.png");
						blob = cur.getBlob(cur.getColumnIndex("hair_cuticle_status"));
						bytesToFile(blob, datePath + File.separator + "CuticleStatus.png");
					}

				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}
	
	/**
	 * Checks containment by canonical path prefix. The trailing separator keeps a sibling such as
	 * ImageManagementX from passing. For example, ImageManagement/../x.png resolves to a path
	 * outside the folder and fails. An IOException from canonicalizing propagates to the caller.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	private void bytesToFile(byte[] b, String outputFile) throws IOException {
	    if(b!=null) {
			File file = new File(outputFile);
			// The parent folder must already exist. createNewFile does nothing if the file is
			// there, and FileOutputStream then truncates it, so an existing image is overwritten,
			// not appended to.
			file.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(b);
			}
		}
	}

	/**
	 * Null input writes nothing. Otherwise the bitmap is compressed as JPEG at quality 100,
	 * whatever extension outputFile has.
	 */
	private void bytesToFile(Bitmap bitmap, String outputFile) throws IOException {
	    if(bitmap!=null) {
			File file = new File(outputFile);
			file.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			}
		}
	}

	public ArrayList<HairDiagnosisInfo> getImportHairDiagnosisList(int importDiagnosisType) {
		ArrayList<HairDiagnosisInfo> diagnosisList = new ArrayList<>();

		String query;
		Cursor cur = null;

		try {
			// Selects rows of the given diagnosis type. Like the skin list, it records each
			// diagnosis id's date folder, but unset image paths and indexes default to "" instead
			// of null. An empty result or query error gives an empty list, while an unmapped user
			// gives null.
			query = String.format("SELECT * FROM %s where %s=%d;",
					"diagnosisData", "diagnosis_type", importDiagnosisType);
			cur = mDataBase.rawQuery(query, null);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

			if (cur != null && cur.moveToFirst()) {
				do {
					int id = cur.getInt(cur.getColumnIndex("diagnosis_id"));
					int user_id = cur.getInt(cur.getColumnIndex("user_id"));
					long date = cur.getLong(cur.getColumnIndex("diagnosis_date"));
					String data = cur.getString(cur.getColumnIndex("diagnosis_data"));
					String dirPath = sdf.format(new Date(date));

					// The folder is recorded before the user check, so a row that triggers the
					// null return still leaves its entry, and those of earlier rows, in the shared
					// map.
					importShareData.getDiagDirMap().put(id,dirPath);
					dirPath = dirPath+ File.separator;

					String imgHairLossFront = "";
					String imgHairLossTemporal = "";
					String imgHairScalpStatus = "";
					String imgHairDensity = "";
					String imgKeratinScalp = "";
					String imgExposureOfScalp = "";
					int hairLoss = 0;
					int hairScalpStatus = 0;
					int hairDensity = 0;
					int hairDensityExValue = 0;
					int keratinOfScalp = 0;
					int exposureOfScalp = 0;
					int hairThickness = 0;
					double hairThicknessExValue = 0;
					int hairPoreStatus = 0;
					int hairCuticleStatus = 0;
					String imgHairThickness = "";
					String imgHairPoreStatus = "";
					String imgHairCuticleStatus = "";
					String diagHairDensity = "";
					String diagKeratinScalp = "";
					String diagExposureOfScalp = "";
					String diagHairThickness = "";
					String hairLossIndex = "";
					String scalpIndex = "";
					String keratinIndex = "";
					String exposureIndex = "";
					String poreIndex = "";
					String cuticleIndex = "";
					try{
						Log.e("ImportTask","data:"+data);
						JSONArray dataArr = new JSONArray(data);
						int count = dataArr.length();
						JSONObject item;
						for(int idx=0;idx<count;idx++){
							item = null;
							// A non-object element is skipped by itself; a later failure in this
							// item, such as a missing Name or Result, is caught by the outer
							// handler and ends parsing for the whole row.
							try{
								item = dataArr.getJSONObject(idx);
							}catch(Exception e){
								e.printStackTrace();
							}
							if(item !=null){
								String name = item.getString("Name");
								// HairLoss is the only metric with two images, front and temporal.
								// Index values are optional strings, and ExValue is read as an int
								// for density but as a double for thickness.
								if(name.equalsIgnoreCase("HairLoss")){
									hairLoss = item.getInt("Result");
									imgHairLossFront = dirPath+"HairLossFront.png";
									imgHairLossTemporal = dirPath+"HairLossTemporal"+".png";
									if(item.has("Index")){
										hairLossIndex = item.getString("Index");
									}
								}else if(name.equalsIgnoreCase("ScalpStatus")){
									hairScalpStatus = item.getInt("Result");
									imgHairScalpStatus = dirPath+"ScalpStatus.png";
									if(item.has("Index")){
										scalpIndex = item.getString("Index");
									}
								}else if(name.equalsIgnoreCase("HairDensity")){
									hairDensity = item.getInt("Result");
									imgHairDensity = dirPath+"HairDensity"+".png";
									diagHairDensity = dirPath+"HairDensity"+"_diag.png";
									if(item.has("ExValue")){
										hairDensityExValue = item.getInt("ExValue");
									}
								}else if(name.equalsIgnoreCase("KeratinOfScalp")){
									keratinOfScalp = item.getInt("Result");
									imgKeratinScalp = dirPath+"KeratinOfScalp"+".png";
									diagKeratinScalp = dirPath+"KeratinOfScalp"+"_diag.png";
									if(item.has("Index")){
										keratinIndex = item.getString("Index");
									}
								}else if(name.equalsIgnoreCase("ExposureOfScalp")){
									exposureOfScalp = item.getInt("Result");
									imgExposureOfScalp = dirPath+"ExposureOfScalp"+".png";
									diagExposureOfScalp = dirPath+"ExposureOfScalp"+"_diag.png";
									if(item.has("Index")){
										exposureIndex = item.getString("Index");
									}
								}else if(name.equalsIgnoreCase("HairThickness")){
									hairThickness = item.getInt("Result");
									imgHairThickness = dirPath+"HairThickness"+".png";
									diagHairThickness = dirPath+"HairThickness"+"_diag.png";
									if(item.has("ExValue")) {
										hairThicknessExValue = item.getDouble("ExValue");
									}
								}else if(name.equalsIgnoreCase("HairPoreStatus")){
									hairPoreStatus = item.getInt("Result");
									imgHairPoreStatus = dirPath+"HairPoreStatus"+".png";
									if(item.has("Index")) {
										poreIndex = item.getString("Index");
									}
								}else if(name.equalsIgnoreCase("CuticleStatus")){
									hairCuticleStatus = item.getInt("Result");
									imgHairCuticleStatus = dirPath+"CuticleStatus"+".png";
									if(item.has("Index")) {
										cuticleIndex = item.getString("Index");
									}
								}
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}

					if(importShareData.getIdMap().get(user_id) !=null) {
						HairDiagnosisInfo info = new HairDiagnosisInfo(mContext, id,
								importShareData.getIdMap().get(user_id),
								date, hairLoss, hairScalpStatus, hairDensity, hairDensityExValue, keratinOfScalp, exposureOfScalp,
								hairThickness, hairThicknessExValue, hairPoreStatus, hairCuticleStatus,
								imgHairLossFront, imgHairLossTemporal, imgHairScalpStatus, imgHairDensity, imgKeratinScalp,
								imgExposureOfScalp, imgHairThickness, imgHairPoreStatus, imgHairCuticleStatus,
								diagHairDensity, diagKeratinScalp, diagExposureOfScalp, diagHairThickness,
								hairLossIndex, scalpIndex, keratinIndex, exposureIndex, poreIndex, cuticleIndex);
						diagnosisList.add(info);
					} else {
						// a diagnosis of an unmapped user aborts the whole list
						return null;
					}
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}

		return diagnosisList;
	}

	/**
	 * Builds a CustomerInfo per userInfo row. Empty text fields become null, and timestamps are
	 * formatted as yyyy-MM-dd HH:mm:ss in the default time zone.
	 */
	public ArrayList<CustomerInfo> getImportDBCustomerList() {
		ArrayList<CustomerInfo> list = new ArrayList<CustomerInfo>();

		Cursor cur = null;
		
		try {
			// registeredDate is formatted even when it is 0, while a 0 last diagnosis date becomes
			// null.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String query = String.format("SELECT * FROM %s;", "userInfo");
			cur = mDataBase.rawQuery(query, null);

			if (cur != null && cur.moveToFirst()) {
				do {
					int userId = cur.getInt(cur.getColumnIndex("user_id"));
					String name = cur.getString(cur.getColumnIndex("name"));
					if(TextUtils.isEmpty(name))
						name = null;
					String profilePath = cur.getString(cur.getColumnIndex("profile_image_path"));
					profilePath = Utils.convertPath(profilePath);
					if(TextUtils.isEmpty(profilePath)) profilePath = null;
					String firstName = cur.getString(cur.getColumnIndex("first_name"));
					if(TextUtils.isEmpty(firstName))
						firstName = null;
					String lastName = cur.getString(cur.getColumnIndex("last_name"));
					if(TextUtils.isEmpty(lastName))
						lastName = null;
					int age = cur.getInt(cur.getColumnIndex("age"));
					int gender = cur.getInt(cur.getColumnIndex("gender"));
					String email = cur.getString(cur.getColumnIndex("email"));
					if(TextUtils.isEmpty(email)) email = null;
					long registeredDate = cur.getLong(cur.getColumnIndex("registered_date"));
					String memo = cur.getString(cur.getColumnIndex("memo"));
					if(TextUtils.isEmpty(memo)) memo = null;
					int skinType = 0;
					// A failed read, such as a missing column, is caught here and leaves skinType at 0.
					try{
						skinType = cur.getInt(cur.getColumnIndex("skin_type"));
					}catch (Exception e){
						e.printStackTrace();
					}
					long lastSkinDiagDateLong = cur.getLong(cur.getColumnIndex("last_diagnosis_date"));
					long lastHairDiagDateLong;
					// Only skinType 2 reads last_hair_diagnosis_date; every other value, including
					// the fallback 0, reads last_hair3_diagnosis_date.
					if(skinType != 2){
						lastHairDiagDateLong = cur.getLong(cur.getColumnIndex("last_hair3_diagnosis_date"));
					}else{
						lastHairDiagDateLong = cur.getLong(cur.getColumnIndex("last_hair_diagnosis_date"));
					}
					String registeredDateStr = sdf.format(new Date(registeredDate));
					Log.e("TAG", "lastSkinDiagDate:"+lastSkinDiagDateLong);
					String lastSkinDiagDate = (lastSkinDiagDateLong == 0)?null:sdf.format(new Date(lastSkinDiagDateLong));
					Log.e("TAG","lastSkinDiagDateStr:"+lastSkinDiagDate);
					String lastHairDiagDate = (lastHairDiagDateLong == 0)?null:sdf.format(new Date(lastHairDiagDateLong));
					// A column missing from the table makes these reads throw; the outer catch
					// then ends the list with the customers read so far.
					int group_id = cur.getInt(cur.getColumnIndex("group_id"));
					
					CustomerInfo info = new CustomerInfo(userId, profilePath, firstName, lastName, name, age,
							gender, email, registeredDateStr, memo, lastSkinDiagDate, lastHairDiagDate, group_id, null, skinType);
					list.add(info);
				} while (cur.moveToNext());
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		
		return list;
	}

}
