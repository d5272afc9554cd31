/*
 * Builds an HTML report of one skin or hair diagnosis in the app's HTML folder. The static
 * exportHtmlFile stores the Context and calls the instance method of the same name. That method
 * copies the template text assets to the folder, reads them back, sizes an HtmlGenerator from a
 * page count, adds a cover page and then one body page per measured item, and saves. Every reading
 * comes from the SharedData singleton, and every label is a string resource looked up by name
 * through getString. The page-count helpers must skip the same items the body-page builders skip.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.html.HtmlDiagInfo;
import com.talvatia.lite.html.HtmlGenerator;
import com.talvatia.lite.html.HtmlHairCoverInfo;
import com.talvatia.lite.html.HtmlSkinCoverInfo;
import com.talvatia.lite.html.HtmlUtil;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CoverPageFactory {
    /**
     * Static so the static entry point can hand it to the shared instance. getString, asset access
     * and every ResultUtil or SkinDefineData call read it, so instance methods work only after
     * exportHtmlFile has assigned it. Each export replaces it.
     */
    private static Context mContext;
    /**
     * Created lazily on the first export and reused after that. It keeps no per-export data,
     * because everything per export lives in local variables and SharedData.
     */
    private static CoverPageFactory mFactory;
    
    /**
     * Private so that instances come only from the static exportHtmlFile.
     */
    private CoverPageFactory() { }
    
    /**
     * Looks a string resource up by its name at runtime instead of by a compiled R id, so callers
     * pass plain names such as "Hydration". If no string has that name, getIdentifier returns 0
     * and Resources.getString throws NotFoundException. The catch then logs it and returns the key
     * itself, so a missing resource shows up in the report as its raw name instead of stopping the
     * export.
     */
    private String getString(String key) {
        try {
            Resources res = mContext.getResources();
            Log.v("STRING", "key : " + key);
            int resId = res.getIdentifier(key, "string", mContext.getPackageName());
            String result = res.getString(resId);
            Log.v("STRING", "key : " + key + ", result : " + result);
            return result;
        }
        catch (Exception ex) {
            Log.e("STRING", ex.toString(), ex);
            // Returning the key, not null, keeps every map value and string concatenation below
            // free of null from this source.
            return key;
        }
    }
    
    /**
     * Entry point. The order matters: the factory must exist, then mContext must be set, and only
     * then can the instance method run. The date only has its underscores turned into hyphens,
     * e.g. "12_34" becomes "12-34". replaceAll treats "_" as a literal character, so no other part
     * of the date changes. The generator returned by the instance method is discarded.
     */
    public static void exportHtmlFile(Context context, String type, JSONObject customer, 
            String date, int diagnosisType) {
        if (mFactory == null) {
            mFactory = new CoverPageFactory();
        }
        mContext = context;
        // Only this normalized date reaches the cover pages, as the "<$diagnosis-date$>" value.
        String realDate = date.replaceAll("_", "-");
        mFactory.exportHtmlFile(type, customer, realDate, diagnosisType);
    }

    /**
     * Runs one whole export: template copy, template read, generator setup, cover, body pages,
     * save. diagnosisType 0 selects the skin templates and builders, and 1 selects the hair
     * (Hair2) ones. It returns the generator after saveFile.
     */
    private HtmlGenerator exportHtmlFile(String type, JSONObject customer, String date, int diagnosisType) {
        HtmlGenerator generator = null;
        File outputDir = new File(Define.HTML_FOLDER());
        // The return value of mkdirs is ignored. It is false when the folder already exists, which
        // is the normal case on every export after the first.
        outputDir.mkdirs();
        
        AssetManager am = mContext.getAssets();
        // Every name here is copied on every export, whatever the diagnosis type. The names must
        // match both the asset files under "html/" and the names read back below.
        String[] modeArr = {
                "detail_page.txt",
                "image_list_page.txt",
                "skin_style.txt",
                "skin_cover.txt",
                "hair_style.txt",
                "hair_cover.txt",
                "hair3_cover.txt",
                "detail_page_two_part.txt"
        };

        // Each template is copied on its own. An IOException, such as a missing asset, is logged
        // and the loop moves on. The output file is created only after am.open succeeds, so a copy
        // left by an earlier export stays in place when the asset can't be opened.
        for (String mode : modeArr) {
            InputStream is = null;
            try {
                is = am.open("html/" + mode);
                FileOutputStream fos = new FileOutputStream(new File(Define.HTML_FOLDER(), mode));
                Utils.fileCopy(is, fos);
            }
            catch (IOException ex) {
                Log.e("COVER", ex.toString(), ex);
            }
        }

        String detailPageStr = null;
        String hairStylePageStr = null;
        String hairCoverPageStr = null;
        String imageListPageStr = null;
        String twoPartDetailPageStr = null;

        // Templates are read from the copies in HTML_FOLDER, not from the assets, so the text used
        // is whatever the copy step left on disk. The three templates here are used by both
        // diagnosis types.
        detailPageStr = Utils.readFileAsString(new File(Define.HTML_FOLDER(), "detail_page.txt").getPath());
        imageListPageStr = Utils.readFileAsString(new File(Define.HTML_FOLDER(), "image_list_page.txt").getPath());
        twoPartDetailPageStr = Utils.readFileAsString(new File(Define.HTML_FOLDER(), "detail_page_two_part.txt").getPath());
        Log.v("HTML", "twoPartDetailPageStr : " + twoPartDetailPageStr);

        // 0 = skin, 1 = hair
        switch (diagnosisType) {
        case 0:
            hairStylePageStr = Utils.readFileAsString(new File(Define.HTML_FOLDER(), "skin_style.txt").getPath());
            hairCoverPageStr = Utils.readFileAsString(new File(Define.HTML_FOLDER(), "skin_cover.txt").getPath());
            break;
        case 1:
            hairStylePageStr = Utils.readFileAsString(new File(Define.HTML_FOLDER(), "hair_style.txt").getPath());
            hairCoverPageStr = Utils.readFileAsString(new File(Define.HTML_FOLDER(), "hair_cover.txt").getPath());
            break;
        }

        switch (diagnosisType) {
        case 0:
            // The last argument is the total page count: body pages plus one for the cover. For
            // example, if only hydration and pore were measured, getSkinTotalPageSize returns 2
            // and the generator is told 3. The cover is built before the body pages, which is the
            // order in which they are handed to the generator.
            generator = new HtmlGenerator(mContext, type, hairStylePageStr, hairCoverPageStr, detailPageStr, twoPartDetailPageStr, imageListPageStr, getSkinTotalPageSize() + 1);
            buildSkinCoverPage(generator, customer, date);
            buildSkinDiagPage(generator, customer);
            break;
        case 1:
            Log.v("HTML", "export hair2");
            // Same setup for hair, sized by getHair2TotalPageSize, which counts one page for each
            // of the eight modes in buildHair2DiagPage that has a nonzero reading.
            generator = new HtmlGenerator(mContext, type, hairStylePageStr, hairCoverPageStr, detailPageStr, twoPartDetailPageStr, imageListPageStr, getHair2TotalPageSize() + 1);
            buildHair2CoverPage(generator, customer, date);
            buildHair2DiagPage(generator, customer);
            break;
        }
 
        // Called once, after the cover and every body page have been added to the generator.
        generator.saveFile();

        return generator;
    }
    
    /**
     * Collects the skin cover text into a map from template tokens, such as "<$customer-name$>",
     * or plain keys, such as "hydration_text", to display strings. It adds the two embedded images
     * and the raw readings, and hands the lot to the generator as an HtmlSkinCoverInfo.
     */
    private void buildSkinCoverPage(HtmlGenerator generator, JSONObject customer, String date) {
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("<$html-title$>", getString("app_name"));
        // The heading text depends on the app mode: the app name in SOLUTIONIST mode, otherwise
        // the "SkinWizard" resource.
        if (SharedData.getInstance().getAppMode() == SharedData.AppMode.SOLUTIONIST) {
            dataMap.put("<$skin-solutionist$>", getString("app_name"));
        } else {
            dataMap.put("<$skin-solutionist$>", getString("SkinWizard"));
        }
        dataMap.put("<$summary-title$>", getString("Summary"));

        dataMap.put("<$name-label$>", getString("Name") + ":");
        dataMap.put("<$age-label$>", getString("Age") + ":");
        dataMap.put("<$gender-label$>", getString("Gender") + ":");
        dataMap.put("<$date-label$>", getString("Date") + ":");

        // "Guest" stays the name when customer is null, or when JSONObject.getString throws
        // because the "name" key is missing. In that case the exception is printed and the default
        // is kept.
        String name = "Guest";
        if (customer != null) {
            try {
                name = customer.getString("name");
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        // Age and gender come from SharedData, not from the customer JSON. Any gender value other
        // than "gender_male", including an empty one, is labelled with the female text.
        int age = SharedData.getInstance().getAgeValue();
        String gender = SharedData.getInstance().getUserGender().equals("gender_male") ? 
                getString("GenderMale") : getString("GenderFemale");

        dataMap.put("<$customer-name$>", name);
        dataMap.put("<$customer-age$>", String.valueOf(age));
        dataMap.put("<$customer-gender$>", gender);
        dataMap.put("<$diagnosis-date$>", date);
        
        // Used below only to embed the customer's image through getUserImageBase64(customer).
        ResultUtil resultUtil = new ResultUtil(mContext);

        dataMap.put("hydration_text", getString("Hydration"));
        dataMap.put("elasticity_text", getString("Elasticity"));
        dataMap.put("none", getString("None"));

        dataMap.put("<$hydration-label$>", getString("Hydration") + " : ");
        dataMap.put("<$elasticity-label$>", getString("Elasticity") + " : ");
        // Each of these helpers reads SharedData again itself, so they always agree with the raw
        // values passed to HtmlSkinCoverInfo further down.
        dataMap.put("<$hydration-result-label$>", getHydrationResultText());
        dataMap.put("<$elasticity-result-label$>", getElasticityResultText());
        dataMap.put("hydration_only_desc", getHydSummaryDescriptionResultText());
        dataMap.put("elasticity_only_desc", getElaSummaryDescriptionResultText());
        
        // sebum -------------------------------------
        dataMap.put("sebum_text", getString("Sebum"));
        dataMap.put("<$uzone-label$>", getString("UZone") + " : ");
        dataMap.put("<$tzone-label$>", getString("TZone") + " : ");
        
        // A zone reading of 0 is treated as not measured. It is shown as the "None" text instead
        // of the digit 0, as the two checks below do.
        int t = SharedData.getInstance().getSebumTResultValue();
        int u = SharedData.getInstance().getSebumUResultValue();

        if (u != 0) {
            dataMap.put("<$uzone-result-value$>", String.valueOf(u));
        } else {
            dataMap.put("<$uzone-result-value$>", getString("None"));

        }
        if (t != 0) {
            dataMap.put("<$tzone-result-value$>", String.valueOf(t));
        } else {
            dataMap.put("<$tzone-result-value$>", getString("None"));

        }

        dataMap.put("<$skin-type-label$>", getString("SkinType") + " : ");
        dataMap.put("<$skin-type-result-label$>", getSkinTypeText());

        dataMap.put("<$sebum-desc$>", getSebumDescriptionResultText());

        // This is the reference sebum value for the bar graphs. When a customer record exists, its
        // "age" and "skin_type" are used. If either key is missing, getInt throws, the exception
        // is printed and avg stays 0. Without a customer, SharedData supplies the age and skin
        // type.
        int avg = 0;
        if (customer != null) {
            try {
                avg = SkinDefineData.getStandardValue("MODE_SEBUM", customer.getInt("age"), customer.getInt("skin_type"));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            avg = SkinDefineData.getStandardValue("MODE_SEBUM", SharedData.getInstance().getAgeValue(), 
                    SharedData.getInstance().getSkinTypeValue(mContext));
        }

        // The same average is used for both the U-zone and the T-zone bars.
        dataMap.put("<$main-usebum-bar-progress-avg-value$>", String.valueOf(avg));
        dataMap.put("<$main-tsebum-bar-progress-avg-value$>", String.valueOf(avg));
        
        dataMap.put("<$usebum-avg-progress-value$>", getString("Average"));
        dataMap.put("<$usebum-diag-progress-value$>", getString("UZone"));
        dataMap.put("<$tsebum-avg-progress-value$>", getString("Average"));
        dataMap.put("<$tsebum-diag-progress-value$>", getString("TZone"));

        // ------------------------------------------
        dataMap.put("<$graph-legend-good$>", getString("JPMLevelGood"));
        dataMap.put("<$graph-legend-care-needed$>", getString("LevelCareNeeded"));
        dataMap.put("<$graph-legend-intensive$>", getString("LevelIntensiveCare"));

        // Embeds the captured result graph. If the capture file is missing or unreadable, the
        // exception is logged and base64Str stays null, which is passed on to the cover info as
        // is. The finally block closes the stream on both paths.
        InputStream is = null;
        String base64Str = null;
        try {
            is = new FileInputStream(Define.RESULT_GRAPH_CAPTURE_FILE());
            base64Str = HtmlUtil.getImageToBase64(is);
        } catch (Exception ex) {
            Log.e("COVER", ex.toString(), ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Log.e("COVER", ex.toString(), ex);
                }
            }
        }

        // summary value
        int pigmentation = SharedData.getInstance().getHydrationResultValue();
        // Elasticity is derived from the hydration reading, held in the variable named
        // pigmentation, scaled by age: value × (170 − 2·age)/100 × 0.85. For example, with a
        // reading of 50 at age 35, the factor is (170−70)/100 = 1.0, so 50 × 1.0 × 0.85 = 42.5. At
        // age 85 the factor is 0. The same formula appears again in
        // getElaSummaryDescriptionResultText and getElasticityResultText, so any change must be
        // made in all three places.
        double avgHydration = pigmentation * ((170 - (SharedData.getInstance().getAgeValue() * 2)) / 100.0) * 0.85;
        // The int cast truncates toward zero, so 42.5 becomes 42.
        int elasticityValue = (int) avgHydration;
        int hydrationValue = pigmentation;


        // Passes the raw numbers next to the text map: hydration, the derived elasticity, then the
        // U and T sebum readings from SharedData.
        HtmlSkinCoverInfo coverInfo = new HtmlSkinCoverInfo(
                dataMap, 
                resultUtil.getUserImageBase64(customer),
                base64Str,
                hydrationValue,
                elasticityValue,
                SharedData.getInstance().getSebumUResultValue(),
                SharedData.getInstance().getSebumTResultValue());
        
        generator.makeSkinCoverPage(coverInfo);
    }

    /**
     * Picks the sebum description from the sum of the U and T readings, and from the gap between
     * them. A sum of 0 gives the summary default. A sum of 1–30 is dry when gap ≤ 50. A sum of
     * 70–200 is oily when gap ≤ 50. Sums of 31–69, sums above 200, and any sum with gap > 50 give
     * combination. For example, U=40 and T=60 give sum 100 and gap 20, so oily. U=10 and T=90 give
     * sum 100 and gap 80, so combination.
     */
    private String getSebumDescriptionResultText() {

        int t = SharedData.getInstance().getSebumTResultValue();
        int u = SharedData.getInstance().getSebumUResultValue();
        int ut = u + t;
        int gap = Math.abs(t - u);

        if (ut == 0) {
            return getString("SummarySebumDescription");
        } else if (ut <= 30 && ut >= 0) {
            /*
             * Dry
             * Combination-dry
             */
            if (gap <= 50) {
                return getString("SebumDryDescription");
            } else {
                return getString("SebumCombinationDescription");
            }
        } else if (ut >= 70 && ut <= 200) {
            /*
             * Oily
             * Combination-oily
             */
            if (gap <= 50) {
                return getString("SebumOilyDescription");
            } else {
                return getString("SebumCombinationDescription");
            }
        } else {
            return getString("SebumCombinationDescription");
        }
    }

    /**
     * Uses the same sum and gap thresholds as getSebumDescriptionResultText, so the two stay
     * consistent only if both are edited together. The guard is stricter here: "None" is returned
     * as soon as either zone is 0, not only when both are. For example, U=12 and T=0 gives "None"
     * here but the dry description there.
     */
    private String getSkinTypeText() {
        int t = SharedData.getInstance().getSebumTResultValue();
        int u = SharedData.getInstance().getSebumUResultValue();

        if ((t == 0) || (u == 0)) {
            return getString("None");
        }

        int ut = SharedData.getInstance().getSebumUResultValue() + SharedData.getInstance().getSebumTResultValue();
        int gap = Math.abs(SharedData.getInstance().getSebumTResultValue() - SharedData.getInstance().getSebumUResultValue());

        // The sum is at least 2 here, because both readings passed the zero guard. For example,
        // U=10 and T=15 give sum 25 and gap 5, which returns "Dry".
        if (ut <= 30 && ut >= 0) {
            /*
             * Dry
             * Combination-dry
             */
            if (gap <= 50) {
                return getString("Dry");
            } else {
                return getString("Combination");
            }
        } else if (ut >= 70 && ut <= 200) {
            /*
             * Oily
             * Combination-oily
             */
            if (gap <= 50) {
                return getString("Oily");
            } else {
                return getString("Combination");
            }
        } else {
            return getString("Combination");
        }
    }
    
    /**
     * Returns an empty string when there is no hydration reading, where the hydration summary
     * returns a default text instead. Otherwise it maps the elasticity level to one of three
     * texts. A level outside 1–5 matches no case and also returns an empty string.
     */
    private String getElaSummaryDescriptionResultText() {
        int pigmentation = SharedData.getInstance().getHydrationResultValue();
        if (SharedData.getInstance().getHydrationResultValue() == 0) {
            return "";
        }

        SkinDefineData defineData = new SkinDefineData();
        StringBuilder sb = new StringBuilder();
        
        // This is the same age-scaled elasticity as on the cover page. It is truncated to int
        // before the level lookup.
        double avgHydration = pigmentation * ((170 - (SharedData.getInstance().getAgeValue() * 2)) / 100.0) * 0.85;
        switch (SkinDefineData.getSkinLevel("MODE_ELASTICITY", (int) avgHydration, SharedData.getInstance().getSkinTypeValue(mContext))) {
        case 1:
        case 2:
            sb.append(getString("ElasticityResult1"));
            break;
        case 3:
            sb.append(getString("ElasticityResult2"));
            break;
        case 4:
        case 5:
            sb.append(getString("ElasticityResult3"));
            break;
        }
        return sb.toString();
    }

    /**
     * The hydration level comes straight from the reading and the current skin type. Levels 1–2, 3
     * and 4–5 select the three result texts, and any other level returns an empty string.
     */
    private String getHydSummaryDescriptionResultText() {
        int pigmentation = SharedData.getInstance().getHydrationResultValue();
        if (SharedData.getInstance().getHydrationResultValue() == 0) {
            return getString("SummaryMoistureDescription");
        }
        SkinDefineData defineData = new SkinDefineData();
        int level = defineData.getSkinLevel("MODE_HYDRATION", pigmentation, SharedData.getInstance().getSkinTypeValue(mContext));

        StringBuilder sb = new StringBuilder();
        switch (level) {
        case 1:
        case 2:
            sb.append(getString("HydrationResult1"));
            break;
        case 3:
            sb.append(getString("HydrationResult2"));
            break;
        case 4:
        case 5:
            sb.append(getString("HydrationResult3"));
            break;
        }

        return sb.toString();
    }
    
    /**
     * Returns the short elasticity label for the cover. avgHydration is computed before the zero
     * check, but the zero check returns first, so a zero reading never reaches the level lookup. A
     * level outside 1–5 falls through and returns null.
     */
    private String getElasticityResultText() {
        int pigmentation = SharedData.getInstance().getHydrationResultValue();
        double avgHydration = pigmentation * ((170 - (SharedData.getInstance().getAgeValue() * 2)) / 100.0) * 0.85;

        if (pigmentation == 0) {
            return getString("None");
        }
        
        SkinDefineData defineData = new SkinDefineData();
        int level = defineData.getSkinLevel("MODE_ELASTICITY", (int) avgHydration, SharedData.getInstance().getSkinTypeValue(mContext));

        switch (level) {
        case 1:
        case 2:
            return getString("ElasticityLow");
        case 3:
            return getString("ElasticityLevel1");
        case 4:
        case 5:
            return getString("ElasticityHigh");
        }

        return null;
    }

    /**
     * Works like getElasticityResultText, but looks the level up from the raw hydration reading
     * under MODE_HYDRATION. It returns "None" for 0 and null for a level outside 1–5.
     */
    private String getHydrationResultText() {
        int pigmentation = SharedData.getInstance().getHydrationResultValue();

        if (pigmentation == 0) {
            return getString("None");
        }
        
        SkinDefineData defineData = new SkinDefineData();
        int level = defineData.getSkinLevel("MODE_HYDRATION", pigmentation, SharedData.getInstance().getSkinTypeValue(mContext));

        switch (level) {
        case 1:
        case 2:
            return getString("HydrationDry");
        case 3:
            return getString("HydrationLevel1");
        case 4:
        case 5:
            return getString("HydrationMoist");
        }

        return null;
    }

    /**
     * Opens the selected resource stream twice. The first stream is decoded into a Bitmap only to
     * log its size and is then closed, so a fresh stream is needed for the Base64 encoding. An
     * IOException is logged and leaves the result null, which then becomes the
     * "<$hair-loss-type-image$>" value.
     */
    private String getHairLossImageBase64() {
        String base64Str = null;
        try {
            InputStream is = getHairLossImageStream();
            Bitmap bitmap = Utils.decodeStream(is);
            is.close();

            Log.v("LOS", "width : " + bitmap.getWidth() + ", height : " + bitmap.getHeight());

            InputStream is2 = getHairLossImageStream();
            base64Str = HtmlUtil.getImageToBase64(is2);
            if (is2 != null) {
                is2.close();
            }
        }
        catch (IOException ex) {
            Logger.getLogger(HtmlGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }

        return base64Str;
    }

    /**
     * Chooses the hair-loss illustration. With a reading of 0, "gender_male" gets hair_loss_tm and
     * every other gender value gets hair_loss. With a nonzero reading, "gender_female" gets
     * hair_loss. Any other gender value reads the first comma-separated field of the compare index
     * as an ordinal of HairLossType: COMPLEX_TYPE, U_TYPE and O_TYPE each have their own image,
     * and every other type gets hair_loss_tm.
     */
    private InputStream getHairLossImageStream() {
        int result = SharedData.getInstance().getHairLossResultValue();

        Log.v("LOS", "resultValue : " + result + ", SharedData.getInstance().getUserGender().equals(Define.GENDER_FEMALE) : " + SharedData.getInstance().getUserGender().equals("gender_female"));

        if (result == 0) {
            if (SharedData.getInstance().getUserGender().equals("gender_male")) {
                return Utils.getStreamFromResource(mContext, R.drawable.hair_loss_tm);
            }
            else {
                return Utils.getStreamFromResource(mContext, R.drawable.hair_loss);
            }
        }
        else {
            if (SharedData.getInstance().getUserGender().equals("gender_female")) {
                return Utils.getStreamFromResource(mContext, R.drawable.hair_loss);
            }

            String saveIndex = SharedData.getInstance().getHairLossCompareIndex();
            Log.v("LOS", "saveIndex : " + saveIndex);
            // For example, a compare index of "2,5" selects HairLossType.values()[2]. A
            // non-numeric first field throws NumberFormatException, and an ordinal out of range
            // throws ArrayIndexOutOfBoundsException. Neither is an IOException, so the catch in
            // getHairLossImageBase64 doesn't stop them.
            int typeIndex = Integer.valueOf(saveIndex.split(",")[0]);
            ResultStringUtil.HairLossType selecType = ResultStringUtil.HairLossType.values()[typeIndex];
            Log.v("LOS", "typeIndex : " + typeIndex + ", selecType : " + selecType);

            if (selecType == ResultStringUtil.HairLossType.COMPLEX_TYPE) {
                return Utils.getStreamFromResource(mContext, R.drawable.hair_loss_tc);
            }
            else if (selecType == ResultStringUtil.HairLossType.U_TYPE) {
                return Utils.getStreamFromResource(mContext, R.drawable.hair_loss_tu);
            }
            else if (selecType == ResultStringUtil.HairLossType.O_TYPE) {
                return Utils.getStreamFromResource(mContext, R.drawable.hair_loss_to);
            }
            else {
                return Utils.getStreamFromResource(mContext, R.drawable.hair_loss_tm);
            }
        }
    }

    /**
     * Builds the hair cover map in the same way as the skin cover, with the hair-loss class, type,
     * description, progress index, illustration and density fields. The hair-loss illustration
     * goes in as a map value, while the user image and the captured graph go into
     * HtmlHairCoverInfo.
     */
    private void buildHair2CoverPage(HtmlGenerator generator, JSONObject customer, String date) {
        HashMap<String, String> dataMap = new HashMap<String, String>();

        dataMap.put("<$html-title$>", getString("app_name"));
        
        dataMap.put("<$hair-solutionist$>", getString("app_name"));
        dataMap.put("<$summary-title$>", getString("Summary"));

        dataMap.put("<$name-label$>", getString("Name") + ":");
        dataMap.put("<$age-label$>", getString("Age") + ":");
        dataMap.put("<$gender-label$>", getString("Gender") + ":");
        dataMap.put("<$date-label$>", getString("Date") + ":");

        dataMap.put("<$density-unit$>", getString("DensityUnit"));

        String name = "Guest";
        if (customer != null) {
            try {
                name = customer.getString("name");
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        int age = SharedData.getInstance().getAgeValue();
        String gender = SharedData.getInstance().getUserGender().equals("gender_male") ? 
                getString("GenderMale") : getString("GenderFemale");

        dataMap.put("<$customer-name$>", name);
        dataMap.put("<$customer-age$>", String.valueOf(age));
        dataMap.put("<$customer-gender$>", gender);
        dataMap.put("<$diagnosis-date$>", date);
        
        ResultUtil resultUtil = new ResultUtil(mContext);

        dataMap.put("hair_loss_class", resultUtil.getHairLossClassTxt());
        dataMap.put("none", getString("None"));

        // This Base64 string can be null if the image couldn't be encoded. It is stored in the map
        // as is.
        dataMap.put("<$hair-loss-type-image$>", getHairLossImageBase64());
        dataMap.put("<$hair-loss-label$>", getString("JPMHairLossStatus"));
        dataMap.put("<$hair-loss-type$>", resultUtil.getHairLossTypeTxt());
        dataMap.put("<$hair-loss-desc$>", resultUtil.getHairLossDescriptionResultText());
        // The hair-loss progress bar gets ResultUtil's class index, not the raw reading. The raw
        // reading goes into HtmlHairCoverInfo separately.
        dataMap.put("<$hair-loss-progress-value$>", String.valueOf(resultUtil.getHairLossClassIndex()));
        dataMap.put("<$hair-loss-pointing-label$>", getString("Customer"));
        
        // density ------------------------
        dataMap.put("<$density-ext-value$>", resultUtil.getHairDensityExtValue());
        dataMap.put("<$density-label$>", getString("JPMHairDensity"));
        dataMap.put("<$density-desc$>", resultUtil.getHairDensityDescriptionResultText());
        
        // The reference density comes from the SharedData age taken above, the same age that is
        // shown on the cover.
        int avgCount = HairConverter.getStandardValue("MODE_HAIR_DENSITY", age);
        dataMap.put("<$density-bar-progress-avg-value$>", String.valueOf(avgCount));
        dataMap.put("<$density-avg-progress-value$>", getString("Average"));
        dataMap.put("<$density-diag-progress-value$>", getString("Customer"));

        // ------------
        dataMap.put("<$graph-legend-good$>", getString("JPMLevelGood"));
        dataMap.put("<$graph-legend-care-needed$>", getString("LevelCareNeeded"));
        dataMap.put("<$graph-legend-intensive$>", getString("LevelIntensiveCare"));

        // The same graph-capture step as on the skin cover: failures are logged, base64Str stays
        // null, and the stream is always closed.
        InputStream is = null;
        String base64Str = null;
        try {
            is = new FileInputStream(Define.RESULT_GRAPH_CAPTURE_FILE());
            base64Str = HtmlUtil.getImageToBase64(is);
        } catch (Exception ex) {
            Log.e("COVER", ex.toString(), ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Log.e("COVER", ex.toString(), ex);
                }
            }
        }

        // summary value

        HtmlHairCoverInfo coverInfo = new HtmlHairCoverInfo(
                dataMap, 
                resultUtil.getUserImageBase64(customer),
                base64Str,
                SharedData.getInstance().getHairLossResultValue(),
                SharedData.getInstance().getHairDensityValue(),
                SharedData.getInstance().getHairDensityExtResultValue());

        // The raw hair-loss, density and extended-density readings travel beside the map, so the
        // generator gets both the formatted text and the numbers.
        generator.makeHair2CoverPage(coverInfo);
    }

    /**
     * Works like buildHair2CoverPage, but puts no "<$html-title$>", density-unit, density text or
     * density bar entries in the map, and hands the result to makeHair3CoverPage.
     * HtmlHairCoverInfo still receives the density readings.
     */
    private void buildHair3CoverPage(HtmlGenerator generator, JSONObject customer, String date) {
        HashMap<String, String> dataMap = new HashMap<String, String>();

        dataMap.put("<$hair-solutionist$>", getString("app_name"));
        dataMap.put("<$summary-title$>", getString("Summary"));

        dataMap.put("<$name-label$>", getString("Name") + ":");
        dataMap.put("<$age-label$>", getString("Age") + ":");
        dataMap.put("<$gender-label$>", getString("Gender") + ":");
        dataMap.put("<$date-label$>", getString("Date") + ":");

        String name = "Guest";
        if (customer != null) {
            try {
                name = customer.getString("name");
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        int age = SharedData.getInstance().getAgeValue();
        String gender = SharedData.getInstance().getUserGender().equals("gender_male") ? 
                getString("GenderMale") : getString("GenderFemale");

        dataMap.put("<$customer-name$>", name);
        dataMap.put("<$customer-age$>", String.valueOf(age));
        dataMap.put("<$customer-gender$>", gender);
        dataMap.put("<$diagnosis-date$>", date);
        
        ResultUtil resultUtil = new ResultUtil(mContext);

        dataMap.put("hair_loss_class", resultUtil.getHairLossClassTxt());
        dataMap.put("none", getString("None"));

        // The hair-loss illustration is chosen by the same gender and compare-index rules as in
        // the Hair2 cover.
        dataMap.put("<$hair-loss-type-image$>", getHairLossImageBase64());
        dataMap.put("<$hair-loss-label$>", getString("JPMHairLossStatus"));
        dataMap.put("<$hair-loss-type$>", resultUtil.getHairLossTypeTxt());
        dataMap.put("<$hair-loss-desc$>", resultUtil.getHairLossDescriptionResultText());
        dataMap.put("<$hair-loss-progress-value$>", String.valueOf(resultUtil.getHairLossClassIndex()));
        dataMap.put("<$hair-loss-pointing-label$>", getString("Customer"));

        // ------------
        dataMap.put("<$graph-legend-good$>", getString("JPMLevelGood"));
        dataMap.put("<$graph-legend-care-needed$>", getString("LevelCareNeeded"));
        dataMap.put("<$graph-legend-intensive$>", getString("LevelIntensiveCare"));

        InputStream is = null;
        String base64Str = null;
        try {
            is = new FileInputStream(Define.RESULT_GRAPH_CAPTURE_FILE());
            base64Str = HtmlUtil.getImageToBase64(is);
        } catch (Exception ex) {
            Log.e("COVER", ex.toString(), ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Log.e("COVER", ex.toString(), ex);
                }
            }
        }

        // summary value

        HtmlHairCoverInfo coverInfo = new HtmlHairCoverInfo(
                dataMap, 
                resultUtil.getUserImageBase64(customer),
                base64Str,
                SharedData.getInstance().getHairLossResultValue(),
                SharedData.getInstance().getHairDensityValue(),
                SharedData.getInstance().getHairDensityExtResultValue());

        // The constructor arguments are identical to the Hair2 cover. Only the generator method
        // differs.
        generator.makeHair3CoverPage(coverInfo);
    }

    /**
     * Makes one skin body page per measured item, in the order of modeArr, which is therefore the
     * page order. Each pass starts with a fresh map, a fresh pair of image lists and level 0. It
     * fills them in one of three branches (hydration, sebum, or the generic single-reading modes),
     * adds the shared labels, and sends an HtmlDiagInfo to makeSkinBodyPage.
     */
    private void buildSkinDiagPage(HtmlGenerator generator, JSONObject customer) {
        String[] modeArr = new String[]{
                "MODE_SKIN_HYDRATION",
                "MODE_SKIN_SEBUM",
                "MODE_SKIN_PORE",
                "MODE_SKIN_MELANIN",
                "MODE_SKIN_ACNE",
                "MODE_SKIN_WRINKLE",
                "MODE_SKIN_HEMOGLOBIN"
        };

        // Translates each page mode into the key that SkinDefineData expects for levels and
        // averages. Most keys just drop "SKIN_", but hemoglobin maps to MODE_SENSITIVITY.
        HashMap<String, String> modeHashMap = new HashMap<String, String>();
        modeHashMap.put("MODE_SKIN_HYDRATION", "MODE_HYDRATION");
        modeHashMap.put("MODE_SKIN_SEBUM", "MODE_SEBUM");
        modeHashMap.put("MODE_SKIN_PORE", "MODE_PORE");
        modeHashMap.put("MODE_SKIN_MELANIN", "MODE_MELANIN");
        modeHashMap.put("MODE_SKIN_ACNE", "MODE_ACNE");
        modeHashMap.put("MODE_SKIN_WRINKLE", "MODE_WRINKLE");
        modeHashMap.put("MODE_SKIN_HEMOGLOBIN", "MODE_SENSITIVITY");

        ResultUtil resultUtil = new ResultUtil(mContext);

        for (String mode : modeArr) {
            HashMap<String, String> dataMap = new HashMap<String, String>();
            
            // result1 carries the second reading, the T zone, only on the sebum page. Every other
            // page passes 0.
            int result = 0;
            int result1 = 0;
            String title = null;
            ArrayList<String> orgImageBase64Arr = new ArrayList<String>();
            ArrayList<String> diagImageBase64Arr = new ArrayList<String>();

            // Level stays 0 for the hydration and sebum pages, because only the generic branch
            // computes one.
            int level = 0;

            SkinDefineData defineData = new SkinDefineData();
            
            // The hydration page has no taken image, only the diagnosis image, and no
            // "<$diag-rating-desc$>". Instead, its description is split into separate hydration
            // and elasticity texts.
            if (mode.equals("MODE_SKIN_HYDRATION")) {
                result = SharedData.getInstance().getHydrationResultValue();
                result1 = 0;
                if (result == 0) {
                    continue;
                }
                title = getString("MoistureElasticity");

                diagImageBase64Arr.add(resultUtil.getDiagImageBase64("MODE_SKIN_HYDRATION"));

                dataMap.put("<$diag-rating-level-label$>", resultUtil.getHydrationRatingText());

                dataMap.put("hydration_only_desc", resultUtil.getHydrationResultDescription());
                Log.e("COVER", "getElasticityResultDescription: " + resultUtil.getElasticityResultDescription());
                dataMap.put("elasticity_only_desc", resultUtil.getElasticityResultDescription());
            } else if (mode.equals("MODE_SKIN_SEBUM")) {
                // result is the U zone and result1 is the T zone. The page is skipped unless both
                // are nonzero, and each image list is filled U first, then T.
                result = SharedData.getInstance().getSebumUResultValue();
                result1 = SharedData.getInstance().getSebumTResultValue();

                if (result == 0) {
                    continue;
                }

                if (result1 == 0) {
                    continue;
                }
                title = getString("Sebum");

                orgImageBase64Arr.add(resultUtil.getOrgImageBase64("MODE_SKIN_SEBUM_U"));
                orgImageBase64Arr.add(resultUtil.getOrgImageBase64("MODE_SKIN_SEBUM_T"));
                diagImageBase64Arr.add(resultUtil.getDiagImageBase64("MODE_SKIN_SEBUM_U"));
                diagImageBase64Arr.add(resultUtil.getDiagImageBase64("MODE_SKIN_SEBUM_T"));

                dataMap.put("uzone_text", getString("UZone"));
                dataMap.put("tzone_text", getString("TZone"));
                // Unlike the cover's getSkinTypeText, the rating label here comes from
                // ResultUtil.getSebumRatingText.
                dataMap.put("<$diag-rating-level-label$>", getString("SkinType") + " : " + resultUtil.getSebumRatingText());
                dataMap.put("<$diag-rating-desc$>", resultUtil.getSebumResultDescription());

                dataMap.put("bar_progress_diag_label_1", getString("Customer"));
                dataMap.put("bar_progress_diag_label_2", getString("Customer"));

            } else {
                // Each mode below has a single reading, so result1 stays 0. The branch only sets
                // the title and picks the matching SharedData getter, and the code after it is
                // shared.
                if (mode.equals("MODE_SKIN_PORE")) {
                    title = getString("Pore");
                    result = SharedData.getInstance().getPoreResultValue();
                    result1 = 0;
                } else if (mode.equals("MODE_SKIN_MELANIN")) {
                    title = getString("Melanin");
                    result = SharedData.getInstance().getMelaninResultValue();
                    result1 = 0;
                } else if (mode.equals("MODE_SKIN_ACNE")) {
                    title = getString("Acne");
                    result = SharedData.getInstance().getAcneResultValue();
                    result1 = 0;
                } else if (mode.equals("MODE_SKIN_WRINKLE")) {
                    title = getString("Wrinkle");
                    result = SharedData.getInstance().getWrinkleResultValue();
                    result1 = 0;
                } else if (mode.equals("MODE_SKIN_HEMOGLOBIN")) {
                    title = getString("Sensitivity");
                    result = SharedData.getInstance().getSensitivityResultValue();
                    result1 = 0;
                }

                Log.e("COVER", "result1:" + result);

                if (result == 0) {
                    continue;
                }
                orgImageBase64Arr.add(resultUtil.getOrgImageBase64(mode));
                diagImageBase64Arr.add(resultUtil.getDiagImageBase64(mode));

                String key = modeHashMap.get(mode);

                // The level is looked up with the mapped key, the reading and the current skin
                // type. For example, MODE_SKIN_HEMOGLOBIN reads the sensitivity value and is
                // looked up under MODE_SENSITIVITY.
                level = defineData.getSkinLevel(key, result, SharedData.getInstance().getSkinTypeValue(mContext));

                String levelString = resultUtil.getLevelString(level);
                Log.v("AK", "result1 : " + result + ", level : " + level + ", levelString : " + levelString);
                dataMap.put("<$diag-rating-level-label$>", levelString);
                // Passes -1 for both compare-index arguments, the form used wherever a level
                // drives the description. The hair compare-index pages pass level -1 and two
                // indexes instead.
                dataMap.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(key, level, -1, -1));

                dataMap.put("bar_progress_diag_label_1", getString("Customer"));
            }
            // Set after the branches because all three of them assign a title.
            dataMap.put("<$diag-title$>", title);
            
            int age = SharedData.getInstance().getAgeValue();
            dataMap.put("bar_progress_avg_label", getString("Average"));
            
            // The hydration page gets a combined "Hydration / Elasticity Results" style title.
            // Every other page uses its own title followed by the Results text.
            if (mode.equals("MODE_SKIN_HYDRATION")) {
                dataMap.put("<$rating-title$>", getString("Hydration") + " / " + getString("Elasticity") + " " + getString("Results"));
            } else {
                dataMap.put("<$rating-title$>", title + " " + getString("Results"));
            }
            
            dataMap.put("taken_image_text", getString("TakenImage"));

            // The label over the diagnosis image names the hydration and elasticity graph on the
            // hydration page, and is the generic diagnosis-image label elsewhere.
            if (!mode.equals("MODE_SKIN_HYDRATION")) {
                dataMap.put("diagnosis_image_text", getString("DiagnosisImage"));
            } else {
                dataMap.put("diagnosis_image_text", getString("HydrationElasticityGraph"));
            }
            dataMap.put("compare_image_text", getString("CompareImage"));

            // The average shown on the bars always takes its age and skin type from SharedData,
            // even when a customer record exists, unlike the sebum average on the cover. For the
            // hydration page the key is MODE_HYDRATION.
            int avg = SkinDefineData.getStandardValue(
                    modeHashMap.get(mode), 
                    SharedData.getInstance().getAgeValue(), 
                    SharedData.getInstance().getSkinTypeValue(mContext));

            // Argument order: mode, map, average, first reading, second reading, level, taken
            // images, diagnosis images.
            HtmlDiagInfo diagnosis = new HtmlDiagInfo(
                    mode,
                    dataMap,
                    avg,
                    result,
                    result1,
                    level,
                    orgImageBase64Arr,
                    diagImageBase64Arr);
            
            generator.makeSkinBodyPage(diagnosis);
        }
    }

    /**
     * Makes one hair body page per measured mode, in the order of modeArr. Each pass reads its own
     * SharedData value and skips the mode when it is 0. It then picks the images and the level,
     * and chooses one of two description forms: level-driven, or from a "origin,current" compare
     * index. Shared labels are added before makeHairBodyPage.
     */
    private void buildHair2DiagPage(HtmlGenerator generator, JSONObject customer) {
        String[] modeArr = new String[]{
                "MODE_HAIR_LOSS",
                "MODE_HAIR_SCALP_STATUS",
                "MODE_HAIR_DENSITY", 
                "MODE_HAIR_KERATIN_OF_SCALP", 
                "MODE_HAIR_EXPOSURE_OF_SCALP",
                "MODE_HAIR_THICKNESS",
                "MODE_HAIR_PORE_STATUS",
                "MODE_HAIR_CUTICLE_STATUS"
        };
        // The keys are passed to HairConverter and ResultUtil unchanged, except for cuticle, which
        // becomes MODE_HAIR_CUTICLE.
        HashMap<String, String> modeHashMap = new HashMap<String, String>();
        modeHashMap.put("MODE_HAIR_LOSS", "MODE_HAIR_LOSS");
        modeHashMap.put("MODE_HAIR_SCALP_STATUS", "MODE_HAIR_SCALP_STATUS");
        modeHashMap.put("MODE_HAIR_DENSITY", "MODE_HAIR_DENSITY");
        modeHashMap.put("MODE_HAIR_KERATIN_OF_SCALP", "MODE_HAIR_KERATIN_OF_SCALP");
        modeHashMap.put("MODE_HAIR_EXPOSURE_OF_SCALP", "MODE_HAIR_EXPOSURE_OF_SCALP");
        modeHashMap.put("MODE_HAIR_THICKNESS", "MODE_HAIR_THICKNESS");
        modeHashMap.put("MODE_HAIR_PORE_STATUS", "MODE_HAIR_PORE_STATUS");
        modeHashMap.put("MODE_HAIR_CUTICLE_STATUS", "MODE_HAIR_CUTICLE");

        ResultUtil resultUtil = new ResultUtil(mContext);

        for (String mode : modeArr) {
            Log.v("CON", "mode : " + mode);
            HashMap<String, String> dataMap = new HashMap<String, String>();

            int result = 0;
            int result1 = 0;
            String title = null;
            ArrayList<String> orgImageBase64Arr = new ArrayList<String>();
            ArrayList<String> diagImageBase64Arr = new ArrayList<String>();

            int level = 0;

            // This is computed before the skip test, so it runs even for modes that are then
            // skipped. The hair-loss branch overwrites it.
            int avg = HairConverter.getStandardValue(modeHashMap.get(mode), SharedData.getInstance().getAgeValue());
            
            if (mode.equals("MODE_HAIR_LOSS")) {
                // This page is gated on getResultValue("MODE_HAIR_LOSS"). It shows front and
                // temporal images, two each, with front first.
                result = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS");
                if (result == 0) {
                    continue;
                }
                title = getString("JPMHairLossStatus");

                orgImageBase64Arr.add(resultUtil.getOrgImageBase64("MODE_HAIR_LOSS_FRONT"));
                orgImageBase64Arr.add(resultUtil.getOrgImageBase64("MODE_HAIR_LOSS_TEMPORAL"));
                diagImageBase64Arr.add(resultUtil.getDiagImageBase64("MODE_HAIR_LOSS_FRONT"));
                diagImageBase64Arr.add(resultUtil.getDiagImageBase64("MODE_HAIR_LOSS_TEMPORAL"));

                // set stamp level
                HairConverter converter2 = new HairConverter();
                converter2.setMode("MODE_HAIR_LOSS");
                // Only the last three decimal digits of the reading are passed on. For example,
                // 2005 % 1000 gives 5. The reversed score minus one then selects the level through
                // getLevelHairLoss.
                int class_score_reverse = converter2.getHairLossClassRevertScore(result % 1000);
                level = converter2.getLevelHairLoss(class_score_reverse - 1);
                Log.v("HL", "result : " + result + ", level : " + level);
                dataMap.put("<$diag-rating-desc$>", resultUtil.getHairLossDescriptionResultText());
                dataMap.put("<$diag-ext-value$>", resultUtil.getHairLossTypeTxt());
                dataMap.put("<$hair-loss-progress-value$>", String.valueOf(resultUtil.getHairLossClassIndex()));

                // The hair-loss page always uses 3 as its average instead of the age-based
                // standard value.
                avg = 3;
            }
            else if (mode.equals("MODE_HAIR_SCALP_STATUS")) {
                result = SharedData.getInstance().getScalpStatus();
                if(result == 0) {
                    continue;
                }
                title = getString("JPMScalpStatus");

                orgImageBase64Arr.add(resultUtil.getOrgImageBase64(mode));
                diagImageBase64Arr.add(resultUtil.getDiagImageBase64(mode));

                // For every hair mode except hair loss, the level comes from the score alone
                // through HairConverter.getLevelFromScore.
                level = HairConverter.getLevelFromScore(result);

                // The compare index must hold at least two comma-separated integers. For example,
                // "3,7" gives origin 3 and current 7. Without a comma, [1] throws
                // ArrayIndexOutOfBoundsException, and a null index throws NullPointerException.
                // Neither is caught in this method.
                String saveIndex = SharedData.getInstance().getScalpStatusCompareIndex();
                String originIndex = saveIndex.split(",")[0];
                String curIndex = saveIndex.split(",")[1];
                // The description is chosen from the two indexes, with -1 as the level, so the
                // level only drives the rating label on this page.
                dataMap.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeHashMap.get(mode), -1, Integer.valueOf(originIndex), Integer.valueOf(curIndex)));
            }
            else if (mode.equals("MODE_HAIR_DENSITY")) {
                result = SharedData.getInstance().getHairDensityValue();
                if(result == 0) {
                    continue;
                }
                title = getString("JPMHairDensity");

                orgImageBase64Arr.add(resultUtil.getOrgImageBase64(mode));
                diagImageBase64Arr.add(resultUtil.getDiagImageBase64(mode));

                level = HairConverter.getLevelFromScore(result);
                dataMap.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeHashMap.get(mode), level, -1, -1));

                // The extended density reading is shown with the density unit text appended.
                dataMap.put("<$diag-ext-value$>", SharedData.getInstance().getHairDensityExtResultValue() + " " + getString("DensityUnit"));
            }
            else if (mode.equals("MODE_HAIR_KERATIN_OF_SCALP")) {
                result = SharedData.getInstance().getKeratinOfScalpResultValue();
                Log.v("CON", "result : " + result);
                if (result == 0) {
                    continue;
                }
                title = getString("JPMKeratinOfScalp");

                orgImageBase64Arr.add(resultUtil.getOrgImageBase64(mode));
                // When a keratin compare index exists, the comparison image replaces the plain
                // diagnosis image in the diagnosis list. The taken image is added either way.
                String index = SharedData.getInstance().getKeratinOfScalpComapreIndex();
                Log.v("CON", "compareIndex : " + index);
                if (index != null) {
                    diagImageBase64Arr.add(resultUtil.getCompareImageBase64(mode));
                } else {
                    diagImageBase64Arr.add(resultUtil.getDiagImageBase64(mode));
                }

                level = HairConverter.getLevelFromScore(result);
                dataMap.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeHashMap.get(mode), level, -1, -1));
            }
            else if (mode.equals("MODE_HAIR_EXPOSURE_OF_SCALP")) {
                result = SharedData.getInstance().getExposureOfScalpResultValue();
                if (result == 0) {
                    continue;
                }
                title = getString("JPMExposureOfScalp");

                orgImageBase64Arr.add(resultUtil.getOrgImageBase64(mode));
                // Same rule as keratin: a non-null compare index swaps in the comparison image.
                String index = SharedData.getInstance().getExposureOfScalpCompareIndex();
                if (index != null) {
                    diagImageBase64Arr.add(resultUtil.getCompareImageBase64(mode));
                } else {
                    diagImageBase64Arr.add(resultUtil.getDiagImageBase64(mode));
                }

                level = HairConverter.getLevelFromScore(result);
                dataMap.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeHashMap.get(mode), level, -1, -1));
            }
            else if (mode.equals("MODE_HAIR_THICKNESS")) {
                result = SharedData.getInstance().getHairThicknessResultValue();
                if(result == 0) {
                    continue;
                }
                title = getString("JPMHairThickness");

                orgImageBase64Arr.add(resultUtil.getOrgImageBase64(mode));
                diagImageBase64Arr.add(resultUtil.getDiagImageBase64(mode));
                level = HairConverter.getLevelFromScore(result);
                dataMap.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeHashMap.get(mode), level, -1, -1));
                // Shows the extended thickness with three decimals and a millimetre sign. For
                // example, 0.0812 becomes "0.081 ㎜". String.format uses the default locale, so the
                // decimal separator can be a comma.
                dataMap.put("<$diag-ext-value$>", String.format("%.3f", SharedData.getInstance().getHairThicknessExtResultValue())+" ㎜");
            }
            else if (mode.equals("MODE_HAIR_PORE_STATUS")) {
                result = SharedData.getInstance().getHairPoreStatusResultValue();
                if (result == 0) {
                    continue;
                }
                title = getString("JPMHairPoreStatus");

                orgImageBase64Arr.add(resultUtil.getOrgImageBase64(mode));
                diagImageBase64Arr.add(resultUtil.getDiagImageBase64(mode));

                level = HairConverter.getLevelFromScore(result);

                // Same "origin,current" parsing, with the same exceptions on a malformed index, as
                // on the scalp-status page.
                String saveIndex = SharedData.getInstance().getHairPoreCompareIndex();
                String originIndex = saveIndex.split(",")[0];
                String curIndex = saveIndex.split(",")[1];

                dataMap.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeHashMap.get(mode), -1, Integer.valueOf(originIndex), Integer.valueOf(curIndex)));
            }
            else if (mode.equals("MODE_HAIR_CUTICLE_STATUS")) {
                result = SharedData.getInstance().getCuticleStatusResultValue();
                if(result == 0) {
                    continue;
                }
                title = getString("CuticleStatus");

                orgImageBase64Arr.add(resultUtil.getOrgImageBase64(mode));
                diagImageBase64Arr.add(resultUtil.getDiagImageBase64(mode));

                level = HairConverter.getLevelFromScore(result);
                // The cuticle page also takes its description from the two compare indexes, and
                // its key maps to MODE_HAIR_CUTICLE.
                String saveIndex = SharedData.getInstance().getCuticleStatusCompareIndex();
                String originIndex = saveIndex.split(",")[0];
                String curIndex = saveIndex.split(",")[1];
                dataMap.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeHashMap.get(mode), -1, Integer.valueOf(originIndex), Integer.valueOf(curIndex)));
            }
            
            // All eight branches set a title, so a page is never built with a null title. A mode
            // whose reading is 0 has already been skipped by continue.
            dataMap.put("<$diag-title$>", title);
            
            SharedData.getInstance().getAgeValue();
            dataMap.put("bar_progress_avg_label", getString("Average"));
            dataMap.put("bar_progress_diag_label_1", getString("Customer"));
            
            dataMap.put("<$rating-title$>", title + " " + getString("Results"));

            // For hair loss the level comes from getLevelHairLoss, and for every other mode from
            // getLevelFromScore. The same ResultUtil call turns either one into the rating label.
            String levelString = resultUtil.getLevelString(level);
            Log.v("AK", "lavel  : " + levelString + ", level : " + level + ", result : " + result);
            dataMap.put("<$diag-rating-level-label$>", levelString);
            dataMap.put("taken_image_text", getString("TakenImage"));
            // Every hair page gets the full set of image labels, front and temporal ones included,
            // whatever its mode.
            dataMap.put("diagnosis_image_text", getString("DiagnosisImage"));
            dataMap.put("front_image_text", getString("FrontImage"));
            dataMap.put("temporal_image_text", getString("JPMTemporalImage"));
            dataMap.put("front_diag_image_text", getString("FrontDiagImage"));
            dataMap.put("temporal_diag_image_text", getString("TemporalDiagImage"));
            dataMap.put("compare_image_text", getString("CompareImage"));

            HtmlDiagInfo diagnosis = new HtmlDiagInfo(
                    mode,
                    dataMap,
                    avg,
                    result,
                    result1,
                    level,
                    orgImageBase64Arr,
                    diagImageBase64Arr);
            
            generator.makeHairBodyPage(diagnosis);
        }
    }
    
    /**
     * A four-mode variant of buildHair2DiagPage. The pages follow the order of the array (loss,
     * pore, thickness, cuticle), not the order of the branches below. Thickness and pore status
     * take their titles from "HairThickness" and "HairPoreStatus" rather than the JPM-prefixed
     * names.
     */
    private void buildHair3DiagPage(HtmlGenerator generator, JSONObject customer) {
        String[] modeArr = new String[]{
                "MODE_HAIR_LOSS",
                "MODE_HAIR_PORE_STATUS",
                "MODE_HAIR_THICKNESS",
                "MODE_HAIR_CUTICLE_STATUS"
        };
        HashMap<String, String> modeHashMap = new HashMap<String, String>();
        modeHashMap.put("MODE_HAIR_LOSS", "MODE_HAIR_LOSS");
        modeHashMap.put("MODE_HAIR_PORE_STATUS", "MODE_HAIR_PORE_STATUS");
        modeHashMap.put("MODE_HAIR_THICKNESS", "MODE_HAIR_THICKNESS");
        modeHashMap.put("MODE_HAIR_CUTICLE_STATUS", "MODE_HAIR_CUTICLE");

        ResultUtil resultUtil = new ResultUtil(mContext);

        for (String mode : modeArr) {
            Log.v("CUTI", "mode : " + mode);
            HashMap<String, String> dataMap = new HashMap<String, String>();

            int result = 0;
            int result1 = 0;
            String title = null;
            ArrayList<String> orgImageBase64Arr = new ArrayList<String>();
            ArrayList<String> diagImageBase64Arr = new ArrayList<String>();

            int level = 0;

            // As in the Hair2 builder, this is computed before the skip test and overwritten with
            // 3 for hair loss.
            int avg = HairConverter.getStandardValue(modeHashMap.get(mode), SharedData.getInstance().getAgeValue());

            if (mode.equals("MODE_HAIR_LOSS")) {
                result = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS");
                if (result == 0) {
                    continue;
                }
                title = getString("JPMHairLossStatus");

                orgImageBase64Arr.add(resultUtil.getOrgImageBase64("MODE_HAIR_LOSS_FRONT"));
                orgImageBase64Arr.add(resultUtil.getOrgImageBase64("MODE_HAIR_LOSS_TEMPORAL"));
                diagImageBase64Arr.add(resultUtil.getDiagImageBase64("MODE_HAIR_LOSS_FRONT"));
                diagImageBase64Arr.add(resultUtil.getDiagImageBase64("MODE_HAIR_LOSS_TEMPORAL"));

                // set stamp level
                HairConverter converter2 = new HairConverter();
                converter2.setMode("MODE_HAIR_LOSS");
                // Hair-loss level: the last three digits of the reading go through the reversed
                // class score minus one, exactly as in buildHair2DiagPage.
                int class_score_reverse = converter2.getHairLossClassRevertScore(result % 1000);
                level = converter2.getLevelHairLoss(class_score_reverse - 1);
                Log.v("HL", "result : " + result + ", level : " + level);
                dataMap.put("<$diag-rating-desc$>", resultUtil.getHairLossDescriptionResultText());
                dataMap.put("<$diag-ext-value$>", resultUtil.getHairLossTypeTxt());
                dataMap.put("<$hair-loss-progress-value$>", String.valueOf(resultUtil.getHairLossClassIndex()));

                avg = 3;
            }
            else if (mode.equals("MODE_HAIR_THICKNESS")) {
                result = SharedData.getInstance().getHairThicknessResultValue();
                if (result == 0) {
                    continue;
                }
                title = getString("HairThickness");

                orgImageBase64Arr.add(resultUtil.getOrgImageBase64(mode));
                diagImageBase64Arr.add(resultUtil.getDiagImageBase64(mode));
                level = HairConverter.getLevelFromScore(result);
                dataMap.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeHashMap.get(mode), level, -1, -1));
                dataMap.put("<$diag-ext-value$>", String.format("%.3f", SharedData.getInstance().getHairThicknessExtResultValue())+" ㎜");
            }
            else if (mode.equals("MODE_HAIR_PORE_STATUS")) {
                result = SharedData.getInstance().getHairPoreStatusResultValue();
                if (result == 0) {
                    continue;
                }
                title = getString("HairPoreStatus");

                orgImageBase64Arr.add(resultUtil.getOrgImageBase64(mode));
                diagImageBase64Arr.add(resultUtil.getDiagImageBase64(mode));

                level = HairConverter.getLevelFromScore(result);

                // Expects "origin,current" integers. A value without a comma or with non-numeric
                // parts throws here, as it does in the Hair2 builder.
                String saveIndex = SharedData.getInstance().getHairPoreCompareIndex();
                String originIndex = saveIndex.split(",")[0];
                String curIndex = saveIndex.split(",")[1];

                dataMap.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeHashMap.get(mode), -1, Integer.valueOf(originIndex), Integer.valueOf(curIndex)));
            }
            else if (mode.equals("MODE_HAIR_CUTICLE_STATUS")) {
                result = SharedData.getInstance().getCuticleStatusResultValue();
                if (result == 0) {
                    continue;
                }
                title = getString("CuticleStatus");

                orgImageBase64Arr.add(resultUtil.getOrgImageBase64(mode));
                diagImageBase64Arr.add(resultUtil.getDiagImageBase64(mode));

                level = HairConverter.getLevelFromScore(result);
                String saveIndex = SharedData.getInstance().getCuticleStatusCompareIndex();
                String originIndex = saveIndex.split(",")[0];
                String curIndex = saveIndex.split(",")[1];
                dataMap.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeHashMap.get(mode), -1, Integer.valueOf(originIndex), Integer.valueOf(curIndex)));
            }

            dataMap.put("<$diag-title$>", title);

            SharedData.getInstance().getAgeValue();
            dataMap.put("bar_progress_avg_label", getString("Average"));
            dataMap.put("bar_progress_diag_label_1", getString("Customer"));

            dataMap.put("<$rating-title$>", title + " " + getString("Results"));

            // The level label is put into the map directly, without the log line that the Hair2
            // builder writes.
            dataMap.put("<$diag-rating-level-label$>", resultUtil.getLevelString(level));
            dataMap.put("taken_image_text", getString("TakenImage"));
            dataMap.put("diagnosis_image_text", getString("DiagnosisImage"));
            dataMap.put("front_image_text", getString("FrontImage"));
            dataMap.put("temporal_image_text", getString("JPMTemporalImage"));
            dataMap.put("front_diag_image_text", getString("FrontDiagImage"));
            dataMap.put("temporal_diag_image_text", getString("TemporalDiagImage"));
            dataMap.put("compare_image_text", getString("CompareImage"));

            HtmlDiagInfo diagnosis = new HtmlDiagInfo(
                    mode,
                    dataMap,
                    avg,
                    result,
                    result1,
                    level,
                    orgImageBase64Arr,
                    diagImageBase64Arr);

            // Pages go to the same makeHairBodyPage as the Hair2 pages, so the generator can't
            // tell which builder made them.
            generator.makeHairBodyPage(diagnosis);
        }
    }

    /**
     * Counts the skin body pages that buildSkinDiagPage will make. exportHtmlFile adds one for the
     * cover. For example, with all seven readings nonzero this returns 7 and the generator is told
     * 8.
     */
    private int getSkinTotalPageSize() {
        int count = 0;

        // Each check here should match a skip test in buildSkinDiagPage, so the declared total
        // equals the pages actually made. Sebum is counted only when both U and T zones are measured.
        if (SharedData.getInstance().getHydrationResultValue() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getSebumUResultValue() > 0 && SharedData.getInstance().getSebumTResultValue() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getPoreResultValue() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getMelaninResultValue() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getAcneResultValue() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getWrinkleResultValue() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getSensitivityResultValue() > 0) {
            ++count;
        }

        return count;
    }

    /**
     * One check per mode of buildHair2DiagPage, in the same order. The hair-loss check reads
     * getHairLossResultValue, while the page builder tests getResultValue("MODE_HAIR_LOSS"). The
     * declared total matches the pages made only while both of those report zero together.
     */
    private int getHair2TotalPageSize() {
        int count = 0;

        if (SharedData.getInstance().getHairLossResultValue() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getScalpStatus() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getHairDensityValue() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getKeratinOfScalpResultValue() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getExposureOfScalpResultValue() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getHairThicknessResultValue() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getHairPoreStatusResultValue() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getCuticleStatusResultValue() > 0) {
            ++count;
        }

        return count;
    }

    /**
     * Checks the same eight readings, in the same order, as getHair2TotalPageSize, so the two
     * always return the same count. buildHair3DiagPage makes pages for only four of these modes:
     * loss, pore status, thickness and cuticle.
     */
    private int getHair3TotalPageSize() {
        int count = 0;
        if (SharedData.getInstance().getHairLossResultValue() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getScalpStatus() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getHairDensityValue() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getKeratinOfScalpResultValue() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getExposureOfScalpResultValue() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getHairThicknessResultValue() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getHairPoreStatusResultValue() > 0) {
            ++count;
        }
        if (SharedData.getInstance().getCuticleStatusResultValue() > 0) {
            ++count;
        }

        return count;
    }

}
