/*
 * Adapter for camera events where subclasses handle only key presses. onKey stays abstract. The
 * other callbacks do nothing but return false, except onShot and onPreview, which return true.
 * Frag.setKeyListener adds and removes instances of it on the CameraData singleton.
 */
package com.talvatia.lite.ui;

import com.talvatia.lite.base.ACameraListener;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.utils.Log;

public abstract class KeyListener implements ACameraListener {
	@Override
	public boolean onPreviewReady() {
		// Both preview callbacks log the same tag and text, so the log alone does not show which
		// one fired.
		Log.v("READY", "KeyListener");
		return false;
	}

	@Override
	public boolean onPreviewFailed() {
		Log.v("READY", "KeyListener");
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
	public abstract boolean onKey(KEY_ID key_id, KEY_STATE key_state);

	@Override
	public boolean onLenseDetect(String lenceID) {
		return false;
	}

	@Override
	public boolean onShot(byte[] shot) {
		return true;
	}

	@Override
	public boolean onPreview(byte[] preview) {
		return true;
	}

	@Override
	public boolean onMessageReceived(String msg) {
		Log.v("READY", "onMessageReceived");
		return false;
	}

	@Override
	public boolean onMoisture(int moisture) {
		return false;
	}

	@Override
	public boolean onIdle(int idleState) {
		return false;
	}
}
