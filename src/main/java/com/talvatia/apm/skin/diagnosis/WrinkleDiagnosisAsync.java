/*
 * Runs a wrinkle analysis on a background thread. doInBackground takes three paths and twelve
 * Integer parameters and decodes the source file into an Image. It calls
 * SkinAnalysis.doSkinWrinkle5 with that Image and a copy, passing the twelve Integers in order.
 * The copy becomes the result bitmap, and the image returned by the call, if any, becomes a second
 * bitmap saved to the 3D path. The level left in m_SLevelWrinkle is mapped through
 * Utils.getDisplayValue and returned. A progress dialog covers the run from onPreExecute until
 * onPostExecute or onCancelled dismiss it.
 */
package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;
import com.lib.image.Image;
import com.lib.image.SkinAnalysis;

import java.io.File;
import java.io.IOException;

public class WrinkleDiagnosisAsync extends AsyncTask<Object, Void, Integer>{
	private final static String TAG = WrinkleDiagnosisAsync.class.getSimpleName();
	
	private Context mContext;
	private OnDiagnosisListener mListener;
	private ProgressDialog dialog;
	
	public WrinkleDiagnosisAsync(Context context, OnDiagnosisListener listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * Expects fifteen params: original, result and 3D paths, then twelve Integers. Their order
	 * must match the doSkinWrinkle5 argument order, since they are forwarded positionally.
	 */
	@Override
	protected Integer doInBackground(Object... params) {
		String m_sDiagOriginalFile = (String)params[0];
		String m_sDiagResultFile = (String)params[1];
		String m_sDiag3dFile = (String)params[2];
		int wr1 = (Integer)params[3];
		int wr2 = (Integer)params[4];
		int wr3 = (Integer)params[5];
		int wr4 = (Integer)params[6];
		int wr5 = (Integer)params[7];
		int wr6 = (Integer)params[8];
		int wr7 = (Integer)params[9];
		int wr8 = (Integer)params[10];
		int wr9 = (Integer)params[11];
		int wr10 = (Integer)params[12];
		int wr11 = (Integer)params[13];
		int wr12 = (Integer)params[14];
		
		Log.d(TAG, "m_sDiagOriginalFile: " + m_sDiagOriginalFile);
		Log.d(TAG, "m_sDiagResultFile: " + m_sDiagResultFile);
		Log.d(TAG, "m_sDiag3dFile: " + m_sDiag3dFile);
		Log.d(TAG, "Wrinkle H: " + wr1);
		Log.d(TAG, "Wrinkle L: " + wr2);
		Log.d(TAG, "Wrinkle T0: " + wr3);
		Log.d(TAG, "Wrinkle T1: " + wr4);
		Log.d(TAG, "Wrinkle T2: " + wr5);
		Log.d(TAG, "Wrinkle T3: " + wr6);
		Log.d(TAG, "Wrinkle W1: " + wr7);
		Log.d(TAG, "Wrinkle W2: " + wr8);
		Log.d(TAG, "Wrinkle W3: " + wr9);
		Log.d(TAG, "Wrinkle C0: " + wr10);
		Log.d(TAG, "Wrinkle C1: " + wr11);
		Log.d(TAG, "Wrinkle C2: " + wr12);

		Bitmap mobimg = Utils.decodeFile(m_sDiagOriginalFile);
		Log.d(TAG, "mOrgbmp.getWidth(): " + mobimg.getWidth());
		Log.d(TAG, "mOrgbmp.getHeight(): " + mobimg.getHeight());
		Image mOrgImg = new Image(mobimg.getWidth(), mobimg.getHeight(), false);

		// Copies pixels with the width as the stride, then recycles the decoded bitmap to release
		// its memory early.
		mobimg.getPixels(mOrgImg.mpRGB, 0, mOrgImg.mWidth, 0, 0, mOrgImg.mWidth, mOrgImg.mHeight);
		mobimg.recycle();
		mobimg = null;
		
		SkinAnalysis m_SkinAnalysis = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);
		
		// doSkinWrinkle5 draws into this copy, and it becomes the result file.
		Image mDM = new Image(mOrgImg);
		Image m3D;
		try {
			m3D = m_SkinAnalysis.doSkinWrinkle5(mOrgImg, mDM, true, wr1, wr2, wr3, wr4, wr5, wr6, wr7, wr8, wr9, wr10, wr11, wr12);
		} catch (Exception e) {
			// A failed analysis leaves m3D null, so no 3D file is written, but the result file and
			// level are still produced.
			e.printStackTrace();
			m3D = null;
		}
		
		Bitmap mdmbmp = null;
		
		// Read after the analysis, so it reflects whatever level doSkinWrinkle5 set, including
		// after an exception.
		int wrinkleValue = Utils.getDisplayValue(m_SkinAnalysis.m_SLevelWrinkle);
		Log.i("LEVEL", "MENU_WRINKLE, Value : " + wrinkleValue);

		mdmbmp = Bitmap.createBitmap(mDM.mpRGB, mDM.mWidth, mDM.mHeight, Bitmap.Config.ARGB_8888);
		// Dropping the Image references lets their pixel arrays be collected before the files are
		// encoded.
		mOrgImg = null;
		mDM = null;
		
		Bitmap dmbmp = (m3D == null) ? null : Bitmap.createBitmap(m3D.mpRGB, m3D.mWidth, m3D.mHeight, Bitmap.Config.ARGB_8888);
		m3D = null;
		
		try {
			// The stale 3D file is deleted even when m3D was null, so an earlier run's 3D image
			// does not remain.
			File file = new File(m_sDiag3dFile);
			if(file.exists()) {
				file.delete();
			}
			if(dmbmp != null) {
				Image.saveImage(dmbmp, 100, m_sDiag3dFile);
				dmbmp.recycle();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// This catch takes any Exception, so a failed save does not stop the value from being
			// returned.
			File file = new File(m_sDiagResultFile);
			if(file.exists()) {
				file.delete();
			}
			Image.saveImage(mdmbmp, 100, m_sDiagResultFile);
			mdmbmp.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return wrinkleValue;
	}

	@Override
	protected void onPostExecute(Integer wrinkleValue) {
		if(mListener != null) 
			mListener.onCompleteDiagnosis(wrinkleValue);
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
