/*
 * Enumerates four image kinds, with no fields or behaviour beyond the constants.
 */
package com.talvatia.lite.utils;

public enum ImageType {
	ORIGINAL_IMAGE,
	CONVERT_IMAGE,
	THREED_IMAGE,
	TEMP_IMAGE
}
