/*
 * Supplies the wrinkle-specific settings for the CompareOneBundle comparison view: display name,
 * empty file-name lists, a 3D file name derived from the mode name, and the same JSON key and mode
 * strings as WrinkleBundle. Instead of computing a level itself, it hands the base class
 * SkinDefineData.getWrinkleLevel(int, int), found by reflection.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.CompareOneBundle;
import com.talvatia.lite.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class WrinkleCompareBundle extends CompareOneBundle {

    private final String TAG = this.getClass().getSimpleName();

    public WrinkleCompareBundle(Activity activity, JSONObject result) {
        super(activity, result);
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Wrinkle);
    }

    //region FileNames
    private ArrayList<String> mOrgFileNames = new ArrayList<>();
    private ArrayList<String> mDiagFileNames = new ArrayList<>();

    @Override
    public ArrayList<String> getOrgFileNames() {
        return mOrgFileNames;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return mDiagFileNames;
    }
    //endregion

    @Override
    public String get3DFileName() {
        return Define.get3DFile(getModeName());
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        try {
            // getMethod finds only a public method with exactly two int parameters. If the name or
            // signature changes, the lookup fails at run time instead of compile time, the error
            // is logged, and null is returned.
            return SkinDefineData.class.getMethod("getWrinkleLevel", int.class, int.class);
        } catch (Exception e) {
            Log.e("LEVELMETHOD", e.toString(), e);
        }

        return null;
    }

    @Override
    public String getJSONKeyName() {
        return "Wrinkle";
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
