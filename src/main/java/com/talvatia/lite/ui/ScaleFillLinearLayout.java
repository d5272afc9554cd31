/*
 * When a background is set, the layout measures as the spec's width by three quarters of it, a 4:3
 * box, without measuring its children. Otherwise it measures normally.
 */
package com.talvatia.lite.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScaleFillLinearLayout extends LinearLayout {

	public ScaleFillLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScaleFillLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleFillLinearLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getBackground();
		
		if (d != null) {
			// The size is used whatever the spec mode is, so an UNSPECIFIED spec of size 0
			// measures 0x0.
			int mWidth = MeasureSpec.getSize(widthMeasureSpec);
			int mHeight = (int)((float)mWidth * 0.75f);
			setMeasuredDimension(mWidth, mHeight);
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
}
