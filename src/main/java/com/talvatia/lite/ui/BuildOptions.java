/*
 * Holds one compile-time boolean constant, USE_LENSE_CHECK, fixed at true.
 */
package com.talvatia.lite.ui;

public class BuildOptions {

	public static final boolean USE_LENSE_CHECK = true;
	
}
