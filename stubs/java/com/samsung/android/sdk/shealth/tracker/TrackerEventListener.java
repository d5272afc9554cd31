// Stand-in for the Samsung health SDK, which no registry serves; it has only what this app calls.
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;

public interface TrackerEventListener {
    void onCreate(Context context, String providerId);

    void onSubscribed(Context context, String providerId);

    void onUnsubscribed(Context context, String providerId);

    void onPaused(Context context, String providerId);

    void onTileRequested(Context context, String providerId, String tileId);

    void onTileRemoved(Context context, String providerId, String tileId);
}
