/*
 * Shows the image file named by the FILE_NAME extra in a zoomable view, with a cancel button that
 * closes the screen. While the activity exists it registers a key listener with the CameraData
 * singleton: onCreate adds it and onDestroy removes it. getKeyListener creates the listener once
 * and returns that same object each time, so the removal targets the instance that was added.
 */
package com.talvatia.lite.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.KeyListener;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.TouchImageView;
import com.talvatia.lite.utils.Utils;

public class ZoomImageActivity extends ConnectActivity {

	protected KeyListener mKeyListener = null;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.zoom_image_activity);

		String photoFilePath = getIntent().getStringExtra("FILE_NAME");
		
		Bitmap bitmap = Utils.decodeFile(photoFilePath);		

		
		TouchImageView shownImage = (TouchImageView) findViewById(R.id.zoom_image_view);
		shownImage.setImageBitmap(bitmap);
		setKeyListener(true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setKeyListener(false);
	}	

	/**
	 * Only preview_cancel_button is handled; clicks on other views are ignored.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.preview_cancel_button) {
			this.finish();
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// Camera
	///////////////////////////////////////////////////////////////////////////////////		
		
	public void setKeyListener(boolean on) {
		KeyListener listener = getKeyListener();
		if(listener==null) return;
		if(on) {
			CameraData.getInstance().setKeyListener(listener);
		} else {
			CameraData.getInstance().removeKeyListener(listener);
		}
	} 
 
	public KeyListener getKeyListener() {
		if(mKeyListener==null) {
    		mKeyListener= new KeyListener() {

				@Override
				public boolean onKey(KEY_ID keyId, KEY_STATE state) {
					Log.v("PA", "onKey, keyId : " + keyId + ", state : " + state);
					
					SoundManager.playClick();
					return true;
				}};
    	}
		return mKeyListener;
	}	
	
	

}
