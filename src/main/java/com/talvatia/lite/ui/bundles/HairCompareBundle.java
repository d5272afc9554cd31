/*
 * Base for the compare screens of hair modes. On top of the compare view, it resolves the
 * customer's gender and hides the average progress bar and the average dot layout. It also maps
 * the mode's stored score to a level.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.view.View;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.algorithm.HairConverter;

import org.json.JSONObject;

public abstract class HairCompareBundle extends CompareOneBundle {

	public HairCompareBundle(Activity activity, JSONObject resultLayoutSet) {
		super(activity, resultLayoutSet);
	}
	
	protected void initView(View v) {
		super.initView(v);
		
		// refreshGender comes after super.initView, so the gender, background and diagnosis
		// notification are refreshed on an initialised view.
		refreshGender();
		
		View progress = getView().findViewById(R.id.progress_ave);
		if(progress != null)
			progress.setVisibility(View.GONE);
		progress = getView().findViewById(R.id.average_dot_layout);
		if(progress != null)
			progress.setVisibility(View.GONE);
	}

	public int getCurrentModeLevel() {
		new HairConverter().setMode(getMode());
		int result = getResultValue();
		// Zero or negative means no score yet, which is reported as level 0. Otherwise the level
		// comes from HairConverter after its mode is set.
		if(result>0)
			return HairConverter.getLevelFromScore(result);
		
		return 0;
	}
}
