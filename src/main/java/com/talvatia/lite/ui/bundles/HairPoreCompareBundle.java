/*
 * Comparison-screen counterpart of the hair pore status mode. It reports the same mode name, JSON
 * key and result text as HairPoreBundle and shows the sample image for the selected category and
 * level. It writes no diagnosis file itself: outside history mode, or with no selection, it
 * decodes whatever file sits at getDiagFileName. getCurrentModeLevel turns the stored score into a
 * level through HairConverter.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class HairPoreCompareBundle extends HairCompareBundle {
	private final String TAG = getClass().getSimpleName();
	
	public HairPoreCompareBundle(Activity activity, JSONObject json) {
		super(activity, json);
	}
	
	@Override
	public String getModeName() {
		return "HairPore";
	}
	
	@Override
	public String getLenseType() {			//Scalp Lense type
		// The lens type returned is always the fixed "202"; the result of getRunningType is not
		// used.
		ConnectActivity.getRunningType(getActivity());
		return "" + 202;
	}
	
	protected String getConstModeName() {
		return "MODE_HAIR_PORE_STATUS";
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
	}
	
	@Override
	public String getJSONKeyName() {
		return "HairPoreStatus";
	}
	
	@Override
	public String getMode() {
		return "MODE_HAIR_PORE_STATUS";
	}
	
	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.JPMHairPoreStatus);
	}
	
	@Override
	public String get3DFileName() {
		return null;
	}
	
	@Override
	protected String getResultStringByStar(int maxStar) {
		// maxStar is ignored, and getSelectedIndex must return a non-null pair of row and level.
		ResultStringUtil resUtil = new ResultStringUtil(getActivity());
		int row = getSelectedIndex()[0];
		int level = getSelectedIndex()[1];
		return resUtil.getResultBodyByCompareIndex(getMode(), getResultValue(), row, level);
	}
	
	@Override
	protected Method getCurrentModelLevelMethod() {
		// Supplies no level method; getCurrentModeLevel below computes the level directly.
		return null;
	}
	
	@Override
	protected void showDiagImage() {
    	isOrgImageShow = false;
		refreshImageToggleBtn(isOrgImageShow);
    	refreshTitle();
		refreshCaptureImage(getView(), getDiagFile());
    }
	
	private Bitmap getDiagFile() {
		Bitmap oBitmap = null;
		// The sample drawable is used only in history mode with a selection; every other case
		// falls back to the diagnosis file.
		if(CameraData.getInstance().isHistoryMode()) {
			Resources res = null;
	        int resId;
	        String diagFileName = "hair_sample_hair_pore_status_";
	        int[] choosenIdx = getSelectedIndex();
			if(choosenIdx != null) {

				// Case numbers match the model order used in HairPoreBundle.runDiagnosis. An index
				// outside 0 to 7 adds no key segment.
				switch(choosenIdx[0]) {
				case 0: diagFileName += "good_";
						break;
				case 1: diagFileName += "oily_";
						break;
				case 2: diagFileName += "sensitive_";
						break;
				case 3: diagFileName += "dry_";
						break;
				case 4: diagFileName += "dandruff_";
						break;
				case 5: diagFileName += "seborrhea_";
						break;
				case 6: diagFileName += "inflammatory_";
						break;
				case 7: diagFileName += "hair_sample_loss_";
						break;
				}

				// Converts the zero-based level to the one-based suffix: level 4 gives, for
				// example, "_dry_5".
				diagFileName += (choosenIdx[1]+1);
				
				res = getActivity().getResources();
				resId = res.getIdentifier( diagFileName , "drawable", getActivity().getPackageName() );
				oBitmap = Utils.decodeResource(res, resId);
			} else {
				oBitmap = Utils.decodeFile(getDiagFileName());
			}
			
		} else {
			oBitmap = Utils.decodeFile(getDiagFileName());
		}
		
		return oBitmap;
	}
	
	@Override
	public ArrayList<String> getOrgFileNames() {
		// This mode has no list of original file names, and callers receive null rather than an
		// empty list.
		return null;
	}
	
	@Override
	public ArrayList<String> getDIagFileNames() {
		return null;
	}
	
	@Override
	public boolean isDiagnosised() {
		// A positive history result with an existing original image is enough; otherwise the
		// superclass decides.
		if(CameraData.getInstance().isHistoryMode() && getResultValue() > 0 && isOrgImageExist()) {
			return true;
		} else {
			return super.isDiagnosised();
		}
    }
	
	@Override
	public int getCurrentModeLevel() {
		HairConverter primeryConv = new HairConverter();
		primeryConv.setMode(getMode());
		int primeryResult = getResultValue();
		int resultIdx = 0;
		// A zero or negative score skips conversion and reports level 0.
		if (primeryResult > 0) {
			resultIdx = HairConverter.getLevelFromScore(primeryResult);
		}
		return resultIdx;
	}
}
