// Stand-in for the Samsung health SDK, which no registry serves; it has only what this app calls.
package com.samsung.android.sdk.shealth;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Shealth {
    /**
     * Always succeeds here; the exception is declared for callers that handle it.
     */
    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
