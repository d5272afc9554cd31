// Stand-in for the Samsung health SDK, which no registry serves; it has only what this app calls.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    private final int mType;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        mType = type;
    }

    public int getType() { return mType; }
}
