/*
 * Implements the hair pore status diagnosis mode. runDiagnosis checks that the original capture
 * exists, then passes a comparison view of eight scalp categories, each with five levels, to
 * runCompareDiagnosis. Whenever extras arrive or a diagnosis is notified, copyDiagFile writes the
 * sample drawable for the chosen category and level as a JPEG to the diagnosis file path.
 * showDiagImage then displays that image. getSelectedIndex supplies the [category, level] pair
 * used by the file writer, the image loader and the result text.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class HairPoreBundle extends HairDiagnosisBundle {
	private final String TAG = getClass().getSimpleName();
	
	public HairPoreBundle(Activity activity, JSONObject json) {
		super(activity, json);
	}
	
	@Override
	public void setExtras(JSONArray extras) {
		super.setExtras(extras);
		// Runs after the superclass call so that copyDiagFile reads any result value and selection
		// that call updated.
		copyDiagFile();
	}
	
	@Override
	public void notifyDiagnosis() {
    	super.notifyDiagnosis();
    	copyDiagFile();
    }
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		notUseCompare();
		
	}
	
	@Override
	public String getModeName() {
		return "HairPore";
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
		// maxStar is not used. The text comes from the mode, the result value and the selected row
		// and level, so getSelectedIndex must be non-null here, unlike in copyDiagFile, which
		// checks for null.
		ResultStringUtil resUtil = new ResultStringUtil(getActivity());
		int row = getSelectedIndex()[0];
		int level = getSelectedIndex()[1];
		return resUtil.getResultBodyByCompareIndex(getMode(), getResultValue(), row, level);
	}
	
	protected void runDiagnosis(){
		
		Log.v("GGG", "runDiagnosis?");
		
		File lFile = new File(getOrgFileName());

		// With no original capture, nothing is analysed: a short toast reports the failure and the
		// method returns.
		if (!lFile.exists()) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The order of the models matters, because model i matches case i in copyDiagFile and
		// getDiagFile. The name pattern takes a model key and a number, mirroring drawable names
		// such as hair_sample_hair_pore_status_oily_3.
		CompareAnalysisView view = new CompareAnalysisView(new Models(new Model[] {
				new Model(getString(R.string.Good), "good", 5),
				new Model(getString(R.string.Oily), "oily", 5),
				new Model(getString(R.string.Sensitivity), "sensitive", 5),
				new Model(getString(R.string.Dry), "dry", 5),
				new Model(getString(R.string.Dandruff), "dandruff", 5),
				new Model(getString(R.string.Seborrhea), "seborrhea", 5),
				new Model(getString(R.string.Inflammation), "inflammatory", 5),
				new Model(getString(R.string.HairLoss), "hair_sample_loss", 5)
		}, "hair_sample_hair_pore_status_%s_%d"), getActivity().getString(R.string.JPMHairPoreStatus));
        runCompareDiagnosis(getString(R.string.JPMHairPoreStatus), getMode(), view);
        
		alwaysUseAnalysis();
	}
	
	protected void showDiagImage() {
    	// Switches the display to the diagnosis image and updates the toggle and title before the
    	// bitmap is loaded.
    	isOrgImageShow = false;
		refreshImageToggleBtn(isOrgImageShow);
    	refreshTitle();
		refreshCaptureImage(getView(), getDiagFile());
    }
	
	private void copyDiagFile() {
		float totalValue = getResultValue();
		// A zero or negative result writes nothing and leaves any existing diagnosis file in
		// place.
		if (totalValue <= 0) return;

        String diagFileName = "hair_sample_hair_pore_status_";
		int[] choosenIdx = getSelectedIndex();
		if(choosenIdx != null) {
			Bitmap srcBitmap = null;

			// Indexes 0 to 7 follow the model order in runDiagnosis. Any other index adds no key
			// segment to the name.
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

			// The level is zero-based but the drawable suffix is one-based, so the selection {1,
			// 2} yields hair_sample_hair_pore_status_oily_3.
			diagFileName += (choosenIdx[1]+1);
			
			Resources res = getActivity().getResources();
	        // getIdentifier resolves the drawable by name at runtime and returns 0 when no
	        // drawable has that name.
	        int resId = res.getIdentifier( diagFileName , "drawable", getActivity().getPackageName() );
			srcBitmap = Utils.decodeResource(res, resId);

			try {
				// try-with-resources closes the stream before the bitmap is recycled. Any
				// exception in this block, including one from a null bitmap, is only logged.
				try (FileOutputStream diagFs = new FileOutputStream(getDiagFileName())) {
					srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, diagFs);
					diagFs.flush();
				}
                // Frees the pixel memory once the JPEG is written. The bitmap must not be used
                // after this.
                srcBitmap.recycle();
			} catch (Exception e1) {
				Log.e("FILE", e1.toString(), e1);
			}
		}
	}
	
	private Bitmap getDiagFile() {
		Bitmap oBitmap = null;
		// In history mode with a selection, the image is decoded straight from the sample
		// drawable. Otherwise it is decoded from the file that copyDiagFile wrote.
		if(CameraData.getInstance().isHistoryMode()) {
			Resources res = null;
	        int resId;
	        String diagFileName = "hair_sample_hair_pore_status_";
	        int[] choosenIdx = getSelectedIndex();
			if(choosenIdx != null) {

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
    public boolean isDiagnosised() {
		// In history mode, a positive result plus an existing original image counts as diagnosed
		// without consulting the superclass.
		if(CameraData.getInstance().isHistoryMode() && getResultValue() > 0 && isOrgImageExist()) {
			return true;
		} else {
			return super.isDiagnosised();
		}
    }
	
	protected String getConstModeName() {
		return "MODE_HAIR_PORE_STATUS";
	}
	
	@Override
	public String getJSONKeyName() {
		return "HairPoreStatus";
	}
	
	@Override
	public String getMode() {
		return "MODE_HAIR_PORE_STATUS";
	}
}
