/*
 * Shows a past sebum diagnosis as two zones side by side: the U zone on the left and the T zone on
 * the right. setExtra takes one JSON record per zone, sets the diagnosis date, then copies each
 * zone's captured and result images to file paths built from the zone key plus that date. The show
 * and switch methods load those files into previewU and previewT and store the loaded path in each
 * preview's tag. Each zone's "Result" integer drives the progress bars, result title, result body
 * and getResultIntByStar. onAnimationEnd refreshes all of these in one pass.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.CompareOneBundle;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class SebumCompareBundle extends CompareOneBundle {
    private static final String TAG = "TEST";

    /**
     * Per-zone records set by setExtra and null before it. While both are null, hasExtra is false
     * and the result getters fall back to -1.
     */
    private JSONObject mExtraUzone = null;
    private JSONObject mExtraTzone = null;

    protected View currentPreview = null;
    /**
     * Assigned in initView. refreshTitle and switchShowImage tell the zones apart by comparing
     * views by identity against these fields.
     */
    protected View previewU = null;
    protected View previewT = null;

    protected View sebumUguideImage = null;
    protected View sebumTguideImage = null;

    public SebumCompareBundle(Activity activity, JSONObject extra) {
        super(activity, extra);
    }

    /**
     * Paths join the zone key with the diagnosis date, so each date gets its own pair of files per
     * zone; for example the U zone uses "Sebum_U" followed by the date.
     */
    protected String getLeftOrgFile() {
        return Define.getOrgFile("Sebum_U" + getDiagnosisDate());
    }

    protected String getRightOrgFile() {
        return Define.getOrgFile("Sebum_T" + getDiagnosisDate());
    }

    protected String getLeftDiagFile() {
        return Define.getDiagFile("Sebum_U" + getDiagnosisDate());
    }

    protected String getRightDiagFile() {
        return Define.getDiagFile("Sebum_T" + getDiagnosisDate());
    }

    @Override
    protected boolean hasExtra() {
        // True when either zone record is loaded; refreshTitle shows "None" in both guides when
        // this is false.
        return mExtraUzone != null || mExtraTzone != null;
    }

    protected String getLeftKey() {
        return "Sebum_U";
    }

    protected String getRightKey() {
        return "Sebum_T";
    }

    @Override
    public String getModeName() {
        return "Sebum";
    }

    @Override
    protected int getCurrentModeLevel() {
        return 0;
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        return null;
    }

    @Override
    public String getMode() {
        return "MODE_SEBUM";
    }

    @Override
    protected int getLayout() {
        return R.layout.sebum_compare_fragment;
    }

    /**
     * Empty here, so the calls from showOrgImage, showDiagImage and onAnimationEnd change nothing
     * on screen.
     */
    @Override
    protected void refreshImageToggleBtn(boolean isOrgImage) {}

    @Override
    public void setExtra(JSONObject extra, String date) {
        // Both zone keys are read inside one try block. If either key is missing, the exception
        // skips everything after it, including the date and all file copies.
        try {
            mExtraUzone = extra.getJSONObject(getLeftKey());
            mExtraTzone = extra.getJSONObject(getRightKey());

            // The date must be set before the copies, because every target path returned by the
            // getters includes it.
            setDiagnosisDate(date);

            // Each copy is optional and runs only if its key is present; source names are relative
            // to the folder from getParentFromExtra.
            if (mExtraUzone.has("ImagePath"))
                Utils.fileCopy(getParentFromExtra() + "/" + mExtraUzone.getString("ImagePath"), getLeftOrgFile());
            if (mExtraUzone.has("Result_Ext"))
                Utils.fileCopy(getParentFromExtra() + "/" + mExtraUzone.getString("Result_Ext"), getLeftDiagFile());

            if (mExtraTzone.has("ImagePath"))
                Utils.fileCopy(getParentFromExtra() + "/" + mExtraTzone.getString("ImagePath"), getRightOrgFile());
            if (mExtraTzone.has("Result_Ext"))
                Utils.fileCopy(getParentFromExtra() + "/" + mExtraTzone.getString("Result_Ext"), getRightDiagFile());

        } catch (Exception e) {
            Log.e("EX", e.toString(), e);
        }
    }

    /**
     * Returns -1 when the record is null or has no "Result"; callers use the value as is, for bar
     * progress and in sums.
     */
    private int getSebumUResultValue() {
        try {
            return mExtraUzone.getInt("Result");
        } catch (Exception e) {
            Log.e("EX", e.toString(), e);
        }
        return -1;
    }

    private int getSebumTResultValue() {
        try {
            return mExtraTzone.getInt("Result");
        } catch (Exception e) {
            Log.e("EX", e.toString(), e);
        }
        return -1;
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
    public String getOrgFileName() {
        return null;
    }

    @Override
    public String getDiagFileName() {
        return null;
    }

    @Override
    public String getJSONKeyName() {
        return "Sebum";
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View v = super.createView(inflater);

        TextView uzone = (TextView) v.findViewById(R.id.uzone_guide);
        TextView tzone = (TextView) v.findViewById(R.id.tzone_guide);

        // Both guides start with the same mode label; refreshTitle later replaces them with
        // zone-specific text.
        uzone.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
        tzone.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));

        return v;
    }

    /**
     * Zeroes all four bars without animation; does nothing if the view has not been created yet.
     */
    protected void initProgress() {
        View view = getView();

        if (view != null) {
            ((AramProgress) view.findViewById(R.id.tzone_ave)).setProgress(0, false);
            ((AramProgress) view.findViewById(R.id.tzone_value)).setProgress(0, false);
            ((AramProgress) view.findViewById(R.id.uzone_ave)).setProgress(0, false);
            ((AramProgress) view.findViewById(R.id.uzone_value)).setProgress(0, false);
        }
    }

    /**
     * The only registered action is ACTION_AGE_CHANGED. The standard value depends on age, so bars
     * and texts are redrawn, but only while the fragment is resumed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (isResumed()) {
            refreshProgress(true, true);

            refreshRatingBar();
            refreshResultDescription();
        }
    }

    @Override
    public String[] registBroadcastList() {
        return new String[]{"ACTION_AGE_CHANGED"};
    }

    @Override
    public View getPreviewLayout() {
        return currentPreview;
    }

    /**
     * Order matters: texts and bars are refreshed first, then images. Images come from the
     * original or diagnosis files when both originals exist; otherwise, in history mode, the
     * single-argument base refresh is used for each preview.
     */
    @Override
    public void onAnimationEnd() {
        decodeAnalysisBottomTitle();
        refreshRatingBar();
        refreshResultDescription();
        refreshProgress(true, true);
        refreshTitle();
        refreshImageToggleBtn(isOrgImageShow);

        if (isOrgImageExist()) {
            if (isOrgImageShow)
                showOrgImage(true);
            else
                showDiagImage();
        } else {
            if (CameraData.getInstance().isHistoryMode()) {
                refreshCaptureImage(previewU);
                refreshCaptureImage(previewT);
            }
        }
    }

    @Override
    public boolean isOrgImageExist() {
        try {
            // Requires both zones' original files; one missing zone counts as no original image.
            return new File(getRightOrgFile()).exists() && new File(getLeftOrgFile()).exists();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void decodeAnalysisBottomTitle() {
        if (getView() == null) return;

        try {
            ((TextView) getView().findViewById(R.id.diagnosis_result_title)).setText(getDiagnosisDate().split(" ")[0]);
        } catch (Exception e) {
            Log.e("EX", e.toString(), e);
        }
    }

    @Override
    public void refreshTitle() {
        // Runs initView on demand, so the preview fields exist before the identity checks below.
        if (previewU == null)
            initView(getView());

        View view = getView();

        TextView uGuide = (TextView) view.findViewById(R.id.uzone_guide);
        TextView tGuide = (TextView) view.findViewById(R.id.tzone_guide);

        // While the camera preview is visible, only the guide of the zone in currentPreview shows
        // "Previewing". Otherwise, in history mode, both guides show the taken or diagnosis label
        // according to isOrgImageShow.
        if (CameraData.getInstance().isPreviewVisible()) {
            if (currentPreview == previewU) {
                uGuide.setText(R.string.Previewing);
            } else {
                tGuide.setText(R.string.Previewing);
            }
        } else {
            if (CameraData.getInstance().isHistoryMode()) {
                Log.v("SEB", "hasExtra : " + hasExtra());
                if (hasExtra()) {
                    Log.v("SEB", "isOrgImageShow : " + isOrgImageShow);
                    if (isOrgImageShow) {
                        uGuide.setText(getString(R.string.TakenImage) + " (" + getLeftZoneName() + ")");
                        tGuide.setText(getString(R.string.TakenImage) + " (" + getRightZoneName() + ")");
                    } else {
                        uGuide.setText(getString(R.string.DiagnosisImage) + " (" + getLeftZoneName() + ")");
                        tGuide.setText(getString(R.string.DiagnosisImage) + " (" + getRightZoneName() + ")");
                    }
                } else {
                    uGuide.setText(R.string.None);
                    tGuide.setText(R.string.None);
                }
            }
        }
    }

    @Override
    protected void showOrgImage() {
        showOrgImage(true);
    }

    /**
     * With true, both zones show their originals. With false, only the zone in currentPreview is
     * refreshed, and nothing is drawn if currentPreview matches neither zone.
     */
    protected void showOrgImage(boolean show2ImageAll) {
        isOrgImageShow = true;
        if (show2ImageAll) {
            refreshCaptureImage(previewU, getLeftOrgFile());
            refreshCaptureImage(previewT, getRightOrgFile());
        } else {
            String imageName = null;

            if (currentPreview == previewU)
                imageName = getLeftOrgFile();
            else if (currentPreview == previewT)
                imageName = getRightOrgFile();

            if (!TextUtils.isEmpty(imageName))
                refreshCaptureImage(currentPreview, imageName);
        }

        // Passes whether both diagnosis files exist, although the toggle override in this class is
        // empty.
        refreshImageToggleBtn(isDiagnosised());
        refreshTitle();
    }

    @Override
    protected void showDiagImage() {
        // Clearing the flag makes refreshTitle label both guides as diagnosis images.
        isOrgImageShow = false;

        refreshCaptureImage(previewU, getLeftDiagFile());
        refreshCaptureImage(previewT, getRightDiagFile());

        refreshImageToggleBtn(false);
        refreshTitle();
    }

    protected String getLeftZoneName() {
        return getString(R.string.UZone);
    }

    protected String getRightZoneName() {
        return getString(R.string.TZone);
    }

    /**
     * Toggles one zone between its original and diagnosis image, using the path stored in the
     * preview's tag. An empty tag or any tag other than the original path loads the original; a
     * tag equal to the original path loads the diagnosis image. For example, a tag of
     * getLeftOrgFile() switches previewU to getLeftDiagFile() with the DiagnosisImage label. The
     * guide text views are looked up inside the preview itself.
     */
    protected void switchShowImage(View preview) {
        String name = (String) preview.getTag();
        TextView uGuide = (TextView) preview.findViewById(R.id.uzone_guide);
        TextView tGuide = (TextView) preview.findViewById(R.id.tzone_guide);

        if (TextUtils.isEmpty(name)) { // no image shown in this preview yet
            if (preview == previewU) {
                refreshCaptureImage(preview, getLeftOrgFile());
                uGuide.setText(getString(R.string.TakenImage) + " (" + getLeftZoneName() + ")");
            } else {
                refreshCaptureImage(preview, getRightOrgFile());
                tGuide.setText(getString(R.string.TakenImage) + " (" + getRightZoneName() + ")");
            }
        } else {
            if (preview == previewU) {
                if (name.equals(getLeftOrgFile())) {
                    refreshCaptureImage(preview, getLeftDiagFile());
                    uGuide.setText(getString(R.string.DiagnosisImage) + " (" + getLeftZoneName() + ")");
                } else {
                    refreshCaptureImage(preview, getLeftOrgFile());
                    uGuide.setText(getString(R.string.TakenImage) + " (" + getLeftZoneName() + ")");
                }
            } else {
                if (name.equals(getRightOrgFile())) {
                    refreshCaptureImage(preview, getRightDiagFile());
                    tGuide.setText(getString(R.string.DiagnosisImage) + " (" + getRightZoneName() + ")");
                } else {
                    refreshCaptureImage(preview, getRightOrgFile());
                    tGuide.setText(getString(R.string.TakenImage) + " (" + getRightZoneName() + ")");
                }
            }
        }
    }

    @Override
    protected void refreshCaptureImage(View preview, String imageName) {
        // Storing the path in the tag is what lets switchShowImage know which image a preview
        // currently holds.
        super.refreshCaptureImage(preview, imageName);
        preview.setTag(imageName);
    }

    private boolean isExistUOrgImage() {
        File org_file = new File(getLeftOrgFile());
        if (org_file.exists())
            return true;

        return false;
    }

    private boolean isExistTOrgImage() {
        File org_file = new File(getRightOrgFile());
        if (org_file.exists()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isDiagnosised() {
        File diag_file;
        diag_file = new File(getLeftDiagFile());
        if (!diag_file.exists()) {
            return false;
        }
        diag_file = new File(getRightDiagFile());
        if (!diag_file.exists()) {
            return false;
        }
        return true;
    }

    @Override
    protected String getResultTitle() {
        ResultStringUtil resultStringUtil = new ResultStringUtil(getActivity());
        // The skin-type text comes from both zone values together, with -1 standing in for a
        // missing zone.
        String skinType = resultStringUtil.getResultTitleSebum(getSebumUResultValue(), getSebumTResultValue());
        String resultTitle = getActivity().getString(R.string.SkinType) + " : " + skinType;
        return resultTitle;
    }

    @Override
    protected void refreshRatingBar() {
        // The title goes into the subtitle view; initView hides the star rating bar in this
        // layout.
        if (getView() == null)
            return;

        ((TextView) getView().findViewById(R.id.diagnosis_result_sub_title)).setText(getResultTitle());
    }

    @Override
    public void refreshProgress(boolean run_aniamtion, boolean animateSTD) {
        Log.v("PR", "call refreshProgress, this : " + this);

        // Both zones use the same standard value, computed from the mode, the stored age and the
        // skin type. That bar is redrawn only when animateSTD is set; the measured bars are always
        // redrawn.
        if (animateSTD) {
            int STDValue = SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
            ((AramProgress) getView().findViewById(R.id.tzone_ave)).setProgress(STDValue, run_aniamtion);
            ((AramProgress) getView().findViewById(R.id.uzone_ave)).setProgress(STDValue, run_aniamtion);
        }

        ((AramProgress) getView().findViewById(R.id.tzone_value)).setProgress(getSebumTResultValue(), run_aniamtion);
        ((AramProgress) getView().findViewById(R.id.uzone_value)).setProgress(getSebumUResultValue(), run_aniamtion);
    }

    @Override
    protected void initView(View v) {
        if (v == null)
            return;

        // Both previews must exist in the layout; the guide background views and click listeners
        // are found and attached through them.
        previewU = v.findViewById(R.id.uzone_diagnosis_start);
        previewT = v.findViewById(R.id.tzone_diagnosis_start);

        sebumUguideImage = previewU.findViewById(R.id.bg_image);
        sebumTguideImage = previewT.findViewById(R.id.bg_image);

        // Each tap alternates that zone between its original and diagnosis image.
        previewU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchShowImage(previewU);
            }
        });
        previewT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchShowImage(previewT);
            }
        });

        RatingBar resultStar = (RatingBar) v.findViewById(R.id.diagnosis_result_star);
        if (resultStar != null)
            resultStar.setVisibility(View.GONE);

        View buttonRemote = v.findViewById(R.id.toggle_remote_controller);
        if (buttonRemote != null)
            buttonRemote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String START = getString(R.string.RemoconOn);
                    final String STOP = getString(R.string.RemoconOff);

                    TextView text = (TextView) v;
                    String buttonText = text.getText().toString();

                    // The on/off state is read back from the button's own label: START text turns
                    // the remote on and sends REMOTE_CONTROLLER_ON. Any other text sends
                    // REMOTE_CONTROLLER_OFF and restores START.
                    if (buttonText.equals(START)) {
                        text.setText(STOP);
                        getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_ON"));
                    } else {
                        text.setText(START);
                        getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_OFF"));
                    }
                }
            });
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Sebum);
    }

    @Override
    protected String getResultStringByStar(int starCount) {
        // starCount is ignored; the body text depends only on the two zone values.
        ResultStringUtil resultStringUtil = new ResultStringUtil(getActivity());
        String resultBody = resultStringUtil.getResultBodySebum(getSebumUResultValue(), getSebumTResultValue());
        return resultBody;
    }

    /**
     * Grades from the sum and difference of the two zone values: a sum of 0 gives -1. A sum of 1
     * to 30 gives 2, and a sum of 70 to 200 gives 0, each only while the difference is at most 50;
     * every other case gives 1. For example, U=10 and T=15 give sum 25 and difference 5, so the
     * grade is 2. U=40 and T=60 give sum 100 and difference 20, so 0. U=0 and T=80 give difference
     * 80, so 1. Both missing (-1 each) give sum -2, so 1.
     */
    @Override
    public int getResultIntByStar(int starCount) {
        int uResult = getSebumUResultValue();
        int tResult = getSebumTResultValue();
        int sum = uResult + tResult;
        int measure = Math.abs(tResult - uResult);
        if (sum == 0) return -1;
        else {
            if (sum <= 30 && sum >= 0) {
                if (measure <= 50) return 2;
                else return 1;
            } else if (sum >= 70 && sum <= 200) {
                if (measure <= 50) return 0;
                else return 1;
            }
            return 1;
        }
    }

    /**
     * No result animation is run in this view.
     */
    @Override
    public void doResultAnimation() { }
}
