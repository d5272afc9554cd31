/*
 * Shows a skin or hair camera screen that takes photos and lays them out in one, two or four
 * panes. The photos come either from an external camera streamed through CameraData or, when the
 * selected running item has LED index 0, from the device's own camera. A pane click, the camera
 * key or a tap on the web view calls startPreview, which fixes the target pane in mJpegLayout and
 * the retake slot in mIndex. It then either attaches a Preview surface or asks CameraData to
 * stream. Shots return through onShot, which saves a 640x480 image, records its path in
 * mTakenFiles and repaints the current mode with initView. stopPreview restores the controls, and
 * the save button merges the pane images with the PaintLayout drawing into one snapshot file.
 */
package com.talvatia.lite.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.talvatia.lite.base.ACamera;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CameraListener;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.KeyListener;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.MjpegView;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;
import com.talvatia.paint.PaintLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

/**
 * Registered as the click listener for the LED picker, the preview cancel button, the save button
 * and every pane, all of which are dispatched by view id in onClick.
 */
public class ViewActivity extends ConnectActivity implements View.OnClickListener {
	
	private static final String TAG = "ViewActivity";
	private static final int RESULT_FOR_ZOOM = 0;
	/**
	 * Paths of saved shots in the order they were taken. A retake replaces its entry in place, so
	 * the position of a path decides its pane through i % n + 1 in decodeByIndex and in
	 * getCurrentMjpegView.
	 */
	private ArrayList<String> mTakenFiles = new ArrayList<String>();
	/**
	 * Set when an action found the camera neither on WIFI nor on USB and sent a ping. The WIFI
	 * branch of the connection callback then starts the preview once and clears the flag.
	 */
	private boolean isCameraPreviewRequest = false;
	
	/**
	 * Measurement choices built by initRunningItems. mCurrentRunningItemIndex selects the active
	 * one and is kept inside the list by the wrap-around in setRunningItemIndex.
	 */
	protected ArrayList<RunningItem> mRunningItems = new ArrayList<>();
	protected int mCurrentRunningItemIndex = 0;

	/**
	 * The three mode layouts are inflated once in onWindowFocusChanged, and mView4 only when the
	 * device is not a phone. The mode checks throughout compare mViewModesCover.getChildAt(0) with
	 * these fields by identity.
	 */
	private View mView1 = null;
	private View mView2 = null;
	private View mView4 = null;
	private RelativeLayout mViewModesCover = null;
	private int mViewModeCoverHeight = 0;

	/**
	 * One measurement choice. ledIndex is what getLED passes to the camera, and 0 selects the
	 * device-camera path. imageFileModeName goes into saved file names, and displayResId is the
	 * label shown on the LED button.
	 */
	public class RunningItem {
		public int displayResId;
		public String modeName;
		public String imageFileModeName;
		public int ledIndex;
		
		public RunningItem(int displayResId, int ledIndex, String modeName, String imageFileModeName) {
			this.displayResId = displayResId;
			this.ledIndex = ledIndex;
			this.modeName = modeName;
			this.imageFileModeName = imageFileModeName;
		}
		
		@Override
		public String toString() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("displayResId", displayResId);
				if(!TextUtils.isEmpty(modeName)) {
					jsonObject.put("modeName", modeName);
				}
				if(!TextUtils.isEmpty(imageFileModeName)) {
					jsonObject.put("imageFileModeName", imageFileModeName);
				}
				jsonObject.put("ledIndex", ledIndex);
			} catch(Exception e) {
				e.printStackTrace();
			}
			return jsonObject.toString();
		}
	}

	/**
	 * Offsets that centre a 480x640 crop inside the device camera's preview frame. They are set in
	 * surfaceCreated and read by the frame callback and takeShot1x. For example, a 1280x720
	 * preview gives (1280-480)/2 = 400 and (720-640)/2 = 40.
	 */
	protected int mMarginWidth = 0;
	protected int mMarginHeight = 0;

	/**
	 * Lets callers arm or clear the pending start that the WIFI connection callback acts on.
	 */
	protected void setIsCameraPreviewRequest(boolean isCameraPreviewRequest) {
		this.isCameraPreviewRequest = isCameraPreviewRequest;
	}

	protected Preview getPreview() {
		return mPreview;
	}
	
	/**
	 * Surface for the device camera. It opens the camera at mCameraIndex when its surface is
	 * created and releases it when the surface is destroyed. On phones it is shrunk to 1x1, and
	 * the frame callback paints rotated crops into mPreviewCover instead.
	 */
	class Preview extends SurfaceView implements SurfaceHolder.Callback {
        
    	Camera mCamera;
        SurfaceHolder mHolder;
    	Bitmap mBitmap = null;
    	int mPreviewFormat = 0;
    	int mWidth = 0;
    	int mHeight = 0;
    	
    	private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
			
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				Log.v("FRAME","data : " + data);
				
				Utils.setTime(0);
				
				// Parameters are read on every frame, so the current preview size and format are
				// always the ones used for the crop.
				Camera.Parameters as = camera.getParameters();
				int width = as.getPreviewSize().width;
                int height = as.getPreviewSize().height;
                
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(mCameraIndex, cameraInfo);
                // Front-facing cameras are treated as mirrored. That choice sets the rotation
                // below and whether the image is flipped.
                boolean mirror = (cameraInfo.facing==Camera.CameraInfo.CAMERA_FACING_FRONT);
                
                // The crop is taller than it is wide, so it is turned 90 degrees for a back camera
                // and 270 for a front camera to match the sensor orientation.
                int rotation = 90;
                if(mirror) {
                	rotation = 270;
                }
                // YuvImage accepts only NV21 or YUY2 data, so the preview format chosen by
                // Utils.setCameraParams must be one of those.
                final YuvImage image = new YuvImage(data, as.getPreviewFormat(), width, height, null); // 화면 픽셀구조를 변환한다.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Compresses only the centred 480-wide by 640-tall window at JPEG quality 50.
                // compressToJpeg rejects a rectangle outside the frame, so the preview size must
                // be at least 480x640.
                image.compressToJpeg(new Rect(mMarginWidth, mMarginHeight, mMarginWidth + 480, mMarginHeight + 640), 50, out);
                
                byte[] temp = out.toByteArray();

                Bitmap image2 = Utils.decodeByteArray(temp, 0, temp.length);	// 압축한 데이터를 bitmap으로 생성한다.
                // The image is flipped as well as rotated only on a phone using a front camera.
                image2 = Utils.rotate(image2, rotation, ConnectActivity.isPhone(getActivity()) && mirror);
                
                mPreviewCover.setImageBitmap(image2);
                Utils.setTime(1);
			}
		};
    	
        /**
         * mBitmap is created here at 640x480 and recycled when the surface is destroyed.
         */
        Preview(Context context) {
            super(context);
            mHolder = getHolder();
            mHolder.addCallback(this);
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mBitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
        }
       
        public  Camera getCamera(){
            return mCamera;
        }
       
        /**
         * setPreviewDisplay must run before the preview starts in surfaceChanged. On IOException
         * the camera is released and nulled, which is what the getCamera() null checks in
         * takeShot1x rely on.
         */
        public void surfaceCreated(SurfaceHolder holder) {
        	mCamera = Camera.open(mCameraIndex);
            try {
            	mCamera.setPreviewDisplay(holder);
    			Camera.Parameters as = Utils.setCameraParams(getActivity(), mCamera, mCameraIndex);
    			
    			// The margins come from the preview size that Utils.setCameraParams actually
    			// applied, not from the requested size.
    			mMarginWidth = (as.getPreviewSize().width - 480) / 2;
    			mMarginHeight = (as.getPreviewSize().height - 640) / 2;
            } catch (IOException e) {
                mCamera.release();
                mCamera = null;
            }
        }

		/**
		 * Runs when the surface is removed from the window, which stopPreview triggers by clearing
		 * the camera container. That is how the device camera gets released.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.v("GG","destroy?");
			CameraData.getInstance().setPreviewVisible(false);
			
            // The callback is detached before stopping and releasing, so no frame is delivered to
            // a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            
            try{
            	// The recycle is wrapped so that a failure here cannot stop the rest of the
            	// teardown.
            	mBitmap.recycle();
            	mBitmap = null;
            } catch(Exception e) {
            	
            }
		}

		/**
		 * Marks the preview visible and attaches the frame callback only on phones, where the
		 * surface itself is 1x1 and the cover view shows the picture.
		 */
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			 CameraData.getInstance().setPreviewVisible(true);
			if(ConnectActivity.isPhone(getActivity())) {
				mCamera.setPreviewCallback(mPreviewCallback);
			}
	         mCamera.startPreview();
		}
    }
    
    /**
     * Picks the pane that a preview or shot should use. With a null fileName (a new shot) it
     * returns the first pane whose shot image has an empty tag. When every pane is filled it
     * cycles by count: in two-pane mode with 3 files, 3 % 2 + 1 gives view_2_2. It returns null if
     * the cover holds none of the three modes.
     */
    protected RelativeLayout getCurrentMjpegView(String fileName) {
    	View viewModesCoverChild = mViewModesCover.getChildAt(0);
		RelativeLayout result = null;
		// 비어있는 곳부터 들어가야 함
		int size = mTakenFiles.size();	// 1, 2, 3....
		
		if(fileName == null) {
			if(viewModesCoverChild == mView1) {
				result = (RelativeLayout)mView1;
			} else if(viewModesCoverChild == mView2) {
				View shotImage1 = mView2.findViewById(R.id.view_2_1).findViewById(getShotResId());
				View shotImage2 = mView2.findViewById(R.id.view_2_2).findViewById(getShotResId());
				String tag1 = (String)shotImage1.getTag();
				String tag2 = (String)shotImage2.getTag();
				
				if(TextUtils.isEmpty(tag1)) {
					result = (RelativeLayout)mView2.findViewById(R.id.view_2_1);
				} else if(TextUtils.isEmpty(tag2)) {
					result = (RelativeLayout)mView2.findViewById(R.id.view_2_2);
				} else {
					// The id is looked up by name because the pane number is computed at run time.
					String gress = "view_2_" + ((size % 2) + 1);
					result = (RelativeLayout)mView2.findViewById(getResources().getIdentifier(gress, "id", getPackageName()));
				}
			} else if(viewModesCoverChild == mView4) {
				View shotImage1 = mView4.findViewById(R.id.view_4_1).findViewById(getShotResId());
				View shotImage2 = mView4.findViewById(R.id.view_4_2).findViewById(getShotResId());
				View shotImage3 = mView4.findViewById(R.id.view_4_3).findViewById(getShotResId());
				View shotImage4 = mView4.findViewById(R.id.view_4_4).findViewById(getShotResId());
				String tag1 = (String)shotImage1.getTag();
				String tag2 = (String)shotImage2.getTag();
				String tag3 = (String)shotImage3.getTag();
				String tag4 = (String)shotImage4.getTag();
				
				if(TextUtils.isEmpty(tag1)) {
					result = (RelativeLayout)mView4.findViewById(R.id.view_4_1);
				} else if(TextUtils.isEmpty(tag2)) {
					result = (RelativeLayout)mView4.findViewById(R.id.view_4_2);
				} else if(TextUtils.isEmpty(tag3)) {
					result = (RelativeLayout)mView4.findViewById(R.id.view_4_3);
				} else if(TextUtils.isEmpty(tag4)) {
					result = (RelativeLayout)mView4.findViewById(R.id.view_4_4);
				} else {
					String gress = "view_4_" + ((size % 4) + 1);
					result = (RelativeLayout)mView4.findViewById(getResources().getIdentifier(gress, "id", getPackageName()));
				}
			}
		} else {	// 편집
			if(viewModesCoverChild == mView1) {
				result = (RelativeLayout)mView1;
			} else if(viewModesCoverChild == mView2) {
				View shotImage2 = mView2.findViewById(R.id.view_2_2).findViewById(getShotResId());
				String tag2 = (String)shotImage2.getTag();
				if(fileName.equals(tag2)) {
					result = (RelativeLayout)mView2.findViewById(R.id.view_2_2);
				} else {
					result = (RelativeLayout)mView2.findViewById(R.id.view_2_1);
				}
			} else if(viewModesCoverChild == mView4) {
				View shotImage2 = mView4.findViewById(R.id.view_4_2).findViewById(getShotResId());
				View shotImage3 = mView4.findViewById(R.id.view_4_3).findViewById(getShotResId());
				View shotImage4 = mView4.findViewById(R.id.view_4_4).findViewById(getShotResId());
				String tag2 = (String)shotImage2.getTag();
				String tag3 = (String)shotImage3.getTag();
				String tag4 = (String)shotImage4.getTag();
				
				if(fileName.equals(tag2)) {
					result = (RelativeLayout)mView4.findViewById(R.id.view_4_2);
				} else if(fileName.equals(tag3)) {
					result = (RelativeLayout)mView4.findViewById(R.id.view_4_3);
				} else if(fileName.equals(tag4)) {
					result = (RelativeLayout)mView4.findViewById(R.id.view_4_4);
				} else {
					result = (RelativeLayout)mView4.findViewById(R.id.view_4_1);
				}
			}
		}
		return result;
    }
    
    /**
     * mPreview and mPreviewCover are created fresh for each device-camera preview and dropped when
     * stopPreview clears the container.
     */
    private Preview mPreview = null;
	private ImageView mPreviewCover = null;

    /**
     * isHairLossPreview blocks a second startPreview while a surface is attached. isHairLossShot
     * blocks overlapping takePicture calls until the picture callback has run.
     */
    private boolean isHairLossPreview = false;
    private boolean isHairLossShot = false;

    /**
     * True only for an item with LED 0. Among the items built here that is the first hair item,
     * since the skin items use LEDs 2 to 7.
     */
    protected boolean isHairLoss() {
    	RunningItem item = getCurrentRunningItem();
    	return (item != null && item.ledIndex == 0);
    }
    
    protected void startPreview(String fileName) {
    	// indexOf gives -1 for a null or unknown name, which makes onShot append the new file. Any
    	// other value makes onShot replace that entry. mJpegLayout is fixed here so that every
    	// later callback draws into the same pane.
    	mIndex = mTakenFiles.indexOf(fileName);
    	mJpegLayout = getCurrentMjpegView(fileName);
    	
    	
    	if(isHairLoss()) {
    		// A shot in progress or an existing device-camera preview makes this a no-op.
    		if(isHairLossShot) {
    			return;
    		}
    		if(isHairLossPreview) {
    			return;
    		}
    		isHairLossPreview = true;
			// On phones the real surface is 1x1, and a full-size black ImageView is layered on top
			// to show the processed frames. The surface is added first so the cover sits above it
			// in the FrameLayout.
			FrameLayout cameraImageNative = (FrameLayout)mJpegLayout.findViewById(R.id.camera_image_native);
			cameraImageNative.setVisibility(View.VISIBLE);
			mPreview = new Preview(getActivity());
			if(ConnectActivity.isPhone(getActivity())) {
				FrameLayout.LayoutParams cameraImageNativeParams = new FrameLayout.LayoutParams(1, 1);
				mPreview.setLayoutParams(cameraImageNativeParams);
				mPreviewCover = new ImageView(getActivity());
				cameraImageNativeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				mPreviewCover.setLayoutParams(cameraImageNativeParams);
				mPreviewCover.setBackgroundColor(0xff000000);
				
			}
			cameraImageNative.addView(mPreview);
			if(ConnectActivity.isPhone(getActivity())) {
				cameraImageNative.addView(mPreviewCover);
			}
			
			View preview_camera_switching = mJpegLayout.findViewById(R.id.preview_camera_switching);
			// Moves to the next camera, wrapping at getNumberOfCameras(); with 2 cameras, index 1
			// becomes 2 and then 0. stopPreview tears down the surface, which releases the camera.
			// onCameraKey then starts a new preview with the new index because the preview is no
			// longer visible.
			preview_camera_switching.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCameraIndex++;
					if(mCameraIndex >= Camera.getNumberOfCameras()) {
						mCameraIndex = 0;
					}
					stopPreview(false);
					onCameraKey();
				}
			});
			preview_camera_switching.setVisibility(View.VISIBLE);
			
			// The visible flag is set before the surface callbacks run. onPreviewReady is called
			// directly because no external camera callback reports readiness on this path.
			CameraData.getInstance().setPreviewVisible(true);
			onPreviewReady();
			
    		
    	} else {
    		// The external camera is not started when Utils reports that the attached lens does
    		// not fit the selected LED.
    		if(!Utils.isCompatibleLense(getLED(), CameraData.getInstance().getLenseInfo())) {
    			Utils.showMessageDialog(this, getString(R.string.JPMUncompatibleLense));
    			return;
    		}
			// The runnable given to the progress timer calls stopPreview. Both onPreviewReady and
			// stopPreview stop that timer.
			CameraData.getInstance().startPreview(getLED());
			Utils.startProgressTimer(this, new Runnable() {
	    		
	    		@Override
	    		public void run() {
	    			stopPreview(false);
	    		}
	    	});
    	}
    }
    
	protected int getCameraIndex() {
		return mCameraIndex;
	}
	
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	// Lists every running item's label, and picking one calls setRunningItemIndex, which also
    	// relabels this button.
    	case R.id.btn_viewer_led: {
    		
    		String[] displayNameArray = getDisplayNameArray();
    		AlertDialog ledDialog = new AlertDialog.Builder(this).setItems(displayNameArray, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					
					setRunningItemIndex(which);
					
				}
			}).create();
    		AramDialog.getInstance().showDialog(ledDialog);

    		break;
    	}
    	case R.id.preview_cancel_button:
    		stopPreview(false);
    		
    		
    		break;
    	// Returns quietly when the drawing layer yields no capture. Otherwise the canvas size
    	// follows the mode: 640x480, createView2Bitmap's size, or 1280x960, with each pane filling
    	// one 640x480 cell.
    	case R.id.save: {
    		PaintLayout paintLayout = (PaintLayout)findViewById(R.id.paint_layout);
    		Bitmap palette = paintLayout.getCaptureBitmap();
    		if(palette == null) {
    			return;
    		}
    		View viewModesCoverChild = mViewModesCover.getChildAt(0);
    		
    		Bitmap bitmap = null;
    		Canvas canvas = null;
    		
    	    if (viewModesCoverChild == mView1) {
    	    	View v1 = mView1.findViewById(getShotResId());
    	    	String tag = (String)v1.getTag();
    			bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
    			canvas = new Canvas(bitmap);
    			
    			saveView1(canvas, tag);
    	    } else if(viewModesCoverChild == mView2) {
    	    	View v1 = mView2.findViewById(R.id.view_2_1).findViewById(getShotResId());
    	    	View v2 = mView2.findViewById(R.id.view_2_2).findViewById(getShotResId());
    	    	String tag1 = (String)v1.getTag();
    	    	String tag2 = (String)v2.getTag();
    	    	bitmap = createView2Bitmap();
    	    	canvas = new Canvas(bitmap);
    	    	saveView2(canvas, tag1, tag2);
    	    } else if(viewModesCoverChild == mView4) {
    	    	View v1 = mView4.findViewById(R.id.view_4_1).findViewById(getShotResId());
    	    	View v2 = mView4.findViewById(R.id.view_4_2).findViewById(getShotResId());
    	    	View v3 = mView4.findViewById(R.id.view_4_3).findViewById(getShotResId());
    	    	View v4 = mView4.findViewById(R.id.view_4_4).findViewById(getShotResId());
    	    	String tag1 = (String)v1.getTag();
    	    	String tag2 = (String)v2.getTag();
    	    	String tag3 = (String)v3.getTag();
    	    	String tag4 = (String)v4.getTag();
    			bitmap = Bitmap.createBitmap(1280, 960, Bitmap.Config.RGB_565);
    			canvas = new Canvas(bitmap);
				saveView4(canvas, tag1, tag2, tag3, tag4);
    	    }
    		
    		// The drawing is scaled to the whole canvas and drawn last, so the strokes lie over
    		// every pane in the saved image.
    		drawToCanvasIfNotNull(canvas, Bitmap.createScaledBitmap(palette, canvas.getWidth(), canvas.getHeight(), false), 0, 0);
    		
    		try {
    			// Writes into the Snapshot folder at full quality, then runs a media scan and
    			// posts the notification. Any exception is shown as a toast instead of being
    			// thrown.
    			File file = getViewParentFolder(true);
    			
    			
    			
    			String saveFileName = getCaptureDefaultFileName();
    			file = new File(file, saveFileName);
    			FileOutputStream stream = new FileOutputStream(file);
    			bitmap.compress(Utils.getCompressFormat(), 100, stream);
    			stream.flush();
    			stream.close();
    			
    			bitmap.recycle();
    			
    			MediaScannerConnection.scanFile(ViewActivity.this, new String[] { file.getPath() }, new String[] { "image/jpeg" }, null);
    			
    			setNotification(file.toString() + " " + getString(R.string.SaveComplete), file.toString());
    		} catch (Exception e) {
    			e.printStackTrace();
    			Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
    		}
    		break;
    	}
    	// Pane clicks first require the camera to be on WIFI or USB. Otherwise a ping is sent and
    	// the start is deferred through isCameraPreviewRequest, or a disconnect dialog is shown if
    	// a ping is already running.
    	case R.id.view_1:
    	case R.id.view_2_1:
    	case R.id.view_2_2:
    	case R.id.view_4_1:
    	case R.id.view_4_2:
    	case R.id.view_4_3:
    	case R.id.view_4_4: {
    		if(Utils.isNowWaitingCamResolution()) {
				return;
			}
			if(ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI
					&& ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
				if(!CameraData.getInstance().isPingProcessRunning()) {
					LiteCamera cameraInstance = CameraData.getInstance().getCameraInstance();
					if(cameraInstance != null) {
						cameraInstance.makeCameraPing();	// 캠과 연결이 안되어있다면 Ping을 쏨.
					}
					isCameraPreviewRequest = true;
				} else {
					Utils.showDisconnectDialog(this);
				}
				return;
			}
			// The shot image inside the clicked pane supplies the tag that tells whether the pane
			// already holds a file.
			View shotImage = findViewById(v.getId()).findViewById(getShotResId());
			String tag = (String)shotImage.getTag();
			
			// While previewing, a click takes the picture. Otherwise only an empty pane starts a
			// preview, and filled panes are retaken through the long-press menu.
			if(CameraData.getInstance().isPreviewVisible()) {
				if(isHairLoss()) {
					takeShot1x(true);
				} else {
					CameraData.getInstance().getCameraInstance().takeShot(true);
				}
			} else if(TextUtils.isEmpty(tag)) {
				startPreview(null);
			}
			
    		break;
    	}
    	
    	}
    }

    /**
     * Two 640x480 cells side by side. The method is overridable so that subclasses can lay out the
     * two-pane save differently.
     */
    protected Bitmap createView2Bitmap() {
    	return Bitmap.createBitmap(1280, 480, Bitmap.Config.RGB_565);
    }
    
    /**
     * A path that cannot be decoded is drawn as the default image by drawToCanvasIfNotNull.
     */
    protected void saveView1(Canvas canvas, String fake1_1_1) {
		drawToCanvasIfNotNull(canvas, Utils.decodeFile(fake1_1_1), 0, 0);
    }
    
    /**
     * The grid positions (0,0) and (1,0) become x offsets 0 and 640.
     */
    protected void saveView2(Canvas canvas, String fake1_2_1, String fake1_2_2) {
		drawToCanvasIfNotNull(canvas, Utils.decodeFile(fake1_2_1), 0, 0);
		drawToCanvasIfNotNull(canvas, Utils.decodeFile(fake1_2_2), 1, 0);
    }
    
    /**
     * The 2x2 grid puts cell (1,1) at pixel 640,480 on the 1280x960 canvas.
     */
    protected void saveView4(Canvas canvas, String fake1_4_1, String fake1_4_2, String fake1_4_3, String fake1_4_4) {
		drawToCanvasIfNotNull(canvas, Utils.decodeFile(fake1_4_1), 0, 0);
		drawToCanvasIfNotNull(canvas, Utils.decodeFile(fake1_4_2), 1, 0);
		drawToCanvasIfNotNull(canvas, Utils.decodeFile(fake1_4_3), 0, 1);
		drawToCanvasIfNotNull(canvas, Utils.decodeFile(fake1_4_4), 1, 1);
    }
    
    /**
     * Builds the snapshot name from the running-type prefix, the pane count of the current mode
     * and a second-resolution timestamp. For example, hair in two-pane mode gives
     * HAIRVIEW_II_Split2_ followed by the stamp and .png. Any other running type gets no prefix.
     */
    private String getCaptureDefaultFileName() {
    	View viewModesCoverChild = mViewModesCover.getChildAt(0);
    	StringBuilder sb = new StringBuilder();
    	switch(getRunningType(this)) {
		case 0:
			sb.append("SKINVIEW_Split");
			break;
		case 1:
			sb.append("HAIRVIEW_II_Split");
			break;
		}
    	if(viewModesCoverChild == mView1) {
    		sb.append(1);
    	} else if(viewModesCoverChild == mView2) {
    		sb.append(2);
    	} else if(viewModesCoverChild == mView4) {
    		sb.append(4);
    	}
    	sb.append("_");
		sb.append(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis())));
		sb.append(".png");
		return sb.toString();
    }
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
    	// While the camera resolution is being awaited, every touch is swallowed.
    	if(Utils.isNowWaitingCamResolution()) {
			return true;
		}
    	// During a preview only an ACTION_UP inside the current pane or the remote controller is
    	// delivered, and everything else is consumed. Since the matching DOWN was consumed
    	// earlier, a copied event turned into ACTION_DOWN is dispatched first so that the target
    	// view sees a whole tap.
    	if(CameraData.getInstance().isPreviewVisible()) {
    		if(event.getAction() == MotionEvent.ACTION_UP) {
	    		View parent = getCurrentMjpegView(null);
	    		Log.v("TOU", "parent : " + parent);
	    		if(parent != null) {
		    		Rect r = new Rect();
					parent.getGlobalVisibleRect(r);
					int x = (int)event.getX();
					int y = (int)event.getY();
					Log.v("TOU", "r.contains(x, y) : " + r.contains(x, y));
		    		if(r.contains(x, y)) {
		    			MotionEvent dummyEvent = MotionEvent.obtain(event);
		    			dummyEvent.setAction(MotionEvent.ACTION_DOWN);
		    			super.dispatchTouchEvent(dummyEvent);
		    			return super.dispatchTouchEvent(event);
		    		}
	    		}
	    		View remoteController = findViewById(R.id.remote_controller);
	    		if(remoteController != null && remoteController != null) {
	    			Rect r = new Rect();
					remoteController.getGlobalVisibleRect(r);
					int x = (int)event.getX();
					int y = (int)event.getY();
		    		if(r.contains(x, y)) {
		    			MotionEvent dummyEvent = MotionEvent.obtain(event);
		    			dummyEvent.setAction(MotionEvent.ACTION_DOWN);
		    			super.dispatchTouchEvent(dummyEvent);
		    			return super.dispatchTouchEvent(event);
		    		}
	    		}
    		}
    		return true;
    	}
		return super.dispatchTouchEvent(event);
	}
    
    /**
     * On Android M and later the file is shared through the FileProvider authority package name +
     * ".provider" with read and write grants; older versions use a plain file URI. The fixed id
     * 500 makes each save replace the previous notification.
     */
    private void setNotification(String text, String path) {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	
    	Uri uri;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			uri = FileProvider.getUriForFile(getActivity(), getPackageName() + ".provider", new File(path));
			
			
			
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(new File(path));
		}
    	
    	intent.setDataAndType(uri, "image/jpeg");
    	// FLAG_CANCEL_CURRENT replaces any earlier intent, so the notification always opens the
    	// newest file.
    	PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    	NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		notificationManager.notify(
				500,
				builder.setContentTitle(getString(R.string.SaveComplete))
						.setContentText(text).setSmallIcon(R.drawable.icon)
						.setAutoCancel(true).setContentIntent(pendingIntent)
						.setOnlyAlertOnce(true).setOngoing(false).setTicker(text).build());
    	
    	// A duration of 0 is Toast.LENGTH_SHORT.
    	Toast.makeText(getActivity(), getString(R.string.SaveComplete), 0).show();
    }

    /**
     * A null bitmap is replaced by default_img scaled to 640x480, then drawn at cell xPos*640,
     * yPos*480. The bitmap passed in is recycled afterwards, so the caller must not use it again.
     */
    protected void drawToCanvasIfNotNull(Canvas canvas, Bitmap bmp, int xPos, int yPos) {
    	if(bmp == null) {
        	BitmapFactory.Options opts = new BitmapFactory.Options();
        	bmp = Utils.decodeResource(getResources(), R.drawable.default_img, opts);
        	bmp = Bitmap.createScaledBitmap(bmp, 640, 480, false);
    	}
    	if(bmp != null) {
    		canvas.drawBitmap(bmp, xPos * 640, yPos * 480, null);
    		try {
    			bmp.recycle();
    			bmp = null;
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
    }

    /**
     * Maps the three mode buttons to their layouts. The cover's child is swapped only when the
     * mode actually changes, exactly one button is left selected, and initView refills the panes
     * from mTakenFiles.
     */
    public void onViewChangeClick(View v) {
    	View viewModesCoverChild = mViewModesCover.getChildAt(0);
    	View targetMode = null;
    	switch (v.getId()) {
		case R.id.btn_viewer_1:
			targetMode = mView1;
			break;
		case R.id.btn_viewer_2:
			targetMode = mView2;
			break;
		case R.id.btn_viewer_4:
			targetMode = mView4;
			break;
		default:
			break;
		}
    	
    	if(viewModesCoverChild != targetMode) {
    		mViewModesCover.removeAllViews();
    		mViewModesCover.addView(targetMode);
    		// 1 2 4 중에 하나가 선택되어있는 상태로 하기 위함.
    		int [] modes = new int[] { R.id.btn_viewer_1, R.id.btn_viewer_2, R.id.btn_viewer_4 };
    		for (int i : modes) {
    			View modeView = findViewById(i);
				if(modeView != null) {
	    			modeView.setSelected(false);
				}
			}
    		v.setSelected(true);
    		initView(targetMode);
    	}
    	
    }
    
    /**
     * The tag holds the file path that every other method reads to decide whether a pane is
     * filled. The image is shown as the background while the foreground drawable is cleared.
     */
    private void decodeFileAndTag(ImageView view, String name) {
    	Log.v("VV", "view : " + view + ", name : " + name);
		view.setTag(name);
		view.setPadding(0, 0, 0, 0);
		view.setBackgroundDrawable(new BitmapDrawable(name));
		view.setImageDrawable(null);
	}
    
    protected PaintLayout getPaintLayout() {
    	PaintLayout paintLayout = (PaintLayout)findViewById(R.id.paint_layout);
    	return paintLayout;
    }
    
    /**
     * Overridable hook for the view that is enabled and disabled together with drawing.
     */
    protected View getPaintParentLayout() {
    	return getPaintLayout();
    }
    
	/**
	 * Pen mode disables the mode buttons so the layout cannot change under the strokes. It also
	 * blocks long-press menus and hardware keys through isPenMode and isEnableKey.
	 */
	private boolean mIsPenMode = false;
    private PaintLayout.PenModeChangedListener mPenModeChangedListener = new PaintLayout.PenModeChangedListener() {
		
		@Override
		public void onPenModeChanged(boolean isPenMode) {
			mIsPenMode = isPenMode;
			if(isPenMode) {
				int [] modes = new int[] { R.id.btn_viewer_1, R.id.btn_viewer_2, R.id.btn_viewer_4 };
	    		for (int i : modes) {
	    			View modeView = findViewById(i);
					if(modeView != null) {
		    			modeView.setEnabled(false);
					}
				}
			} else {
				int [] modes = new int[] { R.id.btn_viewer_1, R.id.btn_viewer_2, R.id.btn_viewer_4 };
	    		for (int i : modes) {
	    			View modeView = findViewById(i);
					if(modeView != null) {
		    			modeView.setEnabled(true);
					}
				}
			}
		}
	};
    
    /**
     * Single mode shows only the newest file, while the two- and four-pane modes take the newest
     * files by index. The paint layer is then re-initialised for the new layout before the
     * subclass hook runs.
     */
    protected void initView(View targetMode) {
    	PaintLayout paintLayout = getPaintLayout();
    	if(targetMode == mView1) {
    		if(mTakenFiles.size() > 0) {
    			ImageView shotImage1 = (ImageView)mView1.findViewById(getShotResId());
    			decodeFileAndTag(shotImage1, mTakenFiles.get(mTakenFiles.size() - 1));
    		}
    	} else if(targetMode == mView2) {
    		decodeByIndex(mView2, 2);
    	} else if(targetMode == mView4) {
    		decodeByIndex(mView4, 4);
    	}
    	paintLayout.initView(getPaintParentLayout(), mPenModeChangedListener);
    	onPostInitView(targetMode);
    }
    
    protected void onPostInitView(View targetMode) {
    	
    }
    
    /**
     * Walks back over the last num files and puts file i in pane i % num + 1. With 5 files and num
     * 4 it places files 4, 3, 2 and 1 in panes 1, 4, 3 and 2, leaving file 0 unshown. The i >= 0
     * check skips slots when there are fewer files than panes.
     */
    private void decodeByIndex(View view, int num) {
    	int size = mTakenFiles.size();
    	for(int i = size - 1; i > size - (1 + num); i--) {
    		if(i >= 0) {
				String idString = "view_" + num + "_" + (i % num + 1);
				int id = getResources().getIdentifier(idString, "id", getPackageName());
				Log.v("VV", "idString, id, getPackageName() : " + idString + "id" + getPackageName());
				ImageView shotImage1 = (ImageView)view.findViewById(id).findViewById(getShotResId());
				decodeFileAndTag(shotImage1, mTakenFiles.get(i));
    		}
    	}
    }

    @Override
    public void onBackPressed() {
    	if(backUsedFromSlidingMenu()) {
    		return;
    	}
    	if(CameraData.getInstance().isPreviewVisible()) {
    		stopPreview(false);
    		return;
    	}
    	onMainMenuClick(getMainMenuView().findViewById(R.id.main_menu_home));
    }

    @Override
    public void onMainMenuClick(final View view) {
    	if(mTakenFiles.size() == 0) {
    		super.onMainMenuClick(view);
    	} else if(view.getId() != R.id.main_menu_view) {
    		AramDialog.getInstance().showDialog(new AlertDialog.Builder(this).setMessage(R.string.ViewExitMessage)
    				.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
    					
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						// The qualified super call is needed to reach the parent's version
    						// from inside the anonymous listener.
    						ViewActivity.super.onMainMenuClick(view);
    					}
    				}).setNegativeButton(R.string.No, null).create());
    	}
    }
	
	/**
	 * Long press on a filled pane offers Retake, Zoom or Cancel. It is ignored during a preview,
	 * in pen mode or on an empty pane, and returns false in those cases so the press is not
	 * consumed.
	 */
	private class MyOnLongClickListener implements View.OnLongClickListener {
		private View mOwner = null;
		public MyOnLongClickListener(View view) {
			mOwner = view;
		}
		@Override
		public boolean onLongClick(View v) {
			
			if(CameraData.getInstance().isPreviewVisible()) {
				return false;
			}
			if(isPenMode()) {
				return false;
			}
			View shotImage = mOwner.findViewById(getShotResId());
			String fileName = (String)shotImage.getTag();
			if(fileName != null) {
				AramDialog.getInstance().showDialog(new AlertDialog.Builder(ViewActivity.this).setItems(
						new String[] { getString(R.string.Retake), getString(R.string.Zoom), getString(R.string.Cancel) }, 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The connection is checked again when an option is chosen,
								// because it may have changed while the dialog was open.
								if(Utils.isNowWaitingCamResolution()) {
									return;
								}
								if(ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI
										&& ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
									if(!CameraData.getInstance().isPingProcessRunning()) {
										LiteCamera cameraInstance = CameraData.getInstance().getCameraInstance();
										if(cameraInstance != null) {
											cameraInstance.makeCameraPing();	// 캠과 연결이 안되어있다면 Ping을 쏨.
										}
										isCameraPreviewRequest = true;
									} else {
										Utils.showDisconnectDialog(ViewActivity.this);
									}
									return;
								}
								View shotImage = mOwner.findViewById(getShotResId());
								final String tag = (String)shotImage.getTag();
								switch (which) {
								case 0:	// 다시찍기
									
									// Passing the pane's own path makes startPreview target this
									// pane and makes onShot replace this entry in mTakenFiles.
									startPreview(tag);
									
									break;
								case 1:
				    				startActivity(new Intent(ViewActivity.this, ZoomImageActivity.class).putExtra("FILE_NAME", tag));
									break;

								default:
									break;
								}
							}
						}).setCancelable(true).create());
				return true;
			} else {
				return false;
			}
			
		}
		
	}
	
	/**
	 * Hook checked by onCameraKey, so a subclass can refuse shots.
	 */
	protected boolean isEnableShot() {
		return true;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(getLayoutId());
    	initRunningItems();
    	
        File tempFolder = new File(Define.TEMP_DIR());
        mkdirs(tempFolder, true);
        
        if(isSetListener()) {
	        Log.v("USER", "delete? isSetListener() : " + isSetListener());
	        File[] children = tempFolder.listFiles();
	        for (File file : children) {
				file.delete();
			}
        }
		
		if(!isPhone()) {
	        decodeMainIcon();
	        
		}
		
		if(isSetListener()) {
			setKeyListener(true);
		}
    }
    
    protected void decodeMainIcon() {
		View mainMenuView = findViewById(R.id.main_menu_view);
		if(mainMenuView != null) {
			mainMenuView.setSelected(true);
		}
    }
    
    /**
     * Hair type 1 gets eight items, with the first (LED 0) on the device-camera path. Every other
     * type gets the five skin items. Calling this again would append duplicates, and index 0 is
     * selected at the end.
     */
    protected void initRunningItems() {
    	int runningType = getRunningType(this);
    	if(runningType == 1) {
        	mRunningItems.add(new RunningItem(R.string.JPMHairLossStatus, 0, "HairLoss", "HairLoss"));
        	mRunningItems.add(new RunningItem(R.string.JPMScalpStatus, 10, "ScalpStatus", "ScalpStatus"));
        	mRunningItems.add(new RunningItem(R.string.JPMHairDensity, 10, "HairDensity", "HairDensity"));
        	mRunningItems.add(new RunningItem(R.string.JPMKeratinOfScalp, 11, "KeratinOfScalp", "KeratinOfScalp"));
        	mRunningItems.add(new RunningItem(R.string.JPMExposureOfScalp, 12, "ExposureOfScalp", "ExposureOfScalp"));
        	mRunningItems.add(new RunningItem(R.string.JPMHairThickness, 14, "HairThickness", "Thickness"));
        	mRunningItems.add(new RunningItem(R.string.JPMHairPoreStatus, 15, "HairPoreStatus", "HairPore"));
        	mRunningItems.add(new RunningItem(R.string.CuticleStatus, 17, "CuticleStatus", "Cuticle"));
    	} else {
        	mRunningItems.add(new RunningItem(R.string.Pore, 2, "Pore", "Pore"));
        	mRunningItems.add(new RunningItem(R.string.Melanin, 4, "Melanin", "Melanin"));
        	mRunningItems.add(new RunningItem(R.string.Acne, 7, "Acne", "Acne"));
        	mRunningItems.add(new RunningItem(R.string.Wrinkle, 6, "Wrinkle", "Wrinkle"));
        	mRunningItems.add(new RunningItem(R.string.Sensitivity, 5, "Sensitivity", "Sensitivity"));
    	}
    	setRunningItemIndex(0);
		Log.d(TAG, "initRunningItems, changed mCurrentRunningItemIndex : " + mCurrentRunningItemIndex);
    }
    
    protected int getLayoutId() {
        return R.layout.view_activity;
    }
    
    protected View getView1() {
		return mView1;
	}

	protected View getView2() {
		return mView2;
	}

    /**
     * Overridable id of the image view inside each pane whose tag stores the file path.
     */
    protected int getShotResId() {
    	return R.id.shot_image;
    }
    
	/**
	 * Overridable switch that gates the temp-folder cleanup, the key listener and the camera
	 * listener.
	 */
	protected boolean isSetListener() {
		return true;
	}

	/**
	 * Position in mTakenFiles being retaken, or -1 for a new shot. It is set by startPreview and
	 * read by onShot.
	 */
	private int mIndex = 0;
	
    
    @Override
    public View onCreateView(String name, Context context, AttributeSet attributeSet) {
    	View result = super.onCreateView(name, context, attributeSet);
		View remoteController = findViewById(R.id.remote_controller);
		if(remoteController != null) {
			remoteController.setVisibility(View.VISIBLE);
		}
    	return result;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	if(!(this instanceof CustomerListActivity) && hasFocus && mViewModesCover == null) {
	    	ViewGroup baseLayout = (ViewGroup)findViewById(R.id.layout_base);

			mViewModesCover = new RelativeLayout(this);
	    	int maxWidth = (int)Math.ceil((double)baseLayout.getHeight() / 0.75);
	    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(maxWidth, baseLayout.getHeight());
	    	mViewModesCover.setLayoutParams(params);
	    	baseLayout.addView(mViewModesCover);
	    	
	    	mView1 = getLayoutInflater().inflate(R.layout.view_mode_1, null);
	    	mView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, baseLayout.getHeight()));
	    	View view = mView1.findViewById(R.id.view_1);
	    	view.setOnLongClickListener(new MyOnLongClickListener((mView1.findViewById(R.id.view_1))));
	    	
	    	mView2 = getLayoutInflater().inflate(R.layout.view_mode_2, null);
	    	
	    	
	    	// Two-pane mode takes the full height on phones and half the height elsewhere,
	    	// centred.
	    	RelativeLayout.LayoutParams _params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, baseLayout.getHeight() / (isPhone() ? 1 : 2));
	    	_params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
	    	
	    	mView2.setLayoutParams(_params);
	    	view = mView2.findViewById(R.id.view_2_1);
	    	view.setOnLongClickListener(new MyOnLongClickListener((mView2.findViewById(R.id.view_2_1))));
	    	
	    	view = mView2.findViewById(R.id.view_2_2);
	    	view.setOnLongClickListener(new MyOnLongClickListener((mView2.findViewById(R.id.view_2_2))));
	    	
	    	if(!isPhone()) {
		    	mView4 = getLayoutInflater().inflate(R.layout.view_mode_4, null);
		    	mView4.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, baseLayout.getHeight()));
		    	view = mView4.findViewById(R.id.view_4_1);
		    	view.setOnLongClickListener(new MyOnLongClickListener((mView4.findViewById(R.id.view_4_1))));
		    	view = mView4.findViewById(R.id.view_4_2);
		    	view.setOnLongClickListener(new MyOnLongClickListener((mView4.findViewById(R.id.view_4_2))));
		    	view = mView4.findViewById(R.id.view_4_3);
		    	view.setOnLongClickListener(new MyOnLongClickListener((mView4.findViewById(R.id.view_4_3))));
		    	view = mView4.findViewById(R.id.view_4_4);
		    	view.setOnLongClickListener(new MyOnLongClickListener((mView4.findViewById(R.id.view_4_4))));
	    	}
	    	
	    	// 1 2 4 중에 하나가 선택되어있는 상태로 하기 위함.
	    	findViewById(R.id.btn_viewer_1).setSelected(true);
	    	mViewModesCover.addView(mView1);
    	}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if(isSetListener()) {
    		setListener();
    	}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if(isSetListener()) {
    		setKeyListener(false);
    	}
    }
    
    /**
     * Uses getKeyListener's cached instance so adding and removing refer to the same object.
     */
    public void setKeyListener(boolean isAddOrRemove) {
    	KeyListener keyListener = getKeyListener();
    	if(keyListener == null) {
    		return;
    	}
		if(isAddOrRemove) {
			CameraData.getInstance().setKeyListener(keyListener);
		} else {
			CameraData.getInstance().removeKeyListener(keyListener);
		}
	}
    
    protected boolean isPenMode() {
    	return mIsPenMode;
	}
    
    protected boolean isEnableKey() {
    	return !isPenMode();
    }
    
    protected KeyListener mKeyListener = null;
	/**
	 * Created lazily and kept, so its identity stays stable. The camera key shoots or starts, the
	 * mode key is left unhandled, and up or down plays a click and then closes an open preview or
	 * steps through the running items, with up going to the previous one. Returning true marks the
	 * key as consumed.
	 */
	public KeyListener getKeyListener() {
		if(mKeyListener == null) {
			mKeyListener = new KeyListener() {
				@Override
				public boolean onKey(KEY_ID keyId, KEY_STATE state) {
					Log.v("PA", "onKey, keyId : " + keyId + ", state : " + state);
					if(!isEnableKey()) {
						return false;
					}
					
					switch (keyId) {
					case KEY_ID_MENU_CAMERA: {
						return onCameraKey();
					}
					case KEY_ID_MENU_MODE:{
						return false;
					}
					case KEY_ID_MENU_DOWN:
					case KEY_ID_MENU_UP: {
						SoundManager.playClick();
						if (CameraData.getInstance().isPreviewVisible()) {
							stopPreview(false);
						} else {
							if(keyId == KEY_ID.KEY_ID_MENU_UP) {
								decreaseRunningItemIndex();
							} else {
								increaseRunningItemIndex();
							}
						}
						return true;
					}
					}
					return false;
				}
			};
			
		}
		return mKeyListener;
	}
	
	/**
	 * Refuses when the pen button is selected, while the resolution is awaited, or when shots are
	 * disabled. If the camera is off WIFI and USB it pings and defers the start. Unlike a pane
	 * click, it starts a preview even when the target pane is already filled.
	 */
	protected boolean onCameraKey() {
		View view = findViewById(R.id.btn_penmode);
		if(view != null && view.isSelected()) {
			return false;
		}
		if(Utils.isNowWaitingCamResolution()) {
			return false;
		}
		if(!isEnableShot()) {
			return false;
		}
		if(ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI
				&& ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
			if(!CameraData.getInstance().isPingProcessRunning()) {
				LiteCamera cameraInstance = CameraData.getInstance().getCameraInstance();
				if(cameraInstance != null) {
					cameraInstance.makeCameraPing();	// 캠과 연결이 안되어있다면 Ping을 쏨.
				}
				isCameraPreviewRequest = true;
			} else {
				Utils.showDisconnectDialog(this);
			}
			return false;
		}
		Log.v("PA", "CameraData.getInstance().isPreviewVisible() : " + CameraData.getInstance().isPreviewVisible());
		if (CameraData.getInstance().isPreviewVisible()) {
			if(isHairLoss()) {
				Log.v("PA", "call take");
				takeShot1x(false);
			} else {
				CameraData.getInstance().getCameraInstance().takeShot(true);
			}
		} else {
			startPreview(null);
		}
		
		return true;
	}
    
    @Override
	public void setListener() {
    	// Forwards shot and preview events to the activity's methods. Connection changes are
    	// posted to the UI thread: a disconnect closes a preview whose cancel button is showing, a
    	// WIFI connect runs any pending start, and a takeover by another device closes the
    	// preview.
    	CameraListener mCameraListener = new CameraListener() {
			
			@Override
			public boolean onShot(byte[] buffer) {
				return ViewActivity.this.onShot(buffer);
			}
			
			@Override
			public boolean onPreview(byte[] buffer) {
				return ViewActivity.this.onPreview(buffer);
			}
			
			@Override
			public boolean onPreviewReady() {
				return ViewActivity.this.onPreviewReady();
			}
			
			@Override
			public boolean onPreviewFailed() {
				return ViewActivity.this.onPreviewFailed();
			}
			
			@Override
			public boolean onLenseDetect(String title) {
				return false;
			}
			
			@Override
			public boolean onMessageReceived(String message) {
				return false;
			}
			
			@Override
			public boolean onConnection(CONNECTION_STATE state) {
				if(state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED) {
					
					if(mJpegLayout != null && mJpegLayout.findViewById(R.id.preview_cancel_button).isShown()) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								stopPreview(false);
								
							}
						});
					}
				} else if(state == CONNECTION_STATE.CONNECTION_STATE_WIFI) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(isCameraPreviewRequest) {
								startPreview(null);
								isCameraPreviewRequest = false;
							}
						}
					});
				} else if(state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(CameraData.getInstance().isPreviewVisible()) {
								stopPreview(false);
							}
						}
					});
				}
				return false;
			}
			
			
		};
		CameraData.getInstance().setCameraListener(mCameraListener);
	}
    
	/**
	 * Frames are drawn only when the pane's camera_image is an MjpegView. For a WebView the stream
	 * is loaded by onPreviewWebview instead.
	 */
	public boolean onPreview(byte[] buffer) {
		View camera_image = mJpegLayout.findViewById(R.id.camera_image);
		if(camera_image != null) {
			if(camera_image instanceof MjpegView) {
				MjpegView mjpegView = (MjpegView)camera_image;
				mjpegView.drawImage(buffer);
			}
		}
		return false;
	}
	
	/**
	 * While streaming, drawing, pen, remove, the mode buttons and the LED picker are disabled and
	 * save is hidden. The external image view is hidden on the device-camera path, where the
	 * native container shows the frames.
	 */
	public boolean onPreviewReady() {
		Utils.stopProgressTimer(this);
		
		getPaintParentLayout().setEnabled(false);
		findViewById(R.id.btn_penmode).setEnabled(false);
		findViewById(R.id.btn_remove).setEnabled(false);
		
		View camera_image = mJpegLayout.findViewById(R.id.camera_image);
		if(isHairLoss()) {
			camera_image.setVisibility(View.GONE);
		} else {
			camera_image.setVisibility(View.VISIBLE);
			
		}
		View view = mJpegLayout.findViewById(R.id.preview_cancel_button);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(this);
		
		PaintLayout paintLayout = (PaintLayout)findViewById(R.id.paint_layout);
		paintLayout.clearGesture();
		
		int [] modes = new int[] { R.id.btn_viewer_1, R.id.btn_viewer_2, R.id.btn_viewer_4 };
		for (int i : modes) {
			View modeView = findViewById(i);
			if(modeView != null) {
				modeView.setEnabled(false);
			}
		}
		View dummyLed = findViewById(R.id.btn_viewer_led);
		dummyLed.setEnabled(false);
		View saveButton = findViewById(R.id.save);
		saveButton.setVisibility(View.GONE);
		
		return true;
	}
	
	public boolean onPreviewFailed() {
		stopPreview(false);
		return true;
	}
	
	/**
	 * When the pane's camera_image is a WebView, it is wired to take taps like a pane click. It
	 * then loads an HTML page whose full-size img points at the device host's stream on port 8080,
	 * with the cover shown until the page finishes.
	 */
	public boolean onPreviewWebview() {
		View cameraImage = null;
		if(mJpegLayout != null) {
			cameraImage = mJpegLayout.findViewById(R.id.camera_image);
		}
		Log.v("CAM", "mJpegLayout : " + mJpegLayout + ", cameraImage : " + cameraImage);
		if(cameraImage != null) {
			if(cameraImage instanceof WebView) {
				WebView wv = (WebView)cameraImage;
				Log.v("CAM", "onPreviewWebview, wv : " + wv);
				
		        wv.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_UP) {
							if(ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI
									&& ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
								if(!CameraData.getInstance().isPingProcessRunning()) {
									LiteCamera cameraInstance = CameraData.getInstance().getCameraInstance();
									if(cameraInstance != null) {
										cameraInstance.makeCameraPing();	// 캠과 연결이 안되어있다면 Ping을 쏨.
									}
									isCameraPreviewRequest = true;
								} else {
									Utils.showDisconnectDialog(ViewActivity.this);
									
								}
								return true;
							}
							// The pane is found again by its id so that its shot tag can be read.
							View v2 = findViewById(mJpegLayout.getId());
							View shotImage = v2.findViewById(getShotResId());
							String tag = (String)shotImage.getTag();
							
							if(CameraData.getInstance().isPreviewVisible()) {
								if(isHairLoss()) {
									takeShot1x(false);
								} else {
									CameraData.getInstance().getCameraInstance().takeShot(true);
								}
							} else if (TextUtils.isEmpty(tag)) {
								startPreview(null);
							}
							return true;
						}
						
						return false;
					}
				});
		        WebSettings webSettings = wv.getSettings();
		        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		        
		        webSettings.setJavaScriptEnabled(true);      // 자바 스크립트에 대해 응답할거냐 안할거냐?
		        webSettings.setLoadsImagesAutomatically(true); // 이미지를 웹뷰가 로딩할거냐?
		        
		        webSettings.setLoadWithOverviewMode(true);
	  
	        wv.setWebViewClient(new WebViewClient(){
				
				// Keeps any navigation inside this WebView.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {	
					view.loadUrl(url);
					
					return true;
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					Log.v("FF", "onPageFinished");
					super.onPageFinished(view, url);
					mJpegLayout.findViewById(R.id.camera_image_cover).setVisibility(View.GONE);
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					Log.v("FF", "onPageStarted");
					super.onPageStarted(view, url, favicon);
					mJpegLayout.findViewById(R.id.camera_image_cover).setVisibility(View.VISIBLE);
					view.setVisibility(View.VISIBLE);
				}
			});
	        
	        Log.v("CAM", "loaddata..");
	        wv.loadDataWithBaseURL("https://" + Define.DEVICE_HOST() + ":8080", "<html><head><title></title></head>" + 
	        		"<body style=\"margin:0; padding:0\" bgcolor=\"#000000\">" + 
	        		"<img src=\"/?action=stream\"  width=\"100%\" height=\"100%\" />" + 
	        		"</html>", "text/html", "utf-8", null);
			}
			
		}
		return false;
	}
    
    private int mCameraIndex = 0;
    private RelativeLayout mJpegLayout = null;
    /**
     * Stops the external stream and the preview UI before saving. A null buffer saves nothing and
     * leaves the panes unchanged. The decoded image is normalised to 640x480 and written to
     * getOrgFileName's path at quality 100.
     */
    public boolean onShot(byte[] buf) {
    	LiteCamera cameraInstance = CameraData.getInstance().getCameraInstance();
    	if(cameraInstance != null) {
    		cameraInstance.stopPreview();
    	}
    	stopPreview(true);
    	
		if (buf != null) {
			try {
				String fileName = getOrgFileName();
				Log.v("PA", "fileName : " + fileName);
				FileOutputStream fos = null;
				
				Bitmap bm = DiagnosisBundle.get640480bitmap(Utils.decodeByteArray(buf, 0, buf.length));
				// A buffer that does not decode becomes an IOException. It is only logged, and the
				// panes are still repainted below.
				if (bm == null)
					throw new IOException("The shot could not be decoded: " + fileName);
				fos = new FileOutputStream(fileName);
				
				bm.compress(Utils.getCompressFormat(), 100, fos);

				fos.flush();
				fos.close();
				
				bm.recycle();
				bm = null;
				
				MediaScannerConnection.scanFile(this, new String[] { new File(fileName).getPath() }, new String[] { "image/jpeg" }, null);
				// A new shot is appended. A retake removes and re-inserts at mIndex so that every
				// other file keeps its position and therefore its pane.
				if(mIndex < 0) {
					mTakenFiles.add(fileName);
				} else {
					mTakenFiles.remove(mIndex);
					mTakenFiles.add(mIndex, fileName);
				}
				
				if(mTakenFiles.size() > 0) {
					findViewById(R.id.save).setVisibility(View.VISIBLE);
					getPaintParentLayout().setEnabled(true);
					findViewById(R.id.btn_penmode).setEnabled(true);
					findViewById(R.id.btn_penmode).setSelected(false);
					findViewById(R.id.btn_remove).setEnabled(true);
				}
				
			} catch (IOException e) {
				Log.e("TEST", e.toString(), e);
			}
			initView(mViewModesCover.getChildAt(0));
		}
		
		return false;
	}
    
    @Override
	protected void onPause() {
		super.onPause();
    	if(CameraData.getInstance().isPreviewVisible()) {
    		stopPreview(false);
    	}
	}
    
	/**
	 * isSHot is only logged. The method returns at once when no preview is visible. On the
	 * device-camera path, clearing the container detaches the SurfaceView, and surfaceDestroyed
	 * then releases the camera.
	 */
	public void stopPreview(boolean isSHot) {
		Utils.stopProgressTimer(this);
		Log.v("PA", "stopPreview, isSHot : " + isSHot + ", CameraData.getInstance().isPreviewVisible() : " + CameraData.getInstance().isPreviewVisible());
		if(!CameraData.getInstance().isPreviewVisible()) {
			return;
		}
		
		if(isHairLoss()) {
			
			FrameLayout cameraImageNative = (FrameLayout)mJpegLayout.findViewById(R.id.camera_image_native);
			cameraImageNative.removeAllViews();
			cameraImageNative.setVisibility(View.GONE);
			View preview_camera_switching = mJpegLayout.findViewById(R.id.preview_camera_switching);
			preview_camera_switching.setVisibility(View.GONE);
		} else {
			
			View camera_image = mJpegLayout.findViewById(R.id.camera_image);
			if(camera_image != null) {
				camera_image.setVisibility(View.GONE);
				if(camera_image instanceof WebView) {
					WebView wv = (WebView) camera_image;
					// The stream page is stopped and unloaded so the WebView stops fetching
					// frames.
					wv.stopLoading();
					wv.loadUrl(null);
				}
			}
		}
		
		CameraData.getInstance().stopPreview();
		if(mJpegLayout != null) {
			View cancelButton = mJpegLayout.findViewById(R.id.preview_cancel_button);
			cancelButton.setOnClickListener(null);
			cancelButton.setVisibility(View.GONE);
		}
		int [] modes = new int[] { R.id.btn_viewer_1, R.id.btn_viewer_2, R.id.btn_viewer_4 };
		for (int i : modes) {
			View modeView = findViewById(i);
			if(modeView != null) {
				modeView.setEnabled(true);
			}
		}
		
		View dummyLed = findViewById(R.id.btn_viewer_led);
		dummyLed.setEnabled(true);
		// Drawing and saving come back only when at least one shot exists.
		if(mTakenFiles.size() > 0) {
			getPaintParentLayout().setEnabled(true);
			findViewById(R.id.save).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_penmode).setEnabled(true);
			findViewById(R.id.btn_remove).setEnabled(true);
		}
		if(isHairLoss()) {
			isHairLossPreview = false;
		}
	}
	
	/**
	 * Only one picture can be in flight, and the guard is cleared in the picture callback or when
	 * there is no camera. Utils.getNativeCameraMirror gets the JPEG with the same camera index and
	 * margins as the live crop. The key path also clears the native container after onShot.
	 */
	protected void takeShot1x(boolean isClickedOnImageView) {
		if(isHairLossShot) {
			return;
		}
		isHairLossShot = true;
		if(isClickedOnImageView) {
			if(mPreview.getCamera() == null) {
				isHairLossShot = false;
				return;
			}
			mPreview.getCamera().takePicture(null, null, new Camera.PictureCallback() {
				
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					byte[] mirrored = Utils.getNativeCameraMirror(getActivity(), data, getCameraIndex(), mMarginWidth, mMarginHeight);
					onShot(mirrored);
					isHairLossShot = false;
				}
			});
		} else { 
			if(mPreview.getCamera() == null) {
				isHairLossShot = false;
				return;
			}
			mPreview.getCamera().takePicture(null, null, new Camera.PictureCallback() {
				
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					byte[] mirrored = Utils.getNativeCameraMirror(getActivity(), data, getCameraIndex(), mMarginWidth, mMarginHeight);
					onShot(mirrored);
					FrameLayout cameraImageNative = (FrameLayout)mJpegLayout.findViewById(R.id.camera_image_native);
					cameraImageNative.removeAllViews();
					cameraImageNative.setVisibility(View.GONE);
					View preview_camera_switching = mJpegLayout.findViewById(R.id.preview_camera_switching);
					preview_camera_switching.setVisibility(View.GONE);
					isHairLossShot = false;
				}
			});
		}
	}
    
    /**
     * The folder is SKIN/ or HAIR/ by running type, followed by Snapshot/ or Images/ under the
     * taken-images root, and it is created on every call. For example, skin snapshots go to
     * SKIN/Snapshot/.
     */
    protected File getViewParentFolder(boolean isSnapshot) {
    	File viewParentFolder = null;
    	String path = "";
    	switch(getRunningType(this)) {
		case 0:
			path = "SKIN/";
			break;
		case 1:
			path = "HAIR/";
			break;
		}
		if(isSnapshot) {
			path += "Snapshot/";
		} else {
			path += "Images/";
		}
		viewParentFolder = new File(Define.VIEW_TAKEN_FOLDER(), path);
		viewParentFolder.mkdirs();
		return viewParentFolder;
    }
    
    /**
     * The button text is only the fallback, because the current item's imageFileModeName wins
     * whenever an item exists. The skin Pore item gives SKINVIEW_Pore_VGA_ followed by the stamp
     * and .png under SKIN/Images/. For any other running type the name stays empty.
     */
    protected String getOrgFileName() {
    	String ledText = getImageFileName(((TextView)findViewById(R.id.btn_viewer_led)).getText().toString());
    	String dateString = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
    	String imageFileName = "";
    	String camera = "";
		Log.v("KO", "getRunningType(this) : " + getRunningType(this));
    	switch(getRunningType(this)) {
		case 0:
			camera = "VGA";
			imageFileName = "SKINVIEW_";
			imageFileName += ledText;
			imageFileName += "_";
			imageFileName += camera;
			imageFileName += "_";
			imageFileName += dateString;
			imageFileName += ".png";
			break;
		case 1:
			camera = "VGA";
			imageFileName = "HAIRVIEW_II_";
			imageFileName += ledText;
			imageFileName += "_";
			imageFileName += camera;
			imageFileName += "_";
			imageFileName += dateString;
			imageFileName += ".png";
			break;
		}
    	
		File parent = getViewParentFolder(false);
    	Log.d(TAG, "getOrgFileName, mCurrentRunningItemIndex : " + mCurrentRunningItemIndex + " -> " + imageFileName);
    	return new File(parent, imageFileName).toString();
    }
    
    /**
     * Falls back to LED 0 when there is no current item.
     */
    protected int getLED() {
    	RunningItem item = getCurrentRunningItem();
    	int ledIndex = item != null ? item.ledIndex : 0;
    	Log.d(TAG, "getLED, ledIndex : " + ledIndex);
    	return ledIndex;
    }

    protected String getImageFileName(String modeName) {
		RunningItem item = getCurrentRunningItem();
		String imageFileName = item != null ? item.imageFileModeName : modeName;
    	Log.d(TAG, "getImageFileName, imageFileName : " + imageFileName + ", defaultFileName : " + modeName);
    	return imageFileName;
    }
    
    protected String getModeName(String defaultModeName) {
		RunningItem item = getCurrentRunningItem();
		String modeName = item != null ? item.modeName : defaultModeName;
    	Log.d(TAG, "getModeName, modeName : " + modeName + ", defaultModeName : " + defaultModeName);
    	return modeName;
    }
    
    protected String getHairLossFrontString() {
    	Log.d(TAG, "getHairLossFrontString");
		// Composes the label from two resources, as in the hair-loss word followed by the front
		// word in parentheses.
		return getString(R.string.HairLoss) + " (" + getString(R.string.Front) + ")";
    }
    
    protected String getHairLossTemporalString() {
    	Log.d(TAG, "getHairLossTemporalString");
		return getString(R.string.HairLoss) + " (" + getString(R.string.Temporal) + ")";
    }
    
    protected void increaseRunningItemIndex() {
    	Log.d(TAG, "increaseRunningItemIndex");
    	setRunningItemIndex(mCurrentRunningItemIndex + 1);
    }
    
    protected void decreaseRunningItemIndex() {
    	Log.d(TAG, "decreaseRunningItemIndex");
    	setRunningItemIndex(mCurrentRunningItemIndex - 1);
    }
    
    /**
     * Wraps only to the ends rather than by modulo: with 5 items, -1 becomes 4, and both 5 and 7
     * become 0. The LED button is relabelled afterwards.
     */
    public void setRunningItemIndex(int index) {
    	int torqIndex = index;
    	
    	if(index < 0) {
    		torqIndex = mRunningItems.size() - 1;
    	} else if(index >= mRunningItems.size()) {
    		torqIndex = 0;
    	}
    	Log.d(TAG, "setRunningItemIndex, index : " + mCurrentRunningItemIndex + " -> " + torqIndex);
    	mCurrentRunningItemIndex = torqIndex;
    	TextView textView = (TextView)findViewById(R.id.btn_viewer_led);
    	if(textView != null) {
    		textView.setText(getDisplayName());
    	}
    }
	
    /**
     * An empty array comes back when there is no list. Otherwise entry i is the label of item i,
     * so the dialog's index matches setRunningItemIndex.
     */
    public String[] getDisplayNameArray() {
    	String[] array = mRunningItems != null ? new String[mRunningItems.size()] : new String[0];
    	if(mRunningItems != null) {
    		for (int i = 0; i < mRunningItems.size(); i++) {
				array[i] = getHairLossConvertString(mRunningItems.get(i).displayResId);
			}
    	}
    	Log.d(TAG, "getDisplayNameArray, array : " + Arrays.toString(array));
    	return array;
    }
    
    /**
     * Front and temporal ids are replaced by composed labels. None of the items added in
     * initRunningItems carry these ids, so those items go through getString.
     */
    private String getHairLossConvertString(int displayResId) {
		switch(displayResId) {
		case R.string.JPMHairLossFront:
		case R.string.HairLossFront:
			return getHairLossFrontString();
		case R.string.JPMHairLossTemporal:
		case R.string.HairLossTemporal:
			return getHairLossTemporalString();
		default:
			return getString(displayResId);
		}
    }
    
    /**
     * A positive resource id is preferred, then modeName, and otherwise the label is the empty
     * string.
     */
    public String getDisplayName() {
    	RunningItem item = getCurrentRunningItem();
    	String displayName = "";
    	if(item != null) {
    		if(item.displayResId > 0) {
    			displayName = getHairLossConvertString(item.displayResId);
    			Log.d(TAG, "getDisplayName, displayName : " + displayName + " <- " + item.displayResId);
    		} else if(item.modeName != null) {
    			displayName = item.modeName;
    			Log.d(TAG, "getDisplayName, displayName : " + displayName + " <- " + item.modeName);
    		}
    	}
		Log.d(TAG, "getDisplayName, displayName : " + displayName);
		return displayName;
    }
    
    /**
     * Returns the item at mCurrentRunningItemIndex, which setRunningItemIndex keeps inside the
     * list.
     */
    public RunningItem getCurrentRunningItem() {
    	RunningItem item = null;
    	if(mRunningItems != null || mCurrentRunningItemIndex >= 0 || mCurrentRunningItemIndex < mRunningItems.size()) {
    		item = mRunningItems.get(mCurrentRunningItemIndex);
    	}
		Log.d(TAG, "getCurrentRunningItem, item : " + (item != null ? item.toString() : "NULL"));
		return item;
    }
}
