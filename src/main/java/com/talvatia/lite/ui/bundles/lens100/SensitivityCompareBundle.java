/*
 * Compares sensitivity results in the one-result compare view and supplies only this mode's names
 * and file lists. It also gives the base class, through reflection, SkinDefineData's two-int
 * getSensitivityLevel method for turning a result into a level.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.CompareOneBundle;
import com.talvatia.lite.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class SensitivityCompareBundle extends CompareOneBundle {
    private final String TAG = getClass().getSimpleName();

    private ArrayList<String> mOrgFileNames = new ArrayList<String>();
    private ArrayList<String> mDiagFileNames = new ArrayList<String>();

    public SensitivityCompareBundle(Activity context, JSONObject extra) {
        super(context, extra);
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Sensitivity);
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

    @Override
    protected Method getCurrentModelLevelMethod() {
        try {
            // The signature must match two int parameters exactly; if the lookup fails, the error
            // is logged and null is returned.
            return SkinDefineData.class.getMethod("getSensitivityLevel", int.class, int.class);
        } catch (Exception e) {
            Log.e("LEVELMETHOD", e.toString(), e);
        }
        return null;
    }
}
