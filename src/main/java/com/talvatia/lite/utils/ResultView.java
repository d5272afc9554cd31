/*
 * Draws a radar chart of per-mode analysis results inside a RelativeLayout and saves a fixed-size
 * JPEG copy of it. changeSettings fills one PointInfo per mode from SharedData results: its level,
 * score and localized name. On each draw pass, calculatePosition recomputes every coordinate, and
 * then onDrawCustom paints the rings, spokes, value polygon and wrapped labels. onDraw paints on
 * screen with isHtml false, then calls capture, which repeats the same drawing on a 580x400 white
 * bitmap with isHtml true. The first completed on-screen pass also creates and positions one click
 * View and one optional caution ImageView per mode. changeSettings must run before any draw,
 * because the drawing code indexes mPointInfos by mode.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.SkinDefineData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Subclasses can override getDotColor and getAlphaColor to recolor the value dots and the filled
 * value polygon.
 */
abstract public class ResultView extends RelativeLayout {
    private final String TAG = getClass().getSimpleName();
    public static final boolean IS_USE_BOUNDARY_GRAPH = false;
    /**
     * Per-spoke layout and result data, in canvas pixels of the latest draw pass: x,y is the outer
     * end of the spoke and pX,pY the label anchor, pushed out by half the caution size. tX,tY is
     * the top-left of the label block, iX,iY the top-left of the caution icon, and vX,vY the
     * plotted value point. feedStrings holds the wrapped label lines; textWidth and textHeight
     * hold the widest and tallest of them.
     */
    public class PointInfo {
        public double x = 0.0;
        public double y = 0.0;
        public double pX = 0.0;
        public double pY = 0.0;
        public double tX = 0.0;
        public double tY = 0.0;
        public double iX = 0.0;
        public double iY = 0.0;
        public double vX = 0.0;
        public double vY = 0.0;
        /**
         * Spoke angle truncated to whole degrees, with 0 pointing right and 270 pointing up
         * because canvas y grows downward; onDrawCustom picks the text alignment from it.
         */
        public int degree = 0;
        public String name = null;
        public String mode = null;
        /**
         * A level of 1 or 2 adds a caution icon; -1 means getLevels could derive no level.
         */
        public int level = 0;
        public int score = 0;
        public ArrayList<String> feedStrings = new ArrayList<String>();
        public double textWidth = 0.0;
        public double textHeight = 0.0;

        @Override
        public String toString() {
            return toJSONObject().toString();
        }
        /**
         * Coordinates and sizes are truncated to int, and name, mode and feedStrings are left out.
         * A failing put is only printed, so a partly filled object can be returned.
         */
        public JSONObject toJSONObject() {
            JSONObject object = new JSONObject();
            try {
                object.put("x", (int)x);
                object.put("y", (int)y);
                object.put("pX", (int)pX);
                object.put("pY", (int)pY);
                object.put("tX", (int)tX);
                object.put("tY", (int)tY);
                object.put("iX", (int)iX);
                object.put("iY", (int)iY);
                object.put("vX", (int)vX);
                object.put("vY", (int)vY);
                object.put("level", level);
                object.put("score", score);
                object.put("textWidth", (int)textWidth);
                object.put("textHeight", (int)textHeight);
                object.put("degree", degree);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }
    }
    /**
     * Fill color of the value dots.
     */
    protected int getDotColor() {
        return getResources().getColor(R.color.color_skin);
    }
    /**
     * NORMAL and SCORE draw evenly spaced background rings, while BOUNDARY draws rings at the
     * thresholds from getDiagnosisRanges. SCORE also makes getScores convert the five skin modes
     * to scores.
     */
    public enum Type {
        NORMAL,
        BOUNDARY,
        SCORE
    }
    private Paint mLinePaint = null;
    private Paint mTextPaint = null;
    /**
     * Integer ratio of view width to canvas width, set in calculatePosition and used to scale the
     * on-screen caution size.
     */
    private double mViewRatio = 0.0;
    /**
     * One entry per mode, rebuilt only by changeSettings; setModes leaves it as is, so mModes and
     * mPointInfos must keep the same length for drawing.
     */
    private PointInfo[] mPointInfos = null;
    private Type mType = Type.NORMAL;
    private int mGraphBorderCount = 3;
    private String[] mModes = new String[]{};
    /**
     * One tap-target View per mode, carrying the view id from mModeMaps; the first on-screen draw
     * sizes it to cover its label.
     */
    protected View[] mClickViews = null;
    /**
     * Entries stay null for modes whose level is not 1 or 2.
     */
    private ImageView[] mCautionViews = null;
    /**
     * Largest measured caution icon width; while it is 0, fixed margins of 16 and 32 pixels are
     * used around labels.
     */
    private int mCautionSize = 0;
    /**
     * Maps each known mode key to a JSON object holding its view id under "id" and its localized
     * display name under "name".
     */
    private HashMap<String, JSONObject> mModeMaps = null;
    /**
     * Set after the first completed on-screen draw; while it is false, each pass creates the child
     * views and lays them out around the labels.
     */
    private boolean mViewCreated = false;
    public ResultView(Context context) {
        super(context);
        initialize();
    }
    public ResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }
    public ResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }
    /**
     * Text is drawn in mid-grey. The line paint keeps Paint's default FILL style, so ring and
     * value paths drawn with it are filled, while drawLine still uses its stroke width. Names are
     * read from resources once here, so they follow the locale at construction.
     */
    private void initialize() {
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.rgb(153, 153, 153));
        mTextPaint.setAntiAlias(true);

        mLinePaint = new Paint();
        mLinePaint.setStrokeWidth(3.0f);
        mLinePaint.setAntiAlias(true);
        mModeMaps = new HashMap<String, JSONObject>();
        // A failing put stops filling the map, so later modes get no entry and therefore id -1 and
        // an empty name.
        try {
            mModeMaps.put("MODE_PORE",
                    new JSONObject().put("id", R.id.result_pore).put("name", getContext().getResources().getString(R.string.Pore)));
            mModeMaps.put("MODE_MELANIN",
                    new JSONObject().put("id", R.id.result_melanin).put("name", getContext().getResources().getString(R.string.Melanin)));
            mModeMaps.put("MODE_ACNE",
                    new JSONObject().put("id", R.id.result_acne).put("name", getContext().getResources().getString(R.string.Acne)));
            mModeMaps.put("MODE_WRINKLE",
                    new JSONObject().put("id", R.id.result_wrinkle).put("name", getContext().getResources().getString(R.string.Wrinkle)));
            mModeMaps.put("MODE_SENSITIVITY",
                    new JSONObject().put("id", R.id.result_sensitivity).put("name", getContext().getResources().getString(R.string.Sensitivity)));
            mModeMaps.put("MODE_HAIR_LOSS",
                    new JSONObject().put("id", R.id.result_hairloss_status).put("name", getContext().getResources().getString(R.string.JPMHairLossStatus)));
            mModeMaps.put("MODE_HAIR_SCALP_STATUS",
                    new JSONObject().put("id", R.id.result_hair_scalp_status).put("name", getContext().getResources().getString(R.string.JPMScalpStatus)));
            mModeMaps.put("MODE_HAIR_KERATIN_OF_SCALP",
                    new JSONObject().put("id", R.id.result_keratin_of_scalp).put("name", getContext().getResources().getString(R.string.JPMKeratinOfScalp)));
            mModeMaps.put("MODE_HAIR_EXPOSURE_OF_SCALP",
                    new JSONObject().put("id", R.id.result_hair_exposure_of_scalp).put("name", getContext().getResources().getString(R.string.JPMExposureOfScalp)));
            mModeMaps.put("MODE_HAIR_THICKNESS",
                    new JSONObject().put("id", R.id.result_hair_thickness).put("name", getContext().getResources().getString(R.string.JPMHairThickness)));
            mModeMaps.put("MODE_HAIR_PORE_STATUS",
                    new JSONObject().put("id", R.id.result_hair_pore_status).put("name", getContext().getResources().getString(R.string.JPMHairPoreStatus)));
            mModeMaps.put("MODE_HAIR_CUTICLE",
                    new JSONObject().put("id", R.id.result_cuticle).put("name", getContext().getResources().getString(R.string.CuticleStatus)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    abstract protected void onDrawPhone(Canvas canvas, boolean isHtml, boolean isCapture);
    /**
     * Returns 60 when ConnectActivity.isPhone reports a phone and 30 otherwise.
     */
    protected int getDivide() {
        if (ConnectActivity.isPhone(getContext()) == true)
            return 60;
        else
            return 30;
    }
    /**
     * Creates a click View for each mode with its mapped id, plus a caution ImageView for modes
     * whose level is 1 or 2. It reads mPointInfos by index, so changeSettings must have run first.
     * The views are only created here; they are exposed through getClickViews and getCautionViews.
     */
    private void createViews() {
        Log.i(TAG, "createViews!");
        // The arrays are reused while their length equals the mode count, so replacing modes with
        // the same count keeps the old ids and caution views.
        if (mClickViews != null && mClickViews.length == mModes.length) {
            Log.i(TAG, "didn't need create click view!!");
            return;
        } else {
            Log.i(TAG, "createViews! start");
        }
        int[] ids = getClickIds();
        mClickViews = new View[mModes.length];
        mCautionViews = new ImageView[mModes.length];
        // ids comes from getClickIds and is sized to mModes, so it matches both new arrays and
        // mPointInfos.
        for (int i = 0; i < ids.length; i++) {
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            param.leftMargin = 0;
            param.topMargin = 0;

            mClickViews[i] = new View(getContext());
            mClickViews[i].setId(ids[i]);
            mClickViews[i].setLayoutParams(param);
            if (mPointInfos[i].level == 1 || mPointInfos[i].level == 2) {
                mCautionViews[i] = new ImageView(getContext());
                mCautionViews[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mCautionViews[i].setImageResource(R.drawable.ic_caution);
                // measure(0, 0) is an unspecified measure, so the measured width is the icon's
                // natural width; mCautionSize keeps the largest width seen.
                mCautionViews[i].measure(0, 0);
                if (mCautionViews[i].getMeasuredWidth() > mCautionSize)
                    mCautionSize = mCautionViews[i].getMeasuredWidth();
            } else {
                mCautionViews[i] = null;
            }
        }
    }
    /**
     * Replaces modes, type and border count, then fills a fresh PointInfo per mode. mType is
     * assigned before getScores runs, so a switch to SCORE already applies to the scores taken
     * here. A null or empty array leaves every setting unchanged. getLevels, getScores and
     * getResultString each size their arrays by mModes, so indexing them by i stays in range.
     */
    public void changeSettings(String[] modes, Type type, int borderCount, boolean isInvalidate) {
        if (modes == null || modes.length <= 0)
            return;
        mModes = modes;
        mType = type;
        mGraphBorderCount = borderCount;
        mPointInfos = new PointInfo[mModes.length];
        int[] levels = getLevels();
        int[] scores = getScores();
        String[] resultStrings = getResultString();
        for (int i = 0; i < mModes.length; i++) {
            mPointInfos[i] = new PointInfo();
            mPointInfos[i].mode = mModes[i];
            mPointInfos[i].name = resultStrings[i];
            mPointInfos[i].level = levels[i];
            mPointInfos[i].score = scores[i];
        }
        if (isInvalidate == true) {
            Log.i(TAG, "invalidate!");
            invalidate();
        }
    }
    /**
     * Changes only mModes; levels, scores and names are not recomputed, so changeSettings is the
     * call when result data must follow new modes. Null is ignored.
     */
    public void setModes(String[] modes, boolean isInvalidate) {
        if (modes != null) {
            mModes = modes;
            if (isInvalidate == true) {
                Log.i(TAG, "invalidate!");
                invalidate();
            }
        }
    }
    /**
     * Only stored; scores already in mPointInfos keep the form chosen when changeSettings last
     * ran.
     */
    public void setType(Type type, boolean isInvalidate) {
        mType = type;
        if (isInvalidate == true) {
            Log.i(TAG, "invalidate!");
            invalidate();
        }
    }
    public void setGraphBorderCount(int borderCount, boolean isInvalidate) {
        mGraphBorderCount = borderCount;
        if (isInvalidate == true) {
            Log.i(TAG, "invalidate!");
            invalidate();
        }
    }
    public Type getType() {
        return mType;
    }
    public int getGraphBorderCount() {
        return mGraphBorderCount;
    }
    public String[] getModes() {
        return mModes;
    }
    public View[] getClickViews() {
        return mClickViews;
    }
    public View[] getCautionViews() {
        return mCautionViews;
    }
    /**
     * Returns the view id from mModeMaps for each mode, or -1 for a mode with no entry.
     */
    public int[] getClickIds() {
        if (mModes == null)
            return null;

        int[] ids = new int[mModes.length];
        for (int i = 0; i < mModes.length; i++) {
            ids[i] = -1;
            JSONObject obj = null;
            if (mModeMaps.containsKey(mModes[i]))
                obj = mModeMaps.get(mModes[i]);
            else
                obj = new JSONObject();
            if (obj.has("id")) {
                try {
                    ids[i] = obj.getInt("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ids;
    }
    /**
     * Returns the localized name from mModeMaps for each mode, or an empty string for a mode with
     * no entry.
     */
    public String[] getResultString() {
        if (mModes == null)
            return null;
        String[] results = new String[mModes.length];
        for (int i = 0; i < mModes.length; i++) {
            results[i] = "";
            JSONObject obj = null;
            if (mModeMaps.containsKey(mModes[i]))
                obj = mModeMaps.get(mModes[i]);
            else
                obj = new JSONObject();
            if (obj.has("name")) {
                try {
                    results[i] = obj.getString("name");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return results;
    }
    /**
     * Derives a display level for each mode from its stored result value. The five skin modes use
     * SkinDefineData with the skin type from SharedData. MODE_HAIR_LOSS and every other mode go
     * through HairConverter's static methods. A level stays -1 when hair-loss conversion yields no
     * stage.
     */
    public int[] getLevels() {
        if (mModes == null)
            return null;

        int[] levels = new int[mModes.length];
        int skinType = SharedData.getInstance().getSkinTypeValue(getContext());
        HairConverter hairConverter = new HairConverter();
        for (int i = 0; i < mModes.length; i++) {
            String mode = mModes[i];
            int level = -1;
            int result = SharedData.getInstance().getResultValue(mode);
            if (mode.equals("MODE_PORE") == true ||
                    mode.equals("MODE_MELANIN") == true ||
                    mode.equals("MODE_ACNE") == true ||
                    mode.equals("MODE_WRINKLE") == true ||
                    mode.equals("MODE_SENSITIVITY")) {
                level = SkinDefineData.getSkinLevel(mode, result, skinType);
            } else if (mode.equals("MODE_HAIR_LOSS") == true) {
                hairConverter.setMode(mode);
                int hairClass = result;
                // Only the last three decimal digits of the stored hair-loss value are used, so a
                // stored 2045 gives a hair score of 45.
                int hairScore = hairClass % 1000;
                int hairStatus = HairConverter.getHairLossClassRevertScore(hairScore);
                hairClass = 0;
                // A status of 0 or less means no stage, and the level stays -1. Otherwise the
                // stage is shifted to a zero-based index, so a status of 3 looks up index 2.
                if (hairStatus > 0) {
                    int hairStage = hairStatus;
                    hairClass = HairConverter.getLevelHairLoss(hairStage - 1);
                    level = hairClass;
                }
            } else {
                hairConverter.setMode(mode);
                level = HairConverter.getLevelFromScore(result);
            }
            levels[i] = level;
        }
        return levels;
    }
    /**
     * Returns the raw stored result for each mode, with two changes. In SCORE mode the five skin
     * modes are converted through SkinDefineData. MODE_HAIR_LOSS always keeps only its last three
     * digits, so 2045 becomes 45. These scores place the value points, where 100 reaches the outer
     * end of a spoke.
     */
    public int[] getScores() {
        if (mModes == null)
            return null;

        int skinType = SharedData.getInstance().getSkinTypeValue(getContext());
        int[] scores = new int[mModes.length];
        for (int i = 0; i < mModes.length; i++) {
            String mode = mModes[i];
            int score = SharedData.getInstance().getResultValue(mModes[i]);
            scores[i] = score;
            if (getType() == Type.SCORE) {
                if (mode.equals("MODE_PORE") == true ||
                        mode.equals("MODE_MELANIN") == true ||
                        mode.equals("MODE_ACNE") == true ||
                        mode.equals("MODE_WRINKLE") == true ||
                        mode.equals("MODE_SENSITIVITY")) {
                    score = SkinDefineData.convertToScore(mode, skinType, score);
                    scores[i] = score;
                }
            }
            if (mModes[i].equals("MODE_HAIR_LOSS") == true) {
                score = score % 1000;
                scores[i] = score;
            }
        }
        return scores;
    }
    /**
     * Gives every mode the same 0-100 threshold list for the current border count: 5 gives 20, 40,
     * 60, 80, 100; 4 gives 40, 60, 80, 100; 3 gives 33, 66, 100; 2 gives 40, 80; and 1 gives 60.
     * For counts above 5 only the first five entries are set, to 20 through 100, and the rest stay
     * 0. Only BOUNDARY drawing reads these.
     */
    public int[][] getDiagnosisRanges() {
        SharedData.getInstance().getSkinTypeValue(getContext());
        int[][] diagnosisRanges = new int[mModes.length][mGraphBorderCount];

        for (int i = 0; i < mModes.length; i++) {
            int[] diagnosisRage = null;
            switch (mGraphBorderCount) {
                case 5:
                    diagnosisRage = new int[5];
                    for (int j = 0; j < 5; j++)
                        diagnosisRage[j] = (j + 1) * 20;
                    break;
                case 4:
                    diagnosisRage = new int[]{40, 60, 80, 100};
                    break;
                case 3:
                    diagnosisRage = new int[]{33, 66, 100};
                    break;
                case 2:
                    diagnosisRage = new int[]{40, 80};
                    break;
                case 1:
                    diagnosisRage = new int[]{60};
                    break;
                default:
                    diagnosisRage = new int[mGraphBorderCount];
                    for (int j = 0; j < 5; j++)
                        diagnosisRage[j] = (j + 1) * 20;
                    break;
            }
            int[] tempDiagnosisRage = diagnosisRage;
            diagnosisRanges[i] = tempDiagnosisRage;
        }
        return diagnosisRanges;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            super.onDraw(canvas);
            onDrawCustom(canvas, false);
        }

        capture();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Paints one full chart on the given canvas. isHtml selects the capture variant: 10-pixel
     * text, smaller dots, and a 10x10 caution bitmap painted directly instead of laid-out caution
     * views. Positions are recomputed from this canvas's size on every call, so the screen pass
     * and the capture pass each overwrite mPointInfos coordinates with their own.
     */
    protected void onDrawCustom(Canvas canvas, boolean isHtml) {
        int cw = 0;
        int ch = 0;
        // In the layout editor the view's own size is used instead of the canvas size.
        if (isInEditMode() == true) {
            cw = getWidth();
            ch = getHeight();
        } else {
            cw = canvas.getWidth();
            ch = canvas.getHeight();
        }
        if (cw <= 0 || ch <= 0) {
            Log.i(TAG, "onDrawCustom, didn't draw!! rect width or height below 0!!");
            return;
        }

        // createViews reads the levels in mPointInfos, so changeSettings must have filled them by
        // now.
        if (mViewCreated == false) {
            createViews();
        }

        // padding is the shorter canvas side and scales the radius and the dot size.
        int padding = Math.min(cw, ch);
        String[] modes = getModes();
        if (modes == null || modes.length <= 0) {
            Log.i(TAG, "onDrawCustom, didn't determine angle count!!");
            return;
        } else {
            Log.i(TAG, "onDrawCustom, isHtml " + isHtml);
        }
        DisplayMetrics metrics =  getResources().getDisplayMetrics();
        // Capture text is a fixed 10 pixels; on screen it is 12 density-independent pixels, which
        // is 36 pixels at density 3.
        mTextPaint.setTextSize(isHtml == true ? 10.0f : metrics.density * 12.0f);
            int angleCount = getModes().length;
            // Spokes are spaced evenly. 5 modes give 72 degrees, while 7 give about 51.4
            // degrees.
            double angle = 360.0 / angleCount;
            double support = padding;
            double centerX = cw >> 1;
            double centerY = ch >> 1;
            // The radius is half of padding minus 15 percent of it, or 35 percent in all. A
            // 1080x800 canvas gives padding 800, a center at (540, 400) and a radius of 400 - 120
            // = 280.
            double radius = ((padding >> 1) - support * 0.15);
            // Must run before any drawing below, since it fills every coordinate and the wrapped
            // label lines in mPointInfos.
            calculatePosition(centerX, centerY, radius, cw, ch, isHtml);
            int graphBorderCount = getGraphBorderCount();
            int[] colors = getBorderColors();
            Path path = new Path();
            // Ring i has radius radius / count * (count - i), shrinking inward, and one ring is
            // drawn per color rather than per border count. With count 3 and radius 280, the rings
            // have radii 280, 186 and 93. Rings are drawn outermost first and filled, so each
            // smaller, lighter ring covers the middle of the one before it.
            if (getType() != Type.BOUNDARY) {
                for (int i = 0; i < colors.length; i++) {
                    int color = colors[i];
                    int r = (int) (radius / graphBorderCount * (graphBorderCount - i));
                    path = new Path();
                    // The path starts at the top, which is also the first vertex because spoke 0
                    // lies at -90 degrees; filling closes the polygon back to that point.
                    path.moveTo((float) centerX, (float) (centerY - r));
                    mLinePaint.setColor(color);
                    for (int j = 0; j < angleCount; j++) {
                        double radian = Math.toRadians((angle * j) - 90.0);
                        double newX = Math.cos(radian) * r + centerX;
                        double newY = Math.sin(radian) * r + centerY;
                        Log.i("SkinResultView", "[" + j + "/" + i + "]cx : " + centerX + ", cy : " + centerY + ", r : " + radius + ", nr : " + r);
                        path.lineTo((float) newX, (float) newY);
                    }
                    canvas.drawPath(path, mLinePaint);
                }
            } else {
                int[][] diagnosisRanges = getDiagnosisRanges();
                for (int i = 0; i < colors.length && i < graphBorderCount; i++) {
                    int color = colors[i];
                    path = new Path();
                    mLinePaint.setColor(color);
                    for (int j = 0; j < angleCount; j++) {
                        int divideNumber = 0;
                        // Thresholds are read from the end, so i == 0 uses the largest one and the
                        // outermost ring is drawn first. No more rings are drawn than a row has
                        // thresholds.
                        int level = diagnosisRanges[j][diagnosisRanges[j].length - 1 - i];
                        divideNumber = 100;
                        // A threshold becomes a proportional radius. With radius 280 and threshold
                        // 66, borderRadius is 34, 34 * 2.8 = 95.2 truncates to 95, and r is 185.
                        int borderRadius = (int) (divideNumber - level);
                        double r = radius - (int) (borderRadius * (radius / 100.0));
                        // Only the first spoke opens the path; filling closes the polygon.
                        if (j == 0)
                            path.moveTo((float) centerX, (float) (centerY - r));
                        double radian = Math.toRadians((angle * j) - 90.0);
                        double newX = Math.cos(radian) * r + centerX;
                        double newY = Math.sin(radian) * r + centerY;
                        Log.i("SkinResultView",
                                "[" + j + "/" + i + "]cx : " + centerX + ", cy : " + centerY + ", r : " + radius + ", nr : " + r + ", border : " + level);
                        path.lineTo((float) newX, (float) newY);
                    }
                    canvas.drawPath(path, mLinePaint);

                }
            }

            // From here on the line paint draws 1-pixel light-grey spokes. The width is never set
            // back to 3, so later passes also use 1 pixel.
            mLinePaint.setStrokeWidth(1.0f);
            mLinePaint.setColor(Color.rgb(240, 240, 240));

        Paint redPaint = new Paint();
        redPaint.setStrokeWidth(8);
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setColor(Color.RED);

        Paint hotPink = new Paint();
        hotPink.setStrokeWidth(8);
        hotPink.setStyle(Paint.Style.STROKE);
        hotPink.setColor(Color.rgb(253, 108, 158));

        Paint brownPaint = new Paint();
        brownPaint.setStrokeWidth(8);
        brownPaint.setColor(Color.rgb(72,60,50));
        brownPaint.setStyle(Paint.Style.STROKE);

        Paint indigoPaint = new Paint();
        indigoPaint.setStrokeWidth(8);
        indigoPaint.setColor(Color.rgb(75,0,130));
        indigoPaint.setStyle(Paint.Style.STROKE);

        Paint purplePaint = new Paint();
        purplePaint.setStrokeWidth(8);
        purplePaint.setColor(Color.rgb(127,0,255));
        purplePaint.setStyle(Paint.Style.STROKE);
        // skinPath joins the value points of all spokes in order, and it is filled with
        // getAlphaColor after the loop.
        Path skinPath = new Path();
        for (int i = 0; i < angleCount; i++) {
            float tX = (float) mPointInfos[i].x;
            float tY = (float) mPointInfos[i].y;
            float vX = (float) mPointInfos[i].vX;
            float vY = (float) mPointInfos[i].vY;
            if (i == 0)
                skinPath.moveTo(vX, vY);
            else
                skinPath.lineTo(vX, vY);

            mLinePaint.setColor(Color.rgb(240, 240, 240));
            // Draws the spoke from the center to its outer end at x,y.
            canvas.drawLine((float) centerX, (float) centerY, tX, tY, mLinePaint);

            mLinePaint.setColor(getDotColor());
            // The dot radius is 0.7 percent of padding on screen and 0.5 percent in the capture;
            // padding 800 gives a 5-pixel dot on screen.
            canvas.drawCircle(vX, vY, (int) ((isHtml == true ? 0.005 : 0.007) * padding), mLinePaint);
            double textWidth = 0.0;
            // Each wrapped line is drawn with its baseline at tY + textHeight * (j + 1). alignX
            // centers lines for the top and bottom spokes (270 and 90) and left-aligns them on the
            // right side. It right-aligns them on the left side, all within the block width
            // textWidth.
            if ((mPointInfos[i].feedStrings != null) && (mPointInfos[i].feedStrings.size()) > 0) {
                for (int j = 0; j < mPointInfos[i].feedStrings.size(); j++) {
                    String feedString = mPointInfos[i].feedStrings.get(j);
                    Rect rect = new Rect();
                    mTextPaint.getTextBounds(feedString, 0, feedString.length(), rect);
                    if (textWidth < rect.width())
                        textWidth = rect.width();

                    double alignX = 0.0;
                    if (mPointInfos[i].degree == 270)
                        alignX = (mPointInfos[i].textWidth - rect.width()) / 2.0;
                    else if (mPointInfos[i].degree == 0)
                        alignX = 0.0;
                    else if (mPointInfos[i].degree == 90)
                        alignX = (mPointInfos[i].textWidth - rect.width()) / 2.0;
                    else if (mPointInfos[i].degree == 180)
                        alignX = (mPointInfos[i].textWidth - rect.width());
                    else if (mPointInfos[i].degree > 270)
                        alignX = 0.0;
                    else if (mPointInfos[i].degree < 90)
                        alignX = 0.0;
                    else if (mPointInfos[i].degree > 90 && mPointInfos[i].degree < 180)
                        alignX = (mPointInfos[i].textWidth - rect.width());
                    else
                        alignX = (mPointInfos[i].textWidth - rect.width());

                    canvas.drawText(feedString, (float) mPointInfos[i].tX + (float) alignX, (float) ((float) mPointInfos[i].tY + mPointInfos[i].textHeight * (j + 1)), mTextPaint);
                }

                // On the first pass only, the click view's width is the widest line plus twice the
                // caution size, or plus 32 when there is no icon. It is shifted up and left by one
                // caution size, or by 16, so the tap area surrounds the label; its height pads a
                // single line's height the same way.
                if (mViewCreated == false) {

                    int width = (int) textWidth + (mCautionSize > 0 ? mCautionSize * 2 : 32);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            width,
                            (int) (mPointInfos[i].textHeight + (mCautionSize > 0 ? mCautionSize * 2 : 32)));

                    params.leftMargin = (int) (mPointInfos[i].tX - (mCautionSize > 0 ? mCautionSize : 16));
                    params.topMargin = (int) (mPointInfos[i].tY - (mCautionSize > 0 ? mCautionSize : 16));

                    mClickViews[i].setLayoutParams(params);
                }
            }
            // The capture bitmap holds no child views, so the caution icon is painted into it as a
            // 10x10 bitmap at iX,iY, decoded and recycled on every pass.
            if (isHtml == true) {
                if (mPointInfos[i].level == 1 || mPointInfos[i].level == 2) {
                    Bitmap origin = Utils.decodeResource(getResources(), R.drawable.ic_caution);
                    Bitmap b = Bitmap.createScaledBitmap(origin, 10, 10, false);
                    canvas.drawBitmap(b, (float) mPointInfos[i].iX, (float) mPointInfos[i].iY, null);
                    origin.recycle();
                    b.recycle();
                }
            } else {
                // On screen, each existing caution view is sized to mCautionSize and placed at
                // iX,iY once, and is shown only for level 1 or 2.
                if (mViewCreated == false && mCautionViews[i] != null) {
                    int cautionSize = mCautionSize;
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                            cautionSize,
                            cautionSize);
                    param.leftMargin = (int) mPointInfos[i].iX;
                    param.topMargin = (int) mPointInfos[i].iY;
                    mCautionViews[i].setPadding(0, 0, 0, 0);
                    mCautionViews[i].setLayoutParams(param);
                    if (isHtml == true) {
                        mCautionViews[i].setVisibility(GONE);
                    } else {
                        if (mPointInfos[i].level == 1 || mPointInfos[i].level == 2) {
                            mCautionViews[i].setVisibility(VISIBLE);
                        } else {
                            mCautionViews[i].setVisibility(GONE);
                        }
                    }
                }
            }
        }
        mLinePaint.setColor(getAlphaColor());
        canvas.drawPath(skinPath, mLinePaint);
        // Only an on-screen pass marks the views as laid out; a capture pass leaves the flag
        // unchanged.
        if (isHtml == false)
            mViewCreated = true;
    }
    /**
     * Fill color of the value polygon.
     */
    protected int getAlphaColor() {
        return getResources().getColor(R.color.color_skin_alpha);
    }

    /**
     * Fills every PointInfo for a chart centered at centerX,centerY with outer radius startRadius.
     * It then wraps each name into lines that fit beside the spoke and places the text block.
     * Scores are read on a 0-100 scale against startRadius.
     */
    private void calculatePosition(double centerX, double centerY, double startRadius, int cw, int ch, boolean isHtml) {
        if (cw <= 0 || ch <= 0) {
            Log.i(TAG, "calculatePosition, didn't draw!! rect width or height below 0!!");
            return;
        }
        Log.i(TAG, "canvas : " + cw + "/" + ch + ", view : " + getWidth() + "/" + getHeight());
        // This is integer division: a 1080-pixel-wide view gives 1 on its own 1080-pixel canvas,
        // and also 1 on the 580-pixel capture canvas, since 1080 / 580 truncates.
        mViewRatio = getWidth() / cw;
        int angleCount = getModes().length;
        double angle = 360.0 / angleCount;
        float cautionSize = 1.0f;
        // The capture uses a fixed 10-pixel caution size, while on screen the measured icon width
        // is divided by mViewRatio.
        if (isHtml == true)
            cautionSize = 10;
        else
            cautionSize = (float) ((double) mCautionSize / mViewRatio);
        float cautionHalf = cautionSize / 2.0f;
        double valueRatio = startRadius / 100.0;
        for (int i = 0; i < mModes.length; i++) {
            // angle in degrees, normalized to [0, 360]
            double degree = (angle * i) - 90.0;
            // Spoke i sits at angle * i - 90, so spoke 0 is at the top. Five modes give 270, 342,
            // 54, 126 and 198 degrees, and four modes give 270, 0, 90 and 180.
            if (degree < 0.0)
                degree = 360.0 + degree;
            if (degree > 360)
                degree = degree % 360.0;
            double sin = Math.sin(Math.toRadians(degree));
            double cos = Math.cos(Math.toRadians(degree));

            mPointInfos[i].degree = (int) degree;
            mPointInfos[i].x = centerX + cos * startRadius;
            mPointInfos[i].y = centerY + sin * startRadius;

            mPointInfos[i].pX = centerX + cos * (startRadius + cautionHalf);
            mPointInfos[i].pY = centerY + sin * (startRadius + cautionHalf);

            // The value point lies at score percent of the radius along the spoke; a score of 50
            // with radius 280 lands 140 pixels from the center.
            mPointInfos[i].vX = centerX + cos * (mPointInfos[i].score * valueRatio);
            mPointInfos[i].vY = centerY + sin * (mPointInfos[i].score * valueRatio);

            // Sets the width allowed for each label line. Top and bottom spokes get the chart's
            // width plus the icon, and exact left and right spokes get the side margin. Other
            // right-side spokes get the room from pX to the right edge, and left-side spokes the
            // room from the left edge to pX. For example, cw 1080, radius 280 and caution 20 give
            // (1080 - 600) / 2 = 240 at 0 degrees.
            double maxTextWidth = 0.0;
            if (degree == 270) {
                maxTextWidth = (startRadius + cautionSize) * 2;
            } else if (degree == 0) {
                maxTextWidth = (((double) cw) - ((startRadius + cautionSize) * 2)) / 2.0;
            } else if (degree == 90) {
                maxTextWidth = (startRadius + cautionSize) * 2;
            } else if (degree == 180) {
                maxTextWidth = (((double) cw) - ((startRadius + cautionSize) * 2)) / 2.0;
            } else if (degree > 270) {
                maxTextWidth = cw - mPointInfos[i].pX;
            } else if (degree < 90) {
                maxTextWidth = cw - mPointInfos[i].pX;
            } else if (degree > 90 && degree < 180) {
                maxTextWidth = mPointInfos[i].pX;
            } else {
                maxTextWidth = mPointInfos[i].pX;
            }

            // Centers the caution icon on the outer end of the spoke.
            mPointInfos[i].iX = mPointInfos[i].x - cautionHalf;
            mPointInfos[i].iY = mPointInfos[i].y - cautionHalf;

            Rect rect = new Rect();
            // reset
            String[] words = mPointInfos[i].name.replace("\n", " ").split(" ");
            if (mPointInfos[i].feedStrings != null)
                mPointInfos[i].feedStrings.clear();
            else
                mPointInfos[i].feedStrings = new ArrayList<String>();
            StringBuilder sb = new StringBuilder();
            double textWidth = 0.0;
            double textHeight = 0.0;
            for (int wordIndex = 0; wordIndex < words.length; wordIndex++) {
                String r = words[wordIndex];
                if (wordIndex > 0)
                    r = "^" + r;
                // While the pending text does not fit or contains "/", doTextFeeding splits it.
                // The part that fits is appended, the line is stored and measured, and the rest
                // becomes the new pending text. A slash forces a break right after it, so
                // "Oil/Water" becomes "Oil/" and "Water".
                while (isAddableNewString(sb.toString(), r, maxTextWidth) == false) {
                    String[] feedings = doTextFeeding(sb.toString(), r, maxTextWidth);
                    if (TextUtils.isEmpty(feedings[0]) == false)
                        sb.append(feedings[0]);
                    String addString = sb.toString();
                    mTextPaint.getTextBounds(addString, 0, addString.length(), rect);
                    if (textWidth < rect.width())
                        textWidth = rect.width();
                    if (textHeight < rect.height())
                        textHeight = rect.height();
                    mPointInfos[i].feedStrings.add(addString.replace("^", " ").trim());
                    Log.i(TAG, "Add feedString : [" + mPointInfos[i].feedStrings.get(mPointInfos[i].feedStrings.size() - 1) + "]");
                    sb = new StringBuilder();
                    r = feedings[1];
                }
                if (r != null)
                    sb.append(r);
            }
            // Whatever remains after the last word becomes the final line.
            if (sb.length() > 0) {
                String addString = sb.toString();
                mTextPaint.getTextBounds(addString, 0, addString.length(), rect);
                if (textWidth < rect.width())
                    textWidth = rect.width();
                if (textHeight < rect.height())
                    textHeight = rect.height();
                mPointInfos[i].feedStrings.add(addString.replace("^", " ").trim());
                Log.i(TAG, "Add feedString : [" + mPointInfos[i].feedStrings.get(mPointInfos[i].feedStrings.size() - 1) + "]");
            }
            mPointInfos[i].textWidth = textWidth;
            mPointInfos[i].textHeight = textHeight;

            // totalHeight stacks all lines at the height of the tallest line.
            double totalHeight = textHeight * mPointInfos[i].feedStrings.size();
            double textHeightHalf = totalHeight / 2.0;

            // The block sits above the anchor for the top spoke, below it for the bottom spoke,
            // and is centered vertically on it for the others. Horizontally it is centered on the
            // anchor at top and bottom, starts at it on the right side and ends at it on the left
            // side.
            if (degree == 270) {
                mPointInfos[i].tX = (mPointInfos[i].pX - (mPointInfos[i].textWidth / 2.0));
                mPointInfos[i].tY = (mPointInfos[i].pY - totalHeight);
            } else if (degree == 0) {
                mPointInfos[i].tX = (mPointInfos[i].pX);
                mPointInfos[i].tY = (mPointInfos[i].pY - textHeightHalf);
            } else if (degree == 90) {
                mPointInfos[i].tX = (mPointInfos[i].pX - (mPointInfos[i].textWidth / 2.0));
                mPointInfos[i].tY = (mPointInfos[i].pY);
            } else if (degree == 180) {
                mPointInfos[i].tX = (mPointInfos[i].pX - (mPointInfos[i].textWidth));
                mPointInfos[i].tY = (mPointInfos[i].pY - textHeightHalf);
            } else if (degree > 270) {
                mPointInfos[i].tX = (mPointInfos[i].pX);
                mPointInfos[i].tY = (mPointInfos[i].pY - textHeightHalf);
            } else if (degree < 90) {
                mPointInfos[i].tX = (mPointInfos[i].pX);
                mPointInfos[i].tY = (mPointInfos[i].pY - textHeightHalf);
            } else if (degree > 90 && degree < 180) {
                mPointInfos[i].tX = (mPointInfos[i].pX - (mPointInfos[i].textWidth));
                mPointInfos[i].tY = (mPointInfos[i].pY - textHeightHalf);
            } else {
                mPointInfos[i].tX = (mPointInfos[i].pX - (mPointInfos[i].textWidth));
                mPointInfos[i].tY = (mPointInfos[i].pY - textHeightHalf);
            }
            Log.i(TAG, "calculatePosition, PointInfo[" + i + "] : " + mPointInfos[i]);
        }
    }
    /**
     * Returns false when prev plus newString measures wider than maxLength, or when newString
     * contains "/", which makes the wrap loop split at the slash.
     */
    private boolean isAddableNewString(String prev, String newString, double maxLength) {
        boolean ret = true;
        String origin = prev + newString;
        Rect rect = new Rect();
        mTextPaint.getTextBounds(origin, 0, origin.length(), rect);
        Log.i(TAG, "isAddableNewString, prev : [" + prev + "], new : [" + newString + "], length : " + rect.width() + "/" + maxLength);
        if (rect.width() > maxLength || (newString != null && newString.contains("/")))
            ret = false;

        return ret;
    }
    /**
     * Returns {head, rest}, where head is appended to the current line (null when nothing fits)
     * and rest moves to the next line. A slash segment is split off first when it fits next to
     * prev, so "a/b/c" gives head "a/" and rest "b/c". Otherwise the longest prefix of newString
     * that fits beside prev becomes the head, trying lengths from one less than the full length
     * down to 1.
     */
    private String[] doTextFeeding(String prev, String newString, double maxLength) {
        String[] results = new String[2];
        results[0] = null;
        results[1] = newString;
        Rect prevRect = new Rect();
        mTextPaint.getTextBounds(prev, 0, prev.length(), prevRect);
        Rect newRect = new Rect();
        mTextPaint.getTextBounds(newString, 0, newString.length(), newRect);
        if (newString.contains("/")) {
            String[] data = newString.split("/");
            data[0] += "/";
            Rect dataRect = new Rect();
            mTextPaint.getTextBounds(data[0], 0, data[0].length(), dataRect);
            if (prevRect.width() + dataRect.width() < maxLength) {
                results[0] = data[0];
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i < data.length; i++) {
                    String value = data[i];
                    if (i > 1)
                        value = "/" + value;
                    sb.append(value);
                }
                results[1] = sb.toString();
                return results;
            }
        }
        if (prevRect.width() + newRect.width() < maxLength) {
            results[0] = prev + newString;
            results[1] = null;
        } else {
            int endIndex = newString.length();
            // If no prefix fits, head stays null and rest is the whole newString.
            for (int i = endIndex - 1; i > 0; i--) {
                String l = newString.substring(0, i);
                Rect rect = new Rect();
                mTextPaint.getTextBounds(l, 0, l.length(), rect);
                if (prevRect.width() + rect.width() < maxLength) {
                    results[0] = l;
                    results[1] = newString.substring(i, newString.length());
                    break;
                }
            }
        }
        Log.i(TAG, "doTextFeeding, prev : [" + prev + "], new : [" + newString + "], result : [" + results[0] + "," + results[1] + "], length : " + maxLength);
        return results;
    }

    /**
     * Renders the chart with isHtml true onto a white 580x400 ARGB_8888 bitmap and writes it as
     * JPEG to Define.RESULT_GRAPH_CAPTURE_FILE, creating Define.TEMP_DIR first. Any exception is
     * only logged, and the bitmap is recycled after a successful save.
     */
    public void capture() {
        try {
            int w = 580;
            int h = 400;

            Bitmap b = Bitmap.createBitmap(w, h,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.drawColor(Color.WHITE);

            onDrawCustom(c, true);//하얀배경에 그래프 그려서 이미지 얻음

            new File(Define.TEMP_DIR()).mkdirs();
            saveBitmap(b, Define.RESULT_GRAPH_CAPTURE_FILE());


            b.recycle();
        } catch (Exception e) {
            Log.e("RESULT", e.toString(), e);
        }

    }
    private void saveBitmap(Bitmap bitmap, String fileName) {
        // Uses JPEG quality 100. try-with-resources closes the stream, and failures are only
        // printed.
        try (FileOutputStream fos = new FileOutputStream(fileName)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the ring colors, outermost first; despite the names, all are greys. Any border count
     * other than 5 gets three shades (204, 224, 255), and 5 gets five shades from 170 to 255. The
     * count of colors sets how many rings NORMAL and SCORE draw, and caps how many BOUNDARY draws.
     */
    private int[] getBorderColors() {
        int green = Color.rgb(204, 204, 204);
        int yellow = Color.rgb(224, 224, 224);
        int red = Color.rgb(255, 255, 255);
        int[] colors = null;
        if (getGraphBorderCount() != 5) {
            colors = new int[] { green, yellow, red };
        } else {
            int lightGrey = Color.rgb(170, 170, 170);
            int blue = Color.rgb(187, 187, 187);
            int purple = Color.rgb(204, 204, 204);
            colors = new int[] { lightGrey, blue, purple, yellow, red };
        }

        return colors;
    }
}
