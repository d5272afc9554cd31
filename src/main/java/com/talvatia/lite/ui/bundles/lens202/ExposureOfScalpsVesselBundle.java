/*
 * Configures the scalp-exposure hair diagnosis for lens "202" on top of HairDiagnosisBundle.
 * runDiagnosis is the entry point: it stops with a toast when the original capture file is
 * missing, hands off to the superclass path when the USE_ALGORITHM preference is true, and
 * otherwise opens a manual compare view with a single sensitivity model. getDiagnosisTask and
 * executeDiagnosisTask supply the async task and its arguments, which are the original and
 * diagnosis file names plus six tuning values read through AlgoUtil. Comparison is switched off
 * once the view has been set up.
 */
package com.talvatia.lite.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.talvatia.apm.hair.diagnosis.ExposureOfScalpDiagnosisAsync;
import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.AlgoUtil;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.bundles.HairDiagnosisBundle;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;

import java.io.File;

import org.json.JSONObject;

public class ExposureOfScalpsVesselBundle extends HairDiagnosisBundle {
	
	public ExposureOfScalpsVesselBundle(Activity activity, JSONObject jObj) {
		super(activity, jObj);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);	
		// Runs after super.initView, so it acts on the view state the superclass has already
		// built.
		notUseCompare();
	}

	@Override
	public String getMode() {
		return "MODE_HAIR_EXPOSURE_OF_SCALP";
	}

	/**
	 * Returns the same string as getMode, so the two must stay in step if the mode string changes.
	 */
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
	protected int getLED() {
		return 12;
	}

	@Override
	protected String getResultStringByStar(int star) {
		// The star argument is ignored; the text depends on the mode, the current result value,
		// lens number 202 and the stored skin type.
		return new ResultStringUtil(getActivity()).getResultBody(getMode(), getResultValue(), 202, SharedData.getInstance().getSkinTypeValue(getActivity()));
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
		// Assumes the superclass returns an array of at least two entries; only the sub index is
		// passed through, so the stored 8 is never exposed.
		int[] index = super.getSelectedIndex();
		// the main index is always reported as 0
		return new int[]{0, index[1]};
	}

	@Override
	protected int getGuideBgId() {
		Log.v("ZZ", "isFemail : "+ isFemail());
		return isFemail() ?  R.drawable.guide_hair_female : R.drawable.guide_hair_male;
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
	public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
		return new ExposureOfScalpDiagnosisAsync(getActivity(), listener);
	}

	@Override
	public boolean executeDiagnosisTask(AsyncTask task) {

		// Arguments are positional: the two file names come first, then the six HEMO values in
		// this fixed order, so reordering them changes what the task receives.
		task.execute(getOrgFileName(), getDiagFileName(), Integer.valueOf(AlgoUtil.getAlgo("HEMO_L1")), Integer.valueOf(AlgoUtil.getAlgo("HEMO_A1")), Integer.valueOf(AlgoUtil.getAlgo("HEMO_A21")), Integer.valueOf(AlgoUtil.getAlgo("HEMO_W1")), Integer.valueOf(AlgoUtil.getAlgo("HEMO_HL1")), Integer.valueOf(AlgoUtil.getAlgo("HEMO_HG1")));

		// The return value is always true and does not depend on how the task turns out.
		return true;
	}

	@Override
	protected void runDiagnosis() {

		// Without the original capture there is nothing to analyse, so a short failure toast is
		// shown and neither path below runs.
		if(!new File(getOrgFileName()).exists()) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
			return;
		}

		// The preference defaults to false, so the manual compare selection is used unless it has
		// been set.
		if(LitePreference.getBoolean(getActivity(), "USE_ALGORITHM", false)) {
			super.runDiagnosis();
		} else {
			final String prefix = "hair_sample_exposure_of_scalps_vessel_%s_%d";

			// One model keyed "sensitivity" with the value 5, named with the prefix pattern above.
			Models models = new Models(new Model[] {
					new Model(getString(R.string.Sensitivity), "sensitivity", 5),
			}, prefix);

			CompareAnalysisView view = new CompareAnalysisView(models, getActivity().getString(R.string.JPMExposureOfScalp));

			runCompareDiagnosis(getDiagnosisModeName(getActivity()), getMode(), view);
			// Runs only on the manual path; the algorithm path leaves this setting untouched.
			alwaysUseAnalysis();
		}
	}
	
	

}
