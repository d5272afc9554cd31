/*
 * Displays a bitmap and lets the user measure widths on it in one of two modes. initBitmap must
 * run first: it stores the bitmap and listener, builds a gray copy, and blackens both wherever a
 * median-filtered, SUSAN-style edge response on the lightness channel reaches m_nHairLThres.
 * Touches arrive through processTouch and are held in view pixels; getLength scales them into a
 * 640 by 480 space and hands them to measureData. In Gesture mode measureData searches the gray
 * copy for the shortest crossing of a dark band; in Stroke mode it takes the straight segment.
 * Results collect in mResDatas, which onDraw paints, doMeasure and the Stroke handlers report
 * through the listener, and applyPoint and revertPoint save to or restore from a snapshot kept for
 * each mode.
 */
package com.talvatia.lite.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.bundles.ThicknessBundle;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;
import com.lib.image.Image;

import java.util.ArrayList;
import java.util.Arrays;

public class NewThicknessView extends AppCompatImageView {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Size in pixels of the crop copied into the helper view; onActionMove centres it on the
     * finger by subtracting half of each value, 90 and 60.
     */
    private static final int STROKE_VIEW_HELPER_SIZE_X = 180;
    private static final int STROKE_VIEW_HELPER_SIZE_Y = 120;
    /**
     * Half-size, in 640 by 480 units, of the square around a Gesture touch that decides whether
     * the touch landed on the first stored result's start or end point.
     */
    private static final int TOUCH_RECT_GAB = 20;
    /**
     * Half-size, in view pixels, of the squares around the kept Stroke line's two ends; a new
     * touch inside one grabs that end instead of starting a new line.
     */
    private final int HOLDER_BOUNDARY = 40;

    int[] arrayIntensity = new int[500];
    int[]  arrayX= new int[500];
    int[]  arrayY= new int[500];

    /**
     * Moving end of the drag in view pixels, paired with mStartTouch; both are null when no line
     * is being drawn or kept for editing.
     */
    private Point mTouch = null;
    private Point mStartTouch = null;
    private Paint mPaint = null;
    private Paint mCirclePaint = null;
    private Paint mLinePaint = null;
    private Paint linePaint2 = null;
    private Paint linePaint3 = null;
    private Paint textPaint = null;

    private double distance = 0;
    public enum Mode {Gesture, Stroke};

    private boolean isFinishStroke = false;
    /**
     * Index in mResDatas owned by the Stroke line being edited; getLength writes the live result
     * there and setFinishStroke advances it.
     */
    private int strokeCount = 0;
    private Mode mode = Mode.Gesture;

    /**
     * Caps the stored results. Above 1, a full list makes new touches show a Toast and do nothing;
     * at 1, each new Gesture result overwrites the single entry.
     */
    private int mMaxCount = 1;

    /**
     * Processed bitmap: initBitmap paints edge pixels opaque black into it in place, so the bitmap
     * passed in must be mutable. show sets it as the background.
     */
    public Bitmap mOrgbmp = null;

    /**
     * Gray copy holding luma values 0 to 255, with edge pixels forced to 0; measureData treats
     * values below 70 as dark and values above 70 as bright.
     */
    private Image grayImage = null;
    private int m_Width = 0;
    private int m_Height = 0;


    private ThicknessBundle.ThicknessListener mThicknessListener = null;

    /**
     * Lightness value at or above which doHairDetection flags a pixel after makeHairImage has
     * rewritten the lightness array.
     */
    private int m_nHairLThr = 40;
    /**
     * SUSAN brightness threshold bt: a neighbour darker than the centre by 4 or more adds nothing
     * to the centre's similarity count.
     */
    private int m_nHairSThres = 3;
    /**
     * Multiplied by 10 in initBitmap, giving a geometric threshold of 950.
     */
    private int m_nHairSMaxNo = 95;
    /**
     * Normalised edge response at or above which initBitmap blackens a pixel.
     */
    private int m_nHairLThres = 30;

    /**
     * Multiplier applied to a stored distance for its on-screen label; a value of 0 or less
     * suppresses the label text.
     */
    private double mRatio = 0d;
    /**
     * Event time of the last Stroke-mode down or move; a new down less than 300 ms after it is
     * ignored.
     */
    private long mTouchTime = 0;
    /**
     * Which end a Stroke drag moves: 0 for a fresh line (the end point), 1 for the start point, 2
     * for the end point.
     */
    private int mTouchHolder = 0;

    private View mHelperView = null;
    private Point mTouchTest = null;

    /**
     * Set when a Gesture down lands within TOUCH_RECT_GAB of an end of the first stored result;
     * onActionUp then skips measuring and clears it.
     */
    private Point mTouchDownPoint = null;
    private Point mTouchDownMeasurePoint = null;

    private MeasureData mTouchDownMeasureData = null;

    /**
     * True from a move until the next down or up; onDraw uses it to put the live stroke's label at
     * the dragged end.
     */
    private boolean inActionMove = false;

    /**
     * Snapshots written by applyPoint and read by revertPoint, one list per mode; ArrayList.clone
     * and addAll share the MeasureData objects with mResDatas.
     */
    private ArrayList<MeasureData> mInitResDatas = new ArrayList<MeasureData>();
    private ArrayList<MeasureData> mInitStrokeResDatas = new ArrayList<MeasureData>();
    /**
     * Stored results in 640 by 480 units, oldest first; onDraw paints them newest first.
     */
    private ArrayList<MeasureData> mResDatas = new ArrayList<MeasureData>();

    Image originalimg = null;
    boolean isResult = false;

    public NewThicknessView(Context context) {
        super(context);
        init();
    }

    public NewThicknessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewThicknessView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Creates each paint once. linePaint3 and textPaint get a palette colour here, but onDraw
     * replaces it with each result's own colour before drawing.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.RED);

        mCirclePaint = new Paint();
        mCirclePaint.setColor(Color.rgb(0xff, 0x00, 0x00));

        mLinePaint = new Paint();
        mLinePaint.setColor(Color.rgb(0xff, 0x00, 0x00));
        mLinePaint.setStrokeWidth(20f);

        linePaint2 = new Paint();
        linePaint2.setColor(Color.RED);
        linePaint2.setStrokeWidth(2f);

        linePaint3 = new Paint();
        linePaint3.setColor(getItemColor(0));
        linePaint3.setStrokeWidth(1f);

        textPaint = new Paint();
        textPaint.setTextSize(32f);
        textPaint.setColor(getItemColor(0));
    }

    public void setRatio(double ratio) {
        mRatio = ratio;
    }

    /**
     * 측정선 최대 개수 설정.
     * mMaxCount의 기본값은 1이다.
     *
     * @param count 최대 개수
     */
    public void setMaxCount(int count) {
        mMaxCount = count;
    }

    public int getMaxCount() {
        return mMaxCount;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Must run before any measuring: it sets the listener that doMeasure calls without a null
     * check and builds grayImage, which measureData reads. For each pixel it writes a luma value
     * into grayImage and a lightness L from 0 to 100 into SourceL. L is median filtered and turned
     * into an edge response by doSusanEdge. Pixels whose response reaches m_nHairLThres are
     * painted black in the bitmap and set to 0 in grayImage.
     */
    public void initBitmap(Bitmap bmp, ThicknessBundle.ThicknessListener listener) {
        mOrgbmp = bmp;
        mThicknessListener = listener;

        m_Width = mOrgbmp.getWidth();
        m_Height = mOrgbmp.getHeight();

        Image rgbimg = new Image(m_Width,m_Height,false);
        // getPixels writes one packed ARGB int per pixel, row after row; the loop below unpacks
        // red, green and blue from bits 16, 8 and 0.
        mOrgbmp.getPixels(rgbimg.mpRGB,0,rgbimg.mWidth,0,0,rgbimg.mWidth,rgbimg.mHeight);

        grayImage = new Image(m_Width, m_Height, true);
        short[] gDst = grayImage.mpGray;
        int r, g, b;
        double dR, dG, dB;
        double X;

        int[] SourceL = new int[m_Width * m_Height];
        int[] MedianSourceL = new int[m_Width * m_Height];

        //gray
        for (int y = 0; y < m_Height; y++) {
            for (int x = 0; x < m_Width; x++) {
                r = (rgbimg.mpRGB[y * m_Width + x] >> 16) & 0xff;
                g = (rgbimg.mpRGB[y * m_Width + x] >> 8) & 0xff;
                b = (rgbimg.mpRGB[y * m_Width + x]) & 0xff;

                dR = r;
                dG = g;
                dB = b;
                // Standard luma weights, so the result stays within 0 to 255.
                gDst[y * m_Width + x] = (short) (0.299 * dR + 0.587 * dG + 0.114 * dB);

                // CIE L* formula applied to a luma scaled to 0..1. The cube-root branch gives 116
                // times the root; the linear branch adds 16, so subtracting 16 below gives L from
                // 0 to 100. White gives X of about 1.0 and L of 100; black gives X of 0 and L of
                // 0.
                X = (0.298912 * dR + 0.586611 * dG + 0.114478 * dB) / 255.0;
                if (X > 0.008856) X = Math.pow(X, 1.0 / 3.0) * 116.0;
                else X = 7.787 * X * 116.0 + 16.0;

                SourceL[y * m_Width + x] = (int) (X - 16);
            }
        }

        //smoothing
        doMedianFilter(SourceL, MedianSourceL, m_Width, m_Height);


        //hair edge
        doSusanEdge(MedianSourceL, m_Width, m_Height, m_nHairSThres, m_nHairSMaxNo * 10);

        // doSusanEdge has rewritten MedianSourceL in place as a normalised response of about 0 to
        // 255. Pixels at 30 or more are edges, and they become black in the bitmap and 0 in the
        // gray copy, which measureData later sees as dark.
        for (int y = 0; y < m_Height; y++) {
            for (int x = 0; x < m_Width; x++) {
                if (MedianSourceL[y * m_Width + x] >= m_nHairLThres) {
                    mOrgbmp.setPixel(x, y, 0xFF000000);

                    gDst[y * m_Width + x] = 0;
                }
            }
        }
    }

    /**
     * Sets the processed bitmap as the background. In Gesture mode it also reports the latest
     * stored result, or 0, through doMeasure, which needs the listener set by initBitmap.
     */
    public void show(Point p1, Point p2) {
        setBackgroundDrawable(new BitmapDrawable(mOrgbmp));

        if (Mode.Gesture.equals(mode))
            doMeasure();

        invalidate();
    }

    /**
     * Computes a SUSAN-like response in place on lpImage. Any two values must differ by at most
     * 255 so the table index stays in 0..510; L values from 0 to 100 meet this. For each interior
     * pixel a similarity count starts at 100 and adds the table value for each of the 8
     * neighbours. The response is geometric_thres minus that count, stretched to about 0..255,
     * with the one-pixel border forced to 0.
     */
    private void doSusanEdge(int[] lpImage, int nWidth, int nHeight, int bt, int geometric_thres) {
        int[] bp = new int[nWidth * nHeight];
        int x, y;
        int temp;
        int cpt, max_cpt, min_cpt;
        int[] lut = new int[511];

        max_cpt = -10000;
        min_cpt = 10000;
        // The table holds 100*exp(-(d/bt)^6) for d = centre minus neighbour. With bt 3, d of 0
        // gives 100, 3 gives 36 and 4 gives 0. Negative d, meaning a brighter neighbour, is set to
        // 100, so only darker neighbours lower the count.
        for (x = -255; x < 256; x++) {
            temp = (int) (100.0 * Math.exp(-(Math.pow(((double) x / (double) bt), 6)))); // formula
            lut[x + 255] = temp;
            if (x < 0)
                lut[x + 255] = 100;
        }

        for (y = 1; y < nHeight - 1; y++) {
            for (x = 1; x < nWidth - 1; x++) {
                cpt = 100;
                for (int y2 = -1; y2 <= 1; y2++) {
                    for (int x2 = -1; x2 <= 1; x2++) {
                        if ((y2 == 0) && (x2 == 0))
                            continue;
                        cpt += lut[lpImage[x + y * nWidth] - lpImage[x2 + x + (y + y2) * nWidth] + 255];
                    }
                }
                // Eight neighbours of at most 100 each put the count between 100 and 900, so with
                // the 950 used by initBitmap this test always passes and bp runs from 50 to 850. A
                // centre brighter than all its neighbours by 4 or more gives 950 - 100 = 850.
                if (cpt <= geometric_thres) {
                    bp[x + y * nWidth] = (geometric_thres - cpt);
                }
                // Minimum and maximum come from interior pixels only; border entries of bp stay 0.
                if (max_cpt < bp[x + y * nWidth]) max_cpt = bp[x + y * nWidth];
                if (min_cpt > bp[x + y * nWidth]) min_cpt = bp[x + y * nWidth];
            }
        }

        /* normalize and mask out the possitives */
        for (y = 0; y < nHeight; y++) {
            for (x = 0; x < nWidth; x++) {
                // Divides by the maximum, not the range. With min 50 and max 850, bp 450 maps to
                // 255 * 400 / 850 = 120 in integer arithmetic. Border pixels, with bp 0, come out
                // negative and are clamped to 0.
                lpImage[x + y * nWidth] = (255 * (bp[x + y * nWidth] - min_cpt) / (max_cpt));
                if (lpImage[x + y * nWidth] < 0) lpImage[x + y * nWidth] = 0;
            }
        }
        // Zeroes the top and bottom rows, then the left and right columns, so the unprocessed
        // border never reaches the edge threshold.
        for (x = 0; x < nWidth; x++) {
            lpImage[x + 0 * nWidth] = 0;
            lpImage[x + (nHeight - 1) * nWidth] = 0;
        }
        for (y = 0; y < nHeight; y++)
            lpImage[0 + y * nWidth] = lpImage[nWidth - 1 + y * nWidth] = 0;
    }

    /**
     * 3 by 3 median filter (nMaskSize 1) from lpSrcImg into lpDstImg. Neighbours outside the image
     * are skipped, so corners use 4 values and edge pixels use 6.
     */
    private void doMedianFilter(int[] lpSrcImg, int[] lpDstImg, int nWidth, int nHeight) {
        int nMaskSize = 1;
        int[] SortingL = new int[9];

        int loc, loc0, i, j, k, l, l1, l2, temp;
        int pos1 = 0;

        int l3;
        for (j = 0; j < nHeight; j++) {
            for (i = 0; i < nWidth; i++) {
                loc0 = 0;
                for (k = -nMaskSize; k <= nMaskSize; k++) {
                    for (l = -nMaskSize; l <= nMaskSize; l++) {
                        if (i + k < 0 || i + k >= nWidth || j + l < 0 || j + l >= nHeight) continue;
                        loc = (j + l) * nWidth + (i + k);
                        temp = lpSrcImg[loc];
                        // Negative inputs are shifted up by 256, as if they were wrapped byte
                        // values.
                        if (temp < 0) temp += 256;
                        // Inserts into SortingL in descending order. pos1 becomes the first slot
                        // holding a smaller value; if there is none, l1 stays 1 and the value is
                        // appended. Equal values go after the ones already there. SortingL is
                        // reused for every pixel, and only its first loc0 slots are valid.
                        for (l3 = 0, l1 = 1; l3 < loc0 && l1 == 1; l3++) {
                            if (temp > SortingL[l3]) {
                                pos1 = l3;
                                l1 = 0;
                            }
                        }

                        if (l1 == 1) {
                            SortingL[loc0++] = temp;
                        } else {

                            // Shifts the tail one place right to open slot pos1.
                            for (l2 = loc0 - 1; l2 >= pos1; l2--) {
                                SortingL[l2 + 1] = SortingL[l2];
                            }
                            SortingL[pos1] = temp;
                            loc0++;
                        }
                    }
                }
                // Takes the middle of the descending list: index 4 of 9 values. With an even count
                // it takes the lower of the two middle values; a corner holding 40, 30, 20 and 10
                // gives index 2, which is 20.
                lpDstImg[j * nWidth + i] = SortingL[loc0 / 2];
            }
        }
    }


    /**
     * Fills hairFlag, which must hold width * height entries, with the pixels of srcimg that count
     * as hair. After makeHairImage rewrites the lightness array in place, a pixel is flagged when
     * that value is at least m_nHairLThr or its luma is below 70.
     */
    private void doHairDetection(Image srcimg, boolean[] hairFlag) {
        int width = srcimg.mWidth;
        int height = srcimg.mHeight;
        int[] img = srcimg.mpRGB;

        int[] labL = new int[width * height];
        int[] gray = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = (img[x + y * width] >> 16) & 0xff;
                int g = (img[x + y * width] >> 8) & 0xff;
                int b = (img[x + y * width]) & 0xff;

                double dR = r;
                double dG = g;
                double dB = b;
                gray[x + y * width] = (int) (0.299 * dR + 0.587 * dG + 0.114 * dB);

                double X = (0.298912 * dR + 0.586611 * dG + 0.114478 * dB) / 255.0;
                if (X > 0.008856) X = Math.pow(X, 1.0 / 3.0) * 116.0;
                else X = 7.787 * X * 116.0 + 16.0;

                labL[x + y * width] = (int) (X - 16);
            }
        }

        // makeHairImage works in place, so from here labL holds 0 where lightness was 70 or more
        // and at least 255 everywhere else.
        makeHairImage(labL, width, height, 30);

        int[] medFilteredImg = new int[width * height];
        doMedianFilter(labL, medFilteredImg, width, height);
        // Cleared first, because the loop below only writes true values.
        Arrays.fill(hairFlag, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int labL_v = labL[x + y * width];
                int gray_v = gray[x + y * width];

                if (labL_v >= m_nHairLThr || gray_v < 70)
                    hairFlag[x + y * width] = true;
            }
        }
    }

    /**
     * Rewrites srcImg in place using a circular mask of radius r, which is 61 by 61 cells for r
     * 30. Pixels at or above 70 become 0. Each darker pixel becomes 5 times the mean rise to the
     * sampled mask-boundary points around it, raised to at least 255.
     */
    private void makeHairImage(int[] srcImg, int w, int h, int r) {
        int mask_radius = r;
        int mask_w = 2 * mask_radius + 1;
        int mask_h = 2 * mask_radius + 1;

        boolean[] flag_maskCircle = new boolean[mask_w * mask_h];
        boolean[] flag_maskBoundary = new boolean[mask_w * mask_h];
        int[] x = new int[mask_w * mask_h];
        int[] y = new int[mask_w * mask_h];

        // Marks the mask cells within distance r of the centre; all boundary flags start cleared.
        for (int i1 = -mask_radius; i1 <= mask_radius; i1++) {
            for (int i2 = -mask_radius; i2 <= mask_radius; i2++) {
                if (Math.sqrt((i1 * i1) + (i2 * i2)) <= mask_radius)
                    flag_maskCircle[(i1 + mask_radius) + (i2 + mask_radius) * mask_w] = true;
                else flag_maskCircle[(i1 + mask_radius) + (i2 + mask_radius) * mask_w] = false;
                flag_maskBoundary[(i1 + mask_radius) + (i2 + mask_radius) * mask_w] = false;
            }
        }

        // The four axis extremes at distance r go first, into indices 0 to 3, because the scan
        // below only reaches offsets up to r - 1.
        x[0] = mask_radius;
        y[0] = 0;
        x[1] = -mask_radius;
        y[1] = 0;
        x[2] = 0;
        y[2] = mask_radius;
        x[3] = 0;
        y[3] = -mask_radius;
        int n_ptAllB = 4;
        // Offset pairs for the 8 neighbours: entries 0 to 3 are the edge neighbours (-1,0),
        // (0,-1), (1,0) and (0,1), and entries 4 to 7 are the diagonals.
        int[] _8LocStartingNum = {-1, 0, 1, 0, 1, 1, -1, -1};
        int[] _8LocFollowingNum = {0, -1, 0, 1, 1, -1, -1, 1};
        int n_ptArcB;

        // A circle cell counts as boundary when any of its 8 neighbours lies outside the circle;
        // such cells are appended to x and y from index 4 and flagged. Limiting the scan to r - 1
        // keeps every neighbour index inside the mask.
        for (int l = -mask_radius + 1; l <= mask_radius - 1; l++) {
            for (int k = -mask_radius + 1; k <= mask_radius - 1; k++) {
                if (l == 0 && k == 0) continue;
                if (flag_maskCircle[(l + mask_radius) + (k + mask_radius) * mask_w]) {
                    boolean flagHaveSurroundingNonC = false;

                    for (int i9 = 0; i9 < 8; i9++) {
                        if (!flag_maskCircle[(l + _8LocStartingNum[i9] + mask_radius) + (k + _8LocFollowingNum[i9] + mask_radius) * mask_w])
                            flagHaveSurroundingNonC = true;
                    }
                    if (flagHaveSurroundingNonC) {
                        x[n_ptAllB] = l;
                        y[n_ptAllB] = k;
                        flag_maskBoundary[(l + mask_radius) + (k + mask_radius) * mask_w] = true;
                        n_ptAllB++;
                    }
                }
            }
        }
        // Unflags the start cell (r - 1, 0) of the trace below so the walk cannot come back to it.
        flag_maskBoundary[(mask_radius - 1 + mask_radius) + (0 + mask_radius) * mask_w] = false;

        // Orders the boundary cells into an arc. Starting at (r - 1, 0), it repeatedly steps to
        // the first still-flagged edge neighbour, clears that neighbour and records it, and stops
        // when none is left.
        int n_ptArcBAll = n_ptAllB - 4;
        int[] xArcB = new int[n_ptArcBAll];
        int[] yArcB = new int[n_ptArcBAll];
        int xx = (xArcB[0] = mask_radius - 1);
        int yy = (yArcB[0] = 0);
        n_ptArcB = 1;
        boolean flagEnd = false;
        while (!flagEnd) {
            flagEnd = true;
            for (int i9 = 0; i9 < 4; i9++) {
                if (flag_maskBoundary[(xx + _8LocStartingNum[i9] + mask_radius) + (yy + _8LocFollowingNum[i9] + mask_radius) * mask_w]) {
                    xx = xx + _8LocStartingNum[i9];
                    yy = yy + _8LocFollowingNum[i9];
                    flag_maskBoundary[(xx + mask_radius) + (yy + mask_radius) * mask_w] = false;
                    xArcB[n_ptArcB] = xx;
                    yArcB[n_ptArcB] = yy;
                    ++n_ptArcB;
                    flagEnd = false;
                    break;
                }
            }
        }

        int[] backupImg = new int[w * h];
        System.arraycopy(srcImg, 0, backupImg, 0, srcImg.length);
        int threshold = 70;
        int location;

        int mRatio = 5;
        int max_RepVal = 255;

        for (int l = 0; l < h; l++) {
            for (int k = 0; k < w; k++) {
                location = k + l * w;
                int regionP = backupImg[location];

                // Reads backupImg, so values already rewritten in srcImg don't affect later
                // pixels; light pixels at 70 or more are zeroed.
                if (regionP >= threshold) {
                    srcImg[location] = 0;
                    continue;
                }

                int Sum = 0;
                int Count = 0;

                // every second point of the mask boundary
                for (int i9 = 0; i9 < n_ptAllB; i9 += 2) {
                    // Boundary points that fall outside the image are skipped. Only points at
                    // least as bright as the centre add to Sum and Count.
                    int regionP2X = k + x[i9];
                    int regionP2Y = l + y[i9];
                    if (regionP2X < 0 || regionP2X >= w || regionP2Y < 0 || regionP2Y >= h)
                        continue;
                    int regionP2 = backupImg[regionP2X + regionP2Y * w];
                    int regionValueDiff = regionP2 - regionP;
                    if (regionValueDiff >= 0) {
                        Count++;
                        Sum += regionValueDiff;
                    }
                }
                // Mean rise times 5, with a floor of 255. A centre of 20 with sampled points 80,
                // 60 and 10 gives (60 + 40) / 2 = 50, times 5 is 250, stored as 255. Points at 90
                // and 90 give 70 * 5 = 350. With no qualifying points the result is 0, stored as
                // 255.
                Sum = Count == 0 ? 0 : (Sum / Count);
                Sum *= mRatio;

                if (Sum < max_RepVal) {
                    srcImg[location] = max_RepVal;
                } else {
                    srcImg[location] = Sum;
                }
            }
        }
    }

    /**
     * True once any result is stored; doMeasure uses it to choose between the newest result and a
     * report of 0.
     */
    public boolean isFill() {
        if (mResDatas.size() > 0)
            return true;
        return false;
    }

    /**
     * Drops every result and the drag but keeps strokeCount, then reports 0 with null points
     * through doMeasure, which needs the listener from initBitmap. clearPoint also resets
     * strokeCount and does not report.
     */
    public void clear() {
        mTouch = null;
        mStartTouch = null;
        mResDatas.clear();

        doMeasure();
        invalidate();
    }

    /**
     * Entry point for touches forwarded by the caller. Only DOWN, MOVE and UP are handled, so any
     * other action leaves the drag state unchanged.
     */
    public void processTouch(MotionEvent event) {
        Log.v("Gesture", "event : " + event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onActionMove(event);
                break;

            case MotionEvent.ACTION_UP:
                onActionUp(event);
                break;
        }
    }

    /**
     * Closes the current Stroke line: reports its final length, then advances strokeCount so the
     * next line is stored at a new index. Both touch points must be non-null, because getLength
     * reads them.
     */
    public void setFinishStroke() {
        if (mThicknessListener != null)
            mThicknessListener.onMeasurement(getLength(mStartTouch, mTouch), false, mStartTouch, mTouch);

        strokeCount ++;
        mStartTouch = null;
        mTouch = null;
        mTouchHolder = 0;
        isFinishStroke = true;
    }

    public int getStrokeCount() {
        return strokeCount;
    }

    /**
     * Keeps the helper view's visibility in step with this view.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (mHelperView != null)
            mHelperView.setVisibility(visibility);
    }

    /**
     * Maps view points into 640 x 480 image space, measures, stores the result and returns the
     * distance field. In a 1280 x 960 view, (800, 300)
     * becomes (400, 150). When measureData returns null, nothing is stored and the previous
     * distance is returned. Both points must be non-null.
     */
    private double getLength(Point left, Point right) {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);

        // The scale factors place results in a 640 by 480 space whatever the bitmap's size; in
        // Gesture mode measureData then clamps the points to the bitmap's width and height.
        float realX = rect.width();
        float zoomX = 640f / realX;
        float zoomY = 480f / rect.height();

        int leftx = (int)(left.x * zoomX);
        int lefty = (int)(left.y * zoomY);

        int rightx = (int)(right.x * zoomX);
        int righty = (int)(right.y * zoomY);

        Log.i(TAG, "getLength, realX : " + realX + ", left : " + left + ", right : " + right);
        MeasureData measureData = measureData(new Point(leftx, lefty), new Point(rightx, righty));

        Log.i(TAG, "getLength, measureData : " + measureData);
        // A result with distance 0 is not stored, but Gesture mode still reports through
        // doMeasure.
        if (measureData != null) {
            if (measureData.distance > 0d) {
                if (Mode.Gesture.equals(mode)) {
                    // Gesture: a full list has its newest slot, mMaxCount - 1, overwritten. With
                    // mMaxCount 1 every measurement replaces the single entry.
                    if (mResDatas.size() >= mMaxCount)
                        mResDatas.set(mMaxCount - 1, measureData);
                    else
                        mResDatas.add(measureData);
                }
                else {
                    // Stroke: the line being drawn owns index strokeCount, so repeated calls
                    // during a drag overwrite it. With strokeCount 1 and one stored line, the
                    // first call appends (size 2) and later calls set index 1.
                    if (mResDatas.size() <= strokeCount)
                        mResDatas.add(measureData);
                    else
                        mResDatas.set(strokeCount, measureData);
                }
            }
            if (Mode.Gesture.equals(mode))
                doMeasure();
        }

        return this.distance;
    }

    /**
     * 모션 이미지를 한번 더 확대해 보여주는 뷰 설정
     */
    public void setHelperView(View view) {
        mHelperView = view;
    }



    /**
     * Gesture mode puts both touch points at the finger and checks for a hit on an existing
     * result. Stroke mode grabs an end of the kept line, starts a new line, or ignores the touch.
     * It then runs onActionMove at once, so the listener and helper view update on the down
     * itself.
     */
    private void onActionDown(MotionEvent event) {
        inActionMove = false;

        if (Mode.Gesture.equals(mode)) {
            // The limit only applies when mMaxCount is above 1; with 1 the single result is
            // replaced instead.
            if (mResDatas.size() >= mMaxCount && mMaxCount > 1) {
                Toast.makeText(getContext(), getContext().getString(R.string.HairThicknessMax), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (strokeCount >= mMaxCount && mMaxCount > 1) {
                Toast.makeText(getContext(), getContext().getString(R.string.HairThicknessMax), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (Mode.Gesture.equals(mode)) {
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);

            float realX = rect.width();
            float realY = rect.height();
            float zoomX = 640f / realX;
            float zoomY = 480f / realY;
            // Converts the touch to 640 by 480 units so it can be compared with the stored result
            // points, which use that space.
            int x = (int)(event.getX() * zoomX);
            int y = (int)(event.getY() * zoomY);

            mTouchTest = new Point((int)event.getX(), (int)event.getY());

            // Only the first stored result is tested. A touch within 20 units of its start is
            // checked before its end.
            if (mResDatas.size() > 0) {
                MeasureData measureData = mResDatas.get(0);
                Rect clickRect = new Rect(x - TOUCH_RECT_GAB, y - TOUCH_RECT_GAB, x + TOUCH_RECT_GAB, y + TOUCH_RECT_GAB);
                Log.v("TA", "rect : " + clickRect + ", measure sp : " + measureData.rstsp + ", measure ep : " + measureData.rstep);
                if (clickRect.contains(measureData.rstsp.x, measureData.rstsp.y)) {
                    mTouchDownPoint = new Point(x, y);
                    mTouchDownMeasurePoint = measureData.rstsp;

                    mTouchDownMeasureData = measureData;
                }
                else if (clickRect.contains(measureData.rstep.x, measureData.rstep.y)) {
                    mTouchDownPoint = new Point(x, y);
                    mTouchDownMeasurePoint = measureData.rstep;

                    mTouchDownMeasureData = measureData;
                }
                else {
                    mTouchDownPoint = null;
                    mTouchDownMeasurePoint = null;

                }
            }

            mTouch = new Point((int) event.getX(), (int) event.getY());
            mStartTouch = new Point((int) event.getX(), (int) event.getY());

            invalidate();
        }
        else {
            Point point = new Point((int) event.getX(), (int) event.getY());
            // A line is kept from the previous drag. A touch less than 300 ms after the last down
            // or move is dropped. One within HOLDER_BOUNDARY of the start grabs the start (holder
            // 1), one near the end grabs the end (holder 2), and any other starts a new line at
            // the touch point.
            if (mTouch != null) {
                long eventtime = event.getEventTime() - mTouchTime;
                if (eventtime < 300)
                    return;

                // With mStartTouch at (100, 100), a touch at (130, 70) lies inside the start
                // square, 60..140 by 60..140, and sets holder 1. The start square is tested first
                // when both ends are near the touch.
                Rect startRect = new Rect(mStartTouch.x - HOLDER_BOUNDARY, mStartTouch.y - HOLDER_BOUNDARY, mStartTouch.x + HOLDER_BOUNDARY, mStartTouch.y + HOLDER_BOUNDARY);
                Rect endRect = new Rect(mTouch.x - HOLDER_BOUNDARY, mTouch.y - HOLDER_BOUNDARY, mTouch.x + HOLDER_BOUNDARY, mTouch.y + HOLDER_BOUNDARY);

                if (startRect.contains(point.x, point.y))
                    mTouchHolder = 1;
                else if (endRect.contains(point.x, point.y))
                    mTouchHolder = 2;
                else {
                    mTouchHolder = 0;

                    mStartTouch = point;
                    mTouch = point;
                }
            }
            else {
                mStartTouch = point;
                mTouch = point;
            }

            if (mHelperView != null)
                mHelperView.setVisibility(View.VISIBLE);

            mTouchTime = event.getEventTime();

            invalidate();

            // Handles the down point as a move as well, which measures, reports and refreshes the
            // helper view.
            onActionMove(event);
        }
    }

    /**
     * In Gesture mode only the moving end follows the finger; measuring waits for onActionUp. In
     * Stroke mode the grabbed end moves, and the line is measured and reported on every move. A
     * crop of the view around the finger is then shown in the helper view.
     */
    private void onActionMove(MotionEvent event) {
        inActionMove = true;

        if (Mode.Gesture.equals(mode)) {
            if (mResDatas.size() >= mMaxCount && mMaxCount > 1)
                return;

            mTouch = new Point((int) event.getX(), (int) event.getY());
        }
        else {
            if (strokeCount >= mMaxCount && mMaxCount > 1)
                return;

            Point point = new Point((int) event.getX(), (int) event.getY());

            // Holders 0 and 2 both move the end point; holder 1 moves the start point.
            switch (mTouchHolder) {
                case 0: {
                    mTouch = point;
                    break;
                }
                case 1: {
                    mStartTouch = point;
                    break;
                }
                case 2: {
                    mTouch = point;
                    break;
                }
            }

            mTouchTime = event.getEventTime();

            if (mThicknessListener != null)
                if (Mode.Stroke.equals(mode))
                    mThicknessListener.onMeasurement(getLength(mStartTouch, mTouch), false, mStartTouch, mTouch);

            if (mHelperView == null)
                return;

            // The drawing cache holds this view's current rendering, including the drawn lines,
            // for the crop.
            setDrawingCacheEnabled(true);
            Bitmap bm = getDrawingCache();

            if (bm != null)
                Log.v("Stroke", "Stroke, bm : " + bm.getWidth() + ", height : " + bm.getHeight()
                        + ", mHelperView.getWidth : " + mHelperView.getWidth() + ", height : " + mHelperView.getHeight());

            if (bm != null) {
                int x = 90;
                int y = 60;
                // Puts the finger at the centre of the 180 by 120 crop, then clamps the origin
                // into the view. On a 1080-wide view a touch at x 1000 gives 910; since 1080 - 910
                // is under 180, it becomes 900. A touch at x 50 gives -40, raised to 0.
                int xstrt = (int) event.getX() - x;
                int ystrt = (int) event.getY() - y;

                xstrt = Math.max(xstrt, 0);
                ystrt = Math.max(ystrt, 0);

                if (getWidth() - xstrt < STROKE_VIEW_HELPER_SIZE_X)
                    xstrt = getWidth() - STROKE_VIEW_HELPER_SIZE_X;
                if (getHeight() - ystrt < STROKE_VIEW_HELPER_SIZE_Y)
                    ystrt = getHeight() - STROKE_VIEW_HELPER_SIZE_Y;

                Bitmap bitmap = Bitmap.createBitmap(bm, xstrt, ystrt, STROKE_VIEW_HELPER_SIZE_X, STROKE_VIEW_HELPER_SIZE_Y);

                mHelperView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }

            setDrawingCacheEnabled(false);
            if (bm != null)
                bm.recycle();
        }

        invalidate();
    }

    /**
     * Gesture mode measures the finished drag unless the down hit an existing result, then drops
     * both touch points so onDraw stops painting the drag line. Stroke mode keeps the points so
     * the next down can grab an end. It clears and hides the helper view and reports the final
     * length.
     */
    private void onActionUp(MotionEvent event) {
        inActionMove = false;

        if (Mode.Gesture.equals(mode)) {
            if (mResDatas.size() >= mMaxCount && mMaxCount > 1)
                return;

            if (mTouchDownPoint != null) {
                mTouchDownPoint = null;
                mTouchDownMeasurePoint = null;
            }
            else
                getLength(mStartTouch, mTouch);

            mTouch = null;
            mStartTouch = null;
        }
        else {
            if (mHelperView != null)
                mHelperView.setBackgroundDrawable(null);

            if (strokeCount >= mMaxCount && mMaxCount > 1)
                return;

            mTouchHolder = 0;

            if (mThicknessListener != null)
                mThicknessListener.onMeasurement(getLength(mStartTouch, mTouch), false, mStartTouch, mTouch);

            if (mHelperView != null)
                mHelperView.setVisibility(View.GONE);
        }

        invalidate();
    }

    /**
     * Paints over the background bitmap: first the live Gesture drag, then the stored results,
     * newest first, converted from 640 by 480 units to the view's visible size.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.i(TAG, "onDraw, datas : " + (mResDatas != null ? mResDatas.toString() : "NULL"));

        if (Mode.Gesture.equals(mode)) {
            if (mTouch != null && mStartTouch != null) {
                // Drag markers have a radius of 5 pixels on phones and 20 otherwise; the line
                // between them is 20 pixels thick.
                if (ConnectActivity.isPhone(getContext())) {
                    canvas.drawCircle(mTouch.x, mTouch.y, 5f, mCirclePaint);
                    canvas.drawCircle(mStartTouch.x, mStartTouch.y, 5f, mCirclePaint);
                } else {
                    canvas.drawCircle(mTouch.x, mTouch.y, 20f, mCirclePaint);
                    canvas.drawCircle(mStartTouch.x, mStartTouch.y, 20f, mCirclePaint);
                }

                canvas.drawLine(mTouch.x, mTouch.y, mStartTouch.x, mStartTouch.y, mLinePaint);
            }
        }

        int x1, y1, x2, y2;
        int realX, realY;
        int measureXStart, measureYStart, measureXEnd, measureYEnd ;
        MeasureData measureData;

        Rect ract1 = new Rect();
        getGlobalVisibleRect(ract1);

        realX = ract1.width();
        realY = ract1.height();

        String result = "";
        int offset = 12;
        int gapX = 0;
        int gapY = 0;

        int count = 0;

        // Runs newest first and stops after mMaxCount results, so entries older than that count
        // are not painted.
        for (int index=mResDatas.size()-1; index>=0; index--) {
            measureData = mResDatas.get(index);

            Log.i("NewOneGestureView", "NewOneGestureView.onDraw, measureData : " + measureData.toString());

            measureXStart = measureData.rstsp.x;
            measureYStart = measureData.rstsp.y;

            measureXEnd = measureData.rstep.x;
            measureYEnd = measureData.rstep.y;

            // In a 1280 by 960 view a result point at (400, 150) is drawn at (800, 300).
            x1 = getGlobalPosition(realX, measureXStart, 640);
            y1 =  getGlobalPosition(realY, measureYStart, 480);

            x2 =  getGlobalPosition(realX, measureXEnd, 640);
            y2 =  getGlobalPosition(realY, measureYEnd, 480);


            canvas.drawCircle(x1, y1, Utils.getDipFromPx(getContext(), 2f), linePaint2);
            canvas.drawCircle(x2, y2, Utils.getDipFromPx(getContext(), 2f), linePaint2);
            linePaint3.setColor(measureData.color);
            textPaint.setColor(measureData.color);
            canvas.drawLine(x1, y1, x2, y2, linePaint3);

            // The label is the distance times mRatio with three decimals: 12.0 times 0.5 shows
            // 6.000.
            if (mRatio > 0 && measureData.distance > 0) {
                double res = measureData.distance * mRatio;
                result = String.format("%.3f", res);
            }
            else
                result = "";

            // Anchors the text at the segment's midpoint, moved up and left by offset 12. x1 100
            // and x2 300 give gapX 100 and a text x of 188.
            gapX = (int) ((x2 - x1) / 2);
            gapY = (int) ((y2 - y1) / 2);

            x1 += gapX - offset;
            y1 += gapY - offset;

            // while dragging the current stroke, draw the text at the dragged end point
            if (Mode.Stroke.equals(mode) && inActionMove && index == strokeCount) {
                // Holder 1 undoes the midpoint shift, leaving the text at the start point minus
                // offset; otherwise the text sits at the end point minus offset.
                if (mTouchHolder == 1) {
                    x1 = x1 - gapX;
                    y1 = y1 - gapY;
                } else {
                    x1 = x2 - offset;
                    y1 = y2 - offset;
                }
            }

            canvas.drawText(result, x1, y1, textPaint);

            count += 1;
            if (count ==mMaxCount)
                break;
        }
    }

    /**
     * Builds a result from two points in 640 by 480 units. In Stroke mode it is the segment and
     * its length. In Gesture mode the drag only locates a dark band in grayImage. The centre is
     * the midpoint between the first and last samples below 70 along the drag. From it, rays at
     * 5-degree steps are searched for the shortest gap between bright pixels (above 70) found
     * within 30 pixels on either side. Returns null without a bitmap, for a zero-length drag, for
     * more than 500 samples, or when no ray finds bright pixels on both sides.
     */
    private MeasureData measureData(Point p1, Point p2) {
        if (mOrgbmp == null) {
            Log.v("TK", "return null 1");
            return null;
        }

        MeasureData measureData = new MeasureData();

        if (Mode.Gesture.equals(mode)) {
            int count = 0;
            // When several results are allowed, the new result takes the palette colour for the
            // next index, otherwise index 0. count is then reused as the sample counter.
            if (mMaxCount > 1)
                count = mResDatas.size();

            int intensity = 70;
            int tmp, j, k;
            int mark = 0;
            int maxx = 0, minx = 0, maxy = 0, miny = 0;
            int m = 0, n = 0;

            measureData.color = getItemColor(count);

            // This check uses the points before they are clamped into the bitmap below.
            if (p1.x == p2.x && p1.y == p2.y) {
                Log.v("TK", "return null 2");
                return null;
            }

            // Clamps both points into the bitmap so every sample below indexes grayImage inside
            // its bounds.
            if (p1.x < 0) p1.x = 0;
            if (p2.x < 0) p2.x = 0;
            if (p1.y < 0) p1.y = 0;
            if (p2.y < 0) p2.y = 0;
            if (p1.x >= m_Width) p1.x = m_Width - 1;
            if (p2.x >= m_Width) p2.x = m_Width - 1;
            if (p1.y >= m_Height) p1.y = m_Height - 1;
            if (p2.y >= m_Height) p2.y = m_Height - 1;

            count = 0;

            //모션 이미지를 통해 클릭한 라인찾기
            int[] intensityOfCurve = new int[500];
            int[] xOfCurve = new int[500];
            int[] yOfCurve = new int[500];
            int xCenter, yCenter;

            Point left = new Point(p1.x, p1.y);
            Point right = new Point(p2.x, p2.y);

            // A mostly horizontal drag gets one gray sample per column and the other kind one per
            // row, with the other coordinate interpolated from the endpoint ordered first. A drag
            // from x 10 to x 20 gives 11 samples.
            if (Math.abs(right.x - left.x) > Math.abs(right.y - left.y)) {
                if (left.x < right.x) {
                    miny = left.y;
                    maxy = right.y;
                    minx = left.x;
                    maxx = right.x;
                } else {
                    miny = right.y;
                    maxy = left.y;
                    minx = right.x;
                    maxx = left.x;
                }

                // The arrays hold at most 500 samples: a span from x 0 to x 520 needs 521 and
                // returns null.
                if ((maxx - minx + 1) > 500) {
                    Log.v("TK", "return null 3, maxx : " + maxx + ", minx : " + minx);
                    return null;
                }

                for (m = minx; m <= maxx; m++) {
                    n = (int) (miny + ((double) (maxy - miny) / (double) (maxx - minx)) * (double) (m - minx));
                    tmp = n * m_Width + m;
                    intensityOfCurve[count] = grayImage.mpGray[tmp];

                    xOfCurve[count] = m;
                    yOfCurve[count] = n;
                    count++;
                }
            } else {
                if (left.y < right.y) {
                    miny = left.y;
                    maxy = right.y;
                    minx = left.x;
                    maxx = right.x;
                } else {
                    miny = right.y;
                    maxy = left.y;
                    minx = right.x;
                    maxx = left.x;
                }

                if ((maxy - miny + 1) > 500) {
                    Log.v("TK", "return null 4");
                    return null;
                }

                for (n = miny; n <= maxy; n++) {
                    m = (int) (minx + ((double) (maxx - minx) / (double) (maxy - miny)) * (double) (n - miny));
                    tmp = n * m_Width + m;
                    intensityOfCurve[count] = grayImage.mpGray[tmp];
                    xOfCurve[count] = m;
                    yOfCurve[count] = n;
                    count++;
                }
            }

            /*Finding Boundary*/
            int start = 0;
            int end = count - 1;

            // Sample k alone decides each pass. A dark sample breaks out at once with mark 1; a
            // bright one leaves mark at 0. So start becomes the first dark sample, or stays 0 when
            // no sample is dark.
            for (k = 0; k < count; k++) {
                mark = 1;
                for (j = k; j < count; j++) {
                    if (intensityOfCurve[k] < intensity) break;
                    mark = 0;
                }
                if (mark == 1) break;
            }
            if (mark == 1) start = k;

            // The same scan from the far end: end becomes the last dark sample, or stays count - 1
            // when no sample is dark.
            for (k = count - 1; k >= 0; k--) {
                mark = 1;
                for (j = k; j >= 0; j--) {
                    if (intensityOfCurve[k] < intensity) break;
                    mark = 0;
                }
                if (mark == 1) break;
            }
            if (mark == 1) end = k;

            // Dark samples at indices 4 and 12 give centre index 8. If the centre sample is itself
            // brighter than 70, every ray stops at the centre on both sides, the distance comes
            // out 0, and getLength stores nothing.
            k = (start + end) / 2;
            xCenter = xOfCurve[k];
            yCenter = yOfCurve[k];
            int xTmp, yTmp;
            double lenTmp;
            Point TmpLeft = new Point(0, 0);
            Point TmpRight = new Point(0, 0);
            double distanceTmp = 10000;
            int angle = 0;
            int marker;

            marker = 0;

            // Rays within 45 degrees of horizontal walk x from the centre: 30 pixels right and 31
            // left, down to xCenter - 30. y follows yCenter + tan(ang) * dx, clamped to the image,
            // and each walk stops at the first pixel brighter than 70. The shortest gap with
            // bright pixels on both sides wins, and angle records its slope.
            for (int ang = -45; ang <= 45; ang += 5) {
                TmpLeft.x = 0;
                TmpLeft.y = 0;
                TmpRight.x = 500;
                TmpRight.y = 500;
                boolean markerL = false;

                for (xTmp = xCenter; xTmp < xCenter + 30; xTmp++) {
                    // At ang 20, tan is about 0.364, so 10 steps right reach yCenter + 3 after
                    // truncation.
                    yTmp = (int) (yCenter + (Math.tan(ang * Math.PI / 180)) * (xTmp - xCenter));
                    if (xTmp < 0 || xTmp >= m_Width) break;
                    if (yTmp < 0) yTmp = 0;
                    if (yTmp >= m_Height) yTmp = m_Height - 1;
                    tmp = yTmp * m_Width + xTmp;

                    if (grayImage.mpGray[tmp] > intensity) {
                        TmpLeft.x = xTmp;
                        TmpLeft.y = yTmp;
                        markerL = true;
                        break;
                    }
                }

                boolean markerR = false;

                for (xTmp = xCenter; xTmp >= xCenter - 30; xTmp--) {
                    yTmp = (int) (yCenter + (Math.tan(ang * Math.PI / 180)) * (xTmp - xCenter));
                    if (xTmp < 0) break;
                    if (xTmp >= m_Width) break;
                    if (yTmp < 0) yTmp = 0;
                    if (yTmp >= m_Height) yTmp = m_Height - 1;
                    tmp = yTmp * m_Width + xTmp;
                    if (grayImage.mpGray[tmp] > intensity) {
                        TmpRight.x = xTmp;
                        TmpRight.y = yTmp;
                        markerR = true;
                        break;
                    }
                }

                if (markerL && markerR) {
                    lenTmp = Math.sqrt((TmpLeft.x - TmpRight.x) * (TmpLeft.x - TmpRight.x) + (TmpLeft.y - TmpRight.y) * (TmpLeft.y - TmpRight.y));
                    if (lenTmp < distanceTmp) {
                        left.x = TmpLeft.x;
                        left.y = TmpLeft.y;
                        right.x = TmpRight.x;
                        right.y = TmpRight.y;
                        angle = ang;
                        distanceTmp = lenTmp;
                    }
                    marker = 1;
                }
            }

            // Steeper rays walk along y, with x = xCenter + dy / tan. The loop visits -90 to -50,
            // jumps from -45 to 50 and continues to 90, skipping the range the first loop covered.
            // At exactly plus or minus 90 the column is held at the centre.
            for (int i1 = -90; i1 <= 90; i1 += 5) {
                if (i1 == -45) {
                    i1 = 50;
                }

                boolean markerL = false;
                TmpLeft.x = 0;
                TmpLeft.y = 0;
                TmpRight.x = 500;
                TmpRight.y = 500;
                for (yTmp = yCenter; yTmp < yCenter + 30; yTmp++) {
                    if (i1 == 90 || i1 == -90) xTmp = xCenter;
                    else
                        xTmp = (int) (xCenter + (1 / (Math.tan(i1 * Math.PI / 180))) * (yTmp - yCenter));

                    if (yTmp < 0 || yTmp >= m_Height) {
                        break;
                    }
                    if (xTmp < 0) xTmp = 0;
                    if (xTmp >= m_Width) xTmp = m_Width - 1;
                    tmp = yTmp * m_Width + xTmp;
                    if (grayImage.mpGray[tmp] > intensity) {
                        TmpLeft.x = xTmp;
                        TmpLeft.y = yTmp;
                        markerL = true;
                        break;
                    }
                }
                boolean markerR = false;
                for (yTmp = yCenter; yTmp >= yCenter - 30; yTmp--) {
                    if (i1 == 90 || i1 == -90) xTmp = xCenter;
                    else
                        xTmp = (int) (xCenter + (1 / (Math.tan(i1 * Math.PI / 180))) * (yTmp - yCenter));
                    if (yTmp < 0 || yTmp >= m_Height) {
                        break;
                    }
                    if (xTmp < 0) xTmp = 0;
                    if (xTmp >= m_Width) xTmp = m_Width - 1;
                    tmp = yTmp * m_Width + xTmp;
                    if (grayImage.mpGray[tmp] > intensity) {
                        TmpRight.x = xTmp;
                        TmpRight.y = yTmp;
                        markerR = true;
                        break;
                    }
                }

                if (markerL && markerR) {
                    lenTmp = Math.sqrt((TmpLeft.x - TmpRight.x) * (TmpLeft.x - TmpRight.x) + (TmpLeft.y - TmpRight.y) * (TmpLeft.y - TmpRight.y));
                    if (lenTmp < distanceTmp) {
                        left.x = TmpLeft.x;
                        left.y = TmpLeft.y;
                        right.x = TmpRight.x;
                        right.y = TmpRight.y;
                        angle = i1;
                        distanceTmp = lenTmp;
                    }
                    marker = 1;
                }
            }

            // marker is set when any ray in either loop found bright pixels on both sides.
            if (marker == 1) {
                measureData.rstsp.x = left.x;
                measureData.rstsp.y = left.y;

                measureData.rstep.x = right.x;
                measureData.rstep.y = right.y;

                // The distance is the Euclidean length, in 640 by 480 units, between the two
                // bright pixels that bound the band, which also become rstsp and rstep.
                this.distance = distanceTmp;
                Log.v("TK", "distance : " + distanceTmp + " -> adj distance : " + this.distance);

                int distanceOffset = 0;

                // Traces the band's sides. Offsets 0, then -1 to -10, then 1 to 10 move the point
                // across the winning ray along vertical, which is angle plus 90 wrapped into
                // -90..90. From each moved point the two edges are searched again along the
                // winning angle. Setting distanceOffset to 10 or 20 before continue ends the
                // current half, because the loop then goes on to 11 or past 20.
                for (distanceOffset = 0; distanceOffset <= 20; distanceOffset++) {
                    // distanceOffset 3 gives tmpOffset -3; 13 gives +3.
                    int tmpOffset = ((distanceOffset <= 10) ? -distanceOffset : (distanceOffset - 10));
                    int vertical = angle + 90;
                    // Angle 30 gives vertical 120, wrapped to -60, so the steps go by row. Angle 0
                    // gives 90, which also steps by row at a fixed column.
                    if (vertical > 90) vertical -= 180;
                    xTmp = 0;
                    yTmp = 0;

                    if (Math.abs(vertical) > 45) {
                        yTmp = yCenter + tmpOffset;
                        xTmp = (int) (xCenter + (1 / (Math.tan(vertical * Math.PI / 180))) * (yTmp - yCenter));
                        if (yTmp < 0 || yTmp >= m_Height) {
                            if (distanceOffset <= 10) distanceOffset = 10;
                            else distanceOffset = 20;
                            continue;
                        }
                        if (xTmp < 0) xTmp = 0;
                        if (xTmp >= m_Width) xTmp = m_Width - 1;
                    } else {
                        //y = f(x)
                        xTmp = xCenter + tmpOffset;
                        yTmp = (int) (yCenter + (Math.tan(vertical * Math.PI / 180)) * (xTmp - xCenter));
                        if (xTmp < 0 || xTmp >= m_Width) {
                            if (distanceOffset <= 10) distanceOffset = 10;
                            else distanceOffset = 20;
                            continue;
                        }
                        if (yTmp < 0) yTmp = 0;
                        if (yTmp >= m_Height) yTmp = m_Height - 1;
                    }

                    tmp = yTmp * m_Width + xTmp;

                    //check inside
                    if (grayImage.mpGray[tmp] > intensity) {
                        if (distanceOffset <= 10) distanceOffset = 10;
                        else distanceOffset = 20;
                        continue;
                    }

                    int xCur = xTmp;
                    int yCur = yTmp;

                    // edge points keep their previous values when nothing is found
                    if (Math.abs(angle) <= 45) {
                        for (xTmp = xCur; xTmp < xCur + 30; xTmp++) {
                            yTmp = (int) (yCur + (Math.tan(angle * Math.PI / 180)) * (xTmp - xCur));
                            if (xTmp < 0 || xTmp >= m_Width) break;
                            if (yTmp < 0) yTmp = 0;
                            if (yTmp >= m_Height) yTmp = m_Height - 1;
                            tmp = yTmp * m_Width + xTmp;
                            if (grayImage.mpGray[tmp] > intensity) {
                                TmpLeft.x = xTmp;
                                TmpLeft.y = yTmp;
                                break;
                            }
                        }

                        for (xTmp = xCur; xTmp >= xCur - 30; xTmp--) {
                            yTmp = (int) (yCur + (Math.tan(angle * Math.PI / 180)) * (xTmp - xCur));
                            if (xTmp < 0) break;
                            if (xTmp >= m_Width) break;
                            if (yTmp < 0) yTmp = 0;
                            if (yTmp >= m_Height) yTmp = m_Height - 1;
                            tmp = yTmp * m_Width + xTmp;
                            if (grayImage.mpGray[tmp] > intensity) {
                                TmpRight.x = xTmp;
                                TmpRight.y = yTmp;
                                break;
                            }
                        }
                    } else {
                        for (yTmp = yCur; yTmp < yCur + 30; yTmp++) {
                            if (angle == 90 || angle == -90) xTmp = xCur;
                            else
                                xTmp = (int) (xCur + (1 / (Math.tan(angle * Math.PI / 180))) * (yTmp - yCur));
                            if (yTmp < 0 || yTmp >= m_Height) break;
                            if (xTmp < 0) xTmp = 0;
                            if (xTmp >= m_Width) xTmp = m_Width - 1;
                            tmp = yTmp * m_Width + xTmp;
                            if (grayImage.mpGray[tmp] > intensity) {
                                TmpLeft.x = xTmp;
                                TmpLeft.y = yTmp;
                                break;
                            }
                        }

                        for (yTmp = yCur; yTmp >= yCur - 30; yTmp--) {
                            if (angle == 90 || angle == -90) xTmp = xCur;
                            else
                                xTmp = (int) (xCur + (1 / (Math.tan(angle * Math.PI / 180))) * (yTmp - yCur));
                            if (yTmp < 0 || yTmp >= m_Height) break;
                            if (xTmp < 0) xTmp = 0;
                            if (xTmp >= m_Width) xTmp = m_Width - 1;
                            tmp = yTmp * m_Width + xTmp;
                            if (grayImage.mpGray[tmp] > intensity) {
                                TmpRight.x = xTmp;
                                TmpRight.y = yTmp;
                                break;
                            }
                        }
                    }

                    // Offset 0 seeds both the start-side (sp) and end-side (ep) edge points. Each
                    // later offset must keep both edges within a Manhattan distance of 2 of the
                    // previous ones on its side, or that side stops. An edge at (100, 50) followed
                    // by one at (101, 52) moves 3 and ends the side.
                    if (distanceOffset == 0) {
                        measureData.edge1sp.x = TmpLeft.x;
                        measureData.edge1sp.y = TmpLeft.y;

                        measureData.edge1ep.x = TmpLeft.x;
                        measureData.edge1ep.y = TmpLeft.y;

                        measureData.edge2sp.x = TmpRight.x;
                        measureData.edge2sp.y = TmpRight.y;

                        measureData.edge2ep.x = TmpRight.x;
                        measureData.edge2ep.y = TmpRight.y;
                    } else if (distanceOffset <= 10) {
                        if (Math.abs(measureData.edge1sp.x - TmpLeft.x) + Math.abs(measureData.edge1sp.y - TmpLeft.y) > 2 ||
                                Math.abs(measureData.edge2sp.x - TmpRight.x) + Math.abs(measureData.edge2sp.y - TmpRight.y) > 2) {
                            distanceOffset = 10;
                            continue;
                        }
                        measureData.edge1sp.x = TmpLeft.x;
                        measureData.edge1sp.y = TmpLeft.y;

                        measureData.edge2sp.x = TmpRight.x;
                        measureData.edge2sp.y = TmpRight.y;
                    } else {
                        //get distance between previous edge point and current edge point.
                        if (Math.abs(measureData.edge1ep.x - TmpLeft.x) + Math.abs(measureData.edge1ep.y - TmpLeft.y) > 2 ||
                                Math.abs(measureData.edge2ep.x - TmpRight.x) + Math.abs(measureData.edge2ep.y - TmpRight.y) > 2) {
                            distanceOffset = 20;
                            continue;
                        }

                        measureData.edge1ep.x = TmpLeft.x;
                        measureData.edge1ep.y = TmpLeft.y;

                        measureData.edge2ep.x = TmpRight.x;
                        measureData.edge2ep.y = TmpRight.y;
                    }
                }

                // rstsp, rstep and distance all come from the ray search; the edge points only
                // record the traced sides of the band.
                measureData.distance = this.distance;

                return measureData;
            } else {
                Log.v("TK", "return null 5");
                return null;
            }
        }
        else {
            // Stroke mode does no image analysis. The result is the segment itself, with its
            // colour chosen by strokeCount when several lines are allowed; points (0, 0) and (30,
            // 40) give distance 50.
            int count = 0;
            if (mMaxCount > 1)
                count = strokeCount;

            measureData.color = getItemColor(count);

            // measure data
            distance = Math.sqrt(((p1.x - p2.x) * (p1.x - p2.x)) + ((p1.y - p2.y) * (p1.y - p2.y)));
            measureData.rstsp.x = p1.x;
            measureData.rstsp.y = p1.y;
            measureData.rstep.x = p2.x;
            measureData.rstep.y = p2.y;
            measureData.distance = this.distance;

            return measureData;
        }
    }

    /**
     * Picks a colour from a palette of five resource colours, or returns 0 for an index outside
     * 0..4. Colours already held by stored results are marked used. While the list is below
     * mMaxCount, slots from the current size upward get the unused palette colours in order. If
     * results use thickness_color_1 and thickness_color_3, slot 2 gets thickness_color_2, slot 3
     * gets _4 and slot 4 gets _5. When the list is full, slots at or beyond its size stay 0.
     */
    public int getItemColor(int index) {
        int[] itemColor = new int[] {
                getContext().getResources().getColor(R.color.thickness_color_1),
                getContext().getResources().getColor(R.color.thickness_color_2),
                getContext().getResources().getColor(R.color.thickness_color_3),
                getContext().getResources().getColor(R.color.thickness_color_4),
                getContext().getResources().getColor(R.color.thickness_color_5)
        };

        if (index < 0 || index >= itemColor.length)
            return 0;

        boolean[] isUsed = new boolean[itemColor.length];
        int[] itemColors = new int[itemColor.length];

        for (int i=0; i<isUsed.length; i++)
            isUsed[i] = false;

        // itemColors begins with the stored results' own colours, so an index below the list size
        // returns that result's colour.
        for (int i=0; i<mResDatas.size(); i++) {
            itemColors[i] = mResDatas.get(i).color;

            for (int j=0; j<itemColor.length; j++) {
                if (itemColor[j] == itemColors[i]) {
                    isUsed[j] = true;
                    break;
                }
            }
        }

        if (mResDatas.size() < mMaxCount) {
            for (int i = mResDatas.size(); i < itemColors.length; i++) {
                for (int j=0; j<itemColor.length; j++) {
                    if (isUsed[j] == true)
                        continue;

                    itemColors[i] = itemColor[j];
                    isUsed[j] = true;

                    break;
                }
            }
        }

        return itemColors[index];
    }

    /**
     * Fully resets the drag, the results and the stroke numbering, without notifying the listener.
     */
    public void clearPoint() {
        mStartTouch = null;
        mTouch = null;
        mResDatas.clear();

        invalidate();

        strokeCount = 0;
        isFinishStroke = false;
    }

    /**
     * Restores the snapshot last saved by applyPoint for the current mode and returns its
     * distances in list order. In Stroke mode strokeCount becomes the number of restored lines, so
     * the next line goes after them.
     */
    public ArrayList<Double> revertPoint() {
        ArrayList<MeasureData> datas = null;
        if (Mode.Gesture.equals(mode))
            datas = (ArrayList<MeasureData>)mInitResDatas.clone();
        else
            datas = (ArrayList<MeasureData>)mInitStrokeResDatas.clone();

        mResDatas.clear();
        mResDatas.addAll(datas);

        invalidate();

        Log.i("OGV", "revertPoint, mResDatas : " + mResDatas);

        ArrayList<Double> res = new ArrayList<Double>();
        for (int index = 0; index < mResDatas.size(); index ++) {
            res.add(mResDatas.get(index).distance);
        }

        if (Mode.Stroke.equals(mode)) {
            strokeCount = res.size();
            isFinishStroke = false;
        }

        mStartTouch = null;
        mTouch = null;

        return res;
    }

    /**
     * Saves the current results as the current mode's snapshot and returns their distances. In
     * Stroke mode strokeCount is set to the number of lines, so the next stroke is appended.
     */
    public ArrayList<Double> applyPoint() {
        ArrayList<MeasureData> datas = (ArrayList<MeasureData>)mResDatas.clone();
        if (Mode.Gesture.equals(mode)) {
            mInitResDatas.clear();
            mInitResDatas.addAll(datas);
        }
        else {
            mInitStrokeResDatas.clear();
            mInitStrokeResDatas.addAll(datas);
        }

        invalidate();

        Log.i("OGV", "applyPoint, mResDatas : " + mResDatas);

        ArrayList<Double> res = new ArrayList<Double>();
        for (int index = 0; index < mResDatas.size(); index ++) {
            res.add(mResDatas.get(index).distance);
        }

        if (Mode.Stroke.equals(mode)) {
            strokeCount = res.size();
            isFinishStroke = false;
        }

        mStartTouch = null;
        mTouch = null;

        return res;
    }

    public void removePoint(int stroke) {
        if (mResDatas == null)
            return;

        ArrayList<MeasureData> datas = new ArrayList<MeasureData>();
        for (int index = 0; index < mResDatas.size(); index++) {
            if (index != stroke)
                datas.add(mResDatas.get(index));
        }

        mResDatas.clear();
        mResDatas = datas;

        if (Mode.Stroke.equals(mode)) {
            if (strokeCount > 0 && stroke <= strokeCount)
                strokeCount --;

            isFinishStroke = false;
        }

        invalidate();
    }

    /**
     * Reports the newest stored result with the flag true, or 0 with null points when none is
     * stored. mThicknessListener must already have been set by initBitmap.
     */
    public void doMeasure() {
        Log.v("TEST", "mResDatas : " + mResDatas + ", mResDatas.size : " + mResDatas.size() + ", listener : " + mThicknessListener);

        MeasureData measureData = null;
        if (mResDatas.size() > 0)
            measureData = mResDatas.get(mResDatas.size() - 1);

        if (isFill() && measureData != null)
            mThicknessListener.onMeasurement(measureData.distance, true, measureData.rstsp, measureData.rstep);
        else
            mThicknessListener.onMeasurement(0, true, null, null);
    }

    /**
     * Maps a coordinate from a space of maxSize units to realSize view pixels: realSize 1280,
     * value 400 and maxSize 640 give 800.
     */
    private int getGlobalPosition(int realSize, int measureResult, int maxSize) {
        int position = (int)(realSize * ((float)measureResult / (float)maxSize));
        return position;
    }

    /**
     * One measurement in 640 by 480 units. rstsp and rstep bound the measured gap, distance is its
     * length and color its palette colour. The edge points, filled only in Gesture mode, trace the
     * band's sides on either side of the centre.
     */
    class MeasureData {
        public Point edge1sp = new Point(0, 0);
        public Point edge1ep = new Point(0, 0);
        public Point edge2sp = new Point(0, 0);
        public Point edge2ep = new Point(0, 0);
        public Point rstsp = new Point(0, 0);
        public Point rstep = new Point(0, 0);
        public Double distance = 0d;
        public int color;

        @Override
        public String toString() {
            return String.format("[rst : %s -> %s, distance : %.3f, color : %d]\n", rstsp, rstep, distance, color);
        }
    }

}
