/*
 * Turns a numeric reading into a hydration level on an AsyncTask. A negative first value is
 * returned as an error code, and otherwise the second value is scaled and capped.
 */
package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.lite.utils.Log;

public class HydrationDiagnosisAsync extends AsyncTask<Integer, Void, Integer> {

    private static final String TAG = "HydrationDiagnosisAsync";

    private OnDiagnosisListener mListener;
    private Context mContext;
    private ProgressDialog dialog;

    /**
     * Codes the caller places in params[0]; zero or any positive value lets the reading in
     * params[1] be used.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_SKIN_NOT_CONTACT = -1;
    public static final int ERROR_DEVICE_ERROR = -2;

    public HydrationDiagnosisAsync(Context context, OnDiagnosisListener listener) {
        super();
        mContext = context;
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(Integer... params) {

        // A negative first value is an error code and is passed through unchanged
        if(params[0] < 0) return params[0];

        // The reading is multiplied by 1.3, truncated and capped at 99: 50 gives 65, 51 gives 66,
        // and 80 gives 104, which is capped to 99.
        int mValue = (int) (params[1] * 1.3);

        if (mValue > 99) mValue = 99;

        Log.i("LEVEL", "MENU_HYDRATION, Value : " + mValue);

        return mValue;
    }

    @Override
    protected void onPostExecute(Integer result) {

        if (mListener != null) {
            mListener.onCompleteDiagnosis(result);
        }
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onPrepare();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
