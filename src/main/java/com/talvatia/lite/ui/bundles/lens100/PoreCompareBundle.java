/*
 * Supplies the pore variant of the compare screen to CompareOneBundle. It provides the pore mode
 * key, display and JSON names, the 3D file name, its own file-name lists, and a reflective handle
 * to SkinDefineData.getPoreLevel.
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

public class PoreCompareBundle extends CompareOneBundle {
    private  final String TAG = getClass().getSimpleName();
    private ArrayList<String> mOrgFileNames = new ArrayList<String>();
    private ArrayList<String> mDiagFileNames = new ArrayList<String>();
    public PoreCompareBundle(Activity context, JSONObject jsonObject) {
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
    public ArrayList<String> getOrgFileNames() {
        return mOrgFileNames;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return mDiagFileNames;
    }

    @Override
    public String get3DFileName() {
        // Same Define lookup keyed by "Pore" as PoreBundle uses, so both refer to one 3D file
        // name.
        return Define.get3DFile(getModeName());
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        try {
            // Looks up getPoreLevel(int, int) by reflection; on failure the error is logged and
            // null is returned.
            return SkinDefineData.class.getMethod("getPoreLevel", int.class, int.class);
        }
        catch(Exception ex) {
            Log.e("LEVELMETHOD", ex.toString(), ex);
        }
        return null;
    }
}
