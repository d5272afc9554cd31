/*
 * Adapts the thickness bundle to lens type 202. It turns compare off after the parent builds the
 * view, uses LED value 14 and names no 3D file. The default ratio comes from the shared thickness
 * calibration.
 */
package com.talvatia.lite.ui.bundles.lens202;

import android.app.Activity;
import android.view.View;

import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.bundles.ThicknessBundle;

import org.json.JSONObject;

public class Thickness202Bundle extends ThicknessBundle {

	public Thickness202Bundle(Activity activity, JSONObject mode) {
		super(activity, mode);
	}

	@Override
	protected void initView(View bundleView) {
		super.initView(bundleView);
		notUseCompare();
	}

	@Override
	protected int getLED() {
		return 14;
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	public String getLenseType() {
		return "202";
	}

	@Override
	protected double getDefaultRatio() {
		double rat;

		double ratio = SharedData.getInstance().getThicknessCal();

		// A calibration of zero, or one above 0.003, is replaced by the fixed 0.00238. For
		// example, a stored 0.0025 is kept, while 0.004 falls back.
		if( ratio > 0.003 || ratio == 0 ) {
			rat = 0.0023799999999999997;
		} else {
			rat = ratio;
		}

		return rat;
	}
}
