/*
 * Compare-screen counterpart of the cuticle-status mode. It reuses the cuticle mode key, the
 * result text lookup and the history-mode sample image lookup of the diagnosis screen. It reports
 * lens type "202". It answers null for the 3D file name, the model-level method and both file name
 * lists, so the compare base class gets none of these from this mode.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class CuticleCompareBundle extends HairCompareBundle {

	private final String TAG = getClass().getSimpleName();

	public CuticleCompareBundle(Activity activity, JSONObject resultLayoutSet) {
		super(activity, resultLayoutSet);
	}
	
	@Override
	public String getLenseType() {
		ConnectActivity.getRunningType(getActivity());
		return "" + 202;
	}
	
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.CuticleStatus);
	}
	
	/**
	 * Builds the result text from the stored result value and the selected grade and sample
	 * indices, not from a star count.
	 */
	protected String getResultStringByStar(int star) {
		ResultStringUtil rsu = new ResultStringUtil(getActivity());
		int[] s = getSelectedIndex();
		Log.v("CU", "selected[0] : "+s[0]+", selected[1] : "+s[1]);
		return rsu.getResultBodyByCompareIndex("MODE_HAIR_CUTICLE", getResultValue(), s[0], s[1]);
	}
	
	@Override
	protected void showDiagImage() {
		// The diagnosis image is shown in place of the original, and the toggle and title follow
		// that state.
		isOrgImageShow = false;
		refreshImageToggleBtn(false);
		refreshTitle();
		refreshCaptureImage(getView(), getDiagFile());
	}
	
	private Bitmap getDiagFile() {
		// History mode shows the sample drawable named after the stored grade and one-based sample
		// index. Otherwise, or when no selection is stored, it shows the saved diagnosis file.
		if(CameraData.getInstance().isHistoryMode()) {
			int[] sel = getSelectedIndex();
			if(sel == null)
				return com.talvatia.lite.utils.Utils.decodeFile(getDiagFileName());

			String name = "hair_sample_cuticle_status_";
			switch(sel[0]) {
				case 0:
					name = name + "good" + "_";
					break;
				case 1:
					name = name + "slightly_damaged" + "_";
					break;
				case 2:
					name = name + "damaged" + "_";
					break;
				case 3:
					name = name + "extremely_damaged" + "_";
					break;
				case 4:
					name = name + "trchoclasia_split" + "_";
					break;
				default:
					break;
			}
			// Turns the zero-based sample index into the one-based suffix of the drawable name, so
			// {0, 4} gives "hair_sample_cuticle_status_good_5".
			name = name + (sel[1]+1) ;
			
			Resources res = getActivity().getResources();
			int id = res.getIdentifier(name, "drawable", getActivity().getPackageName());
			Bitmap ret = com.talvatia.lite.utils.Utils.decodeResource(res, id);
			
			return ret;
		} else {
			return com.talvatia.lite.utils.Utils.decodeFile(getDiagFileName());
		}
	}
	
	public boolean isDiagnosised() {
		// In history mode, a positive stored result plus an existing original image is enough to
		// count as diagnosed.
		if(CameraData.getInstance().isHistoryMode() && getResultValue()>0 && isOrgImageExist())
			return true;
		
		return super.isDiagnosised();
	}
	
	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	protected Method getCurrentModelLevelMethod() {
		return null;
	}

	@Override
	public ArrayList<String> getDIagFileNames() {
		return null;
	}

	@Override
	public ArrayList<String> getOrgFileNames() {
		return null;
	}

	protected String getConstModeName() {
		return "MODE_HAIR_CUTICLE";
	}
	
	@Override
	public String getJSONKeyName() {
		return "CuticleStatus";
	}
	
	@Override
	public String getMode() {
		return "MODE_HAIR_CUTICLE";
	}

	@Override
	public String getModeName() {
		return "CuticleStatus";
	}
}
