/*
 * Drives the hair-loss screen. Instead of running an analysis task, it has the user capture front
 * and temporal scalp photos through a live camera preview and then pick a hair-loss class, and for
 * men also a pattern, in a dialog. startPreview builds a Preview surface that opens the camera,
 * and tapping the frame runs takeShotByKey, which hands the mirrored JPEG to onShot. runDiagnosis
 * opens showManDialog or showWomanDialog, which edit the temporary selections; only onDialogOk
 * copies them into the committed fields. onDialogOk then packs them into one result integer stored
 * in SharedData, writes the matching reference drawables as the diagnosis images and refreshes the
 * result widgets. setExtras restores the same state from saved JSON, and getSavedJSON and
 * saveAsGuest export it.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.lens100.SebumBundle;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HairLossBundle extends SebumBundle {
	/**
	 * Camera surface for the current preview session; it is created anew in each startPreview call
	 * and its mCamera is null whenever the surface is not alive.
	 */
	private Preview mPreview = null;
	/**
	 * Exists only on phones; it shows the cropped, rotated frames that the preview callback
	 * decodes, because the real SurfaceView there is shrunk to one pixel.
	 */
	private ImageView mPreviewCover = null;
	private FrameLayout mFrameLayout = null;
	/**
	 * mIsShot blocks a second takePicture until the picture callback finishes; mIsPreview blocks
	 * startPreview from stacking a second preview until stopPreview resets it.
	 */
	private boolean mIsShot = false;
	private boolean mIsPreview = false;

	/**
	 * Committed selection: main type is the class 1..7 and sub type is the pattern 1..5, with 0
	 * meaning nothing chosen; hasExtra, refreshProgress and refreshRatingBar all treat a main type
	 * of 0 as no result.
	 */
	private int mSelectedMainType = 0;
	private int mSelectedSubType = 0;

	/**
	 * Working copies edited inside the dialogs; they reach the committed fields only in
	 * onDialogOk, so closing or cancelling a dialog leaves the committed result unchanged.
	 */
	private int mSelectedMainTypeTemp = 0;
	private int mSelectedSubTypeTemp = 0;
	/**
	 * Reference images for the current working selection; onDialogOk writes them out as the front
	 * and temporal diagnosis files.
	 */
	private Bitmap mSelectedLeftBitmap = null;
	private Bitmap mSelectedRightBitmap = null;
	/**
	 * Indexed by main type minus one, so every lookup needs a main type from 1 to 7; a value of 0
	 * would index -1.
	 */
	private String[] mSelectedLatinNumber = {"I", "II", "III", "IV", "V", "VI", "VII"};

	/**
	 * Non-null exactly while a class dialog is open; the dismiss listener clears it, which also
	 * lets showManDialog and showWomanDialog open again.
	 */
	private Dialog mDialog = null;
	private ArrayList<String> mOrgFileNames = new ArrayList<String>();
	private ArrayList<String> mDiagFileNames = new ArrayList<String>();
	/**
	 * Picks the woman or man dialog and the guide drawables; it is recomputed in initView and in
	 * refreshGender.
	 */
	private boolean mIsFemale = true;
	/**
	 * Camera id passed to Camera.open and to the mirror and preview helpers; the switch buttons
	 * cycle it through 0 up to the camera count minus one.
	 */
	private int mCameraIndex = 0;
	/**
	 * Offsets that centre a 480 by 640 crop inside the camera preview size; surfaceCreated
	 * computes them and both the frame callback and the shot mirroring use them.
	 */
	private int mMarginWidth = 0;
	private int mMarginHeight = 0;
	
	public HairLossBundle(Activity context, JSONObject extra) {
		super(context, extra);
	}

	@Override
	protected int getGuideBgId() {
		return R.drawable.guide_hair_female;
	}

	@Override
	protected int getLayout() {
		return R.layout.hair_loss_fragment_webview;
	}

	@Override
	protected void initView(View layout) {
		// Gender is settled before super.initView and refreshBg run, so the guide images refreshBg
		// draws match it; a customer "gender" of 1 means female, and a missing customer or an
		// unreadable field falls back to the stored user gender.
		JSONObject customer = getCustomerInfo();
		if (customer == null) {
			mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
		}
		else {
			try {
				mIsFemale = customer.getInt("gender") == 1;
			} catch (Exception e) {
				e.printStackTrace();
				mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
			}
		}
		super.initView(layout);
		refreshBg();
		
		View view = null;
		
		// 평균 진행바 감춤
		view = getView().findViewById(R.id.progress_ave);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		
		// 평균 표시 영역 감춤
		view = getView().findViewById(R.id.average_dot_layout);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		
		
		// Hides the compare button for this mode.
		notUseCompare();
		
		// 결과화면의 별표 표시
		RatingBar ratingBar = (RatingBar)layout.findViewById(R.id.diagnosis_result_star);
		if(ratingBar != null) {
			ratingBar.setVisibility(View.VISIBLE);
		}
		
		view = getView().findViewById(R.id.diagnosis_btn);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while a camera resolution change is still pending.
				if (Utils.isNowWaitingCamResolution()) {
					return;
				}

				runDiagnosis();
			}
		});
		
		View svUguideBtn = previewU.findViewById(R.id.preview_camera_switching); //uguide 카메라전환 버튼
		View svTguideBtn = previewT.findViewById(R.id.preview_camera_switching); //tguide 카메라전환 버튼
		svUguideBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Advances to the next camera and wraps; with two cameras the index goes 0, 1, 0.
				// stopPreview(false) tears down the current surface first, and through
				// surfaceDestroyed this releases the open camera before onKeyCamera runs.
				mCameraIndex += 1;
				if (mCameraIndex >= Camera.getNumberOfCameras()) {
					mCameraIndex = 0;
				}
				stopPreview(false);
				onKeyCamera();
			}
		});
		svTguideBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same camera cycling as the front-guide button, for the temporal guide.
				mCameraIndex += 1;
				if (mCameraIndex >= Camera.getNumberOfCameras()) {
					mCameraIndex = 0;
				}
				stopPreview(false);
				onKeyCamera();
			}
		});
	}

	@Override
	protected boolean onKeyMode() {
		// Returning true tells the caller the key was consumed; with a dialog open or a preview
		// showing, the key only clicks.
		if (getDiagnosisDialog() != null) {	//진단중이면 리턴
			SoundManager.playClick();
			return true;
		}
		if (CameraData.getInstance().isPreviewVisible()) {
			SoundManager.playClick();
			return true;
		}
		else {
			// 진단버튼이 비활성화 되어있을 경우 동작안함
			if (!getView().findViewById(R.id.diagnosis_btn).isEnabled()) {
				SoundManager.playClick();
				return false;
			}
			
			SoundManager.playClick();
			// The key opens the class dialog only when no result exists yet; with a result already
			// stored it falls through to false.
			if (getResultValue() == 0) {
				runDiagnosis();
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("HD", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());
		// Outside history mode the screen always allows analysis.
		if (!CameraData.getInstance().isHistoryMode()) {
			alwaysUseAnalysis();
		}
	}

	@Override
	public void onAnimationEnd() {
		// Refreshes every result widget in order, then chooses the picture: history mode always
		// shows the diagnosis image; otherwise, if a photo exists, isOrgImageShow decides between
		// photo and diagnosis image.
		refreshTitle();
		decodeAnalysisBottomTitle();
		refreshRatingBar();
		refreshResultDescription();
		refreshProgress(true, true);
		refreshImageToggleBtn(false);
		refreshDiagnosisBtn();
		doResultAnimation();
		if (isOrgImageExist()) {
			if (isOrgImageShow) {
				showOrgImage();
			}
			else {
				showDiagImage();
			}
		}
		Log.v("BUNDLE", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());
		// When a history record was loaded with extras, the compare button is enabled.
		if (CameraData.getInstance().isHistoryMode()) {
			Log.v("BUNDLE", "getExtra : " + getExtra());
			if (getExtra() != null) {
				View v = getView().findViewById(R.id.compare_btn);
				if (v != null) {
					v.setEnabled(true);
				}
			}
		}
		Log.v("AS", "isOrgImageExist() ; " + isOrgImageExist());
		if (CameraData.getInstance().isHistoryMode()) {
			showDiagImage();
		}
		else if (isOrgImageExist()) {
			if (isOrgImageShow) {
				showOrgImage();
			}
			else {
				showDiagImage();
			}
		}
		Log.v("BUNDLE", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());
		if (CameraData.getInstance().isHistoryMode()) {
			Log.v("BUNDLE", "getExtra : " + getExtra());
			if (getExtra() != null) {
				View v = getView().findViewById(R.id.compare_btn);
				if (v != null) {
					v.setEnabled(true);
				}
			}
		}
	}

	@Override
	protected Dialog getDiagnosisDialog() {
		return mDialog;
	}
	
	@Override
	protected void setResultValue(int resultValue) {
		// The result lives in SharedData keyed by getMode, so every reader of "MODE_HAIR_LOSS"
		// sees the same value.
		SharedData.getInstance().setResultValue(getMode(), resultValue);
	}

	@Override
	public int getResultValue() {
		return SharedData.getInstance().getResultValue(getMode());
	}

	@Override
	protected void clearResultValue() {
		// Resets the stored result, the external value and the selected index, plus both the
		// committed and the working selections, so the next dialog opens on class I.
		setResultValue(0);
		SharedData.getInstance().setExternResultValue(getMode(), 0.0);
		SharedData.getInstance().setSelectedIndex(getMode(), null);
		mSelectedMainType = 0;
		mSelectedMainTypeTemp = 0;
		mSelectedSubType = 0;
		mSelectedSubTypeTemp = 0;
	}
	
	@Override
	protected void runDiagnosis() {
		// Seeds the working copies from the committed choice, so the dialog reopens on the last
		// accepted class and pattern.
		mSelectedMainTypeTemp = mSelectedMainType;
		mSelectedSubTypeTemp = mSelectedSubType;
		if( isFemail() )
			showWomanDialog();
		else
			showManDialog();
	}

	@Override
	public String getMode() {
		return "MODE_HAIR_LOSS";
	}

	@Override
	public int getResultIntByStar(int star) {
		// Star counts map onto three result bands: 1 and 2 give 0, 3 gives 1, 4 and 5 give 2, and
		// anything else gives -1.
		switch (star) {
			case 1:
				return 0;
			case 2:
				return 0;
			case 3:
				return 1;
			case 4:
				return 2;
			case 5:
				return 2;
			default:
				return -1;
		}
	}

	@Override
	public String getJSONKeyName() {
		return "HairLoss";
	}

	@Override
	public JSONArray getSavedJSON(File baseDir, String uid) {
		// Returns null when no class has been committed. Otherwise it moves the four image files
		// into the user folder and records the names moveToUserFolder returns; an exception in any
		// step also yields null.
		if (getResultValue() == 0) {
			return null;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("DisplayName", getJSONKeyName());
			json.put("Name", "HairLoss");
			json.put("Result", getResultValue());
			json.put("Result_Ext", moveToUserFolder(getLeftDiagFile(), baseDir, uid));
			json.put("ImagePath", moveToUserFolder(getLeftOrgFile(), baseDir, uid));
			json.put("Result_Ext2", moveToUserFolder(getRightDiagFile(), baseDir, uid));
			json.put("ImagePath2", moveToUserFolder(getRightOrgFile(), baseDir, uid));
			JSONArray array = new JSONArray();
			array.put(json);
			return array;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	protected void startPreview() {
		// Reentry guard: no new preview while a shot is in flight or a preview is already running.
		if ((mIsShot == true) || (mIsPreview == true)) {
			return;
		}
		mIsPreview = true;
		// currentPreview is dereferenced here, so the caller must pick the zone before calling
		// this method.
		mFrameLayout = (FrameLayout)currentPreview.findViewById(R.id.camera_image);
		mFrameLayout.setVisibility(View.VISIBLE);
		
		diagnosisBtn.setEnabled(isAlwaysAnalysis());
		toggleImageBtn.setEnabled(false);
		
		if (currentPreview != null) {
			currentPreview.findViewById(R.id.preview_cancel_button).setVisibility(View.VISIBLE);
		}
		
		// Hides the guide picture of the zone being previewed, so the camera frame shows in its
		// place.
		if (currentPreview == previewU) {
			sebumUguideImage.setVisibility(View.INVISIBLE);
		}
		else {
			sebumTguideImage.setVisibility(View.INVISIBLE);
		}
		currentPreview.findViewById(R.id.captured_image).setVisibility(View.GONE);
		
		//카메라전환버튼
		currentPreview.findViewById(R.id.preview_camera_switching).setVisibility(View.VISIBLE);
		
		mPreview = new Preview(getActivity());
		if (ConnectActivity.isPhone(getActivity())) {
			// on phones the real preview is 1x1 and frames are drawn on a cover image
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
			mPreview.setLayoutParams(params);
			mPreviewCover = new ImageView(getActivity());
			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			mPreviewCover.setLayoutParams(params2);
			mPreviewCover.setBackgroundColor(Color.BLACK);
		}
		// The cover is added after the surface so it draws on top of the one-pixel SurfaceView and
		// shows the decoded frames.
		mFrameLayout.addView(mPreview);
		if (ConnectActivity.isPhone(getActivity())) {
			mFrameLayout.addView(mPreviewCover);
		}
		// Tapping anywhere in the camera frame takes the picture.
		mFrameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takeShotByKey();
			}
		});

		// The global preview flag is what stopPreview, onKeyMode and refreshTitle check;
		// refreshTitle then shows the "Previewing" label for this zone.
		CameraData.getInstance().setPreviewVisible(true);
		refreshTitle();
		
		getView().findViewById(R.id.diagnosis_btn).setEnabled(false);
	}
	
	@Override
	public View createView(LayoutInflater inflater) {
		View v=super.createView(inflater);
		return v;
	}
	
	@Override
	public void stopPreview(boolean isAutoShot) {
		// The progress timer is stopped even when there is no preview to tear down.
		Utils.stopProgressTimer(getActivity());
		
		if (CameraData.getInstance().isPreviewVisible() == false) {
			return;
		}
		
		if (currentPreview == null) {
			return;
		}
		
		// Removing the views detaches the SurfaceView, which destroys its surface and through
		// surfaceDestroyed releases the camera.
		mFrameLayout.removeAllViews();
		mFrameLayout.setVisibility(View.GONE);
		
		CameraData.getInstance().setPreviewVisible(false);
		// Restores whichever picture, photo or diagnosis image, was shown before the preview.
		if (isOrgImageShow) {
			Log.v("SE", "1");
			showOrgImage(false);
		}
		else {
			showDiagImage();
		}

		previewU.findViewById(R.id.preview_cancel_button).setVisibility(View.INVISIBLE);
		previewT.findViewById(R.id.preview_cancel_button).setVisibility(View.INVISIBLE);
		
		currentPreview.findViewById(R.id.camera_image).setVisibility(View.GONE);
		//카메라전환버튼
		currentPreview.findViewById(R.id.preview_camera_switching).setVisibility(View.GONE);
		
		// A manual stop steps the zone back: temporal returns to front, and front clears the zone.
		// After an automatic shot the zone is kept.
		if (!isAutoShot) {
			if (currentPreview == previewU) {
				currentPreview = null;
			}
			else if (currentPreview == previewT) {
				currentPreview = previewU;
			}
		}
		
		getView().findViewById(R.id.diagnosis_btn).setEnabled(true);
		
		// Reset last, so startPreview can run again only after the teardown above is done.
		mIsPreview = false;
	}
	
	@Override
	protected void takeShotByKey() {
		// Needs a live camera; mIsShot is set before takePicture so a second tap during capture is
		// dropped.
		if ((mPreview != null) && (mPreview.mCamera != null)) {
			if (mIsShot) {
				return;
			}
			mIsShot = true;

			mPreview.mCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					SoundManager.playShutter();
					// The JPEG is cropped and mirrored using the same camera index and margins as
					// the preview, so the saved photo matches what was shown.
					byte[] byteArray = Utils.getNativeCameraMirror(getActivity(), data, mCameraIndex, mMarginWidth, mMarginHeight);
					onShot(byteArray);
					mFrameLayout.removeAllViews();
					mFrameLayout.setVisibility(View.GONE);
					// mFrameLayout is nulled after the shot, and the next startPreview looks it up
					// again.
					mFrameLayout = null;
					CameraData.getInstance().setPreviewVisible(false);
					refreshTitle();
					mIsShot = false;
				}
			});
		}
	}

	/**
	 * SurfaceView whose surface lifecycle drives the camera: creation opens it and applies
	 * parameters, a change starts the preview (phones also get the frame callback), and
	 * destruction stops and releases it.
	 */
	class Preview extends SurfaceView implements SurfaceHolder.Callback {
		SurfaceHolder mHolder;
		Camera mCamera;

		Preview(Context context) {
			super(context);
			// Install a SurfaceHolder.Callback so we get notified when the
			// underlying surface is created and destroyed.
			mHolder = getHolder();
			mHolder.addCallback(this);
			// Push buffers is the surface type that camera preview needs on older Android
			// versions; newer versions set it automatically.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The Surface has been created, acquire the camera and tell it where
			// to draw.
			mCamera = Camera.open(mCameraIndex);
			try {
				mCamera.setPreviewDisplay(holder);
				Camera.Parameters p = Utils.setCameraParams(getActivity(), mCamera, mCameraIndex);
				// Worked example: a 1280 by 720 preview gives margins 400 and 40, so the crop runs
				// from (400,40) to (880,680), a centred 480 by 640 window.
				mMarginWidth = (p.getPreviewSize().width - 480) / 2;
				mMarginHeight = (p.getPreviewSize().height - 640) / 2;
			} catch (IOException exception) {
				// If the display cannot be attached, the camera is released and mCamera is left
				// null.
				mCamera.release();
				mCamera = null;
			}
		}

		/**
		 * Runs for each preview frame on phones: it crops the centred 480 by 640 window from the
		 * YUV data, compresses it to JPEG at quality 50, decodes it, rotates it and shows it on
		 * the cover; Utils.setTime marks the start and end of each frame.
		 */
		private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
			
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				Log.v("FRAME", "data : " + data);
				Utils.setTime(0);
				
			    Camera.Parameters parameters = camera.getParameters();
			    int width = parameters.getPreviewSize().width;
			    int height = parameters.getPreviewSize().height;
			    
			    Camera.CameraInfo ci = new Camera.CameraInfo();
			    Camera.getCameraInfo(mCameraIndex, ci);
			    // A back camera frame is rotated 90 degrees; a front camera frame is rotated 270
			    // degrees and also mirrored, with the mirror applied only on phones.
			    int degress = 90;
			    boolean isMirror = false;
			    if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			    	degress = 270;
			    	isMirror = true;
			    }
			    
			    YuvImage yuv = new YuvImage(data, parameters.getPreviewFormat(), width, height, null);

			    ByteArrayOutputStream out = new ByteArrayOutputStream();
			    // The crop rectangle uses the margins from surfaceCreated; the preview format
			    // comes from the camera parameters, so YuvImage decodes the buffer the camera
			    // actually delivers.
			    yuv.compressToJpeg(new Rect(mMarginWidth, mMarginHeight, mMarginWidth + 480, mMarginHeight + 640), 50, out);

			    byte[] byteArray = out.toByteArray();
			    Bitmap bitmap = Utils.rotate(Utils.decodeByteArray(byteArray, 0, byteArray.length), degress, (ConnectActivity.isPhone(getActivity()) && isMirror));
			    
                mPreviewCover.setImageBitmap(bitmap);
                
                Utils.setTime(1);
			}
		};
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Surface will be destroyed when we return, so stop the preview
			// and release the camera.
			Log.v("GG", "destroy?");
			// The frame callback is cleared before stopping and releasing the camera, so no frame
			// can arrive after release.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			// Now that the size is known, begin the preview.
			if (ConnectActivity.isPhone(getActivity())) {
				// Only phones have a cover image, so only they get the frame callback; tablets
				// show the SurfaceView directly.
				mCamera.setPreviewCallback(mPreviewCallback);
			}
			mCamera.startPreview();
		}
	}

	@Override
	public String getLenseType() {
		return null;
	}

	@Override
	public void refreshGender() {
		// Any running preview is stopped first. Nothing else changes when the customer's gender
		// still matches mIsFemale; for example, mIsFemale true with gender 1 returns here. A
		// missing customer or an unreadable gender always forces the reset.
		stopPreview(false);
		boolean needRefresh = true;
		
		JSONObject customer = getCustomerInfo();
		if (customer != null) {
			try {
				int gender = customer.getInt("gender");
				if (mIsFemale) {
					if (gender == 1) {
						needRefresh = false;
					}
				}
				else {
					if (gender != 1) {
						needRefresh = false;
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (needRefresh == false) {
			return;
		}
		
		if (customer == null) {
			// Recomputes gender with the same rules as initView.
			mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
		}
		else {
			try {
				mIsFemale = customer.getInt("gender") == 1;
			} catch (Exception e) {
				e.printStackTrace();
				mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
			}
		}

		Log.v("ZZ", "call from refreshGender");
		// A gender change discards the photos' diagnosis, the result and both selections, because
		// the class dialogs and reference images differ by gender.
		deleteDiagnosisImage();
		setResultValue(0);
		mSelectedLeftBitmap = null;
		mSelectedRightBitmap = null;
		mSelectedMainType = 0;
		mSelectedMainTypeTemp = 0;
		mSelectedSubType = 0; 
		mSelectedSubTypeTemp = 0; 
		showOrgImage(true);
		refreshTitle();
		refreshRatingBar();
		refreshResultDescription();
		
		initProgress();
		
		refreshDiagnosisBtn();
		refreshImageToggleBtn(false);
		notifyDiagnosis();
		refreshBg();
	}
	
	@Override
	public void refreshBg() {
       	//use t,u guide both so guide head which is front/temporal
        View uBgImgArea= getView().findViewById(R.id.uzone_diagnosis_start); //front guide area
        View tBgImgArea= getView().findViewById(R.id.tzone_diagnosis_start); //temporal guide area
        ImageView uguide = (ImageView) uBgImgArea.findViewById(R.id.bg_image);
        ImageView tguide = (ImageView) tBgImgArea.findViewById(R.id.bg_image);

		// Guide drawables differ by gender for both the front and the temporal area.
		uguide.setImageResource(isFemail() ? R.drawable.guide_hair_loss_front_female : R.drawable.guide_hair_loss_front_male);
		tguide.setImageResource(isFemail() ? R.drawable.guide_hair_loss_temporal_female : R.drawable.guide_hair_loss_temporal_male);
	}
	
	@Override
	public String getOrgFileName() {
		// Both names derive from the mode name "HairLoss"; the left files hold the front view and
		// the right files the temporal view.
		return Define.getOrgFile(getModeName());
	}
	
	@Override
	public String getDiagFileName() {
		return Define.getDiagFile(getModeName());
	}

	@Override
	protected String getLeftOrgFile() {
		return Define.getOrgFile("HairLoss_front");
	}

	@Override
	protected String getRightOrgFile() {
		return Define.getOrgFile("HairLoss_temporal");
	}

	@Override
	protected String getLeftDiagFile() {
		return Define.getDiagFile("HairLoss_front");
	}

	@Override
	protected String getRightDiagFile() {
		return Define.getDiagFile("HairLoss_temporal");
	}
	
	@Override
	protected boolean hasExtra() {
		// A record counts as having extra data once a main class is set.
		return mSelectedMainType != 0;
	}

	@Override
	public ArrayList<String> getOrgFileNames() {
		return mOrgFileNames;
	}

	@Override
	public ArrayList<String> getDIagFileNames() {
		return mDiagFileNames;
	}

	@Override
	public void refreshTitle() {
		// Builds the view on demand if previewU is not yet set up, because the title widgets live
		// in that layout.
		if( previewU==null )
			initView(getView());
		
		View v=getView();
        TextView sv_U=(TextView)v.findViewById(R.id.uzone_guide); //uzone title
        TextView sv_T=(TextView)v.findViewById(R.id.tzone_guide); //tzone title
        
		if (CameraData.getInstance().isPreviewVisible()) {
			if (currentPreview == previewU) {
				sv_U.setText(R.string.Previewing);
			}
			else {
				sv_T.setText(R.string.Previewing);
			}
		}
		else {
			// The remainder strips the pattern part of the packed result and leaves only the class
			// score; 0 means no class.
			int value = getResultValue() % HairConverter.HAIR_LOSS_SUB_GAB;
			Log.v("SE", "value : " + value + ", sebumUguideImage.isShown() : " + sebumUguideImage.isShown() + ", sebumTguideImage.isShown() : " + sebumTguideImage.isShown());
			Log.v("ANA","CameraData.getInstance().isHistoryMode() : "+CameraData.getInstance().isHistoryMode()+", hasExtra() : " + hasExtra());
            if (CameraData.getInstance().isHistoryMode()) {
	            if (hasExtra()) {
	            	String date = "";
	            	if (!TextUtils.isEmpty(mDiagnosisDate)) {
	            		// Only the first space-separated token of the diagnosis date string is
	            		// shown before the label.
	            		date = mDiagnosisDate.split(" ")[0];
	            	}
	            	if (isOrgImageShow) {
	            		sv_U.setText(date + " " + getString(R.string.TakenImage));
	            		sv_T.setText(date + " " + getString(R.string.TakenImage));
	            	}
	            	else {
	            		sv_U.setText(date + " " + getString(R.string.DiagnosisImage));
	            		sv_T.setText(date + " " + getString(R.string.DiagnosisImage));
	            	}
	            }
	            else {
	            	sv_U.setText(R.string.None);
	            	sv_T.setText(R.string.None);
	            }
            }
            else {		
				// With no result, a zone still showing its guide picture gets the measure-point
				// prompt; otherwise it gets the photo or diagnosis label depending on
				// isOrgImageShow.
				if (value == 0) {
					if (sebumUguideImage.isShown()) {
						sv_U.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
					}
					else {
						if (isOrgImageShow) {
							sv_U.setText(R.string.TakenImage);
						}
						else {
							sv_U.setText(R.string.DiagnosisImage);
						}
					}
					
					if (sebumTguideImage.isShown()) {
						sv_T.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
					}
					else {
						if (isOrgImageShow) {
							sv_T.setText(R.string.TakenImage);
						}
						else {
							sv_T.setText(R.string.DiagnosisImage);
						}
					}
				}
				else {
		        	// Any committed result marks both zones complete.
		        	sv_U.setText(R.string.Complete);
		        	sv_T.setText(R.string.Complete);
				}
            }
		}
    }

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.JPMHairLossStatus);
	}
	
	protected void notUseCompare(){
		View v=getView().findViewById(R.id.compare_btn);
		if(v!=null) v.setVisibility(View.GONE);
	}
	
	@Override
	public void refreshProgress(boolean aniFlag, boolean startAniFlag) {
		// Does nothing until a class is committed.
		if (mSelectedMainType == 0) {
			return;
		}
		
		if (startAniFlag) {
			// The average bar is set from SkinDefineData using age and skin type, only when
			// startAniFlag is true.
			int progressStand = SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
			((AramProgress)getView().findViewById(R.id.progress_ave)).setProgress(progressStand, aniFlag);
		}
		
		AramProgress progress = (AramProgress)getView().findViewById(R.id.progress_value);
		
		// The bar value is the class score, and the label shows the class number recovered from
		// that score; a class of 0 leaves the label empty.
		int value = getResultValue() % HairConverter.HAIR_LOSS_SUB_GAB;
		int classValue = HairConverter.getHairLossClassRevertScore(value);
		String classText = "";
		if (classValue != 0) {
			classText = getString(R.string.Class) + " " + classValue;
		}
		progress.setProgress(value, classText, aniFlag);
	}
	
	@Override
	protected void initProgress() {
		// Zeroes the value bar with no label; it is skipped when the view does not exist yet.
		if (getView() != null) {
			((AramProgress)getView().findViewById(R.id.progress_value)).setProgress(0, "", true);
		}
	}
	
	@Override
	protected int[] getCompareImages() {
		return new int[0];
	}
	
	protected boolean isFemail(){
		return mIsFemale;
	}

	@Override
	public void doResultAnimation(){
        Log.v("HL","call doResutlAni");
		View v=getView();
        if(v!=null){
        	RatingBar bar=(RatingBar)v.findViewById(R.id.diagnosis_result_star);
        	// The star count comes from getCurrentModeLevel, so it is 0 until a class is
        	// committed.
        	if(bar!=null)bar.setRating(getCurrentModeLevel());
        }
    }
	
	private void removeAllBackground(View layout) {
		// Clears the selection circle from all seven class icons, which are found by the names
		// loss_tw_1_icon through loss_tw_7_icon; each of those ids must exist in the given layout.
		for (int i = 1; i <= 7; i++) {
			View imageView = layout.findViewById(getActivity().getResources().getIdentifier("loss_tw_" + i + "_icon", "id", getActivity().getPackageName()));
			imageView.setBackgroundDrawable(null);
		}
	}
	
	private void setMainTypeButton(final View layout) {
		// Man dialog: reference drawables are named from the pattern prefix and class; for example
		// pattern 2 with class 3 loads "loss_to_3_front" and "loss_to_3_temporal".
		mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_front", "drawable", getActivity().getPackageName()));
		mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_temporal", "drawable", getActivity().getPackageName()));
		((ImageView)layout.findViewById(R.id.analysis_front)).setImageBitmap(mSelectedLeftBitmap);
		((ImageView)layout.findViewById(R.id.analysis_temporal)).setImageBitmap(mSelectedRightBitmap);
		
		// Icon 1 is marked first, and the loop below then puts the circle on the actual working
		// class.
		removeAllBackground(layout);
		ImageView imageView = (ImageView)layout.findViewById(getActivity().getResources().getIdentifier("loss_tw_" + 1 + "_icon", "id", getActivity().getPackageName()));
		imageView.setBackgroundResource(R.drawable.hair_type_circle_selected);

		((TextView)layout.findViewById(R.id.selected_latin)).setText(mSelectedLatinNumber[mSelectedMainTypeTemp - 1]);
		((TextView)layout.findViewById(R.id.selected_type_dec)).setText(getActivity().getResources().getIdentifier("Class" + mSelectedMainTypeTemp  + "Desc", "string", getActivity().getPackageName()));
		
		for (int i = 1; i <= 7; i++) {
			imageView = (ImageView)layout.findViewById(getActivity().getResources().getIdentifier("loss_tw_" + i + "_icon", "id", getActivity().getPackageName()));
			
			// Icons are swapped to the set for the current pattern, and each icon gets a listener
			// that selects its class and reloads both reference images.
			imageView.setImageResource(getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + i + "_icon", "drawable", getActivity().getPackageName()));
			if (i == mSelectedMainTypeTemp) {
				imageView.setBackgroundResource(R.drawable.hair_type_circle_selected);
			}
			else {
				
				imageView.setBackgroundDrawable(null);
			}
			
			final int current = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeAllBackground(layout);
					v.setBackgroundResource(R.drawable.hair_type_circle_selected);
					mSelectedMainTypeTemp = current;
					((TextView)layout.findViewById(R.id.selected_latin)).setText(mSelectedLatinNumber[mSelectedMainTypeTemp - 1]);
					((TextView)layout.findViewById(R.id.selected_type_dec)).setText(getActivity().getResources().getIdentifier("Class" + mSelectedMainTypeTemp  + "Desc", "string", getActivity().getPackageName()));
					mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_front", "drawable", getActivity().getPackageName()));
					mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_temporal", "drawable", getActivity().getPackageName()));
					((ImageView)layout.findViewById(R.id.analysis_front)).setImageBitmap(mSelectedLeftBitmap);
					((ImageView)layout.findViewById(R.id.analysis_temporal)).setImageBitmap(mSelectedRightBitmap);
				}
			});
		}
	}
	
	protected String getTypeFromSubSelect() {
		// Maps patterns 1 to 4 onto drawable prefixes; any other value, including the woman
		// pattern 5, returns null.
		switch (mSelectedSubTypeTemp) {
			case 1:
				return "tm";
			case 2:
				return "to"; 
			case 3:
				return "tu";
			case 4:
				return "tc";
		}
		
		return null;
	}
	
	protected String getTypeFromSubSelect(int subType) {
		// Same mapping, but it takes the type as an argument and adds 5 for the woman set, which
		// is why the woman dialog and the regenerated files use this overload.
		switch (subType) {
			case 1:
				return "tm";
			case 2:
				return "to"; 
			case 3:
				return "tu";
			case 4:
				return "tc";
			case 5:
				return "tw";
		}
		
		return null;
	}
	
	private void decodeToLeftRight(View layout) {
		String left = null, right = null, selectedType = null;
		
		// The patterns form the cycle M, O, U, Complex: the centre shows the working pattern, the
		// left the previous one and the right the next one. Pattern 1 gives Complex, M, O. Other
		// values leave all three texts null.
		switch (mSelectedSubTypeTemp) {
			case 1:
				left = getString(R.string.HairTypeComplex); 
				selectedType = getString(R.string.HairTypeM);
				right = getString(R.string.HairTypeO);
				break;
			case 2:
				left = getString(R.string.HairTypeM);
				selectedType = getString(R.string.HairTypeO);
				right = getString(R.string.HairTypeU);
				break;
			case 3:
				left = getString(R.string.HairTypeO);
				selectedType = getString(R.string.HairTypeU);
				right = getString(R.string.HairTypeComplex);
				break;
			case 4:
				left = getString(R.string.HairTypeU);
				selectedType = getString(R.string.HairTypeComplex);
				right = getString(R.string.HairTypeM);
				break;
		}
		
		((TextView)layout.findViewById(R.id.to_left_text)).setText(left);
		((TextView)layout.findViewById(R.id.to_right_text)).setText(right);
		((TextView)layout.findViewById(R.id.selected_type)).setText(selectedType);
	}

	private void showManDialog() {
		// Only one dialog at a time; the flag in CameraData marks that a dialog is up.
		if (mDialog != null) {
			return;
		}
		CameraData.getInstance().setIsDialog(true);

		if (mSelectedMainTypeTemp == 0) {
			mSelectedMainTypeTemp = 1;
		}
		if (mSelectedSubTypeTemp == 0) {
			mSelectedSubTypeTemp = 1;
		}
		final View view = getActivity().getLayoutInflater().inflate(R.layout.hair_loss_analysis_dialog_man, null);
		ImageView selectedFront = (ImageView)view.findViewById(R.id.front_image);
		ImageView selectedTemporal = (ImageView)view.findViewById(R.id.temporal_image);
    	
		Bitmap front = null;
    	Bitmap temporal = null;
    	
    	// The sample drawable serves only as a size template; captured photos are scaled to it,
    	// and a missing photo leaves its placeholder view visible.
    	Bitmap sebumff = Utils.decodeResource(getActivity().getResources(), R.drawable.hair_sample_hair_pore_status_dandruff_1);
    	Bitmap orgff = Utils.decodeFile(getLeftOrgFile());
    	if (orgff != null) {
    		orgff = Bitmap.createScaledBitmap(orgff, sebumff.getWidth(), sebumff.getHeight(), false);
    	}
    	if (orgff != null) {
    		front = orgff;
    		selectedFront.setImageBitmap(front);
    		view.findViewById(R.id.front_empty_view).setVisibility(View.GONE);
    	}
    	Bitmap orgtt = Utils.decodeFile(getRightOrgFile());
    	if (orgtt != null) {
    		orgtt = Bitmap.createScaledBitmap(orgtt, sebumff.getWidth(), sebumff.getHeight(), false);
    	}
    	if (orgtt != null) {
    		temporal = orgtt;
    		selectedTemporal.setImageBitmap(temporal);
    		view.findViewById(R.id.teporal_empty_view).setVisibility(View.GONE);
    	}
    	
    	decodeToLeftRight(view);
    	
    	((TextView)view.findViewById(R.id.selected_latin)).setText(mSelectedLatinNumber[mSelectedMainTypeTemp - 1]);
    	((TextView)view.findViewById(R.id.selected_type_dec)).setText(getActivity().getResources().getIdentifier("Class" + mSelectedMainTypeTemp  + "Desc", "string", getActivity().getPackageName()));
    	
    	// Left steps the pattern backward through the cycle (1 to 4, 2 to 1, 3 to 2, 4 to 3) and
    	// resets the class to I, because the icon set changes.
    	view.findViewById(R.id.to_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectedMainTypeTemp = 1;
				switch (mSelectedSubTypeTemp) {
					case 1:
						mSelectedSubTypeTemp = 4;
						break;
					case 2:
						mSelectedSubTypeTemp = 1;
						break;
					case 3:
						mSelectedSubTypeTemp = 2;
						break;
					case 4:
						mSelectedSubTypeTemp = 3;
						break;
				}
				decodeToLeftRight(view);
				setMainTypeButton(view);
			}
    	});
    	
    	view.findViewById(R.id.to_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Right steps forward (1 to 2, 2 to 3, 3 to 4, 4 to 1), also resetting the class
				// to I.
				mSelectedMainTypeTemp = 1;
				switch (mSelectedSubTypeTemp) {
					case 1:
						mSelectedSubTypeTemp = 2;
						break;
					case 2:
						mSelectedSubTypeTemp = 3;
						break;
					case 3:
						mSelectedSubTypeTemp = 4;
						break;
					case 4:
						mSelectedSubTypeTemp = 1;
						break;
				}
				decodeToLeftRight(view);
				setMainTypeButton(view);
			}
    	});
    	
    	setMainTypeButton(view);
    	
        // Phones get a full-screen dialog driven by the layout's own close and OK buttons; tablets
        // get a non-cancellable AlertDialog whose Cancel button just dismisses it.
        if(ConnectActivity.isPhone(getActivity())){
        	mDialog=new Dialog(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
            mDialog.setContentView(view);
            
			view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDialogOk();
					mDialog.dismiss();
				}
			});
        }
        else{
	        mDialog= new AlertDialog.Builder(getActivity())
	        .setTitle(R.string.JPMHairLossStatus)
	        .setView(view)
	        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                onDialogOk();
	            }
	        })
	        .setNegativeButton(R.string.Cancel, null)
	        .create();
			mDialog.setCancelable(false);
        }
        
        // Every close path ends in dismiss, so this listener is the single place that frees
        // mDialog and clears the dialog flag.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mDialog = null;
				CameraData.getInstance().setIsDialog(false);
			}
		});
        AramDialog.getInstance().showDialog(mDialog);
	}
	
	
	private void onDialogOk() {
		// Only here do the working choices become the committed result.
		mSelectedMainType = mSelectedMainTypeTemp;
		mSelectedSubType = mSelectedSubTypeTemp;
		
		// Packs both choices into one integer: the class score plus the pattern times
		// HAIR_LOSS_SUB_GAB, so pattern 2 adds 2 times that constant. Readers take the remainder
		// for the class score and the quotient for the pattern, which works only while class
		// scores stay below the constant.
		setResultValue(HairConverter.getHairLossClassScore(mSelectedMainType) + (mSelectedSubType * HairConverter.HAIR_LOSS_SUB_GAB));
		
        try {
			// The chosen reference images become the diagnosis images as JPEG at quality 100; a
			// write failure is only printed, and the UI refresh below still runs.
			FileOutputStream out = new FileOutputStream(getLeftDiagFile());
			mSelectedLeftBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			out = new FileOutputStream(getRightDiagFile());
			mSelectedRightBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		doResultAnimation();
		showDiagImage();
		refreshRatingBar();
		refreshResultDescription();
		refreshProgress(true, false);
		refreshDiagnosisBtn();
		refreshTitle();
		View view = getView().findViewById(R.id.compare_btn);
		if(view != null) {
			view.setEnabled(true);
		}
		notifyDiagnosis();
	}
	
	private void decodeWomanLeftRight(View layout) {
	  	((TextView)layout.findViewById(R.id.selected_latin)).setText(mSelectedLatinNumber[mSelectedMainTypeTemp - 1]);
    	((TextView)layout.findViewById(R.id.selected_type_dec)).setText(getActivity().getResources().getIdentifier("Class" + mSelectedMainTypeTemp  + "Desc", "string", getActivity().getPackageName()));
    	
    	// Woman references always use the "tw" prefix, for example "loss_tw_4_front" for class IV.
    	mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_tw_" + mSelectedMainTypeTemp + "_front", "drawable", getActivity().getPackageName()));
    	mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_tw_" + mSelectedMainTypeTemp + "_temporal", "drawable", getActivity().getPackageName()));
    	((ImageView)layout.findViewById(R.id.analysis_front)).setImageBitmap(mSelectedLeftBitmap);
    	((ImageView)layout.findViewById(R.id.analysis_temporal)).setImageBitmap(mSelectedRightBitmap);
	}

	private void showWomanDialog() {
		if (mDialog != null) {
			return;
		}
		CameraData.getInstance().setIsDialog(true);

		if (mSelectedMainTypeTemp == 0) {
			mSelectedMainTypeTemp = 1;
		}
		// Women have no pattern choice; type 5 is forced, and it maps to the "tw" drawables and
		// the woman label.
		mSelectedSubTypeTemp = 5;
		mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect(mSelectedSubTypeTemp) + "_" + mSelectedMainTypeTemp + "_front", "drawable", getActivity().getPackageName()));
		mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect(mSelectedSubTypeTemp) + "_" + mSelectedMainTypeTemp + "_temporal", "drawable", getActivity().getPackageName()));
		
		final View view = getActivity().getLayoutInflater().inflate(R.layout.hair_loss_analysis_dialog_woman, null);
		ImageView selectedFront = (ImageView)view.findViewById(R.id.front_image);
		ImageView selectedTemporal = (ImageView)view.findViewById(R.id.temporal_image);
    	
		Bitmap front = null;
    	Bitmap temporal = null;
    	
    	Bitmap sebumff = Utils.decodeResource(getActivity().getResources(), R.drawable.hair_sample_hair_pore_status_dandruff_1);
    	Bitmap orgff = Utils.decodeFile(getLeftOrgFile());
    	if (orgff != null) {
    		orgff = Bitmap.createScaledBitmap(orgff, sebumff.getWidth(), sebumff.getHeight(), false);
    	}
    	if (orgff != null) {
    		front = orgff;
    		selectedFront.setImageBitmap(front);
    		view.findViewById(R.id.front_empty_view).setVisibility(View.GONE);
    	}
    	Bitmap orgtt = Utils.decodeFile(getRightOrgFile());
    	if (orgtt != null) {
    		orgtt = Bitmap.createScaledBitmap(orgtt, sebumff.getWidth(), sebumff.getHeight(), false);
    	}
    	if (orgtt != null) {
    		temporal = orgtt;
    		selectedTemporal.setImageBitmap(temporal);
    		view.findViewById(R.id.teporal_empty_view).setVisibility(View.GONE);
    	}

    	decodeWomanLeftRight(view);
		
		// Marks the working class icon and gives each icon a listener that moves the circle and
		// reloads the labels and references through decodeWomanLeftRight.
		for (int i = 1; i <= 7; i++) {
			View imageView = view.findViewById(getActivity().getResources().getIdentifier("loss_tw_" + i + "_icon", "id", getActivity().getPackageName()));
			if (i == mSelectedMainTypeTemp) {
				imageView.setBackgroundResource(R.drawable.hair_type_circle_selected);
			}
			else {
				imageView.setBackgroundDrawable(null);
			}
			
			final int current = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeAllBackground(view);
					v.setBackgroundResource(R.drawable.hair_type_circle_selected);
		        	mSelectedMainTypeTemp = current;
		        	decodeWomanLeftRight(view);
				}
			});
		}
		
        if(ConnectActivity.isPhone(getActivity())){
        	mDialog=new Dialog(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
            mDialog.setContentView(view);
            
			view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDialogOk();
					mDialog.dismiss();
				}
			});
        }
        else{
	        mDialog= new AlertDialog.Builder(getActivity())
	        .setTitle(R.string.JPMHairLossStatus)
	        .setView(view)
	        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                onDialogOk();
	            }
	        })
	        .setNegativeButton(R.string.Cancel, null)
	        .create();
			mDialog.setCancelable(false);
        }
        
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mDialog = null;
				CameraData.getInstance().setIsDialog(false);
			}
		});
        AramDialog.getInstance().showDialog(mDialog);
	}

    @Override
	public int getCurrentModeLevel(){
        // Sets the converter mode before the level lookup.
        new HairConverter().setMode(getMode());
    	
        // The level is looked up by the zero-based class index; with no class the level is 0.
        if(mSelectedMainType>0){
        	int index=mSelectedMainType-1;
            int val=HairConverter.getLevelHairLoss(index);
            return val;
        }
        return 0;
	}
    
    @Override
    protected String getResultStringByStar(int star) {
    	Log.v("XX","startCount : "+star);
        switch (star) {
            case 1:
                return getString(R.string.HairLossLevel1);
            case 2:
                return getString(R.string.HairLossLevel2);
            case 3:
                return getString(R.string.HairLossLevel3);
            case 4:
                return getString(R.string.HairLossLevel4);
            case 5:
                return getString(R.string.HairLossLevel5);
            default:
                return getString(R.string.HairLossDefault);
        }
	}
	@Override
	protected String getResultTitle(){
        ResultStringUtil str=new ResultStringUtil(getActivity());
        new HairConverter().setMode(getMode());
        String text;
        int value=getResultValue();
        // A stored result of 0 asks for the title with -1; otherwise the title is chosen by the
        // committed class.
        if(value==0){
        	text=str.getResultTitleHairLoss(-1);
        }
        else{
        	text=str.getResultTitleHairLoss(mSelectedMainType);
        }
        Log.v("HL","value : "+value+", text : "+text);
        return text;
	}
	@Override
	protected void refreshRatingBar(){
		((TextView)getView().findViewById(R.id.diagnosis_result_sub_title)).setText(getResultTitle());
		// Zero, or a main type of 0, means no class has been chosen. Otherwise mSelectedMainType
		// is 1..7 and indexes the latin numerals.
		int resultValue = getResultValue() % HairConverter.HAIR_LOSS_SUB_GAB;
		TextView vresultSubValue = (TextView)getView().findViewById(R.id.diagnosis_result_sub_result);
		if (resultValue == 0 || mSelectedMainType == 0) {
			vresultSubValue.setText("");
		}
		else {
			if (vresultSubValue != null) {
				String desc = getString(getActivity().getResources().getIdentifier("Class" + mSelectedMainType  + "Desc", "string", getActivity().getPackageName()));
				// Women are labelled with the woman type; men get the committed pattern's name.
				// The line then reads type, class numeral and the class description.
				String typeString = isFemail() ? getString(R.string.HairTypeWoman) : getTypeBySubSelect();
				vresultSubValue.setText(typeString + " | "+ getString(R.string.Class) + " " + mSelectedLatinNumber[mSelectedMainType - 1] + " ("+ desc+")");
			}
		}
	}
	
	private String getTypeBySubSelect() {
		// Names the committed pattern; a value outside 1..5 returns null.
		switch (mSelectedSubType) {
			case 1:
				return getString(R.string.HairTypeM);
			case 2:
				return getString(R.string.HairTypeO);
			case 3:
				return getString(R.string.HairTypeU);	
			case 4:
				return getString(R.string.HairTypeComplex);
			case 5:
				return getString(R.string.HairTypeWoman);
		}
		
		return null;
	}

	@Override
	public String getModeName() {
		return "HairLoss";
	}

	@Override
	public boolean executeDiagnosisTask(AsyncTask task) {
		return true;
	}

	@Override
	public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
		return null;
	}

	@Override
	public void saveAsGuest(File dir) {
		// Copies whichever front and temporal photo and diagnosis files exist into the guest
		// folder under fixed names built from "hairloss"; a missing source file is skipped.
		String leftOrgFile = getLeftOrgFile();
		String leftDiagFile = getLeftDiagFile();
		File leftOrg = TextUtils.isEmpty(leftOrgFile) ? null : new File(leftOrgFile);
		File leftDiag = TextUtils.isEmpty(leftDiagFile) ? null : new File(leftDiagFile);
    	File frontOrg = new File(dir, getModeName().toLowerCase() + "_front.png");
    	File frontDiag = new File(dir, getModeName().toLowerCase() + "_front_diag.png");
    	if ((leftOrg != null) && (leftOrg.exists() == true)) {
    		Utils.fileCopy(leftOrg, frontOrg);
    	}
    	if ((leftDiag != null) && (leftDiag.exists() == true)) {
    		Utils.fileCopy(leftDiag, frontDiag);
    	}
    	
		String rightOrgFile = getRightOrgFile();
		String rightDiagFile = getRightDiagFile();
		// The left variables are reused here for the temporal files.
		leftOrg = TextUtils.isEmpty(rightOrgFile) ? null : new File(rightOrgFile);
		leftDiag = TextUtils.isEmpty(rightDiagFile) ? null : new File(rightDiagFile);
    	File tempoOrg = new File(dir, getModeName().toLowerCase() + "_temporal.png");
    	File tempoDiag = new File(dir, getModeName().toLowerCase() + "_temporal_diag.png");
    	if ((leftOrg != null) && (leftOrg.exists() == true)) {
    		Utils.fileCopy(leftOrg, tempoOrg);
    	}
    	if ((leftDiag != null) && (leftDiag.exists() == true)) {
    		Utils.fileCopy(leftDiag, tempoDiag);
    	}
	}

	@Override
	public void setExtras(JSONArray array) {
		Log.v("ZZ", "call setExtra");
		try {
			// Only the first entry whose Name equals "HairLoss" is restored; a JSON error stops
			// the whole restore at that point.
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				Log.v("EXTRA", "item : " + item);
				if (item.getString("Name").equals(getJSONKeyName())) {
					setExtra(item);
					setResultValue(item.getInt("Result"));
					if (item.has("ExValue")) {
						setExternResultValue(item.getDouble("ExValue"));
					}
					// Undoes the packing done in onDialogOk: the remainder is turned back into the
					// class, and the quotient is the pattern.
					mSelectedMainType = HairConverter.getHairLossClassRevertScore(getResultValue() % HairConverter.HAIR_LOSS_SUB_GAB);
					mSelectedSubType = getResultValue() / HairConverter.HAIR_LOSS_SUB_GAB;

					if (item.has("ImagePath")) {
						// Saved paths are relative to the folder returned by getParentFromExtra.
						Utils.fileCopy(getParentFromExtra() + "/" + item.getString("ImagePath"), getLeftOrgFile());
					}
					if (item.has("Result_Ext")) {
						// A diagnosis image missing from the record's folder is regenerated from
						// the reference drawables; this works only because the committed types
						// were decoded above.
						if (!new File(getParentFromExtra() + "/" + item.getString("Result_Ext")).exists())
						{
							makeHairLossFrontDiagFile();
						}
						else
							Utils.fileCopy(getParentFromExtra() + "/" + item.getString("Result_Ext"), getLeftDiagFile());
						Log.v("FFFF", "getParentFromExtra() + / + item.getString(Define.JsonKey.RESULT_EXT) : " + getParentFromExtra() + "/" + item.getString("Result_Ext"));
					}
					if (item.has("ImagePath2")) {
						Utils.fileCopy(getParentFromExtra() + "/" + item.getString("ImagePath2"), getRightOrgFile());
					}
					if (item.has("Result_Ext2")) {
						if (!new File(getParentFromExtra() + "/" + item.getString("Result_Ext2")).exists())
						{
							makeHairLossTemporalDiagFile();
						}
						else
							Utils.fileCopy(getParentFromExtra() + "/" + item.getString("Result_Ext2"), getRightDiagFile());
					}
					
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void makeHairLossFrontDiagFile(){
		// Rebuilds the front diagnosis image from the committed pattern and class;
		// try-with-resources closes the stream even if compress fails.
		mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect(mSelectedSubType) + "_" + mSelectedMainType + "_front", "drawable", getActivity().getPackageName()));
		try (FileOutputStream out=new FileOutputStream(getLeftDiagFile())) {
			mSelectedLeftBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void makeHairLossTemporalDiagFile(){
		// Same as the front version, for the temporal image.
		mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect(mSelectedSubType) + "_" + mSelectedMainType + "_temporal", "drawable", getActivity().getPackageName()));
		
		try (FileOutputStream out=new FileOutputStream(getRightDiagFile())) {
			mSelectedRightBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
