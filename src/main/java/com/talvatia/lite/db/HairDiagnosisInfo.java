/*
 * Holds one hair diagnosis record and turns it into a JSON array string for display. The
 * constructor fills every field by position, the getters and setters expose them, and toJSonString
 * walks eight metrics in a fixed order: hair loss, scalp status, density, keratin, exposure,
 * thickness, pore and cuticle. It emits one object per metric whose score is non-zero. Each object
 * pairs a localized display name, read through the stored Context, with the score, the source
 * image path and a diagnostic image path, and some metrics add a compare index or an extra value.
 * The Context must be non-null before toJSonString runs with any non-zero score.
 */
package com.talvatia.lite.db;

import android.content.Context;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HairDiagnosisInfo {
	/**
	 * Identity and date fields are carried through unchanged; toJSonString emits none of diagId,
	 * userId or diagDate.
	 */
	private int diagId;
	private int userId;
	private long diagDate;
	/**
	 * Score fields: zero means the metric is left out of toJSonString's output, and any other
	 * value, negative included, is emitted as Result.
	 */
	private int hairLossValue;
	private int scalpStatusValue;
	private int hairDensityValue;
	/**
	 * Extra values emitted as ExValue beside the density and thickness scores; the thickness one
	 * is a double while density's is an int.
	 */
	private int hairDensityExtValue;
	private int keratinOfScalpValue;
	private int exposureOfScalpValue;
	private int hairThicknessValue;
	private double hairThicknessExtValue;
	private int hairPoreValue;
	private int cuticleStatusValue;
	/**
	 * Source image paths; the hair loss, scalp, pore and cuticle paths must be non-null whenever
	 * their score is non-zero, because toJSonString derives the diagnostic path from them by
	 * string operations.
	 */
	private String hairLossFrontImagePath;
	private String hairLossTemporalImagePath;
	private String scalpStatusImagePath;
	private String hairDensityImagePath;
	private String keratinOfScalpImagePath;
	private String exposureOfScalpImagePath;
	private String hairThicknessImagePath;
	private String hairPoreImagePath;
	private String cuticleImagePath;

	/**
	 * Ready-made diagnostic image paths, used as Result_Ext for the four metrics that do not
	 * derive one from the source path.
	 */
	private String hairDensityDiagImagePath;
	private String keratinOfScalpDiagImagePath;
	private String exposureOfScalpDiagImagePath;
	private String hairThicknessDiagImagePath;
	/**
	 * Compare index strings read as comma-separated numbers: a non-empty hair loss index must
	 * start with a digit, and the keratin and exposure indexes are emitted only when their second
	 * field parses to a non-negative integer.
	 */
	private String hairLossCompareIndex;
	private String scalpStatusCompareIndex;
	private String keratinOfScalpCompareIndex;
	private String exposureOfScalpCompareIndex;
	private String hairPoreStatusCompareIndex;
	private String cuticleStatusCompareIndex;
	/**
	 * Held only through isChecked and setChecked; it starts false, the constructor never sets it,
	 * and toJSonString ignores it.
	 */
	private boolean checked;
	/**
	 * Used only to look up localized display names in toJSonString.
	 */
	private Context mContext;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {

		this.checked = checked;
	}

	/**
	 * Arguments are positional and many share a type, so swapping two strings or two ints still
	 * compiles and silently mislabels data; the id argument becomes diagId.
	 */
	public HairDiagnosisInfo(Context context, int id, int userId, long diagDate, int hairLossValue,
			int scalpStatusValue, int hairDensityValue, int hairDensityExtValue, int keratinOfScalpValue,
			int exposureOfScalpValue, int hairThicknessValue, double hairThicknessExtValue, int hairPoreValue,
			int cuticleStatusValue, String hairLossFrontImagePath, String hairLossTemporalImagePath,
			String scalpStatusImagePath, String hairDensityImagePath, String keratinOfScalpImagePath,
			String exposureOfScalpImagePath, String hairThicknessImagePath, String hairPoreImagePath,
			String cuticleImagePath, String hairDensityDiagImagePath, String keratinOfScalpDiagImagePath,
			String exposureOfScalpDiagImagePath, String hairThicknessDiagImagePath, String hairLossCompareIndex,
			String scalpStatusCompareIndex, String keratinOfScalpCompareIndex, String exposureOfScalpCompareIndex,
			String hairPoreStatusCompareIndex, String cuticleStatusCompareIndex) {
		mContext = context;
		this.diagId = id;
		this.userId = userId;
		this.diagDate = diagDate;
		this.hairLossValue = hairLossValue;
		this.scalpStatusValue = scalpStatusValue;
		this.hairDensityValue = hairDensityValue;
		this.hairDensityExtValue = hairDensityExtValue;
		this.keratinOfScalpValue = keratinOfScalpValue;
		this.exposureOfScalpValue = exposureOfScalpValue;
		this.hairThicknessValue = hairThicknessValue;
		this.hairThicknessExtValue = hairThicknessExtValue;
		this.hairPoreValue = hairPoreValue;
		this.cuticleStatusValue = cuticleStatusValue;
		this.hairLossFrontImagePath = hairLossFrontImagePath;
		this.hairLossTemporalImagePath = hairLossTemporalImagePath;
		this.scalpStatusImagePath = scalpStatusImagePath;
		this.hairDensityImagePath = hairDensityImagePath;
		this.keratinOfScalpImagePath = keratinOfScalpImagePath;
		this.exposureOfScalpImagePath = exposureOfScalpImagePath;
		this.hairThicknessImagePath = hairThicknessImagePath;
		this.hairPoreImagePath = hairPoreImagePath;
		this.cuticleImagePath = cuticleImagePath;
		this.hairDensityDiagImagePath = hairDensityDiagImagePath;
		this.keratinOfScalpDiagImagePath = keratinOfScalpDiagImagePath;
		this.exposureOfScalpDiagImagePath = exposureOfScalpDiagImagePath;
		this.hairThicknessDiagImagePath = hairThicknessDiagImagePath;
		this.hairLossCompareIndex = hairLossCompareIndex;
		this.scalpStatusCompareIndex = scalpStatusCompareIndex;
		this.keratinOfScalpCompareIndex = keratinOfScalpCompareIndex;
		this.exposureOfScalpCompareIndex = exposureOfScalpCompareIndex;
		this.hairPoreStatusCompareIndex = hairPoreStatusCompareIndex;
		this.cuticleStatusCompareIndex = cuticleStatusCompareIndex;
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

	public int getHairLossValue() {
		return hairLossValue;
	}

	public void setHairLossValue(int hairLossValue) {
		this.hairLossValue = hairLossValue;
	}

	public int getScalpStatusValue() {
		return scalpStatusValue;
	}

	public void setScalpStatusValue(int scalpStatusValue) {
		this.scalpStatusValue = scalpStatusValue;
	}

	public int getHairDensityValue() {
		return hairDensityValue;
	}

	public void setHairDensityValue(int hairDensityValue) {
		this.hairDensityValue = hairDensityValue;
	}

	public int getKeratinOfScalpValue() {
		return keratinOfScalpValue;
	}

	public void setKeratinOfScalpValue(int keratinOfScalpValue) {
		this.keratinOfScalpValue = keratinOfScalpValue;
	}

	public int getExposureOfScalpValue() {
		return exposureOfScalpValue;
	}

	public void setExposureOfScalpValue(int exposureOfScalpValue) {
		this.exposureOfScalpValue = exposureOfScalpValue;
	}

	public int getHairThicknessValue() {
		return hairThicknessValue;
	}

	public void setHairThicknessValue(int hairThicknessValue) {
		this.hairThicknessValue = hairThicknessValue;
	}

	public int getHairPoreValue() {
		return hairPoreValue;
	}

	public void setHairPoreValue(int hairPoreValue) {
		this.hairPoreValue = hairPoreValue;
	}

	public int getCuticleStatusValue() {
		return cuticleStatusValue;
	}

	public void setCuticleStatusValue(int cuticleStatusValue) {
		this.cuticleStatusValue = cuticleStatusValue;
	}

	public String getHairLossFrontImagePath() {
		return hairLossFrontImagePath;
	}

	public void setHairLossFrontImagePath(String hairLossFrontImagePath) {
		this.hairLossFrontImagePath = hairLossFrontImagePath;
	}

	public String getHairLossTemporalImagePath() {
		return hairLossTemporalImagePath;
	}

	public void setHairLossTemporalImagePath(String hairLossTemporalImagePath) {
		this.hairLossTemporalImagePath = hairLossTemporalImagePath;
	}

	public String getScalpStatusImagePath() {
		return scalpStatusImagePath;
	}

	public void setScalpStatusImagePath(String scalpStatusImagePath) {
		this.scalpStatusImagePath = scalpStatusImagePath;
	}

	public String getHairDensityImagePath() {
		return hairDensityImagePath;
	}

	public void setHairDensityImagePath(String hairDensityImagePath) {
		this.hairDensityImagePath = hairDensityImagePath;
	}

	public String getKeratinOfScalpImagePath() {
		return keratinOfScalpImagePath;
	}

	public void setKeratinOfScalpImagePath(String keratinOfScalpImagePath) {
		this.keratinOfScalpImagePath = keratinOfScalpImagePath;
	}

	public String getExposureOfScalpImagePath() {
		return exposureOfScalpImagePath;
	}

	public void setExposureOfScalpImagePath(String exposureOfScalpImagePath) {
		this.exposureOfScalpImagePath = exposureOfScalpImagePath;
	}

	public String getHairThicknessImagePath() {
		return hairThicknessImagePath;
	}

	public void setHairThicknessImagePath(String hairThicknessImagePath) {
		this.hairThicknessImagePath = hairThicknessImagePath;
	}

	public String getHairPoreImagePath() {
		return hairPoreImagePath;
	}

	public void setHairPoreImagePath(String hairPoreImagePath) {
		this.hairPoreImagePath = hairPoreImagePath;
	}

	public String getCuticleImagePath() {
		return cuticleImagePath;
	}

	public void setCuticleImagePath(String cuticleImagePath) {
		this.cuticleImagePath = cuticleImagePath;
	}

	public String getHairDensityDiagImagePath() {
		return hairDensityDiagImagePath;
	}

	public void setHairDensityDiagImagePath(String hairDensityDiagImagePath) {
		this.hairDensityDiagImagePath = hairDensityDiagImagePath;
	}

	public String getKeratinOfScalpDiagImagePath() {
		return keratinOfScalpDiagImagePath;
	}

	public void setKeratinOfScalpDiagImagePath(String keratinOfScalpDiagImagePath) {
		this.keratinOfScalpDiagImagePath = keratinOfScalpDiagImagePath;
	}

	public String getExposureOfScalpDiagImagePath() {
		return exposureOfScalpDiagImagePath;
	}

	public void setExposureOfScalpDiagImagePath(String exposureOfScalpDiagImagePath) {
		this.exposureOfScalpDiagImagePath = exposureOfScalpDiagImagePath;
	}

	public String getHairThicknessDiagImagePath() {
		return hairThicknessDiagImagePath;
	}

	public void setHairThicknessDiagImagePath(String hairThicknessDiagImagePath) {
		this.hairThicknessDiagImagePath = hairThicknessDiagImagePath;
	}

	public int getHairDensityExtValue() {
		return hairDensityExtValue;
	}

	public void setHairDensityExtValue(int hairDensityExtValue) {
		this.hairDensityExtValue = hairDensityExtValue;
	}

	public double getHairThicknessExtValue() {
		return hairThicknessExtValue;
	}

	public void setHairThicknessExtValue(int hairThicknessExtValue) {
		this.hairThicknessExtValue = hairThicknessExtValue;
	}

	public String getHairLossCompareIndex() {
		return hairLossCompareIndex;
	}

	public void setHairLossCompareIndex(String hairLossCompareIndex) {
		this.hairLossCompareIndex = hairLossCompareIndex;
	}

	public String getScalpStatusCompareIndex() {
		return scalpStatusCompareIndex;
	}

	public void setScalpStatusCompareIndex(String scalpStatusCompareIndex) {
		this.scalpStatusCompareIndex = scalpStatusCompareIndex;
	}

	public String getKeratinOfScalpCompareIndex() {
		return keratinOfScalpCompareIndex;
	}

	public void setKeratinOfScalpCompareIndex(String keratinOfScalpCompareIndex) {
		this.keratinOfScalpCompareIndex = keratinOfScalpCompareIndex;
	}

	public String getExposureOfScalpCompareIndex() {
		return exposureOfScalpCompareIndex;
	}

	public void setExposureOfScalpCompareIndex(String exposureOfScalpCompareIndex) {
		this.exposureOfScalpCompareIndex = exposureOfScalpCompareIndex;
	}

	public String getHairPoreStatusCompareIndex() {
		return hairPoreStatusCompareIndex;
	}

	public void setHairPoreStatusCompareIndex(String hairPoreStatusCompareIndex) {
		this.hairPoreStatusCompareIndex = hairPoreStatusCompareIndex;
	}

	public String getCuticleStatusCompareIndex() {
		return cuticleStatusCompareIndex;
	}

	public void setCuticleStatusCompareIndex(String cuticleStatusCompareIndex) {
		this.cuticleStatusCompareIndex = cuticleStatusCompareIndex;
	}

	/**
	 * Builds a fresh array on each call, so the output reflects the current field values. A
	 * JSONException inside one metric is printed and that partly filled object is still appended.
	 * Other runtime exceptions, such as a null path or a malformed index, are not caught and
	 * escape the method.
	 */
	public String toJSonString() {
		JSONArray jsonResultList = new JSONArray();

		if (hairLossValue != 0) {
			JSONObject jsonItem = new JSONObject();
			String hairLossDiagImagePath;
			try {
				jsonItem.put("DisplayName", mContext.getString(R.string.JPMHairLossStatus));
				jsonItem.put("ImagePath", hairLossFrontImagePath);
				jsonItem.put("ImagePath2", hairLossTemporalImagePath);
				jsonItem.put("Name", "HairLoss");
				// The diagnostic paths keep the source directory and swap the file name. For
				// example, "/d/u/front.png" keeps "/d/u" and becomes
				// "/d/u/HairLoss_front_diag.png". Both paths must contain a slash, because
				// lastIndexOf returns -1 otherwise and substring then throws
				// StringIndexOutOfBoundsException, which the JSONException catch does not handle.
				hairLossDiagImagePath = hairLossFrontImagePath.substring(0, hairLossFrontImagePath.lastIndexOf("/"))
						+ "/HairLoss_front_diag.png";
				String hairLossDiagImagePath2 = hairLossTemporalImagePath.substring(0,
						hairLossTemporalImagePath.lastIndexOf("/")) + "/HairLoss_temporal_diag.png";
				jsonItem.put("Result_Ext", hairLossDiagImagePath);
				jsonItem.put("Result_Ext2", hairLossDiagImagePath2);
				// Packs the compare index's first digit plus one, followed by the score padded to
				// three digits. For example, index "1,…" with score 45 gives "2045", which is
				// 2045. Scores above 999 add digits, so 1234 gives 21234. A non-empty
				// hairLossCompareIndex must start with a digit; with no index (null or empty) the
				// plain score is used.
				if (hairLossCompareIndex != null && hairLossCompareIndex.length() > 0)
					jsonItem.put("Result", Integer
							.parseInt(String.format("%d%03d",
									Integer.parseInt(getHairLossCompareIndex().substring(0, 1)) + 1,
									getHairLossValue())));
				else
					jsonItem.put("Result", getHairLossValue());
				// Unlike the Result packing above, an empty but non-null index is still attached
				// as Index.
				if (hairLossCompareIndex != null)
					jsonItem.put("Index", hairLossCompareIndex);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Appended after the try block, so the item is added even when a put failed midway.
			jsonResultList.put(jsonItem);
		}

		if (scalpStatusValue != 0) {
			JSONObject jsonItem = new JSONObject();
			try {
				jsonItem.put("DisplayName", mContext.getString(R.string.JPMScalpStatus));
				jsonItem.put("ImagePath", scalpStatusImagePath);
				// The diagnostic path is the source path with every ".png" replaced, so
				// "/d/scalp.png" becomes "/d/scalp_diag.png". A path without ".png" is returned
				// unchanged, which makes Result_Ext equal ImagePath.
				jsonItem.put("Result_Ext", scalpStatusImagePath.replace(".png", "_diag.png"));
				jsonItem.put("Name", "ScalpStatus");
				jsonItem.put("Result", getScalpStatusValue());
				if (scalpStatusCompareIndex != null)
					jsonItem.put("Index", scalpStatusCompareIndex);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonResultList.put(jsonItem);
		}

		if (hairDensityValue != 0) {
			JSONObject jsonItem = new JSONObject();
			try {
				jsonItem.put("DisplayName", mContext.getString(R.string.JPMHairDensity));
				jsonItem.put("Result", hairDensityValue);
				// Only the density and thickness items carry ExValue.
				jsonItem.put("ExValue", hairDensityExtValue);
				jsonItem.put("Name", "HairDensity");
				jsonItem.put("ImagePath", hairDensityImagePath);
				jsonItem.put("Result_Ext", hairDensityDiagImagePath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonResultList.put(jsonItem);
		}

		if (keratinOfScalpValue != 0) {
			JSONObject jsonItem = new JSONObject();
			try {
				jsonItem.put("DisplayName", mContext.getString(R.string.JPMKeratinOfScalp));
				jsonItem.put("Result", keratinOfScalpValue);
				jsonItem.put("Name", "KeratinOfScalp");
				jsonItem.put("ImagePath", keratinOfScalpImagePath);
				jsonItem.put("Result_Ext", keratinOfScalpDiagImagePath);

				if (keratinOfScalpCompareIndex != null) {
					// For example, "1,5" splits into "1" and "5", and 5 is non-negative, so the
					// whole string is attached as Index. "1,-1" and a lone "7" attach nothing. A
					// non-numeric second field throws NumberFormatException, which is not caught
					// here.
					String[] parts = keratinOfScalpCompareIndex.trim().split(",");
					if (parts.length >= 2) {
						if (Integer.parseInt(parts[1]) >= 0)
							jsonItem.put("Index", keratinOfScalpCompareIndex);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonResultList.put(jsonItem);
		}

		if (exposureOfScalpValue != 0) {
			JSONObject jsonItem = new JSONObject();
			try {
				jsonItem.put("DisplayName", mContext.getString(R.string.JPMExposureOfScalp));
				jsonItem.put("Result", exposureOfScalpValue);
				jsonItem.put("Name", "ExposureOfScalp");
				jsonItem.put("ImagePath", exposureOfScalpImagePath);
				jsonItem.put("Result_Ext", exposureOfScalpDiagImagePath);

				if (exposureOfScalpCompareIndex != null) {
					// The exposure index follows the same rule as the keratin index: a second
					// field is required, and it must be a non-negative integer.
					String[] parts = exposureOfScalpCompareIndex.trim().split(",");
					if (parts.length >= 2) {
						if (Integer.parseInt(parts[1]) >= 0)
							jsonItem.put("Index", exposureOfScalpCompareIndex);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonResultList.put(jsonItem);
		}

		if (hairThicknessValue != 0) {
			JSONObject jsonItem = new JSONObject();
			try {
				jsonItem.put("DisplayName", mContext.getString(R.string.JPMHairThickness));
				jsonItem.put("Result", hairThicknessValue);
				// org.json's put rejects a NaN or infinite double with JSONException. The catch
				// then leaves this item with only DisplayName and Result, and it is still
				// appended.
				jsonItem.put("ExValue", hairThicknessExtValue);
				jsonItem.put("Name", "HairThickness");
				jsonItem.put("ImagePath", hairThicknessImagePath);
				jsonItem.put("Result_Ext", hairThicknessDiagImagePath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonResultList.put(jsonItem);
		}

		if (hairPoreValue != 0) {
			JSONObject jsonItem = new JSONObject();
			try {
				jsonItem.put("DisplayName", mContext.getString(R.string.JPMHairPoreStatus));
				jsonItem.put("Result", hairPoreValue);
				jsonItem.put("Name", "HairPoreStatus");
				jsonItem.put("ImagePath", hairPoreImagePath);

				// Derived the same way as the scalp diagnostic path, so hairPoreImagePath must be
				// non-null here.
				jsonItem.put("Result_Ext", hairPoreImagePath.replace(".png", "_diag.png"));

				if (hairPoreStatusCompareIndex != null)
					jsonItem.put("Index", hairPoreStatusCompareIndex);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonResultList.put(jsonItem);
		}

		if (cuticleStatusValue != 0) {
			JSONObject jsonItem = new JSONObject();
			try {
				jsonItem.put("DisplayName", mContext.getString(R.string.CuticleStatus));
				jsonItem.put("Result", cuticleStatusValue);
				jsonItem.put("Name", "CuticleStatus");
				jsonItem.put("ImagePath", cuticleImagePath);
				// Derived the same way as the scalp diagnostic path, so cuticleImagePath must be
				// non-null here.
				jsonItem.put("Result_Ext", cuticleImagePath.replace(".png", "_diag.png"));
				if (cuticleStatusCompareIndex != null)
					jsonItem.put("Index", cuticleStatusCompareIndex);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonResultList.put(jsonItem);
		}

		// Passes the whole serialized array, image paths included, to Log.e before returning the
		// same text.
		Log.e("TAG", "Hair toJson:" + jsonResultList.toString());
		// A record with every score at zero yields an empty array, "[]".
		return jsonResultList.toString();

	}

}
