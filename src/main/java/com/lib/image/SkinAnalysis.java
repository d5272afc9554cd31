package com.lib.image;

import android.graphics.Point;

import java.util.Arrays;
import java.util.Vector;

/**
 * Skin and scalp analyses of ARGB camera images (640x480 from the device). Each doXxx call
 * measures one feature, paints the parts it found into the result image it is given (same size as
 * the source) and stores the measurement in its SkinLevel, whose tables turn it into the display
 * value the screens show. Gray masks use 0 for a found part and 255 for the rest, as LabelImage
 * expects.
 */
public class SkinAnalysis {

    /**
     * Product line. It picks the OEM mode and series whose SkinLevel tables score the results.
     */
    public enum FULLOEMMODE {APM_ARAM}

    public SkinLevel m_SLevelPore;
    public SkinLevel m_SLevelSebum;     // U zone
    public SkinLevel m_SLevelSebumT;    // T zone
    public SkinLevel m_SLevelWrinkle;
    public SkinLevel m_SLevelAcne;
    public SkinLevel m_SLevelHemoglobin;
    public SkinLevel m_SLevelMelanin;
    public SkinLevel m_SLevelScalpKeratin;
    public SkinLevel m_SLevelScalpRedness;

    // Counts are scaled to this frame size so other image sizes score alike.
    private static final double REF_AREA = 640.0 * 480.0;

    private static final int PORE_COLOR = 0xFF00FF00;
    private static final int SEBUM_COLOR = 0xFFFFFF00;
    private static final int WRINKLE_COLOR = 0xFF0080FF;
    private static final int ACNE_COLOR = 0xFF00FF00;
    private static final int KERATIN_COLOR = 0xFF00FFFF;

    // sRGB value to linear light, for the CIE Lab conversion
    private static final double[] LIN = new double[256];
    static {
        for (int i = 0; i < 256; i++) {
            double c = i / 255.0;
            LIN[i] = c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
        }
    }

    private final ImageProcessing mIP = new ImageProcessing();
    private final SkinLevel.OEMMODE mOEMMode;
    private final SkinLevel.SERIESNAME mSeries;

    /**
     * All levels are set up here, so reading one before (or after a failed) analysis gives the
     * lowest display value instead of failing.
     */
    public SkinAnalysis(FULLOEMMODE nMode) {
        // APM_ARAM, the only line: SMARTA scoring (A10 values, D5 levels) with the APM tables.
        mOEMMode = SkinLevel.OEMMODE.SMARTA;
        mSeries = SkinLevel.SERIESNAME.APM;

        // Medium bounds are the table's raw values for scores 30 and 70, the maximum its last
        // breakpoint.
        m_SLevelPore = level(27.0, 58.0, 500.0, SkinLevel.DiagMODE.dmPore, SkinLevel.PMODE.pPore);
        m_SLevelSebum = level(4.2, 48.4, 100.0, SkinLevel.DiagMODE.dmSebum, SkinLevel.PMODE.pSebum);
        m_SLevelSebumT = level(4.2, 48.4, 100.0, SkinLevel.DiagMODE.dmSebum, SkinLevel.PMODE.pSebumT);
        m_SLevelWrinkle = level(80.0, 400.0, 10000.0, SkinLevel.DiagMODE.dmWrinkle, SkinLevel.PMODE.pWrinkle);
        m_SLevelAcne = level(1.0, 6.5, 30.0, SkinLevel.DiagMODE.dmAcne, SkinLevel.PMODE.pAcne);
        m_SLevelHemoglobin = level(40.0, 220.0, 2000.0, SkinLevel.DiagMODE.dmHemoglobin, SkinLevel.PMODE.pHemoglobin);
        m_SLevelMelanin = level(1.5, 15.0, 2000.0, SkinLevel.DiagMODE.dmMelanin, SkinLevel.PMODE.pMelanin);
        m_SLevelScalpKeratin = level(1.01, 2.21, 20.0, SkinLevel.DiagMODE.dmKeratin, SkinLevel.PMODE.pKeratin);
        m_SLevelScalpRedness = level(4.5, 40.4, 100.0, SkinLevel.DiagMODE.dmRedness, SkinLevel.PMODE.pRedness);
    }

    private SkinLevel level(double dLow, double dHigh, double dMax, SkinLevel.DiagMODE nDiag, SkinLevel.PMODE nPMode) {
        SkinLevel sl = new SkinLevel();
        sl.SetMedium(0.0, dLow, dHigh, dMax, true, nDiag, nPMode, mOEMMode, mSeries);
        return sl;
    }

    /**
     * Pores: small, round spots darker than the skin around them. Value: pores per 640x480 frame.
     *
     * @param nH    grow threshold: a pixel is a pore candidate below nH% of its local background
     * @param nL    seed threshold: a pore's darkest pixel must be below nL% of its background
     * @param nS    pores must be wider or taller than nS pixels
     * @param nW    the background is the mean of a (2*nW+1) window; wider spots are not pores
     * @return the relief ("3D") picture with the pores in colour
     */
    public Image doSkinPore4(Image src, Image out, boolean bDraw, int nH, int nL, int nS, int nW) {
        int nWin = 2 * nW + 1;
        Image g = median(gray(src));
        Image bg = new Image(g.mWidth, g.mHeight, true);
        mIP.AverageFilter(g, bg, nWin, nWin);

        Image cand = blank(g);
        for (int i = 0; i < g.mArea; i++)
            if (g.mpGray[i] * 100 < bg.mpGray[i] * nH) cand.mpGray[i] = 0;

        Image pores = blank(g);
        int nCount = 0;
        for (Blob b : blobs(cand, g)) {
            if (!b.CheckSize(4) || !b.CheckSizeSmall(nS, nS, false)) continue;
            if (b.mrect.width() > nWin || b.mrect.height() > nWin || !b.CheckShape(40, 0.4)) continue;
            // the seed test compares with the background under the blob
            double dBg = 0;
            for (Point pt : b.mptarray) dBg += bg.mpGray[pt.y * g.mWidth + pt.x];
            dBg /= b.mptarray.size();
            if (b.m_nGrayMin * 100 >= dBg * nL) continue;
            mark(b, pores);
            nCount++;
        }

        if (bDraw) paint(pores, out, PORE_COLOR);
        m_SLevelPore.SetCurrentValue(nCount * REF_AREA / g.mArea);
        return relief(g, pores, PORE_COLOR);
    }

    /**
     * Sebum: bright orange-ish spots (red strong, blue at most half of red, red >= green > blue).
     * Value: percent of the image they cover. bUZone picks m_SLevelSebum (U zone) or
     * m_SLevelSebumT (T zone).
     *
     * @param nR    minimum red channel of a sebum pixel
     */
    public void doSkinSebum2(Image src, Image out, boolean bUZone, int nR) {
        Image cand = new Image(src.mWidth, src.mHeight, true);
        for (int i = 0; i < src.mArea; i++) {
            int c = src.mpRGB[i];
            int r = Image.GetRValue(c), g = Image.GetGValue(c), b = Image.GetBValue(c);
            cand.mpGray[i] = (short) (r >= nR && r >= g && g > b && 2 * b <= r ? 0 : 255);
        }
        // the median drops single specks
        Image spots = median(cand);
        paint(spots, out, SEBUM_COLOR);
        (bUZone ? m_SLevelSebum : m_SLevelSebumT).SetCurrentValue(100.0 * zeros(spots) / src.mArea);
    }

    /**
     * Wrinkles: thin dark lines, found at three filter widths (nW1/4, nW1/2 and nW1 pixels). A
     * pixel is in a trench when it is at least nT0 darker than both pixels one width away across
     * the line. Value: the trench depths summed per width, weighted by nC0..nC2 percent, divided
     * by 1000 and scaled to a 640x480 frame.
     *
     * @param nH        non-zero: look for horizontal lines (compared with the pixels above and below)
     * @param nL        non-zero: look for vertical lines (compared with the pixels left and right)
     * @param nT0       minimum trench depth in gray levels
     * @param nT1       minimum trench length in pixels at the fine, medium (nT2) and coarse (nT3) width
     * @param nW1       coarse filter width in pixels
     * @param nW2       pixels at or above this brightness percentile are glare, never trench
     * @param nW3       minimum length to mean thickness ratio of a trench, times 10
     * @param nC0       weight in percent of the fine, medium (nC1) and coarse (nC2) width
     * @return the relief ("3D") picture with the wrinkles in colour
     */
    public Image doSkinWrinkle5(Image src, Image out, boolean bDraw, int nH, int nL, int nT0, int nT1, int nT2, int nT3,
                                int nW1, int nW2, int nW3, int nC0, int nC1, int nC2) {
        Image g = median(gray(src));
        short nGlare = mIP.GetThresholdCDF(g, nW2);
        int[] widths = {Math.max(1, nW1 / 4), Math.max(1, nW1 / 2), Math.max(1, nW1)};
        int[] lengths = {nT1, nT2, nT3};
        int[] weights = {nC0, nC1, nC2};

        Image lines = blank(g);
        double dSum = 0;
        for (int k = 0; k < 3; k++) {
            WrinkleResult r = trenches(g, lines, nGlare, widths[k], lengths[k], nH != 0, nL != 0, nT0, nW3);
            dSum += weights[k] * r.mWResult;
        }

        if (bDraw) paint(lines, out, WRINKLE_COLOR);
        m_SLevelWrinkle.SetCurrentValue(dSum / 100000.0 * REF_AREA / g.mArea);
        return relief(g, lines, WRINKLE_COLOR);
    }

    /**
     * Trenches of one filter width nD, marked into lines. mWResult sums their depths, mWcount
     * counts them and mWmax holds the deepest pixel.
     */
    private WrinkleResult trenches(Image g, Image lines, short nGlare, int nD, int nLen, boolean bHor, boolean bVer,
                                   int nT0, int nElong) {
        int w = g.mWidth, h = g.mHeight;
        short[] p = g.mpGray;
        int[] depth = new int[g.mArea];
        Image cand = blank(g);
        for (int y = nD; y < h - nD; y++) {
            for (int x = nD; x < w - nD; x++) {
                int i = y * w + x;
                if (p[i] >= nGlare) continue;
                int nDep = Integer.MIN_VALUE;
                if (bHor) nDep = Math.min(p[i - nD * w], p[i + nD * w]) - p[i];
                if (bVer) nDep = Math.max(nDep, Math.min(p[i - nD], p[i + nD]) - p[i]);
                if (nDep >= nT0) {
                    depth[i] = nDep;
                    cand.mpGray[i] = 0;
                }
            }
        }

        WrinkleResult r = new WrinkleResult();
        // the median drops texture specks; trenches of two or more pixels survive it
        for (Blob b : blobs(median(cand), null)) {
            int n = b.mptarray.size();
            int nLong = Math.max(b.mrect.width(), b.mrect.height());
            // mean thickness is n / nLong, so the elongation is nLong^2 / n
            if (n == 0 || nLong < nLen || (double) nLong * nLong * 10 < (double) n * nElong) continue;
            r.mWcount++;
            for (Point pt : b.mptarray) {
                int i = pt.y * w + pt.x;
                r.mWResult += depth[i];
                r.mWmax = Math.max(r.mWmax, depth[i]);
            }
            mark(b, lines);
        }
        return r;
    }

    /**
     * Acne: round spots clearly redder than the image's typical skin. Redness is red minus the
     * mean of green and blue. Value: percent of the image the spots cover.
     *
     * @param nW    spots wider or taller than nW pixels are not acne
     * @param nR    minimum red channel of a spot pixel
     * @param nS    a spot pixel's redness exceeds the image's median redness by at least nS
     */
    public void doSkinAcne_T(Image src, Image out, int nW, int nR, int nS) {
        Image red = new Image(src.mWidth, src.mHeight, true);
        for (int i = 0; i < src.mArea; i++) {
            int c = src.mpRGB[i];
            red.mpGray[i] = mIP.MINMAX(Image.GetRValue(c) - (Image.GetGValue(c) + Image.GetBValue(c)) / 2.0);
        }
        int nBase = mIP.GetThresholdCDF(red, 50);

        Image cand = blank(red);
        for (int i = 0; i < src.mArea; i++)
            if (Image.GetRValue(src.mpRGB[i]) >= nR && red.mpGray[i] >= nBase + nS) cand.mpGray[i] = 0;

        Image acne = blank(red);
        int n = 0;
        for (Blob b : blobs(median(cand), null)) {
            if (!b.CheckSize(9) || b.mrect.width() > nW || b.mrect.height() > nW || !b.CheckShape(30, 0.3)) continue;
            mark(b, acne);
            n += b.mptarray.size();
        }
        paint(acne, out, ACNE_COLOR);
        m_SLevelAcne.SetCurrentValue(100.0 * n / src.mArea);
    }

    /**
     * Hemoglobin: red tint measured by CIE a*. Value: weighted red pixels per 1000 pixels.
     *
     * @param nL    lightness ceiling (L*): lighter pixels are glare or pale skin
     * @param nA    a* from which a pixel counts as reddish (weight 1)
     * @param nA2   a* from which it counts as strongly red (weight nW/10)
     */
    public void doSkinHemoglobin4(Image src, Image out, int nL, int nA, int nA2, int nW) {
        double dRed = redArea(src, out, null, nL, nA, nA2, nW);
        m_SLevelHemoglobin.SetCurrentValue(1000.0 * dRed / src.mArea);
    }

    /**
     * Melanin: pigment darkness relative to the white calibration. Each channel is divided by the
     * calibration pixel at the same relative position (none: pure white). Pixels with a corrected
     * blue below nB1 and a* not above nA1 (red is hemoglobin) are pigment: mild below nL% of white,
     * dark below nB2%. Value: (mild * nR1 + dark * nR2) pixels, as percent of the image.
     *
     * @param nW    median window that cleans the pigment masks
     */
    public void doSkinMelanin7(Image src, Image white, Image out, int nL, int nB1, int nA1, int nB2, int nR1, int nR2,
                               int nW) {
        int w = src.mWidth, h = src.mHeight;
        Image mild = blank(src), dark = blank(src);
        double[] la = new double[2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int c = src.mpRGB[i];
                int wc = white == null ? 0xFFFFFFFF
                        : white.mpRGB[(y * white.mHeight / h) * white.mWidth + x * white.mWidth / w];
                int r = cal(Image.GetRValue(c), Image.GetRValue(wc));
                int g = cal(Image.GetGValue(c), Image.GetGValue(wc));
                int b = cal(Image.GetBValue(c), Image.GetBValue(wc));
                lab(Image.GetRGBValue(r, g, b), la);
                if (b >= nB1 || la[1] > nA1) continue;
                double dGray = 0.299 * r + 0.587 * g + 0.114 * b;
                if (dGray * 100 < 255.0 * nB2) dark.mpGray[i] = 0;
                else if (dGray * 100 < 255.0 * nL) mild.mpGray[i] = 0;
            }
        }
        if (nW > 1) {
            mild = median(mild, nW);
            dark = median(dark, nW);
        }

        Image pal = new Image();
        pal.CreateMelaninImage();
        paint(mild, out, pal.mpRGB[5]);
        paint(dark, out, pal.mpRGB[7]);
        m_SLevelMelanin.SetCurrentValue(100.0 * ((double) zeros(mild) * nR1 + (double) zeros(dark) * nR2) / src.mArea);
    }

    /**
     * Scalp keratin: white or gray flakes (channel spread at most nPr) that are either nS1 + nK1
     * brighter than the scalp reference (the nKp-th gray percentile) or at least nS2 + nK2 bright.
     * Pixels darker than nW are hair and leave the scalp area; thin hair-like blobs are dropped.
     * Value: percent of the scalp area the flakes cover.
     */
    public void doScalpKeratin4(Image src, Image out, int nK1, int nS1, int nK2, int nS2, int nPr, int nW, int nKp) {
        Image g = gray(src);
        int nRef = mIP.GetThresholdCDF(g, nKp);
        Image cand = blank(g);
        int nScalp = 0;
        for (int i = 0; i < g.mArea; i++) {
            int nGray = g.mpGray[i];
            if (nGray < nW) continue;
            nScalp++;
            int c = src.mpRGB[i];
            int r = Image.GetRValue(c), gg = Image.GetGValue(c), b = Image.GetBValue(c);
            int nSpread = Math.max(r, Math.max(gg, b)) - Math.min(r, Math.min(gg, b));
            if (nSpread <= nPr && (nGray >= nRef + nS1 + nK1 || nGray >= nS2 + nK2)) cand.mpGray[i] = 0;
        }

        Image flakes = blank(g);
        int n = 0;
        for (Blob b : blobs(median(cand), null)) {
            if (!b.CheckSize(4) || !b.CheckShape(20, 0.15)) continue;
            mark(b, flakes);
            n += b.mptarray.size();
        }
        paint(flakes, out, KERATIN_COLOR);
        m_SLevelScalpKeratin.SetCurrentValue(nScalp == 0 ? 0.0 : 100.0 * n / nScalp);
    }

    /**
     * Scalp redness (exposed vessels): the hemoglobin measure on the scalp only. Pixels darker
     * than nR2, and those darker than nV2 beside them, are hair and leave the scalp area. Value:
     * weighted red pixels as percent of the scalp area.
     *
     * @param nG    lightness ceiling (L*)
     * @param nR1   a* from which a pixel counts as reddish (weight 1)
     * @param nV1   a* from which it counts as strongly red (weight nW/10)
     */
    public void doScalpRedness3(Image src, Image out, int nG, int nR1, int nV1, int nW, int nR2, int nV2) {
        Image g = gray(src);
        int w = g.mWidth;
        boolean[] hair = new boolean[g.mArea];
        for (int i = 0; i < g.mArea; i++) hair[i] = g.mpGray[i] < nR2;
        boolean[] skip = hair.clone();
        int nScalp = 0;
        for (int i = 0; i < g.mArea; i++) {
            if (!hair[i] && g.mpGray[i] < nV2)
                skip[i] = (i % w > 0 && hair[i - 1]) || (i % w < w - 1 && hair[i + 1])
                        || (i >= w && hair[i - w]) || (i + w < g.mArea && hair[i + w]);
            if (!skip[i]) nScalp++;
        }
        double dRed = redArea(src, out, skip, nG, nR1, nV1, nW);
        m_SLevelScalpRedness.SetCurrentValue(nScalp == 0 ? 0.0 : 100.0 * dRed / nScalp);
    }

    /**
     * Weighted count of red pixels (a* >= nA weighs 1, a* >= nA2 weighs nW/10) that are not
     * lighter than L* nL and not skipped. Both kinds are tinted into out.
     */
    private double redArea(Image src, Image out, boolean[] skip, int nL, int nA, int nA2, int nW) {
        Image pal = new Image();
        pal.CreateHemoglobinImage();
        double[] la = new double[2];
        double dSum = 0;
        for (int i = 0; i < src.mArea; i++) {
            if (skip != null && skip[i]) continue;
            lab(src.mpRGB[i], la);
            if (la[0] > nL || la[1] < nA) continue;
            boolean bStrong = la[1] >= nA2;
            dSum += bStrong ? nW / 10.0 : 1.0;
            out.mpRGB[i] = mIP.BlendColor(pal.mpRGB[bStrong ? 6 : 5], out.mpRGB[i], 0.5f, 0);
        }
        return dSum;
    }

    // ---- helpers ----

    private Image gray(Image src) {
        Image g = new Image(src.mWidth, src.mHeight, true);
        mIP.RGBToGray(src, g);
        return g;
    }

    private Image median(Image src) {
        return median(src, 3);
    }

    private Image median(Image src, int nSize) {
        Image d = new Image(src.mWidth, src.mHeight, true);
        mIP.Median(src, d, nSize, nSize);
        return d;
    }

    // a gray mask of the same size with nothing found
    private static Image blank(Image like) {
        Image m = new Image(like.mWidth, like.mHeight, true);
        Arrays.fill(m.mpGray, (short) 255);
        return m;
    }

    // blobs of the 0 pixels of mask; each point carries its gray from fill when given
    private static Vector<Blob> blobs(Image mask, Image fill) {
        LabelImage li = new LabelImage(mask.mWidth, mask.mHeight);
        li.MakeLabelImage(mask, false, fill);
        return li.marrCBlob;
    }

    private static void mark(Blob b, Image mask) {
        for (Point pt : b.mptarray) mask.mpGray[pt.y * mask.mWidth + pt.x] = 0;
    }

    private static int zeros(Image mask) {
        int n = 0;
        for (short v : mask.mpGray) if (v == 0) n++;
        return n;
    }

    // tints the found parts of mask into out and outlines them in the solid colour
    private void paint(Image mask, Image out, int nColor) {
        for (int i = 0; i < mask.mArea; i++)
            if (mask.mpGray[i] == 0) out.mpRGB[i] = mIP.BlendColor(nColor, out.mpRGB[i], 0.5f, 0);
        mIP.Makecontour(mask, out, nColor);
    }

    // embossed gray picture of g (the "3D" view) with the found parts in colour
    private static Image relief(Image g, Image parts, int nColor) {
        int w = g.mWidth;
        Image img = new Image(w, g.mHeight, false);
        for (int i = 0; i < g.mArea; i++) {
            int d = i > w ? g.mpGray[i] - g.mpGray[i - w - 1] : 0;
            int v = Math.max(0, Math.min(255, g.mpGray[i] + 3 * d));
            img.mpRGB[i] = parts.mpGray[i] == 0 ? nColor : Image.GetRGBValue(v, v, v);
        }
        return img;
    }

    // a channel divided by its white calibration value, on a 0..255 scale
    private static int cal(int c, int nWhite) {
        return Math.min(255, c * 255 / Math.max(1, nWhite));
    }

    // CIE L* into la[0] and a* into la[1] for an sRGB colour (D65 white)
    private static void lab(int c, double[] la) {
        double r = LIN[Image.GetRValue(c)], g = LIN[Image.GetGValue(c)], b = LIN[Image.GetBValue(c)];
        double fx = labf((0.4124 * r + 0.3576 * g + 0.1805 * b) / 0.95047);
        double fy = labf(0.2126 * r + 0.7152 * g + 0.0722 * b);
        la[0] = 116.0 * fy - 16.0;
        la[1] = 500.0 * (fx - fy);
    }

    private static double labf(double t) {
        return t > 0.008856 ? Math.cbrt(t) : 7.787 * t + 16.0 / 116.0;
    }
}
