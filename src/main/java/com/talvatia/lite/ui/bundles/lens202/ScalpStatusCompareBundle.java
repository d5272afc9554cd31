/*
 * Configures the scalp-status comparison screen for lens type 202 on top of HairCompareBundle,
 * returning fixed mode and key strings and null for the 3D file, the file-name lists and the level
 * method. The result text comes from ResultStringUtil, using the result value and the two-part
 * selected index. If the diagnosis file is missing in history mode, a bundled drawable named from
 * the selected category and level is decoded instead; in all other cases the file is decoded. In
 * history mode, a positive result with an existing original image counts as diagnosed without
 * asking the parent.
 */
package com.talvatia.lite.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.bundles.HairCompareBundle;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class ScalpStatusCompareBundle extends HairCompareBundle {

    public ScalpStatusCompareBundle(Activity activity, JSONObject mode) {
        super(activity, mode);
    }

    @Override
    protected void initView(View bundleView) {
        super.initView(bundleView);
    }

    @Override
    public String getModeName() {
        return "ScalpStatus";
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.JPMScalpStatus);
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_SCALP_STATUS";
    }

    @Override
    public String getLenseType() {
        return "202";
    }

    @Override
    protected String getResultStringByStar(int star) {
        ResultStringUtil resultStringUtil = new ResultStringUtil(getActivity());
        int mainCategory = getSelectedIndex()[0];
        int subCategory = getSelectedIndex()[1];
        return resultStringUtil.getResultBodyByCompareIndex("MODE_HAIR_SCALP_STATUS", getResultValue(), mainCategory, subCategory);
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return null;
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return null;
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        return null;
    }

    @Override
    public String getJSONKeyName() {
        return "ScalpStatus";
    }

    @Override
    protected void showDiagImage() {
        // Clears the original-image flag before refreshing the toggle button and title, so both
        // reflect the diagnosis view, and then loads the bitmap through getDiagFile.
        isOrgImageShow = false;
        refreshImageToggleBtn(isOrgImageShow);
        refreshTitle();

        refreshCaptureImage(getView(), getDiagFile());
    }

    /**
     * An existing diagnosis file is always decoded. A sample drawable is used only when the file
     * is missing, history mode is on and a selected index is present.
     */
    private Bitmap getDiagFile() {
        Bitmap bitmap;
        if (!new File(getDiagFileName()).exists()) {
            if (CameraData.getInstance().isHistoryMode()) {
                int[] index = getSelectedIndex();
                if (index != null) {
                    // Fall back to the bundled sample image for the selected category and level
                    String str = "hair_sample_scalp_status_";
                    switch (index[0]) {
                        case 0:
                            str += "good_";
                            break;
                        case 1:
                            str += "oily_";
                            break;
                        case 2:
                            str += "sensitive_";
                            break;
                        case 3:
                            str += "dry_";
                            break;
                        case 4:
                            str += "dandruff_";
                            break;
                        case 5:
                            str += "seborrhea_";
                            break;
                        case 6:
                            str += "inflammatory_";
                            break;
                        case 7:
                            str += "hair_loss_";
                            break;
                    }
                    // The level is one-based in the name, so category 1 with level 0 gives
                    // hair_sample_scalp_status_oily_1. A category outside 0 to 7 adds no category
                    // part, and getIdentifier returns 0 when no drawable has that name.
                    str += index[1] + 1;

                    Log.v("SEQ", "str : " + str);
                    Resources resources = getActivity().getResources();
                    int resourceId = resources.getIdentifier(str, "drawable", getActivity().getPackageName());
                    bitmap = Utils.decodeResource(resources, resourceId);

                } else {
                    bitmap = Utils.decodeFile(getDiagFileName());
                }
            } else {
                bitmap = Utils.decodeFile(getDiagFileName());
            }
        } else {
            bitmap = Utils.decodeFile(getDiagFileName());
        }

        return bitmap;
    }

    @Override
    public boolean isDiagnosised() {
        // Both conditions must hold and the original image must exist; otherwise the decision
        // falls through to the parent's isDiagnosised.
        if (CameraData.getInstance().isHistoryMode() && getResultValue() > 0) {
            if (isOrgImageExist()) {
                return true;
            }
        }
        return super.isDiagnosised();
    }

    /**
     * Same constant as getMode and as the mode string passed to ResultStringUtil.
     */
    protected String getConstModeName() {
        return "MODE_HAIR_SCALP_STATUS";
    }
}
