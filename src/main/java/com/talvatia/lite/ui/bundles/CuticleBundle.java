/*
 * Cuticle-status hair diagnosis, graded by picking a sample image rather than by analysing the
 * photo. runDiagnosis needs the original capture file. If it exists, runDiagnosis opens the shared
 * compare dialog with five grades of five samples each. The picked grade and sample index become
 * the stored selection and result. copyDiagFile then writes the matching sample drawable to the
 * diagnosis file path whenever extras are set or the diagnosis is notified. In history mode, the
 * shown image is decoded straight from that drawable, based on the stored selection.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.utils.Log;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CuticleBundle extends HairDiagnosisBundle {

	private final String TAG = getClass().getSimpleName();

	public CuticleBundle(Activity activity, JSONObject resultLayoutSet) {
		super(activity, resultLayoutSet);
	}
	
	@Override
	public void setExtras(JSONArray extrasArr) {
		super.setExtras(extrasArr);
		copyDiagFile();
	}
	
	@Override
	public void notifyDiagnosis() {
		super.notifyDiagnosis();
		copyDiagFile();
	}
	
	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.CuticleStatus);
	}
	
	/**
	 * The text comes from the stored result value and the grade and sample indices of the current
	 * selection, looked up under the cuticle mode key.
	 */
	protected String getResultStringByStar(int star) {
		ResultStringUtil rsu = new ResultStringUtil(getActivity());
		int[] s = getSelectedIndex();
		Log.v("CU", "selected[0] : "+s[0]+", selected[1] : "+s[1]);
		return rsu.getResultBodyByCompareIndex("MODE_HAIR_CUTICLE", getResultValue(), s[0], s[1]);
	}
	
	@Override
	protected int getGuideBgId() {
		Log.v("ZZ", "isFemail : "+isFemail());
		return isFemail() ? R.drawable.guide_female : R.drawable.guide_male;
	}
	
	@Override
	protected void runDiagnosis() {
		File f = new File(getOrgFileName());
		// Without the captured original there is nothing to compare, so a failure toast is shown
		// and no dialog opens.
		if(!f.exists()) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Each grade's tag matches the drawable names built in copyDiagFile and getDiagFile, so a
		// selection can be turned back into its sample image.
		Models items = new Models(new Model[] {
                new Model(getString(R.string.Good), "good", 5),
                new Model(getString(R.string.CuticleStatusSlightlyDamaged), "slightly_damaged", 5),
                new Model(getString(R.string.CuticleStatusDamaged), "damaged", 5),
                new Model(getString(R.string.CuticleStatusExtremelyDamaged), "extremely_damaged", 5),
                new Model(getString(R.string.CuticleStatusTrichoclasia), "trchoclasia_split", 5)
        }, "hair_sample_cuticle_status_%s_%d");
        CompareAnalysisView view = new CompareAnalysisView(items, getActivity().getString(R.string.CuticleStatus));
        runCompareDiagnosis(getString(R.string.CuticleStatus), "MODE_HAIR_CUTICLE", view);

		alwaysUseAnalysis();
	}
	
	protected void showDiagImage() {
		// Marks the diagnosis image, not the original, as shown before the toggle button and title
		// are refreshed.
		isOrgImageShow = false;
		refreshImageToggleBtn(false);
		refreshTitle();
		refreshCaptureImage(getView(), getDiagFile());
	}
	
	/**
	 * Runs after every notifyDiagnosis, including the one that ends setResultValue and onDialogOk.
	 * It therefore overwrites the bitmap the dialog saved with the sample drawable for the stored
	 * selection.
	 */
	private void copyDiagFile() {
		int result = getResultValue();
		// A result of zero or less means no grade has been chosen, so there is no sample to copy.
		if(result<=0)
			return;
		
		int[] sel = getSelectedIndex();
		if(sel==null)
			return;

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
		// The sample index is zero-based, so one is added. For example, selection {2, 0} gives
		// "hair_sample_cuticle_status_damaged_1".
		name = name + (sel[1]+1) ;
		
		Resources res = getActivity().getResources();
		// Resolves the drawable by name at runtime, so the name must exactly match a resource in
		// this package.
		int id = res.getIdentifier(name, "drawable", getActivity().getPackageName());
		Bitmap b = com.talvatia.lite.utils.Utils.decodeResource(res, id);
		
		Log.v("FILE", "getDiagFileName() : "+getDiagFileName());
		// Saved as full-quality JPEG at the mode's diagnosis path. The source bitmap is recycled
		// once written, and any write error is only logged.
		try (FileOutputStream fos = new FileOutputStream(getDiagFileName())) {
			b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			b.recycle();
		} catch(Exception e) {
			Log.e("FILE", e.toString(), e);
		}
	}
	
	private Bitmap getDiagFile() {
		// History entries rebuild the image from the stored selection. Without a selection, the
		// saved diagnosis file is used, as in live mode.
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
		// In history mode, a positive stored result together with an existing original image
		// counts as diagnosed, before the parent's own check is consulted.
		if(CameraData.getInstance().isHistoryMode() && getResultValue()>0 && isOrgImageExist())
			return true;
		
		return super.isDiagnosised();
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
