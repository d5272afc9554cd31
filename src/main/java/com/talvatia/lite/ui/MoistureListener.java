/*
 * Adapter for camera events where subclasses handle only moisture readings. onMoisture stays
 * abstract, and every other callback defined here returns false without acting. Unlike
 * KeyListener, shot and preview data also return false, and onIdle is not overridden here.
 */
package com.talvatia.lite.ui;

import com.talvatia.lite.base.ACameraListener;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.utils.Log;

public abstract class MoistureListener implements ACameraListener {

	@Override
	public boolean onPreviewReady() {
		// Ready and failed log the same text, so the log cannot tell them apart.
		Log.v("READY", "MoistureListener");
		return false;
	}

	@Override
	public boolean onPreviewFailed() {
		Log.v("READY", "MoistureListener");
		return false;
	}

	@Override
	public boolean onDisconnection() {
		return false;
	}

	@Override
	public boolean onConnection(CONNECTION_STATE state) {
		return false;
	}

	@Override
	public abstract boolean onMoisture(int moisture);
	
	@Override
	public boolean onKey(KEY_ID key_id, KEY_STATE key_state) {
		return false;
	}

	@Override
	public boolean onLenseDetect(String s) {
		return false;
	}

	@Override
	public boolean onShot(byte[] bytes) {
		return false;
	}

	@Override
	public boolean onPreview(byte[] bytes) {
		return false;
	}

	@Override
	public boolean onMessageReceived(String s) {
		return false;
	}
}
