/*
 * Keeps one tracked dialog for the whole app through a lazily created singleton. Every show helper
 * builds an AlertDialog or ProgressDialog and passes it to showDialog. showDialog dismisses the
 * tracked dialog if it is showing, records the new one in mDialog, shows it and tints it for the
 * current running type. A positive delay defers those steps to a Handler message with code 1001.
 * The update methods act only while the tracked dialog is a ProgressDialog.
 */
package com.talvatia.lite.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ProgressBar;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.beautifulist.R;

public class AramDialog {
	/**
	 * Created by the first getInstance call and reused after that, so every caller shares the same
	 * mDialog and handler.
	 */
	private static AramDialog mInstance;
	/**
	 * The dialog last shown, or null before any show and after dismissDialog. A delayed show does
	 * not set it until its message is handled.
	 */
	private Dialog mDialog = null;
	
	private AramDialog() {
	}
	
	public static AramDialog getInstance() {
		if( mInstance == null )
			mInstance = new AramDialog();
		
		return mInstance;
	}
	
	public Dialog getCurrentDialog() {
		return mDialog;
	}
	
	/**
	 * Any exception from dismiss is logged and not rethrown. mDialog is cleared either way, so
	 * isShowDialog returns false afterwards.
	 */
	public void dismissDialog() {
		Log.i( "AramDialog", "dismiss Dialog" );
		if( mDialog != null ) {
			try {
				mDialog.dismiss();
			} 
			catch( Exception e ) {
				Log.e( "DIALOG", e.toString(), e);
			}
			mDialog = null;
		}
	}
	
	public boolean isShowDialog() {
		return (mDialog != null && mDialog.isShowing());
	}
	
	/**
	 * Returns the tracked dialog even when it is not a ProgressDialog, and returns null when
	 * nothing is tracked.
	 */
	public Dialog updateWaitProgressMessage( String message ) {
		if( mDialog != null && mDialog instanceof ProgressDialog ) {
			((ProgressDialog)mDialog).setMessage( message );
		}
		
		return mDialog;
	}
	
	/**
	 * @param dialog : 팝업에 표시될 dialog
	 * @param delay	 : 0이면 바로 표시됨. 그 외의 값은 밀리세컨 timer 값..
	 * 
	 * @return dialog
	 */
	public Dialog showDialog( Dialog dialog, long delay ) {
		// Delayed path: the dialog is queued on the handler and this call returns without touching
		// mDialog. For example, a delay of 500 shows the dialog about half a second later, inside
		// handleMessage.
		if( delay > 0 ) {
			Message msg = new Message();
			msg.what = 1001;
			msg.obj = dialog;
			handler.sendMessageDelayed( msg, delay );
		}
		else {
			// 하나의 dialog만 show할 수 있다
			if( isShowDialog() ) {
				dismissDialog();
			}
			
			// The dialog is recorded before show() so that a failing show can be cleaned up by
			// dismissDialog. In that case the argument is still returned, but mDialog is null.
			mDialog = dialog;
			try {
				Log.i( "AramDialog", "show Dialog" );
				mDialog.show();
			} 
			catch( Exception e ) {
				Log.e( "DIALOG", e.toString(), e);
				dismissDialog();
			}
		}
		applyTheme();
		return dialog;
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
	 * first calls getInstance. That thread must have a Looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage( Message msg ) {
			if( msg.what == 1001 ) {
				// 하나의 dialog만 show할 수 있다
				if( isShowDialog() ) {
					dismissDialog();
				}
				mDialog = (Dialog)msg.obj;
				try {
					Log.i( "AramDialog", "show Dialog" );
					mDialog.show();
				} 
				catch( Exception e ) {
					Log.e( "DIALOG", e.toString(), e);
					
					dismissDialog();
					// Returning here skips applyTheme, which would find mDialog null anyway after
					// the failed show.
					return;
				}
				
				applyTheme();
			}
		}
	};
	
	/**
	 * Tints the tracked dialog after it is shown. Running type 0 selects the skin colour and 1 the
	 * hair colour. Any other type leaves resId at -1, and nothing is tinted. AlertDialog buttons
	 * exist only after show, which is why this runs after show().
	 */
	private void applyTheme() {
		int[] btnIds = new int[]{ Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEUTRAL };
		int resId = -1;
		
		switch( ConnectActivity.getRunningType() ) {
		case 0:
			resId = R.color.color_skin;
			break;
			
		case 1:
			resId = R.color.color_hair;
			break;
		}
		
		if( mDialog != null ) {
			// All three button slots are tried. getButton returns null for slots the builder never
			// set, so those are skipped.
			for( int btn : btnIds ) {
				Button btnObj = null;
				if( mDialog instanceof AlertDialog ) {
					btnObj = ((AlertDialog)mDialog).getButton( btn );
				}
				
				if( btnObj != null ) {
					if( resId > 0 ) {
						btnObj.setTextColor( mDialog.getContext().getResources().getColor( resId ) );
					}					
				}
			}
			
			// Looks for android.R.id.progress in the dialog's view. Its indeterminate (spinner)
			// and progress (horizontal) drawables are recoloured with SRC_IN.
			ProgressBar progress = (ProgressBar)mDialog.findViewById( android.R.id.progress );
			if( progress != null ) {
				Drawable indeterminate = progress.getIndeterminateDrawable();
				if( indeterminate != null ) {
					if( resId > 0 ) {
						indeterminate.setColorFilter( mDialog.getContext().getResources().getColor( resId ), PorterDuff.Mode.SRC_IN );
					}	
				}
				Drawable horizontal = progress.getProgressDrawable();
				if( horizontal != null ) {
					if( resId > 0 ) {
						horizontal.setColorFilter( mDialog.getContext().getResources().getColor( resId ), PorterDuff.Mode.SRC_IN );
					}
				}
			}
		}
	}
	
	
	public Dialog showDialog( Dialog dialog ) {
		return showDialog( dialog, 0 );
	}
	
	public void showDisconnectDialog( final Context context ) {
		String msg = context.getString( R.string.ConnectionFail );		
		showMessageDialog(context, msg);
	}
	
	
	/**
	 * The listener is empty, so a click only closes the dialog through AlertDialog's default
	 * dismiss-on-click.
	 */
	public void showMessageDialog( final Context context, String msg ) {
		showMessageDialog( context, 
			msg, 
			context.getResources().getString( R.string.OK ), 
			new DialogInterface.OnClickListener() { 
				@Override 
				public void onClick( DialogInterface dialog, int which ) {
					
				}
			}
		);
	}
	
	public void showMessageDialog( final Context context, String msg, String btn, final DialogInterface.OnClickListener listener) {
		
		AlertDialog.Builder alert = new AlertDialog.Builder( context );
		alert.setMessage( msg );
		alert.setCancelable( false );
		
		// With empty button text no button is added. Because the dialog is also not cancelable,
		// only dismissDialog or another showDialog can close it.
		if( !TextUtils.isEmpty( btn ) )
			alert.setNeutralButton( btn, listener);
		
		showDialog( alert.create() );
	}

	public void showMessageDialog( final Context context, String msg, String btn, final DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismiss) {
		AlertDialog.Builder alert = new AlertDialog.Builder( context );
		alert.setMessage( msg );
		alert.setCancelable( false );
		
		// Unlike the four-argument overload, this always adds a positive button, even with empty
		// text.
		alert.setPositiveButton( btn, listener );
		if (dismiss != null) alert.setOnDismissListener(dismiss);
		
		showDialog( alert.create() );
	}
	
	/**
	 * Any exception while building or showing the dialog is logged here and not passed to the
	 * caller.
	 */
	public void showProgressDialog( final Context context, String msg ) {
		try {
			ProgressDialog dialog = new ProgressDialog( context );
			dialog.setMessage( msg );
			dialog.setCancelable( false );
			
			showDialog( dialog );
			
		} catch (Exception e) {
			Log.e( "DIALOG", e.toString(), e);
		}
	}
	
	public void showYesNoDialog( final Context context, String msg, String btnYes, String btnNo, final DialogInterface.OnClickListener onYes, final DialogInterface.OnClickListener onNo ) {
		Log.v( "READY", "showYesNo, context : " + context );
		AlertDialog.Builder alert = new AlertDialog.Builder( context );
		alert.setMessage( msg );
		alert.setPositiveButton( btnYes, onYes );
		alert.setNegativeButton( btnNo, onNo );
		alert.setCancelable( false );
		
		showDialog( alert.create() );
	}
	
	public void showSelectDialog( final Context context, String[] items, final DialogInterface.OnClickListener listener ) {
		AlertDialog.Builder alert = new AlertDialog.Builder( context );
		alert.setItems(items, listener);
		showDialog( alert.create() );
	}
	
	/**
	 * @param style -- ProgressDialog.STYLE_SPINNER, HORIZONTAL
	 */
	public void showProgress( final Context context, String msg, String btnYes, int style, final DialogInterface.OnClickListener listener ) {
		ProgressDialog dialog = new ProgressDialog( context );
		dialog.setMessage( msg );
		dialog.setProgressStyle( style );
		dialog.setCancelable( false );
		// The button is added only for non-empty text. It uses the older setButton overload that
		// takes just text and a listener.
		if( !TextUtils.isEmpty( btnYes ) )
			dialog.setButton( btnYes, listener);
		
		showDialog( dialog );
	}

	public void updateProgress( int value ) {
		if( mDialog != null && mDialog instanceof ProgressDialog ) {
			((ProgressDialog)mDialog).setProgress( value );
		}
	}
	
	public void updateMessage( String msg ) {
		if( mDialog != null && mDialog instanceof ProgressDialog ) {
			((ProgressDialog)mDialog).setMessage( msg );
		}
	}
	
	public void updateProgressMax( int value ) {
		if( mDialog != null && mDialog instanceof ProgressDialog ) {
			((ProgressDialog)mDialog).setMax( value );
		}
	}	
	
	public void showDownloadProgress( final Context context, String msg, final DialogInterface.OnClickListener listener ) {
		ProgressDialog dialog = new ProgressDialog( context );
		dialog.setMessage( msg );
		dialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
		// The format shows current and max as kilobytes, matching the divide-by-1024 in the
		// updateDownload methods.
		dialog.setProgressNumberFormat("%1d/%2d KB");
		dialog.setCancelable( false );
		dialog.setButton( DialogInterface.BUTTON_POSITIVE, context.getResources().getString( R.string.Cancel ), listener);
		
		showDialog( dialog );
	}
	
	public void showWaitProgress( final Context context, String msg ) {
		ProgressDialog dialog = new ProgressDialog( context );
		dialog.setMessage( msg );
		dialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		dialog.setCancelable( false );
		
		showDialog( dialog );
	}
	
	/**
	 * Takes a byte count and shows kilobytes. For example, 2,560,000 bytes becomes 2500.
	 */
	public void updateDownloadProgress( long value ) {
		if( mDialog != null && mDialog instanceof ProgressDialog ) {
			((ProgressDialog)mDialog).setProgress( (int)(value / 1024) );
		}
	}
	
	public void updateDownloadMessage( String msg ) {
		if( mDialog != null && mDialog instanceof ProgressDialog ) {
			((ProgressDialog)mDialog).setMessage( msg );
		}
	}
	
	/**
	 * Integer division by 1024, so sizes below 1024 bytes give a max of 0. For example, 1,048,576
	 * gives 1024.
	 */
	public void updateDownloadProgressMax( int value ) {
		if( mDialog != null && mDialog instanceof ProgressDialog ) {
			((ProgressDialog)mDialog).setMax( (int)(value / 1024) );
		}
	}	
	
	/**
	 * Returns null when nothing is tracked or the tracked dialog is not an AlertDialog.
	 */
	public Button getButton( int whichButton ) {
		if( mDialog != null && mDialog instanceof AlertDialog ) {
			return ((AlertDialog)mDialog).getButton( whichButton );
		}
		
		return null;
	}
}
