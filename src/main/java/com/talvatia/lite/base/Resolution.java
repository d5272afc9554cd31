/*
 * Lists the three capture resolutions: VGA, 800 by 600 and two megapixels.
 */
package com.talvatia.lite.base;

public enum Resolution {
    /** VGA */
    RESOLUTION_VGA,

    /** 800 x 600 */
    RESOLUTION_800_600,

    /** 2 megapixels */
    RESOLUTION_2M;
}
