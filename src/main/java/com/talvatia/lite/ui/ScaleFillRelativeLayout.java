/*
 * Measures as a 4:3 box from the spec's width when a background is set, leaving children
 * unmeasured in that case. Otherwise it falls back to normal RelativeLayout measuring.
 */
package com.talvatia.lite.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.talvatia.lite.utils.Log;

public class ScaleFillRelativeLayout extends RelativeLayout {

	public ScaleFillRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScaleFillRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleFillRelativeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getBackground();
		Log.v("RR", "d : " + d);
		if (d != null) {
			int mWidth = MeasureSpec.getSize(widthMeasureSpec);
			// An 800 px width gives 800 * 0.75 = 600 px height.
			int mHeight = (int)((float)mWidth * 0.75f);
			setMeasuredDimension(mWidth, mHeight);
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}

}
