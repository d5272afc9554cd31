/*
 * Application base class that, each time the process is created, patches older stored preference
 * data using the application context.
 */
package com.talvatia.lite.beautifulist;

import android.app.Application;

import com.talvatia.lite.utils.LitePreference;

public class LiteApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        LitePreference.doPatchOldPreferenceData(getApplicationContext());
    }
}
