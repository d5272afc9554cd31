package com.talvatia.lite.beautifulist.plugintracker.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.talvatia.lite.beautifulist.plugintracker.SolutionistTracker;
import com.talvatia.lite.utils.Log;

/**
 * Started by the tile's button: moves the tile on to the next result and posts it again.
 */
public class SolutionistTrackerService extends Service {
    private static final String LOG_TAG = "TS";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences sharedPreferences = getSharedPreferences(SolutionistTracker.SHARED_PREFERENCE_NAME, 0);
        // Only the key SolutionistTracker stored and put on the button intent is accepted.
        String validationKey = sharedPreferences.getString(SolutionistTracker.VALIDATION_KEY, "");
        if (intent != null && !validationKey.isEmpty() && validationKey.equals(intent.getStringExtra(SolutionistTracker.VALIDATION_KEY))) {
            // -1 (the START tile) becomes the first result; updateTile wraps past the last one.
            int tileContent = sharedPreferences.getInt(SolutionistTracker.SHARED_PREFERENCE_CONTENT_VALUE_KEY, -1);
            sharedPreferences.edit().putInt(SolutionistTracker.SHARED_PREFERENCE_CONTENT_VALUE_KEY, tileContent + 1).commit();
            // The intent carries no provider id; a null tile id means the tracker's own tile.
            new SolutionistTracker(this).updateTile(this, null, null);
        } else {
            Log.d(LOG_TAG, "onStartCommand - invalid validation key");
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
