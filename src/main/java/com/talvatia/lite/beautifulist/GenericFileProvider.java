/*
 * Subclasses the AndroidX FileProvider and adds no behaviour of its own.
 */
package com.talvatia.lite.beautifulist;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
