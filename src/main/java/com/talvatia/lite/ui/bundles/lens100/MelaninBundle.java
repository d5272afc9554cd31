/*
 * Defines the melanin diagnosis mode: its identifiers, resource ids and file names, a result kept
 * in the SharedData singleton, and a MelaninDiagnosisAsync task. getDiagnosisTask creates the
 * task, and executeDiagnosisTask starts it with the two file paths and seven MELA_ values from
 * AlgoUtil. getCurrentModeLevel maps the stored result and the skin type to a level through
 * SkinDefineData.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.MelaninDiagnosisAsync;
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

public class MelaninBundle extends DiagnosisBundle {
    private final String TAG = this.getClass().getSimpleName();
    private ArrayList<String> mOrgFileNames = new ArrayList<String>();
    private ArrayList<String> mDiagFileNames = new ArrayList<String>();

    public MelaninBundle(Activity activity, JSONObject obj) {
        super(activity, obj);
    }

    protected int getLED() {
        return 4;
    }

    public String getDiagnosisModeName(Context c) {
        return c.getString(R.string.Melanin);
    }

    /**
     * Ordered from best to worst: good, normal, bad sample drawables.
     */
    protected int[] getCompareImages() {
        return new int[] {R.drawable.sample_melanin_good, R.drawable.sample_melanin_normal, R.drawable.sample_melanin_bad};
    }

    /**
     * The result is stored in SharedData, so any MelaninBundle instance reads back the same value.
     */
    protected void setResultValue(int val) {
        SharedData.getInstance().setMelaninResultValue(val);
    }

    public int getResultValue() {
        return SharedData.getInstance().getMelaninResultValue();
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
            return R.drawable.guide_melanin_male;
        } else {
            return R.drawable.guide_melanin_female;
        }
    }

    public String getMode() {
        return "MODE_MELANIN";
    }

    public String getModeName() {
        return "Melanin";
    }

    public String getJSONKeyName() {
        return "Melanin";
    }

    /**
     * Both file paths derive from getModeName, so changing "Melanin" there changes the paths
     * handed to the diagnosis task.
     */
    public String getOrgFileName() {
        return Define.getOrgFile(getModeName());
    }

    public String getDiagFileName() {
        return Define.getDiagFile(getModeName());
    }

    /**
     * Melanin supplies no 3D file name, so callers get null.
     */
    public String get3DFileName() {
        return null;
    }

    public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
        // This only logs the seven tuning values; the returned task is not started until
        // executeDiagnosisTask runs it.
        Log.e(TAG, "melaL: " + AlgoUtil.getAlgo("MELA_L"));
        Log.e(TAG, "melaB1: " + AlgoUtil.getAlgo("MELA_B1"));
        Log.e(TAG, "melaA1: " + AlgoUtil.getAlgo("MELA_A1"));
        Log.e(TAG, "melaB2: " + AlgoUtil.getAlgo("MELA_B2"));
        Log.e(TAG, "melaR1: " + AlgoUtil.getAlgo("MELA_R1"));
        Log.e(TAG, "melaR2: " + AlgoUtil.getAlgo("MELA_R2"));
        Log.e(TAG, "melaW: " + AlgoUtil.getAlgo("MELA_W"));

        return new MelaninDiagnosisAsync(getActivity(), listener);
    }

    public int getCurrentModeLevel() {
        // The level combines the "MODE_MELANIN" key, the stored result and the skin type read for
        // the current activity.
        int level = SkinDefineData.getSkinLevel(getMode(), getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
        return level;
    }

    public boolean executeDiagnosisTask(AsyncTask task) {
        // execute hands these over as one positional array, so the task sees the paths first, then
        // L, B1, A1, B2, R1, R2 and W in this order; executing the same AsyncTask twice throws.
        task.execute(getOrgFileName(), getDiagFileName(),
                Integer.valueOf(AlgoUtil.getAlgo("MELA_L")),
                Integer.valueOf(AlgoUtil.getAlgo("MELA_B1")),
                Integer.valueOf(AlgoUtil.getAlgo("MELA_A1")),
                Integer.valueOf(AlgoUtil.getAlgo("MELA_B2")),
                Integer.valueOf(AlgoUtil.getAlgo("MELA_R1")),
                Integer.valueOf(AlgoUtil.getAlgo("MELA_R2")),
                Integer.valueOf(AlgoUtil.getAlgo("MELA_W")));
        return true;
    }
}
