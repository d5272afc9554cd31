/*
 * Application entry point that sets up Define before the inherited preference patch runs, then
 * initialises the Samsung Health SDK. Initialisation failures, including an unsupported device,
 * are only logged, so the app still starts without the health integration.
 */
package com.talvatia.lite.beautifulist.plugintracker;

import android.content.Context;

import com.talvatia.lite.beautifulist.LiteApplication;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.Log;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.shealth.Shealth;

public class SolutionistTrackerProvider extends LiteApplication {
    private static final String LOG_TAG = "PA";
    private Context mContext;

    @Override
    public void onCreate() {
        // Define is set up before the preference patch in LiteApplication.onCreate and before
        // Samsung Health starts.
        Define.init(this.getApplicationContext());
        // The base onCreate runs after Define.init, so the preference patch runs with Define
        // already set up.
        super.onCreate();

        mContext = this;

        // A new Shealth instance is initialised on each process start with this application as the
        // context.
        Shealth shealthPackage = new Shealth();
        try {
            shealthPackage.initialize(mContext);
        } catch (SsdkUnsupportedException e1) {
            Log.d(LOG_TAG, "Samsung Digital Health Initialization failed. Error type : " + e1.getType());
        } catch (Exception e2) {
            Log.d(LOG_TAG, "Samsung Digital Health Initialization failed.");
        }
    }
}
