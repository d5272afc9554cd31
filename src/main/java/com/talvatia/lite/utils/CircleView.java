/*
 * A TextView that draws a ring around its text. A light grey full circle forms the track. Over it,
 * an arc in the hint text colour starts at the top and sweeps progress×3.6 degrees clockwise. When
 * the running type is 1, the text uses the hair colour.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.beautifulist.R;

public class CircleView extends TextView {
	/**
	 * Read as a percentage: 100 gives a full 360-degree arc.
	 */
	private float mProgress = 0;
	
	public CircleView( Context context ) { 
		super( context ); 
		
        initTextColor( context );
	}

	public CircleView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		
        initTextColor( context );
    }
	
	public CircleView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		
        initTextColor( context );
    }
	
	private void initTextColor( Context context ) {
		if( isInEditMode() ) 
			return;

		// 1 : hair
		if( ConnectActivity.getRunningType( context ) == 1 ) {
			setTextColor( getResources().getColor( R.color.color_hair ) );
		}
	}
	
	/**
	 * Only stores the value, which appears on the next draw. Nothing here requests a redraw.
	 */
	public void setProgress( float progress ) {
		mProgress = progress;
	}
	
	@Override 
	public void onDraw( Canvas canvas ) { 
		super.onDraw( canvas ); 
		
		// The same value insets the rect and sets the stroke width. A 3-pixel stroke centred on a
		// 3-pixel inset stays within the view bounds.
		int padding = 3;
		
		RectF rect = new RectF( padding, padding, getWidth() - padding, getHeight() - padding );
		
		Paint paint = new Paint();
        paint.setColor( Color.rgb( 238, 238, 238 ) );
        paint.setStyle( Paint.Style.STROKE );
        paint.setAntiAlias( true );
        paint.setStrokeWidth( padding );
        // The sweep is a full 360 degrees, so the start angle does not change how the track looks.
        canvas.drawArc( rect, mProgress * 3.6f, 360, false, paint );
        
        Paint paint1 = new Paint();
        paint1.setColor( getHintTextColors().getDefaultColor() );
        paint1.setStyle( Paint.Style.STROKE );
        paint1.setAntiAlias( true );
        paint1.setStrokeWidth( padding );
        // -90 degrees is twelve o'clock. For example, a progress of 25 sweeps 90 degrees and ends
        // at three o'clock.
        canvas.drawArc( rect, -90, (float)(mProgress * 3.6), false, paint1 );
	} 
}
