/*
 * Runs a hemoglobin analysis as an AsyncTask. onPreExecute informs the listener and shows a
 * spinner. doInBackground then decodes and crops the source photo to 640 by 480 and runs
 * doSkinHemoglobin4 with four integer settings. It saves the output image and returns the display
 * level. onPostExecute passes that level to the listener before closing the spinner.
 */
package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;
import com.lib.image.Image;
import com.lib.image.SkinAnalysis;

import java.io.File;

public class HemoDiagnosisAsync extends AsyncTask<Object, Void, Integer> {

    private static final String TAG = "HemoDiagnosisAsync";

    private OnDiagnosisListener mListener;
    private Context mContext;
    private ProgressDialog dialog;

    public HemoDiagnosisAsync(Context context, OnDiagnosisListener listener) {
        super();
        mContext = context;
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(Object... params) {

        // params must be the source path, the result path, then four Integer settings named L, A,
        // A2 and W, in that order.
        String m_sDiagOriginalFile = (String) params[0];
        String m_sDiagResultFile = (String) params[1];

        Integer newHemoLValue = (Integer) params[2];
        Integer newHemoAValue = (Integer) params[3];
        Integer newHemoA2Value = (Integer) params[4];
        Integer newHemoWValue = (Integer) params[5];

        Log.d(TAG, "m_sDiagOriginalFile: " + m_sDiagOriginalFile);
        Log.d(TAG, "m_sDiagResultFile: " +m_sDiagResultFile);

        Log.d(TAG, "newHemoL: " + newHemoLValue);
        Log.d(TAG, "newHemoA: " + newHemoAValue);
        Log.d(TAG, "newHemoA2: " + newHemoA2Value);
        Log.d(TAG, "newHemoW: " + newHemoWValue);

        Bitmap orgImage = Utils.decodeFile(m_sDiagOriginalFile);

        // Pixels are copied into a library Image sized like the bitmap, the bitmap is recycled,
        // and only the top-left 640 by 480 crop goes on to the analysis.
        Image image = new Image(orgImage.getWidth(), orgImage.getHeight(), false);
        orgImage.getPixels(image.mpRGB, 0, image.mWidth, 0, 0, image.mWidth, image.mHeight);
        orgImage.recycle();
        image = image.GetCropImage(new Rect(0, 0, 640, 480));

        SkinAnalysis mSkin = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);
        Image out_image = new Image(image);
        // An analysis exception is printed, and the task still reads m_SLevelHemoglobin and saves
        // whatever out_image holds.
        try {
            mSkin.doSkinHemoglobin4(image, out_image,
                    newHemoLValue, newHemoAValue, newHemoA2Value, newHemoWValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int mValue = Utils.getDisplayValue(mSkin.m_SLevelHemoglobin);
        Log.i("LEVEL", "MENU_SENSITIVITY, Value : " + mValue);

        // Any existing result file is deleted before saving, and a save error is logged while
        // mValue is still returned.
        final Bitmap resultImage = Bitmap.createBitmap(out_image.mpRGB, out_image.mWidth, out_image.mHeight, Bitmap.Config.ARGB_8888);
        try {
            File f1;
            f1 = new File(m_sDiagResultFile);

            if(f1.exists())
                f1.delete();

            Image.saveImage(resultImage, 100, m_sDiagResultFile);
            resultImage.recycle(); // 중요==> mpRGB memory leak
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return mValue;
    }

    @Override
    protected void onPostExecute(Integer result) {

        // Unlike the other diagnosis tasks in this package, the listener is called first here and
        // the spinner is closed afterwards.
        if (mListener != null) {
            mListener.onCompleteDiagnosis(result);
        }

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onPrepare();
        }
        // Created on the UI thread before doInBackground starts, so the dialog field is set by the
        // time onPostExecute or onCancelled reads it.
        dialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.Analyzing), true);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
