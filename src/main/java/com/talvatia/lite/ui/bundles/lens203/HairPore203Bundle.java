/*
 * Adapts the hair-pore bundle to lens type 203 by turning compare off once the parent has set up
 * the view, selecting LED value 15 and naming no 3D file.
 */
package com.talvatia.lite.ui.bundles.lens203;

import android.app.Activity;
import android.view.View;

import com.talvatia.lite.ui.bundles.HairPoreBundle;

import org.json.JSONObject;

public class HairPore203Bundle extends HairPoreBundle {

	public HairPore203Bundle(Activity activity, JSONObject mode) {
		super(activity, mode);
	}

	@Override
	protected void initView(View bundleView) {
		super.initView(bundleView);
		notUseCompare();
	}

	@Override
	protected int getLED() {
		return 15;
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	public String getLenseType() {
		return "203";
	}
}
