/*
 * Holds one skin diagnosis record: its ids, its date, eight measurement values, a raw image path
 * and a diagnosis image path for each of seven imaged measurements, and a checked flag. The
 * constructor fills every field except the flag, and the getters and setters each read or replace
 * a single field. toJSonString turns the non-zero measurements into a JSON array and uses the
 * stored Context to look up localized display names. The Context is touched only there, and only
 * when some value is non-zero.
 */
package com.talvatia.lite.db;

import android.content.Context;

import com.talvatia.lite.beautifulist.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinDiagnosisInfo {
	/**
	 * Read only in toJSonString, for getString on the display-name resources.
	 */
	private Context mContext;
	private int diagId;
	private int userId;
	private long diagDate;
	private int hydrationValue;
	private int sebumUValue;
	private int sebumTValue;
	private int poreValue;
	private int melaninValue;
	private int acneValue;
	private int wrinkleValue;
	/**
	 * Filled from the hemoglobinValue argument and exposed through getHemoglobinValue and
	 * setHemoglobinValue; it is serialized under the name Sensitivity.
	 */
	private int sensitivityValue;
	/**
	 * Paths in this group are written as ImagePath in the JSON; the DiagImagePath group below is
	 * written as Result_Ext.
	 */
	private String sebumUImagePath;
	private String sebumTImagePath;
	private String poreImagePath;
	private String melaninImagePath;
	private String acneImagePath;
	private String wrinkleImagePath;
	private String hemoglobinImagePath;
	private String sebumUDiagImagePath;
	private String sebumTDiagImagePath;
	private String poreDiagImagePath;
	private String melaninDiagImagePath;
	private String acneDiagImagePath;
	private String wrinkleDiagImagePath;
	private String hemoglobinDiagImagePath;
	/**
	 * Not a constructor argument, so it starts false, and toJSonString leaves it out.
	 */
	private boolean checked;
	
	
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	/**
	 * Arguments are taken by position and many share a type, so callers must keep this exact
	 * order, since a swapped pair of ints or strings still compiles. hemoglobinValue is stored in
	 * sensitivityValue.
	 */
	public SkinDiagnosisInfo(Context context, int diagId, int userId, long diagDate, int hydrationValue,
			int sebumUValue, int sebumTValue, int poreValue, int melaninValue,
			int acneValue, int wrinkleValue, int hemoglobinValue,
			String sebumUImagePath, String sebumTImagePath, String poreImagePath,
			String melaninImagePath, String acneImagePath, String wrinkleImagePath,
			String hemoglobinImagePath, String sebumUDiagImagePath, String sebumTDiagImagePath, 
			String poreDiagImagePath, String melaninDiagImagePath, String acneDiagImagePath,
			String wrinkleDiagImagePath, String hemoglobinDiagImagePath) {
		super();
		mContext = context;
		this.diagId = diagId;
		this.userId = userId;
		this.diagDate = diagDate;
		this.hydrationValue = hydrationValue;
		this.sebumUValue = sebumUValue;
		this.sebumTValue = sebumTValue;
		this.poreValue = poreValue;
		this.melaninValue = melaninValue;
		this.acneValue = acneValue;
		this.wrinkleValue = wrinkleValue;
		this.sensitivityValue = hemoglobinValue;
		this.sebumUImagePath = sebumUImagePath;
		this.sebumTImagePath = sebumTImagePath;
		this.poreImagePath = poreImagePath;
		this.melaninImagePath = melaninImagePath;
		this.acneImagePath = acneImagePath;
		this.wrinkleImagePath = wrinkleImagePath;
		this.hemoglobinImagePath = hemoglobinImagePath;
		this.sebumUDiagImagePath = sebumUDiagImagePath;
		this.sebumTDiagImagePath = sebumTDiagImagePath;
		this.poreDiagImagePath = poreDiagImagePath;
		this.melaninDiagImagePath = melaninDiagImagePath;
		this.acneDiagImagePath = acneDiagImagePath;
		this.wrinkleDiagImagePath = wrinkleDiagImagePath;
		this.hemoglobinDiagImagePath = hemoglobinDiagImagePath;
	}
	public int getDiagId() {
		return diagId;
	}
	public void setDiagId(int diagId) {
		this.diagId = diagId;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public long getDiagDate() {
		return diagDate;
	}
	public void setDiagDate(long diagDate) {
		this.diagDate = diagDate;
	}
	public int getHydrationValue() {
		return hydrationValue;
	}
	public void setHydrationValue(int hydrationValue) {
		this.hydrationValue = hydrationValue;
	}
	public int getSebumUValue() {
		return sebumUValue;
	}
	public void setSebumUValue(int sebumUValue) {
		this.sebumUValue = sebumUValue;
	}
	public int getSebumTValue() {
		return sebumTValue;
	}
	public void setSebumTValue(int sebumTValue) {
		this.sebumTValue = sebumTValue;
	}
	public int getPoreValue() {
		return poreValue;
	}
	public void setPoreValue(int poreValue) {
		this.poreValue = poreValue;
	}
	public int getMelaninValue() {
		return melaninValue;
	}
	public void setMelaninValue(int melaninValue) {
		this.melaninValue = melaninValue;
	}
	public int getAcneValue() {
		return acneValue;
	}
	public void setAcneValue(int acneValue) {
		this.acneValue = acneValue;
	}
	public int getWrinkleValue() {
		return wrinkleValue;
	}
	public void setWrinkleValue(int wrinkleValue) {
		this.wrinkleValue = wrinkleValue;
	}
	/**
	 * Returns sensitivityValue; there is no separate hemoglobin field.
	 */
	public int getHemoglobinValue() {
		return sensitivityValue;
	}
	public void setHemoglobinValue(int hemoglobinValue) {
		this.sensitivityValue = hemoglobinValue;
	}
	public String getSebumUImagePath() {
		return sebumUImagePath;
	}
	public void setSebumUImagePath(String sebumUImagePath) {
		this.sebumUImagePath = sebumUImagePath;
	}
	public String getSebumTImagePath() {
		return sebumTImagePath;
	}
	public void setSebumTImagePath(String sebumTImagePath) {
		this.sebumTImagePath = sebumTImagePath;
	}
	public String getPoreImagePath() {
		return poreImagePath;
	}
	public void setPoreImagePath(String poreImagePath) {
		this.poreImagePath = poreImagePath;
	}
	public String getMelaninImagePath() {
		return melaninImagePath;
	}
	public void setMelaninImagePath(String melaninImagePath) {
		this.melaninImagePath = melaninImagePath;
	}
	public String getAcneImagePath() {
		return acneImagePath;
	}
	public void setAcneImagePath(String acneImagePath) {
		this.acneImagePath = acneImagePath;
	}
	public String getWrinkleImagePath() {
		return wrinkleImagePath;
	}
	public void setWrinkleImagePath(String wrinkleImagePath) {
		this.wrinkleImagePath = wrinkleImagePath;
	}
	public String getHemoglobinImagePath() {
		return hemoglobinImagePath;
	}
	public void setHemoglobinImagePath(String hemoglobinImagePath) {
		this.hemoglobinImagePath = hemoglobinImagePath;
	}
	public String getSebumUDiagImagePath() {
		return sebumUDiagImagePath;
	}
	public void setSebumUDiagImagePath(String sebumUDiagImagePath) {
		this.sebumUDiagImagePath = sebumUDiagImagePath;
	}
	public String getSebumTDiagImagePath() {
		return sebumTDiagImagePath;
	}
	public void setSebumTDiagImagePath(String sebumTDiagImagePath) {
		this.sebumTDiagImagePath = sebumTDiagImagePath;
	}
	public String getPoreDiagImagePath() {
		return poreDiagImagePath;
	}
	public void setPoreDiagImagePath(String poreDiagImagePath) {
		this.poreDiagImagePath = poreDiagImagePath;
	}
	public String getMelaninDiagImagePath() {
		return melaninDiagImagePath;
	}
	public void setMelaninDiagImagePath(String melaninDiagImagePath) {
		this.melaninDiagImagePath = melaninDiagImagePath;
	}
	public String getAcneDiagImagePath() {
		return acneDiagImagePath;
	}
	public void setAcneDiagImagePath(String acneDiagImagePath) {
		this.acneDiagImagePath = acneDiagImagePath;
	}
	public String getWrinkleDiagImagePath() {
		return wrinkleDiagImagePath;
	}
	public void setWrinkleDiagImagePath(String wrinkleDiagImagePath) {
		this.wrinkleDiagImagePath = wrinkleDiagImagePath;
	}
	public String getHemoglobinDiagImagePath() {
		return hemoglobinDiagImagePath;
	}
	public void setHemoglobinDiagImagePath(String hemoglobinDiagImagePath) {
		this.hemoglobinDiagImagePath = hemoglobinDiagImagePath;
	}
	/**
	 * Builds a JSON array string with one object per non-zero measurement, in the fixed order
	 * Hydration, Sebum_U, Sebum_T, Pore, Melanin, Acne, Wrinkle, Sensitivity. Each object carries
	 * DisplayName (localized), Result (the raw int) and Name, and every object except Hydration
	 * also carries ImagePath and Result_Ext. When every value is 0 the result is "[]".
	 */
	public String toJSonString() {
		JSONArray jsonArr = new JSONArray();
		
		// Zero values are skipped, while a negative value is non-zero and is included. With
		// hydrationValue 40 and everything else 0, the output is a single object with Result 40,
		// Name Hydration and no image keys.
		if (hydrationValue != 0) {
			JSONObject jsonObj = new JSONObject();
			
			try {
				jsonObj.put("DisplayName", mContext.getString(R.string.Hydration));	// 수화도
				jsonObj.put("Result", hydrationValue);
				jsonObj.put("Name", "Hydration");
				
				jsonArr.put(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The two sebum zones are written together, so if either is non-zero both objects appear.
		// For example, sebumUValue 0 with sebumTValue 25 yields Sebum_U with Result 0 followed by
		// Sebum_T with Result 25, both under the same Sebum display name.
		if ((sebumUValue != 0) || (sebumTValue != 0)) {
			JSONObject jsonObj = new JSONObject();
			
			try {
				jsonObj.put("DisplayName", mContext.getString(R.string.Sebum));	// 유분
				jsonObj.put("Result", sebumUValue);
				jsonObj.put("Name", "Sebum_U");
				// org.json's put removes the key when the value is null, so a null path leaves
				// ImagePath or Result_Ext out of the object rather than writing null.
				jsonObj.put("ImagePath", sebumUImagePath);
				jsonObj.put("Result_Ext", sebumUDiagImagePath);
				
				jsonArr.put(jsonObj);
				
				// The U-zone object is already in the array, so jsonObj is reused for the T-zone
				// object, which is appended after the try block.
				jsonObj = new JSONObject();
				jsonObj.put("DisplayName", mContext.getString(R.string.Sebum));	// 유분
				jsonObj.put("Result", sebumTValue);
				jsonObj.put("Name", "Sebum_T");
				jsonObj.put("ImagePath", sebumTImagePath);
				jsonObj.put("Result_Ext", sebumTDiagImagePath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			jsonArr.put(jsonObj);
		}
		
		// Pore, Melanin, Acne and Wrinkle below all follow the same pattern: one object appended
		// only when its value is non-zero, with both its image paths attached.
		if (poreValue != 0) {
			JSONObject jsonObj = new JSONObject();
			
			try {
				jsonObj.put("DisplayName", mContext.getString(R.string.Pore));	// 모공
				jsonObj.put("Result", poreValue);
				jsonObj.put("Name", "Pore");
				jsonObj.put("ImagePath", poreImagePath);
				jsonObj.put("Result_Ext", poreDiagImagePath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			jsonArr.put(jsonObj);
		}
		
		if (melaninValue != 0) {
			JSONObject jsonObj = new JSONObject();
			
			try {
				jsonObj.put("DisplayName", mContext.getString(R.string.Melanin));	// 멜라닌
				jsonObj.put("Result", melaninValue);
				jsonObj.put("Name", "Melanin");
				jsonObj.put("ImagePath", melaninImagePath);
				jsonObj.put("Result_Ext", melaninDiagImagePath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			jsonArr.put(jsonObj);
		}
		
		if (acneValue != 0) {
			JSONObject jsonObj = new JSONObject();
			
			try {
				jsonObj.put("DisplayName", mContext.getString(R.string.Acne));	// 여드름
				jsonObj.put("Result", acneValue);
				jsonObj.put("Name", "Acne");
				jsonObj.put("ImagePath", acneImagePath);
				jsonObj.put("Result_Ext", acneDiagImagePath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			jsonArr.put(jsonObj);
		}
		
		if (wrinkleValue != 0) {
			JSONObject jsonObj = new JSONObject();
			
			try {
				jsonObj.put("DisplayName", mContext.getString(R.string.Wrinkle));	// 주름
				jsonObj.put("Result", wrinkleValue);
				jsonObj.put("Name", "Wrinkle");
				jsonObj.put("ImagePath", wrinkleImagePath);
				jsonObj.put("Result_Ext", wrinkleDiagImagePath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			jsonArr.put(jsonObj);
		}
		
		// Sensitivity pairs sensitivityValue with the hemoglobin image and diagnosis image paths.
		if (sensitivityValue != 0) {
			JSONObject jsonObj = new JSONObject();
			
			try {
				jsonObj.put("DisplayName", mContext.getString(R.string.Sensitivity));	// 민감도
				jsonObj.put("Result", sensitivityValue);
				jsonObj.put("Name", "Sensitivity");
				jsonObj.put("ImagePath", hemoglobinImagePath);
				jsonObj.put("Result_Ext", hemoglobinDiagImagePath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			jsonArr.put(jsonObj);
		}
		
		// JSONArray.toString gives compact JSON with no added whitespace, in insertion order.
		return jsonArr.toString();
	}
}
