/*
 * Configures the scalp-keratin hair diagnosis for lens "202" on top of HairDiagnosisBundle.
 * runDiagnosis first requires the original capture file, then either takes the superclass path
 * when the USE_ALGORITHM preference is true or opens a manual compare view with a single dandruff
 * model. getDiagnosisTask builds the async keratin task, and executeDiagnosisTask starts it with
 * the original and diagnosis file names followed by seven KERATIN tuning values from AlgoUtil.
 * Comparison is switched off after the view is built.
 */
package com.talvatia.lite.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.talvatia.apm.hair.diagnosis.KeratinOfScalpDiagnosisAsync;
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

public class KeratinOfScalpBundle extends HairDiagnosisBundle {

	public KeratinOfScalpBundle(Activity activity, JSONObject jObj) {
		super(activity, jObj);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		// Runs after super.initView, so it acts on the view the superclass has already prepared.
		notUseCompare();
	}

	@Override
	public String getMode() {
		return "MODE_HAIR_KERATIN_OF_SCALP";
	}

	/**
	 * Returns the same string as getMode; changing one without the other splits the two names.
	 */
	protected String getConstModeName() {
		return "MODE_HAIR_KERATIN_OF_SCALP";
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.JPMKeratinOfScalp);
	}

	@Override
	public String getLenseType() {
		return "202";
	}

	@Override
	protected int getLED() {
		return 11;
	}

	@Override
	protected String getResultStringByStar(int star) {
		// The star argument is unused; the text is looked up from the mode, the result value, lens
		// number 202 and the skin type held in SharedData.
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
		// Needs an array of at least two entries from the superclass; the main slot is replaced by
		// 0, so the 8 stored by setSelectedIndex never leaves this class.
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
		return "KeratinOfScalp";
	}

	@Override
	public String getJSONKeyName() {
		return "KeratinOfScalp";
	}

	@Override
	public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
		return new KeratinOfScalpDiagnosisAsync(getActivity(), listener);
	}

	@Override
	public boolean executeDiagnosisTask(AsyncTask task) {

		// The task reads its arguments by position: the original file, the diagnosis file, then
		// the seven KERATIN values in exactly this order.
		task.execute(getOrgFileName(), getDiagFileName(), Integer.valueOf(AlgoUtil.getAlgo("KERATIN_TH1")), Integer.valueOf(AlgoUtil.getAlgo("KERATIN_TH2")), Integer.valueOf(AlgoUtil.getAlgo("KERATIN_TH3")), Integer.valueOf(AlgoUtil.getAlgo("KERATIN_G")), Integer.valueOf(AlgoUtil.getAlgo("KERATIN_W")), Integer.valueOf(AlgoUtil.getAlgo("KERATIN_HL")), Integer.valueOf(AlgoUtil.getAlgo("KERATIN_HG")));

		// Returns true as soon as the task has been started, whatever its outcome.
		return true;
	}

	@Override
	protected void runDiagnosis() {

		// A missing original capture ends the call with a short failure toast, before either path
		// is chosen.
		if(!new File(getOrgFileName()).exists()) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
			return;
		}

		// Defaults to false, so unless the preference is set the manual compare selection below is
		// used.
		if(LitePreference.getBoolean(getActivity(), "USE_ALGORITHM", false)) {
			super.runDiagnosis();
		} else {
			final String prefix = "hair_sample_keratin_of_scalp_%s_%d";

			// One model keyed "dandruff" with the value 5; its images are named with the prefix
			// pattern above.
			final Model[] models = new Model[] {
					new Model(getString(R.string.Dandruff), "dandruff", 5)
			};

			CompareAnalysisView view = new CompareAnalysisView(new Models(models, prefix), getActivity().getString(R.string.JPMKeratinOfScalp));

			runCompareDiagnosis(getDiagnosisModeName(getActivity()), getMode(), view);
			// Only the manual path calls this; the algorithm path does not.
			alwaysUseAnalysis();
		}
	}



}
