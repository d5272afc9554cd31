/*
 * Runs a pore analysis on a background thread and writes its images to files. doInBackground
 * decodes the source file into an Image and crops the top-left 640x480 region. It passes the crop,
 * a copy of it and four Integer parameters to SkinAnalysis.doSkinPore4, then saves the copy and
 * any returned image as bitmaps. The level that call leaves in m_SLevelPore is mapped through
 * Utils.getDisplayValue and returned. onPreExecute shows a progress dialog, which onPostExecute or
 * onCancelled later dismiss on the UI thread.
 */
package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.utils.Utils;
import com.lib.image.Image;
import com.lib.image.SkinAnalysis;

import java.io.File;
import java.io.IOException;

public class PoreDiagnosisAsync extends AsyncTask<Object, Void, Integer> {
	private static final String TAG = PoreDiagnosisAsync.class.getSimpleName();
	
	private Context mContext;
	private OnDiagnosisListener mListener;
	/**
	 * Assigned in onPreExecute, which AsyncTask runs before the other callbacks that dismiss it.
	 */
	private ProgressDialog dialog;
	
	public PoreDiagnosisAsync(Context context, OnDiagnosisListener listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * Expects seven params in order: source path, result path, overlay path, then four Integers
	 * passed unchanged to doSkinPore4. Other types throw ClassCastException, and fewer entries
	 * throw ArrayIndexOutOfBoundsException.
	 */
	@Override
	protected Integer doInBackground(Object... params) {
		String strOriPath = (String)params[0];
		String strResPath = (String)params[1];
		String strOvlPath = (String)params[2];
		int pr1 = (Integer)params[3];
		int pr2 = (Integer)params[4];
		int pr3 = (Integer)params[5];
		int pr4 = (Integer)params[6];
		
		SkinAnalysis m_SkinAnalysis = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);
		
		Bitmap mobimg = Utils.decodeFile((String)params[0]);

		Image mOrgImg = new Image(mobimg.getWidth(), mobimg.getHeight(), false);
		// Copies the pixels row by row, using the width as the stride, and recycles the bitmap
		// before the analysis allocates more images.
		mobimg.getPixels(mOrgImg.mpRGB, 0, mOrgImg.mWidth, 0, 0, mOrgImg.mWidth, mOrgImg.mHeight);
		mobimg.recycle();
		mobimg = null;

		Image mDM = null;
		
		// Pore analysis works on the top-left 640x480 region
		Image mROI = mOrgImg.GetCropImage(new Rect(0,0, 640, 480));
		// doSkinPore4 draws into this copy, and its pixels become the result file.
		Image mCTmp = new Image(mROI);
		try {
			mDM = m_SkinAnalysis.doSkinPore4(mROI, mCTmp, true, pr1, pr2, pr3, pr4);
		} catch (Exception e) {
			// The overlay is then skipped, but the result file is still written and the level is
			// still read.
			e.printStackTrace();
			mDM = null;
		}

		int poreValue = Utils.getDisplayValue(m_SkinAnalysis.m_SLevelPore);
		
		Bitmap mOutImg = Bitmap.createBitmap(mCTmp.mpRGB, mCTmp.mWidth, mCTmp.mHeight, Bitmap.Config.ARGB_8888);
		Bitmap mDmImg = null;
		if(mDM != null)
			mDmImg = Bitmap.createBitmap(mDM.mpRGB, mDM.mWidth, mDM.mHeight, Bitmap.Config.ARGB_8888);

		try {
			// The old overlay is deleted even when this run produced none, so no earlier overlay
			// stays on disk.
			File tmpFile = new File(strOvlPath);
			if(tmpFile.exists()) {
				tmpFile.delete();
			}
			if(mDmImg != null) {
				Image.saveImage(mDmImg, 100, strOvlPath);
				mDmImg.recycle();
				mDmImg = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			File tmpFile = new File(strResPath);
			if(tmpFile.exists()) {
				tmpFile.delete();
			}
			Image.saveImage(mOutImg, 100, strResPath);
			mOutImg.recycle();
			mOutImg = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return poreValue;
	}

	@Override
	protected void onPostExecute(Integer poreValue) {
		if(mListener != null)
			mListener.onCompleteDiagnosis(poreValue);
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
