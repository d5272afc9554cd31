/*
 * Runs a melanin analysis as an AsyncTask, using a white calibration image alongside the photo.
 * onPreExecute informs the listener and shows a spinner. doInBackground crops the source photo to
 * 640 by 480 and loads the calibration image at the same size. It then runs doSkinMelanin7 with
 * seven integer settings, saves the output and returns the melanin display level. onPostExecute
 * hands that level to the listener and then closes the spinner.
 */
package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;
import com.lib.image.Image;
import com.lib.image.SkinAnalysis;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MelaninDiagnosisAsync extends AsyncTask<Object, Void, Integer> {

    private static final String TAG = "MelaninDiagnosisAsync";

    private OnDiagnosisListener mListener;
    private Context mContext;
    private ProgressDialog dialog;

    public MelaninDiagnosisAsync(Context context, OnDiagnosisListener listener) {
        super();
        mContext = context;
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(Object... params) {

        // params holds the source path, the result path and then seven Integer settings read
        // further down; all nine must be present and of these types.
        String m_sDiagOriginalFile = (String) params[0];
        String m_sDiagResultFile = (String) params[1];

        Log.d(TAG, "m_sDiagOriginalFile: " + m_sDiagOriginalFile);
        Log.d(TAG, "m_sDiagResultFile: " +m_sDiagResultFile);

        Bitmap orgImage = Utils.decodeFile(m_sDiagOriginalFile);
        int width = orgImage.getWidth();
        int height = orgImage.getHeight();
        // The photo's pixels are copied into a library Image and the bitmap recycled before
        // cropping to the top-left 640 by 480 region.
        Image image = new Image(width, height, false);
        orgImage.getPixels(image.mpRGB, 0, image.mWidth, 0, 0, image.mWidth, image.mHeight);
        orgImage.recycle();
        image = image.GetCropImage(new Rect(0, 0, 640, 480));

        SkinAnalysis mSkin = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);
        Image out_image = new Image(image);

        // The settings are passed to doSkinMelanin7 in this order: L, B1, A1, B2, R1, R2, W.
        Integer newMelaninLValue = (Integer) params[2];
        Integer newMelaninB1Value = (Integer) params[3];
        Integer newMelaninA1Value = (Integer) params[4];
        Integer newMelaninB2Value = (Integer) params[5];
        Integer newMelaninR1Value = (Integer) params[6];
        Integer newMelaninR2Value = (Integer) params[7];
        Integer newMelaninWValue = (Integer) params[8];

        Log.d(TAG, "newMelaninLValue: " + newMelaninLValue);
        Log.d(TAG, "newMelaninB1Value: " + newMelaninB1Value);
        Log.d(TAG, "newMelaninA1Value: " + newMelaninA1Value);
        Log.d(TAG, "newMelaninB2Value: " + newMelaninB2Value);
        Log.d(TAG, "newMelaninR1Value: " + newMelaninR1Value);
        Log.d(TAG, "newMelaninR2Value: " + newMelaninR2Value);
        Log.d(TAG, "newMelaninWValue: " + newMelaninWValue);

        // White calibration image: from the root directory if present, otherwise from the assets
        Image whitecalImage = null;
        try {
            Bitmap whitecalBitmap = null;
            // A whitecal.jpg under Define.ROOT_DIR() takes priority; only when it is absent is the
            // copy bundled in the assets opened.
            File file = new File(Define.ROOT_DIR() , "whitecal.jpg");
            if (file.exists()) {
                whitecalBitmap = Utils.decodeFile(file.toString());
            } else {
                InputStream inputStream = mContext.getAssets().open("whitecal.jpg");
                whitecalBitmap = Utils.decodeStream(inputStream);
                inputStream.close();
            }
            // Scaled without filtering to 640 by 480 to match the cropped photo;
            // createScaledBitmap returns the same bitmap when it is already that size, so the
            // original is recycled only when a new one was made. A null decode gives null on both
            // sides, so nothing is recycled.
            Bitmap scaledBitmap = whitecalBitmap == null ? null : Bitmap.createScaledBitmap (whitecalBitmap, 640, 480, false);
            if (scaledBitmap != whitecalBitmap) {
                whitecalBitmap.recycle();
            }
            whitecalBitmap = scaledBitmap;

            // If no calibration bitmap could be produced, whitecalImage stays null and that null
            // is what doSkinMelanin7 receives.
            if (whitecalBitmap != null) {
                try{
                    int iWidth = whitecalBitmap.getWidth();
                    int iHeight = whitecalBitmap.getHeight();
                    whitecalImage = new Image(iWidth, iHeight, false);
                    try {
                        whitecalBitmap.getPixels(whitecalImage.mpRGB, 0, whitecalImage.mWidth, 0, 0, whitecalImage.mWidth, whitecalImage.mHeight);
                        whitecalBitmap.recycle(); // 중요==> mpRGB memory leak
                        whitecalBitmap = null;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }catch(Exception e2){
                    e2.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Unlike the calibration loading and the save below, this call has no try block, so an
        // exception from it leaves doInBackground.
        mSkin.doSkinMelanin7(image, whitecalImage, out_image, newMelaninLValue, newMelaninB1Value, newMelaninA1Value,
                newMelaninB2Value, newMelaninR1Value, newMelaninR2Value, newMelaninWValue);

        int mValue = Utils.getDisplayValue(mSkin.m_SLevelMelanin);
        Log.i("LEVEL", "MENU_MELANIN, Value : " + mValue);

        // The output pixels are saved at quality 100 after any old file at the result path is
        // deleted; a save error is printed and the level is still returned.
        final Bitmap resultImage = Bitmap.createBitmap(out_image.mpRGB, out_image.mWidth, out_image.mHeight, Bitmap.Config.ARGB_8888);
        try {
            File f1;
            f1 = new File(m_sDiagResultFile);

            if(f1.exists())
                f1.delete();

            Image.saveImage(resultImage, 100, m_sDiagResultFile);
            resultImage.recycle(); // 중요==> mpRGB memory leak
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mValue;
    }

    @Override
    protected void onPostExecute(Integer result) {

        // The listener is called before the spinner is dismissed, so it runs while the dialog may
        // still be showing.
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
