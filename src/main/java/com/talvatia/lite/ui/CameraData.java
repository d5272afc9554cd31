/*
 * Holds app-wide camera and UI state in one lazily created shared instance, and wraps preview
 * start and stop around the current LiteCamera. Screens set flags for preview, hydration,
 * result-view and connect-scenario state, and isKeyEnable combines four of them to decide whether
 * key input is allowed. Listeners sit in three places: a root listener, a current listener, and a
 * list of key listeners with the newest first. The preview and hydration flags are static fields,
 * while the rest live on the single instance. Several setters and both preview methods also update
 * a shared camera-in-use flag, so the most recent of those calls decides its value.
 */
package com.talvatia.lite.ui;

import com.talvatia.lite.base.ACameraListener;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.utils.Log;

import java.util.ArrayList;

public class CameraData {

	/**
	 * Created on the first getInstance call and then returned to every later caller.
	 */
	private static CameraData mInstance = null;	
	private LiteCamera camera;
	/**
	 * Static, so getInstance resets it to false only when it first builds the instance;
	 * setPreviewVisible, startPreview and stopPreview all write it.
	 */
	private static Boolean previewVisible = false;
	/**
	 * Static like previewVisible; the instance method setHydrationDiagnosising writes the class
	 * field.
	 */
	private static Boolean hydrationDiagnosising = false;
	private final String TAG = this.getClass().getSimpleName();
	
	private ACameraListener mRootListener = null;
	private ACameraListener mCameraListener = null;
	/**
	 * Newest listener first, because setKeyListener inserts at index 0; the same listener may
	 * appear more than once.
	 */
	private ArrayList<ACameraListener> mKeyListeners = new ArrayList<ACameraListener>();
	
	private boolean mIsConnectScenario = false;
	private boolean mIsResultView = false;
	
	private boolean mIsHistoryMode = false;
	private boolean hydrationCancel = false;
	private String mCameraVersion = null;
	private String mLenseInfo = "NONE";
	/**
	 * Written by setPreviewVisible, startPreview, stopPreview, setHydrationCancel (inverted) and
	 * setIsPrevCameraUsing, so whichever of these ran last sets it.
	 */
	private boolean mIsPrevCameraUsing = false;
	private boolean mIsDialog = false;
	
	/**
	 * True only when all four flags are false; an open preview alone, for example, makes it return
	 * false. Each flag is logged under the KEY tag first.
	 */
	public boolean isKeyEnable(){
		Log.v("KEY","isHydrationDiagnosising() : " + isHydrationDiagnosising());
		Log.v("KEY","isPreviewVisible() : " + isPreviewVisible());
		Log.v("KEY","isResultView() : " + isResultView());
		Log.v("KEY","isConnectScenario() : " + isConnectScenario());		
		return !isHydrationDiagnosising() 
				&& !isPreviewVisible()
				&& !isResultView()
				&& !isConnectScenario();
	}

	public boolean isConnectScenario() {
		return mIsConnectScenario;
	}

	public void setConnectScenario(boolean mIsConnectScenario) {
		this.mIsConnectScenario = mIsConnectScenario;
	}
	
	public boolean isResultView() {
		return mIsResultView;
	}

	public void setResultView(boolean mIsResultView) {
		this.mIsResultView = mIsResultView;
	}

	public boolean isHydrationDiagnosising() {
		return hydrationDiagnosising;
	}

	public void setHydrationDiagnosising(boolean hydrationDiagnosising) {
		CameraData.hydrationDiagnosising = hydrationDiagnosising;
	}

	public static CameraData getInstance() {
		if (mInstance == null) {
			mInstance = new CameraData();
			previewVisible = false;
			hydrationDiagnosising = false;
		}
		return mInstance;
	}

	public void setCameraListenerRoot(ACameraListener cameraListener) {
		mRootListener = cameraListener;
	}

	public ACameraListener getCameraRootListener() {
		return mRootListener;
	}

	public void setCameraListener(ACameraListener cameraListener) {
		Log.v("AP","setCameraListener, instance : " + cameraListener);
		mCameraListener = cameraListener;
	}
	
	public ACameraListener getCameraListener(){
		return mCameraListener;
	}
	
	/**
	 * Pushes to the front, so iterating getKeyListeners visits the most recently added listener
	 * first.
	 */
	public void setKeyListener(ACameraListener cameraListener) {
		mKeyListeners.add(0, cameraListener);
	}
	
	/**
	 * Removes only the first matching entry by equals; a listener added twice is still present
	 * once afterwards.
	 */
	public void removeKeyListener(ACameraListener cameraListener) {
		if (!mKeyListeners.contains(cameraListener)) return;
		mKeyListeners.remove(cameraListener);
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it alter the registered
	 * listeners.
	 */
	public ArrayList<ACameraListener> getKeyListeners() {
		return mKeyListeners;
	}
	
	public LiteCamera getCameraInstance() {
		return camera;
	}

	public void setCameraInstance(LiteCamera camera) {
		this.camera = camera;
	}
	
	public boolean isPreviewVisible() {
		return previewVisible;
	}

	public void setPreviewVisible(boolean previewVisible) {
		CameraData.previewVisible = previewVisible;
		mIsPrevCameraUsing = previewVisible;
	}
	
	/**
	 * Same value as isPreviewVisible, returned as the boxed Boolean field.
	 */
	public Boolean previewVisibleProperty() {
		return previewVisible;
	}

	/**
	 * With a camera set, blocks the caller for about 300 ms: wait 150 ms, pass led to turnLED,
	 * wait 150 ms, start the preview. Both flags become true even when no camera is set.
	 */
	public void startPreview(int led) {

		Log.i(TAG, "startPreview, led : " + led);
		
		if (camera != null) {
			
			try { Thread.sleep(150L); } catch (Exception e) { e.printStackTrace(); }
			camera.turnLED(led);
			
			try { Thread.sleep(150L); } catch (Exception e) { e.printStackTrace(); }
			camera.startPreview();
			
		}
		previewVisible = true;
		mIsPrevCameraUsing = true;
	}

	/**
	 * Reverse of startPreview: stops the preview before turning the LED off, each after a 150 ms
	 * pause; both flags are cleared even with no camera.
	 */
	public void stopPreview() {

		if (camera != null) {
			
			try { Thread.sleep(150L); } catch (Exception e) { e.printStackTrace(); }
			camera.stopPreview();
			
			try { Thread.sleep(150L); } catch (Exception e) { e.printStackTrace(); }
			camera.turnOffLED();
		}
		previewVisible = false;
		mIsPrevCameraUsing = false;
		
	}

	public void setHistoryMode(boolean isHistoryMode) {
		mIsHistoryMode = isHistoryMode;
	}

	public boolean isHistoryMode() {
		return mIsHistoryMode;
	}

	public boolean isHydrationCancel() {
		return hydrationCancel;
	}

	/**
	 * Also sets the camera-in-use flag to the opposite value, so cancelling marks the camera as
	 * not in use.
	 */
	public void setHydrationCancel(boolean hydrationCancel) {
		mIsPrevCameraUsing = !hydrationCancel;
		this.hydrationCancel = hydrationCancel;
	}

	public boolean hydrationCancelProperty() {
		return hydrationCancel;
	}

	public String getLenseInfo() {
		return mLenseInfo;
	}

	public void setLenseInfo(String mLenseInfo) {
		this.mLenseInfo = mLenseInfo;
	}

	public void setCameraVersion(String version) {
		mCameraVersion = version;
	}

	public String getCameraVersion() {
		return mCameraVersion;
	}

	/**
	 * Needs a camera stored through setCameraInstance; with none, the chained call throws
	 * NullPointerException.
	 */
	public boolean isPingProcessRunning(){
		return mInstance.getCameraInstance().isPingRunning();
	}
	
	/**
	 * Like isPingProcessRunning, this dereferences the stored camera and throws
	 * NullPointerException when none is set.
	 */
	public CONNECTION_STATE getPrevConnectionState(){
		return camera.getPrevConnectionState();
	}

	public boolean isPrevCameraUsing() {
		return mIsPrevCameraUsing;
	}

	public void setIsPrevCameraUsing(boolean isPrevCameraUsing) {
		mIsPrevCameraUsing = isPrevCameraUsing;
	}
	
	public void setIsDialog(boolean isDialog){
		mIsDialog = isDialog;
	}
	
	public boolean isDialog(){
		return mIsDialog;
	}
	
	public double getHair202ThicknessRatio() {
		return hair202ThicknessRatio;
	}

	public void setHair202ThicknessRatio(double hair202ThicknessRatio) {
		this.hair202ThicknessRatio = hair202ThicknessRatio;
	}

	public double getHair203ThicknessRatio() {
		return hair203ThicknessRatio;
	}

	public void setHair203ThicknessRatio(double hair203ThicknessRatio) {
		this.hair203ThicknessRatio = hair203ThicknessRatio;
	}

	/**
	 * Both ratios stay 0.0 until a caller stores one through the setters above.
	 */
	private double hair202ThicknessRatio = 0.0;
	private double hair203ThicknessRatio = 0.0;
	
}
