/*
 * Supplies the compare-screen settings for the scalp-exposure mode on lens "202" on top of
 * HairCompareBundle: the mode and JSON key strings, the localized title and the result text.
 * Unlike the matching diagnosis bundle, it leaves comparison enabled, since initView only calls
 * the superclass. It returns null for the 3D file name, both file-name lists and the model-level
 * method, so any caller of those receives null.
 */
package com.talvatia.lite.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.bundles.HairCompareBundle;
import com.talvatia.lite.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class ExposureOfScalpsVesselCompareBundle extends HairCompareBundle {
	
	public ExposureOfScalpsVesselCompareBundle(Activity activity, JSONObject jObj) {
		super(activity, jObj);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);		
	}

	@Override
	public String getMode() {
		return "MODE_HAIR_EXPOSURE_OF_SCALP";
	}

	protected String getConstModeName() {
		return "MODE_HAIR_EXPOSURE_OF_SCALP";
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.JPMExposureOfScalp);
	}

	@Override
	public String getLenseType() {
		return "202";
	}

	@Override
	protected String getResultStringByStar(int star) {
		// The star argument is ignored; the text depends on the mode, the result value, lens
		// number 202 and the stored skin type.
		return new ResultStringUtil(getActivity()).getResultBody(getMode(), getResultValue(), 202, SharedData.getInstance().getSkinTypeValue(getActivity()));
	}
	@Override
	public ArrayList<String> getOrgFileNames() {
		// Returns null rather than an empty list; getDIagFileNames below does the same.
		return null;
	}	
	/**
	 * for compare mode. set selected index; the main index is always replaced by 8
	 * 
	 * @param main : main group index
	 * @param sub : sub group index
	 */
	@Override
	protected void setSelectedIndex(int main, int sub) {
		Log.v("CU", "call setSelected.. main : "+ main);
		main=8;
		super.setSelectedIndex(main, sub);
	}
	@Override
	public int[] getSelectedIndex() {
		// Expects at least two entries from the superclass; the main index read back is always 0,
		// so the 8 stored by setSelectedIndex never shows here.
		int[] index = super.getSelectedIndex();
		// the main index is always reported as 0
		return new int[]{0, index[1]};
	}

	@Override
	public String getModeName() {
		return "ExposureOfScalp";
	}

	@Override
	public String getJSONKeyName() {
		return "ExposureOfScalp";
	}
	@Override
	protected Method getCurrentModelLevelMethod() {
		// No Method object is supplied for this mode.
		return null;
	}

	@Override
	public ArrayList<String> getDIagFileNames() {
		return null;
	}	
}
