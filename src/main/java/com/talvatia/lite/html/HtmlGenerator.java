/*
 * Builds one HTML diagnosis report for skin or hair results by filling `<$...$>` placeholders in
 * template strings passed to the constructor, then joins the pieces into a single file. Each
 * make*Page call fills a cover or detail template and writes the result to its own temporary body
 * file next to the output file. Calls that add bar or star rules, and the cover layers, also
 * rewrite the shared `styleStr`. Recommended-product images are chosen from results held in
 * `SharedData` and inlined as base64 JPEG data URIs. `saveFile` must come last: it writes the
 * style text, appends every body file in creation order, deletes each one and closes the document.
 */
package com.talvatia.lite.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.base.DeviceInfo;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Meant to be used once per report. Cover and style templates are changed in place and not
 * restored, so filling a cover twice finds its placeholders already gone. Page numbers come from
 * the count of body files created so far, so pages must be built in the order they should appear.
 */
public class HtmlGenerator {
    private static final String TAG = "HtmlGenerator";

    /**
     * Prefix for every inlined picture. Any string joined to it, from the info objects or from
     * `getRecommendImageBase64`, must be base64-encoded image data and not a file path.
     */
    private static final String INLINE_IMAGE_PREFIX = "data:image/jpg;base64,";

    /**
     * Style template shared by all pages and written as the first part of the output file. Cover
     * layers, bar graphs and stars each replace their own placeholders here, so it builds up
     * across calls until `saveFile` runs.
     */
    private String styleStr = null;
    /**
     * Cover template, filled in place by one of the cover methods and then written out as one body
     * file.
     */
    private String coverStr = null;
    private String detailPageStr = null;
    private String twoDetailPageStr = null;
    private String imageListPageStr = null;

    private String saveFilePath = null;
    private String saveFileDirectory = null;
    /**
     * Absolute paths of the temporary body files in creation order. `saveFile` concatenates them
     * in this order. The list size also supplies both the next file index and the next page
     * number.
     */
    private ArrayList<String> bodyFileList = new ArrayList<String>();
    /**
     * Denominator of the "n / total" page label. It comes from the caller and is not checked
     * against the number of pages actually built.
     */
    private int totalPageSize;
    private Context mContext = null;

    /**
     * Mode keys compared against `HtmlDiagInfo.getModeName()`. They are also used as CSS ids in
     * bar and star rules, such as `#MODE_SKIN_PORE` and `#MODE_SKIN_PORE_RATING`, so the templates
     * must use the same ids.
     */
    public class ModeName {
        public static final String SKIN_HYDRATION = "MODE_SKIN_HYDRATION";
        public static final String SKIN_SEBUM = "MODE_SKIN_SEBUM";
        public static final String SKIN_SEBUM_U = "MODE_SKIN_SEBUM_U";
        public static final String SKIN_SEBUM_T = "MODE_SKIN_SEBUM_T";
        public static final String SKIN_PORE = "MODE_SKIN_PORE";
        public static final String SKIN_MELANIN = "MODE_SKIN_MELANIN";
        public static final String SKIN_HEMOGLOBIN = "MODE_SKIN_HEMOGLOBIN";
        public static final String SKIN_ACNE = "MODE_SKIN_ACNE";
        public static final String SKIN_WRINKLE = "MODE_SKIN_WRINKLE";

        public static final String HAIR_LOSS = "MODE_HAIR_LOSS";
        public static final String HAIR_LOSS_FRONT = "MODE_HAIR_LOSS_FRONT";
        public static final String HAIR_LOSS_TEMPORAL = "MODE_HAIR_LOSS_TEMPORAL";
        public static final String HAIR_THICKNESS = "MODE_HAIR_THICKNESS";
        public static final String HAIR_DENSITY = "MODE_HAIR_DENSITY";
        public static final String HAIR_SCALP_STATUS = "MODE_HAIR_SCALP_STATUS";
        public static final String HAIR_CUTICLE_STATUS = "MODE_HAIR_CUTICLE_STATUS";
        public static final String HAIR_PORE_STATUS = "MODE_HAIR_PORE_STATUS";
        public static final String HAIR_KERATIN_OF_SCALP = "MODE_HAIR_KERATIN_OF_SCALP";
        public static final String HAIR_EXPOSURE_OF_SCALP = "MODE_HAIR_EXPOSURE_OF_SCALP";
    }

    /**
     * Only keeps the templates. Nothing is written until a make*Page method or `saveFile` is
     * called.
     */
    public HtmlGenerator(Context context, String saveFilePath, String styleStr, String coverStr, String detailPageStr,
                         String twoDetailPageStr, String imageListPageStr, int totalPageSize) {

        mContext = context;
        this.saveFilePath = saveFilePath; // html file path + name
        // The output path must contain `File.separator`. Otherwise `lastIndexOf` returns -1 and
        // `substring(0, -1)` throws. Temporary body files are created in this directory.
        this.saveFileDirectory = saveFilePath.substring(0, saveFilePath.lastIndexOf(File.separator)); // html file path
        this.styleStr = styleStr; // style string from asset
        this.coverStr = coverStr; // html cover page string from asset
        this.detailPageStr = detailPageStr; // html detail page string from asset
        this.twoDetailPageStr = twoDetailPageStr; // html detail page for two image string from asset
        this.imageListPageStr = imageListPageStr; // html image list page string from asset
        this.totalPageSize = totalPageSize;
        Log.v("HTML", "this.detailPageStr : " + this.detailPageStr);
    }

    /**
     * Creates the next temporary file, named `body<n>.txt` where n is the current list size, so
     * the first is `body0.txt`. It returns its absolute path. A failure from `createNewFile` is
     * only printed, and the path is still recorded and returned, so the caller's write goes ahead
     * either way.
     */
    private String createBodyFile() {
        final int fileIndex = bodyFileList.size();

        File file = new File(saveFileDirectory + File.separator + "body" + fileIndex + ".txt");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Recording the path here is what moves the page counter on. A page method that returns
        // before this call leaves no page and no gap in the numbering.
        bodyFileList.add(file.getAbsolutePath());
        Log.e(TAG, "bodyFile:" + file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Fills one hair detail page and stores it as the next body file. The steps are title, page
     * label, recommended product image, captured and analysed images, then bar graph, star rating
     * and result text. If the mode has no image layout here, it returns without creating a file.
     */
    public void makeHairBodyPage(HtmlDiagInfo info) {
        String modeName = info.getModeName();
        // HAIR_LOSS uses the two-column template with a `<$recommended-image-area$>` slot; every
        // other mode uses the detail template with `<$vertical-recommended-image-area$>`. The page
        // label is the body-file count plus one: after a cover page has been written, the first
        // detail page reads "2 / total".
        String tmpTwoDetailPageStr = modeName.equals(ModeName.HAIR_LOSS) ? twoDetailPageStr : detailPageStr;
        String bodyStr;

        // Template keys in `strMap` are the literal placeholders (such as `<$diag-title$>`), while
        // plain keys (such as `taken_image_text`) hold captions. A missing key makes `get` return
        // null, which `String.replace` does not accept.
        HashMap<String, String> strMap = info.getStrMap();

        // replace title
        bodyStr = tmpTwoDetailPageStr.replace("<$diag-title$>", strMap.get("<$diag-title$>"));

        // replace page number
        bodyStr = bodyStr.replace("<$page-number$>", String.format("%d / %d", bodyFileList.size() + 1, totalPageSize));

        // replace recommended images
        String recommendProductPath = getHairRecommendFilePath(getRecommendProductModeName(modeName));

        // `getHairRecommendFilePath` returns "" when the mode's result is 0 and null when no
        // device serial is stored. `new File("")` does not exist, so both cases fall through to
        // clearing the slot.
        if (recommendProductPath != null && new File(recommendProductPath).exists()) {
            // Vertical slot: the product image is scaled towards a 350-pixel height and shown at
            // `height=350px`.
            if (!modeName.equals(ModeName.HAIR_LOSS)) {
                try {
                    final String RECOMMENDED_IMAGE_FORMAT = "<div class=\"section\"><p style=\"text-align:center\">" +
                            " <img src=\"%s\"; width=\"auto\"; height=350px; align=\"middle\";></p></div></div>";
                    String recommendImage = String.format(RECOMMENDED_IMAGE_FORMAT, INLINE_IMAGE_PREFIX +
                            getRecommendImageBase64(new File(recommendProductPath), 350, false));
                    bodyStr = bodyStr.replace("<$vertical-recommended-image-area$>", recommendImage);
                } catch (Exception e) {
                    // If the image cannot be read or encoded, the exception is logged and the slot
                    // is cleared as for a missing image.
                    bodyStr = bodyStr.replace("<$vertical-recommended-image-area$>", "");
                    Log.i(TAG, e.getMessage());
                }

            } else {
                // Two-column slot: the product image is scaled by width towards 300 pixels (the
                // `true` flag) and shown at `width=300px`.
                try {
                    final String RECOMMENDED_IMAGE_FORMAT =
                            "<div class=\"inner_section_half\"> <p style=\"text-align:center\">" +
                                    " <img src=\"%s\"; width=300px; height=\"auto\"; align=\"middle\";>" +
                                    " </p> </div>";
                    String recommendImage = String.format(RECOMMENDED_IMAGE_FORMAT, INLINE_IMAGE_PREFIX
                            + getRecommendImageBase64(new File(recommendProductPath), 300, true));
                    bodyStr = bodyStr.replace("<$recommended-image-area$>", recommendImage);
                } catch (Exception e) {
                    bodyStr = bodyStr.replace("<$recommended-image-area$>", "");
                    Log.i(TAG, e.getMessage());
                }
            }
        } else {
            // case of missing recommended image
            if (!modeName.equals(ModeName.HAIR_LOSS)) {
                // Whichever slot the chosen template carries is blanked so no raw placeholder
                // reaches the report.
                bodyStr = bodyStr.replace("<$vertical-recommended-image-area$>", "");
            } else {
                bodyStr = bodyStr.replace("<$recommended-image-area$>", "");
            }
        }

        // replace image list
        String imageString = null;
        // Most hair modes show the first captured image beside the first analysed image. Each list
        // must hold at least the entries read here, or `get` throws `IndexOutOfBoundsException`.
        if (modeName.equals(ModeName.HAIR_SCALP_STATUS)) {
            imageString = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));

        } else if (modeName.equals(ModeName.HAIR_DENSITY)) {
            imageString = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));

        } else if (modeName.equals(ModeName.HAIR_THICKNESS)) {
            imageString = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));

        } else if (modeName.equals(ModeName.HAIR_PORE_STATUS)) {
            imageString = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));

        } else if (modeName.equals(ModeName.HAIR_KERATIN_OF_SCALP) || modeName.equals(ModeName.HAIR_EXPOSURE_OF_SCALP)) {
            // A second analysed image, when present, becomes a third "compare" column. With only
            // one, the layout falls back to two images.
            if (info.getDiagImageList().size() > 1) {
                imageString = getThreeImageTemplate(strMap, info.getOrgImageList().get(0),
                        info.getDiagImageList().get(0), info.getDiagImageList().get(1));
            } else {
                imageString = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
            }
        } else if (modeName.equals(ModeName.HAIR_LOSS)) {
            // Hair loss needs two captured and two analysed images; they are laid out in two rows
            // by `getFourImageTemplate`.
            imageString = getFourImageTemplate(modeName, strMap, info.getOrgImageList().get(0), info.getOrgImageList().get(1),
                    info.getDiagImageList().get(0), info.getDiagImageList().get(1));

        } else if (modeName.equals(ModeName.HAIR_CUTICLE_STATUS)) {
            imageString = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
        }

        // Modes without a case here, for example HAIR_LOSS_FRONT, produce no page and no body
        // file.
        if (imageString == null) {
            return;
        }
        bodyStr = bodyStr.replace("<$diag-images$>", imageString);

        // The bar and star helpers also append CSS rules to the shared `styleStr`, keyed by mode
        // name. The body text only carries the matching ids.
        bodyStr = drawDetailPageBarProgressLayer(info, bodyStr);
        bodyStr = drawStar(info, bodyStr);
        bodyStr = drawDetailPageResultText(info, bodyStr);

        String bodyFileName = createBodyFile();
        Utils.writeFileString(bodyFileName, bodyStr, false);
    }


    /**
     * Skin version of the detail page. The layout is picked by mode: hydration uses one image
     * without star or bar, sebum uses four images with the two-zone bar, and pore, melanin,
     * hemoglobin, acne and wrinkle use two images with bar and star. Other modes return without
     * writing a page.
     */
    public void makeSkinBodyPage(HtmlDiagInfo info) {
        // Sebum alone uses the two-column template with the horizontal recommended-image slot. The
        // page label below is computed the same way as for hair pages.
        String tmpTwoDetailPageStr = info.getModeName().equals(ModeName.SKIN_SEBUM) ? twoDetailPageStr : detailPageStr;

        Log.v("HTML", "twoDetailPageStr : " + twoDetailPageStr);
        String bodyStr;
        String modeName = info.getModeName();
        HashMap<String, String> strMap = info.getStrMap();

        /**
         * replace title
         */
        bodyStr = tmpTwoDetailPageStr.replace("<$diag-title$>", strMap.get("<$diag-title$>"));

        /**
         * replace page number
         */
        bodyStr = bodyStr.replace("<$page-number$>", String.format("%d / %d", bodyFileList.size() + 1, totalPageSize));

        /**
         * replace recommended images
         */
        String recommendProductPath = getSkinRecommendFilePath(getRecommendProductModeName(modeName));

        // An empty path (result 0) or a null path (no device serial) fails this test, so the slot
        // is cleared instead of filled.
        if (recommendProductPath != null && new File(recommendProductPath).exists()) {
            if (!modeName.equals(ModeName.SKIN_SEBUM)) {
                try {
                    final String RECOMMENDED_IMAGE_FORMAT = "<div class=\"section\"><p style=\"text-align:center\">" +
                            " <img src=\"%s\"; width=\"auto\"; height=350px; align=\"middle\";></p></div></div>";
                    String recommendImage = String.format(RECOMMENDED_IMAGE_FORMAT, INLINE_IMAGE_PREFIX +
                            getRecommendImageBase64(new File(recommendProductPath), 350, false));
                    bodyStr = bodyStr.replace("<$vertical-recommended-image-area$>", recommendImage);
                } catch (Exception e) {
                    bodyStr = bodyStr.replace("<$vertical-recommended-image-area$>", "");
                    Log.i(TAG, e.getMessage());
                }

            } else {
                try {
                    final String RECOMMENDED_IMAGE_FORMAT =
                            "<div class=\"inner_section_half\"> <p style=\"text-align:center\">" +
                                    " <img src=\"%s\"; width=300px; height=\"auto\"; align=\"middle\";>" +
                                    " </p> </div>";
                    String recommendImage = String.format(RECOMMENDED_IMAGE_FORMAT, INLINE_IMAGE_PREFIX
                            + getRecommendImageBase64(new File(recommendProductPath), 300, true));
                    bodyStr = bodyStr.replace("<$recommended-image-area$>", recommendImage);
                } catch (Exception e) {
                    bodyStr = bodyStr.replace("<$recommended-image-area$>", "");
                    Log.i(TAG, e.getMessage());
                }
            }
        } else {
            // case of missing recommended image
            if (!modeName.equals(ModeName.SKIN_SEBUM)) {
                bodyStr = bodyStr.replace("<$vertical-recommended-image-area$>", "");
            } else {
                bodyStr = bodyStr.replace("<$recommended-image-area$>", "");
            }
        }

        /**
         * replace diagnosis images
         */
        String diagnosisImageStr = null;
        // Hydration passes its first analysed image as the single picture; its captured-image list
        // is not read.
        if (modeName.equals(ModeName.SKIN_HYDRATION)) {
            diagnosisImageStr = getOneImageTemplate(strMap, info.getDiagImageList().get(0));

            // case of hydration, remove star, bar-progress
            bodyStr = bodyStr.replace("<span class=\"star-off\"><span class=\"star-on\" ></span></span>", "");
            // The star markup is removed by exact text match, so it must appear in the template
            // exactly as written in the line above. The bar placeholder is cleared because
            // hydration has no bar graph.
            bodyStr = bodyStr.replace("<$bar-progress$>", "");
        } else {
            // Sebum reads two captured and two analysed images, U-zone first and T-zone second, as
            // the captions in `getFourImageTemplate` show.
            if (modeName.equals(ModeName.SKIN_SEBUM)) {
                diagnosisImageStr = getFourImageTemplate(modeName, strMap, info.getOrgImageList().get(0), info.getOrgImageList().get(1),
                        info.getDiagImageList().get(0), info.getDiagImageList().get(1));

                // case of sebum, remove star
                bodyStr = bodyStr.replace("<span class=\"star-off\"><span class=\"star-on\" ></span></span>", "");
                bodyStr = drawDetailPageSebumBarProgressLayer(info, bodyStr);

            } else if (modeName.equals(ModeName.SKIN_PORE) || modeName.equals(ModeName.SKIN_MELANIN)
                    || modeName.equals(ModeName.SKIN_HEMOGLOBIN) || modeName.equals(ModeName.SKIN_ACNE)
                    || modeName.equals(ModeName.SKIN_WRINKLE)) {
                // These five modes share one layout. The star width comes from `info.getLevel()`,
                // and the bar from the average and the first diagnosis value.
                diagnosisImageStr = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));

                bodyStr = drawDetailPageBarProgressLayer(info, bodyStr);
                bodyStr = drawStar(info, bodyStr);
            }
        }

        // Reached when the mode matched none of the cases above. No body file is created, so the
        // page count is unchanged.
        if (diagnosisImageStr == null) {
            return;
        }
        bodyStr = bodyStr.replace("<$diag-images$>", diagnosisImageStr);

        /**
         * replace result text
         */
        Log.e(TAG, "modeName:" + modeName);
        bodyStr = drawDetailPageResultText(info, bodyStr);

        // Result text is filled for every mode that reaches this point, after the image and graph
        // placeholders.
        String bodyFileName = createBodyFile();
        Utils.writeFileString(bodyFileName, bodyStr, false);
    }

    /**
     * Maps a mode constant to the product key used in recommendation lookups, for example
     * SKIN_HEMOGLOBIN to "Sensitivity". Returns null for modes not listed, such as
     * HAIR_LOSS_FRONT.
     */
    private String getRecommendProductModeName(String modeName) {
        String recommendProductModeName;
        if (modeName.equals(ModeName.SKIN_HYDRATION)) {
            recommendProductModeName = "moisture";
        } else if (modeName.equals(ModeName.SKIN_SEBUM)) {
            recommendProductModeName = "Sebum";
        } else if (modeName.equals(ModeName.SKIN_PORE)) {
            recommendProductModeName = "Pore";
        } else if (modeName.equals(ModeName.SKIN_MELANIN)) {
            recommendProductModeName = "Melanin";
        } else if (modeName.equals(ModeName.SKIN_HEMOGLOBIN)) {
            recommendProductModeName = "Sensitivity";
        } else if (modeName.equals(ModeName.SKIN_ACNE)) {
            recommendProductModeName = "Acne";
        } else if (modeName.equals(ModeName.SKIN_WRINKLE)) {
            recommendProductModeName = "Wrinkle";
        } else if (modeName.equals(ModeName.HAIR_SCALP_STATUS)) {
            recommendProductModeName = "ScalpStatus";
        } else if (modeName.equals(ModeName.HAIR_DENSITY)) {
            recommendProductModeName = "HairDensity";
        } else if (modeName.equals(ModeName.HAIR_THICKNESS)) {
            recommendProductModeName = "HairThickness";
        } else if (modeName.equals(ModeName.HAIR_PORE_STATUS)) {
            recommendProductModeName = "HairPoreStatus";
        } else if (modeName.equals(ModeName.HAIR_KERATIN_OF_SCALP)) {
            recommendProductModeName = "KeratinOfScalp";
        } else if (modeName.equals(ModeName.HAIR_EXPOSURE_OF_SCALP)) {
            recommendProductModeName = "ExposureOfScalp";
        } else if (modeName.equals(ModeName.HAIR_LOSS)) {
            recommendProductModeName = "HairLossStatus";
        } else if (modeName.equals(ModeName.HAIR_CUTICLE_STATUS)) {
            recommendProductModeName = "CuticleStatus";
        } else {
            recommendProductModeName = null;
        }

        return recommendProductModeName;
    }

    /**
     * Builds the bar graph for one detail page. It adds two width rules to the shared style, one
     * for the average (top) bar and one for the diagnosed (bottom) bar, then puts labelled bar
     * markup into the body. Values are used directly as percentages, so an average of 42 gives
     * `width:42%`.
     */
    private String drawDetailPageBarProgressLayer(HtmlDiagInfo info, String bodyStr) {
        HashMap<String, String> strMap = info.getStrMap();
        StringBuilder styleStr = null;

        styleStr = new StringBuilder();
        styleStr.append("#");
        styleStr.append(info.getModeName());

        // In the HAIR_LOSS branch, the average is treated as a step index and turned into a
        // percentage by `getHairLossProgressValue`. For example, 2 becomes 42.85%.
        if (info.getModeName() == ModeName.HAIR_LOSS) {
            styleStr.append(" .bar-graph3-top {width:");
            styleStr.append(getHairLossProgressValue(info.getAvgValue()));
        } else {
            styleStr.append(" .bar-graph2-top {width:");
            styleStr.append(info.getAvgValue());
        }


        styleStr.append("%;}");

        styleStr.append("#");
        styleStr.append(info.getModeName());

        if (info.getModeName() == ModeName.HAIR_LOSS) {
            styleStr.append(" .bar-graph3-bottom {width:");
            Log.e(TAG, "hair loss progress value:" + strMap.get("<$hair-loss-progress-value$>"));
            // The bottom bar value for this branch is read as text from `strMap`. It must parse as
            // an integer, or `Integer.valueOf` throws `NumberFormatException`.
            int progBottom = Integer.valueOf(strMap.get("<$hair-loss-progress-value$>"));
            styleStr.append(getHairLossProgressValue(progBottom));
        } else {
            styleStr.append(" .bar-graph2-bottom {width:");
            styleStr.append(info.getDiagValue1());
        }

        styleStr.append("%;}");
        styleStr.append("\n");

        // The placeholder is put back after the new rules, so the next page's call can add its own
        // rules in the same spot. `checkNotReplaceStyleId` removes the last copy before saving.
        styleStr.append("<$bar-progress-style$>");

        this.styleStr = this.styleStr.replace("<$bar-progress-style$>", styleStr.toString());

        String bpTemplate;

        // The HAIR_LOSS template and the template for the other hair modes have only a bottom bar,
        // so they take three format arguments. The skin template has top and bottom bars and takes
        // five. The argument count chosen below must match.
        if (info.getModeName() == ModeName.HAIR_LOSS) {
            bpTemplate = "<div class=\"bar-graph3-bg\" id=\"%s\">\n" +
                    "\t\t\t<span class=\"bar-graph3-bottom\"><div class=\"%s\">%s</div></span>\n" +
                    "\t\t</div>";
        } else if (info.getModeName() == ModeName.HAIR_SCALP_STATUS ||
                info.getModeName() == ModeName.HAIR_DENSITY ||
                info.getModeName() == ModeName.HAIR_KERATIN_OF_SCALP ||
                info.getModeName() == ModeName.HAIR_EXPOSURE_OF_SCALP ||
                info.getModeName() == ModeName.HAIR_THICKNESS ||
                info.getModeName() == ModeName.HAIR_PORE_STATUS ||
                info.getModeName() == ModeName.HAIR_CUTICLE_STATUS) {

            bpTemplate = "<div class=\"bar-graph2-bg\" id=\"%s\">\n" +
                    "\t\t\t<span class=\"bar-graph2-bottom\"><div class=\"%s\">%s</div></span>\n" +
                    "\t\t</div>";
        } else {
            bpTemplate = "<div class=\"bar-graph2-bg\" id=\"%s\">\n" +
                    "\t\t\t<span class=\"bar-graph2-top\"><div class=\"%s\">%s</div></span>\n" +
                    "\t\t\t<span class=\"bar-graph2-bottom\"><div class=\"%s\">%s</div></span>\n" +
                    "\t\t</div>";
        }

        String topClass = null;
        String bottomClass = null;

        String topText = null;
        String bottomText = null;

        // Labels near the right end of the bar are placed on the left so they stay inside it. For
        // HAIR_LOSS the top threshold is 3 on the 0–6 step scale, otherwise 50 on the percent
        // scale.
        if (info.getModeName() == ModeName.HAIR_LOSS) {
            if (info.getAvgValue() > 3) {
                topClass = "label-top-left";
            } else {
                topClass = "label-top-right";
            }
        } else {
            if (info.getAvgValue() > 50) {
                topClass = "label-top-left";
            } else {
                topClass = "label-top-right";
            }
        }

        // A diagnosed value of 51 or more gives `label-bottom-left`, and the arrow entity comes
        // after the text. At 50 or below the label sits on the right, with the arrow before the
        // text.
        if (info.getDiagValue1() > 50) {
            bottomClass = "label-bottom-left";
        } else {
            bottomClass = "label-bottom-right";
        }

        // The top text uses the percent threshold of 50 in every mode, including the HAIR_LOSS
        // branch, whose label side was chosen with 3 above.
        if (info.getAvgValue() > 50) {
            topText = strMap.get("bar_progress_avg_label") + " &#8600;";
        } else {
            topText = "&#8601; " + strMap.get("bar_progress_avg_label");
        }

        if (info.getDiagValue1() > 50) {
            bottomText = strMap.get("bar_progress_diag_label_1") + " &#8599;";
        } else {
            bottomText = "&#8598; " + strMap.get("bar_progress_diag_label_1");
        }

        // The hair modes pass only the bottom class and text, matching their single-bar templates.
        // All other modes also pass the top pair.
        if (info.getModeName() == ModeName.HAIR_LOSS || info.getModeName() == ModeName.HAIR_SCALP_STATUS ||
                info.getModeName() == ModeName.HAIR_DENSITY ||
                info.getModeName() == ModeName.HAIR_KERATIN_OF_SCALP ||
                info.getModeName() == ModeName.HAIR_EXPOSURE_OF_SCALP ||
                info.getModeName() == ModeName.HAIR_THICKNESS ||
                info.getModeName() == ModeName.HAIR_PORE_STATUS ||
                info.getModeName() == ModeName.HAIR_CUTICLE_STATUS) {

            String barProgressValue = String.format(bpTemplate, info.getModeName(), bottomClass, bottomText);
            bodyStr = bodyStr.replace("<$bar-progress$>", barProgressValue);
        } else {
            String barProgressValue = String.format(bpTemplate, info.getModeName(), topClass, topText, bottomClass, bottomText);
            bodyStr = bodyStr.replace("<$bar-progress$>", barProgressValue);
        }

        return bodyStr;
    }

    /**
     * Two-zone sebum bar graph. It fills fixed U-zone and T-zone width placeholders already
     * present in the style, instead of appending rules. Both zones share the same average bar and
     * label, and each zone has its own diagnosed bar.
     */
    private String drawDetailPageSebumBarProgressLayer(HtmlDiagInfo info, String bodyStr) {
        HashMap<String, String> strMap = info.getStrMap();

        // `replace` changes every occurrence, so after the first sebum page these style
        // placeholders are gone. A second sebum page would leave the style unchanged.
        styleStr = styleStr.replace("<$usebum-bar-progress-avg-value$>", String.valueOf(info.getAvgValue()));
        styleStr = styleStr.replace("<$tsebum-bar-progress-avg-value$>", String.valueOf(info.getAvgValue()));

        styleStr = styleStr.replace("<$usebum-bar-progress-diag-value$>", String.valueOf(info.getDiagValue1()));
        styleStr = styleStr.replace("<$tsebum-bar-progress-diag-value$>", String.valueOf(info.getDiagValue2()));

        String bpTemplate = "<div class=\"bar-graph3-bg\" id=\"usebum\">\n" +
                "\t\t\t<span class=\"bar-graph3-top\"><div class=\"%s\">%s</div></span>\n" +
                "\t\t\t<span class=\"bar-graph3-bottom\"><div class=\"%s\">%s</div></span>\n" +
                "\t\t</div>\n" +
                "        <div class=\"bar-graph3-bg\" id=\"tsebum\">\n" +
                "\t\t\t<span class=\"bar-graph3-top\"><div class=\"%s\">%s</div></span>\n" +
                "\t\t\t<span class=\"bar-graph3-bottom\"><div class=\"%s\">%s</div></span>\n" +
                "\t\t</div>\n" +
                "        <div style=\"clear:left;\"></div>";

        String topClass = null;
        String bottomSebumUDiagClass = null;
        String bottomSebumTDiagClass = null;

        String topText = null;
        String bottomSebumUDiagText = null;
        String bottomSebumTDiagText = null;

        if (info.getAvgValue() > 50) {
            topClass = "label-top-left";
            topText = strMap.get("bar_progress_avg_label") + " &#8600;";
        } else {
            topClass = "label-top-right";
            topText = "&#8601; " + strMap.get("bar_progress_avg_label");
        }

        if (info.getDiagValue1() > 50) {
            bottomSebumUDiagClass = "label-bottom-left";
            bottomSebumUDiagText = strMap.get("bar_progress_diag_label_1") + " &#8599;";
        } else {
            bottomSebumUDiagClass = "label-bottom-right";
            bottomSebumUDiagText = "&#8598; " + strMap.get("bar_progress_diag_label_1");
        }

        if (info.getDiagValue2() > 50) {
            bottomSebumTDiagClass = "label-bottom-left";
            bottomSebumTDiagText = strMap.get("bar_progress_diag_label_2") + " &#8599;";
        } else {
            bottomSebumTDiagClass = "label-bottom-right";
            bottomSebumTDiagText = "&#8598; " + strMap.get("bar_progress_diag_label_2");
        }

        // The argument order follows the template: U-zone top and bottom, then T-zone top and
        // bottom. `topClass` and `topText` are used twice because both zones compare against the
        // same average.
        String barProgressValue = String.format(bpTemplate, topClass, topText, bottomSebumUDiagClass, bottomSebumUDiagText,
                topClass, topText, bottomSebumTDiagClass, bottomSebumTDiagText);

        bodyStr = bodyStr.replace("<$bar-progress$>", barProgressValue);
        return bodyStr;
    }

    /**
     * Sets the rating width for this page's stars and tags the body with a matching id,
     * `<mode>_RATING`, so the rule applies only to this page's star element.
     */
    private String drawStar(HtmlDiagInfo info, String bodyStr) {
        HashMap<String, String> strMap = info.getStrMap();
        StringBuilder styleStr = null;

        final String starId = info.getModeName() + "_RATING";

        // Levels are read as fifths of the full width: level 3 gives 60%, level 5 gives 100%, and
        // 0 hides the filled stars.
        int width = info.getLevel() * 20;

        String diagRatingStyleTag = "<$diag-rating-style$>";

        styleStr = new StringBuilder();
        styleStr.append("#");
        styleStr.append(starId);
        styleStr.append(" .star-on {width:");
        styleStr.append(width);
        styleStr.append("%;}");
        styleStr.append("\n");
        // Like the bar style, the placeholder is added back after each rule so ratings from later
        // pages build up in one spot. It is cleared in `checkNotReplaceStyleId`.
        styleStr.append(diagRatingStyleTag);

        this.styleStr = this.styleStr.replace(diagRatingStyleTag, styleStr.toString());

        bodyStr = bodyStr.replace("<$diag-rating-id$>", info.getModeName() + "_RATING");
        return bodyStr;
    }

    /**
     * Fills the rating title, level label, description and optional extra value. These
     * placeholders must be present in whichever detail template the page chose.
     */
    private String drawDetailPageResultText(HtmlDiagInfo info, String bodyStr) {
        HashMap<String, String> strMap = info.getStrMap();

        bodyStr = bodyStr.replace("<$rating-title$>", strMap.get("<$rating-title$>"));

        Log.v("AK", "strMap : " + strMap);
        Log.v("AK", "HtmlReplaceId.DIAG_RATING_LEVEL_LABEL ; <$diag-rating-level-label$>");
        Log.v("AK", "strMap.get(HtmlReplaceId.DIAG_RATING_LEVEL_LABEL) : " + strMap.get("<$diag-rating-level-label$>"));

        bodyStr = bodyStr.replace("<$diag-rating-level-label$>", strMap.get("<$diag-rating-level-label$>"));

        // Hydration joins its own description with the elasticity description, separated by
        // `<br>`, when the latter is non-empty. Both keys must be present, since `isEmpty` is
        // called on the map value.
        if (info.getModeName().equals(ModeName.SKIN_HYDRATION)) {
            String hydrationDesc = strMap.get("hydration_only_desc");
            if (!strMap.get("elasticity_only_desc").isEmpty()) {
                hydrationDesc = hydrationDesc + "<br>" + strMap.get("elasticity_only_desc");
            }
            bodyStr = bodyStr.replace("<$diag-rating-desc$>", hydrationDesc);
        } else {
            bodyStr = bodyStr.replace("<$diag-rating-desc$>", strMap.get("<$diag-rating-desc$>"));
        }

        // The extra value is optional. A missing key blanks the slot, and any present value, even
        // an empty one, is wrapped in a `result-text` div.
        if (strMap.get("<$diag-ext-value$>") == null) {
            bodyStr = bodyStr.replace("<$diag-ext-value$>", "");
        } else {
            final String DIAG_VALUE_TEMPLATE = "<div class=\"result-text\">%s</div>";
            bodyStr = bodyStr.replace("<$diag-ext-value$>", String.format(DIAG_VALUE_TEMPLATE, strMap.get("<$diag-ext-value$>")));
        }

        return bodyStr;
    }

    /**
     * Single full-width image, shown at 640×480, with the diagnosis caption in brackets. `taken`
     * is the base64 payload without a prefix.
     */
    private String getOneImageTemplate(HashMap<String, String> strMap, String taken) {
        String IMAGE_TEMPLATE =
                "<div class=\"image-view1\"> \n" +
                        "<img src=\"%s\" width=\"640\" height=\"480\"><br/>[%s]\n" +
                        "<hr class=\"seperater-t\">\n" +
                        "</div>";

        return String.format(IMAGE_TEMPLATE, INLINE_IMAGE_PREFIX + taken, strMap.get("diagnosis_image_text"));
    }

    /**
     * Two images side by side: captured on the left with `taken_image_text`, analysed on the right
     * with `diagnosis_image_text`.
     */
    private String getTwoImageTemplate(HashMap<String, String> strMap, String taken, String diagnosis) {
        String IMAGE_TEMPLATE = "<div class=\"image-view2\">  \n     \t <ul>\n" +
                "            <li id=\"taken-image\"><img src=\"%s\"><br/>[%s]</li>\n" +
                "            <li id=\"diagnosis-image\"><img src=\"%s\" ><br/>[%s]</li>\n" +
                "        </ul>\n" +
                "        <hr class=\"seperater-t\">\n" +
                "\t</div>";

        return String.format(IMAGE_TEMPLATE,
                INLINE_IMAGE_PREFIX + taken, strMap.get("taken_image_text"),
                INLINE_IMAGE_PREFIX + diagnosis, strMap.get("diagnosis_image_text"));
    }

    /**
     * Three-column layout that adds a compare image captioned by `compare_image_text`, used for
     * keratin and exposure pages that have two analysed images.
     */
    private String getThreeImageTemplate(HashMap<String, String> strMap, String taken, String diagnosis, String compare) {
        String IMAGE_TEMPLATE =
                "<div class=\"image-view3\">\n" +
                        "    <ul>\n" +
                        "        <li id=\"taken-image\"><img src=\"%s\"><br/>[%s]</li>\n" +
                        "        <li id=\"diagnosis-image\"><img src=\"%s\" ><br/>[%s]</li>\n" +
                        "        <li id=\"compare-image\"><img src=\"%s\" ><br/>[%s]</li>\n" +
                        "    </ul>\n" +
                        "    <hr class=\"seperater-t\">\n" +
                        "</div>";

        return String.format(IMAGE_TEMPLATE,
                INLINE_IMAGE_PREFIX + taken, strMap.get("taken_image_text"),
                INLINE_IMAGE_PREFIX + diagnosis, strMap.get("diagnosis_image_text"),
                INLINE_IMAGE_PREFIX + compare, strMap.get("compare_image_text"));
    }

    /**
     * Two rows of two images. For HAIR_LOSS the rows are captured front/temporal, then analysed
     * front/temporal. Any other mode (only sebum calls this) gets U-zone/T-zone captions built as
     * "caption / zone".
     */
    private String getFourImageTemplate(String modeName, HashMap<String, String> strMap, String taken1, String taken2,
                                        String diagnosis1, String diagnosis2) {
        if (modeName.equals(ModeName.HAIR_LOSS)) {
            String IMAGE_TEMPLATE =
                    "<div class=\"image-view2\">  \n     \t <ul>\n" +
                            "            <li id=\"taken-image\"><img src=\"%s\"><br/>[%s]</li>\n" +
                            "            <li id=\"diagnosis-image\"><img src=\"%s\" ><br/>[%s]</li>\n" +
                            "        </ul>\n" +
                            "        <hr class=\"seperater-t\">\n" +
                            "\t</div>";

            String imageStr = String.format(IMAGE_TEMPLATE,
                    INLINE_IMAGE_PREFIX + taken1, strMap.get("front_image_text"),
                    INLINE_IMAGE_PREFIX + taken2, strMap.get("temporal_image_text"));

            //위 이미지와 아래 이미지 사이에 간격을 두기 위해 이미지 자체의 테두리 색을 임시로 적용.
            IMAGE_TEMPLATE =
                    "<div class=\"image-view2\">  \n     \t <ul>\n" +
                            "            <li id=\"taken-image\"><img style=\"border: 1px solid #cccccc\" src=\"%s\"><br/>[%s]</li>\n" +
                            "            <li id=\"diagnosis-image\"><img style=\"border: 1px solid #cccccc\" src=\"%s\" ><br/>[%s]</li>\n" +
                            "        </ul>\n" +
                            "        <hr class=\"seperater-t\">\n" +
                            "\t</div>";
            //그러기 위해 가장 아래쪽 template에 적용해 주었다.

            return imageStr + String.format(IMAGE_TEMPLATE,
                    INLINE_IMAGE_PREFIX + diagnosis1, strMap.get("front_diag_image_text"),
                    INLINE_IMAGE_PREFIX + diagnosis2, strMap.get("temporal_diag_image_text"));
        } else {
            final String IMAGE_TEMPLATE =
                    "<div class=\"image-view2\">  \n     \t <ul>\n" +
                            "            <li id=\"taken-image\"><img src=\"%s\"><br/>[%s]</li>\n" +
                            "            <li id=\"diagnosis-image\"><img src=\"%s\" ><br/>[%s]</li>\n" +
                            "        </ul>\n" +
                            "        <hr class=\"seperater-t\">\n" +
                            "\t</div>";

            // Captions are joined text, such as "Taken / U-zone". A missing key shows as "null"
            // here instead of throwing, because string concatenation turns null into text.
            String imageStr = String.format(IMAGE_TEMPLATE,
                    INLINE_IMAGE_PREFIX + taken1, strMap.get("taken_image_text") + " / " + strMap.get("uzone_text"),
                    INLINE_IMAGE_PREFIX + taken2, strMap.get("taken_image_text") + " / " + strMap.get("tzone_text"));

            return imageStr + String.format(IMAGE_TEMPLATE,
                    INLINE_IMAGE_PREFIX + diagnosis1, strMap.get("diagnosis_image_text") + " / " + strMap.get("uzone_text"),
                    INLINE_IMAGE_PREFIX + diagnosis2, strMap.get("diagnosis_image_text") + " / " + strMap.get("tzone_text"));
        }
    }

    /**
     * Cover for the hair report layout that includes a density section. It fills header, profile
     * and customer fields, then the hair-loss, density and graph layers, and stores the cover as
     * the next body file. Call it before any detail page so the cover is page 1.
     */
    public void makeHair2CoverPage(HtmlHairCoverInfo info) {
        HashMap<String, String> strMap = info.getStrMap();

        // The report title and the hair-loss type image go into the shared style, not the cover
        // body.
        styleStr = styleStr.replace("<$html-title$>", strMap.get("<$html-title$>"));

        /*
         * replace cover string
         */

        // header string, profile, diagnosis information
        coverStr = coverStr.replace("<$hair-solutionist$>", strMap.get("<$hair-solutionist$>"));
        coverStr = coverStr.replace("<$summary-title$>", strMap.get("<$summary-title$>"));
        coverStr = coverStr.replace("<$profile-image$>", INLINE_IMAGE_PREFIX + info.getProfileImageBase64());
        coverStr = coverStr.replace("<$name-label$>", strMap.get("<$name-label$>"));
        coverStr = coverStr.replace("<$age-label$>", strMap.get("<$age-label$>"));
        coverStr = coverStr.replace("<$gender-label$>", strMap.get("<$gender-label$>"));
        coverStr = coverStr.replace("<$date-label$>", strMap.get("<$date-label$>"));
        coverStr = coverStr.replace("<$customer-name$>", strMap.get("<$customer-name$>"));
        coverStr = coverStr.replace("<$customer-age$>", strMap.get("<$customer-age$>"));
        coverStr = coverStr.replace("<$customer-gender$>", strMap.get("<$customer-gender$>"));
        coverStr = coverStr.replace("<$diagnosis-date$>", strMap.get("<$diagnosis-date$>"));

        //hair loss type image 를 style에 적용해준다.
        styleStr = styleStr.replace("<$hair-loss-type-image$>", strMap.get("<$hair-loss-type-image$>"));

        // hair loss layer
        drawHairLossLayer(info, strMap);

        // hair density layer
        drawHairDensityLayer(info, strMap);

        // polygon graph layer
        drawHairPolygonGraphLayer(info, strMap);

        // The filled cover is copied out here. Because `coverStr` itself was changed, a second
        // cover call would find no placeholders left to fill.
        String bodyFileName = createBodyFile();
        Utils.writeFileString(bodyFileName, coverStr, false);
    }

    /**
     * Same as `makeHair2CoverPage` but without the density layer. The cover template for this
     * layout should not contain density placeholders, since nothing here fills them.
     */
    public void makeHair3CoverPage(HtmlHairCoverInfo info) {
        HashMap<String, String> strMap = info.getStrMap();

        styleStr = styleStr.replace("<$html-title$>", strMap.get("<$html-title$>"));
        /*
         * replace cover string
         */

        // header string, profile, diagnosis information
        coverStr = coverStr.replace("<$hair-solutionist$>", strMap.get("<$hair-solutionist$>"));
        coverStr = coverStr.replace("<$summary-title$>", strMap.get("<$summary-title$>"));
        coverStr = coverStr.replace("<$profile-image$>", INLINE_IMAGE_PREFIX + info.getProfileImageBase64());
        coverStr = coverStr.replace("<$name-label$>", strMap.get("<$name-label$>"));
        coverStr = coverStr.replace("<$age-label$>", strMap.get("<$age-label$>"));
        coverStr = coverStr.replace("<$gender-label$>", strMap.get("<$gender-label$>"));
        coverStr = coverStr.replace("<$date-label$>", strMap.get("<$date-label$>"));
        coverStr = coverStr.replace("<$customer-name$>", strMap.get("<$customer-name$>"));
        coverStr = coverStr.replace("<$customer-age$>", strMap.get("<$customer-age$>"));
        coverStr = coverStr.replace("<$customer-gender$>", strMap.get("<$customer-gender$>"));
        coverStr = coverStr.replace("<$diagnosis-date$>", strMap.get("<$diagnosis-date$>"));

        //hair loss type image 를 style에 적용해준다.
        styleStr = styleStr.replace("<$hair-loss-type-image$>", strMap.get("<$hair-loss-type-image$>"));

        // hair loss layer
        drawHairLossLayer(info, strMap);

        // polygon graph layer
        drawHairPolygonGraphLayer(info, strMap);

        String bodyFileName = createBodyFile();
        Utils.writeFileString(bodyFileName, coverStr, false);
    }

    /**
     * Skin cover: header and profile fields, then the hydration/elasticity ring, the sebum ring
     * and bars, and the graph image, stored as the next body file.
     */
    public void makeSkinCoverPage(HtmlSkinCoverInfo info) {
        HashMap<String, String> strMap = info.getStrMap();

        styleStr = styleStr.replace("<$html-title$>", strMap.get("<$html-title$>"));

        /*
         * replace cover string
         */

        // header string, profile, diagnosis information
        coverStr = coverStr.replace("<$skin-solutionist$>", strMap.get("<$skin-solutionist$>"));
        coverStr = coverStr.replace("<$summary-title$>", strMap.get("<$summary-title$>"));
        coverStr = coverStr.replace("<$profile-image$>", INLINE_IMAGE_PREFIX + info.getProfileImageBase64());
        coverStr = coverStr.replace("<$name-label$>", strMap.get("<$name-label$>"));
        coverStr = coverStr.replace("<$age-label$>", strMap.get("<$age-label$>"));
        coverStr = coverStr.replace("<$gender-label$>", strMap.get("<$gender-label$>"));
        coverStr = coverStr.replace("<$date-label$>", strMap.get("<$date-label$>"));
        coverStr = coverStr.replace("<$customer-name$>", strMap.get("<$customer-name$>"));
        coverStr = coverStr.replace("<$customer-age$>", strMap.get("<$customer-age$>"));
        coverStr = coverStr.replace("<$customer-gender$>", strMap.get("<$customer-gender$>"));
        coverStr = coverStr.replace("<$diagnosis-date$>", strMap.get("<$diagnosis-date$>"));

        // hydration layer
        drawHydrationLayer(info, strMap);

        // sebum layer
        drawSebumLayer(info, strMap);

        // polygon graph layer
        drawSkinPolygonGraphLayer(info, strMap);

        String bodyFileName = createBodyFile();
        Utils.writeFileString(bodyFileName, coverStr, false);
    }

    /**
     * Fills the hydration and elasticity texts and sets two ring values for each in the style. The
     * labels get a trailing space so the result label that follows is separated from them.
     */
    private void drawHydrationLayer(HtmlSkinCoverInfo info, HashMap<String, String> strMap) {
        coverStr = coverStr.replace("<$hydration-label$>", strMap.get("<$hydration-label$>") + " ");
        coverStr = coverStr.replace("<$elasticity-label$>", strMap.get("<$elasticity-label$>") + " ");
        coverStr = coverStr.replace("<$hydration-result-label$>", strMap.get("<$hydration-result-label$>"));
        coverStr = coverStr.replace("<$elasticity-result-label$>", strMap.get("<$elasticity-result-label$>"));

        String desc = strMap.get("hydration_only_desc");
        if (!strMap.get("elasticity_only_desc").isEmpty()) {
            desc = desc + "<br>" + strMap.get("elasticity_only_desc");
        }

        coverStr = coverStr.replace("<$hydration-desc$>", desc);

        final String HYDRATION_CIRCLE_LABEL_TEMPLATE = "<p class=\"center-result-inner\"><br/><span class=\"center-text\"><br/>"
                + "%s<br/>" + "%s</span></p>";

        String hydrationCircleLabel = String.format(HYDRATION_CIRCLE_LABEL_TEMPLATE,
                strMap.get("hydration_text"),
                strMap.get("elasticity_text"));

        coverStr = coverStr.replace("<$hydration-circle-label$>", hydrationCircleLabel);

        int hydrationValue = info.getHydrationValue();
        int elasticityValue = info.getElasticityValue();

        // A zero result sets both ring values to 0 directly.
        if (hydrationValue == 0) {
            styleStr = styleStr.replace("<$hydration-progress-degree1$>", "0");
            styleStr = styleStr.replace("<$hydration-progress-degree2$>", "0");
        } else {
            // hydration has value
            int degree = (int) (hydrationValue * 0.01 * 360.0);

            // The percent value is turned into degrees and split across two 180-degree halves. For
            // example, 75 gives 270 degrees, so the first half is 180 and the second 90; 50 gives
            // exactly 180 and 0.
            int degree1 = Math.min(degree, 180);
            int degree2 = Math.max(degree - 180, 0);

            styleStr = styleStr.replace("<$hydration-progress-degree1$>", String.valueOf(degree1));
            styleStr = styleStr.replace("<$hydration-progress-degree2$>", String.valueOf(degree2));
        }

        // Elasticity uses the same split: values up to 50 fill only the first half, and higher
        // values spill into the second.
        if (elasticityValue == 0) {
            styleStr = styleStr.replace("<$elasticity-progress-degree1$>", "0");
            styleStr = styleStr.replace("<$elasticity-progress-degree2$>", "0");
        } else {
            // elasticity has value
            int degree = (int) (elasticityValue * 0.01 * 360.0);

            int degree1 = Math.min(degree, 180);
            int degree2 = Math.max(degree - 180, 0);

            styleStr = styleStr.replace("<$elasticity-progress-degree1$>", String.valueOf(degree1));
            styleStr = styleStr.replace("<$elasticity-progress-degree2$>", String.valueOf(degree2));
        }
    }

    /**
     * Fills the sebum section of the skin cover: zone labels and results, skin type, description,
     * one ring for each of the U-zone and T-zone, and top/bottom bars that compare each zone with
     * its average.
     */
    private void drawSebumLayer(HtmlSkinCoverInfo info, HashMap<String, String> strMap) {
        int sebumUValue = info.getSebumUvalue();
        int sebumTValue = info.getSebumTvalue();

        coverStr = coverStr.replace("<$uzone-label$>", strMap.get("<$uzone-label$>"));
        coverStr = coverStr.replace("<$tzone-label$>", strMap.get("<$tzone-label$>"));
        coverStr = coverStr.replace("<$uzone-result-value$>", strMap.get("<$uzone-result-value$>"));
        coverStr = coverStr.replace("<$tzone-result-value$>", strMap.get("<$tzone-result-value$>"));
        coverStr = coverStr.replace("<$skin-type-label$>", strMap.get("<$skin-type-label$>"));
        coverStr = coverStr.replace("<$skin-type-result-label$>", strMap.get("<$skin-type-result-label$>"));
        coverStr = coverStr.replace("<$sebum-desc$>", strMap.get("<$sebum-desc$>"));

        final String SEBUM_CIRCLE_LABEL_TEMPLATE = "<p class=\"center-result-inner\"><br/><br/><br/>" +
                "<span class=\"center-text\">%s</span></p>";

        String sebumCircleLable = String.format(SEBUM_CIRCLE_LABEL_TEMPLATE,
                strMap.get("sebum_text"));

        coverStr = coverStr.replace("<$sebum-circle-label$>", sebumCircleLable);

        // Average bar widths come from `strMap` as text. Diagnosed widths come from the info
        // object and are used as percentages.
        styleStr = styleStr.replace("<$main-usebum-bar-progress-avg-value$>", strMap.get("<$main-usebum-bar-progress-avg-value$>"));
        styleStr = styleStr.replace("<$main-usebum-bar-progress-diag-value$>", String.valueOf(sebumUValue));
        styleStr = styleStr.replace("<$main-tsebum-bar-progress-avg-value$>", strMap.get("<$main-tsebum-bar-progress-avg-value$>"));
        styleStr = styleStr.replace("<$main-tsebum-bar-progress-diag-value$>", String.valueOf(sebumTValue));

        // Each zone ring uses the same half-and-half degree split as hydration. For example, a U
        // value of 75 gives 180 and 90.
        if (sebumUValue == 0) {
            styleStr = styleStr.replace("<$usebum-progress-degree1$>", "0");
            styleStr = styleStr.replace("<$usebum-progress-degree2$>", "0");
        } else {
            int degree = (int) (sebumUValue * 0.01 * 360.0);

            int degree1 = Math.min(degree, 180);
            int degree2 = Math.max(degree - 180, 0);

            styleStr = styleStr.replace("<$usebum-progress-degree1$>", String.valueOf(degree1));
            styleStr = styleStr.replace("<$usebum-progress-degree2$>", String.valueOf(degree2));
        }

        if (sebumTValue == 0) {
            styleStr = styleStr.replace("<$tsebum-progress-degree1$>", "0");
            styleStr = styleStr.replace("<$tsebum-progress-degree2$>", "0");
        } else {
            int degree = (int) (sebumTValue * 0.01 * 360.0);

            int degree1 = Math.min(degree, 180);
            int degree2 = Math.max(degree - 180, 0);

            styleStr = styleStr.replace("<$tsebum-progress-degree1$>", String.valueOf(degree1));
            styleStr = styleStr.replace("<$tsebum-progress-degree2$>", String.valueOf(degree2));
        }

        // The average values are parsed again to place their labels. Text that is not numeric
        // throws `NumberFormatException`. At 50 or below the label sits on the right with its
        // arrow first; above 50 it moves left with the arrow after the text.
        if (Integer.valueOf(strMap.get("<$main-usebum-bar-progress-avg-value$>")) <= 50) {
            coverStr = coverStr.replace("<$usebum-avg-progress-direction$>", "label-top-right");
            coverStr = coverStr.replace("<$usebum-avg-progress-value$>",
                    "&#8601; " + strMap.get("<$usebum-avg-progress-value$>"));
        } else {
            coverStr = coverStr.replace("<$usebum-avg-progress-direction$>", "label-top-left");
            coverStr = coverStr.replace("<$usebum-avg-progress-value$>",
                    strMap.get("<$usebum-avg-progress-value$>") + " &#8600;");
        }

        if (sebumUValue <= 50) {
            coverStr = coverStr.replace("<$usebum-diag-progress-direction$>", "label-bottom-right");
            coverStr = coverStr.replace("<$usebum-diag-progress-value$>",
                    "&#8598; " + strMap.get("<$usebum-diag-progress-value$>"));
        } else {
            coverStr = coverStr.replace("<$usebum-diag-progress-direction$>", "label-bottom-left");
            coverStr = coverStr.replace("<$usebum-diag-progress-value$>",
                    strMap.get("<$usebum-diag-progress-value$>") + " &#8599;");
        }

        if (Integer.valueOf(strMap.get("<$main-tsebum-bar-progress-avg-value$>")) <= 50) {
            coverStr = coverStr.replace("<$tsebum-avg-progress-direction$>", "label-top-right");
            coverStr = coverStr.replace("<$tsebum-avg-progress-value$>",
                    "&#8601; " + strMap.get("<$tsebum-avg-progress-value$>"));
        } else {
            coverStr = coverStr.replace("<$tsebum-avg-progress-direction$>", "label-top-left");
            coverStr = coverStr.replace("<$tsebum-avg-progress-value$>",
                    strMap.get("<$tsebum-avg-progress-value$>") + " &#8600;");
        }

        if (sebumTValue <= 50) {
            coverStr = coverStr.replace("<$tsebum-diag-progress-direction$>", "label-bottom-right");
            coverStr = coverStr.replace("<$tsebum-diag-progress-value$>",
                    "&#8598; " + strMap.get("<$tsebum-diag-progress-value$>"));
        } else {
            coverStr = coverStr.replace("<$tsebum-diag-progress-direction$>", "label-bottom-left");
            coverStr = coverStr.replace("<$tsebum-diag-progress-value$>",
                    strMap.get("<$tsebum-diag-progress-value$>") + " &#8599;");
        }
    }

    /**
     * Fills the hair-loss ring on the cover. A zero result shows the "none" text and blanks the
     * type, marker and ring. Otherwise it sets the ring from the result percentage, shows the
     * class label and type, and places a ▲ marker along a seven-step scale.
     */
    private void drawHairLossLayer(HtmlHairCoverInfo info, HashMap<String, String> strMap) {
        coverStr = coverStr.replace("<$hair-loss-label$>", strMap.get("<$hair-loss-label$>"));

        int total = info.getHairLossResultValue();

        // The pointing label replacement supplies the closing `</div>` in both branches, so the
        // template relies on it to close the marker element.
        if (total == 0) {
            // results is none
            styleStr = styleStr.replace("<$hair-loss-progress-degree1$>", "0");
            styleStr = styleStr.replace("<$hair-loss-progress-degree2$>", "0");

            coverStr = coverStr.replace("<$hair-loss-circle-label$>", String.format("<p class=\"center-result-one-line\">%s</p>",
                    strMap.get("none")));

            coverStr = coverStr.replace("<$hair-loss-type$>", "");

            coverStr = coverStr.replace("<$hair-loss-pointing-label$>", "<br/></div>");
        } else {
            // Marker positions for steps 0 through 6, as percent offsets. The step index comes
            // from `<$hair-loss-progress-value$>` in `strMap`, so 3 places the marker at 57.1.
            String[] hairLossPosPercent = {"14.5", "29", "43", "57.1", "71.5", "85.5", "100"};
            int hairLossPos = Integer.valueOf(strMap.get("<$hair-loss-progress-value$>"));

            // The ring uses the same split as the other rings. For example, a total of 75 gives
            // 180 and 90.
            int degree = (int) (total * 0.01 * 360.0);

            int degree1 = Math.min(degree, 180);
            int degree2 = Math.max(degree - 180, 0);

            styleStr = styleStr.replace("<$hair-loss-progress-degree1$>", String.valueOf(degree1));
            styleStr = styleStr.replace("<$hair-loss-progress-degree2$>", String.valueOf(degree2));

            coverStr = coverStr.replace("<$hair-loss-circle-label$>", String.format("<p class=\"center-result\"><br/><span class=\"center-text\">%s</span><br>Class</p>",
                    strMap.get("hair_loss_class")));

            coverStr = coverStr.replace("<$hair-loss-type$>", " : " + strMap.get("<$hair-loss-type$>"));

            // Fills the marker position once here. If the zero branch ran instead,
            // `checkNotReplaceStyleId` later sets it to "0".
            styleStr = styleStr.replace("<$hair-loss-progress-value$>", hairLossPosPercent[hairLossPos]);

            coverStr = coverStr.replace("<$hair-loss-pointing-label$>", String.format("▲<br/>%s</div>",
                    strMap.get("<$hair-loss-pointing-label$>")));

        }

        coverStr = coverStr.replace("<$hair-loss-desc$>", strMap.get("<$hair-loss-desc$>"));
    }

    /**
     * Fills the hair-density section of the hair2 cover: label, average and diagnosed bars, a
     * ring, and the numeric value with its unit.
     */
    private void drawHairDensityLayer(HtmlHairCoverInfo info, HashMap<String, String> strMap) {
        int value = info.getHairDensityValue();
        int extValue = info.getHairDensityExtValue();

        Log.e(TAG, "value:" + value);
        coverStr = coverStr.replace("<$density-label$>", strMap.get("<$density-label$>"));

        styleStr = styleStr.replace("<$density-bar-progress-avg-value$>", strMap.get("<$density-bar-progress-avg-value$>"));
        styleStr = styleStr.replace("<$density-bar-progress-diag-value$>", String.valueOf(value));

        // The average bar and diagnosed bar labels follow the same rule as the other bars: at 50
        // or below, right side with a leading arrow; above 50, left side with a trailing arrow.
        if (Integer.valueOf(strMap.get("<$density-bar-progress-avg-value$>")) <= 50) {
            coverStr = coverStr.replace("<$avg-progress-direction$>", "label-top-right");
            coverStr = coverStr.replace("<$density-avg-progress-value$>",
                    "&#8601; " + strMap.get("<$density-avg-progress-value$>"));
        } else {
            coverStr = coverStr.replace("<$avg-progress-direction$>", "label-top-left");
            coverStr = coverStr.replace("<$density-avg-progress-value$>",
                    strMap.get("<$density-avg-progress-value$>") + " &#8600;");
        }

        if (value <= 50) {
            coverStr = coverStr.replace("<$diag-progress-direction$>", "label-bottom-right");
            coverStr = coverStr.replace("<$density-diag-progress-value$>",
                    "&#8598; " + strMap.get("<$density-diag-progress-value$>"));
        } else {
            coverStr = coverStr.replace("<$diag-progress-direction$>", "label-bottom-left");
            coverStr = coverStr.replace("<$density-diag-progress-value$>",
                    strMap.get("<$density-diag-progress-value$>") + " &#8599;");
        }

        // A zero density shows "0" as the value and clears both ring values.
        if (value == 0) {
            styleStr = styleStr.replace("<$density-progress-degree1$>", "0");
            styleStr = styleStr.replace("<$density-progress-degree2$>", "0");

            coverStr = coverStr.replace("<$density-ext-value$>", "0");
            coverStr = coverStr.replace("<$density-diag-progress-value$>", "");
            coverStr = coverStr.replace("<$density-unit$>", strMap.get("<$density-unit$>"));
        } else {
            // The ring is filled from the inverse of the score: value 1 gives 100 × 3.6 = 360
            // degrees (180 and 180), value 51 gives 180 degrees (180 and 0), and value 100 gives
            // about 3 degrees. The number shown is `extValue`, not `value`.
            int degree = (int) ((101 - value) * 0.01 * 360.0);

            int degree1 = Math.min(degree, 180);
            int degree2 = Math.max(degree - 180, 0);

            styleStr = styleStr.replace("<$density-progress-degree1$>", String.valueOf(degree1));
            styleStr = styleStr.replace("<$density-progress-degree2$>", String.valueOf(degree2));

            coverStr = coverStr.replace("<$density-ext-value$>", String.valueOf(extValue));
            coverStr = coverStr.replace("<$density-unit$>", strMap.get("<$density-unit$>"));
        }

        coverStr = coverStr.replace("<$density-desc$>", strMap.get("<$density-desc$>"));
    }

    /**
     * Graph legend texts and the pre-rendered graph image, inlined as a base64 data URI.
     */
    private void drawSkinPolygonGraphLayer(HtmlSkinCoverInfo info, HashMap<String, String> strMap) {
        coverStr = coverStr.replace("<$graph-legend-good$>", strMap.get("<$graph-legend-good$>"));
        coverStr = coverStr.replace("<$graph-legend-care-needed$>", strMap.get("<$graph-legend-care-needed$>"));
        coverStr = coverStr.replace("<$graph-legend-intensive$>", strMap.get("<$graph-legend-intensive$>"));
        coverStr = coverStr.replace("<$graph-img$>", INLINE_IMAGE_PREFIX + info.getGraphImageBase64());
    }

    /**
     * Hair version of the graph layer, with the same placeholders and the same inlining.
     */
    private void drawHairPolygonGraphLayer(HtmlHairCoverInfo info, HashMap<String, String> strMap) {
        coverStr = coverStr.replace("<$graph-legend-good$>", strMap.get("<$graph-legend-good$>"));
        coverStr = coverStr.replace("<$graph-legend-care-needed$>", strMap.get("<$graph-legend-care-needed$>"));
        coverStr = coverStr.replace("<$graph-legend-intensive$>", strMap.get("<$graph-legend-intensive$>"));
        coverStr = coverStr.replace("<$graph-img$>", INLINE_IMAGE_PREFIX + info.getGraphImageBase64());
    }

    // for not replaced style id.
    private void checkNotReplaceStyleId() {
        // hair loss layer
        styleStr = styleStr.replace("<$hair-loss-progress-value$>", "0");
        // Style placeholders that no page filled get neutral values, and the rating and bar
        // accumulation points are removed, so no `<$...$>` markers remain in the saved style.
        styleStr = styleStr.replace("<$diag-rating-style$>", "");
        styleStr = styleStr.replace("<$hair-loss-bar-progress-avg-value$>", "0");
        styleStr = styleStr.replace("<$hair-loss-bar-progress-diag-value$>", "0");

        // bar progress layer
        styleStr = styleStr.replace("<$bar-progress-style$>", "");
        // Sebum bar placeholders are set to zero width when no sebum detail page was built.
        styleStr = styleStr.replace("<$usebum-bar-progress-avg-value$>", "0");
        styleStr = styleStr.replace("<$usebum-bar-progress-diag-value$>", "0");
        styleStr = styleStr.replace("<$tsebum-bar-progress-avg-value$>", "0");
        styleStr = styleStr.replace("<$tsebum-bar-progress-diag-value$>", "0");
    }

    /**
     * Writes the final file: first the style text (overwriting any earlier file at that path),
     * then each body file appended in creation order, then the closing tags. Call it once, after
     * every page has been made.
     */
    public void saveFile() {
        // Clearing the leftover placeholders first matters because the style is written out only
        // once, right below.
        checkNotReplaceStyleId();

        // write style sheets
        Utils.writeFileString(saveFilePath, styleStr, false);

        // write files
        for (int i = 0; i < bodyFileList.size(); i++) {
            // Each temporary body file is read in full and appended to the report, so the whole
            // page is held in memory.
            String strBody = Utils.readFileAsString(bodyFileList.get(i));

            Utils.writeFileString(saveFilePath, strBody, true);

            // delete body html file
            File f = new File(bodyFileList.get(i));
            // The temporary file is deleted right after it is copied. Its path stays in
            // `bodyFileList`, so calling `saveFile` again would try to read files that are already
            // gone.
            f.delete();
        }

        // close html tag
        closeTag(this.saveFilePath);
    }

    /**
     * Appends the closing body and html tags to the end of the report.
     */
    private void closeTag(String filePath) {
        Utils.writeFileString(filePath, "</body></html>", true);
    }

    /**
     * Finds the recommended-product image for a skin product key. Each mode's result from
     * `SharedData` is turned into a level-based folder key, then joined with the "skin" category
     * and the device's product root. It returns "" when the mode's result is 0 and null when no
     * current device serial is stored. A key or level not listed leaves the folder key empty.
     */
    private String getSkinRecommendFilePath(String modeName) {
        String cateKey = "skin";
        String feelKey = "";
        new SkinDefineData();
        if (modeName.equals("moisture")) {
            int value = SharedData.getInstance().getHydrationResultValue();
            if (value != 0) {
                // Hydration levels 1–2 map to "dry", 3 to "normal" and 4–5 to "moisture". The
                // level comes from `SkinDefineData` and depends on the stored skin type.
                int feelVal = SkinDefineData.getSkinLevel("MODE_HYDRATION", value,
                        SharedData.getInstance().getSkinTypeValue(mContext));
                switch (feelVal) {
                    case 1:
                    case 2:
                        feelKey = "dry";
                        break;
                    case 3:
                        feelKey = "normal";
                        break;
                    case 4:
                    case 5:
                        feelKey = "moisture";
                        break;
                    default:
                        break;
                }
            } else {
                // Returning "" instead of null still fails the caller's `exists()` test, so the
                // recommended-image slot is cleared.
                return "";
            }
        } else if (modeName.equals("Sebum")) {
            // Sebum is classified from the sum of the U and T results and their difference,
            // without `SkinDefineData`.
            int value = SharedData.getInstance().getSebumUResultValue() + SharedData.getInstance().getSebumTResultValue();
            if (value != 0) {
                int temp = value;
                int diff = Math.abs(SharedData.getInstance().getSebumTResultValue() - SharedData.getInstance().getSebumUResultValue());
                // A sum from 0 to 30 is dry and from 70 to 200 is oily; either becomes combination
                // when the zones differ by more than 50. Any other sum is combination. For
                // example, U 10 and T 15 give 25 with a difference of 5, so dry. U 40 and T 45
                // give 85, so oily. U 20 and T 80 give 100 with a difference of 60, so
                // combination.
                if (temp <= 30 && temp >= 0) {
                    // 건성
                    if (diff <= 50) {
                        feelKey = "dry";
                    } else {
                        feelKey = "combination";
                    }
                } else if (temp >= 70 && temp <= 200) {
                    // 지성
                    if (diff <= 50) {
                        feelKey = "oily";
                    } else {
                        feelKey = "combination";
                    }
                } else {
                    // 복합성
                    feelKey = "combination";
                }
            } else {
                return "";
            }
        } else if (modeName.equals("Pore")) {
            int value = SharedData.getInstance().getPoreResultValue();
            if (value != 0) {
                // A negative result skips the level lookup and leaves the folder key empty. Levels
                // 1–2 mean "intensivecare", 3 "careneeded" and 4–5 "good". The melanin, acne,
                // wrinkle and sensitivity cases below map levels the same way.
                if (value > 0) {
                    int feelVal = SkinDefineData.getSkinLevel("MODE_PORE", value, SharedData.getInstance().getSkinTypeValue(mContext));
                    switch (feelVal) {
                        case 1:
                        case 2:
                            feelKey = "intensivecare";
                            break;
                        case 3:
                            feelKey = "careneeded";
                            break;
                        case 4:
                        case 5:
                            feelKey = "good";
                            break;
                        default:
                            break;
                    }
                }

            } else {
                return "";
            }
        } else if (modeName.equals("Melanin")) {
            int value = SharedData.getInstance().getMelaninResultValue();
            if (value != 0) {
                if (value > 0) {
                    int feelVal = SkinDefineData.getSkinLevel("MODE_MELANIN", value, SharedData.getInstance().getSkinTypeValue(mContext));
                    switch (feelVal) {
                        case 1:
                        case 2:
                            feelKey = "intensivecare";
                            break;
                        case 3:
                            feelKey = "careneeded";
                            break;
                        case 4:
                        case 5:
                            feelKey = "good";
                            break;
                        default:
                            break;
                    }
                }
            } else {
                return "";
            }
        } else if (modeName.equals("Acne")) {
            int value = SharedData.getInstance().getAcneResultValue();
            if (value != 0) {
                if (value > 0) {
                    int feelVal = SkinDefineData.getSkinLevel("MODE_ACNE", value, SharedData.getInstance().getSkinTypeValue(mContext));
                    switch (feelVal) {
                        case 1:
                        case 2:
                            feelKey = "intensivecare";
                            break;
                        case 3:
                            feelKey = "careneeded";
                            break;
                        case 4:
                        case 5:
                            feelKey = "good";
                            break;
                        default:
                            break;
                    }
                }
            } else {
                return "";
            }
        } else if (modeName.equals("Wrinkle")) {
            int value = SharedData.getInstance().getWrinkleResultValue();
            if (value != 0) {
                if (value > 0) {
                    int feelVal = SkinDefineData.getSkinLevel("MODE_WRINKLE", value, SharedData.getInstance().getSkinTypeValue(mContext));
                    switch (feelVal) {
                        case 1:
                        case 2:
                            feelKey = "intensivecare";
                            break;
                        case 3:
                            feelKey = "careneeded";
                            break;
                        case 4:
                        case 5:
                            feelKey = "good";
                            break;
                        default:
                            break;
                    }
                }
            } else {
                return "";
            }
        } else if (modeName.equals("Sensitivity")) {
            modeName = "Sensitivity";
            int value = SharedData.getInstance().getSensitivityResultValue();
            if (value != 0) {
                if (value > 0) {
                    int feelVal = SkinDefineData.getSkinLevel("MODE_SENSITIVITY", value, SharedData.getInstance().getSkinTypeValue(mContext));
                    switch (feelVal) {
                        case 1:
                        case 2:
                            feelKey = "intensivecare";
                            break;
                        case 3:
                            feelKey = "careneeded";
                            break;
                        case 4:
                        case 5:
                            feelKey = "good";
                            break;
                        default:
                            break;
                    }
                }
            } else {
                return "";
            }
        }
        // Product images are stored per device, so the serial of the currently selected device
        // picks the root folder.
        DeviceInfo deviceInfo = LitePreference.getCurrentDevice(mContext);
        String serial = deviceInfo == null ? null : deviceInfo.getOrgSerialNumber();
        // Without a serial there is no product root. Null tells the caller to clear the
        // recommended-image slot.
        if(TextUtils.isEmpty(serial)) return null;
        return Utils.getRecommendProductFilePath(getProductRootPath(serial), cateKey, feelKey, modeName);
    }

    /**
     * Overridable hook that resolves the product root folder for a device serial. Both
     * recommendation lookups go through it.
     */
    protected String getProductRootPath(String serial) {
        return ConnectActivity.getProductRootPath(serial);
    }

    /**
     * Hair version of the recommendation lookup. The category depends on the running type, and
     * levels come from `HairConverter` scores, or from the compare index for hair loss. It uses
     * the same level-to-folder mapping and the same "" and null returns as the skin lookup.
     */
    private String getHairRecommendFilePath(String modeName) {
        String cateKey = "";
        String feelKey = "";
        // Running type 1 selects the "hair2" product folder and any other value selects "hair3".
        if (ConnectActivity.getRunningType(mContext) == 1) {
            cateKey = "hair2";
        } else {
            cateKey = "hair3";
        }
        if (modeName.equals("HairLossStatus")) {
            int value = SharedData.getInstance().getHairLossResultValue();
            if (value != 0) {
                if (value > 0) {
                    // Hair loss takes its level from the stored compare index instead of the
                    // score. `getLevelHairLoss` returns 0 when no index is stored, and 0 leaves
                    // the folder key empty.
                    int feelVal = getLevelHairLoss();
                    switch (feelVal) {
                        case 1:
                        case 2:
                            feelKey = "intensivecare";
                            break;
                        case 3:
                            feelKey = "careneeded";
                            break;
                        case 4:
                        case 5:
                            feelKey = "good";
                            break;
                        default:
                            break;
                    }
                }
            } else {
                return "";
            }
        } else if (modeName.equals("ScalpStatus")) {
            int value = SharedData.getInstance().getScalpStatus();
            if (value != 0) {
                if (value > 0) {
                    // Scores are turned into levels 1–5. Each remaining hair case below uses the
                    // same conversion and mapping.
                    int feelVal = HairConverter.getLevelFromScore(value);
                    switch (feelVal) {
                        case 1:
                        case 2:
                            feelKey = "intensivecare";
                            break;
                        case 3:
                            feelKey = "careneeded";
                            break;
                        case 4:
                        case 5:
                            feelKey = "good";
                            break;
                        default:
                            break;
                    }
                }
            } else {
                return "";
            }
        } else if (modeName.equals("HairDensity")) {
            int value = SharedData.getInstance().getHairDensityValue();
            if (value != 0) {
                if (value > 0) {
                    int feelVal = HairConverter.getLevelFromScore(value);
                    switch (feelVal) {
                        case 1:
                        case 2:
                            feelKey = "intensivecare";
                            break;
                        case 3:
                            feelKey = "careneeded";
                            break;
                        case 4:
                        case 5:
                            feelKey = "good";
                            break;
                        default:
                            break;
                    }
                }
            } else {
                return "";
            }
        } else if (modeName.equals("KeratinOfScalp")) {
            int value = SharedData.getInstance().getKeratinOfScalpResultValue();
            if (value != 0) {
                if (value > 0) {
                    int feelVal = HairConverter.getLevelFromScore(value);
                    switch (feelVal) {
                        case 1:
                        case 2:
                            feelKey = "intensivecare";
                            break;
                        case 3:
                            feelKey = "careneeded";
                            break;
                        case 4:
                        case 5:
                            feelKey = "good";
                            break;
                        default:
                            break;
                    }
                }
            } else {
                return "";
            }
        } else if (modeName.equals("ExposureOfScalp")) {
            int value = SharedData
                    .getInstance()
                    .getExposureOfScalpResultValue();
            if (value != 0) {
                if (value > 0) {
                    int feelVal = HairConverter.getLevelFromScore(value);
                    switch (feelVal) {
                        case 1:
                        case 2:
                            feelKey = "intensivecare";
                            break;
                        case 3:
                            feelKey = "careneeded";
                            break;
                        case 4:
                        case 5:
                            feelKey = "good";
                            break;
                        default:
                            break;
                    }
                }
            } else {
                return "";
            }
        } else if (modeName.equals("HairThickness")) {
            int value = SharedData
                    .getInstance()
                    .getHairThicknessResultValue();
            if (value != 0) {
                if (value > 0) {
                    int feelVal = HairConverter.getLevelFromScore(value);
                    switch (feelVal) {
                        case 1:
                        case 2:
                            feelKey = "intensivecare";
                            break;
                        case 3:
                            feelKey = "careneeded";
                            break;
                        case 4:
                        case 5:
                            feelKey = "good";
                            break;
                        default:
                            break;
                    }
                }
            } else {
                return "";
            }
        } else if (modeName.equals("HairPoreStatus")) {
            int value = SharedData
                    .getInstance()
                    .getHairPoreStatusResultValue();
            if (value != 0) {
                if (value > 0) {
                    int feelVal = HairConverter.getLevelFromScore(value);
                    switch (feelVal) {
                        case 1:
                        case 2:
                            feelKey = "intensivecare";
                            break;
                        case 3:
                            feelKey = "careneeded";
                            break;
                        case 4:
                        case 5:
                            feelKey = "good";
                            break;
                        default:
                            break;
                    }
                }
            } else {
                return "";
            }
        } else if (modeName.equals("CuticleStatus")) {
            cateKey = "hair3"; // CuticleStatus always uses hair3
            int value = SharedData
                    .getInstance()
                    .getCuticleStatusResultValue();
            if (value != 0) {
                if (value > 0) {
                    int feelVal = HairConverter.getLevelFromScore(value);
                    switch (feelVal) {
                        case 1:
                        case 2:
                            feelKey = "intensivecare";
                            break;
                        case 3:
                            feelKey = "careneeded";
                            break;
                        case 4:
                        case 5:
                            feelKey = "good";
                            break;
                        default:
                            break;
                    }
                }
            } else {
                return "";
            }
        }
        DeviceInfo deviceInfo = LitePreference.getCurrentDevice(mContext);
        String serial = deviceInfo == null ? null : deviceInfo.getOrgSerialNumber();
        if(TextUtils.isEmpty(serial)) return null;
        return Utils.getRecommendProductFilePath(getProductRootPath(serial), cateKey, feelKey, modeName);
    }

    /**
     * Decodes an image file scaled down and re-encodes it as base64 JPEG. With `flagH` true the
     * source width is compared with the target size, otherwise the source height. For example, a
     * 1200-pixel-tall image with target 350 gives a subsampling factor of 1200 / 350 = 3.
     */
    public static String getRecommendImageBase64(File productFilePath, int height, boolean flagH) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions into `options`, without keeping pixel
        // data.
        options.inJustDecodeBounds = true;
        Utils.decodeFile(productFilePath.toString(), options);

        BitmapFactory.Options option_width_height = new BitmapFactory.Options();

        // Integer division rounds down, so the image is never shrunk below the target by this
        // factor. It may remain larger than the target.
        if (flagH) {
            option_width_height.inSampleSize = (options.outWidth / height);
        } else {
            option_width_height.inSampleSize = (options.outHeight / height);
        }

        // A source smaller than the target gives a factor of 0, which is raised to 1 so the image
        // decodes at full size.
        if(option_width_height.inSampleSize < 1) option_width_height.inSampleSize = 1;
        Bitmap bmp = Utils.decodeFile(productFilePath.toString(), option_width_height);

        Log.v("HTML", "width : " + bmp.getWidth() + ", height : " + bmp.getHeight());
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();

        // Full JPEG quality is used, and the bitmap is recycled once its bytes are captured, since
        // only the encoded string is returned.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bOut);
        bOut.flush();
        bmp.recycle();
        String strImage = HtmlUtil.getImageToBase64(bOut.toByteArray());
        bOut.close();
        return strImage;
    }

    /**
     * Turns the stored hair-loss compare index into a level from 1 to 5 (0 when none is stored).
     * Only its second comma-separated field is read.
     */
    private int getLevelHairLoss() {
        String compare_index = SharedData.getInstance().getHairLossCompareIndex();
        if (TextUtils.isEmpty(compare_index)) {
            return 0;
        }
        // Field values 0 through 6 map to levels 5, 4, 3, 3, 2, 2 and 1. For example, "…,2" gives
        // level 3 ("careneeded"), and any other value gives 0.
        String cides[] = compare_index.split(",");
        int iVal = Integer.valueOf(cides[1]);
        int level;
        switch (iVal) {
            case 0:
                level = 5;
                break;
            case 1:
                level = 4;
                break;
            case 2:
            case 3:
                level = 3;
                break;
            case 4:
            case 5:
                level = 2;
                break;
            case 6:
                level = 1;
                break;
            default:
                level = 0;
                break;
        }
        return level;
    }

    /**
     * Maps a hair-loss step from 0 to 6 to its position in sevenths of the bar width. For example,
     * 0 gives 14.28% and 3 gives 57.14%. Any other value, including negatives, gives 100%.
     */
    private String getHairLossProgressValue(int val) {
        if(val == 0) return "14.28";
        else if(val == 1) return "28.57";
        else if(val == 2) return "42.85";
        else if(val == 3) return "57.14";
        else if(val == 4) return "71.42";
        else if(val == 5) return "85.71";
        else return "100";
    }
}
