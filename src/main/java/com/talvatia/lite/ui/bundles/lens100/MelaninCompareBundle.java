/*
 * Supplies the melanin mode's names to the comparison flow, and hands its base class the level
 * function as a reflected SkinDefineData method instead of a direct call.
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

public class MelaninCompareBundle extends CompareOneBundle {
    private final String TAG = this.getClass().getSimpleName();
    private ArrayList<String> mOrgFileNames = new ArrayList<String>();
    private ArrayList<String> mDiagFileNames = new ArrayList<String>();

    public MelaninCompareBundle(Activity activity, JSONObject obj) {
        super(activity, obj);
    }

    public String getDiagnosisModeName(Context c) {
        return c.getString(R.string.Melanin);
    }

    public ArrayList<String> getOrgFileNames() {
        return mOrgFileNames;
    }

    public ArrayList<String> getDIagFileNames() {
        return mDiagFileNames;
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
     * getMethod finds only a public method named getMelaninLevel that takes two ints; if it is
     * renamed or its parameters change, the failure shows up only at runtime, is logged, and null
     * is returned.
     */
    protected Method getCurrentModelLevelMethod() {
        Method method = null;
        try {
            method = SkinDefineData.class.getMethod("getMelaninLevel", int.class, int.class);
        } catch (Exception e) {
            Log.e("LEVELMETHOD", e.toString(), e);
        }
        return method;
    }

    /**
     * Melanin supplies no 3D file name, so callers get null.
     */
    public String get3DFileName() {
        return null;
    }
}
