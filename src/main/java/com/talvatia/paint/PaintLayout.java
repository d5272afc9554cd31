/*
 * Connects a drawing toolbar to a gesture group found in a parent view. The pen-mode button
 * toggles whether touches on the group are forwarded for drawing. Color buttons set the shared
 * Pallet's pen color and highlight the chosen button, and the remove button clears the strokes.
 * initView must run first because it stores the parent view and looks up the gesture group that
 * the click handlers and setPallet use.
 */
package com.talvatia.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvatia.lite.beautifulist.R;

public class PaintLayout extends RelativeLayout implements View.OnClickListener {
	private PenModeChangedListener mListener;

	private Pallet mPallet = null;
	private GestureGroup mGestureGroup = null;

	private View mParentView = null;

	private final int SCREEN_NORMAL = 0x0000;
	private final int SCREEN_PEN = 0x0001;
	private final int SCREEN_BRUSH = 0x0002;

	/**
	 * In SCREEN_NORMAL touches are left to other views; the touch listener draws only in the pen
	 * or brush states.
	 */
	private int mScreenStatus = SCREEN_NORMAL;

	public PaintLayout(Context context, AttributeSet attrs){
		super(context, attrs);

		// The default pen color here is red, which overrides the Pallet's own default.
		mPallet = new Pallet();
		mPallet.setPenColor(Color.RED);
	}

	public void initView(View parentView, PenModeChangedListener listener){
		// Must be stored before removeAllDraw, which finds the gesture group through this view.
		mParentView = parentView;

		removeAllDraw();

		parentView.findViewById(R.id.btn_penmode).setOnClickListener(this);

		parentView.findViewById(R.id.color_red).setOnClickListener(this);
		parentView.findViewById(R.id.color_yellow).setOnClickListener(this);
		parentView.findViewById(R.id.color_green).setOnClickListener(this);
		parentView.findViewById(R.id.color_cyan).setOnClickListener(this);
		parentView.findViewById(R.id.color_blue).setOnClickListener(this);
		parentView.findViewById(R.id.color_pink).setOnClickListener(this);
		parentView.findViewById(R.id.color_black).setOnClickListener(this);
		parentView.findViewById(R.id.color_white).setOnClickListener(this);

		parentView.findViewById(R.id.btn_remove).setOnClickListener(this);

		// Gives the shared pallet to the group so that later color clicks reach the strokes drawn
		// there.
		mGestureGroup.setPallet(mPallet);
		setPenModeChangedListener(listener);
	}

	public void removeAllDraw(){
		mGestureGroup = (GestureGroup) mParentView.findViewById(R.id.gestures_group);
		mGestureGroup.removeAllViews();
	}

	public Bitmap getCaptureBitmap(){
		if(mGestureGroup == null)
			return null;

		return mGestureGroup.getCaptureBitmap();
	}

	private void registerTouchListener(){
		mGestureGroup.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {

				// Returning false in the normal state lets the touch pass on, and the boolean
				// tells touchEvent whether the pen state is active.
				if(mScreenStatus == SCREEN_NORMAL)
					return false;

				mGestureGroup.touchEvent(ev, mScreenStatus == SCREEN_PEN ? true : false);
				return true;
			}
		});		
	}
	
	public void setPenModeChangedListener(PenModeChangedListener listener){
		mListener = listener;
	}
	
	public void setPallet(Pallet pallet){
		mPallet = pallet;
		mGestureGroup.setPallet(mPallet);
	}
	
	public void clearGesture(){
		if(mGestureGroup != null){
			mGestureGroup.clear();
		}
	}
	
	/**
	 * Reports the group's visibility rather than mScreenStatus.
	 */
	public boolean isPenMode(){
		return (mGestureGroup != null 
				&& mGestureGroup.getVisibility() == View.VISIBLE);
	}
	
	public interface PenModeChangedListener{
		public void onPenModeChanged(boolean mode);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_penmode:
			// Flips the button's selected state and notifies the listener. It then attaches or
			// detaches the touch listener, so drawing works only while pen mode is on.
			v.setSelected(!v.isSelected());
			if(mScreenStatus != SCREEN_PEN){
				if(mListener != null)
					mListener.onPenModeChanged(true);
				
				((ImageView)v).setScaleType(ImageView.ScaleType.CENTER);
				mScreenStatus = SCREEN_PEN;
				registerTouchListener();
			}else{
				if(mListener != null)
					mListener.onPenModeChanged(false);
				
				((ImageView)v).setScaleType(ImageView.ScaleType.CENTER);
				mScreenStatus = SCREEN_NORMAL;
				mGestureGroup.setOnTouchListener(null);
			}
			
			break;


		case R.id.color_red:
			setSelectColorBtn(v.getId());
			mPallet.setPenColor(Color.RED);
			break;

		case R.id.color_yellow:
			setSelectColorBtn(v.getId());
			mPallet.setPenColor(Color.YELLOW);
			break;

		case R.id.color_green:
			setSelectColorBtn(v.getId());
			mPallet.setPenColor(Color.GREEN);
			break;

		case R.id.color_cyan:
			setSelectColorBtn(v.getId());
			mPallet.setPenColor(Color.CYAN);
			break;

		case R.id.color_blue:
			setSelectColorBtn(v.getId());
			mPallet.setPenColor(Color.BLUE);
			break;

		case R.id.color_pink:
			setSelectColorBtn(v.getId());
			mPallet.setPenColor(Color.MAGENTA);
			break;

		case R.id.color_black:
			setSelectColorBtn(v.getId());
			mPallet.setPenColor(Color.BLACK);
			break;

		case R.id.color_white:
			setSelectColorBtn(v.getId());
			mPallet.setPenColor(Color.WHITE);
			break;

		// Clears the strokes without leaving pen mode.
		case R.id.btn_remove:
			mGestureGroup.clear();
			break;
			
		}
	}

	private void setSelectColorBtn(int selectViewID){
		int []colorBtnID = new int[]{ 
				R.id.color_red,
				R.id.color_yellow,
				R.id.color_green,
				R.id.color_cyan,
				R.id.color_blue,
				R.id.color_pink,
				R.id.color_black,
		        R.id.color_white
		};

		// Clears every color button's background before marking the selected one, so only the
		// chosen one shows the highlight.
		for(int i=0 ; i<colorBtnID.length ; i++)
			mParentView.findViewById(colorBtnID[i]).setBackgroundDrawable(null);

		mParentView.findViewById(selectViewID).setBackgroundResource(R.drawable.color_selected);
	}
}
