/*
 * Supplies the customer drawable. Utils.USE_HORIZONTAL picks the horizontal or default shape, and
 * the running type picks the skin variant (0) or the hair variant (anything else). The layout
 * editor always gets horizontal skin.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.beautifulist.R;

public class CustomerProgress extends AramProgress {
	public CustomerProgress( Context context ) {
		super( context );
	}

	public CustomerProgress( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}
	
	public CustomerProgress( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
	}

	@Override
	protected int getProgressResourceId() {
		if( isInEditMode() ) {
			return R.drawable.progressbar_customer_horizontal_skin;
		}
		
		int res = R.drawable.progressbar_customer_horizontal_skin;
		
		// running type 0 : skin
		if( Utils.USE_HORIZONTAL ) {
			// Any running type other than 0, not only 1, selects the hair drawable.
			res = ConnectActivity.getRunningType( getContext() ) == 0 ? R.drawable.progressbar_customer_horizontal_skin : R.drawable.progressbar_customer_horizontal_hair;
		}
		else {
			res = ConnectActivity.getRunningType( getContext() ) == 0 ? R.drawable.progressbar_customer_skin : R.drawable.progressbar_customer_hair;
		}
		
		return res;
	}
}
