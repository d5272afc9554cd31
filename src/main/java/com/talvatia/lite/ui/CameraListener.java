/*
 * Gives ACameraListener a base class in which each callback overridden here, except onPreview and
 * onShot, returns false by default, so a subclass must implement those two and overrides the rest
 * only when needed.
 */
package com.talvatia.lite.ui;

import com.talvatia.lite.base.ACameraListener;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;

public abstract class CameraListener implements ACameraListener{

	@Override
	public boolean onConnection(CONNECTION_STATE state) {
		return false;
	}

	@Override
	public boolean onDisconnection() {
		return false;
	}

	/**
	 * Left abstract so every concrete listener must handle preview frames and shots as raw byte
	 * arrays.
	 */
	@Override
	public abstract boolean onPreview(byte[] data);
	
	@Override
	public abstract boolean onShot(byte[] data);
	
	@Override
	public boolean onIdle(int battery) {
		return false;
	}

	@Override
	public boolean onKey(KEY_ID id, KEY_STATE state) {
		return false;
	}

	@Override
	public boolean onLenseDetect(String lenseInfo) {
		return false;
	}

	@Override
	public boolean onMoisture(int raw) {
		return false;
	}

}
