/*
 * Configures the scalp-status hair diagnosis for lens "202", where the result is picked by hand
 * from sample images rather than computed. runDiagnosis opens a compare view with eight
 * categories, and the chosen main and sub indexes then decide both the result text and a bundled
 * sample drawable. After setExtras or notifyDiagnosis, copyDiagFile writes that drawable to the
 * diagnosis file as a JPEG, and showDiagImage later reads it back through getDiagFile, which can
 * rebuild the image from resources in history mode. isDiagnosised also counts a history entry with
 * a positive result and an original image as diagnosed.
 */
package com.talvatia.lite.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.bundles.HairDiagnosisBundle;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScalpStatusBundle extends HairDiagnosisBundle {

    public ScalpStatusBundle(Activity activity, JSONObject jObj) {

        super(activity, jObj);
    }

    @Override
    public void setExtras(JSONArray aMode) {

        super.setExtras(aMode);
        // Runs after the superclass so it sees whatever result value and selected index that call
        // leaves behind.
        copyDiagFile();
    }

    @Override
    public void notifyDiagnosis() {

        super.notifyDiagnosis();
        // Same order as in setExtras: the diagnosis file is refreshed only after the superclass
        // has handled the notification.
        copyDiagFile();
    }

    @Override
    protected void initView(View view) {

        super.initView(view);
        notUseCompare();
    }

    @Override
    public String getMode() {

        return "MODE_HAIR_SCALP_STATUS";
    }

    protected String getConstModeName() {

        return "MODE_HAIR_SCALP_STATUS";
    }

    @Override
    public String get3DFileName() {

        return null;
    }

    @Override
    public String getDiagnosisModeName(Context context) {

        return context.getString(R.string.JPMScalpStatus);
    }

    @Override
    public String getLenseType() {

        return "202";
    }

    @Override
    protected int getLED() {

        return 10;
    }

    @Override
    protected String getResultStringByStar(int star) {

        ResultStringUtil rsu = new ResultStringUtil(getActivity());
        // This class keeps the superclass getSelectedIndex, so the main index arrives unchanged;
        // the star argument is not used.
        int mainIndex = getSelectedIndex()[0];
        int subIndex = getSelectedIndex()[1];

        return rsu.getResultBodyByCompareIndex("MODE_HAIR_SCALP_STATUS", getResultValue(), mainIndex, subIndex);
    }

    @Override
    protected int getGuideBgId() {

        Log.v("ZZ", "isFemail : " + isFemail());
        return isFemail() ? R.drawable.guide_hair_female : R.drawable.guide_hair_male;
    }

    @Override
    public String getModeName() {

        return "ScalpStatus";
    }

    @Override
    public String getJSONKeyName() {

        return "ScalpStatus";
    }

    @Override
    protected void runDiagnosis() {

        // A missing original capture ends here with a failure toast; there is no USE_ALGORITHM
        // branch, so the manual compare path below is the only one.
        if (!new File(getOrgFileName()).exists()) {

            Toast.makeText(getActivity(), this.getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
            return;
        }

        final String prefix = "hair_sample_scalp_status_%s_%d";

        // The order of these entries matches the switch in copyDiagFile and getDiagFile: position
        // 0 is "good" and position 7 is "hair_loss", each with the value 5.
        Models models = new Models(new Model[] {

                new Model(getString(R.string.Good), "good", 5),
                new Model(getString(R.string.Oily), "oily", 5),
                new Model(getString(R.string.Sensitivity), "sensitive", 5),
                new Model(getString(R.string.Dry), "dry", 5),
                new Model(getString(R.string.Dandruff), "dandruff", 5),
                new Model(getString(R.string.Seborrhea), "seborrhea", 5),
                new Model(getString(R.string.Inflammation), "inflammatory", 5),
                new Model(getString(R.string.HairLoss), "hair_loss", 5),

        }, prefix);

        CompareAnalysisView view = new CompareAnalysisView(models, getActivity().getString(R.string.JPMScalpStatus));

        runCompareDiagnosis(getDiagnosisModeName(getActivity()), "MODE_HAIR_SCALP_STATUS", view);
        alwaysUseAnalysis();
    }

    @Override
    protected void showDiagImage() {

        // The flag is cleared before the toggle and title refreshes run, and the toggle is passed
        // false to match it.
        isOrgImageShow = false;
        refreshImageToggleBtn(false);

        refreshTitle();

        refreshCaptureImage(getView(), getDiagFile());
    }

    // writes the sample image matching the selected index as the diagnosis file
    private void copyDiagFile() {

        // With a result value of zero or below nothing is written, and any existing diagnosis file
        // is left as it is.
        if (getResultValue() <= 0) {

            return;
        }

        int[] index = getSelectedIndex();
        if (index != null) {

            String str = "hair_sample_scalp_status_";
            // The main index picks the category word; a value outside 0 to 7 adds nothing, which
            // gives a name such as hair_sample_scalp_status_3.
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

            // The sub index is zero-based and shifted by one, so index {1, 2} becomes
            // hair_sample_scalp_status_oily_3.
            str += (index[1] + 1);

            Log.v("SEQ", "str : " + str);

            Resources res = getActivity().getResources();
            // The drawable is found by name at run time, so resource names must follow this
            // pattern; getIdentifier returns 0 when no resource has that name.
            Bitmap bm = Utils.decodeResource(res, res.getIdentifier(str, "drawable", getActivity().getPackageName()));

            try {

                // Try-with-resources closes the stream, and the JPEG is written at quality 100
                // over the diagnosis file name.
                try (FileOutputStream out = new FileOutputStream(getDiagFileName())) {
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                }

                // Recycled only after a successful write; any exception is logged and not
                // rethrown.
                bm.recycle();
            } catch (Exception e) {

                Log.e("FILE", e.toString(), e);
            }
        }
    }

    private Bitmap getDiagFile() {

        // A diagnosis file already on disk is always used first.
        if (new File(getDiagFileName()).exists()) {

            return Utils.decodeFile(getDiagFileName());
        } else {

            // Only in history mode is the sample rebuilt from resources, using the same naming
            // scheme as copyDiagFile.
            if (CameraData.getInstance().isHistoryMode()) {

                int[] index = getSelectedIndex();
                if (index != null) {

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

                    str += (index[1] + 1);

                    Log.v("SEQ", "str : " + str);

                    Resources res = getActivity().getResources();
                    return Utils.decodeResource(res, res.getIdentifier(str, "drawable", getActivity().getPackageName()));
                }
            }

            // Outside history mode, or when no index is available, the missing file is decoded
            // anyway, and the result depends on Utils.decodeFile.
            return Utils.decodeFile(getDiagFileName());
        }
    }

    @Override
    public boolean isDiagnosised() {

        // In history mode, a positive result plus an existing original image count as diagnosed
        // without asking the superclass; in every other case the superclass decides.
        if (CameraData.getInstance().isHistoryMode() && getResultValue() > 0 && isOrgImageExist()) {

            return true;
        }

        return super.isDiagnosised();
    }
}
