/*
 * Holds one measurement result for a compare screen: subclasses supply mode names, file names and
 * a reflected level method, while this class loads a stored record and redraws the result widgets.
 * A record arrives through setExtra, which reads the result value, extra value and selected
 * indices, then copies the original and diagnosis images from the customer's folder into temp
 * files. Those temp files then drive which image and labels are shown. onAnimationEnd is the main
 * redraw path, reached from the view animation, onResume and setCustomerInfo. It refreshes the
 * title, stars, progress bars and description from the stored value, so setExtra must run before
 * the image methods can resolve file names.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.activity.WakeLockActivity;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.Frag;
import com.talvatia.lite.ui.KeyListener;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CompareOneBundle extends Frag{
	/**
	 * Non-null only while a dialog is on screen; showProgress reuses it and hideProgress dismisses
	 * and clears it.
	 */
	private ProgressDialog mProgressDialog = null;
	private double mExternResultValue = 0;
	/**
	 * Both stay -1 until setSelectedIndex runs, for example from a record's "Index" value "3,1",
	 * which gives main 3 and sub 1.
	 */
	private int mSelectedMainIndex = -1, mSelectedSubIndex = -1;  
	private boolean mUseAlwaysAnalysis = false;
	
	private int mTag = 0;

	/**
	 * Set to true by setExtra before parsing begins, so it stays true even when reading the record
	 * fails part way.
	 */
	private boolean mHasExtra = false;
	private JSONObject mExtras = null;
	private JSONObject mCustomerInfo = null;
	
	private String mDiagnosisDate = null;
	
	private KeyListener mKeyListener = null;

	/**
	 * True while the captured original image is shown, false for the diagnosis image; image clicks
	 * flip it and onAnimationEnd reads it to pick which one to redraw.
	 */
	public boolean isOrgImageShow = false;
	
	/**
	 * Created only by createView, which the constructor calls only on non-phone devices; most
	 * refresh methods return early while this is null.
	 */
	private View mView = null;
	/**
	 * Zero means no animation is set; startAnim runs only for a positive resource id.
	 */
	private int mAnimId = 0;
	
	private LinearLayout mDiagnosisLabel = null;
	
	/**
	 * On non-phone devices the page view is inflated at once. The label is always built and tagged
	 * with this bundle so code holding the label can reach it. The abstract name calls here run
	 * before any subclass constructor body, so their overrides must not depend on subclass fields.
	 */
	public CompareOneBundle(Activity a, JSONObject customerInfo) {
		super(a);
		
		mCustomerInfo = customerInfo;
		LayoutInflater layoutInflater = a.getLayoutInflater();
		if (!WakeLockActivity.isPhone(getActivity()))
			createView(layoutInflater);
		
		mDiagnosisLabel = (LinearLayout) layoutInflater.inflate(R.layout.diagnosis_label, null);
		mDiagnosisLabel.setTag(this);

		String name = getDiagnosisModeName(layoutInflater.getContext());
		TextView text = (TextView) mDiagnosisLabel.findViewById(R.id.name);
		text.setText(name);
		
		if (WakeLockActivity.isPhone(a)) {
			ImageView view = (ImageView) mDiagnosisLabel.findViewById(R.id.selection);
		
			String modeName = null;
			// Any running type other than 1 falls back to the skin icon set.
			switch (ConnectActivity.getRunningType(getActivity())) {
			case 0: 
				modeName = "skin";
				break;
			case 1: 
				modeName = "hair";
				break;
			default:
				modeName = "skin";
				break;
			}
			
			// For running type 1 and a mode name "ABC", this builds "ic_hair_abc_normal";
			// getIdentifier returns 0 when no drawable has that name.
			String resName = "ic_" + modeName + "_" + getModeName().toLowerCase() + "_normal";  
			int id = getActivity().getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
			Log.v("MOM", "resName : " + resName + ", resId : " + id);
			view.setImageResource(id);
		}
	}
	
	public String getJSONKeyDisplayName() {
		String key = getJSONKeyName();
		return key;
	}
	
	/**
	 * Copies the file into userDir under its own name and returns the path relative to dbPath, for
	 * example "/x/a.jpg" with dbPath "12" gives "12/a.jpg".
	 */
	protected String moveToUserFolder(String path, File userDir, String dbPath) {
		File source = new File(path);
		File tar = new File(userDir, source.getName());
		Log.v("FI", "source : " + source + ", tar : " + tar);
		Utils.fileCopy(source, tar);
		return dbPath + "/" + source.getName();
	}
	
	protected void setExternResultValue(double d) {
		mExternResultValue = d;
	}
	
	public double getExternResultValue() {
		return mExternResultValue;
	}
	
	protected void setSelectedIndex(int main, int sub) {
		Log.v("CU", "call setSelected.. main : " + main);
		mSelectedMainIndex = main;
		mSelectedSubIndex = sub;
	}
	
	/**
	 * A new array is built on each call, so callers cannot change the stored indices through it.
	 */
	public int[] getSelectedIndex() {
		return new int[] {mSelectedMainIndex, mSelectedSubIndex};
	}
	
	public View getPreviewLayout() {
		View v = getView();
		if (v == null)
			return null;
		
		View preview = getView().findViewById(R.id.diagnosis_start);
		return preview;
	}
	
	/**
	 * Needs the view to exist already; the analysis button is disabled whenever the camera data is
	 * in history mode.
	 */
	protected void alwaysUseAnalysis() {
		mUseAlwaysAnalysis = true;
		getView().findViewById(R.id.diagnosis_btn).setEnabled(!CameraData.getInstance().isHistoryMode());
	}
	
	protected boolean isAlwaysAnalysis() {
		return mUseAlwaysAnalysis;
	}
	
	public void setIndex(int index) {
		mTag = index;
	}

	public int getIndex() {
		return mTag;
	}
	
	protected boolean hasExtra() {
		return mHasExtra;
	}
	
	protected JSONObject getExtra() {
		return mExtras;
	}
	
	protected JSONObject getCustomerInfo() {
		return mCustomerInfo;
	}
	
	/**
	 * The record's image folder depends on the user_id held here, so replacing the info triggers a
	 * full redraw.
	 */
	public void setCustomerInfo(JSONObject info) {
		mCustomerInfo = info;
		
		Log.v("PR", "call onAnimationEnd, 6");
		onAnimationEnd();
	}
	
	/**
	 * Reads the record in a fixed order: result, extra value, indices, then the two images.
	 * Everything sits in one try block, so a missing "Result" or a malformed "Index" stops every
	 * later step, and the images are not copied.
	 */
	protected void setExtra(JSONObject item, String time) {
		mExtras = item;
		setDiagnosisDate(time);

		mHasExtra = true;
		try {
			Log.v("EX", "this : " + this + ", item : " + mExtras.toString(4) + ", mExtras.getInt(Define.JsonKey.RESULT) : " + mExtras.getInt("Result"));
			setResultValue(mExtras.getInt("Result"));
			Log.v("EX", "getResultValue : " + getResultValue());

			if (mExtras.has("ExValue")) {
				double value = mExtras.getDouble("ExValue");
				setExternResultValue(value);
			}
			
			if (mExtras.has("Index")) {
				String str = mExtras.getString("Index");
				// A value without a comma makes split[1] throw, which the catch below logs.
				String[] split = str.split(",");
				
				setSelectedIndex(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
			}
			
			// The source is the customer folder plus the stored relative path; the target is the
			// flattened temp name from getOrgFileName.
			if (mExtras.has("ImagePath")) {
				File parent = getParentFromExtra();
				String imagePath = parent + "/" + mExtras.getString("ImagePath");
				Utils.fileCopy(imagePath, getOrgFileName());
			}
			Log.v("EX", "5, getDiagFileName() : " + getDiagFileName() + ", getDiagFileName() : " + getDiagFileName());
			if (mExtras.has("Result_Ext")) {
				File parent = getParentFromExtra();
				String imagePath = parent + "/" + mExtras.getString("Result_Ext");
				Utils.fileCopy(imagePath, getDiagFileName());
			}
		}
		catch (Exception e) {
			Log.e("EX", e.toString(), e);
		}
	}
	
	/**
	 * The folder is named after the numeric user_id; when the info is null or lacks that key, the
	 * exception is caught and null is returned.
	 */
	protected File getParentFromExtra() {
		try {
			File parentFile = new File(Define.USER_IMAGE_DIR(), "" + mCustomerInfo.getInt("user_id"));
			Log.v("EXTR", "parentFile : " + parentFile);
			return parentFile;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The first call creates the dialog and later calls only replace its message. If showing
	 * fails, the field stays null and the next call tries again.
	 */
	public void showProgress(String msg) {
		if (mProgressDialog == null) {
			if (mProgressDialog == null)
				try {
					mProgressDialog = ProgressDialog.show(getActivity(), null, msg);	
				}
				catch (Exception e) {
					Log.e("DIALOG", e.toString(), e);
				}
		}
		else {
			if (mProgressDialog != null)
				mProgressDialog.setMessage(msg);	
		}
	}


	@Override
	public void onReceive(Context context, Intent data) {
		if (isResumed()) {
			Log.v("PR", "call refreshProgress, 3");
			refreshProgress(true, true);
			
			doResultAnimation();
				
			refreshRatingBar();
			refreshResultDescription();
		}
		
	}

	
	@Override
	public String[] registBroadcastList() {
		return new String[]{"ACTION_AGE_CHANGED"};
	}
	
	@Override
	public KeyListener getKeyListener() {
		if (mKeyListener == null) {
			mKeyListener = new KeyListener() {
				@Override
				public boolean onKey(KEY_ID keyId, KEY_STATE state) {
					Log.v("KEY", "onKey bundle, CameraData.getInstance().isResultView() : " + CameraData.getInstance().isResultView());
					if (CameraData.getInstance().isResultView()) {
						return false;
					}
					
					switch (keyId) {
					default:
						break;
					}
					return false;
				}
			};
		}
		
		return mKeyListener;
	}
	
	public abstract String get3DFileName();
	public abstract String getDiagnosisModeName(Context context);
	public abstract ArrayList<String> getOrgFileNames();
	public abstract ArrayList<String> getDIagFileNames();
	public abstract String getModeName();
	public abstract String getMode();
	protected abstract Method getCurrentModelLevelMethod();
	public abstract String getJSONKeyName();
	
	
	/**
	 * Subclasses may return a dialog of their own; the base gives none.
	 */
	protected Dialog getDiagnosisDialog() {
		return null;
	};
	
	/**
	 * Does nothing when no dialog is shown.
	 */
	public void hideProgress() {
		Log.v("MO", "call hideProgress");
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void refreshTitle() {
		View v = getView();
		if (v != null) {
			TextView view = (TextView) v.findViewById(R.id.diagnosis_state);
			Log.v("REVIEW", "lavel : " + view.getText().toString());
			
			Log.v("EX", "RefreshTitle, getResultValue() : " + getResultValue() + ", isOrg : " + isOrgImageShow);
			if (getResultValue() > 0) {
				if (isOrgImageShow == true) {
					view.setText(getString(R.string.TakenImage));
				}
				else {
					view.setText(getString(R.string.DiagnosisImage));
				}
			}
			else {
				view.setText(R.string.None);
			}
		}
	}
	
	// Shows the camera's image stream inside the preview web view
	public boolean onPreviewWebview() {
		// Acts only when the camera_image view is a WebView, and returns false in every case.
		View v = getView();
		if (v == null)
			return false;
		
		View camera_image = v.findViewById(R.id.camera_image);
		
		if (camera_image instanceof WebView) {
			WebView webview = (WebView)camera_image;
			WebSettings set = webview.getSettings();
			
			set.setJavaScriptCanOpenWindowsAutomatically(true);
			set.setJavaScriptEnabled(true);
			set.setLoadsImagesAutomatically(true);
			set.setLoadWithOverviewMode(true);
			// Links stay inside this web view; the cover view is shown while a page loads and
			// hidden when it finishes.
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
		            view.loadUrl(url);
		            return true;
		        }
				
				@Override
				public void onPageFinished(WebView view, String url) {
					Log.v("FF", "onPageFinished");
					super.onPageFinished(view, url);
					getView().findViewById(R.id.camera_image_cover).setVisibility(View.GONE);
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					Log.v("FF", "onPageStarted");
					super.onPageStarted(view, url, favicon);
					getView().findViewById(R.id.camera_image_cover).setVisibility(View.VISIBLE);
					view.setVisibility(View.VISIBLE);
				}
			});
				
			// The inline page is loaded with the device host on port 8080 as its base URL, so the
			// relative image source resolves to that host's stream.
			String url = "https://" + Define.DEVICE_HOST() + ":8080";
			String finalUrl = "<html><head><title></title></head><body style=\"margin:0; padding:0\" bgcolor=\"#000000\"><img src=\"/?action=stream\"  width=" + "\"" + "100%" + "\"" + " height="+"\""+"100%" + "\"" + " /></html>" ;
			webview.loadDataWithBaseURL(url, finalUrl, "text/html", "utf-8", null);
		}
		
		return false;
		
	}
	
	/**
	 * The toggle label depends on whether both temp images exist, not only the original.
	 */
	protected void showOrgImage() {
		isOrgImageShow = true;
		refreshImageToggleBtn(isDiagnosised());
		refreshTitle();
		refreshCaptureImage(getView(), getOrgFileName());
		return;
	}
	
	protected void showDiagImage() {
		isOrgImageShow = false;
		refreshImageToggleBtn(false);
		refreshTitle();
		refreshCaptureImage(getView(), getDiagFileName());
		return;
	}
	
	protected void refreshCaptureImage(View v) {
		refreshCaptureImage(v, (Bitmap)null);
	}
	
	/**
	 * A null bitmap shows a placeholder in history mode; otherwise it hides the image and shows
	 * the bg_image view. The history branch needs captured_image in the layout.
	 */
	protected void refreshCaptureImage(View v, Bitmap bm) {
		ImageView imageView = (ImageView)v.findViewById(R.id.captured_image);
		View noImage = v.findViewById(R.id.bg_image);
		if (bm != null) {
			if (imageView != null) {
				imageView.setImageBitmap(bm);
				imageView.setBackgroundColor(Color.GRAY);
				imageView.setVisibility(View.VISIBLE);
			}
			
			if (noImage != null) {
				noImage.setVisibility(View.INVISIBLE);
			}
		}
		else {
			if (CameraData.getInstance().isHistoryMode()) {
				imageView.setImageResource(R.drawable.empty_img);
				imageView.setVisibility(View.VISIBLE);
			}
			else {
				if (imageView != null) {
					imageView.setVisibility(View.GONE);
				}
				
				if (noImage != null) {
					Log.v("SE", "visible here? 1");
					noImage.setVisibility(View.VISIBLE);
				}
			}

		}
	}
	
	/**
	 * A null name or a missing file leads to the null-bitmap path.
	 */
	protected void refreshCaptureImage(View v, String fileName) {
		File f = null;
		if (fileName != null) {
			f = new File(fileName);
		}
		
		Bitmap bm = null;
		if (f != null && f.exists()) {
			bm = Utils.decodeFile(fileName);
		}
		refreshCaptureImage(v, bm);
	}
	

	public View getView() {
		return mView;
	}
	
	/**
	 * Inflates only once; later calls return the same view whatever inflater is passed. The title
	 * reads as the diagnosis title followed by the MeasurePoint string.
	 */
	public View createView(LayoutInflater inflater) {
		if (mView == null) {
			int layId = getLayout();
			Log.v("CM", "id : " + layId + ", name : " + getActivity().getResources().getResourceName(layId));
			mView = inflater.inflate(getLayout(), null);

			initView(mView);
			
			TextView title = (TextView) mView.findViewById(R.id.diagnosis_state);
			if (title != null) {
				title.setText(getDiagnosisTitle(inflater.getContext()) + " " + inflater.getContext().getString(R.string.MeasurePoint));
			}
		}
	
		return mView;
	}
	
	protected int getLayout() {
		return R.layout.compare_one_layout;
	}
	
	protected void initView(View p) {
		View capturedImage = p.findViewById(R.id.captured_image);
		if (capturedImage != null) {
			capturedImage.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
					// Clicks are ignored while a camera resolution change is pending.
					if (Utils.isNowWaitingCamResolution()) {
						return;
					}
					
					if (isOrgImageShow == true) {
						showDiagImage();
					}
					else {
						showOrgImage();
					}
				}
			});
		}
	}
	
	
	
	public void setAnimation(int animId) {
		mAnimId = animId;
	}
	
	/**
	 * Needs mView to exist, since the animation is attached to it.
	 */
	public void startAnim() {
		if (mAnimId > 0) {
			Animation ani = onCreateAnimation(mAnimId);
			mView.setAnimation(ani);
			ani.start();
		}
	}
	
	/**
	 * The shared preview flag is true while the animation runs and false after it ends, and then
	 * the bundle redraws through onAnimationEnd.
	 */
	public Animation onCreateAnimation(int animId) {
		Animation ani = AnimationUtils.loadAnimation(getActivity(), animId);
		ani.setAnimationListener( new Animation.AnimationListener() { 
			@Override
    		public void onAnimationEnd(Animation arg0) { 
    			CameraData.getInstance().setPreviewVisible(false);

    			Log.v("PR", "call onAnimationEnd, 4");
    			CompareOneBundle.this.onAnimationEnd();
    		} 
     
			@Override
    		public void onAnimationRepeat(Animation arg0) { 
    			Log.d("TEST", "Animation repeating.");
    		}

			@Override
			public void onAnimationStart(Animation animation) {
				Log.d("TEST", "Animation started.");
				CameraData.getInstance().setPreviewVisible(true);
			}
    	    	
		});
		
		return ani;
	}
	
	protected void setDiagnosisDate(String time) {
		mDiagnosisDate = time;
	}
	
	protected String getDiagnosisDate() {
		return mDiagnosisDate;
	}
	
	/**
	 * Keeps the text before the first space of the stored date, for example "X Y" gives "X"; a
	 * null date throws and the exception is logged.
	 */
	protected void decodeAnalysisBottomTitle() {
		if (getView() == null)
			return;
		
		try {
			TextView scanModeText = (TextView) getView().findViewById(R.id.diagnosis_result_title);
			scanModeText.setText(getDiagnosisDate().split(" ")[0]);
		}
		catch (Exception e) {
			Log.e("EX", e.toString(), e);
		}
	}

	/**
	 * The shared redraw for title, date, stars, bars and description. For the image, history mode
	 * shows the placeholder when no original exists, and otherwise the side chosen by
	 * isOrgImageShow is redrawn. The compare button is enabled only in history mode once a record
	 * is loaded.
	 */
	public void onAnimationEnd() {
		Log.v("PER", "onAnimationEnd, this : " + this);
		View v = getView();
		if (v != null) {
			refreshTitle();
			
			decodeAnalysisBottomTitle();
			
			doResultAnimation();
			refreshRatingBar();
			refreshResultDescription();
			
			Log.v("PR", "call refreshProgress, 2");
			refreshProgress(true, true);
			
			
			if (isOrgImageExist() == false) {
				if (CameraData.getInstance().isHistoryMode()) {
					refreshCaptureImage(getView()); 
				}
			}
			else if (isOrgImageShow) {
				showOrgImage();
			}
			else {
				showDiagImage(); 
			}

			Log.v("BUNDLE", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());

			if (CameraData.getInstance().isHistoryMode()) {
				Log.v("BUNDLE", "getExtra : " + getExtra());
				if (getExtra() != null) {
					View compareBtn = getView().findViewById(R.id.compare_btn);
					if (compareBtn != null) {
						compareBtn.setEnabled(true);
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getView() != null) {
			decodeAnalysisBottomTitle();
			
			TextView subReusltTitle = (TextView) getView().findViewById(R.id.diagnosis_result_sub_title);
			subReusltTitle.setText(getResultTitle()); 
			
			onAnimationEnd();
		}
		
		if (mView == null)
			return;
		
		View v = mView.findViewById(R.id.diagnosis_result_sub_title);
		if (v != null) {
			v.setSelected(true);
		}
		
		TextView subResult = (TextView) mView.findViewById(R.id.diagnosis_result_sub_result);
		if (subResult != null) {
			if (subResult.getText().length() > 0)
				subResult.setSelected(true);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * The same redraw sequence as onReceive, without the resumed check.
	 */
	public void refreshAgeSkinType() {
		refreshProgress(true, true);
		
		doResultAnimation();
			
		refreshRatingBar();
		refreshResultDescription();
	}
	
	/**
	 * The second bar shows the standard value for this mode, the current age and the skin type;
	 * the value bar always shows the stored result. Both progress views must exist in the layout
	 * once the view is built.
	 */
	public void refreshProgress(boolean withAni, boolean secondBar) {
		Log.v("PR", "call refreshProgress, this : " + this);
		if(getView() == null)
			return;

		if (secondBar) {
			AramProgress progress = (AramProgress) getView().findViewById(R.id.progress_ave);
			progress.setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), withAni);
		}
		
		AramProgress progress = (AramProgress) getView().findViewById(R.id.progress_value);
		progress.setProgress(getResultValue(), withAni);
	}
	
	/**
	 * The button is enabled only when the diagnosis temp file exists on disk.
	 */
	protected void refreshImageToggleBtn(boolean diagnosised) {
		TextView text = (TextView) getView().findViewById(R.id.toggle_img_btn);
		if (text != null) {
			if (diagnosised)
				text.setText(getString(R.string.ShowDiagnosisPhoto));
			else
				text.setText(getString(R.string.ShowTakenPhoto));
		}
		
		String path = getDiagFileName();
		if (path != null && text != null) {
			File f = new File(path);
			if (f.exists()) {
				text.setEnabled(true);
			}
			else {
				text.setEnabled(false);
			}
		}
		else if (text != null) {
			text.setEnabled(false);
		}
	}
	
	protected String getResultTitle() {
		// The lens type string is parsed as an int, so overrides of getLenseType must return
		// digits, such as the default "100".
		return new ResultStringUtil(getActivity()).getResultTitle(getMode(), getResultValue(), Integer.parseInt(getLenseType()), SharedData.getInstance().getSkinTypeValue(getActivity()));
	}
	
	protected String getResultStringByStar(int starLevel) {
		// The text is chosen by mode, stored value, lens type and skin type.
		return new ResultStringUtil(getActivity()).getResultBody(getMode(), getResultValue(), Integer.parseInt(getLenseType()), SharedData.getInstance().getSkinTypeValue(getActivity()));
	}
	
	protected void refreshRatingBar() {
		if (getView() == null)
			return;
		
		TextView ratingText = (TextView) getView().findViewById(R.id.diagnosis_result_sub_title);
		Log.v("RT", "this : " + this + ", getResultTitle() : " + getResultTitle() + ", ratingText : " + ratingText);
		ratingText.setText(getResultTitle()); 
	}
	
	/**
	 * Calls the subclass's reflected method on this bundle with the result value and the skin
	 * type, and expects an Integer back. A null method, a wrong signature or any exception inside
	 * it gives -1.
	 */
	protected int getCurrentModeLevel() {
		Method m = getCurrentModelLevelMethod();
		try {
			return (Integer)m.invoke(this, getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
		} catch (Exception e) {
			Log.e("LEVELMETHOD", e.toString(), e);
			return -1;
		}
	}
	
	protected void refreshResultDescription() {
		if (getView() == null)
			return;
		
		try {
			TextView resultTextView = (TextView) getView().findViewById(R.id.diagnosis_result_text);
			int level = getCurrentModeLevel();
			String result = getResultStringByStar(level); 
			Log.v("KK", "level : " + level + ", result : " + result);
			resultTextView.setText(result);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public LinearLayout getDiagnosisLabel() {
		return mDiagnosisLabel;
	}
	
	public String getDiagnosisTitle(Context context) {
		return getDiagnosisModeName(context);
	}

	/**
	 * The stars show the level from getCurrentModeLevel, so a failed lookup passes -1 to the
	 * rating bar.
	 */
	public void doResultAnimation() {
		View view = getView();
		getResultValue();
		if (view != null) {
        	RatingBar ratingBar = (RatingBar) view.findViewById(R.id.diagnosis_result_star);
        	if (ratingBar != null) {
        		ratingBar.setRating(getCurrentModeLevel());
        	}
        }
	}
	
	/**
	 * Maps star levels to three bands: 1 or 2 gives 0, 3 gives 1, 4 or 5 gives 2, and any other
	 * level gives -1.
	 */
	public int getResultIntByStar(int level) {

		switch (level) {
		case 1:   
		case 2:  
			return 0;
		case 3:
			return 1;
		case 4:  
		case 5:   
			return 2;
		default:
			return -1;
		}
	}
	
	public String getLenseType() {
		return "100";
	}

	/**
	 * Filled from the record's "Result" key; stays 0 until then, which refreshTitle treats as no
	 * result.
	 */
	private int mResultValue = 0;
	protected final void setResultValue(int value) {
		mResultValue = value;
	}
	
	protected int getResultValue() {
		return mResultValue;
	}

	/**
	 * Path separators in the stored relative path become "_" so the copy is a flat file in the
	 * temp folder, for example "7/a.jpg" becomes "7_a.jpg". Needs setExtra to have run first; a
	 * missing key returns null.
	 */
	public String getOrgFileName() {
		try {
			return new File(Define.TEMP_DIR(),mExtras.getString("ImagePath").replace(File.separator, "_")).getPath();
		} catch (JSONException e) {
			Log.e("FILE", e.toString(), e);
		}
		return null;
		
	}
	
	public String getDiagFileName() {
		try {
			return new File(Define.TEMP_DIR(),mExtras.getString("Result_Ext").replace(File.separator, "_")).getPath();
		} catch (JSONException e) {
			Log.e("FILE", e.toString(), e);
		}
		return null;
	}
	
	/**
	 * True only when both the diagnosis and the original temp files exist.
	 */
	public boolean isDiagnosised() {
		String path = getDiagFileName();
		if (path == null)
			return false;
		File f = new File(path);
		if (f.exists() && isOrgImageExist())
			return true;
		else
			return false;
	}
	
	/**
	 * Any failure, including a null file name, counts as no image.
	 */
	public boolean isOrgImageExist() {
		try {
			File f = new File(getOrgFileName());
			if (f.exists())
				return true;
			else
				return false;
		}
		catch (Exception e) {
			
		}
		
		return false;
	}

	/**
	 * Redraws both bars, then notifies through the base class.
	 */
	public void refreshGender() {

		Log.v("PR", "call refreshProgress, 5");
		refreshProgress(true, true);
		
		notifyDiagnosis();
	}

}
