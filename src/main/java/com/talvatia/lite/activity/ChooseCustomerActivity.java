/*
 * Reuses the customer list screen, but once its window is attached, shrinks that window to 70% of
 * the display width and 60% of its height and pins it to the top, so the list shows as a smaller
 * panel.
 */
package com.talvatia.lite.activity;

import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class ChooseCustomerActivity extends CustomerListActivity {

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		try {
			WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display d = m.getDefaultDisplay();

			// The int casts truncate the result: on a 1280x800 display the window becomes 896 by
			// 480 pixels.
			int width = (int) (d.getWidth() * 0.7);
			int height = (int) (d.getHeight() * 0.6);

			View decorView = getWindow().getDecorView();
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) decorView
					.getLayoutParams();

			params.gravity = Gravity.TOP;
			params.width = width;
			params.height = height;
			getWindowManager().updateViewLayout(decorView, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
