/*
 * Turns the analysis results held in the SharedData singleton into localized labels, ratings,
 * descriptions and Base64-encoded images. Text is looked up by resource name through getString,
 * which returns the key itself when no such string exists. Image methods open a capture file or a
 * bundled resource, encode it with HtmlUtil, and substitute the empty_img drawable when opening or
 * encoding fails. Several results are stored as "type,index" strings that are split and mapped to
 * enum constants, level numbers, resource keys or image names. Elasticity is never read from
 * storage; it is recomputed from hydration and age on each call.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.html.HtmlGenerator;
import com.talvatia.lite.html.HtmlUtil;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ResultUtil {


    private static final String TAG = ResultUtil.class.getSimpleName();

    /**
     * The only per-instance state, used for resource lookups, the package name and the skin-type
     * query. All result values are read from SharedData on every call, so the same instance
     * reflects whatever SharedData holds at that moment.
     */
    private Context mContext = null;

    public ResultUtil(Context context) {
        mContext = context;
    }

    /**
     * Resolves a string resource by its name rather than by a generated id, so callers can build
     * keys at run time, such as "ScalpStatusOily3". Every text method in this class goes through
     * here.
     */
    private String getString(String key) {
        try {
            Resources res = mContext.getResources();
            int resId;

            Log.v("STRING_UTIL", "key : " + key);

            // getIdentifier returns 0 when no string resource has this name. getString(0) then
            // throws Resources.NotFoundException, which the catch below logs.
            resId = res.getIdentifier(key, "string", mContext.getPackageName());
            String result = res.getString(resId);
            Log.v("STRING_UTIL", "result : " + result);
            return result;
        } catch (Exception e) {
            Log.e("STRING_UTIL", e.toString(), e);
        }
        // Reached only after a failure, so a missing resource shows up as its raw key (for example
        // "Age30") instead of crashing or returning null.
        return key;
    }

    public String getNameLabelTxt() {
        return getString("Name");
    }

    public String getAgeLabelTxt() {
        return getString("Age");
    }

    public String getGenderLabelTxt() {
        return getString("Gender");
    }

    public String getDateLabelTxt() {
        return getString("Date");
    }

    /**
     * Both getters read straight from SharedData without caching. A profile change is visible on
     * the next call.
     */
    public String getUserName() {
        return SharedData.getInstance().getName();
    }

    public int getUserAge() {
        return SharedData.getInstance().getAgeValue();
    }

    /**
     * Returns null if anything below throws, including a missing "profile_image_path" key. The
     * stream is closed only after encoding has finished.
     */
    public String getUserImageBase64(JSONObject profileObject) {
        String userImgBase64 = null;

        try {

            InputStream is = getUserImageStream(profileObject);

            userImgBase64 = HtmlUtil.getImageToBase64(is);

            if (is != null) {
                is.close();
            }
        } catch (Exception ex) {
            // Failures are logged under HtmlGenerator's logger name, not this class's. Log
            // filtering by class name must account for that.
            Logger.getLogger(HtmlGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
        return userImgBase64;
    }

    /**
     * Picks the image source in order of precedence. A readable file at the profile's image path
     * comes first; otherwise the default drawable for the stored gender is used.
     */
    private InputStream getUserImageStream(JSONObject profileObject) throws Exception {

        if (profileObject != null) {
            // org.json's getString throws JSONException when the key is absent. That throw happens
            // outside the inner try, so it leaves this method without reaching the gender default
            // and ends in getUserImageBase64's catch.
            String userImgPath = profileObject.getString("profile_image_path");
            // An empty path skips the file attempt and goes straight to the gender default.
            if (!TextUtils.isEmpty(userImgPath)) {
                try {
                    // The stored path is passed through Utils.convertPath before a File is built
                    // from it.
                    String convertPath = Utils.convertPath(userImgPath);

                    File userImgFile = new File(convertPath);

                    // The caller owns this stream and must close it. A missing or unreadable file
                    // throws here, is caught just below, and control falls through to the gender
                    // default.
                    return new FileInputStream(userImgFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // fall back to the default avatar for the user's gender
        boolean isMale = SharedData.getInstance().getUserGender().equals("gender_male");

        // Only the exact string "gender_male" selects the male drawable. Any other value,
        // including different letter case, gets the female one.
        if (isMale) {
            return Utils.getStreamFromResource(mContext, R.drawable.user_info_male);
        } else {
            return Utils.getStreamFromResource(mContext, R.drawable.user_info_female);
        }
    }


    /**
     * Only the exact values 10, 20, ... 80 have their own key. Anything else, for example 35 or
     * 90, falls through to the "Age10" text.
     */
    public String getAgeString(int age) {
        switch (age) {
            case 10:
                return getString("Age10");
            case 20:
                return getString("Age20");
            case 30:
                return getString("Age30");
            case 40:
                return getString("Age40");
            case 50:
                return getString("Age50");
            case 60:
                return getString("Age60");
            case 70:
                return getString("Age70");
            case 80:
                return getString("Age80");
        }
        return getString("Age10");
    }

    /**
     * Reads the class index from the second field of the stored "type,class" string; "3,4" gives
     * 4. A null or empty string gives 0. A value without a comma makes split[1] throw, and nothing
     * here catches it.
     */
    public int getHairLossClassIndex() {
        String compareIndex = SharedData.getInstance().getHairLossCompareIndex();

        if (TextUtils.isEmpty(compareIndex)) {
            return 0;
        } else {
            String[] split = compareIndex.split(",");
            int classIndex = Integer.valueOf(split[1]);

            return classIndex;
        }
    }


    /**
     * Formats the hair-loss class as a Roman numeral.
     */
    public String getHairLossClassTxt() {
        int hairLossResultValue = SharedData.getInstance().getHairLossResultValue();
        // A zero result value means no hair-loss analysis was stored. The "None" text is returned
        // before the compare index is even read.
        if (hairLossResultValue == 0) {
            return getString("None");
        }

        int hairLossClassIndex = getHairLossClassIndex();

        String levelName = null;
        // Maps the zero-based class index to I..VII; for example, a stored "2,3" yields "IV". An
        // index outside 0..6 leaves levelName null, and null is returned.
        switch (hairLossClassIndex) {
            case 0:
                levelName = "I";
                break;
            case 1:
                levelName = "II";
                break;
            case 2:
                levelName = "III";
                break;
            case 3:
                levelName = "IV";
                break;
            case 4:
                levelName = "V";
                break;
            case 5:
                levelName = "VI";
                break;
            case 6:
                levelName = "VII";
                break;
        }
        return levelName;
    }


    /**
     * Builds "hydration rating / elasticity rating" from the stored hydration value. For example,
     * levels 2 and 3 produce the HydrationDry text, " / ", then the Normal text.
     */
    public String getHydrationRatingText() {
        int hydrationValue = SharedData.getInstance().getHydrationResultValue();
        // Zero and negative readings are both treated as not yet analyzed.
        if (hydrationValue <= 0) {
            return getString("BeforeAnalysis");
        }

        SkinDefineData def = new SkinDefineData();
        // SkinDefineData decides the level from the mode string, the reading and the stored skin
        // type. Only levels 1..5 are handled below; any other level appends nothing for that half.
        int hydrationLevel = def.getSkinLevel("MODE_HYDRATION", hydrationValue, SharedData.getInstance().getSkinTypeValue(mContext));

        StringBuilder result = new StringBuilder();
        switch (hydrationLevel) {
            case 1:
            case 2:
                result.append(getString("HydrationDry"));
                break;
            case 3:
                result.append(getString("Normal"));
                break;
            case 4:
            case 5:
                result.append(getString("HydrationMoist"));
                break;
        }

        // The separator is always appended. An unhandled level on either side therefore leaves a
        // bare " / " edge in the result.
        result.append(" / ");

        // elasticity is derived from hydration, scaled down with age
        double ageFactor = (170D - SharedData.getInstance().getAgeValue() * 2D) / 100D;
        // Worked example: for an age value of 30 the factor is (170 - 60) / 100 = 1.1. A hydration
        // of 50 then gives 50 * 1.1 * 0.85 = 46.75, which the int cast truncates to 46. An age
        // value of 60 gives factor 0.5 and 21. Any age value above 85 makes the factor negative.
        int elasticityValue = (int) ((double) hydrationValue * ageFactor * 0.85D);

        int elasticityLevel = def.getSkinLevel("MODE_ELASTICITY", elasticityValue, SharedData.getInstance().getSkinTypeValue(mContext));

        switch (elasticityLevel) {
            case 1:
            case 2:
                result.append(getString("ElasticityLow"));
                break;
            case 3:
                result.append(getString("Normal"));
                break;
            case 4:
            case 5:
                result.append(getString("ElasticityHigh"));
                break;
        }

        return result.toString();
    }


    /**
     * Same banding as the no-argument version, but it rates the given reading instead of the
     * stored one. Age and skin type still come from SharedData, so a past reading is rated against
     * the current profile.
     */
    public String getHydrationRatingText(int hydrationValue) {

        if (hydrationValue <= 0) {
            return getString("BeforeAnalysis");
        }

        SkinDefineData def = new SkinDefineData();
        int hydrationLevel = def.getSkinLevel("MODE_HYDRATION", hydrationValue, SharedData.getInstance().getSkinTypeValue(mContext));

        StringBuilder result = new StringBuilder();
        switch (hydrationLevel) {
            case 1:
            case 2:
                result.append(getString("HydrationDry"));
                break;
            case 3:
                result.append(getString("Normal"));
                break;
            case 4:
            case 5:
                result.append(getString("HydrationMoist"));
                break;
        }

        result.append(" / ");

        double ageFactor = (170D - SharedData.getInstance().getAgeValue() * 2D) / 100D;
        // Same formula as the other overload. For example, hydration 40 at age value 20 gives 40 *
        // 1.3 * 0.85 = 44.2, truncated to 44.
        int elasticityValue = (int) ((double) hydrationValue * ageFactor * 0.85D);

        int elasticityLevel = def.getSkinLevel("MODE_ELASTICITY", elasticityValue, SharedData.getInstance().getSkinTypeValue(mContext));

        switch (elasticityLevel) {
            case 1:
            case 2:
                result.append(getString("ElasticityLow"));
                break;
            case 3:
                result.append(getString("Normal"));
                break;
            case 4:
            case 5:
                result.append(getString("ElasticityHigh"));
                break;
        }

        return result.toString();
    }

    /**
     * Builds the long hydration description and the elasticity description, joined by a newline.
     * The banding follows getHydrationRatingText: 1-2, 3 and 4-5.
     */
    public String getHydrationElasticityResultDescription() {

        int hydrationValue = SharedData.getInstance().getHydrationResultValue();

        SkinDefineData def = new SkinDefineData();
        // The level is computed before the zero check, so SkinDefineData is consulted even for a
        // reading that ends up returning the default text.
        int hydrationLevel = def.getSkinLevel("MODE_HYDRATION", hydrationValue, SharedData.getInstance().getSkinTypeValue(mContext));

        StringBuilder result = new StringBuilder();

        // Only exactly zero counts as not analyzed here. A negative reading goes through the
        // switches, unlike the rating methods, which treat values <= 0 as not analyzed.
        if (hydrationValue != 0) {
            switch (hydrationLevel) {
                case 1:
                case 2:
                    result.append(getString("HydrationResult1"));
                    break;
                case 3:
                    result.append(getString("HydrationResult2"));
                    break;
                case 4:
                case 5:
                    result.append(getString("HydrationResult3"));
                    break;
            }

            double ageFactor = (170D - SharedData.getInstance().getAgeValue() * 2D) / 100D;
            int elasticityValue = (int) ((double) hydrationValue * ageFactor * 0.85D);

            int elasticityLevel = def.getSkinLevel("MODE_ELASTICITY", elasticityValue, SharedData.getInstance().getSkinTypeValue(mContext));

            // The newline is appended even when the hydration level matched no case. In that case
            // the result starts with a line break.
            result.append("\n");
            switch (elasticityLevel) {
                case 1:
                case 2:
                    result.append(getString("ElasticityResult1"));
                    break;
                case 3:
                    result.append(getString("ElasticityResult2"));
                    break;
                case 4:
                case 5:
                    result.append(getString("ElasticityResult3"));
                    break;
            }
            return result.toString();
        }

        // Shared default for both the hydration and the hydration-plus-elasticity descriptions
        // when nothing was measured.
        return getString("ResultMoistureDefault");
    }


    /**
     * Parameterized twin of the method above. The reading comes from the caller, while age and
     * skin type still come from SharedData.
     */
    public String getHydrationElasticityResultDescription(int hydrationValue) {
        SkinDefineData def = new SkinDefineData();
        int hydrationLevel = def.getSkinLevel("MODE_HYDRATION", hydrationValue, SharedData.getInstance().getSkinTypeValue(mContext));

        StringBuilder result = new StringBuilder();

        if (hydrationValue != 0) {
            switch (hydrationLevel) {
                case 1:
                case 2:
                    result.append(getString("HydrationResult1"));
                    break;
                case 3:
                    result.append(getString("HydrationResult2"));
                    break;
                case 4:
                case 5:
                    result.append(getString("HydrationResult3"));
                    break;
            }

            double ageFactor = (170D - SharedData.getInstance().getAgeValue() * 2D) / 100D;
            // Example: hydration 60 at age value 50 gives (170 - 100) / 100 = 0.7, then 60 * 0.7 *
            // 0.85 = 35.7, which truncates to 35.
            int elasticityValue = (int) ((double) hydrationValue * ageFactor * 0.85D);

            int elasticityLevel = def.getSkinLevel("MODE_ELASTICITY", elasticityValue, SharedData.getInstance().getSkinTypeValue(mContext));
            result.append("\n");
            switch (elasticityLevel) {
                case 1:
                case 2:
                    result.append(getString("ElasticityResult1"));
                    break;
                case 3:
                    result.append(getString("ElasticityResult2"));
                    break;
                case 4:
                case 5:
                    result.append(getString("ElasticityResult3"));
                    break;
            }
            return result.toString();
        }

        return getString("ResultMoistureDefault");

    }

    /**
     * Hydration half only: no elasticity text and no newline. A level outside 1..5 returns an
     * empty string rather than the default.
     */
    public String getHydrationResultDescription() {

        int hydrationValue = SharedData.getInstance().getHydrationResultValue();
        SkinDefineData def = new SkinDefineData();
        int hydrationLevel = def.getSkinLevel("MODE_HYDRATION", hydrationValue, SharedData.getInstance().getSkinTypeValue(mContext));

        StringBuilder result = new StringBuilder();
        if (hydrationValue != 0) {
            switch (hydrationLevel) {
                case 1:
                case 2:
                    result.append(getString("HydrationResult1"));
                    break;
                case 3:
                    result.append(getString("HydrationResult2"));
                    break;
                case 4:
                case 5:
                    result.append(getString("HydrationResult3"));
                    break;
            }
            return result.toString();
        }

        return getString("ResultMoistureDefault");
    }

    /**
     * Elasticity half only, derived from the stored hydration value.
     */
    public String getElasticityResultDescription() {

        int hydrationValue = SharedData.getInstance().getHydrationResultValue();

        // Returns an empty string for an unanalyzed result, not a default sentence. A layout that
        // shows this next to getHydrationResultDescription therefore gets the default text only
        // once.
        if (hydrationValue == 0) {
            return "";
        }

        SkinDefineData def = new SkinDefineData();
        int value = hydrationValue;

        double ageFactor = (170D - SharedData.getInstance().getAgeValue() * 2D) / 100D;
        // Example: hydration 70 at age value 40 gives 70 * 0.9 * 0.85 = 53.55, which becomes 53
        // before banding.
        int elasticityValue = (int) ((double) value * ageFactor * 0.85D);

        int elasticityLevel = def.getSkinLevel("MODE_ELASTICITY", elasticityValue, SharedData.getInstance().getSkinTypeValue(mContext));

        StringBuilder result = new StringBuilder();
        switch (elasticityLevel) {
            case 1:
            case 2:
                result.append(getString("ElasticityResult1"));
                break;
            case 3:
                result.append(getString("ElasticityResult2"));
                break;
            case 4:
            case 5:
                result.append(getString("ElasticityResult3"));
                break;
        }

        return result.toString();
    }


    /**
     * Produces "<type text> | <Class label> <numeral> (<class description>)" from the stored
     * "type,class" index. Any exception, from a malformed string to a type ordinal beyond the
     * enum, is logged and yields an empty string.
     */
    public String getHairLossTypeTxt() {
        try {

            String hairLossCompareIndex = SharedData.getInstance().getHairLossCompareIndex();

            if (TextUtils.isEmpty(hairLossCompareIndex)) {
                return "";
            }
            // The first field is an ordinal into ResultStringUtil.HairLossType. The second is the
            // zero-based class, the same value getHairLossClassTxt turns into a numeral.
            String[] hairLossCompareSplit = hairLossCompareIndex.split(",");
            int hairLossTypeIndex = Integer.valueOf(hairLossCompareSplit[0]);
            int hairLossClassIndex = Integer.valueOf(hairLossCompareSplit[1]); //0~6

            StringBuilder resultSb = new StringBuilder();

            ResultStringUtil.HairLossType hairLossType = ResultStringUtil.HairLossType.values()[hairLossTypeIndex];

            switch (hairLossType) {
                case COMPLEX_TYPE:
                    resultSb.append(getString("HairTypeComplex"));
                    break;
                case M_TYPE:
                    resultSb.append(getString("HairTypeM"));
                    break;
                case O_TYPE:
                    resultSb.append(getString("HairTypeO"));
                    break;
                case U_TYPE:
                    resultSb.append(getString("HairTypeU"));
                    break;
                case WOMAN_TYPE:
                    resultSb.append(getString("HairTypeWoman"));
                    break;
            }
            resultSb.append(" | ");

            // This label is fetched through the generated R id, not through the name-based
            // getString, so the key-fallback behaviour does not apply to it.
            resultSb.append(mContext.getString(R.string.Class) + " ");

            resultSb.append(getHairLossClassTxt());
            resultSb.append(" (");

            // Shifted to 1..7 to match the description keys. Class 0 uses the "JPMClass1Desc" key,
            // while classes 1..6 use "Class2Desc".."Class7Desc". An out-of-range class leaves the
            // parentheses empty.
            switch (hairLossClassIndex + 1) {
                case 1:
                    resultSb.append(getString("JPMClass1Desc"));
                    break;
                case 2:
                    resultSb.append(getString("Class2Desc"));
                    break;
                case 3:
                    resultSb.append(getString("Class3Desc"));
                    break;
                case 4:
                    resultSb.append(getString("Class4Desc"));
                    break;
                case 5:
                    resultSb.append(getString("Class5Desc"));
                    break;
                case 6:
                    resultSb.append(getString("Class6Desc"));
                    break;
                case 7:
                    resultSb.append(getString("Class7Desc"));
                    break;
            }
            resultSb.append(")");

            return resultSb.toString();
        } catch (Exception e) {
            Log.v("HR", e.toString(), e);
        }
        return "";
    }


    /**
     * A zero result value returns the default text. Otherwise the class index is converted to a
     * level 1..5 and mapped to "HairLossLevelN". Level 0 appends nothing and returns an empty
     * string.
     */
    public String getHairLossDescriptionResultText() {
        int hairLossValue = SharedData.getInstance().getHairLossResultValue();

        if (hairLossValue == 0) {
            return getString("HairLossDefault");
        }

        int hairLossLevel = getLevelHairLoss();

        StringBuilder sb = new StringBuilder();
        switch (hairLossLevel) {
            case 1:
                sb.append(getString("HairLossLevel1"));
                break;
            case 2:
                sb.append(getString("HairLossLevel2"));
                break;
            case 3:
                sb.append(getString("HairLossLevel3"));
                break;
            case 4:
                sb.append(getString("HairLossLevel4"));
                break;
            case 5:
                sb.append(getString("HairLossLevel5"));
                break;
        }

        Log.v("HL", "des, level : " + hairLossLevel + ", sb : " + sb.toString());

        return sb.toString();
    }

    /**
     * Returns 0 when no compare index is stored or the class is outside 0..6. Callers treat 0 as
     * "no matching text".
     */
    private int getLevelHairLoss() {

        String hairLossCompareIndex = SharedData.getInstance().getHairLossCompareIndex();

        if (TextUtils.isEmpty(hairLossCompareIndex)) {
            return 0;
        }
        String[] split = hairLossCompareIndex.split(",");

        // Expects the "type,class" form. A value without a comma throws here, and this method does
        // not catch it.
        String sdouble1 = split[1];

        Log.v("HL", "0 : " + split[0] + ", 1 : " + sdouble1);

        // class index 0~6 -> level 5~1
        int hairLossClassIndex = Integer.valueOf(sdouble1);
        switch (hairLossClassIndex) {

            case 0:
                return 5;
            case 1:
                return 4;
            case 2:
            case 3:
                return 3;
            case 4:
            case 5:
                return 2;
            case 6:
                return 1;
            default:
                return 0;
        }
    }


    /**
     * Returns a new list of seven icon file names for the given type, numbered 1..7. For example,
     * O_TYPE gives "loss_to_1_icon.png" through "loss_to_7_icon.png".
     */
    public ArrayList<String> getImageNameArray(ResultStringUtil.HairLossType hairLossType) {

        ArrayList<String> imageNameList = new ArrayList<String>();

        String formatstr = null;

        switch (hairLossType) {
            case COMPLEX_TYPE:
                formatstr = "loss_tc_%d_icon.png";
                break;
            case U_TYPE:
                formatstr = "loss_tu_%d_icon.png";
                break;
            case O_TYPE:
                formatstr = "loss_to_%d_icon.png";
                break;
            case M_TYPE:
                formatstr = "loss_tm_%d_icon.png";
                break;
            case WOMAN_TYPE:
                formatstr = "loss_tw_%d_icon.png";
                break;
        }

        // Seven entries, one per class, matching numerals I..VII in getHairLossClassTxt and the
        // 1..7 guide images.
        for (int ii = 1; ii <= 7; ++ii) {
            String fileName = String.format(formatstr, ii);
            imageNameList.add(fileName);
        }
        return imageNameList;
    }

    /**
     * Plain decimal form of the stored value. An unanalyzed 0 becomes "0", with no default
     * substitution.
     */
    public String getHairDensityExtValue() {

        int hairDensityExtValue = SharedData.getInstance().getHairDensityExtResultValue();
        return String.valueOf(hairDensityExtValue);
    }

    public int getHairDensityValue() {
        return SharedData.getInstance().getHairDensityValue();
    }

    /**
     * Zero means not analyzed and returns the default text. Otherwise
     * HairConverter.getLevelFromScore converts the score to a level, banded like getLevelString. A
     * level outside 1..5 returns null.
     */
    public String getHairDensityDescriptionResultText() {
        int hairDensityValue = SharedData.getInstance().getHairDensityValue();
        if (hairDensityValue == 0) {
            return getString("JPMHairDensityDefault");
        }

        int hairDensityLevel = HairConverter.getLevelFromScore(hairDensityValue);

        String desc = null;
        switch (hairDensityLevel) {
            case 1:
            case 2:
                desc = getString("HairDensityIntensiveCare");
                break;
            case 3:
                desc = getString("HairDensityCareNeeded");
                break;
            case 4:
            case 5:
                desc = getString("HairDensityGood");
                break;
        }
        return desc;
    }

    /**
     * Encodes the saved original capture for a mode. Mode names match case-insensitively, each to
     * a fixed key for Define.getOrgFile; for example, MODE_SKIN_HEMOGLOBIN reads the "Sensitivity"
     * file. A mode with no branch leaves the stream null before encoding.
     */
    public String getOrgImageBase64(String modeName) {

        String curiImgBase64 = null;

        InputStream is = null;

        try {

            // FileInputStream throws FileNotFoundException when the capture file is absent. That
            // throw sends control to the catch, which substitutes the placeholder.
            if (modeName.equalsIgnoreCase("MODE_SKIN_SEBUM_U")) {
                is = new FileInputStream(new File(Define.getOrgFile("Sebum_U")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_SEBUM_T")) {
                is = new FileInputStream(new File(Define.getOrgFile("Sebum_T")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_MELANIN")) {
                is = new FileInputStream(new File(Define.getOrgFile("Melanin")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_ACNE")) {
                is = new FileInputStream(new File(Define.getOrgFile("Acne")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_WRINKLE")) {
                is = new FileInputStream(new File(Define.getOrgFile("Wrinkle")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_PORE")) {
                is = new FileInputStream(new File(Define.getOrgFile("Pore")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_HEMOGLOBIN")) {
                is = new FileInputStream(new File(Define.getOrgFile("Sensitivity")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_SCALP_STATUS")) {
                is = new FileInputStream(new File(Define.getOrgFile("ScalpStatus")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_DENSITY")) {
                is = new FileInputStream(new File(Define.getOrgFile("Density")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")) {
                is = new FileInputStream(new File(Define.getOrgFile("KeratinOfScalp")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")) {
                is = new FileInputStream(new File(Define.getOrgFile("ExposureOfScalp")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_THICKNESS")) {
                is = new FileInputStream(new File(Define.getOrgFile("Thickness")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_PORE_STATUS")) {
                is = new FileInputStream(new File(Define.getOrgFile("HairPore")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_LOSS_FRONT")) {
                is = new FileInputStream(new File(Define.getOrgFile("HairLoss_front")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_LOSS_TEMPORAL")) {
                is = new FileInputStream(new File(Define.getOrgFile("HairLoss_temporal")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_CUTICLE_STATUS")) {
                is = new FileInputStream(new File(Define.getOrgFile("CuticleStatus")));
            }

            curiImgBase64 = HtmlUtil.getImageToBase64(is);
        } catch (Exception ex) {

            // If the placeholder also fails to encode, the IOException is logged and null is
            // returned.
            ex.printStackTrace();

            // fall back to the placeholder image
            is = Utils.getStreamFromResource(mContext, R.drawable.empty_img);
            try {
                curiImgBase64 = HtmlUtil.getImageToBase64(is);
            } catch (IOException ex1) {
                Logger.getLogger(ResultUtil.class.getName()).log(Level.SEVERE, null, ex1);
            }

        } finally {
            // Closes whichever stream is in is at this point, which is the placeholder's when the
            // catch ran. The stream is closed only after encoding has consumed it.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Logger.getLogger(ResultUtil.class.getName()).log(Level.SEVERE, null, ex);
                }
                is = null;
            }
        }

        return curiImgBase64;
    }

    /**
     * Returns a stream for the bundled sample image that matches the stored compare result of a
     * hair mode. A null compare string returns null. Each stored string must be in "group,index"
     * form with both parts integers.
     */
    private InputStream getCompareImage(String modeName) {
        String compareImageFileName = null;
        int groupIndex = 0;
        int compareIndex = 0;

        // Scalp, pore, keratin and exposure modes only parse the two indices here and share the
        // name building at the end. Hair-loss and cuticle modes return early with their own
        // naming.
        if (modeName.equalsIgnoreCase("MODE_HAIR_SCALP_STATUS")) {
            String scalpStatusCompareIndex = SharedData.getInstance().getScalpStatusCompareIndex();
            if (scalpStatusCompareIndex == null) {
                return null;
            } else {

                String[] split = scalpStatusCompareIndex.split(",");

                groupIndex = Integer.valueOf(split[0]);
                compareIndex = Integer.valueOf(split[1]);

            }
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_PORE_STATUS")) {
            String hairPoreCompareIndex = SharedData.getInstance().getHairPoreCompareIndex();
            if (hairPoreCompareIndex == null) {
                return null;
            } else {
                String[] split = hairPoreCompareIndex.split(",");

                groupIndex = Integer.valueOf(split[0]);
                compareIndex = Integer.valueOf(split[1]);
            }
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")) {
            String keratinOfScalpComapreIndex = SharedData.getInstance().getKeratinOfScalpComapreIndex();
            if (keratinOfScalpComapreIndex == null) {
                return null;
            } else {
                String[] split = keratinOfScalpComapreIndex.split(",");

                groupIndex = Integer.valueOf(split[0]);
                compareIndex = Integer.valueOf(split[1]);
            }
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")) {
            String exposureOfScalpCompareIndex = SharedData.getInstance().getExposureOfScalpCompareIndex();

            if (exposureOfScalpCompareIndex == null) {
                return null;
            } else {
                String[] split = exposureOfScalpCompareIndex.split(",");

                groupIndex = Integer.valueOf(split[0]);
                compareIndex = Integer.valueOf(split[1]);
            }
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_LOSS_FRONT")) {

            String hairLossCompareIndex = SharedData.getInstance().getHairLossCompareIndex();

            if (hairLossCompareIndex == null) {
                return null;
            } else {
                String[] split = hairLossCompareIndex.split(",");

                int hairLossTypeIndex = Integer.valueOf(split[0]);
                // Stored classes are zero-based, but guide image names are numbered 1..7, so 1 is
                // added here. A stored "0,2" becomes level 3.
                int hairLossClassIndex = Integer.valueOf(split[1]) + 1;

                // The type field is used as an ordinal into HairLossType. The front flag selects
                // the "front" variant, while the temporal branch below passes false for the same
                // index.
                return Utils.getStreamFromResourceName(mContext, getHairLossGuideImageName(ResultStringUtil.HairLossType.values()[hairLossTypeIndex], hairLossClassIndex, true));
            }
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_LOSS_TEMPORAL")) {

            String hairLossCompareIndex = SharedData.getInstance().getHairLossCompareIndex();

            if (hairLossCompareIndex == null) {
                return null;
            } else {
                String[] split = hairLossCompareIndex.split(",");

                int hairLossTypeIndex = Integer.valueOf(split[0]);
                int hairLossClassIndex = Integer.valueOf(split[1]) + 1;

                return Utils.getStreamFromResourceName(mContext, getHairLossGuideImageName(ResultStringUtil.HairLossType.values()[hairLossTypeIndex], hairLossClassIndex, false));
            }
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_CUTICLE_STATUS")) {
            String cuticleStatusCompareIndex = SharedData.getInstance().getCuticleStatusCompareIndex();

            if (cuticleStatusCompareIndex == null) {
                return null;
            } else {
                String[] split = cuticleStatusCompareIndex.split(",");

                int cuticleTypeIndex = Integer.valueOf(split[0]);
                // As with hair loss, the sub-type is made one-based here, so
                // getCompareImageNameCuticle uses it unchanged.
                int subTypeIndex = Integer.valueOf(split[1]) + 1;

                return Utils.getStreamFromResourceName(mContext, getCompareImageNameCuticle(ResultStringUtil.CompareStatusTypeCuticle.values()[cuticleTypeIndex], subTypeIndex));
            }
        }

        // A mode matched by none of the branches reaches this point with groupIndex and
        // compareIndex both 0 and takes the default scalp-status naming.
        compareImageFileName = getCompareImageName(modeName, groupIndex, compareIndex);

        return Utils.getStreamFromResourceName(mContext, compareImageFileName);
    }

    /**
     * Only the keratin and exposure modes obtain a sample-image stream. Any other mode passes a
     * null stream to the encoder.
     */
    public String getCompareImageBase64(String modeName) {
        InputStream is = null;

        String curiImgBase64 = null;

        try {

            if (modeName.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")) {
                is = getCompareImage(modeName);
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")) {
                is = getCompareImage(modeName);
            }
            curiImgBase64 = HtmlUtil.getImageToBase64(is);
        } catch (Exception ex) {
            Log.e("CON", ex.toString(), ex);
            try {
                curiImgBase64 = HtmlUtil.getImageToBase64(is);
            } catch (IOException ex1) {
                Logger.getLogger(ResultUtil.class.getName()).log(Level.SEVERE, null, ex1);
            }
        } finally {
            // The stream opened by getCompareImage is closed here after encoding, whether or not
            // encoding succeeded.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Logger.getLogger(ResultUtil.class.getName()).log(Level.SEVERE, null, ex);
                }
                is = null;
            }
        }

        return curiImgBase64;
    }

    /**
     * Encodes the saved diagnosis image for a mode using Define.getDiagFile keys that parallel
     * getOrgImageBase64. Hydration is the exception: it reads the captured graph file.
     */
    public String getDiagImageBase64(String modeName) {
        InputStream is = null;

        String curiImgBase64 = null;

        try {
            Log.v("CUTI", "modeName : " + modeName);

            if (modeName.equalsIgnoreCase("MODE_SKIN_HYDRATION")) {
                is = new FileInputStream(new File(Define.HYDRATION_GRAPH_CAPTURE_FILE()));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_SEBUM_U")) {
                is = new FileInputStream(new File(Define.getDiagFile("Sebum_U")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_SEBUM_T")) {
                is = new FileInputStream(new File(Define.getDiagFile("Sebum_T")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_MELANIN")) {
                is = new FileInputStream(new File(Define.getDiagFile("Melanin")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_ACNE")) {
                is = new FileInputStream(new File(Define.getDiagFile("Acne")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_WRINKLE")) {
                is = new FileInputStream(new File(Define.getDiagFile("Wrinkle")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_PORE")) {
                is = new FileInputStream(new File(Define.getDiagFile("Pore")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_HEMOGLOBIN")) {
                is = new FileInputStream(new File(Define.getDiagFile("Sensitivity")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_SCALP_STATUS")) {
                is = new FileInputStream(new File(Define.getDiagFile("ScalpStatus")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_DENSITY")) {
                is = new FileInputStream(new File(Define.getDiagFile("Density")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")) {
                is = new FileInputStream(new File(Define.getDiagFile("KeratinOfScalp")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")) {
                is = new FileInputStream(new File(Define.getDiagFile("ExposureOfScalp")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_THICKNESS")) {
                is = new FileInputStream(new File(Define.getDiagFile("Thickness")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_PORE_STATUS")) {
                is = new FileInputStream(new File(Define.getDiagFile("HairPore")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_LOSS_FRONT")) {
                is = new FileInputStream(new File(Define.getDiagFile("HairLoss_front")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_LOSS_TEMPORAL")) {
                is = new FileInputStream(new File(Define.getDiagFile("HairLoss_temporal")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_CUTICLE_STATUS")) {
                // The cuticle branch logs the resolved path and whether the file exists before
                // opening it. A missing file still throws and falls back to the placeholder.
                String curicleFileDir = Define.getDiagFile("CuticleStatus");
                Log.v("CUTI", "in curicle, dir : " + curicleFileDir);
                File curiFil = new File(curicleFileDir);
                Log.v("CUTI", "curiFil.ex : " + curiFil.exists());
                is = new FileInputStream(curiFil);
            }
            // Encoding runs for every branch. An unmatched mode name reaches it with a null
            // stream.
            curiImgBase64 = HtmlUtil.getImageToBase64(is);
        } catch (Exception ex) {
            Log.e("CUTI", ex.toString(), ex);
            // fall back to the placeholder image
            is = Utils.getStreamFromResource(mContext, R.drawable.empty_img);
            try {
                curiImgBase64 = HtmlUtil.getImageToBase64(is);
            } catch (IOException ex1) {
                Logger.getLogger(ResultUtil.class.getName()).log(Level.SEVERE, null, ex1);
            }

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Logger.getLogger(ResultUtil.class.getName()).log(Level.SEVERE, null, ex);
                }
                is = null;
            }
        }

        return curiImgBase64;
    }

    /**
     * Generic three-band label: 1-2 intensive care, 3 care needed, 4-5 good. Any other level,
     * including 0, returns null.
     */
    public String getLevelString(int level) {
        String levelStr = null;
        switch (level) {
            case 1:
            case 2:
                levelStr = getString("LevelIntensiveCare");
                break;
            case 3:
                levelStr = getString("LevelCareNeeded");
                break;
            case 4:
            case 5:
                levelStr = getString("JPMLevelGood");
                break;
        }
        return levelStr;
    }

    /**
     * Mode names here are matched case-sensitively and differ from the image methods' names, for
     * example "MODE_WRINKLE" and "MODE_HAIR_CUTICLE". level drives the banded modes. The two
     * compare indices drive only the scalp-status, pore-status and cuticle branches. No match
     * returns null.
     */
    public String getLevelDescriptionString(String modeName, int level, int compareTypeIndex, int compareSubTypeIndex) {

        Log.e(TAG, "mode:" + modeName);
        Log.e(TAG, "level:" + level);
        Log.e(TAG, "compareTypeIndex:" + compareTypeIndex);

        String descStr = null;
        if (modeName.equals("MODE_WRINKLE")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("WrinkleResult1");
                    break;
                case 3:
                    descStr = getString("WrinkleResult2");
                    break;
                case 4:
                case 5:
                    descStr = getString("WrinkleResult3");
                    break;
            }
        } else if (modeName.equals("MODE_PORE")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("PoreResult1");
                    break;
                case 3:
                    descStr = getString("PoreResult2");
                    break;
                case 4:
                case 5:
                    descStr = getString("PoreResult3");
                    break;
            }
        } else if (modeName.equals("MODE_MELANIN")) {

            switch (level) {
                case 1:
                case 2:
                    descStr = getString("MelaninResult1");
                    break;
                case 3:
                    descStr = getString("MelaninResult2");
                    break;
                case 4:
                case 5:
                    descStr = getString("MelaninResult3");
                    break;
            }
        } else if (modeName.equals("MODE_ACNE")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("AcneResult1");
                    break;
                case 3:
                    descStr = getString("AcneResult2");
                    break;
                case 4:
                case 5:
                    descStr = getString("AcneResult3");
                    break;
            }
        } else if (modeName.equals("MODE_SENSITIVITY")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("HemoglobinResult1");
                    break;
                case 3:
                    descStr = getString("HemoglobinResult2");
                    break;
                case 4:
                case 5:
                    descStr = getString("HemoglobinResult3");
                    break;
            }
        } else if (modeName.equals("MODE_HAIR_SCALP_STATUS")) {

            Log.v("STRING_UTIL", "compareSubTypeIndex : " + compareSubTypeIndex);

            // The description key is the group name plus the one-based sub-type. compareTypeIndex
            // 1 with compareSubTypeIndex 2 gives "ScalpStatusOily3". A type outside 0..7 leaves
            // null, and a key with no resource comes back as the key text itself.
            switch (compareTypeIndex) {
                case 0:
                    descStr = getString("ScalpStatusGood" + (compareSubTypeIndex + 1));
                    break;
                case 1:
                    descStr = getString("ScalpStatusOily" + (compareSubTypeIndex + 1));
                    break;
                case 2:
                    descStr = getString("ScalpStatusSensitivity" + (compareSubTypeIndex + 1));
                    break;
                case 3:
                    descStr = getString("ScalpStatusDry" + (compareSubTypeIndex + 1));
                    break;
                case 4:
                    descStr = getString("ScalpStatusDandruff" + (compareSubTypeIndex + 1));
                    break;
                case 5:
                    descStr = getString("ScalpStatusSeborrhea" + (compareSubTypeIndex + 1));
                    break;
                case 6:
                    descStr = getString("ScalpStatusInflammation" + (compareSubTypeIndex + 1));
                    break;
                case 7:
                    descStr = getString("ScalpStatusHairLoss" + (compareSubTypeIndex + 1));
                    break;
            }

        } else if (modeName.equals("MODE_HAIR_DENSITY")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("HairDensityIntensiveCare");
                    break;
                case 3:
                    descStr = getString("HairDensityCareNeeded");
                    break;
                case 4:
                case 5:
                    descStr = getString("HairDensityGood");
                    break;
            }

        } else if (modeName.equals("MODE_HAIR_KERATIN_OF_SCALP")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("KeratinOfScalpIntensiveCare");
                    break;
                case 3:
                    descStr = getString("KeratinOfScalpCareNeeded");
                    break;
                case 4:
                case 5:
                    descStr = getString("KeratinOfScalpGood");
                    break;
            }

        } else if (modeName.equals("MODE_HAIR_EXPOSURE_OF_SCALP")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("ExposureOfScalpIntensiveCare");
                    break;
                case 3:
                    descStr = getString("ExposureOfScalpCareNeeded");
                    break;
                case 4:
                case 5:
                    descStr = getString("ExposureOfScalpGood");
                    break;
            }

        } else if (modeName.equals("MODE_HAIR_THICKNESS")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("HairThicknessIntensiveCare");
                    break;
                case 3:
                    descStr = getString("JPMHairThicknessCareNeeded");
                    break;
                case 4:
                case 5:
                    descStr = getString("JPMHairThicknessGood");
                    break;
            }

        } else if (modeName.equals("MODE_HAIR_PORE_STATUS")) {

            Log.v("MRES", "result util, compreSubTypeIndex : " + compareSubTypeIndex);


            // Same scheme as scalp status with a "HairPoreStatus" prefix. Type 4, sub 0 gives
            // "HairPoreStatusDandruff1".
            switch (compareTypeIndex) {
                case 0:
                    descStr = getString("HairPoreStatusGood" + (compareSubTypeIndex + 1));
                    break;
                case 1:
                    descStr = getString("HairPoreStatusOily" + (compareSubTypeIndex + 1));
                    break;
                case 2:
                    descStr = getString("HairPoreStatusSensitivity" + (compareSubTypeIndex + 1));
                    break;
                case 3:
                    descStr = getString("HairPoreStatusDry" + (compareSubTypeIndex + 1));
                    break;
                case 4:
                    descStr = getString("HairPoreStatusDandruff" + (compareSubTypeIndex + 1));
                    break;
                case 5:
                    descStr = getString("HairPoreStatusSeborrhea" + (compareSubTypeIndex + 1));
                    break;
                case 6:
                    descStr = getString("HairPoreStatusInflammation" + (compareSubTypeIndex + 1));
                    break;
                case 7:
                    descStr = getString("HairPoreStatusHairLoss" + (compareSubTypeIndex + 1));
                    break;
            }

        } else if (modeName.equals("MODE_HAIR_CUTICLE")) {
            // Type 0 has a single key regardless of sub-type. Other types combine both one-based
            // indices, so type 2, sub 0 gives "CuticleStatusResult3_1".
            if (compareTypeIndex != 0) {
                descStr = getString(String.format("CuticleStatusResult%d_%d", (compareTypeIndex + 1), (compareSubTypeIndex + 1)));
            } else {
                descStr = getString("CuticleStatusResult1");
            }
        }

        Log.e(TAG, "descStr:" + descStr);

        return descStr;
    }

    /**
     * Classifies skin from the stored U and T sebum readings into dry, oily or combination
     * description text. getSebumRatingText applies the same thresholds for the short label, so
     * changes to one belong in both.
     */
    public String getSebumResultDescription() {

        String resultText = null;
        // Only the U reading is checked for zero. A zero T reading with a nonzero U is still
        // classified; U=10, T=0 gives sum 10, difference 10, dry.
        if (SharedData.getInstance().getSebumUResultValue() != 0) {

            int sebumUValue = SharedData.getInstance().getSebumUResultValue();
            int sebumTValue = SharedData.getInstance().getSebumTResultValue();

            // The ranges below test the sum of the two readings, not their mean. The difference
            // tests how unequal the two are.
            int sebumSubAverageValue = sebumUValue + sebumTValue;
            int sebumMinusValue = Math.abs(sebumTValue - sebumUValue);

            // Worked cases: U=10, T=15 gives sum 25, difference 5, dry. U=60, T=80 gives sum 140,
            // difference 20, oily. U=5, T=20 falls in the dry range, but U=0 cannot reach here. A
            // sum of 31..69 or above 200 always falls through to combination.
            if (sebumSubAverageValue <= 30 && sebumSubAverageValue >= 0) {
                if (sebumMinusValue <= 50) {
                    resultText = getString("SebumDryDescription");
                } else {
                    resultText = getString("SebumCombinationDescription");
                }
            } else if (sebumSubAverageValue >= 70 && sebumSubAverageValue <= 200) {
                if (sebumMinusValue <= 50) {
                    resultText = getString("SebumOilyDescription");
                } else {
                    resultText = getString("SebumCombinationDescription");
                }
            } else {
                // Sums between the two ranges, above 200 or negative end here as combination.
                resultText = getString("SebumCombinationDescription");
            }

        } else {

            resultText = getString("ResultSebumDefault");
        }


        return resultText;
    }

    /**
     * Short-label counterpart of getSebumResultDescription, with the same zero check on the U
     * reading and the same thresholds. It returns "Dry", "Oily" or "Combination" text, or
     * "BeforeAnalysis" text.
     */
    public String getSebumRatingText() {

        String resultText = null;
        if (SharedData.getInstance().getSebumUResultValue() == 0) {


            resultText = getString("BeforeAnalysis");
        } else {

            int sebumUValue = SharedData.getInstance().getSebumUResultValue();
            int sebumTValue = SharedData.getInstance().getSebumTResultValue();

            int sebumSubAverageValue = sebumUValue + sebumTValue;
            int sebumMinusValue = Math.abs(sebumTValue - sebumUValue);

            // For example, U=90 and T=150 give sum 240, above the oily range, so the label is
            // combination even though the difference is 60.
            if (sebumSubAverageValue <= 30 && sebumSubAverageValue >= 0) {
                if (sebumMinusValue <= 50) {
                    resultText = getString("Dry");
                } else {
                    resultText = getString("Combination");
                }
            } else if (sebumSubAverageValue >= 70 && sebumSubAverageValue <= 200) {
                if (sebumMinusValue <= 50) {
                    resultText = getString("Oily");
                } else {
                    resultText = getString("Combination");
                }

            } else {
                resultText = getString("Combination");
            }

        }


        return resultText;
    }


    /**
     * Builds a resource name from a mode, a group ordinal and a zero-based index; the result
     * carries no file extension. The group selects a CompareStatusTypeNormal constant where the
     * mode uses one.
     */
    private String getCompareImageName(String modeName, int groupIndex, int compareIndex) {
        String formatStr = null;

        // Pore status has its own prefixes. Keratin and exposure ignore groupIndex entirely. Every
        // other mode, scalp status included, uses the scalp-status prefixes in the else branch.
        if (modeName.equalsIgnoreCase("MODE_HAIR_PORE_STATUS")) {
            ResultStringUtil.CompareStatusTypeNormal compareStatusTypeNormal = ResultStringUtil.CompareStatusTypeNormal.values()[groupIndex];

            switch (compareStatusTypeNormal) {
                case GOOD:
                    formatStr = "hair_sample_hair_pore_status_good_%d";
                    break;
                case OILY:
                    formatStr = "hair_sample_hair_pore_status_oily_%d";
                    break;
                case SENSITIVITY:
                    formatStr = "hair_sample_hair_pore_status_sensitive_%d";
                    break;
                case DRY:
                    formatStr = "hair_sample_hair_pore_status_dry_%d";
                    break;
                case DANDRUFF:
                    formatStr = "hair_sample_hair_pore_status_dandruff_%d";
                    break;
                case SEBORRHEA:
                    formatStr = "hair_sample_hair_pore_status_seborrhea_%d";
                    break;
                case INFLAMMATION:
                    formatStr = "hair_sample_hair_pore_status_inflammatory_%d";
                    break;
                case HAIR_LOSS:
                    formatStr = "hair_sample_hair_pore_status_hair_sample_loss_%d";
                    break;
            }

        } else if (modeName.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")) {
            // A keratin index of 2 yields "hair_sample_keratin_of_scalp_dandruff_3".
            formatStr = "hair_sample_keratin_of_scalp_dandruff_%d";
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")) {
            formatStr = "hair_sample_exposure_of_scalps_vessel_sensitivity_%d";
        } else {
            ResultStringUtil.CompareStatusTypeNormal compareStatusTypeNormal = ResultStringUtil.CompareStatusTypeNormal.values()[groupIndex];

            switch (compareStatusTypeNormal) {
                case GOOD:
                    formatStr = "hair_sample_scalp_status_good_%d";
                    break;
                case OILY:
                    formatStr = "hair_sample_scalp_status_oily_%d";
                    break;
                case SENSITIVITY:
                    formatStr = "hair_sample_scalp_status_sensitive_%d";
                    break;
                case DRY:
                    formatStr = "hair_sample_scalp_status_dry_%d";
                    break;
                case DANDRUFF:
                    formatStr = "hair_sample_scalp_status_dandruff_%d";
                    break;
                case SEBORRHEA:
                    formatStr = "hair_sample_scalp_status_seborrhea_%d";
                    break;
                case INFLAMMATION:
                    formatStr = "hair_sample_scalp_status_inflammatory_%d";
                    break;
                case HAIR_LOSS:
                    formatStr = "hair_sample_scalp_status_hair_loss_%d";
                    break;

            }
        }

        // The stored index is zero-based and image names start at 1, hence the +1. For example,
        // the OILY group with index 0 under pore status gives
        // "hair_sample_hair_pore_status_oily_1".
        return String.format(formatStr, compareIndex + 1);
    }

    /**
     * Unlike getCompareImageName, sub is used as given because getCompareImage has already made it
     * one-based. SLIGHTLY with sub 2 gives "hair_sample_cuticle_status_slightly_damaged_2".
     */
    private String getCompareImageNameCuticle(ResultStringUtil.CompareStatusTypeCuticle type, int sub) {
        String formatStr = null;

        switch (type) {
            case GOOD:
                formatStr = "hair_sample_cuticle_status_good_%d";
                break;
            case SLIGHTLY:
                formatStr = "hair_sample_cuticle_status_slightly_damaged_%d";
                break;
            case DAMAGED:
                formatStr = "hair_sample_cuticle_status_damaged_%d";
                break;
            case EXTREMELY:
                formatStr = "hair_sample_cuticle_status_extremely_damaged_%d";
                break;
            case TRICHOCLASIA:
                formatStr = "hair_sample_cuticle_status_trchoclasia_split_%d";
                break;
        }

        return String.format(formatStr, sub);
    }


    /**
     * Builds the hair-loss guide image name from a type code, a one-based level and the view. The
     * ".png" suffix is included, unlike the sample-image names.
     */
    public String getHairLossGuideImageName(ResultStringUtil.HairLossType hairLossType, int level, boolean front) {

        String frontStr = null;
        if (front)
            frontStr = "front";
        else
            frontStr = "temporal";

        String typeStr = null;

        switch (hairLossType) {
            case COMPLEX_TYPE:
                typeStr = "tc";
                break;
            case U_TYPE:
                typeStr = "tu";
                break;
            case O_TYPE:
                typeStr = "to";
                break;
            case M_TYPE:
                typeStr = "tm";
                break;
            case WOMAN_TYPE:
                typeStr = "tw";
                break;
        }

        // For example, M_TYPE, level 3, front gives "loss_tm_3_front.png"; the same call with
        // front false gives "loss_tm_3_temporal.png".
        String result = String.format("loss_%s_%d_%s.png", typeStr, level, frontStr);

        return result;
    }


}
