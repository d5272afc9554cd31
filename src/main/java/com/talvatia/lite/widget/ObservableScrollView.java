/*
 * Forwards each scroll change that the framework reports to onScrollChanged on to one optional
 * listener; setting a listener replaces the previous one, and null turns forwarding off.
 */
package com.talvatia.lite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll position change to its ScrollViewListener.
 */
public class ObservableScrollView extends ScrollView {
	private ScrollViewListener mScrollViewListener = null;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		mScrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (mScrollViewListener != null) {
			mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
