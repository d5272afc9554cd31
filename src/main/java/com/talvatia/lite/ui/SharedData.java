/*
 * Holds one diagnosis session's data. Integer results, fractional "extern" results and
 * selected-image index strings are kept in maps keyed by mode names such as "MODE_PORE", next to
 * the user's age, gender, current mode, skin type, app mode and name. getInstance lazily creates
 * one shared instance. Age, gender and current mode are static fields, so every instance sees the
 * same values. Setters remove the key for zero, negative or empty values, so getters return 0, 0.0
 * or {-1,-1} for data that is absent.
 */
package com.talvatia.lite.ui;

import android.content.Context;
import android.text.TextUtils;

import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;

import java.util.HashMap;

public class SharedData {
	public static enum AppMode {
		SOLUTIONIST, WIZARD
	};

	/**
	 * Holds only positive values, so a stored 0 never exists and a 0 from the getters means
	 * absent.
	 */
	private HashMap<String, Integer> mResultValues = new HashMap<String, Integer>();
	private HashMap<String, Double> mExternResultValues = new HashMap<String, Double>(); 
	/**
	 * Values are "a" or "a,b" strings that getSelectedIndex parses.
	 */
	private HashMap<String, String> mSelectedIndex = new HashMap<String, String>();
	/**
	 * -1 means unset for this session, which makes getSkinTypeValue fall back to the stored
	 * preference.
	 */
	private int mSkinTypeValue = -1;
	private double mThicknessCal = 0.0;
	private AppMode mAppMode = AppMode.SOLUTIONIST;
	private String mName = null;
	private static Integer userAgeValue = 0;
	private static String currentMode = null;
	private static String userGender = null;
	private static SharedData mInstance = null;

	/**
	 * Clears the integer results and the skin type, and restores age 10 and female gender. Extern
	 * results, selected indices, name, thickness, app mode and current mode are left as they are.
	 */
	public void resetAllResult() {
		mResultValues.clear();
		userAgeValue = 10;
		userGender = "gender_female";
		Log.v("XX", "userGender : " + userGender);
		mSkinTypeValue = -1;
	}

	public boolean hasDiagnosisData() {
		Log.v("RE", "mResultValues.isEmpty() : " + mResultValues.isEmpty());
		for (String key : mResultValues.keySet()) {
			Log.v("RE", "key : " + key + ", value : " + mResultValues.get(key));
		}
		// True when at least one positive integer result is stored.
		return !mResultValues.isEmpty();
	}

	public int getResultValue(String mode) {
		Integer ret = mResultValues.get(mode);
		if (ret == null) {
			return 0;
		}
		return ret;
	}
	
	public double getExternResultValue(String mode) {
		Double ret = mExternResultValues.get(mode);
		if (ret == null) {
			return 0.0;
		}
		return ret;
	}
	
	public void setExternResultValue(String mode, double value) {
		Log.v("PK", "setExternResultValue, key : " + mode + ", value : " + value);
		if (value <= 0.0) {
			mExternResultValues.remove(mode);
		} else {
			mExternResultValues.put(mode, value);
		}
	}

	/**
	 * "3,7" gives {3,7}, "5" gives {5,-1}, and absent or empty gives {-1,-1}. A non-numeric single
	 * value prints a stack trace and stays -1. Only the single-number form is guarded: "3,x"
	 * throws NumberFormatException to the caller.
	 */
	public int[] getSelectedIndex(String mode) {
		String value = mSelectedIndex.get(mode);
		int[] a = { -1, -1 };
		Log.v("CU", "value : " + value);
		if (TextUtils.isEmpty(value)) {

		} else {
			if (value.contains(",")) {
				String[] values = value.split(",");

				a[0] = Integer.parseInt(values[0]);
				a[1] = Integer.parseInt(values[1]);
			} else {
				try {
					a[0] = Integer.parseInt(value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return a;
	}

	public void setSelectedIndex(String key, String value) {
		Log.v("CU", "setSelectedIndex, key : " + key + ", value : " + value);
		if (TextUtils.isEmpty(value)) {
			mSelectedIndex.remove(key);
		} else {
			mSelectedIndex.put(key, value);
		}
	}

	public void setResultValue(String mode, int value) {
		Log.v("PK", "setResultValue, key : " + mode + ", value : " + value);
		// Zero or negative removes the key, so a later getResultValue returns 0.
		if (value <= 0) {
			mResultValues.remove(mode);
		} else {
			mResultValues.put(mode, value);
		}
	}

	public int getSebumTResultValue() {
		// Each fixed-key getter below behaves like getResultValue with its own key.
		Integer ret = mResultValues.get("MODE_SEBUM_T");
		if (ret == null) {
			return 0;
		}
		return ret;
	}

	public void setSebumTResultValue(int value) {
		setResultValue("MODE_SEBUM_T", value);
	}

	public int getSebumUResultValue() {
		Integer ret = mResultValues.get("MODE_SEBUM_U");
		if (ret == null) {
			return 0;
		}
		return ret;
	}

	public void setSebumUResultValue(int value) {
		setResultValue("MODE_SEBUM_U", value);
	}

	public int getHydrationResultValue() {
		Integer ret = mResultValues.get("MODE_HYDRATION");
		if (ret == null) {
			return 0;
		}
		return ret;
	}

	public void setHydrationResultValue(int value) {
		setResultValue("MODE_HYDRATION", value);
	}

	public int getPoreResultValue() {
		Integer ret = mResultValues.get("MODE_PORE");
		if (ret == null) {
			return 0;
		}
		return ret;
	}

	public void setPoreResultValue(int value) {
		setResultValue("MODE_PORE", value);
	}

	public int getMelaninResultValue() {
		Integer ret = mResultValues.get("MODE_MELANIN");
		if (ret == null) {
			return 0;
		}
		return ret;
	}

	public void setMelaninResultValue(int value) {
		setResultValue("MODE_MELANIN", value);
	}

	public int getAcneResultValue() {
		Integer ret = mResultValues.get("MODE_ACNE");
		if (ret == null) {
			return 0;
		}
		return ret;
	}

	public void setAcneResultValue(int value) {
		setResultValue("MODE_ACNE", value);
	}

	public int getWrinkleResultValue() {
		Integer ret = mResultValues.get("MODE_WRINKLE");
		if (ret == null) {
			return 0;
		}
		return ret;
	}

	public void setWrinkleResultValue(int value) {
		setResultValue("MODE_WRINKLE", value);
	}

	public int getSensitivityResultValue() {
		Integer ret = mResultValues.get("MODE_SENSITIVITY");
		if (ret == null) {
			return 0;
		}
		return ret;
	}

	public void setSensitivityResultValue(int value) {
		setResultValue("MODE_SENSITIVITY", value);
	}

	public static SharedData getInstance() {
		// Age 10 and female gender are assigned only when the instance is first created. Later
		// calls keep whatever the setters stored.
		if (mInstance == null) {
			mInstance = new SharedData();
			userAgeValue = 10;
			userGender = "gender_female";
			Log.v("XX", "userGender : " + userGender);
		}
		return mInstance;
	}

	public String getCurrentMode() {
		return currentMode;
	}

	public void setCurrentMode(String currentMode) {
		// The parameter shadows the static field, hence the class-qualified write.
		SharedData.currentMode = currentMode;
	}

	public String currentMode() {
		return currentMode;
	}

	public String getUserGender() {
		return userGender;
	}

	public void setUserGender(String gender) {
		Log.v("XX", "setUserGender, value : " + gender);
		SharedData.userGender = gender;
	}

	public int getSkinTypeValue(Context applicationContext) {

		// While unset, a null context gives the Asian default. Otherwise each call reads the
		// SKIN_TYPE preference, with the same default, without caching it in the field.
		if (mSkinTypeValue == -1) {
			if (applicationContext == null) {
				Log.v("SKIN", "skinType : " + mSkinTypeValue
						+ ", ret SkinType.ASIAN by null");
				return Define.getSkinTypeAsian();
			}
			Log.v("SKIN",
					"skinType : " + mSkinTypeValue + ", ret : "
							+ LitePreference.getInt(applicationContext, "SKIN_TYPE", Define.getSkinTypeAsian()));
			return LitePreference.getInt(applicationContext, "SKIN_TYPE", Define.getSkinTypeAsian());
		}

		return mSkinTypeValue;
	}

	public void setSkinTypeValue(int mSkinTypeValue) {
		this.mSkinTypeValue = mSkinTypeValue;
	}

	public int getAgeValue() {
		return userAgeValue;
	}

	public void setAgeValue(int userAge) {
		SharedData.userAgeValue = userAge;
	}

	public Integer ageValue() {
		return userAgeValue;
	}

	public void setThicknessCal(double thicknessCal) {
		mThicknessCal = thicknessCal;
	}

	public double getThicknessCal() {
		return mThicknessCal;
	}

	public void setAppMode(AppMode mode) {
		mAppMode = mode;
	}
	
	public AppMode getAppMode() {
		return mAppMode;
	}

	public int getHairLossResultValue() {
		new HairConverter();
		// The stored value packs two parts, as getHairLossCompareIndex shows. Only the remainder
		// below 1000 goes through HairConverter: 2015 becomes 15, then the revert score, then the
		// class score.
		int score = getResultValue("MODE_HAIR_LOSS");
		score %= 1000;
		score = HairConverter.getHairLossClassRevertScore(score);
		score = HairConverter.getHairLossClassScore(score);
		return score;
	}
	
	public int getHairDensityValue() {
		return getResultValue("MODE_HAIR_DENSITY");
	}
	
	public int getHairDensityExtResultValue() {
		return (int) getExternResultValue("MODE_HAIR_DENSITY");
	}
	
	public int getScalpStatus() {
		return getResultValue("MODE_HAIR_SCALP_STATUS");
	}
	
	public int getKeratinOfScalpResultValue() {
		return getResultValue("MODE_HAIR_KERATIN_OF_SCALP");
	}
	
	public int getExposureOfScalpResultValue() {
		return getResultValue("MODE_HAIR_EXPOSURE_OF_SCALP");
	}
	
	public int getHairThicknessResultValue() {
		return getResultValue("MODE_HAIR_THICKNESS");
	}
	
	public int getHairPoreStatusResultValue() {
		return getResultValue("MODE_HAIR_PORE_STATUS");
	}
	
	public Double getHairThicknessExtResultValue() {
		return getExternResultValue("MODE_HAIR_THICKNESS");
	}
	
	public int getCuticleStatusResultValue() {
		return getResultValue("MODE_HAIR_CUTICLE");
	}
	
	public String getScalpStatusCompareIndex() {
		 // Returns "a,b" for the stored selection, "5,-1" when only one index was stored, or null
		 // when nothing is selected. The compare-index methods below follow the same rule for
		 // their own keys.
		 int[] i = getSelectedIndex("MODE_HAIR_SCALP_STATUS");
		 if (i[0] < 0) return null;
		 String indexStr = String.format("%d,%d", i[0], i[1]);

		return indexStr;
	}
	
	public String getExposureOfScalpCompareIndex() {
		 int[] i = getSelectedIndex("MODE_HAIR_EXPOSURE_OF_SCALP");
		 if (i[0] < 0) return null;
		 String indexStr = String.format("%d,%d", i[0], i[1]);

		return indexStr;
	}
	
	public String getKeratinOfScalpComapreIndex() {
		 int[] i = getSelectedIndex("MODE_HAIR_KERATIN_OF_SCALP");
		 if (i[0] < 0) return null;
		 
		 	String indexStr = String.format("%d,%d", i[0], i[1]);
		
		return indexStr;
	}
	
	public String getHairPoreCompareIndex() {
		 int[] i = getSelectedIndex("MODE_HAIR_PORE_STATUS");
		 if (i[0] < 0) return null;
		 String indexStr = String.format("%d,%d", i[0], i[1]);

		return indexStr;
	}
	
	
	public String getCuticleStatusCompareIndex() {
		 int[] i = getSelectedIndex("MODE_HAIR_CUTICLE");
		 if (i[0] < 0) return null;
		 String indexStr = String.format("%d,%d", i[0], i[1]);

		return indexStr;
	}
	
	public String getHairLossCompareIndex() {
		String indexStr = null;
		int score = getResultValue("MODE_HAIR_LOSS");
		// The thousands part minus one becomes the first index: 2015 gives v = 1 and a remainder
		// of 15, and the second index is HairConverter's revert score minus one. Unlike the other
		// compare methods this never returns null; an absent result gives v = -1.
		int v = score / 1000 - 1;
		
		score %= 1000;
		score = HairConverter.getHairLossClassRevertScore(score) - 1;
		indexStr = String.format("%d,%d", v, score);
		
		Log.v("HL", "format str : " + indexStr);
		
		return indexStr;
	}
	
	public String getName() {
		// Returns "Guest" when no name is set or the name is empty.
		if (TextUtils.isEmpty(mName)) {
			return "Guest";
		} 
		
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}
}
