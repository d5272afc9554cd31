/*
 * Runs one test per row of cases(). Each row gives a Start, which writes an image where its
 * analysis reads it and launches that analysis, plus a base colour, a Feature painter and the
 * feature's colour. The test builds a plain and a painted bitmap from these and runs each through
 * the row's Start. The level is the first value the diagnosis listener receives, polled with
 * AppRunner.waitFor while it idles the main looper.
 */
package com.lib.image;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.apm.skin.diagnosis.SebumDiagnosisAsync;
import com.talvatia.lite.AppRunner;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.algorithm.AlgoUtil;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.ui.bundles.lens100.AcneBundle;
import com.talvatia.lite.ui.bundles.lens100.MelaninBundle;
import com.talvatia.lite.ui.bundles.lens100.PoreBundle;
import com.talvatia.lite.ui.bundles.lens100.SensitivityBundle;
import com.talvatia.lite.ui.bundles.lens100.WrinkleBundle;
import com.talvatia.lite.ui.bundles.lens202.ExposureOfScalpsVesselBundle;
import com.talvatia.lite.ui.bundles.lens202.KeratinOfScalpBundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

/**
 * Each analysis run through its diagnosis task as its bundle starts it: a test image with the
 * feature gets a higher display level than the plain one, which gets the tables' lowest.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = AppRunner.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinAnalysisTest {
    /**
     * Every Feature indexes px as y * W + x, so each painted shape must stay inside W by H; the
     * shapes below reach at most row 95 and column 129.
     */
    private static final int W = 160, H = 120, SKIN = 0xFFDCB4A0, SCALP = 0xFF8C7D73;

    interface Feature { void paint(int[] px, int color); }
    interface Start { void run(Activity a, Bitmap image, OnDiagnosisListener l) throws Exception; }

    /**
     * Twelve discs, centred on a 4 by 3 grid at 30 pixel steps; x * x + y * y <= 20 keeps offsets
     * of at most 4 on each axis, e.g. (4, 2) gives 20 and is painted, (5, 0) gives 25 and is not.
     */
    static final Feature SPOTS = (px, c) -> {
        for (int cy = 30; cy <= 90; cy += 30)
            for (int cx = 30; cx <= 120; cx += 30)
                for (int y = -5; y <= 5; y++)
                    for (int x = -5; x <= 5; x++) if (x * x + y * y <= 20) px[(cy + y) * W + cx + x] = c;
    };
    /**
     * Three bands, three pixels thick, start at rows 30, 60 and 90 and run 100 pixels, from column
     * 30 to 129.
     */
    static final Feature LINES = (px, c) -> {
        for (int y = 30; y <= 90; y += 30) for (int x = 30; x < 130; x++) for (int t = 0; t < 3; t++) px[(y + t) * W + x] = c;
    };
    /**
     * One 60 by 60 square, covering rows 30 to 89 and columns 40 to 99.
     */
    static final Feature PATCH = (px, c) -> {
        for (int y = 30; y < 90; y++) for (int x = 40; x < 100; x++) px[y * W + x] = c;
    };

    /**
     * "{0}" names each run after its first column, the case name, which the constructor takes but
     * does not keep.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> cases() {
        return Arrays.asList(new Object[][] {
            {"pore", bundle(PoreBundle::new), SKIN, SPOTS, 0xFF966E5F},
            {"wrinkle", bundle(WrinkleBundle::new), SKIN, LINES, 0xFF8C645A},
            {"acne", bundle(AcneBundle::new), SKIN, SPOTS, 0xFFE64646},
            {"hemoglobin", bundle(SensitivityBundle::new), SKIN, PATCH, 0xFFAA4646},
            {"melanin", bundle(MelaninBundle::new), SKIN, PATCH, 0xFF78503C},
            {"keratin", bundle(KeratinOfScalpBundle::new), SCALP, SPOTS, 0xFFEBEBE6},
            {"scalp redness", bundle(ExposureOfScalpsVesselBundle::new), SCALP, PATCH, 0xFFAA4646},
            // as SebumBundle.runDiagnosis starts it; the T image stays plain, result[0] is the U level
            {"sebum U", (Start) (a, image, l) -> {
                save(image, Define.getOrgFile("Sebum_U"));
                save(image(SKIN, null, 0), Define.getOrgFile("Sebum_T"));
                // Both files are written before the task starts, because the task receives their
                // paths rather than the bitmaps.
                new SebumDiagnosisAsync(a, l).execute(Define.getOrgFile("Sebum_U"), Define.getOrgFile("Sebum_T"),
                        AlgoUtil.getAlgo("SEBUM_R"));
            }, SKIN, SPOTS, 0xFFE69628},
        });
    }

    private final Start mStart;
    private final int mBase, mColor;
    private final Feature mFeature;

    public SkinAnalysisTest(String name, Start start, int base, Feature feature, int color) {
        mStart = start;
        mBase = base;
        mFeature = feature;
        mColor = color;
    }

    @Test
    public void featureRaisesTheLevel() throws Exception {
        Activity home = AppRunner.start();
        // Both runs use the same home screen and the same file paths, and FileOutputStream
        // truncates, so the second run's image replaces the first's files.
        int plain = run(home, image(mBase, null, 0));
        int found = run(home, image(mBase, mFeature, mColor));
        assertTrue("plain " + plain, plain <= 1);
        assertTrue("plain " + plain + ", with feature " + found, found > plain);
    }

    /**
     * Adapts a bundle constructor to a Start. The bundle is made with a null JSONObject, the image
     * is saved under the file name the bundle reports, and the task the bundle builds around the
     * listener is handed back to the bundle to execute.
     */
    static Start bundle(BiFunction<Activity, JSONObject, DiagnosisBundle> make) {
        return (a, image, l) -> {
            DiagnosisBundle b = make.apply(a, null);
            save(image, b.getOrgFileName());
            b.executeDiagnosisTask(b.getDiagnosisTask(l));
        };
    }

    private int run(Activity home, Bitmap image) throws Exception {
        AtomicReference<Object[]> result = new AtomicReference<>();
        mStart.run(home, image, new OnDiagnosisListener() {
            @Override public void onPrepare() {}
            @Override public void onCompleteDiagnosis(Object... r) { result.set(r); }
        });
        // Fails the test if no result arrives within waitFor's limit of 200 rounds of 50 ms, ten
        // seconds.
        assertTrue(AppRunner.waitFor(() -> result.get() != null));
        return (Integer) result.get()[0];
    }

    static Bitmap image(int base, Feature feature, int color) {
        // Every pixel gets the base colour first, so a null feature leaves a uniform frame.
        int[] px = new int[W * H];
        Arrays.fill(px, base);
        if (feature != null) feature.paint(px, color);
        return Bitmap.createBitmap(px, W, H, Bitmap.Config.ARGB_8888);
    }

    static void save(Bitmap image, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
