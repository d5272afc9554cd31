/*
 * Configures the inherited SkinResultView drawing for hair results: every constructor selects four
 * hair modes, the BOUNDARY result type and the arguments 3 and false, and the dot color and its
 * alpha variant come from the hair color resources.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.lite.beautifulist.R;

public class HairResult3View extends SkinResultView {

	public HairResult3View(Context context) {
		super(context);
		init();
	}

	public HairResult3View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HairResult3View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		changeSettings(new String[] {"MODE_HAIR_LOSS", "MODE_HAIR_PORE_STATUS", "MODE_HAIR_THICKNESS", "MODE_HAIR_CUTICLE"}, ResultView.Type.BOUNDARY, 3, false);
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
