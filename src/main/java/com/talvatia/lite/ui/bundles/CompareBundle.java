/*
 * Shows two diagnosis results of the same measurement mode side by side. The constructor picks a
 * CompareOneBundle subclass from the left extra's "Name". It then builds a left and a right
 * instance of that class through reflection and gives each its own extra, so the right side always
 * reuses the left's class. Refresh, lifecycle and animation calls are forwarded to both sides in
 * turn, most of them only once the combined view exists. The class also owns a progress dialog, a
 * key listener built on first use and a label view with the mode name, plus a mode icon on phones.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talvatia.lite.ui.bundles.lens100.AcneCompareBundle;
import com.talvatia.lite.ui.bundles.lens100.MelaninCompareBundle;
import com.talvatia.lite.ui.bundles.lens100.MoistureCompareBundle;
import com.talvatia.lite.ui.bundles.lens100.PoreCompareBundle;
import com.talvatia.lite.ui.bundles.lens100.SebumCompareBundle;
import com.talvatia.lite.ui.bundles.lens100.SensitivityCompareBundle;
import com.talvatia.lite.ui.bundles.lens100.WrinkleCompareBundle;
import com.talvatia.lite.ui.bundles.lens202.DensityCompareBundle;
import com.talvatia.lite.ui.bundles.lens202.ExposureOfScalpsVesselCompareBundle;
import com.talvatia.lite.ui.bundles.lens202.KeratinOfScalpCompareBundle;
import com.talvatia.lite.ui.bundles.lens202.ScalpStatusCompareBundle;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.lang.reflect.Constructor;

import org.json.JSONObject;

public class CompareBundle extends Frag
{
	/**
	 * Created on the first showProgress and cleared by hideProgress, so this bundle shows at most
	 * one dialog at a time.
	 */
	private ProgressDialog mProgressDialog = null;

	private boolean	mUseAlwaysAnalysis = false;
	
	private int mTag = 0;
	private boolean mHasExtra = true;
	private JSONObject	mCustomerInfo = null;
	
	private CompareOneBundle	mLeft = null;
	private CompareOneBundle	mRight = null;
	
	private KeyListener mKeyListener = null;
	
	public boolean isOrgImageShow = false;

	private View mView = null;

	/**
	 * Animation resource id for startAnim; zero or less means no animation runs.
	 */
	private int mAnimId = 0;
	
	/**
	 * Tagged with this bundle so that code holding only the label can reach it.
	 */
	private LinearLayout	mDiagnosisLabel = null;
	
	public CompareBundle(Activity owner, JSONObject customerInfo, JSONObject leftExtra, JSONObject rightExtra, String leftExtraName, String rightExtraName)
	{
		super(owner);
		
		mCustomerInfo = customerInfo;
		
		//------------------------------------------------------------
		
		Class class_mode_implement = null;
		Constructor constructor = null;
		try
		{
			// The mode comes only from the left extra; a missing key throws here and lands in the
			// catch below with no constructor chosen.
			String leftMode = leftExtra.getString("Name");
			Log.v("EX", "name : " + leftMode);
			Log.v("EX", "left : " + leftExtra.toString(4));

			class_mode_implement = MoistureCompareBundle.class;

			// 100 LENS

			if ("Hydration".equals(leftMode))
			{
				class_mode_implement = MoistureCompareBundle.class;
			}
			else if ("Sebum".equals(leftMode))
			{
				class_mode_implement = SebumCompareBundle.class;
			}
			else if ("Pore".equals(leftMode))
			{
				class_mode_implement = PoreCompareBundle.class;
			}
			else if ("Melanin".equals(leftMode))
			{
				class_mode_implement = MelaninCompareBundle.class;
			}
			else if ("Wrinkle".equals(leftMode))
			{
				class_mode_implement = WrinkleCompareBundle.class;
			}
			else if ("Sensitivity".equals(leftMode))
			{
				class_mode_implement = SensitivityCompareBundle.class;
			}
			else if ("Acne".equals(leftMode))
			{
				class_mode_implement = AcneCompareBundle.class;
			}

			// 202 LENs

			else if ("HairLoss".equals(leftMode))
			{
				class_mode_implement = HairLossCompareBundle.class;
			}
			else if ("HairDensity".equals(leftMode))
			{
				class_mode_implement = DensityCompareBundle.class;
			}
			else if ("ScalpStatus".equals(leftMode))
			{
				class_mode_implement = ScalpStatusCompareBundle.class;
			}
			else if ("KeratinOfScalp".equals(leftMode))
			{
				class_mode_implement = KeratinOfScalpCompareBundle.class;
			}
			else if ("ExposureOfScalp".equals(leftMode))
			{
				class_mode_implement = ExposureOfScalpsVesselCompareBundle.class;
			}
			else if ("HairPoreStatus".equals(leftMode))
			{
				class_mode_implement = HairPoreCompareBundle.class;
			}
			else if ("HairThickness".equals(leftMode))
			{
				class_mode_implement = ThicknessCompareBundle.class;
			}
			else if ("CuticleStatus".equals(leftMode))
			{
				class_mode_implement = CuticleCompareBundle.class;
			}
			else
			{
				// An unrecognised name leaves no class, so getConstructor throws, the catch logs
				// it and neither side is built.
				class_mode_implement = null;
			}

			// Each side class needs a public constructor taking (Activity, JSONObject).
			constructor = class_mode_implement.getConstructor(new Class[]{Activity.class, JSONObject.class});
		}
		catch (Exception e)
		{
			Log.e("EX", e.toString(), e);
		}
		
		if(constructor != null)
		{
			try
			{
				// Both sides get the same customer info; only their extras and names differ.
				mLeft = (CompareOneBundle) constructor.newInstance(getActivity(), customerInfo);
				mLeft.setExtra(leftExtra, leftExtraName);
				
				mRight = (CompareOneBundle) constructor.newInstance(getActivity(), customerInfo);
				mRight.setExtra(rightExtra, rightExtraName);
			}
			catch (Exception e)
			{
				Log.e("EX", e.toString(), e);
			}
		}
		
		//------------------------------------------------------------
		
		LayoutInflater inflater = owner.getLayoutInflater();
		// On phones the view is not built here, so getView() stays null and the guarded refresh
		// methods do nothing until createView is called.
		if (!WakeLockActivity.isPhone(getActivity()))
		{
			createView(inflater);
		}
		
		mDiagnosisLabel = (LinearLayout) inflater.inflate(R.layout.diagnosis_label, null);
		mDiagnosisLabel.setTag(this);
		((TextView)mDiagnosisLabel.findViewById(R.id.name)).setText(mLeft.getDiagnosisModeName(inflater.getContext()));
		
		// The icon resource name is built from the running type and the left mode name. Example:
		// running type 1 and a mode name of "Density" give "ic_hair_density_normal", while any
		// other running type keeps "skin". getIdentifier returns 0 when no such drawable exists.
		if (WakeLockActivity.isPhone(owner))
		{
			ImageView ivImage = (ImageView)mDiagnosisLabel.findViewById(R.id.selection);
			String resNameHead = "skin";
			switch (ConnectActivity.getRunningType(getActivity()))
			{
				case 0:
					resNameHead = "skin";
					break;
				case 1:
					resNameHead = "hair";
					break;
			}
			String resName = "ic_" + resNameHead + "_" + mLeft.getModeName().toLowerCase() + "_normal";
			int resId = getActivity().getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
			Log.v("MOM", "resName : " + resName + ", resId : " + resId);
			ivImage.setImageResource(resId);
		}
		
	}
	
	protected void alwaysUseAnalysis()
	{
		mUseAlwaysAnalysis = true;
	}
	
	public String getModeName()
	{
		return mLeft.getModeName();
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
	
	protected JSONObject getCustomerInfo()
	{
		return mCustomerInfo;
	}
	
	public void setCustomerInfo(JSONObject customerInfo)
	{
		// Storing new info then runs onAnimationEnd, so both sides redraw with it if the view
		// exists.
		mCustomerInfo = customerInfo;
		
		Log.v("PR", "call onAnimationEnd, 6");
		onAnimationEnd();
	}
	
	/**
	 * 부모 디렉토리 리턴
	 * @return 저장 디렉토리명 
	 */
	protected File getParentFromExtra()
	{
		// Builds USER_IMAGE_DIR/<user_id>, and returns null when the customer info is null or has
		// no integer user_id.
		File parentFile = null;
		
		try
		{
			parentFile = new File(Define.USER_IMAGE_DIR(), String.valueOf(mCustomerInfo.getInt("user_id")));
			Log.v("EXTR", "parentFile : " + parentFile);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return parentFile;
	}
	
	/**
	 * The first call shows a dialog, and later calls only update its message while one is showing.
	 * If showing fails, the field stays null and the next call tries again.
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
				}
				catch(Exception e)
				{
					Log.e("DIALOG", e.toString(), e);
				}
			}
		}
		else
		{
			if (mProgressDialog != null)
			{
				mProgressDialog.setMessage(message);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Broadcasts arrive for ACTION_AGE_CHANGED, registered below, and are dropped while the
		// fragment is not resumed.
		if (isResumed())
		{
			Log.v("PR", "call refreshProgress, 3");
			refreshProgress(true, true);
			doResultAnimation();
			refreshRatingBar();
			refreshResultDescription();
		}
	}

	@Override
	public String[] registBroadcastList()
	{
		return new String[]{"ACTION_AGE_CHANGED"};
	}

	@Override
	public KeyListener getKeyListener()
	{
		// Built once and reused. It returns false for every key, in result view or not, so no key
		// is consumed here.
		if(mKeyListener == null)
		{
			mKeyListener = new KeyListener()
			{					
				@Override
				public boolean onKey(KEY_ID id, KEY_STATE state)
				{					
					Log.v("KEY", "onKey bundle, CameraData.getInstance().isResultView() : " + CameraData.getInstance().isResultView());
					
					boolean handled = false;
					
					if (CameraData.getInstance().isResultView() == true)
					{
						return handled;
					}
					
					switch(id)
					{
						default:
							break;
					}
					
					return handled;
				}
			};
		}
		
		return mKeyListener;
	}

	public void hideProgress()
	{
		Log.v("MO", "call hideProgress");
		if(mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			// Clearing the field lets the next showProgress create a fresh dialog.
			mProgressDialog = null;
		}
	}

	@Override
	public void refreshTitle()
	{
		if(getView() == null)
		{
			return;
		}
		
		mLeft.refreshTitle();
		mRight.refreshTitle();
	}
	
	protected void refreshCaptureImage(View view)
	{
		refreshCaptureImage(view, (Bitmap)null);
	}
	
	protected void refreshCaptureImage(View view, Bitmap bitmap)
	{
		// 이미지
		ImageView capturedImageView = (ImageView)view.findViewById(R.id.captured_image);
		ImageView zoneCaptureView = (ImageView)view.findViewById(R.id.zone_capture_image);
		View bgImageView = (View)view.findViewById(R.id.bg_image);
		
		Log.v("CAP", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode() + ", captureGuide : " + zoneCaptureView + ", this : " + this);
		// The zone capture control is hidden in history mode and shown otherwise, before the image
		// state is set.
		if(CameraData.getInstance().isHistoryMode())
		{
			zoneCaptureView.setVisibility(View.GONE);
		}
		else
		{
			zoneCaptureView.setVisibility(View.VISIBLE);
		}
		
		// With a bitmap, the capture is shown on grey, the background placeholder is hidden and
		// the zone control becomes a refresh icon.
		if (bitmap != null)
		{
			if (capturedImageView != null)
			{
				capturedImageView.setImageBitmap(bitmap);
				capturedImageView.setBackgroundColor(Color.GRAY);
				capturedImageView.setVisibility(View.VISIBLE);
			}
			if (bgImageView != null)
			{
				bgImageView.setVisibility(View.INVISIBLE);
			}
			if (zoneCaptureView != null)
			{
				zoneCaptureView.setImageResource(R.drawable.ic_refresh);
			}
		}
		else
		{
			// Without a bitmap, history mode shows an empty placeholder. Capture mode instead
			// hides the image, shows the background and offers the camera preview icon.
			if(CameraData.getInstance().isHistoryMode())
			{
				// 촬영된 이미지 없을 때
				capturedImageView.setImageResource(R.drawable.empty_img);
				capturedImageView.setVisibility(View.VISIBLE);
			}
			else
			{
				if (capturedImageView != null)
					capturedImageView.setVisibility(View.GONE);
				
				if (bgImageView != null)
				{
					Log.v("SE", "visible here? 1");
					bgImageView.setVisibility(View.VISIBLE);
				}
				if (zoneCaptureView != null)
				{
					zoneCaptureView.setImageResource(R.drawable.ic_camera_preview);
				}
			}
		}
	}
	
	protected void refreshCaptureImage(View view, String path)
	{
		File imgFile = null;
		
		if (path != null)
		{
			imgFile = new File(path);
		}
		
		Bitmap bitmap = null;
		// A null path or missing file yields a null bitmap, and so the no-image state.
		if (imgFile != null && imgFile.exists())
		{
			bitmap = Utils.decodeFile(path);
		}
		
		refreshCaptureImage(view, bitmap);
	}
	
	public View getView()
	{
		return mView;
	}
	
	public View createView(LayoutInflater inflater)
	{
		// Built once, and later calls return the same view. Both sides must already exist, since
		// their views are added here.
		if (mView == null)
		{
			mView = inflater.inflate(getLayout(), null);
			initView(mView);
			
			// left and right item views
			mLeft.createView(inflater);
			mRight.createView(inflater);
			
			LinearLayout container = (LinearLayout)mView.findViewById(R.id.layout_container);
			LinearLayout.LayoutParams layoutParams = null;
			
			// Zero width with weight 1 on each side splits the container evenly between them.
			layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			mLeft.getView().setLayoutParams(layoutParams);
			container.addView(mLeft.getView());
			
			// right item view
			layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			// A 10 dip gap separates the right side from the left.
			layoutParams.leftMargin = (int)Utils.getDipFromPx(getActivity(), 10.0f);
			mRight.getView().setLayoutParams(layoutParams);
			container.addView(mRight.getView());
		}
		
		return mView;
	}
	
	public void setAnimation(int id)
	{
		mAnimId = id;
	}
	
	public void startAnim()
	{
		// Runs only after setAnimation gave a positive id, and needs the view built by createView.
		if (mAnimId > 0)
		{
			Animation manimation = onCreateAnimation(mAnimId);
			mView.setAnimation(manimation);
			manimation.start();
		}
	}
	
	public boolean isOrgImageExist()
	{	
		return true;
	}
	
	public Animation onCreateAnimation(int id)
	{
		Animation fialAnimation = AnimationUtils.loadAnimation(getActivity(), id);
		
		// The camera preview flag is set while the animation plays. Its end forwards to
		// onAnimationEnd so both sides update.
		fialAnimation.setAnimationListener(new Animation.AnimationListener()
		{				
			@Override
			public void onAnimationStart(Animation animation)
			{
				Log.d("TEST", "Animation started.");
				CameraData.getInstance().setPreviewVisible(true);
			}				
			@Override
			public void onAnimationRepeat(Animation animation)
			{
				Log.d("TEST", "Animation repeating.");
			}				
			@Override
			public void onAnimationEnd(Animation animation)
			{
				CameraData.getInstance().setPreviewVisible(false);
				
				
				Log.v("PR", "call onAnimationEnd, 4");
				CompareBundle.this.onAnimationEnd();
			}
		});
		
		return fialAnimation;
	}

	public void onAnimationEnd()
	{
		Log.v("PER", "onAnimationEnd, this : " + this);
		// Skipped until createView has built the view, for example on phones before it is called.
		if(getView() == null)
		{
			return;
		}
		
		mLeft.onAnimationEnd();
		mRight.onAnimationEnd();
	}
	
	public boolean isDiagnosised()
	{
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Forwarded only when the view exists, whereas onPause forwards unconditionally.
		if(getView() != null)
		{
			mLeft.onResume();
			mRight.onResume();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		mLeft.onPause();
		mRight.onPause();
	}
	
	/**
	 * Runs the same sequence as an ACTION_AGE_CHANGED broadcast, but without the resumed check.
	 */
	public void refreshAgeSkinType()
	{
		refreshProgress(true, true);
		doResultAnimation();
		refreshRatingBar();
		refreshResultDescription();
	}
	
	public void refreshProgress(boolean waitForAgeCalc, boolean needAnim)
	{
		Log.v("PR", "call refreshProgress, this : " + this);
		
		if(getView() == null)
		{
			return;
		}
		
		mLeft.refreshProgress(waitForAgeCalc, needAnim);
		mRight.refreshProgress(waitForAgeCalc, needAnim);
	}

	protected void initView(View view)
	{
	}

	protected void refreshRatingBar()
	{
		getView();
		
		// Unlike refreshResultDescription, this forwards to both sides whether or not the view
		// exists.
		mLeft.refreshRatingBar();
		mRight.refreshRatingBar();
	}

	protected void refreshResultDescription()
	{
		if(getView() == null)
		{
			return;
		}
		
		mLeft.refreshResultDescription();
		mRight.refreshResultDescription();
	}
	
	public LinearLayout getDiagnosisLabel()
	{
		return mDiagnosisLabel;
	}
	
	protected Dialog getDiagnosisDialog()
	{
		return null;
	}
	
	// Animation ---------------------------------------------------
	
	public void doResultAnimation()
	{
		// Forwarded to both sides with no view check.
		mLeft.doResultAnimation();
		mRight.doResultAnimation();
	}
	
	public void refreshGender()
	{
		Log.v("PR", "call refreshProgress, 5");
		// Progress on both sides is refreshed first, then notifyDiagnosis from Frag runs.
		refreshProgress(true, true);
		notifyDiagnosis();
	}
	
	protected int getLayout()
	{
		// Layout inflated by createView; it must hold a LinearLayout with id layout_container for
		// the two sides.
		return R.layout.diagnosis_compare_fragment;
	}
	
	public String getDiagnosisModeName(Context context)
	{
		// Reads from the left side only, like getModeName, since both sides share one mode class.
		return mLeft.getDiagnosisModeName(context);
	}
}
