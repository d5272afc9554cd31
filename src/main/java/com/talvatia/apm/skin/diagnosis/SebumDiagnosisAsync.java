/*
 * Analyses two images, U from params[0] and T from params[1], with one SkinAnalysis instance. The
 * Integer in params[2] is passed to both doSkinSebum2 calls, with true for U and false for T.
 * After each call the code reads that pass's level from m_SLevelSebum or m_SLevelSebumT and maps
 * it through Utils.getDisplayValue. Both result images are saved to the Define.getDiagFile paths
 * for "Sebum_U" and "Sebum_T". The method returns {U, T}, and a progress dialog is shown from
 * onPreExecute until completion or cancellation.
 */
package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;
import com.lib.image.Image;
import com.lib.image.SkinAnalysis;

import java.io.File;
import java.io.IOException;

public class SebumDiagnosisAsync extends AsyncTask<Object, Void, Integer[]> {
	private static final String TAG = SebumDiagnosisAsync.class.getSimpleName();
	private Context mContext;
	private OnDiagnosisListener mListener;
	private ProgressDialog dialog;

	/**
	 * Hold the rendered U and T result bitmaps from creation until saving, and are recycled and
	 * cleared at the end of doInBackground.
	 */
	private Bitmap mUBmp = null;
	private Bitmap mTBmp = null;

	public SebumDiagnosisAsync(Context mContext, OnDiagnosisListener mListener) {
		this.mContext = mContext;
		this.mListener = mListener;
	}

	@Override
	protected Integer[] doInBackground(Object... params) {

		SkinAnalysis m_SkinAnalysis = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);
		
		///////////////////////////////////////////////////////
		// Sebum U
		Bitmap mobimg = Utils.decodeFile((String)params[0]);

		// Copies the decoded pixels with the width as the stride, then frees the bitmap before the
		// analysis runs.
		Image mOrgImg = new Image(mobimg.getWidth(), mobimg.getHeight(), false);
		mobimg.getPixels(mOrgImg.mpRGB, 0, mOrgImg.mWidth, 0, 0, mOrgImg.mWidth, mOrgImg.mHeight);
		mobimg.recycle();
		mobimg = null;
		
		Image mDM = new Image(mOrgImg);
		// This call has no try block, so an exception here ends doInBackground and onPostExecute
		// does not run.
		m_SkinAnalysis.doSkinSebum2(mOrgImg, mDM, true, (Integer)params[2]);
		
		mUBmp = Bitmap.createBitmap(mDM.mpRGB, mDM.mWidth, mDM.mHeight, Bitmap.Config.ARGB_8888);
		mOrgImg = null;
		mDM = null;
		
		// Read before the second call, which uses the same analysis object.
		int sebumUValue = Utils.getDisplayValue(m_SkinAnalysis.m_SLevelSebum);
		Log.e(TAG, "sebumUValue:" + sebumUValue);

//////////////////////////////////////////////////////////////////////////
		// Sebum T
		mobimg = Utils.decodeFile((String)params[1]);

		mOrgImg = new Image(mobimg.getWidth(), mobimg.getHeight(), false);
		mobimg.getPixels(mOrgImg.mpRGB, 0, mOrgImg.mWidth, 0, 0, mOrgImg.mWidth, mOrgImg.mHeight);
		mobimg.recycle();
		mobimg = null;
		
		mDM = new Image(mOrgImg);
		try {
			// If this throws, the T bitmap is still built from mDM, which starts as a copy of the
			// original.
			m_SkinAnalysis.doSkinSebum2(mOrgImg, mDM, false, (Integer)params[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.e("TAG", "Sebum Algorithm R:" + (Integer)params[2]);
		
		mTBmp = Bitmap.createBitmap(mDM.mpRGB, mDM.mWidth, mDM.mHeight, Bitmap.Config.ARGB_8888);
		mOrgImg = null;
		mDM = null;

		int sebumTValue = Utils.getDisplayValue(m_SkinAnalysis.m_SLevelSebumT);
		Log.e(TAG, "sebumTValue:" + sebumTValue);

		try {
			// Removes any earlier file before writing the new JPEG-quality-100 save.
			File file = new File(Define.getDiagFile("Sebum_U"));
			if(file.exists()) {
				file.delete();
			}
			Image.saveImage(mUBmp, 100, Define.getDiagFile("Sebum_U"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			File file = new File(Define.getDiagFile("Sebum_T"));
			if(file.exists()) {
				file.delete();
			}
			Image.saveImage(mTBmp, 100, Define.getDiagFile("Sebum_T"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The isRecycled check keeps recycle from running twice on the same bitmap.
		if(mUBmp != null && !mUBmp.isRecycled()){
			mUBmp.recycle();
			mUBmp = null;
		}
		if(mTBmp != null && !mTBmp.isRecycled()){
			mTBmp.recycle();
			mTBmp = null;
		}
		
		// Element 0 is the U value and element 1 is the T value.
		return new Integer[]{sebumUValue, sebumTValue};
	}

	@Override
	protected void onPostExecute(Integer[] sebumValue) {
		if(mListener != null)
			mListener.onCompleteDiagnosis(sebumValue);
		if(dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		if(mListener != null)
			mListener.onPrepare();
		dialog = ProgressDialog.show(mContext , "" , mContext.getResources().getString(R.string.Analyzing), true);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
