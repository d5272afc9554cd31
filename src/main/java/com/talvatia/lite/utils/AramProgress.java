/*
 * A composite view that inflates aram_progress and replaces its bar's progress drawable with the
 * one named by the subclass's getProgressResourceId. It shows each value both on the bar and as
 * text. All three constructors call init.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvatia.lite.activity.WakeLockActivity;
import com.talvatia.lite.beautifulist.R;

public abstract class AramProgress extends RelativeLayout {
	private ProgressBar mProgressBar = null;
	private TextView mTextView = null;
	
	public AramProgress( Context context ) {
		super( context );
		init();
	}

	public AramProgress( Context context, AttributeSet attrs ) {
		super( context, attrs );
		init();
	}
	
	public AramProgress( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		init();
	}
	
	/**
	 * In the layout editor nothing is inflated, and both views stay null.
	 */
	private void init() {
		if( isInEditMode() )
			return;
		
		// Inflating with a null root drops the layout's root layout params, so addView applies
		// default params.
		addView( LayoutInflater.from( getContext() ).inflate( R.layout.aram_progress, null ) );
		
		mProgressBar = (ProgressBar)findViewById( R.id.percent_progress );
		// Called during construction, so an override must not rely on the subclass's own instance
		// fields.
		Drawable customerDrawable = getResources().getDrawable( getProgressResourceId() );
		mProgressBar.setProgressDrawable( customerDrawable );
		
		mTextView = (TextView)findViewById( R.id.percent_text );
	}
	
	public void setProgress( int progress, boolean progressAnim ) {
		// Utils.setProgress is used only when the context is not a phone and animation is
		// requested. In every other case the bar is set directly.
		if( !WakeLockActivity.isPhone( getContext() ) && progressAnim ) {
			Utils.setProgress( mProgressBar, progress );
		}
		else {
			mProgressBar.setProgress( progress );
		}
		Log.v( "PR", "setProgress, value : " + progress );
		// Shows the bare number, for example "42", with no unit.
		mTextView.setText( "" + progress );
	}
	
	public void setProgress( int progress, String str, boolean progressAnim ) {
		if( !WakeLockActivity.isPhone( getContext() ) && progressAnim ) {
			Utils.setProgress( mProgressBar, progress );
		}
		else {
			mProgressBar.setProgress( progress );
		}
		Log.v( "PR", "setProgress, str : " + str );
		mTextView.setText( str );
	}

	
	protected abstract int getProgressResourceId();
}
