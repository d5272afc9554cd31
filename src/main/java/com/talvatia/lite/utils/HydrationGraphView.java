/*
 * Supplies hydration data to GraphView: standard values come from SkinDefineData for the hydration
 * mode, and the customer value comes from the seed or from SharedData.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.SkinDefineData;

public class HydrationGraphView extends GraphView {

	public HydrationGraphView(Context context) {
		super(context);
	}

	public HydrationGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HydrationGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getStandardValue(int level, int position) {
		return SkinDefineData.getStandardValue("MODE_HYDRATION", level, position);
	}

	@Override
	protected int getCustomerValue() {
		int seedValue = getSeedValue();
		// A seed of 0 or less counts as unset, so the hydration result held in SharedData is used
		// instead.
		if (seedValue <= 0)
			return SharedData.getInstance().getHydrationResultValue();
		return seedValue;
	}

}
