/*
 * Shows and stores a hair-loss diagnosis as a front and a temporal image pair, reusing the
 * two-zone compare screen of SebumCompareBundle with the left zone as front and the right as
 * temporal. setExtra decodes a stored result into a main class and a sub type, then copies or
 * rebuilds the zone images under date-stamped file names. The refresh methods called from
 * onAnimationEnd read those two fields to fill the title, rating stars, class text and progress
 * bar. The average bar, average dots and compare button are hidden at init, and the compare button
 * is re-enabled only in history mode when getExtra() is non-null.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.lens100.SebumCompareBundle;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class HairLossCompareBundle extends SebumCompareBundle {

    /**
     * Hair-loss class from 1 to 7, used to index mSelectedLatinNumber and build resource names; 0
     * means no result, which hasExtra, refreshProgress and refreshRatingBar treat as empty.
     */
    private int mSelectedMainType = 0;
    /**
     * Sub type taken from the quotient of the stored result; 1 to 5 map to the tm, to, tu, tc and
     * tw resource prefixes and to the type labels in getTypeBySubSelect.
     */
    private int mSelectedSubType = 0;
    /**
     * Working copies of the class and sub type used only by the icon picker in setMainTypeButton,
     * so a tap changes the preview without touching the stored result fields.
     */
    private int mSelectedMainTypeTemp = 0;
    private int mSelectedSubTypeTemp = 0;
    /**
     * Last decoded front and temporal bitmaps, written by the picker or by the make...DiagFile
     * methods.
     */
    private Bitmap mSelectedLeftBitmap = null;
    private Bitmap mSelectedRightBitmap = null;
    /**
     * Roman numerals for classes 1 to 7, read at index class minus 1, so class 3 shows "III".
     */
    private String[] mSelectedLatinNumber = {"I", "II", "III", "IV", "V", "VI", "VII"};

    /** Original camera files. */
    private ArrayList<String> mOrgFileNames = new ArrayList<>();
    /** Diagnosis files. */
    private ArrayList<String> mDiagFileNames = new ArrayList<>();

    /**
     * Defaults to female until initView reads the customer info; decides whether refreshRatingBar
     * shows the woman label or the sub-type label.
     */
    private boolean mIsFemale = true;

    /**
     * Constructor.
     *
     * @param activity
     *            The context activity.
     */
    public HairLossCompareBundle(Activity activity ,JSONObject userInfo) {
        // Customer info is handed to the superclass and read back through getCustomerInfo in
        // initView.
        super(activity, userInfo);
    }

    /**
     * Init view.
     *
     * @param context
     *            The context of view.
     */
    @Override
    protected void initView(View context) {

        // Gender is resolved before super.initView runs: with customer info, a "gender" of 1 means
        // female and any other int means male; without info, or when the key is missing or not an
        // int, the stored user gender string decides instead.
        JSONObject userInfo = getCustomerInfo();
        if(userInfo ==null){
            mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());

        }else{
            try {
                mIsFemale = userInfo.getInt("gender") == 1;
            } catch (Exception e) {
                e.printStackTrace();
                mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());

            }
        }
        super.initView(context);

        // Hair loss has no age average, so the average progress bar and dot row from the shared
        // layout are hidden if present.
        View avgProgress = getView().findViewById(R.id.progress_ave);
        if (avgProgress != null) {
            avgProgress.setVisibility(View.GONE);
        }
        View avgDotLayout = getView().findViewById(R.id.average_dot_layout);
        if (avgDotLayout != null) {
            avgDotLayout.setVisibility(View.GONE);
        }

       // The compare button is hidden here; onAnimationEnd may still enable it in history mode.
       notUseCompare();

        // The star rating, filled by doResultAnimation, is forced visible for this mode.
        RatingBar ratingBar = (RatingBar) context.findViewById(R.id.diagnosis_result_star);
        if(ratingBar != null){
            ratingBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Override the onResume method.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.v("HD", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());
        // Only a live session is switched to analysis mode; history views keep the stored result
        // from setExtra.
        if (!CameraData.getInstance().isHistoryMode()) {
            alwaysUseAnalysis();
        }
    }

    /**
     * @return getString Front.
     */
    @Override
    protected String getLeftZoneName() {
        return getString(R.string.Front);
    }

    /**
     * @return getString Temporal.
     */
    @Override
    protected String getRightZoneName() {
        return getString(R.string.Temporal);
    }


    /**
     * Refreshes run in a fixed order: title, bottom title, rating text, description, progress,
     * toggle button and stars, so every view reads the same decoded result before the zone images
     * are chosen.
     */
    @Override
    public void onAnimationEnd(){
        this.refreshTitle();
        this.decodeAnalysisBottomTitle();
        this.refreshRatingBar();
        this.refreshResultDescription();
        this.refreshProgress(true, true);
        this.refreshImageToggleBtn(false);
        this.doResultAnimation();

        // With an original image present, the toggle flag picks taken or diagnosis images.
        if(isOrgImageExist() ){
            if(isOrgImageShow == true){
                showOrgImage();
            }else{
                showDiagImage();
            }
        }
        Log.v("BUNDLE", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());
        // In history mode the compare button is enabled only when stored extra data exists.
        if(CameraData.getInstance().isHistoryMode() == true){
            Log.v("BUNDLE", "getExtra : " + getExtra());
            if(getExtra() != null){
                View enable = getView().findViewById(R.id.compare_btn);
                if(enable != null){
                    enable.setEnabled(true);
                }
            }
        }



        Log.v("AS", "isOrgImageExist() ; " + isOrgImageExist() );
        // The image choice is then made again: history mode always ends on the diagnosis images,
        // even if the block above showed the originals, while live mode follows the toggle flag.
        if(CameraData.getInstance().isHistoryMode() == true){
            showDiagImage();
        }else{
            if(isOrgImageExist() ){
                if(isOrgImageShow == true){
                    showOrgImage();
                }else{
                    showDiagImage();
                }
            }
        }

        Log.v("BUNDLE", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());
        // The history-mode compare button check runs a second time with the same outcome.
        if(CameraData.getInstance().isHistoryMode() == true){
            Log.v("BUNDLE", "getExtra : " + getExtra());
            if(getExtra() != null){
                View enable = getView().findViewById(R.id.compare_btn);
                if(enable != null){
                    enable.setEnabled(true);
                }
            }
        }

    }

    /**
     * Set to load diagnosis data from History JSON.
     *
     * @param extra
     *            JSON contain diagnosis data.
     */
    @Override
    public void setExtra(JSONObject extra, String date) {
        try {

            // The date is set first because every file path below appends it to the file name.
            setDiagnosisDate(date);

            setResultValue(extra.getInt("Result"));
            if(extra.has("ExValue")) {
                setExternResultValue(extra.getDouble("ExValue"));
            }
            // The stored result packs two values: the remainder by HAIR_LOSS_SUB_GAB is the score
            // that HairConverter turns back into a class, and the quotient is the sub type.
            mSelectedMainType = HairConverter.getHairLossClassRevertScore(getResultValue() % HairConverter.HAIR_LOSS_SUB_GAB);
            mSelectedSubType  = getResultValue() / HairConverter.HAIR_LOSS_SUB_GAB;
            // The front original is copied into the date-stamped left file only when the record
            // has a path for it.
            if(extra.has("ImagePath"))
                Utils.fileCopy(getParentFromExtra() + "/" + extra.getString("ImagePath"), getLeftOrgFile());

            if(extra.has("Result_Ext")) {
                File f = new File(getParentFromExtra() + "/" + extra.getString("Result_Ext"));

                // When the saved front diagnosis image is gone, a reference drawable for the
                // decoded class and sub type is written in its place, so this step depends on the
                // two fields set just above.
                if(!f.exists()){
                    makeHairLossFrontDiagFile();

                }else{
                    Utils.fileCopy(getParentFromExtra() + "/" + extra.getString("Result_Ext"), getLeftDiagFile());

                }
                Log.v("FFFF", "getParentFromExtra() + / + extra.getString(Define.JsonKey.RESULT_EXT) : " + getParentFromExtra() + "/" + extra.getString("Result_Ext"));

            }



            if(extra.has("ImagePath2"))
                Utils.fileCopy(getParentFromExtra() + "/" + extra.getString("ImagePath2"), getRightOrgFile());

            // The temporal side repeats the front logic with the second image keys and the
            // right-side files.
            if(extra.has("Result_Ext2")) {
                File f = new File(getParentFromExtra() + "/" + extra.getString("Result_Ext2"));
                if(!f.exists()){
                    makeHairLossTemporalDiagFile();
                }else {
                    Utils.fileCopy(getParentFromExtra() + "/" + extra.getString("Result_Ext2"), getRightDiagFile());
                }
            }


            Log.v("HL", "extra : " + extra);

            Log.v("HL","getLeftOrgFile() : " + getLeftOrgFile());

        } catch (Exception e) {
            Log.e("HL", e.toString(), e);
        }
    }

    /**
     * Builds the front diagnosis file from a drawable named from sub type and class, for example
     * sub type 1 and class 3 give "loss_tm_3_front", and saves it as JPEG at quality 100 into the
     * left diagnosis path.
     */
    private void makeHairLossFrontDiagFile(){
        mSelectedLeftBitmap = Utils.decodeResource(
                getActivity().getResources(),
                getActivity().getResources().getIdentifier(
                        "loss_" + getTypeFromSubSelect(mSelectedSubType) +"_" + mSelectedMainType + "_front",
                        "drawable",
                        getActivity().getPackageName()
                )
        );

        // The output stream is closed by try-with-resources; write errors are printed and the file
        // may be left incomplete.
        try (FileOutputStream out = new FileOutputStream(getLeftDiagFile())) {
            mSelectedLeftBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Temporal counterpart of the front builder, using the "_temporal" drawable and the right
     * diagnosis path.
     */
    private void makeHairLossTemporalDiagFile(){
        mSelectedRightBitmap = Utils.decodeResource(
                getActivity().getResources(),
                getActivity().getResources().getIdentifier(
                        "loss_" + getTypeFromSubSelect(mSelectedSubType) + "_" + mSelectedMainType + "_temporal",
                        "drawable",
                        getActivity().getPackageName()
                )
        );
        try (FileOutputStream out = new FileOutputStream(getRightDiagFile())) {
            mSelectedRightBitmap.compress(Bitmap.CompressFormat.JPEG,100,out);
            out.flush();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Create UI.
     *
     * @param inflater
     *            The LayoutInflater object that can be used to inflate any views.
     * @return View The view.
     */
    @Override
    public View createView(LayoutInflater inflater) {
        return super.createView(inflater);
    }


    /**
     * Clears the highlight from the seven class icons whose ids follow the pattern
     * "loss_tw_N_icon", for N from 1 to 7.
     */
    private void removeAllBackground(View viewContext){
        for(int i = 1 ; i <= 7 ; i++ ){
            View imageView = viewContext.findViewById(
                    getActivity().getResources().getIdentifier(
                            "loss_tw_" + i + "_icon",
                            "id",
                            getActivity().getPackageName()
                    )
            );
            imageView.setBackgroundDrawable(null);
        }
    }

    /**
     * Maps the picker's working sub type to a drawable prefix; unlike the int overload it has no
     * case 5, so 5 and any other value give null.
     */
    protected String getTypeFromSubSelect() {
        switch(mSelectedSubTypeTemp) {

            case 1:
                return "tm";

            case 2:
                return "to";

            case 3:
                return "tu";

            case 4:
                return "tc";

            default:
                break;
        }

        return null;
    }

    @Override
    public void doResultAnimation() {
            Log.v("HL", "call doResutlAni");
            // The stars show the level from getCurrentModeLevel; nothing happens before the view
            // exists.
            View v = getView();
            if(v != null){
                RatingBar ratingbar = (RatingBar) v.findViewById(R.id.diagnosis_result_star);
                if(ratingbar != null){
                    ratingbar.setRating(getCurrentModeLevel());
                }
            }
    }

    /**
     * Fills the class picker: decodes the front and temporal previews for the working class,
     * highlights the matching icon, shows its numeral and description, and attaches a listener to
     * each of the seven icons.
     */
    private void setMainTypeButton(View viewContext){

        mSelectedLeftBitmap = Utils.decodeResource(
                getActivity().getResources(),
                getActivity().getResources().getIdentifier(
                        "loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_front",
                        "drawable",
                        getActivity().getPackageName()
                )
        );


        mSelectedRightBitmap = Utils.decodeResource(
                getActivity().getResources(),
                getActivity().getResources().getIdentifier(
                        "loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_temporal",
                        "drawable",
                        getActivity().getPackageName()
                )
        );

        ((ImageView)viewContext.findViewById(R.id.analysis_front)).setImageBitmap(mSelectedLeftBitmap);
        ((ImageView)viewContext.findViewById(R.id.analysis_temporal)).setImageBitmap(mSelectedRightBitmap);


        // The first icon is highlighted right after clearing; the loop below then resets each
        // icon's background so only the working class stays highlighted.
        removeAllBackground(viewContext);

        ((ImageView)viewContext.findViewById(
                getActivity().getResources().getIdentifier(
                        "loss_tw_1_icon",
                        "id",
                        getActivity().getPackageName()
                )
        )).setBackgroundResource(R.drawable.hair_type_circle_selected);

        ((TextView)viewContext.findViewById(R.id.selected_latin)).setText(mSelectedLatinNumber[mSelectedMainTypeTemp - 1]);
        ((TextView)viewContext.findViewById(R.id.selected_type_dec)).setText(
                getActivity().getResources().getIdentifier(
                        "Class" + mSelectedMainTypeTemp +"Desc",
                        "string",
                        getActivity().getPackageName()
                )
        );
        // Each icon image is named from the working sub-type prefix and its own index, for example
        // "loss_tm_5_icon".
        for(int i = 1; i <= 7; i++) {
            ImageView imageView = (ImageView) viewContext.findViewById(
                    getActivity().getResources().getIdentifier(
                            "loss_tw_" + i + "_icon",
                            "id",
                            getActivity().getPackageName()
                    )
            );

            imageView.setImageResource(
                    getActivity().getResources().getIdentifier(
                            "loss_" + getTypeFromSubSelect() + "_" + i + "_icon",
                            "drawable",
                            getActivity().getPackageName()
                    )
            );

            if(i == mSelectedMainTypeTemp){
                imageView.setBackgroundResource(R.drawable.hair_type_circle_selected);
            }else{
                imageView.setBackgroundDrawable(null);
            }

            // The loop index is copied into a final local so each listener keeps its own class
            // number.
            final int current = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap clears all highlights, marks the tapped icon, stores its class as the
                    // working class and reloads numeral, description and both preview images; the
                    // stored result fields stay unchanged.
                    removeAllBackground(viewContext);
                    v.setBackgroundResource(R.drawable.hair_type_circle_selected);
                    mSelectedMainTypeTemp = current;
                    ((TextView)viewContext.findViewById(R.id.selected_latin)).setText(mSelectedLatinNumber[mSelectedMainTypeTemp - 1]);
                    ((TextView)viewContext.findViewById(R.id.selected_type_dec)).setText(
                            getActivity().getResources().getIdentifier(
                                    "Class" + mSelectedMainTypeTemp +"Desc",
                                    "string",
                                    getActivity().getPackageName()
                            )
                    );
                    mSelectedLeftBitmap = Utils.decodeResource(
                            getActivity().getResources(),
                            getActivity().getResources().getIdentifier(
                                    "loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_front",
                                    "drawable",
                                    getActivity().getPackageName()
                            )
                    );


                    mSelectedRightBitmap = Utils.decodeResource(
                            getActivity().getResources(),
                            getActivity().getResources().getIdentifier(
                                    "loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_temporal",
                                    "drawable",
                                    getActivity().getPackageName()
                            )
                    );

                    ((ImageView)viewContext.findViewById(R.id.analysis_front)).setImageBitmap(mSelectedLeftBitmap);
                    ((ImageView)viewContext.findViewById(R.id.analysis_temporal)).setImageBitmap(mSelectedRightBitmap);

                }
            });
        }
    }

    @Override
    protected boolean hasExtra() {
        // Stored data counts as present once setExtra has decoded a nonzero class.
        return mSelectedMainType != 0;
    }

    @Override
    public void refreshTitle() {
        // When the preview field is still unset, the view is initialised first so the guide labels
        // below can be found.
        if (previewU == null) {
            initView(getView());
        }

        View context = getView();
        TextView uGuide = (TextView) context.findViewById(R.id.uzone_guide);
        TextView tGuide = (TextView) context.findViewById(R.id.tzone_guide);
        if (CameraData.getInstance().isPreviewVisible() == true) {
            // While a preview is visible, only the zone being previewed shows the "Previewing"
            // label.
            if (currentPreview == previewU) {
                uGuide.setText(R.string.Previewing);
            } else {
                tGuide.setText(R.string.Previewing);
            }
        } else {
            // Only the score part of the result matters here; zero means no measurement yet.
            int value = getResultValue() % HairConverter.HAIR_LOSS_SUB_GAB;

            Log.v("SE", "value : " + value + ", sebumUguideImage.isShown() : " + sebumUguideImage.isShown() + ", sebumTguideImage.isShown() : " + sebumTguideImage.isShown());
            Log.v("ANA","CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode() + ", hasExtra() : " + hasExtra());
            // History mode labels both zones as taken or diagnosis images with the zone names, or
            // "None" when no class was stored.
            if(CameraData.getInstance().isHistoryMode() == true){ // history
                if(hasExtra() == true){ // if has stored data
                    if(isOrgImageShow == true){
                        uGuide.setText(getString(R.string.TakenImage) + " (" + getLeftZoneName() + ")");
                        tGuide.setText(getString(R.string.TakenImage) + " (" + getRightZoneName() + ")");
                    }else{
                        uGuide.setText(getString(R.string.DiagnosisImage) + " (" + getLeftZoneName() + ")");
                        tGuide.setText(getString(R.string.DiagnosisImage) + " (" + getRightZoneName() + ")");
                    }

                }else{ // no data
                    uGuide.setText(R.string.None);
                    tGuide.setText(R.string.None);
                }
            }else{ // is not history, but current.
                // In a live session without a result, a zone whose guide image is showing asks for
                // a measure point, otherwise it follows the image toggle; once a score exists both
                // zones read "Complete".
                if(value == 0){ // no result yet
                    if(sebumUguideImage.isShown()){
                        uGuide.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
                    }else{
                        if(isOrgImageShow == true){
                            uGuide.setText(R.string.TakenImage);
                        }else{
                            uGuide.setText(R.string.DiagnosisImage);
                        }
                    }
                    if(sebumTguideImage.isShown()){
                        tGuide.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
                    }else{
                        if(isOrgImageShow == true){
                            tGuide.setText(R.string.TakenImage);
                        }else{
                            tGuide.setText(R.string.DiagnosisImage);
                        }
                    }

                }else{ // already got data
                    uGuide.setText(R.string.Complete);
                    tGuide.setText(R.string.Complete);
                }
            }
        }
    }

    /**
     * Get current diagnosis mode name.
     *
     * @param context
     *            The given context.
     * @return current diagnosis mode name.
     */
    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.JPMHairLossStatus);
    }

    protected void notUseCompare(){
        View compareBtn = getView().findViewById(R.id.compare_btn);
        if (compareBtn != null) {
            compareBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshProgress(boolean animate, boolean isP0Exist) {

        // Nothing is drawn until a class is known, so the bar keeps the state set by initProgress.
        if(mSelectedMainType == 0){
            return;
        }

        // The average bar gets the standard value for this mode, age and skin type, even though
        // initView hides that bar.
        if (isP0Exist == true) {
            int ave = SkinDefineData.getStandardValue(getMode(),
                    SharedData.getInstance().getAgeValue(),
                    SharedData.getInstance().getSkinTypeValue(getActivity()));
            ((AramProgress) getView().findViewById(R.id.progress_ave)).setProgress(ave, animate);
        }

        AramProgress progressValue = (AramProgress) getView().findViewById(R.id.progress_value);

        // The bar position is the raw score, while its label is the reverted class, for example
        // "Class 3"; a reverted class of 0 leaves the label empty.
        int resultValue = getResultValue() % HairConverter.HAIR_LOSS_SUB_GAB;
        int resultScore = HairConverter.getHairLossClassRevertScore(resultValue);
        progressValue.setProgress(resultValue, resultScore == 0 ? "" : getString(R.string.Class) + " " + resultScore, animate);
    }

    @Override
    protected void initProgress() {
        // Resets the result bar to zero with an empty label, skipping the call when the view does
        // not exist yet.
        if (getView() != null) {
            AramProgress progressValue =
                    (AramProgress) getView().findViewById(R.id.progress_value);
            progressValue.setProgress(0, "", true);
        }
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
    public String getOrgFileName() {
        return Define.getOrgFile(getModeName());
    }

    @Override
    public String getDiagFileName() {
        return Define.getDiagFile(getModeName());
    }

    @Override
    public String getJSONKeyName() {
        return "HairLoss";
    }

    @Override
    protected int getLayout(){
        return R.layout.hair_loss_compare_fragment;
    }

    /**
     * Returns the gender flag resolved in initView.
     */
    protected boolean isFemail() {
        return mIsFemale;
    }

    @Override
    public String getLenseType() {
        return null;
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_LOSS";
    }

    @Override
    public String getModeName() {
        return "HairLoss";
    }

    // 0 :bad, 1 : normal, 2 : good, -1 :error
    @Override
    public int getResultIntByStar(int star) {
        switch (star) {
            case 1:
            case 2:
                return 0;
            case 3:
                return 1;
            case 4:
            case 5:
                return 2;
        }
        return -1;
    }

    @Override
    public int getCurrentModeLevel() {
        // Returns 0 when no class is set; otherwise the class is shifted to a zero-based index, so
        // class 1 asks HairConverter for level 0. That level is what doResultAnimation puts on the
        // stars.
        int level = 0;
        HairConverter converter = new HairConverter();
        converter.setMode(getMode());
        if (mSelectedMainType > 0) {
            level = HairConverter.getLevelHairLoss(mSelectedMainType - 1);
        }
        return level;
    }

    @Override
    protected String getResultStringByStar(int star) {

        Log.v("XX", "startCount : " + star);
        // Star counts 1 to 5 pick the matching level text; any other count gets the default text.
        switch(star){
            case 1 :
                return getString(R.string.HairLossLevel1);
            case 2 :
                return getString(R.string.HairLossLevel2);
            case 3 :
                return getString(R.string.HairLossLevel3);
            case 4 :
                return getString(R.string.HairLossLevel4);
            case 5 :
                return getString(R.string.HairLossLevel5);
        }
        return getString(R.string.HairLossDefault);
    }

    /**
     * Maps a sub type to the drawable prefix used in resource names: 1 to 5 give tm, to, tu, tc
     * and tw, and any other value gives null, which ends up as "null" inside the name.
     */
    protected String getTypeFromSubSelect(int mode) {
        switch(mode) {
            case 1:
                return "tm";

            case 2:
                return "to";

            case 3:
                return "tu";

            case 4:
                return "tc";

            case 5:
                return "tw";
            default:
                break;
        }

        return null;
    }

    @Override
    protected String getResultTitle() {
        String text = "";
        ResultStringUtil resultStringUtil = new ResultStringUtil(getActivity());
        HairConverter converter = new HairConverter();
        converter.setMode(getMode());
        int value = getResultValue();
        // A zero result asks for the title of code -1; any other result uses the decoded class.
        if (value == 0) {
            text = resultStringUtil.getResultTitleHairLoss(-1);
        } else {
            text = resultStringUtil.getResultTitleHairLoss(mSelectedMainType);
        }

        Log.v("HL", "value : " + value + ", text : " + text);
        return text;
    }

    @Override
    protected void refreshRatingBar() {
        if (getView() == null)
            return;

        // The subtitle is always refreshed, but the detail line below needs both a nonzero score
        // and a nonzero class.
        TextView title = (TextView) getView().findViewById(R.id.diagnosis_result_sub_title);
        String titleText = getResultTitle();
        title.setText(titleText);

        // When the score part is 0, or no main type is selected, the detail text is emptied and hidden.
        int result = getResultValue() % HairConverter.HAIR_LOSS_SUB_GAB;
        TextView text = (TextView) getView().findViewById(R.id.diagnosis_result_sub_result);
        if (result == 0 || mSelectedMainType == 0) {
            text.setText("");
            text.setVisibility(View.GONE);
        } else if (text != null) {
            // The detail has two lines: the woman label for female users, otherwise the sub-type
            // label, then the class numeral and description. For example a male user with sub type
            // 1 and class 3 sees the M-type label, then "Class III (<Class3Desc text>)".
            String texts = "";
            String typeStr = "Class" + mSelectedMainType + "Desc";
            String desc = getString(getActivity().getResources().getIdentifier(typeStr, "string", getActivity().getPackageName()));

            texts = isFemail() ? getString(R.string.HairTypeWoman) : getTypeBySubSelect();
            texts += "\n";
            texts += getString(R.string.Class) + " "
                    + mSelectedLatinNumber[mSelectedMainType - 1] + " (" + desc + ")";

            text.setVisibility(View.VISIBLE);
            text.setText(texts);
        }
    }

    /**
     * Maps the stored sub type to its display label; values outside 1 to 5 return null.
     */
    private String getTypeBySubSelect() {
        switch(mSelectedSubType) {

            case 1:
                return getString(R.string.HairTypeM);

            case 2:
                return getString(R.string.HairTypeO);

            case 3:
                return getString(R.string.HairTypeU);

            case 4:
                return getString(R.string.HairTypeComplex);

            case 5:
                return getString(R.string.HairTypeWoman);

            default:
                break;
        }

        return null;
    }

    /**
     * The diagnosis date is appended to each file name, so every record gets its own front and
     * temporal original and diagnosis files; left means front and right means temporal.
     */
    @Override
    protected String getLeftOrgFile() { return Define.getOrgFile("HairLoss_front" + getDiagnosisDate());}

    @Override
    protected String getRightOrgFile() { return Define.getOrgFile("HairLoss_temporal" + getDiagnosisDate());}

    @Override
    protected String getLeftDiagFile() { return Define.getDiagFile("HairLoss_front" + getDiagnosisDate());}

    @Override
    protected String getRightDiagFile() { return Define.getDiagFile("HairLoss_temporal" + getDiagnosisDate());}

}
