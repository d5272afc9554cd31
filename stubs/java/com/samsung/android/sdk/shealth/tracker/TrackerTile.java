// Stand-in for the Samsung health SDK, which no registry serves; it has only what this app calls.
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;
import android.content.Intent;

import java.util.Date;

/**
 * Keeps what the tracker sets, with getters for a host that shows the tile. An intent type is
 * what the caller passes with it (0 for an activity, 1 for a service in this app).
 */
public class TrackerTile {
    final String providerId;
    final String tileId;
    private final int mType;
    private int mTitle;
    private int mIcon;
    private int mContentColor;
    private String mContentValue;
    private Date mDate;
    private int mContentIntentType;
    private Intent mContentIntent;
    private String mButtonText;
    private int mButtonIntentType;
    private Intent mButtonIntent;

    public TrackerTile(Context context, String providerId, String tileId, int type) {
        this.providerId = providerId;
        this.tileId = tileId;
        mType = type;
    }

    public TrackerTile setTitle(int resId) { mTitle = resId; return this; }

    public TrackerTile setIcon(int resId) { mIcon = resId; return this; }

    public TrackerTile setContentColor(int color) { mContentColor = color; return this; }

    public TrackerTile setContentValue(String value) { mContentValue = value; return this; }

    public TrackerTile setDate(Date date) { mDate = date; return this; }

    public TrackerTile setContentIntent(int intentType, Intent intent) {
        mContentIntentType = intentType;
        mContentIntent = intent;
        return this;
    }

    public TrackerTile setButtonIntent(String text, int intentType, Intent intent) {
        mButtonText = text;
        mButtonIntentType = intentType;
        mButtonIntent = intent;
        return this;
    }

    public int getType() { return mType; }

    public int getTitle() { return mTitle; }

    public int getIcon() { return mIcon; }

    public int getContentColor() { return mContentColor; }

    public String getContentValue() { return mContentValue; }

    public Date getDate() { return mDate; }

    public int getContentIntentType() { return mContentIntentType; }

    public Intent getContentIntent() { return mContentIntent; }

    public String getButtonText() { return mButtonText; }

    public int getButtonIntentType() { return mButtonIntentType; }

    public Intent getButtonIntent() { return mButtonIntent; }
}
