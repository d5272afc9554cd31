/*
 * Holds the pen color and stroke scale that drawing code reads. The defaults are white and
 * SCALE_1, and the setters take any value without checking it against the SCALE constants.
 */
package com.talvatia.paint;

import android.graphics.Color;

public class Pallet {
	public static final int SCALE_1 = 7;
	public static final int SCALE_2 = 14;
	public static final int SCALE_3 = 21;
	public static final int SCALE_4 = 28;
	
	private int mPenColor = Color.WHITE;
	private int mPenScale = SCALE_1;
	
	public int getPenColor(){
		return mPenColor;
	}
	
	public int getPenScale(){
		return mPenScale;
	}
	
	public void setPenScale(int scale){
		mPenScale = scale;
	}
	
	public void setPenColor(int color){
		mPenColor = color;
	}
}
