/*
 * Runs an acne analysis as an AsyncTask. The listener is told first and a spinner opens. In the
 * background the source photo is cropped to 640 by 480 and passed to doSkinAcne_T with three
 * integer settings. The marked output is saved to the result path and the acne display level is
 * returned to the listener. The dialog field carries the spinner from onPreExecute to
 * onPostExecute or onCancelled.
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

public class AcneDiagnosisAsync extends AsyncTask<Object, Void, Integer> {

    private static final String TAG = "AcneDiagnosisAsync";

    private OnDiagnosisListener mListener;
    private Context mContext;
    private ProgressDialog dialog;

    public AcneDiagnosisAsync(Context context, OnDiagnosisListener listener) {
        super();
        mContext = context;
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(Object... params) {

        // params[0] is the source image path and params[1] the path the output image is written
        // to; params[2] to params[4] are Integer settings in W, R, S order.
        String m_sDiagOriginalFile = (String) params[0];
        String m_sDiagResultFile = (String) params[1];

        Integer newAcneWValue = (Integer) params[2];
        Integer newAcneRValue = (Integer) params[3];
        Integer newAcneSValue = (Integer) params[4];

        Log.d(TAG, "m_sDiagOriginalFile: " + m_sDiagOriginalFile);
        Log.d(TAG, "m_sDiagResultFile: " +m_sDiagResultFile);
        Log.d(TAG, "Acne W: " + newAcneWValue);
        Log.d(TAG, "Acne R: " + newAcneRValue);
        Log.d(TAG, "Acne S: " + newAcneSValue);

        Bitmap orgImage = Utils.decodeFile(m_sDiagOriginalFile);

        // Only the top-left 640 by 480 region of the decoded photo is analysed, after its pixels
        // are moved into a library Image and the bitmap is recycled.
        Image image = new Image(orgImage.getWidth(), orgImage.getHeight(), false);
        orgImage.getPixels(image.mpRGB, 0, image.mWidth, 0, 0, image.mWidth, image.mHeight);
        orgImage.recycle();
        image = image.GetCropImage(new Rect(0, 0, 640, 480));

        SkinAnalysis mSkin = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);
        Image out_image = new Image(image);
        // An exception here is printed and ignored, so m_SLevelAcne is read whatever state the
        // analysis left it in.
        try {
            mSkin.doSkinAcne_T(image, out_image, newAcneWValue, newAcneRValue, newAcneSValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int mValue = Utils.getDisplayValue(mSkin.m_SLevelAcne);
        Log.i("LEVEL", "MENU_ACNE, Value : " + mValue);

        // The output Image's pixel array is wrapped in an ARGB_8888 bitmap and saved at quality
        // 100 over any previous file at the result path.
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
        super.onPostExecute(result);

        // The spinner is dismissed before the listener is called, so the listener runs with no
        // dialog showing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        if (mListener != null) {
            mListener.onCompleteDiagnosis(result);
        }
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onPrepare();
        }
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
