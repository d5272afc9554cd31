/*
 * Supplies the wrinkle-specific pieces that the DiagnosisBundle base class plugs into its
 * diagnosis flow: display name, file names derived from the mode name, reference and guide images,
 * and the result level. The result value is kept in the SharedData singleton, so it outlives any
 * one bundle instance. A diagnosis takes two calls in order: getDiagnosisTask builds a
 * WrinkleDiagnosisAsync bound to the caller's listener, then executeDiagnosisTask starts it with
 * three file names and twelve WRINKLE_* values from AlgoUtil.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.apm.skin.diagnosis.WrinkleDiagnosisAsync;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.AlgoUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.utils.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class WrinkleBundle extends DiagnosisBundle {
    private final String TAG = this.getClass().getSimpleName();

    public WrinkleBundle(Activity activity, JSONObject object) {
        super(activity, object);
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Wrinkle);
    }

    @Override
    public int getResultValue() {
        return SharedData.getInstance().getWrinkleResultValue();
    }

    //region FileNames
    private ArrayList<String> mOrgFileNames = new ArrayList<>();
    /**
     * Both lists start empty and the same instances are returned on every call, so anything a
     * caller adds is seen by later callers; nothing in this class fills them.
     */
    private ArrayList<String> mDiagFileNames = new ArrayList<>();

    @Override
    public ArrayList<String> getOrgFileNames() {
        return mOrgFileNames;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return mDiagFileNames;
    }

    @Override
    public String getOrgFileName() {
        // Define is keyed by the fixed mode name "Wrinkle", which the diagnosis and 3D file names
        // also use.
        return Define.getOrgFile(getModeName());
    }

    @Override
    public String getDiagFileName() {
        return Define.getDiagFile(getModeName());
    }
    //endregion

    @Override
    public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
        // Each tuning value is logged in the same order that executeDiagnosisTask passes it to the
        // task.
        Log.e(TAG, "wrinkleH: " + AlgoUtil.getAlgo("WRINKLE_H"));
        Log.e(TAG, "wrinkleL: " + AlgoUtil.getAlgo("WRINKLE_L"));
        Log.e(TAG, "wrinkleT0: " + AlgoUtil.getAlgo("WRINKLE_T0"));
        Log.e(TAG, "wrinkleT1: " + AlgoUtil.getAlgo("WRINKLE_T1"));
        Log.e(TAG, "wrinkleT2: " + AlgoUtil.getAlgo("WRINKLE_T2"));
        Log.e(TAG, "wrinkleT3: " + AlgoUtil.getAlgo("WRINKLE_T3"));
        Log.e(TAG, "wrinkleW1: " + AlgoUtil.getAlgo("WRINKLE_W1"));
        Log.e(TAG, "wrinkleW2: " + AlgoUtil.getAlgo("WRINKLE_W2"));
        Log.e(TAG, "wrinkleW3: " + AlgoUtil.getAlgo("WRINKLE_W3"));
        Log.e(TAG, "wrinkleC0: " + AlgoUtil.getAlgo("WRINKLE_C0"));
        Log.e(TAG, "wrinkleC1: " + AlgoUtil.getAlgo("WRINKLE_C1"));
        Log.e(TAG, "wrinkleC2: " + AlgoUtil.getAlgo("WRINKLE_C2"));

        // This only constructs the task; nothing runs until it is passed to executeDiagnosisTask.
        return new WrinkleDiagnosisAsync(getActivity(), listener);
    }

    @Override
    public boolean executeDiagnosisTask(AsyncTask task) {
        // Arguments are positional: the three paths first, then H, L, T0 to T3, W1 to W3 and C0 to
        // C2, so reordering them changes what the task receives. Integer.valueOf throws
        // NumberFormatException for a missing or non-numeric setting before execute runs. An
        // AsyncTask can be executed only once, so each run needs a fresh task from
        // getDiagnosisTask.
        task.execute(
                getOrgFileName(),
                getDiagFileName(),
                get3DFileName(),

                Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_H")),
                Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_L")),

                Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_T0")),
                Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_T1")),
                Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_T2")),
                Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_T3")),

                Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_W1")),
                Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_W2")),
                Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_W3")),

                Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_C0")),
                Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_C1")),
                Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_C2"))
        );
        // True only means execute was reached; the diagnosis itself is not waited for here.
        return true;
    }

    @Override
    protected int[] getCompareImages() {
        // Ordered good, normal, bad.
        return new int[]{
                R.drawable.sample_wrinkle_good,
                R.drawable.sample_wrinkle_normal,
                R.drawable.sample_wrinkle_bad
        };
    }

    @Override
    protected int getGuideBgId() {
        // Any gender value other than exactly "gender_male" gets the female guide.
        if (SharedData.getInstance().getUserGender().equals("gender_male")) {
            return R.drawable.guide_wrinkle_male;
        } else {
            return R.drawable.guide_wrinkle_female;
        }
    }

    @Override
    public String get3DFileName() {
        return Define.get3DFile(getModeName());
    }

    @Override
    protected void setResultValue(int value) {
        // getResultValue and getCurrentModeLevel both read back this same SharedData value.
        SharedData.getInstance().setWrinkleResultValue(value);
    }

    @Override
    public int getCurrentModeLevel() {
        // The level combines the mode key, the stored wrinkle result and the user's skin type, so
        // it changes after setResultValue stores a new value.
        return SkinDefineData.getSkinLevel(getMode(), getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
    }

    @Override
    public String getJSONKeyName() {
        return "Wrinkle";
    }

    @Override
    protected int getLED() {
        return 6;
    }

    @Override
    public String getMode() {
        return "MODE_WRINKLE";
    }

    @Override
    public String getModeName() {
        return "Wrinkle";
    }
}
