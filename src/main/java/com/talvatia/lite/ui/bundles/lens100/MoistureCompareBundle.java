/*
 * Shows a saved moisture result next to its derived elasticity on a compare screen. The result
 * value from the base bundle drives two progress bars, two graphs and a subtitle built from
 * hydration and elasticity text. onResume fills the date title and the subtitle, then runs
 * onAnimationEnd. That call hides the star rating, refreshes bars, subtitle and description, and
 * hooks the graph click. While resumed, an age-change broadcast repeats the refresh, because the
 * averages and elasticity both read the stored age, and a graph click swaps between the moisture
 * and elasticity layouts using the inherited isOrgImageShow flag.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.lite.base.HydrateUtil;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.CompareOneBundle;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.GraphView;
import com.talvatia.lite.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements the click listener so the graph container can toggle layouts; all the image file name
 * getters return null, and the display is driven by the result value, skin type and age.
 */
public class MoistureCompareBundle extends CompareOneBundle implements View.OnClickListener {

    private final String TAG = "TTT";
    public MoistureCompareBundle(Activity context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getView() != null) {
            decodeAnalysisBottomTitle();
            ((TextView)getView().findViewById(R.id.diagnosis_result_sub_title)).setText(getResultTitle());
            Log.v("PR", "call onAnimationEnd, 7");
            // Reuses the animation-end path so bars, graphs and texts are redrawn on every resume,
            // not only after the entry animation.
            onAnimationEnd();
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = super.createView(inflater);
        return view;
    }
    @Override
    public void onAnimationEnd() {
        Log.v("PR", "call onAnimationEnd in moisture, this : " + this);
        Log.v("PR", "call refreshProgress, 7");
        // Every step below looks up child views, so nothing runs before the view exists.
        if(getView() == null)
            return;
        // Here this only hides the stars and resets the subtitle margin.
        doResultAnimation();
        refreshProgress(true, true);

        refreshRatingBar();
        refreshResultDescription();
        // Registered on each call; setting a listener again replaces the earlier one on the same
        // view.
        getView().findViewById(R.id.graph).setOnClickListener(this);

    }

    @Override
    public void doResultAnimation() {

        View v = getView();
        if (v != null) {
            // The star bar may be absent from the layout, and the margin change is made only when
            // it exists.
            RatingBar starBar = (RatingBar)v.findViewById(R.id.diagnosis_result_star);
            if(starBar != null) {
                starBar.setVisibility(View.GONE);

                // 좌측 평가부분 마진 0으로 수정 ( 별이 없으므로 )
                View sub = v.findViewById(R.id.diagnosis_result_sub_title);
                // The cast requires the subtitle's parent to be a LinearLayout, otherwise a
                // ClassCastException is thrown.
                LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)sub.getLayoutParams();
                layoutParam.leftMargin =  0;
                sub.setLayoutParams(layoutParam);
            }
        }
    }

    private void invalidateGraph() {
        // Redraws the graph container as a whole after its child graphs have received new seed
        // values.
        ViewGroup viewGroup = ((ViewGroup)getView().findViewById(R.id.graph));
        viewGroup.invalidate();

    }

    @Override
    protected void decodeAnalysisBottomTitle() {
        if(getView() == null)
            return;

        try {
            TextView result = (TextView)getView().findViewById(R.id.diagnosis_result_title);

            String data = getDiagnosisDate();
            // Keeps only the text before the first space, and a string with no space is used
            // whole; a null date or missing view throws, which the catch logs, leaving the title
            // as it was.
            data = data.split(" ")[0];

            result.setText(data);
        }
        catch(Exception e) {
            Log.e("EX", e.toString(), e);
        }
    }

    @Override
    protected String getResultTitle() {
        Log.v("KP", "refresh title");
        ResultStringUtil resultString = new ResultStringUtil(getActivity());

        // Hydration text depends on the result value and skin type; elasticity text also takes the
        // stored age.
        String hydrate = resultString.getResultTitleHydration(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
        String elasticity = resultString.getResultTitleElasticity(getResultValue() ,
                SharedData.getInstance().getSkinTypeValue(getActivity()) ,SharedData.getInstance().getAgeValue());

        // With empty elasticity text the title is just the hydration text X; otherwise it reads "X
        // / Y".
        if(TextUtils.isEmpty(elasticity))
            return hydrate;
        else
            return hydrate + " / " + elasticity;
    }

    @Override
    protected String getResultStringByStar(int starPoint) {
        ResultStringUtil resultString = new ResultStringUtil(getActivity());
        // The body joins the hydration and elasticity paragraphs with a newline; the star argument
        // plays no part in the text.
        String hydrate = resultString.getResultBodyHydration(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
        Log.v("KP", "prev send, SharedData.getInstance().getAgeValue(): " + SharedData.getInstance().getAgeValue());
        String elasticity = resultString.getResultBodyElasticity(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()), SharedData.getInstance().getAgeValue());
        return hydrate + "\n" + elasticity;
    }

    @Override
    public int getResultIntByStar(int starPoint) {
        // Maps the result value to a band: 0 or less gives -1, below 40 gives 0, 40 to 59 gives 1,
        // 60 and above gives 2; for example 45 falls through the first two tests and returns 1.
        int value = getResultValue();
        if (value <= 0) {
            return -1;
        } else {
            if (value < 40) {
                return 0;
            } else if (value < 60) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        try {
            // Returns SkinDefineData.getHydrationLevel(int, int) found by reflection; if the
            // lookup fails the error is logged and null is returned.
            return SkinDefineData.class.getMethod("getHydrationLevel", int.class, int.class);
        }
        catch(Exception ex) {
            Log.e("LEVELMETHOD", ex.toString(), ex);
        }
        return null;
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.MoistureElasticity);
    }

    @Override
    protected int getLayout() {
        return R.layout.moisture_compare_fragment;
    }

    @Override
    public String getOrgFileName() {
        return null;
    }

    @Override
    public String getDiagFileName() {
        return null;
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return null;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return null;
    }

    @Override
    public String getMode() {
        // Also the mode key passed to SkinDefineData.getStandardValue in refreshProgress.
        return "MODE_HYDRATION";
    }

    @Override
    public String getModeName() {
        return "Moisture";
    }

    @Override
    public String getJSONKeyName() {
        return "Hydration";
    }

    @Override
    protected void refreshRatingBar() {
        getResultValue();

        View v = getView();

        if(v == null)
            return;

        TextView sub = (TextView)v.findViewById(R.id.diagnosis_result_sub_title);
        // Only the subtitle text is refreshed; the star bar stays hidden.
        sub.setText(getResultTitle());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while the screen is not resumed are dropped; the next onResume
        // redraws everything through onAnimationEnd anyway.
        if(isResumed()) {
            Log.v("PR", "call refreshProgress, 8");
            // init is true so the age-dependent average bars are recomputed as well.
            refreshProgress(true, true);

            refreshRatingBar();
            refreshResultDescription();
            invalidateGraph();
        }

    }



    @Override
    public String[] registBroadcastList() {
        // Only age changes are listened for, since age feeds the average bars, the elasticity
        // values and the elasticity text.
        return new String[] { "ACTION_AGE_CHANGED" };
    }
    @Override
    public void refreshProgress(boolean anim, boolean init) {
        Log.v("PR", "call refreshProgress, this : " + this);

        if(getView() == null)
            return;

        // The moisture average is the standard value for this mode, stored age and skin type; the
        // elasticity average converts that same standard through HydrateUtil.getElasticy with the
        // age.
        if(init) {
            AramProgress moistureAve = (AramProgress)getView().findViewById(R.id.moisture_ave);
            moistureAve.setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), anim);

            AramProgress elasticyAve = (AramProgress)getView().findViewById(R.id.elasticy_ave);
            elasticyAve.setProgress(HydrateUtil.getElasticy(SkinDefineData.getStandardValue(getMode(),
                            SharedData.getInstance().getAgeValue(),
                            SharedData.getInstance().getSkinTypeValue(getActivity())),
                    SharedData.getInstance().getAgeValue()), anim);
        }

        AramProgress moisture = (AramProgress)getView().findViewById(R.id.moisture_value);
        moisture.setProgress(getResultValue(), anim);


        AramProgress elasticy = (AramProgress)getView().findViewById(R.id.elasticy_value);
        // The user's elasticity is derived from the moisture result and age by
        // HydrateUtil.getElasticy.
        int hydrationValue = HydrateUtil.getElasticy(getResultValue(),SharedData.getInstance().getAgeValue());
        Log.v("KP", "progress " + "getResultValue() : " + getResultValue() + ", value : " + hydrationValue + ", SharedData.getInstance().getAgeValue() : " + SharedData.getInstance().getAgeValue());
        elasticy.setProgress(hydrationValue, anim);


        // Graphs are seeded only for a positive result; with 0 or less they keep whatever seed
        // they had.
        if (getResultValue() > 0) {
            GraphView graph =  (GraphView)getView().findViewById(R.id.hydration_graph);
            GraphView elasticyGraph = (GraphView)getView().findViewById(R.id.elasticy_graph);
            graph.setSeedValue(getResultValue());
            elasticyGraph.setSeedValue(getResultValue());
            graph.invalidate();
            elasticyGraph.invalidate();
            invalidateGraph();
        }



    }

    @Override
    protected void showOrgImage() {
        // Sets the flag, so the elasticity layout is shown and the moisture layout hidden.
        isOrgImageShow = true;
        if(isOrgImageShow) {
            getView().findViewById(R.id.moisture_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.elasticity_layout).setVisibility(View.VISIBLE);
        }
        else {
            getView().findViewById(R.id.moisture_layout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.elasticity_layout).setVisibility(View.GONE);
        }
    }
    @Override
    protected void showDiagImage() {
        // Clears the flag, so the moisture layout is shown and the elasticity layout hidden.
        isOrgImageShow = false;
        if(isOrgImageShow) {
            getView().findViewById(R.id.moisture_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.elasticity_layout).setVisibility(View.VISIBLE);
        }
        else {
            getView().findViewById(R.id.moisture_layout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.elasticity_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
       // A true flag means elasticity is on screen, so each click flips to the other layout.
       if(v.getId() == R.id.graph) {
           if(isOrgImageShow)
               showDiagImage();
           else
               showOrgImage();

       }
    }
}
