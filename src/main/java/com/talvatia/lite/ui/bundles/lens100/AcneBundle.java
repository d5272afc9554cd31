/*
 * Defines the acne diagnosis mode: its identifiers, resource ids and file names, a result kept in
 * the SharedData singleton, and an AcneDiagnosisAsync task. getDiagnosisTask creates the task, and
 * executeDiagnosisTask starts it with the two file paths and three ACNE_ values from AlgoUtil.
 * getCurrentModeLevel maps the stored result and the skin type to a level through SkinDefineData.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.AcneDiagnosisAsync;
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

public class AcneBundle extends DiagnosisBundle {
    private final String TAG = this.getClass().getSimpleName();
    private ArrayList<String> mOrgFileNames = new ArrayList<String>();
    private ArrayList<String> mDiagFileNames = new ArrayList<String>();

    public AcneBundle(Activity activity, JSONObject obj) {
        super(activity, obj);
    }

    protected int getLED() {
        return 7;
    }

    public String getDiagnosisModeName(Context c) {
        return c.getString(R.string.Acne);
    }

    protected int[] getCompareImages() {
        return new int[] {R.drawable.sample_acne_good, R.drawable.sample_acne_normal, R.drawable.sample_acne_bad};
    }

    /**
     * The result lives in SharedData rather than in this object, so getResultValue returns the
     * same value from any AcneBundle instance.
     */
    protected void setResultValue(int val) {
        SharedData.getInstance().setAcneResultValue(val);
    }

    public int getResultValue() {
        return SharedData.getInstance().getAcneResultValue();
    }

    public ArrayList<String> getOrgFileNames() {
        return mOrgFileNames;
    }

    public ArrayList<String> getDIagFileNames() {
        return mDiagFileNames;
    }

    protected int getGuideBgId() {
        // Any gender string other than "gender_male" selects the female guide; a null gender would
        // throw a NullPointerException at equals.
        String gender = SharedData.getInstance().getUserGender();
        if(gender.equals("gender_male")) {
            return R.drawable.guide_pore_male;
        } else {
            return R.drawable.guide_pore_female;
        }
    }

    public String getMode() {
        return "MODE_ACNE";
    }

    public String getModeName() {
        return "Acne";
    }

    public String getJSONKeyName() {
        return "Acne";
    }

    public String getOrgFileName() {
        // Both file paths derive from getModeName, so changing "Acne" there changes the paths
        // handed to the diagnosis task.
        return Define.getOrgFile(getModeName());
    }

    public String getDiagFileName() {
        return Define.getDiagFile(getModeName());
    }

    public String get3DFileName() {
        return null;
    }

    public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
        // This only logs the tuning values; the returned task is not started until
        // executeDiagnosisTask runs it.
        Log.e(TAG, "acneW: " + AlgoUtil.getAlgo("ACNE_W"));
        Log.e(TAG, "acneR: " + AlgoUtil.getAlgo("ACNE_R"));
        Log.e(TAG, "acneS: " + AlgoUtil.getAlgo("ACNE_S"));
        return new AcneDiagnosisAsync(getActivity(), listener);
    }

    public int getCurrentModeLevel() {
        // The level combines the "MODE_ACNE" key, the stored result and the skin type read for the
        // current activity.
        int level = SkinDefineData.getSkinLevel(getMode(), getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
        return level;
    }

    public boolean executeDiagnosisTask(AsyncTask task) {
        // execute hands these over as one positional array, so the task sees the paths first, then
        // W, R and S in this order; an AsyncTask instance can be executed only once.
        task.execute(getOrgFileName(), getDiagFileName(), Integer.valueOf(AlgoUtil.getAlgo("ACNE_W")), Integer.valueOf(AlgoUtil.getAlgo("ACNE_R")), Integer.valueOf(AlgoUtil.getAlgo("ACNE_S")));
        return true;
    }
}
