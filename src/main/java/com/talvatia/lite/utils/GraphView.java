/*
 * An abstract ImageView that draws an age-by-value chart over its image. It draws a 100-to-0 scale
 * with dashed grid lines, the axes, decade ticks from 10 to 80, a standard-value line joining
 * neighbouring decades, and a dot for the customer at their age decade. Subclasses supply the
 * standard and customer values, and may read a seed set with setSeedValue.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.SharedData;

public abstract class GraphView extends ImageView {
	/**
	 * -1 marks no seed; subclasses decide what to do in that case.
	 */
	private int mSeedValue = -1;
	
	public GraphView( Context context ) { 
		super( context ); 
	}

	public GraphView( Context context, AttributeSet attrs ) {
		super( context, attrs );
    }
	
	public GraphView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
    }

	public void setSeedValue( int value ) {
		mSeedValue = value;
	}
	
	protected int getSeedValue() {
		return mSeedValue;
	}

	@Override
	public void onDraw( Canvas canvas ) {
		super.onDraw( canvas );
		
		int width = getWidth();
		int height = getHeight();
		
		// Before layout the width is 0, and nothing is drawn over the image.
		if( width > 0 ) {
			Paint paintValue = new Paint();
			paintValue.setColor( Color.WHITE );
			paintValue.setTextSize( 12 );
			paintValue.setSubpixelText( true );
			
			Paint paintDash = new Paint();
			paintDash.setColor( Color.WHITE );
			paintDash.setStyle( Paint.Style.STROKE );
			paintDash.setPathEffect( new DashPathEffect( new float[] { 8, 4 }, 0 ) );
			
			// xPos comes from the height and is used for vertical offsets; yPos comes from the
			// width and spaces the ticks. For example, height 480 gives xPos 20 and xGab 40.
			int xPos = height / 24;
			int yPos = width / 9;
			int xGab = xPos * 2;
			float startY = xGab;
			float endY = height - xGab - paintValue.getTextSize();
			float endX = width - 30;
			
			// y축 0~100 표시
			int line = 0;
			// Eleven labels from 100 down to 0, placed at xGab×1 to xGab×11. With xGab 40 that is
			// y 40 to 440. The 0 row gets no dashed line.
			for( int i = 100; i >= 0; i -= 10 ) {
				line++;
				String str = String.format( "%3d", i );
				canvas.drawText( str, 0, xGab * line, paintValue );
				if( i != 0 ) {
					canvas.drawLine( 30, xGab * line, width, xGab * line, paintDash );
				}
			}
			
			// y축
			canvas.drawLine( 30, startY - paintValue.getTextSize(), 30, endY, paintValue );
			
			// x축
			canvas.drawLine( 30, endY, endX, endY, paintValue );
			
			// Pixels per value unit. For example, with height 480 and text size 12, endY is 428,
			// so gab is (428-40)/100 = 3.88. A value of 70 is then drawn at 40 + 3.88×30 = 156.4.
			float gab = ((int)endY - xGab) / 100f;
			
			// value
			int skinType = 0;
			if( !isInEditMode() ) {
				skinType = SharedData.getInstance().getSkinTypeValue( getContext() );
			}
			
			int oldX = 0;
			// Eight decades, 10 to 80, with oldX running 1 to 8. For example, width 900 gives yPos
			// 100 and ticks at x 100 to 800.
			for( int z = 10; z < 90; z += 10 ) {
				oldX++;
				
				float pixelCalFloat = 0;
				// Even ticks get longer marks and lower labels, so neighbouring labels alternate
				// between two rows and do not overlap.
				if( oldX % 2 == 0 ) {
					pixelCalFloat = paintValue.getTextSize();
				}
				canvas.drawLine( yPos * oldX, endY, yPos * oldX, (endY + xPos) - paintValue.getTextSize() + pixelCalFloat, paintValue );
				// ex) 20대, 30대, ... 숫자 표시
				canvas.drawText( Utils.getAgeUnit( getContext(), z ) , (yPos * oldX) - (paintValue.getTextSize()), endY + xPos + pixelCalFloat, paintValue );
				
				// 기준값 그래프
				if( z != 10 ) {
					// Each segment joins the previous decade to this one, giving seven segments.
					// The first tick has no predecessor.
					canvas.drawLine( 
						yPos * (oldX - 1),
						startY + (gab * (100 - getStandardValue( z - 10, skinType ))), //수분,탄력준용 
						yPos * oldX,
						startY + (gab * (100 - getStandardValue( z, skinType ))),  //수분,탄력준용
						paintValue 
					);
				}
				
				// 고객 수치 그래프 표시
				if( SharedData.getInstance().getAgeValue() == z ) {
					Paint paintOval = new Paint();
					
					paintOval.setColor( getResources().getColor( R.color.color_skin ) );
					
					// Inverted because canvas y grows downward, so higher values sit nearer the
					// top.
					int custom = (100 - getCustomerValue()) ;
					Log.v( "GG", "custom : " + custom + ", gab * custom : " + (gab * custom ) + ", graphTop + (gab * custom) : " + (startY + (gab * custom )) );
					
					canvas.drawCircle( 
						yPos * oldX, 
						startY + (gab * custom ), 
						10, 
						paintOval 
					);
				}
			}
		}
	}
	
	protected abstract int getStandardValue( int age, int skin );
	protected abstract int getCustomerValue();
}
