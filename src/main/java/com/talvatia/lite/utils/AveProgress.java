/*
 * Supplies the ave drawable: the horizontal one in the layout editor, otherwise horizontal or not
 * according to Utils.USE_HORIZONTAL.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.lite.beautifulist.R;

public class AveProgress extends AramProgress {
	public AveProgress( Context context ) {
		super( context );
	}

	public AveProgress( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}
	
	public AveProgress( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
	}

	@Override
	protected int getProgressResourceId() {
		if( isInEditMode() ) {
			return R.drawable.progressbar_ave_horizontal;
		}
		
		return Utils.USE_HORIZONTAL ? R.drawable.progressbar_ave_horizontal : R.drawable.progressbar_ave;
	}
}
