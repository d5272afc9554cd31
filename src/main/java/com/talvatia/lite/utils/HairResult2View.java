/*
 * Configures a SkinResultView for hair results: six hair mode keys shown as a BOUNDARY chart, with
 * the hair color for dots and its alpha variant for fills.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.lite.beautifulist.R;

public class HairResult2View extends SkinResultView {
    private static final String TAG = "HairResult2View";

    public HairResult2View(Context context) {
        super(context);
        init();
    }

    public HairResult2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HairResult2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this after super, so each instance gets the same mode keys, chart
     * type and trailing arguments.
     */
    private void init(){
        changeSettings(new String[]{
                "MODE_HAIR_SCALP_STATUS", "MODE_HAIR_KERATIN_OF_SCALP",
                "MODE_HAIR_EXPOSURE_OF_SCALP",
                "MODE_HAIR_THICKNESS", "MODE_HAIR_PORE_STATUS",
                "MODE_HAIR_CUTICLE"}, ResultView.Type.BOUNDARY, 3, false);
    }

    @Override
    protected int getDotColor() {
        return getResources().getColor(R.color.color_hair);
    }

    @Override
    protected int getAlphaColor() {
        return getResources().getColor(R.color.color_hair_alpha);
    }
}
