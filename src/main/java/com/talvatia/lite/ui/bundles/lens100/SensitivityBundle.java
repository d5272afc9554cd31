/*
 * Runs the sensitivity diagnosis for one capture and stores its result in the shared SharedData
 * singleton. getDiagnosisTask creates a HemoDiagnosisAsync, and executeDiagnosisTask starts it
 * with the original and diagnosis file paths plus four settings read from AlgoUtil. setResultValue
 * writes the result into SharedData; getResultValue and getCurrentModeLevel read it back and turn
 * it into a skin level using the stored skin type.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.HemoDiagnosisAsync;
import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.AlgoUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.utils.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class SensitivityBundle extends DiagnosisBundle {
    private final String TAG = getClass().getSimpleName();

    private ArrayList<String> mOrgFileNames = new ArrayList<String>();
    private ArrayList<String> mDiagFileNames = new ArrayList<String>();

    public SensitivityBundle(Activity context, JSONObject extra) {
        super(context, extra);
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Sensitivity);
    }

    @Override
    public int getResultValue() {
        return SharedData.getInstance().getSensitivityResultValue();
    }

    @Override
    public String getMode() {
        return "MODE_SENSITIVITY";
    }

    @Override
    public String getModeName() {
        return "Sensitivity";
    }

    @Override
    public String getJSONKeyName() {
        return "Sensitivity";
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return mOrgFileNames;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return mDiagFileNames;
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    /**
     * Both paths come from the fixed mode name, so unlike the compare bundles they carry no date
     * suffix.
     */
    @Override
    public String getOrgFileName() {
        return Define.getOrgFile(getModeName());
    }

    @Override
    public String getDiagFileName() {
        return Define.getDiagFile(getModeName());
    }

    @Override
    public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {

        // Logs the four settings that executeDiagnosisTask passes to the task.
        Log.e(TAG, "hemoL0: " + AlgoUtil.getAlgo("HEMO_L0"));
        Log.e(TAG, "hemoA0: " + AlgoUtil.getAlgo("HEMO_A0"));
        Log.e(TAG, "hemoA20: " + AlgoUtil.getAlgo("HEMO_A20"));
        Log.e(TAG, "hemoW0: " + AlgoUtil.getAlgo("HEMO_W0"));

        return new HemoDiagnosisAsync(getActivity(), listener);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean executeDiagnosisTask(AsyncTask task) {
        // The task receives its parameters in a fixed order: original path, diagnosis path, then
        // L0, A0, A20 and W0 as Integers. The mixed argument types are why the unchecked warning
        // is suppressed.
        task.execute(getOrgFileName(), getDiagFileName(), Integer.valueOf(AlgoUtil.getAlgo("HEMO_L0")),
                Integer.valueOf(AlgoUtil.getAlgo("HEMO_A0")), Integer.valueOf(AlgoUtil.getAlgo("HEMO_A20")),
                Integer.valueOf(AlgoUtil.getAlgo("HEMO_W0")));
        return true;
    }

    @Override
    protected int[] getCompareImages() {
        // Sample images are ordered good, normal, bad.
        return new int[]{R.drawable.sample_hemoglobin_good, R.drawable.sample_hemoglobin_normal, R.drawable.sample_hemoglobin_bad};
    }

    @Override
    protected int getLED() {
        return 5;
    }

    @Override
    protected int getGuideBgId() {
        String gender = SharedData.getInstance().getUserGender();
        int resource;
        // Any gender value other than "gender_male" selects the female guide image.
        if (gender.equals("gender_male")) {
            resource = R.drawable.guide_melanin_male;
        } else {
            resource = R.drawable.guide_melanin_female;
        }
        return resource;
    }

    @Override
    protected void setResultValue(int value) {
        SharedData.getInstance().setSensitivityResultValue(value);
    }

    @Override
    public int getCurrentModeLevel() {
        int SkinType = SharedData.getInstance().getSkinTypeValue(getActivity());
        // The level is derived from the mode, the result stored in SharedData and the user's skin
        // type.
        int skinLevel = SkinDefineData.getSkinLevel(getMode(), getResultValue(), SkinType);
        return skinLevel;
    }
}
