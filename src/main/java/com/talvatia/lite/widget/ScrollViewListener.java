/*
 * Single-method callback receiving an ObservableScrollView with its x, y, oldx and oldy scroll
 * values.
 */
package com.talvatia.lite.widget;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
