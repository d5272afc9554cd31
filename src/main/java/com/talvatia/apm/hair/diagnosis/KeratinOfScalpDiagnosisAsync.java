/*
 * Runs a scalp keratin analysis as an AsyncTask. The listener is told to prepare and a spinner
 * opens on the UI thread. Then doInBackground crops the source photo to 640 by 480, passes it with
 * seven integer settings to doScalpKeratin4, writes the output image to the result path and
 * returns the keratin display level. onPostExecute closes the spinner, then gives that level to
 * the listener.
 */
package com.talvatia.apm.hair.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;
import com.lib.image.Image;
import com.lib.image.SkinAnalysis;

import java.io.File;

public class KeratinOfScalpDiagnosisAsync extends AsyncTask<Object, Void, Integer> {

    private static final String TAG = "KeratinOfScalpDiagnosisAsync";

    private OnDiagnosisListener mListener;
    private Context mContext;
    private ProgressDialog dialog;

    public KeratinOfScalpDiagnosisAsync(Context context, OnDiagnosisListener listener) {
        super();
        mContext = context;
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(Object... params) {

        // Expects nine params: source path, result path, then seven Integer settings in the order
        // they are handed to doScalpKeratin4; a missing index throws
        // ArrayIndexOutOfBoundsException.
        String m_sDiagOriginalFile = (String) params[0];
        String m_sDiagResultFile = (String) params[1];

        Integer newscalpK1Value = (Integer) params[2];
        Integer newscalpS1Value = (Integer) params[3];
        Integer newscalpK2Value = (Integer) params[4];
        Integer newscalpS2Value = (Integer) params[5];
        Integer newscalpPrValue = (Integer) params[6];
        Integer newscalpWValue = (Integer) params[7];
        Integer newscalpKpValue = (Integer) params[8];

        Log.d(TAG, "m_sDiagOriginalFile: " + m_sDiagOriginalFile);
        Log.d(TAG, "m_sDiagResultFile: " +m_sDiagResultFile);


        Bitmap orgImage = Utils.decodeFile(m_sDiagOriginalFile);

        // Pixels are copied out before the bitmap is recycled, because the crop works on the
        // library Image, not on the bitmap.
        Image image = new Image(orgImage.getWidth(), orgImage.getHeight(), false);
        orgImage.getPixels(image.mpRGB, 0, image.mWidth, 0, 0, image.mWidth, image.mHeight);
        orgImage.recycle();
        image = image.GetCropImage(new Rect(0, 0, 640, 480));

        SkinAnalysis mSkin = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);
        Image out_image = new Image(image);
        // Failures inside doScalpKeratin4 are printed and swallowed; the task still goes on to
        // read m_SLevelScalpKeratin and save out_image.
        try {
            mSkin.doScalpKeratin4(image, out_image,
                    newscalpK1Value, newscalpS1Value, newscalpK2Value, newscalpS2Value, newscalpPrValue, newscalpWValue, newscalpKpValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int mValue = Utils.getDisplayValue(mSkin.m_SLevelScalpKeratin);
        Log.i("LEVEL", "MODE_EXPOSURE, Value : " + mValue);

        final Bitmap resultImage = Bitmap.createBitmap(out_image.mpRGB, out_image.mWidth, out_image.mHeight, Bitmap.Config.ARGB_8888);
        try {
            File f1;
            f1 = new File(m_sDiagResultFile);

            // Deleting an existing file first means the result path holds only this run's output
            // once saveImage succeeds; if saving throws, the error is printed and mValue is
            // returned anyway.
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

        // Checking isShowing keeps dismiss from running on a dialog that was already closed.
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
