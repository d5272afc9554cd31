/*
 * Turns analysis scores into display titles and descriptions drawn from the app's string
 * resources. Most scores first become a level, through SkinDefineData when the age argument is 100
 * and through HairConverter otherwise. Level-based texts mostly group levels 1–2, 3 and 4–5, and
 * other levels fall to a default text, an empty string or null depending on the method. Sebum
 * results skip levels and compare the sum and gap of two zone scores. Scalp, hair pore and cuticle
 * descriptions build a resource name from two indices and resolve it at run time, and every lookup
 * goes through the Context held since construction.
 */
package com.talvatia.lite.ui.algorithm;

import android.content.Context;
import android.content.res.Resources;

import com.talvatia.lite.base.HydrateUtil;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.utils.Log;

/**
 * 분석 결과에 따라서 제목 및 설명 문구를 구하는 함수를 모아 놓은 유틸리티.
 */

public class ResultStringUtil {

    private static final String TAG = "ResultStringUtil";

    /**
     * getHairLossTypeString picks a constant with values()[loss_type], so the order of these
     * constants defines which index means which type and reordering them changes the text shown
     * for each index.
     */
    public enum HairLossType {
        M_TYPE,
        O_TYPE,
        U_TYPE,
        COMPLEX_TYPE,
        WOMAN_TYPE
    }

    /**
     * The ordinals 0 to 7 follow the same order as the compareMainIndex cases in
     * getResultBodyByCompareIndex, where 0 becomes "Good" and 7 becomes "HairLoss".
     */
    public enum CompareStatusTypeNormal{ GOOD, OILY, SENSITIVITY, DRY, DANDRUFF, SEBORRHEA, INFLAMMATION, HAIR_LOSS }
    public enum CompareStatusTypeCuticle { GOOD, SLIGHTLY, DAMAGED, EXTREMELY, TRICHOCLASIA }

    /**
     * Every string lookup in this class goes through this context, so it must be non-null before
     * any method runs or the getString calls throw NullPointerException.
     */
    private Context mContext;

    public ResultStringUtil(Context context) {
        mContext = context;
    }

    /**
     * Short title for a skin or hair score, produced by turning the score into a level and then
     * into one of the shared level titles.
     */
    public String getResultTitle(String strUnit, int resultValue, int age, int gender) {

        int level;

        // A zero or negative score returns the not-yet-analysed title before any level lookup
        // happens.
        if (resultValue <= 0 ) {
            return mContext.getString(R.string.BeforeAnalysis);
        }

        // An age of exactly 100 selects the skin table, keyed by unit and gender; any other value
        // takes the hair score path through HairConverter, and the unit is then ignored.
        if (age == 100) {
            level = SkinDefineData.getSkinLevel(strUnit, resultValue, gender);
        } else {
            level = HairConverter.getLevelFromScore(resultValue);
        }

        String strResultText = getResultTitleByLevel(level);

        Log.v("TITLE", "level : " + level + ", title : " + strResultText);
        return strResultText;
    }

    public String getResultTitleElasticity(int resultValue, int gender, int age) {
        int level;

        // Holds the score scaled by (170 − 2·age)/100 and then by 0.85, truncated by the int cast;
        // a score of 60 at age 30 gives 60 × 1.1 × 0.85 = 56.1, stored as 56. The factor reaches
        // zero at age 85 and turns negative beyond it.
        int elasticity;

        // 나이에 따라 보정한 탄력 값으로 단계를 구한다
        elasticity = (int)(resultValue * ((170.0 - age * 2)/100.0) * 0.85);

        // The level comes from the elasticity table using the age-adjusted value, not the raw
        // score.
        level = SkinDefineData.getSkinLevel("MODE_ELASTICITY", elasticity, gender);

        // Only the raw score is checked here, and a non-positive score gives an empty title rather
        // than the not-yet-analysed text the other title methods return.
        if (resultValue <= 0) {
            return "";
        }

        HydrateUtil.getElasticy(resultValue, age);

        String strResultText = "";

        // Levels 1–2 and 4–5 each share one text; a level outside 1–5 falls through to return
        // null.
        switch (level) {

            case 1:
            case 2:
                strResultText = mContext.getString(R.string.ElasticityLow);
                return strResultText;

            case 3:
                strResultText = mContext.getString(R.string.Normal);
                return strResultText;

            case 4:
            case 5:
                strResultText= mContext.getString(R.string.ElasticityHigh);
                return strResultText;
        }

        return null;
    }

    public String getResultTitleHydration(int hydrationResult, int gender) {
        int level = SkinDefineData.getSkinLevel("MODE_HYDRATION", hydrationResult, gender);

        Log.v("TITLE","level : "+level);

        // The level above is computed even for a non-positive reading, but only a positive reading
        // reaches the switch.
        if (hydrationResult <= 0 ) {
            return mContext.getString(R.string.BeforeAnalysis);
        }

        String strResultText = "";

        // Dry for levels 1–2, normal for 3, moist for 4–5; any other level returns null.
        switch (level) {

            case 1:
            case 2:
                strResultText = mContext.getString(R.string.HydrationDry);
                return strResultText;
            case 3:
                strResultText = mContext.getString(R.string.Normal);
                return strResultText;
            case 4:
            case 5:
                strResultText= mContext.getString(R.string.HydrationMoist);
                return strResultText;
        }

        return null;
    }

    public String getResultTitleSebum(int resultSebumT, int resultSebumU) {

        String strResultText = "";

        // A zero sum is the only case treated as not yet analysed; a negative sum misses both
        // ranges below and ends as Combination.
        int totalValue = resultSebumT + resultSebumU;
        if (totalValue == 0) {
            return mContext.getString(R.string.BeforeAnalysis);
        }

        // The gap between the two zone scores decides between a uniform type and Combination: T 10
        // and U 15 give sum 25 and gap 5, hence Dry, while T 10 and U 70 give sum 80 and gap 60,
        // hence Combination.
        int forehead = resultSebumU - resultSebumT;
        int abs = Math.abs(forehead);

        if (totalValue <= 30 && totalValue >= 0) {
            if (abs <= 50) {
                strResultText = mContext.getString(R.string.Dry);
                return strResultText;
            } else {
                strResultText = mContext.getString(R.string.Combination);
                return strResultText;
            }
        } else if (totalValue >= 70 && totalValue <= 200) {
            if (abs <= 50) {
                strResultText = mContext.getString(R.string.Oily);
                return strResultText;
            } else {
                strResultText = mContext.getString(R.string.Combination);
                return strResultText;
            }
        } else {
            // Sums from 31 to 69 and above 200 land here whatever the gap, so a sum of 50 always
            // reads as Combination.
            strResultText = mContext.getString(R.string.Combination);
            return strResultText;
        }
    }

    public String getResultTitleHairLoss(int resultHairLossIntTyoe) {

        // The incoming class index is lowered by one before conversion, so an index of 1 is passed
        // as 0.
        int level = HairConverter.getLevelHairLoss(resultHairLossIntTyoe - 1);
        String strResultText = getResultTitleByLevel(level);

        Log.v("HL","classIndex : "+ resultHairLossIntTyoe + ", level : "+level+", str : "+strResultText);

        return strResultText;
    }

    public String getResultBodyHydration(int resultValue, int age) {
        int level = SkinDefineData.getSkinLevel("MODE_HYDRATION", resultValue, age);

        // Only exactly zero selects the default text; negative readings still go through the level
        // switch, and levels 4, 5 and any level outside 1–3 share HydrationResult3.
        if (resultValue != 0) {
            switch (level) {
                case 1:
                case 2:
                    return mContext.getString(R.string.HydrationResult1);
                case 3:
                    return mContext.getString(R.string.HydrationResult2);
                default:
                    return mContext.getString(R.string.HydrationResult3);
            }
        } else {
            return mContext.getString(R.string.ResultMoistureDefault);
        }
    }

    public String getResultBodyElasticity(int resultValue, int gender, int age) {
		// Applies the same age scaling as getResultTitleElasticity and overwrites the parameter,
		// so the level below is taken from the adjusted value.
		resultValue = (int)(resultValue * ((170.0 - age * 2)/100.0) * 0.85);

        int level = SkinDefineData.getSkinLevel("MODE_HYDRATION", resultValue, gender);

        // There is no zero check here; any level outside 1–5 yields an empty string.
        switch (level) {
            case 1:
            case 2:
                return mContext.getString(R.string.ElasticityResult1);
            case 3:
                return mContext.getString(R.string.ElasticityResult2);
            case 4:
            case 5:
                return mContext.getString(R.string.ElasticityResult3);
            default:
                return "";
        }
    }

    public String getResultBody(String unit, int resultValue, int age, int gender) {
        int level;
        // Same mode switch as getResultTitle, with age 100 meaning the skin table; the unit then
        // selects which description family getResultBodyByLevel uses.
        if( age == 100 ) {
            level = SkinDefineData.getSkinLevel( unit, resultValue, gender );
        }else{
            level = HairConverter.getLevelFromScore(resultValue);
        }

        Log.v("PP","name : "+unit+", value : "+resultValue+", mode : "+age+", skinType : "+gender+", level : "+level);
        String strResultText = getResultBodyByLevel(unit, level);

        return strResultText;
    }

    /**
     * Builds one display line from the hair loss type index and a zero-based class index.
     */
    public String getHairLossTypeString(int loss_type, int class_type) {
        StringBuilder builder = new StringBuilder();

        // loss_type indexes HairLossType.values() directly, so it must lie between 0 and 4; any
        // other value throws ArrayIndexOutOfBoundsException.
        switch (HairLossType.values()[loss_type]) {
            case COMPLEX_TYPE:
                builder.append(mContext.getString(R.string.HairTypeComplex));
                break;
            case U_TYPE:
                builder.append(mContext.getString(R.string.HairTypeU));
                break;
            case O_TYPE:
                builder.append(mContext.getString(R.string.HairTypeO));
                break;
            case M_TYPE:
                builder.append(mContext.getString(R.string.HairTypeM));
                break;
            case WOMAN_TYPE:
                builder.append(mContext.getString(R.string.HairTypeWoman));
                break;
        }

        // The result reads as type, " | ", the Class text, a Roman numeral and a description in
        // parentheses; loss_type 0 with class_type 2 gives the M-type text, "III" and the class 3
        // description.
        builder.append(" | ");

        builder.append(mContext.getString(R.string.Class) + " ");
        builder.append(getHairLossClassTxt(class_type));
        builder.append(" (");
        // class_type is zero-based, so it is shifted to 1–7 to pick the description; a negative
        // class shows "None" followed by empty parentheses, since no case matches.
        switch (class_type + 1) {
            case 1:
                builder.append(mContext.getString(R.string.JPMClass1Desc));
                break;
            case 2:
                builder.append(mContext.getString(R.string.Class2Desc));
                break;
            case 3:
                builder.append(mContext.getString(R.string.Class3Desc));
                break;
            case 4:
                builder.append(mContext.getString(R.string.Class4Desc));
                break;
            case 5:
                builder.append(mContext.getString(R.string.Class5Desc));
                break;
            case 6:
                builder.append(mContext.getString(R.string.Class6Desc));
                break;
            case 7:
                builder.append(mContext.getString(R.string.Class7Desc));
                break;
        }
        builder.append(")");

        return builder.toString();
    }

    public String getResultBodySebum(int scoreT, int scoreU) {
        int totalValue = scoreT + scoreU;
        int forehead = scoreU - scoreT;
        int abs = Math.abs(forehead);

        // Uses the same 30, 70 and 200 sum bounds and gap limit of 50 as the title variant, but
        // returns description texts and treats a zero sum as the default description.
        if (totalValue == 0) {
            return mContext.getString(R.string.ResultSebumDefault);
        }

        if (totalValue <= 30 && totalValue > 0) {
            if (abs <= 50) {
                return mContext.getString(R.string.SebumDryDescription);
            } else {
                return mContext.getString(R.string.SebumCombinationDescription);
            }
        } else if (totalValue >= 70 && totalValue <= 200) {
            if (abs <= 50) {
                return mContext.getString(R.string.SebumOilyDescription);
            } else {
                return mContext.getString(R.string.SebumCombinationDescription);
            }
        } else {
            return mContext.getString(R.string.SebumCombinationDescription);
        }
    }

    /**
     * Chooses a description from a main and a sub index rather than from a level, resolving the
     * resource by name for scalp, hair pore and cuticle units.
     */
    public String getResultBodyByCompareIndex(String strUnit, int resultValue, int compareMainIndex, int compareSubIndex) {
        Log.v("INDEX","mode : "+strUnit+", value : "+resultValue+", main : "+compareMainIndex+", sub : "+compareSubIndex);
        // Units are compared with equals, so the full name must match exactly; any other unit
        // reaches the final branch and returns null.
        if( strUnit.equals("MODE_HAIR_SCALP_STATUS") ) {
            if (resultValue <= 0) {
                return mContext.getString(R.string.ScalpStatusDefault);
            }

            String compareStatus = "";
            // Maps the main index to the word used in resource names; an index outside 0–7 leaves
            // the word empty, so the name becomes ScalpStatus followed only by a number.
            switch (compareMainIndex) {
                case 0:
                    compareStatus = "Good";
                    break;
                case 1:
                    compareStatus = "Oily";
                    break;
                case 2:
                    compareStatus = "Sensitivity";
                    break;
                case 3:
                    compareStatus = "Dry";
                    break;
                case 4:
                    compareStatus = "Dandruff";
                    break;
                case 5:
                    compareStatus = "Seborrhea";
                    break;
                case 6:
                    compareStatus = "Inflammation";
                    break;
                case 7:
                    compareStatus = "HairLoss";
                    break;
            }

            Resources r = mContext.getResources();
            // The name is assembled at run time, for example main 1 and sub 0 give
            // ScalpStatusOily1; the sub index is zero-based, hence the +1.
            String stringId = "ScalpStatus" + compareStatus + (compareSubIndex + 1);
            // getIdentifier returns 0 when no string of that name exists in the package, and
            // getString(0) then throws Resources.NotFoundException, so every main and sub pair
            // passed in needs a matching resource.
            int resId = r.getIdentifier(stringId, "string", mContext.getPackageName());
            String string = mContext.getString(resId);
            Log.v("MRES","stringId : "+stringId+", resId : "+resId+", string : "+string);
            return string;
        }else if( strUnit.equals("MODE_HAIR_PORE_STATUS") ) {
            Log.v("INDEX","find hair pore.. value : "+resultValue);
            if (resultValue <= 0) {
                return mContext.getString(R.string.HairPoreStatusDefault);
            }

            String compareStatus = "";
            switch (compareMainIndex) {
                case 0:
                    compareStatus = "Good";
                    break;
                case 1:
                    compareStatus = "Oily";
                    break;
                case 2:
                    compareStatus = "Sensitivity";
                    break;
                case 3:
                    compareStatus = "Dry";
                    break;
                case 4:
                    compareStatus = "Dandruff";
                    break;
                case 5:
                    compareStatus = "Seborrhea";
                    break;
                case 6:
                    compareStatus = "Inflammation";
                    break;
                case 7:
                    compareStatus = "HairLoss";
                    break;
            }

            Resources r = mContext.getResources();
            // Same naming scheme with the HairPoreStatus prefix, so main 3 and sub 1 give
            // HairPoreStatusDry2.
            String stringId = "HairPoreStatus" + compareStatus + (compareSubIndex + 1);
            int resId = r.getIdentifier(stringId, "string", mContext.getPackageName());
            String string = mContext.getString(resId);
            Log.v("MRES","stringId : "+stringId+", resId : "+resId+", string : "+string);
            return string;
        }else if( strUnit.equals("MODE_HAIR_CUTICLE") ) {
            if (resultValue <= 0) {
                return mContext.getString(R.string.CuticleStatusDefault);
            }

            // Main index 0 has one fixed text whatever the sub index is.
            if (compareMainIndex == 0) {
                return mContext.getString(R.string.CuticleStatusResult1);
            } else {
                Log.v("CU","compareMainIndex : "+compareMainIndex+", compareSubIndex : "+compareSubIndex);
                int resId = 0;
                // Only main 3 with sub 2 or 3 uses the JPM-prefixed names, such as
                // JPMCuticleStatusResult4_3; every other pair follows
                // CuticleStatusResult(main+1)_(sub+1), so main 2 and sub 0 give
                // CuticleStatusResult3_1.
                if( compareMainIndex == 3 && (compareSubIndex == 2 || compareSubIndex == 3) ){
                    resId = mContext.getResources().getIdentifier(String.format("JPMCuticleStatusResult%d_%d", (compareMainIndex + 1), (compareSubIndex + 1)), "string", mContext.getPackageName());
                }else{
                    resId = mContext.getResources().getIdentifier(String.format("CuticleStatusResult%d_%d", (compareMainIndex + 1), (compareSubIndex + 1)), "string", mContext.getPackageName());
                }
                return mContext.getString(resId);
            }
        }else{
            // Callers must handle a null description for units outside the three handled here.
            String desc = null;

            System.out.println("desc: " + desc);
            return desc;
        }
    }

    /**
     * Maps a level to a longer description for the skin or hair measurement named by strUnit.
     */
    public String getResultBodyByLevel(String strUnit, int level) {
        String desc = null;

        // Units are matched with contains in this order and the first match wins, so a unit
        // holding several of these keys gets the earliest family.
        if( strUnit.contains("MODE_WRINKLE")) {
            switch (level) {
                // Written first but still only taken for levels other than 1–5, such as 0; the
                // same holds for every family below.
                default:
                    desc = mContext.getString(R.string.WrinkleResultDefault);
                    break;
                case 1:
                case 2:
                    desc = mContext.getString(R.string.WrinkleResult1);
                    break;
                case 3:
                    desc = mContext.getString(R.string.WrinkleResult2);
                    break;
                case 4:
                case 5:
                    desc = mContext.getString(R.string.WrinkleResult3);
                    break;
            }
        }else if( strUnit.contains("MODE_PORE")) {
            switch (level) {
                default:
                    desc = mContext.getString(R.string.ResultPoreDefault);
                    break;
                case 1:
                case 2:
                    desc = mContext.getString(R.string.PoreResult1);
                    break;
                case 3:
                    desc = mContext.getString(R.string.PoreResult2);
                    break;
                case 4:
                case 5:
                    desc = mContext.getString(R.string.PoreResult3);
                    break;
            }
        }else if( strUnit.contains("MODE_MELANIN")) {
            switch (level) {
                default:
                    desc = mContext.getString(R.string.MelaninResultDefault);
                    break;
                case 1:
                case 2:
                    desc = mContext.getString(R.string.MelaninResult1);
                    break;
                case 3:
                    desc = mContext.getString(R.string.MelaninResult2);
                    break;
                case 4:
                case 5:
                    desc = mContext.getString(R.string.MelaninResult3);
                    break;
            }
        }else if( strUnit.contains("MODE_ACNE")) {
            switch (level) {
                default:
                    desc = mContext.getString(R.string.AcneResultDefault);
                    break;
                case 1:
                case 2:
                    desc = mContext.getString(R.string.AcneResult1);
                    break;
                case 3:
                    desc = mContext.getString(R.string.AcneResult2);
                    break;
                case 4:
                case 5:
                    desc = mContext.getString(R.string.AcneResult3);
                    break;
            }
        }else if( strUnit.contains("MODE_SENSITIVITY")) {
            switch (level) {
                default:
                    desc = mContext.getString(R.string.HemoglobinResultDefault);
                    break;
                case 1:
                case 2:
                    desc = mContext.getString(R.string.HemoglobinResult1);
                    break;
                case 3:
                    desc = mContext.getString(R.string.HemoglobinResult2);
                    break;
                case 4:
                case 5:
                    desc = mContext.getString(R.string.HemoglobinResult3);
                    break;
            }
        }else if( strUnit.contains("MODE_HAIR_DENSITY")) {
            switch (level) {
                default: desc = mContext.getString(R.string.JPMHairDensityDefault); break;
                case 1:
                case 2: desc = mContext.getString(R.string.HairDensityIntensiveCare); break;
                case 3: desc = mContext.getString(R.string.HairDensityCareNeeded); break;
                case 4:
                case 5: desc = mContext.getString(R.string.HairDensityGood); break;
            }
        }else if( strUnit.contains("MODE_HAIR_KERATIN_OF_SCALP")) {
            switch (level) {
                default: desc = mContext.getString(R.string.KeratinOfScalpDefault); break;
                case 1:
                case 2: desc = mContext.getString(R.string.KeratinOfScalpIntensiveCare); break;
                case 3: desc = mContext.getString(R.string.KeratinOfScalpCareNeeded); break;
                case 4:
                case 5: desc = mContext.getString(R.string.KeratinOfScalpGood); break;
            }
        }else if( strUnit.contains("MODE_HAIR_EXPOSURE_OF_SCALP")) {
            switch (level) {
                default: desc = mContext.getString(R.string.ExposureOfScalpDefault); break;
                case 1:
                case 2: desc = mContext.getString(R.string.ExposureOfScalpIntensiveCare); break;
                case 3: desc = mContext.getString(R.string.ExposureOfScalpCareNeeded); break;
                case 4:
                case 5: desc = mContext.getString(R.string.ExposureOfScalpGood); break;
            }
        }else if( strUnit.contains("MODE_HAIR_THICKNESS")) {
            switch (level) {
                default: desc = mContext.getString(R.string.HairThicknessDefault); break;
                case 1:
                case 2: desc = mContext.getString(R.string.HairThicknessIntensiveCare); break;
                case 3: desc = mContext.getString(R.string.JPMHairThicknessCareNeeded); break;
                case 4:
                case 5: desc = mContext.getString(R.string.JPMHairThicknessGood); break;
            }
        }else if( strUnit.contains("MODE_HAIR_LOSS")) {
            // Hair loss is the only family with a separate text for each of the five levels.
            switch (level) {
                default: desc = mContext.getString(R.string.HairLossDefault); break;
                case 1: desc = mContext.getString(R.string.HairLossLevel1); break;
                case 2: desc = mContext.getString(R.string.HairLossLevel2); break;
                case 3: desc = mContext.getString(R.string.HairLossLevel3); break;
                case 4: desc = mContext.getString(R.string.HairLossLevel4); break;
                case 5: desc = mContext.getString(R.string.HairLossLevel5); break;
            }
        }else{
            // A unit matching none of the keys returns null.
            desc = null;
            System.out.println("desc: " + desc);
        }
        return desc;
    }

    private String getResultTitleByLevel(int level) {
        String strResultText = null;

        // Level 0 means not yet analysed; any level outside 0–5 returns null.
        switch (level) {
            case 0:
                strResultText = mContext.getString(R.string.BeforeAnalysis);
                break;
            case 1:
            case 2:
                strResultText = mContext.getString(R.string.LevelIntensiveCare);
                break;
            case 3:
                strResultText = mContext.getString(R.string.LevelCareNeeded);
                break;
            case 4:
            case 5:
                strResultText = mContext.getString(R.string.JPMLevelGood);
                break;
        }

        return strResultText;
    }

    /**
     * Converts a zero-based class index to a Roman numeral, 0 to "I" up to 6 to "VII"; negatives
     * give "None" and values above 6 give null.
     */
    private String getHairLossClassTxt(int class_type) {
        if( class_type < 0 )
            return "None";

        String desc = null;
        switch (class_type) {
            case 0:
                desc = "I";
                break;
            case 1:
                desc = "II";
                break;
            case 2:
                desc = "III";
                break;
            case 3:
                desc = "IV";
                break;
            case 4:
                desc = "V";
                break;
            case 5:
                desc = "VI";
                break;
            case 6:
                desc = "VII";
                break;
        }
        return desc;
    }
}
