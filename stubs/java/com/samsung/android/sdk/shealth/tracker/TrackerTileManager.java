// Stand-in for the Samsung health SDK, which no registry serves; it has only what this app calls.
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps posted tiles by tile id, so a stand-in host can show them through getPostedTiles().
 */
public class TrackerTileManager {
    private static final Map<String, TrackerTile> sPostedTiles = new LinkedHashMap<>();

    public TrackerTileManager(Context context) {
        if (context == null) throw new IllegalArgumentException("context is null");
    }

    public void post(TrackerTile tile) {
        if (tile == null) throw new IllegalArgumentException("tile is null");
        synchronized (sPostedTiles) { sPostedTiles.put(tile.tileId, tile); }
    }

    public void remove(String providerId, String tileId) {
        synchronized (sPostedTiles) { sPostedTiles.remove(tileId); }
    }

    /**
     * A copy of the tiles posted so far, by tile id.
     */
    public static Map<String, TrackerTile> getPostedTiles() {
        synchronized (sPostedTiles) { return Collections.unmodifiableMap(new LinkedHashMap<>(sPostedTiles)); }
    }
}
