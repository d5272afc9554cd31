/*
 * Base screen for one measurement mode. It inflates and owns the mode's view, runs the camera
 * preview, and turns a captured frame into a 640x480 original image file. It then runs a
 * subclass-supplied analysis task and shows the result as rating, text and progress bars. Camera
 * bytes arrive through the CameraListener that setListener installs in the CameraData singleton;
 * onResume reinstalls it so the resumed bundle gets them. Results, extra values and selected
 * indexes live in SharedData keyed by getMode(), and are saved and restored as one JSON item per
 * mode through getSavedJSON and setExtras. The inner CompareAnalysisView, Models and Model classes
 * let the user browse reference sample drawables next to the original image.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.activity.WakeLockActivity;
import com.talvatia.lite.base.ACamera;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CameraListener;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.Frag;
import com.talvatia.lite.ui.KeyListener;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.lens100.MoistureBundle;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.MjpegView;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply mode identity, file paths, result storage, the analysis task, the layout and
 * guide resources; this class supplies the shared preview, capture, analysis and refresh flow
 * around them.
 */
abstract public class DiagnosisBundle extends Frag {

	/**
	 * Created by the first showProgress call and dismissed and reset by hideProgress, so null
	 * means no dialog is showing.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Set by alwaysUseAnalysis; refreshDiagnosisBtn and onPreviewReady fall back to this flag when
	 * the normal rules would disable the analysis button.
	 */
	private boolean mUseAlwaysAnalysis = false;
	private int mTag = 0;
	/**
	 * Set to true together with mExtras in setExtra; it holds the saved JSON item restored from
	 * history, which refreshTitle and onAnimationEnd check.
	 */
	private boolean mHasExtra = false;
	private JSONObject mExtras = null;
	private JSONObject mCustomerInfo = null;
	/**
	 * Date-time string of a stored diagnosis; refreshTitle shows only the text before its first
	 * space.
	 */
	protected String mDiagnosisDate = null;

	private KeyListener mKeyListener = null;
	/**
	 * Chooses which picture the capture view shows: true for the taken original, false for the
	 * analysed image; stopPreview and onAnimationEnd use it to restore the same picture.
	 */
	public boolean isOrgImageShow = false;
	private View mView = null;
	/**
	 * Set when a capture is requested while disconnected and a ping is sent; the WIFI connection
	 * callback starts the preview once and clears it.
	 */
	private boolean isCameraPreviewRequest = false;
	/**
	 * On phones no view is inflated here, so getView returns null until createView runs; the label
	 * is inflated on every device and tagged with this bundle so a click on it can find the bundle
	 * again.
	 */
	public DiagnosisBundle(Activity activity, JSONObject customerInfo) {
		super(activity);
		mCustomerInfo = customerInfo;
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		if(!WakeLockActivity.isPhone(getActivity()))
		{
			createView(layoutInflater);
		}
			mDiagnosisLabel = (LinearLayout)layoutInflater.inflate(R.layout.diagnosis_label, null);

			mDiagnosisLabel.setTag(this);
	        ((TextView)(mDiagnosisLabel.findViewById(R.id.name))).setText(getDiagnosisModeName(layoutInflater.getContext()));

			if(WakeLockActivity.isPhone(activity))
			{
	            ImageView selectvew= (ImageView)(mDiagnosisLabel.findViewById(R.id.selection));
	            // Default that also covers any running type other than 0 or 1.
	            String deviceName = "skin";
	            // running type: 0 = skin, 1 = hair
	            switch(ConnectActivity.getRunningType(getActivity()))
	            {
	            case 0:
	            	deviceName = "skin";
	            	break;
	            case 1:
	            	deviceName = "hair";
	            	break;
	            }
	  	      // Drawable name built from device and mode, for example running type 1 and mode name
	  	      // "Pore" give "ic_hair_pore_normal"; getIdentifier yields 0 when no such drawable
	  	      // exists.
	  	      String act = "ic_"+deviceName+"_"+getModeName().toLowerCase()+"_normal";
	  	      int id = getActivity().getResources().getIdentifier(act, "drawable",getActivity().getPackageName());
	  	      Log.v("MOM","resName : "+act+", resId : "+id);
	  	      selectvew.setImageResource(id);

	        }

	}

	/**
	 * Label for the mode list, inflated in the constructor and returned by getDiagnosisLabel.
	 */
	private LinearLayout mDiagnosisLabel = null;

	/**
	 * Written as "DisplayName" by getSavedJSON; by default it is the same as the JSON key.
	 */
	public String getJSONKeyDisplayName()
	{
		return getJSONKeyName();
	}

	/**
	 * With an empty parent only the bare file name is returned and nothing is copied; otherwise
	 * the file is copied into target and a relative path is returned, for example source
	 * "/a/b/pore.png" with parent "12" gives "12/pore.png".
	 */
	protected String moveToUserFolder(String source, File target,
			String parent) {
		File inner = new File(source);
		File tar = new File(target, inner.getName());
		Log.v("FI", "source : "+inner+", tar : "+tar);

		if(TextUtils.isEmpty(parent))
		{
			return inner.getName();
		}
		else
		{
			Utils.fileCopy(inner, tar);
			return parent+"/"+inner.getName();
		}
	}
		/**
		 * Stored in SharedData under getMode(); getSavedJSON writes it as "ExValue" only when it
		 * is above zero.
		 */
		protected void setExternResultValue(double current)
	{
		SharedData.getInstance().setExternResultValue(getMode(), current);
	}

	public double getExternResultValue()
	{
		return SharedData.getInstance().getExternResultValue(getMode());
	}
	/**
	 * Stored as one "max,current" string, for example (3, 1) becomes "3,1"; getSelectedIndex reads
	 * it back as an int array.
	 */
	protected void setSelectedIndex(int max, int current)
	{
		Log.v("CU","call setSelected.. main : "+max);
		SharedData.getInstance().setSelectedIndex(getMode(), max+","+current);
	}

	public int[] getSelectedIndex()
	{
		return SharedData.getInstance().getSelectedIndex(getMode());
	}
	/**
	 * @param parent folder name used in the stored paths; when empty, the images are not copied
	 */
	public JSONArray getSavedJSON(File target, String parent) {
		if(getResultValue() == 0)
		{
			return null;
		}
		try {
			JSONObject item = new JSONObject();
			item.put("DisplayName", getJSONKeyDisplayName());
			item.put("Name", getJSONKeyName());
			item.put("Result", getResultValue());
			double exValue = getExternResultValue();
			if(exValue > 0)
			{
				item.put("ExValue", exValue);
			}
			// Both selected[0] and selected[1] are read, so the array from SharedData needs two
			// entries.
			int[] selected = getSelectedIndex();
			// For the two scalp modes the first part is fixed to 8 and the pair is written only
			// when the second index is not negative; other modes always write both stored values.
			if(getMode().equals("MODE_HAIR_KERATIN_OF_SCALP") || getMode().equals("MODE_HAIR_EXPOSURE_OF_SCALP"))
			{
				if(selected[1] >= 0)
				{
					item.put("Index", "8,"+selected[1]);
				}
			}
			else
			{
				item.put("Index", selected[0]+","+selected[1]);
			}
			// The relative paths written here are the ones setExtras later joins with
			// getParentFromExtra to copy the images back.
			item.put("Result_Ext", moveToUserFolder(getDiagFileName(), target, parent));
			item.put("ImagePath", moveToUserFolder(getOrgFileName(), target, parent));
			JSONArray array = new JSONArray();
			array.put(item);
			return array;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	/**
	 * Returns null until the view has been created.
	 */
	public View getPreviewLayout()
	{
		View v = getView();
		if(v == null)
		{
			return null;
		}
		return	v.findViewById(R.id.diagnosis_start);
	}

	/**
	 * Needs the view to exist; the button stays disabled in history mode.
	 */
	protected void alwaysUseAnalysis()
	{
		mUseAlwaysAnalysis = true;
		View v = getView().findViewById(R.id.diagnosis_btn);
		v.setEnabled(CameraData.getInstance().isHistoryMode() ? false : true);
	}

	protected boolean isAlwaysAnalysis()
	{
		return mUseAlwaysAnalysis;
	}

	public void setIndex(int tag)
	{
		mTag = tag;
	}

	public int getIndex()
	{
		return mTag;
	}


	protected boolean hasExtra()
	{
		return mHasExtra;
	}

	protected JSONObject getExtra()
	{
		return mExtras;
	}

	protected JSONObject getCustomerInfo()
	{
		return mCustomerInfo;
	}

	/**
	 * Replacing the customer triggers a full refresh through onAnimationEnd, which returns early
	 * when there is no view.
	 */
	public void setCustomerInfo(JSONObject customerInfo)
	{
		mCustomerInfo = customerInfo;
		Log.v("PR","call onAnimationEnd, 6");
		onAnimationEnd();
	}
	protected void setExtra(JSONObject extras)
	{
		mExtras = extras;
		mHasExtra = true;
	}

	/**
	 * Restores only the first item whose "Name" equals getJSONKeyName: result, optional extra
	 * value, optional "a,b" index and both image files. Any exception stops the rest of the
	 * restore, leaving the steps already done in place; an item without "Name" throws and ends the
	 * whole loop.
	 */
	public void setExtras(JSONArray array) {

		try {

			for(int i = 0; i < array.length(); i++)
			{
				JSONObject item = array.getJSONObject(i);
				if(item.getString("Name").equals(getJSONKeyName()))
				{
					Log.v("EX", "this : "+DiagnosisBundle.this+", item : "+item.toString(4));
					setExtra(item);
					Log.v("EX", "1");
					setResultValue(mExtras.getInt("Result"));
					Log.v("EX", "2");
					if(mExtras.has("ExValue"))
					{
						setExternResultValue(mExtras.getDouble("ExValue"));
					}
					Log.v("EX", "3");
					if(mExtras.has("Index"))
					{
						String indexs = mExtras.getString("Index");
						String[] selected = indexs.split(",");
						// An "Index" of "8,2" becomes setSelectedIndex(8, 2); a value without a
						// comma throws and skips the image copies below.
						setSelectedIndex(Integer.parseInt(selected[0]), Integer.parseInt(selected[1]));
					}
					Log.v("EX", "4");
					if(mExtras.has("ImagePath"))
					{
						// The stored paths are relative to the customer's folder, as produced by
						// moveToUserFolder, and are copied back onto the working file paths.
						Utils.fileCopy(getParentFromExtra() + "/" + mExtras.getString("ImagePath"), getOrgFileName());
					}
					Log.v("EX", "5");
					if(mExtras.has("Result_Ext"))
					{
						Utils.fileCopy(getParentFromExtra() + "/" + mExtras.getString("Result_Ext"), getDiagFileName());
					}
					Log.v("EX", "6");
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public void setDiagnosisDate(String dateTime)
	{
		mDiagnosisDate = dateTime;
	}
	/**
	 * Folder is USER_IMAGE_DIR/<user_id>; returns null when customer info is null or has no
	 * integer "user_id".
	 */
	protected File getParentFromExtra()
	{
		try {
			File target = new File(Define.USER_IMAGE_DIR(), String.valueOf(mCustomerInfo.getInt("user_id")));
			Log.v("EXTR", "parentFile : "+target);
			return target;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The first call shows the dialog; later calls only change its message. When show throws, the
	 * field stays null, so the next call tries to show it again.
	 */
	public void showProgress(String message)
	{
		if(mProgressDialog == null)
		{
			if(mProgressDialog == null)
			{
				try
				{
					mProgressDialog = ProgressDialog.show(getActivity(), null, message);
				}catch(Exception e)
				{
					Log.e("DIALOG", e.toString(), e);
				}
			}
		}
		else
		{
			if(mProgressDialog != null)
				mProgressDialog.setMessage(message);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The only registered action is the age change; refreshing only while resumed keeps a
		// paused bundle from updating its bars.
		if(isResumed())
		{
			Log.v("PR","call refreshProgress, 3");
			refreshProgress(true, true);
			doResultAnimation();
			refreshRatingBar();
			refreshResultDescription();
		}
	}
	@Override
	public String[] registBroadcastList() {
		return new String[]{
				"ACTION_AGE_CHANGED"
		};
	}


	/**
	 * Created once and cached. Keys are ignored while the result view is showing; up and down are
	 * consumed only to stop a visible preview.
	 */
	@Override
	public KeyListener getKeyListener() {
		if (mKeyListener == null) {
			mKeyListener = new KeyListener() {

				public boolean onKey(KEY_ID nKeyID, KEY_STATE nKeyState) {

					Log.v("KEY", "onKey bundle, CameraData.getInstance().isResultView() : "+CameraData.getInstance().isResultView());

					if(CameraData.getInstance().isResultView())
					{
						return false;
					}

				    switch(nKeyID)
				    {
				    	case KEY_ID_MENU_CAMERA:
							return onKeyCamera();
				    	case KEY_ID_MENU_MODE:
								return onKeyMode();
				    	 case KEY_ID_MENU_UP:
				    	 case KEY_ID_MENU_DOWN:
					    		if(CameraData.getInstance().isPreviewVisible())
					    		{
					    			SoundManager.playClick();
									stopPreview(false);
					    			return true;
					    		}
			    	}
					return false;
				}

			};
		}
		return mKeyListener ;
	}


	/**
	 * true 면 소비
	 * @return
	 */
	protected boolean onKeyCamera()
	{
		Log.v("KEY", "onKeyCamera");
		if(getDiagnosisDialog() != null)
		{
			SoundManager.playClick();
			return true;
		}
		if(ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI ||
				ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB)
		{
			if(CameraData.getInstance().isHistoryMode())
			{
				SoundManager.playClick();
				return true;
			}
			if(CameraData.getInstance().isPreviewVisible())
			{
				CameraData.getInstance().getCameraInstance().takeShot(true);
			}
			else
			{
				startPreview();
			}
			return true;
		}
		else if(!CameraData.getInstance().isPingProcessRunning())
		{
			LiteCamera camera = CameraData.getInstance().getCameraInstance();
			if(camera != null)
			{
				camera.makeCameraPing();
			}
			isCameraPreviewRequest = true;
			return true;
		}
		else
		{
			Utils.showDisconnectDialog(getActivity());
			return true;
		}
	}

	/**
	 * 분석 - true 면 소비
	 * @return
	 */
	protected boolean onKeyMode()
	{
		if(getDiagnosisDialog() != null)
		{
			SoundManager.playClick();
			return true;
		}
		if(CameraData.getInstance().isPreviewVisible())
		{
			SoundManager.playClick();
			return true;
		}
		if(isOrgImageExist())
		{
			if(enableReAnalysis() || !isDiagnosised())
			{
				runDiagnosis();
				SoundManager.playClick();
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing when no dialog is showing.
	 */
	public void hideProgress()
	{
		Log.v("MO", "call hideProgress");
		if(mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	/**
	 * Each call installs a new listener into the CameraData singleton in place of the previous
	 * one, so frames, shots and connection changes go to whichever bundle called last.
	 */
	public void setListener()
	{
		CameraListener listener = new CameraListener()
		{

			@Override
			public boolean onPreview(byte[] data) {
				return DiagnosisBundle.this.onPreview(data);
			}

			@Override
			public boolean onShot(byte[] data) {
				return DiagnosisBundle.this.onShot(data);
			}

			@Override
			public boolean onConnection(final CONNECTION_STATE state) {
				Log.v("READY", "Bundle onConnection, state : "+state);
				if(state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED)
				{
					// The visible cancel button is taken as the sign that a preview is running;
					// this line needs the view to exist.
					if(getView().findViewById(R.id.preview_cancel_button).isShown())
					{
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								stopPreview(false);
							}
						});
					}
				}
				else if(state == CONNECTION_STATE.CONNECTION_STATE_WIFI)
				{
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The pending request comes from a ping sent by onKeyCamera or the
							// start and touch handlers; clearing it means a later reconnect will
							// not open a preview by itself.
							if(isCameraPreviewRequest)
							{
								startPreview();
								isCameraPreviewRequest = false;
							}
						}
					});
				}
				else if(state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE)
				{
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if(CameraData.getInstance().isPreviewVisible())
							{
								stopPreview(false);
							}
						}
					});
				}
				// Returns false in every branch.
				return false;
			}

			@Override
			public boolean onPreviewReady() {
				return DiagnosisBundle.this.onPreviewReady();
			}

			@Override
			public boolean onPreviewFailed() {
				stopPreview(false);
				return true;
			}
			@Override
			public boolean onMessageReceived(String msg) {
				return false;
			}
		};
        CameraData.getInstance().setCameraListener(listener);
	}
	/**
	 * Without an original file only a toast is shown. The subclass builds the task and also
	 * decides how executeDiagnosisTask runs it; the completion callback then updates every result
	 * widget.
	 */
	protected void runDiagnosis()
	{
		if(!new File(getOrgFileName()).exists())
		{
			Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
			return;
		}

		AsyncTask task = getDiagnosisTask( new OnDiagnosisListener() {
			@Override
			public void onPrepare() {
			}

			@Override
			public void onCompleteDiagnosis(Object... results) {

				Log.v("KK", "call onComplete");

			    // results below 1 are clamped to 1
			    setResultValue(Math.max(1,(Integer)results[0]));
			    doResultAnimation();
			    showDiagImage();
			    refreshRatingBar();
			    refreshResultDescription();
				Log.v("PR","call refreshProgress, 6");
				// Animates the value bar only and leaves the average bar as it is.
				refreshProgress(true, false);
			    refreshDiagnosisBtn();
			    View compareBtn = getView().findViewById(R.id.compare_btn);
			    if(compareBtn != null)
			    {
			    	compareBtn.setEnabled(true);
			    }
			    notifyDiagnosis();
			}
		});
        executeDiagnosisTask(task);
	}

	/**
	 * Refuses a lens that does not match getLED(). The progress timer stops the preview when it
	 * fires, and onPreviewReady stops the timer once frames arrive.
	 */
	protected void startPreview()
	{
		if(!Utils.isCompatibleLense(getLED(), CameraData.getInstance().getLenseInfo()))
		{
			Utils.showMessageDialog(getActivity(), getString(R.string.JPMUncompatibleLense));
			return;
		}
		CameraData.getInstance().startPreview(getLED());
		Utils.startProgressTimer(getActivity(), new Runnable() {

			@Override
			public void run() {
				stopPreview(false);
			}
		});

	}

	public abstract boolean executeDiagnosisTask(AsyncTask task);

	public abstract AsyncTask getDiagnosisTask(OnDiagnosisListener listener);

	@Override
	public void refreshTitle() {
		View v = getView();
		if(v != null)
		{
			TextView tv = (TextView)v.findViewById(R.id.diagnosis_state);
			ImageView bgv = (ImageView)v.findViewById(R.id.bg_image);
			Log.v("REVIEW","lavel : "+tv.getText().toString());
			if(CameraData.getInstance().isHistoryMode())
			{
				if(hasExtra())
				{
					String d = "";
					String dataTime ="";
					if (!TextUtils.isEmpty(mDiagnosisDate)) {
					  dataTime = mDiagnosisDate;
					  // Only the text before the first space is kept, so a "date time" value shows
					  // just its date part.
					  d=dataTime.split(" ")[0];
					}
					if(this.getResultValue() > 0) {
						if (isOrgImageShow) {
							tv.setText(d + " " + getString(R.string.TakenImage));
						} else {
							tv.setText(d + " " + getString(R.string.DiagnosisImage));
						}

					}
					else
					{
						tv.setText(R.string.None);
					}
				}
				else
				{
					tv.setText(R.string.None);
				}
			}
			else
			{
				if(CameraData.getInstance().isPreviewVisible())
				{
					tv.setText(getString(R.string.Previewing));
					return;
				}else if(bgv.isShown())
				{
					tv.setText(getDiagnosisTitle(getActivity()) + " " + getString(R.string.MeasurePoint));
				}
				else if(isOrgImageShow)
				{
					tv.setText(getString(R.string.TakenImage));
				}
				else
				{
					tv.setText(getString(R.string.Complete));
				}
			}
		}
	}

	/**
	 * Used where camera_image is a WebView. The page is an inline HTML image whose relative stream
	 * source resolves against the device host base URL. The cover view shows while the page loads
	 * and hides when it finishes. Always returns false.
	 */
	public boolean onPreviewWebview(){
		View v = getView();
		if(v != null)
		{
			View vv = v.findViewById(R.id.camera_image);
			if(vv instanceof WebView)
			{
				WebView wv=(WebView)vv;
				WebSettings mWebSettings = wv.getSettings();
				mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				mWebSettings.setJavaScriptEnabled(true);
				mWebSettings.setLoadsImagesAutomatically(true);
				mWebSettings.setLoadWithOverviewMode(true);
				wv.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url){
						view.loadUrl(url);
					     return true;
					  }
					  @Override
					  public void onPageFinished(WebView view, String url) {
						  Log.v("FF","onPageFinished");
							   super.onPageFinished(view, url);
							   View v = getView();
							   v.findViewById(R.id.camera_image_cover).setVisibility(View.GONE);
					  }
					  @Override
					  public void onPageStarted(WebView view, String url,Bitmap favicon) {
						  Log.v("FF","onPageStarted");
						   super.onPageStarted(view, url,favicon);

						   View v = getView();
						   v.findViewById(R.id.camera_image_cover).setVisibility(View.VISIBLE);
						   view.setVisibility(View.VISIBLE);

					  }

				});

				String html = "<html><head><title></title></head><body style=\"margin:0; padding:0\" bgcolor=\"#000000\"><img src=\"/?action=stream\"  width=\"100%\" height=\"100%\" /></html>";
				String mimeType = "text/html";
				String encoding = "utf-8";
				wv.loadDataWithBaseURL("https://" + Define.DEVICE_HOST() + ":8080", html, mimeType,
				        encoding, null);
			}
		}
		return false;
	}

	/**
	 * Frames are drawn only when camera_image is an MjpegView; WebView layouts get the stream
	 * through onPreviewWebview instead.
	 */
	public boolean onPreview(byte[] data)
	{
		View v = getView();
		if(v != null)
		{
			View vv = v.findViewById(R.id.camera_image);
			if(vv instanceof MjpegView)
			{
				MjpegView mjpeg = (MjpegView)vv;
				mjpeg.drawImage(data);
			}
		}
		return false;
	}

	/**
	 * Stops camera and preview with shot=true so stopPreview does not redisplay the old picture.
	 * With data, the old results and both files are cleared and the frame is scaled and written as
	 * the new original. The screen is then refreshed, and analysis may start. A null frame or a
	 * failed decode only refreshes from whatever files exist.
	 */
	public boolean onShot(byte[] data)
	{
		LiteCamera camera = CameraData.getInstance().getCameraInstance();
		if(camera != null)
			camera.stopPreview();
		stopPreview(true);

		if(data != null)
		{
			clearResultValue();
			try {
				String fileOrg = getOrgFileName();
				String fileDiag = getDiagFileName();
				// Deleting the old analysed file first keeps isDiagnosised false for the new
				// capture.
				new File(fileDiag).delete();
				new File(fileOrg).delete();

				Bitmap bm = get640480bitmap(Utils.decodeByteArray(data, 0, data.length));
				if(bm != null)
				{
					FileOutputStream fos = new FileOutputStream(fileOrg);
					bm.compress(Utils.getCompressFormat(), 100, fos);
					fos.flush();
					fos.close();
					// Registers the new file with the media scanner so gallery apps can list it.
					MediaScannerConnection.scanFile(getActivity(), new String[] { new File(fileOrg).getPath() }, new String[] { "image/jpeg" }, null);
				}
			} catch (IOException e) {
				Log.e("TEST", e.toString(), e);
			}
		}
		showOrgImage();
		doResultAnimation();
		refreshRatingBar();
		refreshResultDescription();
		Log.v("PR","call refreshProgress, 4");
		refreshProgress(false, false);
		refreshDiagnosisBtn();
	    refreshEffectBtn();
	    refreshTitle();
	    refreshImageToggleBtn(false);
	    // Runs last so an automatic analysis reads the original just written.
	    doDiagnosisIfOptionOn();
		return false;
	}

	protected void doDiagnosisIfOptionOn() {
		// Automatic analysis is off unless the "USE_AUTO_ANALYSIS" preference is set.
		if(LitePreference.getBoolean(getActivity(), "USE_AUTO_ANALYSIS", false))
	    {
			runDiagnosis();
	    }
	}

      /**
       * Scales to exactly 640x480 without filtering and without keeping the aspect ratio; a null
       * or bad input makes createScaledBitmap throw, which is caught and turned into null.
       */
      public static Bitmap get640480bitmap(Bitmap originBitmap){
    	  try{
    		  	Bitmap bitmapScale = Bitmap.createScaledBitmap(originBitmap, 640, 480, false);
  		  		return bitmapScale;
    	  }catch (Exception ex){
    		  ex.printStackTrace();
    		  return null;
    	  }
      }

    /**
     * Returns without change when there is no original path. When re-analysis is off and the
     * original is missing or already analysed, the button follows mUseAlwaysAnalysis; otherwise it
     * is enabled unless in history mode. Example: original present, not analysed, re-analysis off
     * gives enabled in live mode.
     */
    protected void refreshDiagnosisBtn()
    {
		View diagBtnView = getView().findViewById(R.id.diagnosis_btn);
		String org = getOrgFileName();
		if(org == null)
		{
			return;
		}
		File file = new File(org);
		if(!enableReAnalysis() && (!file.exists() || isDiagnosised()))
	    {
			diagBtnView.setEnabled(mUseAlwaysAnalysis);
	    }
	    else
	    {
	    	diagBtnView.setEnabled(CameraData.getInstance().isHistoryMode() ? false : true);
	    }
    }

	/**
	 * The progress timer is stopped even when no preview is visible; the rest runs only for a
	 * visible preview. With shot=false the current picture is shown again. The compare button may
	 * be enabled here but is never disabled.
	 */
	public void stopPreview(boolean shot)
	{
		Utils.stopProgressTimer(getActivity());
		if(!CameraData.getInstance().isPreviewVisible())
		{
			return;
		}
		CameraData.getInstance().stopPreview();
	    View v = getView();
		View btn = v.findViewById(R.id.preview_cancel_button);
		if(btn != null)
		{
			btn.setVisibility(View.GONE);
		}
		View view =	v.findViewById(R.id.camera_image);
		if(view != null)
		{
			view.setVisibility(View.GONE);
			if(view instanceof WebView)
			{
				WebView lb = (WebView)view;
				lb.stopLoading();
				// Loading a blank page stops the stream the WebView was showing.
				lb.loadUrl("about:blank");
			}
		}

		ImageView cap = (ImageView)v.findViewById(R.id.captured_image);
		if(cap != null)
		{
			cap.setImageBitmap(null);
			cap.setVisibility(View.GONE);
		}

		if(!shot)
		{
			if(isOrgImageShow)
			{
				showOrgImage();
			}
			else
			{
				showDiagImage();
			}
		}
	    refreshDiagnosisBtn();
	    refreshEffectBtn();
	    refreshImageToggleBtn(isOrgImageShow);
		View compareBtn = getView().findViewById(R.id.compare_btn);

		if (compareBtn != null &&  isDiagnosised() && isOrgImageExist()) {
			compareBtn.setEnabled(true);
		}
		refreshTitle();
	}

	/**
	 * Passing isDiagnosised() makes the toggle offer the analysed photo only when one exists.
	 */
	protected void showOrgImage()
	{
		isOrgImageShow = true;
		refreshImageToggleBtn(isDiagnosised());
		refreshTitle();
		refreshCaptureImage(getView(), getOrgFileName());

	}

	protected void showDiagImage() {
		isOrgImageShow = false;
		refreshImageToggleBtn(false);
		refreshTitle();
		refreshCaptureImage(getView(), getDiagFileName());
	}

	protected void refreshCaptureImage(View v)
	{
		refreshCaptureImage(v, (Bitmap)null);
	}

	/**
	 * With a bitmap it shows the picture on gray, hides the guide background (INVISIBLE keeps its
	 * space) and sets the refresh icon. Without one, history mode shows the empty placeholder,
	 * while live mode hides the picture, shows the guide background and sets the preview icon. The
	 * guide icon is visible only outside history mode.
	 */
	protected void refreshCaptureImage(View v, Bitmap b)
	{
		if(v == null)
		{
			return;
		}
		ImageView org = (ImageView)v.findViewById(R.id.captured_image);
		if(org == null)
		{
			return;
		}
		ImageView captureGuide = (ImageView)v.findViewById(R.id.zone_capture_image); // 가이드
		View bg = v.findViewById(R.id.bg_image);

		Log.v("CAP", "CameraData.getInstance().isHistoryMode() : "+CameraData.getInstance().isHistoryMode()+", captureGuide : "+captureGuide+", this : "+this);
		if(captureGuide != null)
		{
			if(CameraData.getInstance().isHistoryMode())
			{
				captureGuide.setVisibility(View.GONE);
			}
			else
			{
				captureGuide.setVisibility(View.VISIBLE);
			}
		}
		if(b != null)
		{
			if(org != null)
			{
				org.setImageBitmap(b);
				org.setBackgroundColor(Color.GRAY);
				org.setVisibility(View.VISIBLE);
			}
			if(bg != null)
			{
				Log.v("SE", "invisible");
				bg.setVisibility(View.INVISIBLE);
			}
			if(captureGuide != null)
			{
				captureGuide.setImageResource(R.drawable.ic_refresh);
			}
		}
		else
		{
			if(CameraData.getInstance().isHistoryMode())
			{
				org.setImageResource(R.drawable.empty_img);
				org.setVisibility(View.VISIBLE);
			}
			else
			{
				if(org != null)
				{
					org.setVisibility(View.GONE);
				}
				if(bg != null)
				{
					Log.v("SE", "visible here? 1");
					bg.setVisibility(View.VISIBLE);
				}
				if(captureGuide != null)
				{
					captureGuide.setImageResource(R.drawable.ic_camera_preview);
				}
			}
		}
	}


	/**
	 * A null name or a missing file gives a null bitmap and so the placeholder branch above.
	 */
	protected void refreshCaptureImage(View v, String fileName)
	{
		Bitmap b = null;
		File file = fileName != null ? new File(fileName) : null;
		if(file != null && file.exists())
		{
			b = Utils.decodeFile(fileName);
		}
		refreshCaptureImage(v, b);
	}

	/**
	 * After this isOrgImageExist and isDiagnosised are false and getSavedJSON returns null.
	 */
	public void clearImageValues()
	{
		deleteOrgImage();
		Log.v("ZZ","call from clearImageValue, this : "+this);
		deleteDiagnosisImage();
		clearResultValue();



	}
	public View getView()
	{
		return mView;
	}

	/**
	 * Inflates only once and returns the same view afterwards; mView is assigned before initView
	 * because initView and initGuideBg read it through getView().
	 */
	public View createView(LayoutInflater inflater)
	{
		if(mView == null)
		{

			mView = inflater.inflate(getLayout(), null);
			initView(mView);

			TextView textview = (TextView) mView.findViewById(R.id.diagnosis_state);
			if(textview != null)
			{
				textview.setText(getDiagnosisTitle(inflater.getContext()) + " " + inflater.getContext().getString(R.string.MeasurePoint));
			}

		}
		return mView;
	}

	protected void initGuideBg()
	{
		((ImageView)getView().findViewById(R.id.bg_image)).setImageResource(getGuideBgId());
	}

	/**
	 * Wires every control. Each handler ignores input while Utils.isNowWaitingCamResolution is
	 * true. The start button and camera image reuse the connection logic of onKeyCamera, without
	 * its dialog check.
	 */
	protected void initView(View v) {
		initGuideBg();
		refreshCaptureImage(getView());

	    View start = v.findViewById(R.id.diagnosis_start);

	    if(start != null)
	    {
	    	start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Utils.isNowWaitingCamResolution())
					{
						return;
					}
					if(ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI ||
							ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB)
					{
						if(CameraData.getInstance().isHistoryMode())
						{
							return;
						}
						if(CameraData.getInstance().isPreviewVisible())
						{
							CameraData.getInstance().getCameraInstance().takeShot(true);
						}
						else
						{
							startPreview();
						}
					}
					else if(!CameraData.getInstance().isPingProcessRunning())
					{
						LiteCamera camera = CameraData.getInstance().getCameraInstance();
						if(camera != null)
						{
							camera.makeCameraPing();
						}
						isCameraPreviewRequest = true;
					}
					else
					{
						Utils.showDisconnectDialog(getActivity());
					}
				}
			});
	    }
	    View vv = v.findViewById(R.id.camera_image);
	    if(vv != null)
	    {

	    	vv.setOnTouchListener(new View.OnTouchListener()
	    	{
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only the finger-up event triggers capture logic and is consumed; other
					// events pass through.
					if(event.getAction() == MotionEvent.ACTION_UP)
					{
						if(Utils.isNowWaitingCamResolution())
						{
							return false;
						}
						if(ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI ||
								ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB)
						{
							if(CameraData.getInstance().isHistoryMode())
							{
								return false;
							}
							if(CameraData.getInstance().isPreviewVisible())
							{
								CameraData.getInstance().getCameraInstance().takeShot(true);
							}
							else
							{
								startPreview();
							}
						}
						else if(!CameraData.getInstance().isPingProcessRunning())
						{
							LiteCamera camera = CameraData.getInstance().getCameraInstance();
							if(camera != null)
							{
								camera.makeCameraPing();
							}
							isCameraPreviewRequest = true;
						}
						else
						{
							Utils.showDisconnectDialog(getActivity());
						}
						return true;
					}
					return false;
				}
			});
	    }

	    View diagBtn = v.findViewById(R.id.diagnosis_btn);
	    if(diagBtn != null)
	    {
	    	// Does nothing while previewing, without an original, or when re-analysis is on and an
	    	// analysis already exists; otherwise runs analysis.
	    	diagBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(Utils.isNowWaitingCamResolution())
					{
						return;
					}
					if(CameraData.getInstance().isPreviewVisible())
					{
						return;
					}

					if(!isOrgImageExist())
					{
						return;
					}
					else
					{
						if(enableReAnalysis() && isDiagnosised())
						{
							return;
						}
						else
						{
							runDiagnosis();
						}
					}
				}
			});
	    }
        View compareBtn = v.findViewById(R.id.compare_btn);
        if(compareBtn != null)
	    {
        	compareBtn.setOnClickListener(new View.OnClickListener()
  			{
  				@Override
  				public void onClick(View v)
  				{
					if(Utils.isNowWaitingCamResolution())
					{
						return;
					}
  					// Broadcast for a compare screen: mode name, original path, reference drawable
  					// ids and the three labels good, normal and bad.
  					Intent intent = new Intent("ACTION_SHOW_COMPARE");
  					intent.putExtra("MODE_NAME", getDiagnosisModeName(getActivity()));
  					intent.putExtra("ORG_FILE", getOrgFileName());
  					intent.putExtra("COMPARE_FILES", getCompareImages());
  					intent.putExtra("COMPARE_NAMES", new String[]{getString(R.string.Good), getString(R.string.Normal), getString(R.string.Bad)});
  					getActivity().sendBroadcast(intent);
  				}
  			});
	    }

        View toggleImgBtn = v.findViewById(R.id.toggle_img_btn);
	    if(toggleImgBtn != null)
	    {
	    	toggleImgBtn.setOnClickListener(new View.OnClickListener()
  			{
  				@Override
  				public void onClick(View v)
  				{
					if(Utils.isNowWaitingCamResolution())
					{
						return;
					}
  					if(isOrgImageShow)
  					{
  						showDiagImage();
  					}
  					else
  					{
  						showOrgImage();
  					}
  				}
  			});
	    }
	    View btn = v.findViewById(R.id.preview_cancel_button);
	    if(btn != null)
	    {
	    	btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(Utils.isNowWaitingCamResolution())
					{
						return;
					}
					if(CameraData.getInstance().isPreviewVisible())
					{
						stopPreview(false);
					}
				}
			});
	    }

		// The label text is the state: tapping the "on" text switches it to "off" and broadcasts
		// REMOTE_CONTROLLER_ON, and the reverse; onResume resets the text from the activity's
		// remote_controller visibility.
		View remote = mView.findViewById(R.id.toggle_remote_controller);
		if(remote != null)
		{
			remote.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView tv = (TextView)v;
					String getText = tv.getText().toString();

					if(getText.equals(getString(R.string.RemoconOn)))
					{
						tv.setText(R.string.RemoconOff);
						getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_ON"));
					}
					else
					{
						tv.setText(R.string.RemoconOn);
						getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_OFF"));
					}
				}
			});
		}

	}
	protected abstract int[] getCompareImages();

	protected abstract int getGuideBgId() ;

	/**
	 * Animation resource id; 0 or below means startAnim does nothing.
	 */
	private int mAnimId = 0;
	public void setAnimation(int animId)
	{
		mAnimId = animId;
	}

	public void startAnim()
	{
		if(mAnimId > 0)
		{
			Animation a = onCreateAnimation(mAnimId);
			mView.setAnimation(a);
	        a.start();
		}
	}
	/**
	 * While the animation runs, CameraData reports the preview as visible, so handlers that check
	 * that flag, such as the analysis button and the mode key, do nothing. The end callback clears
	 * the flag and refreshes the screen.
	 */
	public Animation onCreateAnimation(int animId) {
        Animation loadAnimation = AnimationUtils.loadAnimation(getActivity(), animId);
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
              @Override
              public void onAnimationEnd(Animation arg0) {
    				CameraData.getInstance().setPreviewVisible(false);
    				Log.v("PR","call onAnimationEnd, 4");
    		        DiagnosisBundle.this.onAnimationEnd();
              }

              @Override
              public void onAnimationRepeat(Animation arg0) {
                    Log.d("TEST", "Animation repeating.");
              }

              @Override
              public void onAnimationStart(Animation arg0) {
                    Log.d("TEST", "Animation started.");
    				CameraData.getInstance().setPreviewVisible(true);
              }

        });
        return loadAnimation;

  }

	protected void decodeAnalysisBottomTitle()
	{
		if(getView() == null)
		{
			return;
		}
		((TextView)getView().findViewById(R.id.diagnosis_result_title)).setText(getDiagnosisTitle(getActivity()) + " " + getString(R.string.Results));
	}

	/**
	 * Full refresh of title, results, bars, buttons and picture; skipped for MoistureBundle and
	 * when no view exists. The picture last shown is restored when an original exists. In history
	 * mode without one, the placeholder appears, and restored extras enable the compare button.
	 */
	public void onAnimationEnd()
	{
		Log.v("PER", "onAnimationEnd, this : "+this);
		if(this instanceof MoistureBundle || getView() == null)
		{
			return;
		}

		refreshTitle();
		decodeAnalysisBottomTitle();
		doResultAnimation();
		refreshRatingBar();
		refreshResultDescription();
		Log.v("PR","call refreshProgress, 2");
		refreshProgress(true, true);

		refreshImageToggleBtn(false);
		refreshDiagnosisBtn();
	    refreshEffectBtn();
	    if(isOrgImageExist())
	    {
		    if(isOrgImageShow)
		    {
		    	showOrgImage();
		    }
		    else
		    {
		    	showDiagImage();
		    }
	    }
        else if(CameraData.getInstance().isHistoryMode())
        {
        	refreshCaptureImage(getView());
        }
        Log.v("BUNDLE", "CameraData.getInstance().isHistoryMode() : "+CameraData.getInstance().isHistoryMode());
        if(CameraData.getInstance().isHistoryMode())
        {
        	Log.v("BUNDLE", "getExtra : "+getExtra());
        	if(getExtra() != null)
        	{
        		View compareBtn = getView().findViewById(R.id.compare_btn);
        		if(compareBtn != null)
        		{
        			compareBtn.setEnabled(true);
        		}
        	}
        }

	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Titles are set before onAnimationEnd so the refresh works on the current mode's texts.
		if(!(this instanceof MoistureBundle) && getView() != null)
		{
			decodeAnalysisBottomTitle();
			((TextView)getView().findViewById(R.id.diagnosis_result_sub_title)).setText(getResultTitle());
			onAnimationEnd();
		}
		// Reinstalls this bundle as the camera listener each time it resumes.
		setListener();
		View remote = getActivity().findViewById(R.id.remote_controller);
		TextView tv = (TextView)mView.findViewById(R.id.toggle_remote_controller);
		if(tv != null)
		{
			if(remote != null && remote.isShown())
			{
				tv.setText(R.string.RemoconOff);
			}
			else
			{
				tv.setText(R.string.RemoconOn);
			}
		}
		// The two bottom text views are marked selected, which TextView needs for marquee
		// scrolling when the layout uses it.
		View bottom = mView.findViewById(R.id.diagnosis_result_sub_title);
		if(bottom != null)
		{
			bottom.setSelected(true);
		}
		View bottom1 = mView.findViewById(R.id.diagnosis_result_sub_result);
		if(bottom1 != null)
		{
			bottom1.setSelected(true);
		}

	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stopping here ends any running preview and its timer before the screen goes away.
		stopPreview(false);
		View remote = mView;
	}

	public void refreshAgeSkinType() {
		refreshProgress(true, true);
		doResultAnimation();
		refreshRatingBar();
		refreshResultDescription();
	}

	abstract public int getCurrentModeLevel();

	/**
	 * With val the average bar gets the standard value for this mode, age and skin type; the value
	 * bar always gets getResultValue(). The ave flag is passed through to
	 * AramProgress.setProgress.
	 */
	public void refreshProgress(boolean ave, boolean val) {
		Log.v("PR","call refreshProgress, this : "+this);
		if(getView() == null)
		{
			return;
		}
		if(val)
		{
			((AramProgress)getView().findViewById(R.id.progress_ave)).setProgress(
					SkinDefineData.getStandardValue(getMode(),
							SharedData.getInstance().getAgeValue(),
							SharedData.getInstance().getSkinTypeValue(getActivity())), ave);
		}
		((AramProgress)getView().findViewById(R.id.progress_value)).setProgress(getResultValue(), ave);
	}

	public void refreshBg()
	{
		if(getView() == null)
		{
			return;
		}
        ((ImageView)getView().findViewById(R.id.bg_image)).setImageResource(getGuideBgId());
	}
	/**
	 * The argument picks the label; the button is enabled only when the analysed file exists,
	 * whatever the argument says.
	 */
	protected void refreshImageToggleBtn(boolean isDiagnosised)
	{
		TextView view = ((TextView)getView().findViewById(R.id.toggle_img_btn));
		if(view != null)
		{
			if(isDiagnosised)
			{
				view.setText(getString(R.string.ShowDiagnosisPhoto));
			}
			else
			{
				view.setText(getString(R.string.ShowTakenPhoto));
			}
		}
		String diag = getDiagFileName();
		if(diag != null && view != null)
		{
			File file = new File(diag);
    		if(file.exists())
    		{
    			view.setEnabled(true);
    		}
    		else
    		{
    			view.setEnabled(false);
    		}
		}
		else if(view != null)
		{
			view.setEnabled(false);
		}
	}
	protected void deleteOrgImage()
	{
		Log.v("FILE","delete org");
		String org = getOrgFileName();
		if(!TextUtils.isEmpty(org))
		{
			File file = new File(org);
			if (file.exists()) {
				file.delete();
			}
		}
	}
	protected void deleteDiagnosisImage()
	{
		String f = getDiagFileName();
		if(!TextUtils.isEmpty(f))
		{
			File file = new File(f);
			if(file.exists())
			{
				file.delete();
			}
		}
	}

	/**
	 * Both text lookups parse getLenseType() as an int, so an override must return a numeric
	 * string.
	 */
	protected String getResultTitle()
	{
		return new ResultStringUtil(getActivity()).getResultTitle(getMode(), getResultValue(),Integer.parseInt(getLenseType()), SharedData.getInstance().getSkinTypeValue(getActivity()));
	}
	protected String getResultStringByStar(int star)
	{
		return new ResultStringUtil(getActivity()).getResultBody(getMode(), getResultValue(),Integer.parseInt(getLenseType()), SharedData.getInstance().getSkinTypeValue(getActivity()));
	}
	protected void refreshRatingBar() {
		((TextView)getView().findViewById(R.id.diagnosis_result_sub_title)).setText(getResultTitle());
	}

	/**
	 * Any failure while building the text is logged and leaves the previous text in place.
	 */
	protected void refreshResultDescription() {

		if(getView() == null)
		{
			return;
		}
		try {

			TextView tvv = (TextView)getView().findViewById(R.id.diagnosis_result_text);
			String getResultStringByStar;
			int level = getCurrentModeLevel();
			getResultStringByStar = getResultStringByStar(level);
			Log.v("KK", "level : "+level+", result : "+getResultStringByStar);
			tvv.setText(getResultStringByStar);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * return 0 ~ 2, or -1 for an unknown star count
	 * @param star
	 * @return
	 */
	public int getResultIntByStar(int star) {
		// Example: 4 stars give 2, 3 gives 1, while 0 or 6 keep the default -1.
		int getResultInt = -1;
			switch (star) {
				case 1:
				case 2:
					getResultInt = 0;
					break;
				case 3:
					getResultInt = 1;
					break;
				case 4:
				case 5:
					getResultInt = 2;
					break;
			}
		return getResultInt;
	}

	public LinearLayout getDiagnosisLabel() {

		return mDiagnosisLabel;
	}

	public abstract String getMode();

	/**
	 * Default lens type used by the result text lookups.
	 */
	public String getLenseType()
	{
		return "100";
	}

	public abstract String getModeName();

	public abstract String getDiagnosisModeName(Context context);

	public String getDiagnosisTitle(Context context)
	{
		return getDiagnosisModeName(context);
	}

	protected abstract int getLED();

	/**
	 * The stars follow getCurrentModeLevel(), not the raw result value.
	 */
	public void doResultAnimation()
	{
		View view = getView();
		getResultValue();
		if(view != null)
		{
			RatingBar bar = ((RatingBar)view.findViewById(R.id.diagnosis_result_star));
			if(bar != null)
			{
				bar.setRating(getCurrentModeLevel());
			}
		}
	}

	public abstract String getJSONKeyName();

	public abstract int getResultValue();

	abstract protected void setResultValue(int value);

	/**
	 * Zeroes result and extra value and stores null as the selected index in SharedData before
	 * clearing the stars.
	 */
	protected void clearResultValue()
	{
		setResultValue(0);
		setExternResultValue(0);
		SharedData.getInstance().setSelectedIndex(getMode(), null);
		View view = getView();
		if(view != null)
		{
			RatingBar bar = ((RatingBar)view.findViewById(R.id.diagnosis_result_star));
			if(bar != null)
			{
				bar.setRating(0);
			}
		}
	}

	public abstract String getOrgFileName();

	public abstract ArrayList<String> getOrgFileNames();

	public abstract ArrayList<String> getDIagFileNames();

	/**
	 * Both category and index counts are the number of reference images.
	 */
	public int getCompareMaxCategory()
	{
		return getCompareImages().length;
	}

	public int getCompareMaxIndex()
	{
		return getCompareImages().length;

	}
	public abstract String getDiagFileName();

	public abstract String get3DFileName();

	/**
	 * Counts as analysed only when both the analysed and the original files exist.
	 */
	public boolean isDiagnosised()
	{
		Log.v("FILE", "getDiagFileName() : "+getDiagFileName()+", this : "+this);
		return new File(getDiagFileName()).exists() && isOrgImageExist();
	}

	/**
	 * Any exception while checking, such as a null file name, counts as "no original".
	 */
	public boolean isOrgImageExist()
	{
		try
		{
			if(new File(getOrgFileName()).exists())
			{
				return true;
			}
		}catch(Exception e)
		{
		}
		return false;
	}

	/**
	 * Called when frames start: stops the startPreview timer, disables compare and toggle, and
	 * enables the analysis button only with mUseAlwaysAnalysis outside history mode. It then shows
	 * the cancel button and camera view and hides the captured picture.
	 */
	public boolean onPreviewReady()
	{
		Log.v("WE","onPreviewReady");
		Utils.stopProgressTimer(getActivity());
		View v = getView();
		View diagBtnView = v.findViewById(R.id.diagnosis_btn);
	    if(diagBtnView != null)
	    {
		    diagBtnView.setEnabled(CameraData.getInstance().isHistoryMode() ? false : mUseAlwaysAnalysis);
	    }
	    View compareBtn = v.findViewById(R.id.compare_btn);
	    if (compareBtn != null) {
			compareBtn.setEnabled(false);
		}

	    View toggleImgBtn = v.findViewById(R.id.toggle_img_btn);
	    if(toggleImgBtn != null)
	    {
	    	toggleImgBtn.setEnabled(false);
	    }

		View btn = v.findViewById(R.id.preview_cancel_button);
		if(btn != null)
		{
			btn.setVisibility(View.VISIBLE);
		}
		View cap = v.findViewById(R.id.captured_image);
		cap.setVisibility(View.GONE);

		getView().findViewById(R.id.camera_image).setVisibility(View.VISIBLE);

	    refreshTitle();
		return true;
	}

	/**
	 * Subclasses that return a dialog make the camera and mode keys only play a click.
	 */
	protected Dialog getDiagnosisDialog()
	{
		return null;
	}

	protected int getLayout()
	{
		return R.layout.diagnosis_fragment;
	}

	public void refreshGender()
	{
		Log.v("PR","call refreshProgress, 5");
		refreshProgress(true, true);

		refreshBg();
		notifyDiagnosis();
	}

	/**
	 * Copies whichever files exist into to, named from the lowercased mode name; "Pore" gives
	 * pore.png, pore_diag.png and pore_threed.png. Missing or empty paths are skipped.
	 */
	public void saveAsGuest(File to)
	{
		String f = getOrgFileName();
		String diag = getDiagFileName();
		String diag3d = get3DFileName();
		File fileOrg = !TextUtils.isEmpty(f) ? new File(f) : null;
		File fileDiag = !TextUtils.isEmpty(diag) ? new File(diag) : null;
		File fileDiag3d = !TextUtils.isEmpty(diag3d) ? new File(diag3d) : null;

		File tarOrg = new File(to, getModeName().toLowerCase()+".png");
		File tarDiag = new File(to, getModeName().toLowerCase()+"_diag.png");
		File tarDiag3d = new File(to, getModeName().toLowerCase()+"_threed.png");

		if(fileOrg != null && fileOrg.exists())
		{
			Utils.fileCopy(fileOrg, tarOrg);
		}
		if(fileDiag != null && fileDiag.exists())
		{
			Utils.fileCopy(fileDiag, tarDiag);
		}
		if(fileDiag3d != null && fileDiag3d.exists())
		{
			Utils.fileCopy(fileDiag3d, tarDiag3d);
		}
	}

	/**
	 * The base class always hides the effect toggle.
	 */
	protected void refreshEffectBtn() {
		View v = getView().findViewById(R.id.toggle_effect);
		if(v != null)
		{
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * When a subclass returns true, onKeyMode and refreshDiagnosisBtn allow analysing an image
	 * again.
	 */
	protected boolean enableReAnalysis() {
		return false;
	}


	/**
	 * Dialog content for comparing the original with reference samples grouped into models. It
	 * starts from the saved selection pair. The arrows cycle through models with wraparound and
	 * reset the sample index to 0, and tapping a sample selects it; getCurrentmSelected returns
	 * the pair for the caller to store.
	 */
	public class CompareAnalysisView
	{
		private View mView = null;
		private Models mModels = null;
		private ImageView mCompareImageView = null;
		private TextView mCurrentName = null;
		private Model mCurrentModel = null;
		private int mModelIndex = 0;
		private int mModelSecondIndex = 0;
		private Bitmap mSelectedBitmap = null;
		public CompareAnalysisView(Models models, String compareImage)
		{
			mView= getActivity().getLayoutInflater().inflate(R.layout.compare_analysis_dialog, null);
			TextView tv = (TextView)mView.findViewById(R.id.popup_title);
			if(tv != null && !TextUtils.isEmpty(compareImage))
			{
				tv.setText(compareImage);
			}
			mModels = models;
			int[] selected = getSelectedIndex();
			mModelIndex = selected[0];
			mModelSecondIndex = selected[1];
			// Negative saved indexes fall back to the first model and first sample.
			if(mModelIndex < 0) mModelIndex = 0;
			if(mModelSecondIndex < 0) mModelSecondIndex = 0;
			Log.v("HL", "mModelIndex : "+mModelIndex+", mModelSecondIndex : "+mModelSecondIndex);
			// With one model the arrows are hidden and get no listeners.
			if(mModels.getCount() == 1)
			{
				mView.findViewById(R.id.to_left).setVisibility(View.INVISIBLE);
				mView.findViewById(R.id.to_right).setVisibility(View.INVISIBLE);
			}
			else
			{
				mView.findViewById(R.id.to_left).setVisibility(View.VISIBLE);
				mView.findViewById(R.id.to_right).setVisibility(View.VISIBLE);

				mView.findViewById(R.id.to_left).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mModelIndex == 0)
						{
							mModelIndex = mModels.getCount()-1;
						}
						else
						{
							--mModelIndex;
						}
						Log.v("PP","mModelIndex : "+mModelIndex);
						mCurrentModel = mModels.getModel(mModelIndex);
						mModelSecondIndex = 0;
						decodeCompare();
					}
				});
				mView.findViewById(R.id.to_right).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mModelIndex == mModels.getCount()-1)
						{
							mModelIndex = 0;
						}
						else
						{
							++mModelIndex;
						}
						Log.v("PP","mModelIndex : "+mModelIndex);
						mCurrentModel = mModels.getModel(mModelIndex);
						mModelSecondIndex = 0;
						decodeCompare();

					}
				});
			}
			mCompareImageView = ((ImageView)mView.findViewById(R.id.compare_image));
        	mCurrentName = ((TextView)mView.findViewById(R.id.current_selected));
			mCurrentModel = models.getModel(mModelIndex);
			// The first sample is decoded only for its size, and the original is scaled to match;
			// a 300x200 sample makes the original 300x200 too.
			Bitmap bm = Utils.decodeResource(getActivity().getResources(), getResId(models.getFormat(), mCurrentModel, mModelSecondIndex));
			int getWidth = bm.getWidth();
			int getHeight = bm.getHeight();
			decodeCompare();
			((ImageView)mView.findViewById(R.id.original_image)).setImageBitmap(Bitmap.createScaledBitmap(Utils.decodeFile(getOrgFileName()), getWidth, getHeight, false));
		}

		/**
		 * Rebuilds the sample strip on every call: one equal-weight child per sample, a 2-pixel
		 * left gap after the first, the selected one blue without a cover and the others gray with
		 * a cover; it also updates the neighbour names beside the arrows.
		 */
		private void decodeCompare() {
			mSelectedBitmap = Utils.decodeResource(getActivity().getResources(), getResId(mModels.getFormat(), mCurrentModel, mModelSecondIndex));
			mCompareImageView.setImageBitmap(mSelectedBitmap);
        	mCurrentName.setText(mCurrentModel.getName());
        	LinearLayout ll = (LinearLayout)mView.findViewById(R.id.samples_layout);
        	ll.removeAllViews();
			for(int i = 0 ; i < mCurrentModel.getModelCount(); i++)
			{
				final int currentSelect = i;
				RelativeLayout child = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.sample_layout, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.weight=1;
				if(i != 0)
				{
					lp.leftMargin = 2;
				}
				child.setLayoutParams(lp);
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mModelSecondIndex = currentSelect;
						decodeCompare();
					}
				});
				child.setTag(i);
				ImageView status = ((ImageView)child.findViewById(R.id.status_image));
				ImageView cover = ((ImageView)child.findViewById(R.id.status_cover));
				int getResId = getResId(mModels.getFormat(), mCurrentModel, i);
				status.setImageResource(getResId);
				if(i == mModelSecondIndex)
				{
					cover.setVisibility(View.GONE);

					status.setBackgroundColor(Color.rgb(0,0,255));
				}
				else
				{
					cover.setVisibility(View.VISIBLE);
					status.setBackgroundColor(Color.rgb(170,170,170));
				}
				ll.addView(child);
			}
			Model item = getLeftModel();
			((TextView)mView.findViewById(R.id.to_left_text)).setText(item.getName());
			item = getRightModel();
			((TextView)mView.findViewById(R.id.to_right_text)).setText(item.getName());
		}

		/**
		 * Builds the drawable name from the format, the model file name and a 1-based index, so
		 * format "%s_%d", name "pore" and index 0 give "pore_1"; an unknown name gives 0.
		 */
		private int getResId(String format, Model model, int index)
		{
			String resName = String.format(format, model.getFileName(), index+1);
			return getActivity().getResources().getIdentifier(resName, "drawable",getActivity().getPackageName());
		}
		public View getView()
		{
			return mView;
		}
		/**
		 * Wraps around: from the first model the left neighbour is the last one.
		 */
		private Model getLeftModel()
		{
			if(mModelIndex == 0)
			{
				return mModels.getModel(mModels.getCount()-1);
			}
			return mModels.getModel(mModelIndex-1);
		}

		/**
		 * Wraps around: from the last model the right neighbour is the first one.
		 */
		private Model getRightModel()
		{
			if(mModelIndex == mModels.getCount()-1)
			{
				return mModels.getModel(0);
			}
			return mModels.getModel(mModelIndex+1);
		}
		public int[] getCurrentmSelected() {
			Log.v("PP","mModelIndex : "+mModelIndex+", mModelSecondIndex : "+mModelSecondIndex);
			return new int[]{mModelIndex, mModelSecondIndex};
		}
		public Bitmap getSelectedBitmap() {
			return mSelectedBitmap;
		}
	}
	/**
	 * One reference group: display name, drawable base name and number of samples.
	 */
	public class Model
	{
		private String mName = null;
		private String mFileName = null;
		private int mCount = 0;
		public Model(String name, String fileName,int count)
		{
			mName = name;
			mFileName = fileName;
			mCount = count;
		}
		public String getName()
		{
			return mName;
		}
		public String getFileName()
		{
			return mFileName;
		}
		public int getModelCount()
		{
			return mCount;
		}
	}
	/**
	 * Model array plus the format string used by getResId; getCount is 0 when the array is null.
	 */
	public class Models
	{
		private Model[] mModels = null;
		private String mFormat = null;
		public Models(Model[] models, String format)
		{
			mModels = models;
			mFormat = format;
		}
		public String getFormat()
		{
			return mFormat;
		}
		public Model[] getModels()
		{
			return mModels;
		}
		public Model getModel(int index)
		{
			return mModels[index];
		}
		public int getCount() {
			if(mModels == null)
			{
				return 0;
			}
			return mModels.length;
		}
	}
}
