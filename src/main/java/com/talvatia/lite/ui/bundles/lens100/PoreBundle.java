/*
 * Runs a pore diagnosis. The original, diagnosis and 3D file names are derived from the mode name
 * through Define, and a PoreDiagnosisAsync is started with those files plus four pore algorithm
 * parameters. The pore score is kept in the SharedData singleton, read by getResultValue and
 * written by setResultValue, and the level comes from SkinDefineData using that score and the skin
 * type. Guide and comparison images are chosen from drawables by gender and in good, normal, bad
 * order.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.apm.skin.diagnosis.PoreDiagnosisAsync;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.AlgoUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.utils.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class PoreBundle extends DiagnosisBundle {
    /**
     * Runtime class name, used as the log tag.
     */
    private  final String TAG = getClass().getSimpleName();
    private ArrayList<String> mOrgFileNames = new ArrayList<String>();
    private ArrayList<String> mDiagFileNames = new ArrayList<String>();

    public PoreBundle(Activity context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Pore);
    }

    @Override
    public String getMode() {
        return "MODE_PORE";
    }

    @Override
    public String getModeName() {
        return "Pore";
    }

    @Override
    public String getJSONKeyName() {
        return "Pore";
    }

    @Override
    public String get3DFileName() {
        // All three single file names come from Define keyed by the mode name "Pore".
        return Define.get3DFile(getModeName());
    }

    @Override
    public ArrayList<String> getOrgFileNames() { return mOrgFileNames; }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return mDiagFileNames;
    }

    @Override
    public String getOrgFileName() {
        return Define.getOrgFile(getModeName());
    }

    @Override
    public String getDiagFileName() {
        return Define.getDiagFile(getModeName());
    }

    @Override
    public int getResultValue() {
        return SharedData.getInstance().getPoreResultValue();
    }

    @Override
    public int getCurrentModeLevel() {
        // The level depends on the mode key, the stored pore score and the skin type.
        return SkinDefineData.getSkinLevel(getMode(), getResultValue(),
                SharedData.getInstance().getSkinTypeValue(getActivity()));
    }

    @Override
    protected void setResultValue(int value) {
        SharedData.getInstance().setPoreResultValue(value);
    }

    @Override
    protected int getLED() {
        return 2;
    }

    @Override
    protected int getGuideBgId() {
        // Any value other than exactly "gender_male" selects the female guide; a null gender would
        // throw here.
        if(SharedData.getInstance().getUserGender().equals("gender_male"))
            return R.drawable.guide_pore_male;
        else
            return R.drawable.guide_pore_female;
    }

    @Override
    protected int[] getCompareImages() {
        // Ordered good, normal, bad.
        return new int[] { R.drawable.sample_pore_good, R.drawable.sample_pore_normal, R.drawable.sample_pore_bad };
    }

    @Override
    public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
        // Logs the four algorithm parameters that executeDiagnosisTask passes to the task.
        Log.e(TAG, "poreH: "+AlgoUtil.getAlgo("PORE_H"));
        Log.e(TAG, "poreL: "+AlgoUtil.getAlgo("PORE_L"));
        Log.e(TAG, "poreS: "+AlgoUtil.getAlgo("PORE_S"));
        Log.e(TAG, "poreW: "+AlgoUtil.getAlgo("PORE_W"));

        return new PoreDiagnosisAsync(getActivity(), listener);    }

    @Override
    public boolean executeDiagnosisTask(AsyncTask task) {
        // AsyncTask parameters are positional: original file, diagnosis file, 3D file, then
        // PORE_H, PORE_L, PORE_S, PORE_W, so this order must match what the task reads; true is
        // returned once the task is started.
        task.execute(getOrgFileName(), getDiagFileName(), get3DFileName(), AlgoUtil.getAlgo("PORE_H"), AlgoUtil.getAlgo("PORE_L"), AlgoUtil.getAlgo("PORE_S"), AlgoUtil.getAlgo("PORE_W"));
        return true;
    }
}
