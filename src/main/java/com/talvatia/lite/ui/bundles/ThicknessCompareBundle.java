/*
 * Comparison-screen counterpart of the thickness diagnosis. It reports a fixed lens type of 202
 * and builds the result text through ResultStringUtil like the diagnosis screen. It shows the
 * thickness passed through setExternResultValue under the result, hiding the line when thickness
 * and score are both zero. The level is derived from the stored score, and null is returned for
 * the 3D file name, both file-name lists and the level method.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ThicknessCompareBundle extends HairCompareBundle {
    private final String TAG = getClass().getSimpleName();


    public ThicknessCompareBundle(Activity activity, JSONObject config) {
        super(activity, config);
    }

    @Override
    public String getLenseType() {
        // The running type is looked up, but its return value is discarded, and the lens type is
        // always "202".
        ConnectActivity.getRunningType(getActivity());

        return 202 + "";
    }

    @Override
    protected String getResultStringByStar(int score) {
        String resultStr = new ResultStringUtil(getActivity()).getResultBody(getMode(), getResultValue(), Integer.parseInt(getLenseType()), SharedData.getInstance().getSkinTypeValue(getActivity()));
        Log.v("PP", "getResultValue() : "  + getResultValue() + ", str : " + resultStr );
        return resultStr;
    }

    @Override
    public int getLayout() {
        // Returns the parent's layout unchanged and only logs its resource name.
        int layoutId = super.getLayout();
        Resources resource = getActivity().getResources();
        String idName = resource.getResourceName(layoutId);

        Log.v("LA",  "idName : " + idName);

        return layoutId;
    }

    @Override
    public String getDiagnosisModeName(Context activity) {
        return activity.getString(R.string.JPMHairThickness);
    }

    protected void refreshResultDescription() {
        super.refreshResultDescription();

        TextView tv = (TextView) getView().findViewById(R.id.diagnosis_result_sub_result);
        if (tv != null) {
            // Unlike the diagnosis screen, the line is also hidden when empty and shown again once
            // a value exists.
            if (this.mLastThickness == 0.0 && getResultValue() == 0) {
                tv.setText("");
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(String.format(Locale.ENGLISH, "%.3f mm", (this.mLastThickness * 1000.0) / 1000.0));
                tv.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void initView(View v) {
        super.initView(v);
    }

    private double mLastThickness = 0;
    protected void setExternResultValue(double dbThickness)
    {
        super.setExternResultValue(dbThickness);

        mLastThickness = dbThickness;
    }

    /**
     * The level comes from the static getLevelFromScore, so the configured converter instance does
     * not affect it. A score of zero or below gives level 0.
     */
    public int getCurrentModeLevel() {
        HairConverter converter = new HairConverter();
        converter.setMode(getMode());

        int currentValue = getResultValue();
        if (currentValue > 0) {
            return HairConverter.getLevelFromScore(currentValue);
        }

        return 0;
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        return null;
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_THICKNESS";
    }

    @Override
    public String getModeName() {
        return "Thickness";
    }

    protected String getConstModeName()
    {
        return "MODE_HAIR_THICKNESS";
    }

    @Override
    public String getJSONKeyName() {
        return "HairThickness";
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return null;
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return null;
    }
}
