/*
 * Text view that draws its text upward along a vertical line instead of horizontally, replacing
 * TextView's own text drawing with one drawTextOnPath call.
 */
package com.talvatia.lite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 문자 출력 방향(세로로)
 *
 */
public class VTextView extends TextView {
	
	
	/**
	 * TextView 컨스트럭터
	 */
	public VTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * TextView 컨스트럭터
	 */
	public VTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * TextView 컨스트럭터
	 */
	public VTextView(Context context) {
		super(context);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        int color = getTextColors().getDefaultColor();
        int bPadding = getPaddingBottom();
        int tPadding = getPaddingTop();
        int w = getWidth();
        int h = getHeight();
        TextPaint paint = getPaint();
        paint.setColor(color);
        // The line sits at nine elevenths of the width: a 110-pixel-wide view draws at x = 90.
        float x = w * 9.0F / 11.0F; // 좌우 간격 조절
        Path path = new Path();
        // The path runs from bottom to top, so the text reads upward; with height 200 and top and
        // bottom padding 20 and 10 it spans y = 170 to y = 20.
        path.moveTo((x), h - bPadding - tPadding);
        path.lineTo(x, tPadding);
        canvas.drawTextOnPath(getText().toString(), path, 0, 0, paint);
        canvas.restore();
    }
	
}
