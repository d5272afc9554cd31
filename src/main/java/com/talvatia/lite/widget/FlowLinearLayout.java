/*
 * Lays added views out in a grid of rows with four cells per row, all inside one vertical
 * LinearLayout created at construction. Each addView(View) call either builds a new row of four
 * equally weighted RelativeLayout cells or reuses the last row, then centres the child in the next
 * free cell. A running count of children added through this override picks both the row and the
 * cell.
 */
package com.talvatia.lite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

public class FlowLinearLayout extends LinearLayout {

	/**
	 * Column holding one horizontal row for every four children; it is the only direct child this
	 * layout adds to itself.
	 */
	LinearLayout mVertical = null;
	/**
	 * Number of children placed by addView so far; its value modulo 4 is the cell index within the
	 * current row.
	 */
	private int mChildCount = 0;

	public FlowLinearLayout(Context context) {
		super(context);
		init();
	}

	public FlowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FlowLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mVertical = new LinearLayout(getContext());
		mVertical.setOrientation(VERTICAL);
		mVertical.setGravity(Gravity.CENTER);
		mVertical.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Calling super.addView keeps the column from going through the overridden addView, which
		// would place it in a grid cell.
		super.addView(mVertical);
	}

	@Override
	public void addView(View child) {
		LinearLayout dummy = null;
		// every fourth child starts a new row of four equally weighted cells
		if (mChildCount % 4 == 0) {
			dummy = new LinearLayout(getContext());
			for (int i = 0; i < 4; i++) {
				RelativeLayout wrapper = new RelativeLayout(getContext());
				// Width 0 with weight 1 splits each row evenly across the four cells, so cells
				// keep their column positions even when a row is only partly filled.
				LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
				layoutParams.weight = 1.0f;
				wrapper.setLayoutParams(layoutParams);
				dummy.addView(wrapper);
			}
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			if (mVertical.getChildCount() != 0) {
				// Rows after the first get a top margin from Utils.getDipFromPx with 16; the first
				// row has none.
				layoutParams.topMargin = (int) Utils.getDipFromPx(getContext(), 16);
			}
			dummy.setLayoutParams(layoutParams);
			
			mVertical.addView(dummy);
			
		} else {
			// Otherwise the row created at the last multiple of four is still the newest child of
			// the column.
			dummy = (LinearLayout) mVertical.getChildAt(mVertical.getChildCount() - 1);
		}

		RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// -1 is the value RelativeLayout uses for true in a verb rule such as CENTER_IN_PARENT.
		childParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		child.setLayoutParams(childParams);
		// Example: the sixth child arrives with mChildCount 5, so it goes into cell 1 of the
		// second row.
		ViewGroup wrapper = (ViewGroup) dummy.getChildAt(mChildCount % 4);
		Log.v("CC", "mChildCound : " + mChildCount + ", mChildCount % 4 : " + (mChildCount % 4) + ", mVertical.getChildCount() : " + mVertical.getChildCount() + ", child : " + dummy + ", child.count : " + dummy.getChildCount() + ", dummy : " + wrapper);
		wrapper.addView(child);

		mChildCount++;
	}

	/**
	 * Sums the child counts of every row; since each row is built with four cells, the result
	 * counts cells rather than added views.
	 */
	private int getTotalChild() {
		int result = 0;
		for (int i = 0; i < mVertical.getChildCount(); i++) {
			result += ((ViewGroup) mVertical.getChildAt(i)).getChildCount();
		}
		return result;
	}
}
