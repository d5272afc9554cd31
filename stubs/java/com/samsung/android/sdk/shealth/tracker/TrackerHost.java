// Stand-in for the health app's part: it creates a tracker and calls it as the health app does,
// presses a tile's button and prints the tiles the tracker posted.
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;
import android.content.Intent;

public class TrackerHost {
    private final Context mContext;
    private final String mProviderId;
    private final TrackerEventListener mTracker;

    /** Creates the tracker by its class name with its no-argument constructor and calls onCreate. */
    public TrackerHost(Context context, String trackerClass, String providerId) throws ReflectiveOperationException {
        mContext = context;
        mProviderId = providerId;
        mTracker = (TrackerEventListener) Class.forName(trackerClass).getDeclaredConstructor().newInstance();
        mTracker.onCreate(context, providerId);
    }

    public void requestTile(String tileId) { mTracker.onTileRequested(mContext, mProviderId, tileId); }

    /** Presses the button of a posted tile: intent type 1 starts a service, 0 an activity. */
    public void pressButton(String tileId) {
        TrackerTile tile = TrackerTileManager.getPostedTiles().get(tileId);
        if (tile.getButtonIntentType() == 1) mContext.startService(tile.getButtonIntent());
        else mContext.startActivity(new Intent(tile.getButtonIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Prints each posted tile on one line: id, title, value, date and button. */
    public void show() {
        for (TrackerTile tile : TrackerTileManager.getPostedTiles().values()) {
            System.out.println("tile " + tile.tileId + ": " + mContext.getString(tile.getTitle()) + " "
                    + tile.getContentValue() + " " + tile.getDate() + " [" + tile.getButtonText() + "]");
        }
    }
}
