/*
 * Answers the status-request broadcast with a status response broadcast. The response carries
 * deviceConn and mode as "1" when the camera is in the Wi-Fi connection state, plus the current
 * device serial as deviceId; otherwise both are "0". Other actions are logged and ignored.
 */
package com.talvatia.lite.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.pc.LiteCamera;

public class DinoReceiver extends BroadcastReceiver {
	private final static String TAG = "DINO";
	
	@Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();
		// Built for every action but sent only for the status request.
		Intent viewIntent = new Intent();
		
		Log.v( TAG, "receive? action : " + action );
		
		// 장치 연결 상태 요청에 응답
		if( "com.talvatia.service.req.status".equals( action ) ) {
			viewIntent.setAction( "com.dinnoplus.service.res.status" );
			viewIntent.addCategory( Intent.CATEGORY_DEFAULT );
			viewIntent.setType( "text/plain" );
			
			boolean isConnectionDevice = true;
			// Only the Wi-Fi connection state counts as connected; every other state reports "0".
			if( LiteCamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI ) {
				isConnectionDevice = false;
			}
			viewIntent.putExtra( "deviceConn", isConnectionDevice ? "1" : "0" );
			
			if( isConnectionDevice ) {
				viewIntent.putExtra( "deviceId", LitePreference.getCurrentDevice( context ).getSerial() );
				viewIntent.putExtra( "mode", "1" );
				
				context.sendBroadcast( viewIntent );
			}
			else {
				viewIntent.putExtra( "mode", "0" );
				context.sendBroadcast( viewIntent );
				
				Log.v( TAG, "return broadcast" );
			}
		}
	}
}
