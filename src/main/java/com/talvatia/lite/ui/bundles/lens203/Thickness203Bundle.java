/*
 * Adapts the thickness bundle to lens type 203. It turns compare off after the parent view setup,
 * uses LED value 16 and names no 3D file. The default ratio comes from the shared thickness
 * calibration.
 */
package com.talvatia.lite.ui.bundles.lens203;

import android.app.Activity;
import android.view.View;

import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.bundles.ThicknessBundle;

import org.json.JSONObject;

public class Thickness203Bundle extends ThicknessBundle {

	public Thickness203Bundle(Activity activity, JSONObject mode) {
		super(activity, mode);
	}

	@Override
	protected void initView(View bundleView) {
		super.initView(bundleView);
		notUseCompare();
	}

	@Override
	protected int getLED() {
		return 16;
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	public String getLenseType() {
		return "203";
	}

	@Override
	protected double getDefaultRatio() {
		double rat;

		double ratio = SharedData.getInstance().getThicknessCal();

		// A calibration of zero, or one above 0.0025, falls back to 0.001875. A stored 0.002 is
		// returned unchanged.
		if( ratio > 0.0025 || ratio == 0 ) { //축소광학계용 수치 0.15/80
			rat = 0.001875;
		} else {
			rat = ratio;
		}

		return rat;
	}
}
