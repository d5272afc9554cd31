/*
 * Sizes an image view to one quarter of the default display's width and height, whatever measure
 * specs the parent passes in.
 */
package com.talvatia.lite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

public class FitImageView extends ImageView {

	public FitImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FitImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FitImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display dis = wm.getDefaultDisplay();
		int width = dis.getWidth();
		int height = dis.getHeight();
		// Integer division truncates: on a 1080 by 1920 display the view measures 270 by 480.
		setMeasuredDimension(width / 4, height / 4);
	}

}
