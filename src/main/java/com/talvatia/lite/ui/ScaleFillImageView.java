/*
 * When a background is set, the view measures itself at the width from the spec and a height
 * scaled by the display's height-to-width ratio. Children are not measured in that branch. Without
 * a background it measures normally.
 */
package com.talvatia.lite.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ScaleFillImageView extends RelativeLayout {

	public ScaleFillImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScaleFillImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleFillImageView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getBackground();
		
		if (d != null) {
			Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			float width = display.getWidth();
			float height = display.getHeight();

			// A 1080x1920 display gives gab of about 1.778, so a 600 px width measures 600x1066.
			// The ratio follows the display's current orientation.
			float gab = height/width;
			float mWidth = MeasureSpec.getSize(widthMeasureSpec);
			int mHeight = (int)(mWidth * gab);
			setMeasuredDimension((int)mWidth, mHeight);
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}

}
