/*
 * Base for screen components tied to a host Activity. Subclasses override registBroadcastList,
 * onReceive, getKeyListener and refreshTitle, and this class wires them up. onResume registers one
 * receiver for the listed actions and adds the key listener to the CameraData singleton. onPause
 * undoes both, so the two calls must come in pairs.
 */
package com.talvatia.lite.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class Frag {
	
	/**
	 * Non-null only from an onResume that registered it until the next onPause, so that exact
	 * instance can be unregistered.
	 */
	private BroadcastReceiver mBroadcastReceiver = null;
	private Activity mActivity = null;
	private boolean mIsResumed = false;
	
	public Frag(Activity activtiy) {
		mActivity = activtiy;
	}
	
	public Activity getActivity() {
		return mActivity;
	}
	
	public String getString(int resId) {
		return getActivity().getString(resId);
	}
	
	public String[] registBroadcastList() {
		return new String[0];
	}
	
	public void onReceive(Context context, Intent intent) {
		
		
	}

	/**
	 * A receiver left from an earlier onResume is unregistered before a new one is made, so
	 * repeated calls keep at most one registered. An empty action list registers nothing.
	 */
	public void onResume() {
		mIsResumed = true;
		IntentFilter intentFilter = new IntentFilter();
		for (String action : registBroadcastList()) {
			intentFilter.addAction(action);
		}
		
		if (registBroadcastList().length > 0) {
			if (mBroadcastReceiver != null) {
				getActivity().unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			}
			
			mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Frag.this.onReceive(context, intent);
				}
			};
			getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
		}

		setKeyListener(true);
	}
	
	public boolean isResumed() {
		return mIsResumed;
	}
	
	public void onPause() {
		mIsResumed = false;
		
		if (mBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}

		setKeyListener(false);
	}
	
	public void notifyDiagnosis() {

		// The completion broadcast goes out before the title refresh is queued.
		getActivity().sendBroadcast(new Intent("ACTION_DIAGNOSIS_COMPLETE"));

		// refreshTitle is posted to the UI thread, so this may be called from any thread.
		// Exceptions from it are printed, not thrown.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					refreshTitle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public KeyListener getKeyListener() {
		return null;
	}

	/**
	 * OnKey 이벤트 on/off 기능
	 */
	public void setKeyListener(boolean state) {
		KeyListener keyListener = getKeyListener();
		if (keyListener == null) {
			return;
		}

		if (state) {
			CameraData.getInstance().setKeyListener(keyListener);
		} else {
			CameraData.getInstance().removeKeyListener(keyListener);
		}
	}

	public void refreshTitle() {
		
	}
}
