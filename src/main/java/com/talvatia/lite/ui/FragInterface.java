/*
 * Declares the same eleven members Frag exposes: activity access, lifecycle hooks, broadcast
 * actions and receiver, key-listener toggling, diagnosis notice and title refresh.
 */
package com.talvatia.lite.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface FragInterface {
	public Activity getActivity();
	
	public String getString(int resId);

	public void onResume();
	
	public void onPause();

	public void notifyDiagnosis();

	public KeyListener getKeyListener();

	public String[] registBroadcastList();

	public void onReceive(Context context, Intent intent);

	public void setKeyListener(boolean state);

	public void refreshTitle();

	boolean isResumed();
}
