/*
 * Shows the compare items without a pager. A single contents container holds the view of the
 * selected bundle, and that view is swapped in and out by hand. setSelection restyles a label;
 * when selecting, it also adds and starts the bundle's view with a slide chosen from the direction
 * of travel, and when deselecting, it pauses the bundle and removes its view. mCurrentLayout
 * remembers the last label selected, and the key handlers step from it with wrap-around.
 */
package com.talvatia.lite.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.bundles.CompareBundle;
import com.talvatia.lite.utils.Log;

@SuppressWarnings("deprecation")
public class CompareLowVersionActivity extends CompareActivity {

	/**
	 * The label view last passed to setSelection with isSelect true. clearSelection never resets
	 * it. It is null until the first selection, so getCurrentBundle requires a selection to have
	 * been made.
	 */
	private View mCurrentLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.diagnosis_compare_low_versionactivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initSubViews() {
	}

	@Override
	protected int clearSelection() {
		int prePosition = -1;
		for (int i = 0; i < mItems.length; i++) {
			if (setSelection(mItems[i].getDiagnosisLabel(), false, false)) {
				prePosition = i;
			}
		}
		return prePosition;
	}

	@Override
	protected boolean setSelection(View view, boolean isSelect, Boolean isDown) {
		if (isSelect) {
			mCurrentLayout = view;
		}
		// The label's tag carries its bundle, so every label passed in must have a CompareBundle
		// tag.
		CompareBundle bundle = (CompareBundle) view.getTag();
		View selector = view.findViewById(R.id.selection);
		TextView name = (TextView) view.findViewById(R.id.name);
		boolean preSelected = selector.isShown();
		selector.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
		int colorSet = ConnectActivity.getRunningType(this) == 1
				? getResources().getColor(R.color.color_hair)
				: getResources().getColor(R.color.color_skin);
		name.setTextColor(isSelect ? colorSet : Color.rgb(0x33, 0x33, 0x33));
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelect ? 24 : 14);
		View item_completed = view.findViewById(R.id.ic_complete);
		item_completed.setVisibility(View.GONE);
		ViewGroup container = (ViewGroup) findViewById(R.id.contents);
		// A null isDown means there was no previous selection, so animation 0 is set and
		// onAnimationEnd is called straight away with the preview hidden. true slides top-down and
		// false slides bottom-up.
		if (isSelect) {
			if (isDown == null) {
				bundle.setAnimation(0);
			} else {
				bundle.setAnimation(isDown ? R.anim.topdownin : R.anim.downtopin);
			}
			container.addView(bundle.getView());
			bundle.onPause();
			bundle.onResume();
			bundle.startAnim();

			if (isDown == null) {
				CameraData.getInstance().setPreviewVisible(false);
				Log.v("PR", "call onAnimationEnd, 2");
				bundle.onAnimationEnd();
			}
		} else {
			// Deselecting touches only a bundle whose view is currently in the container; it
			// pauses that bundle and then removes the view. Labels that were never shown are left
			// alone.
			for (int i = 0; i < container.getChildCount(); i++) {
				View v = container.getChildAt(i);
				if (v == bundle.getView()) {
					bundle.onPause();
					container.removeView(bundle.getView());
				}
			}
		}

		return preSelected;
	}

	@Override
	protected void setSelectionDirect(int position) {
		// The direction comes from comparing indices: moving from previous index 3 to a bundle
		// with index 1 gives 1 < 3, so isDown is true and the view slides top-down.
		int prePosition = clearSelection();
		CompareBundle bundle = mItems[position];
		if (prePosition >= 0) {
			setSelection(bundle.getDiagnosisLabel(), true, bundle.getIndex() < prePosition);
		} else {
			setSelection(bundle.getDiagnosisLabel(), true, null);
		}
	}

	@Override
	protected void onKeyDown() {
		// mCurrentLayout still holds the previous label after clearing, so the loop finds it and
		// selects the next item, wrapping from the last item to the first. If no label matches,
		// nothing is reselected.
		clearSelection();
		for (int i = 0; i < mItems.length; i++) {
			if (mItems[i].getDiagnosisLabel() == mCurrentLayout) {
				if (i == mItems.length - 1) {
					setSelection(mItems[0].getDiagnosisLabel(), true, false);
				} else {
					setSelection(mItems[i + 1].getDiagnosisLabel(), true, false);
				}
				break;
			}
		}
	}

	@Override
	protected void onKeyUp() {
		// The mirror of onKeyDown: it selects the previous item, wrapping from the first item to
		// the last, and always slides top-down.
		clearSelection();
		for (int i = 0; i < mItems.length; i++) {
			if (mItems[i].getDiagnosisLabel() == mCurrentLayout) {
				if (i == 0) {
					setSelection(mItems[mItems.length - 1].getDiagnosisLabel(), true, true);
				} else {
					setSelection(mItems[i - 1].getDiagnosisLabel(), true, true);
				}
				break;
			}
		}
	}

	@Override
	protected View.OnClickListener getDiagnosisItemClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CameraData.getInstance().isPreviewVisible();
				// The clicked view is itself the label, so it is passed straight to setSelection
				// once all labels have been cleared.
				int prePosition = clearSelection();
				CompareBundle bundle = (CompareBundle) v.getTag();
				if (prePosition >= 0) {
					setSelection(v, true, bundle.getIndex() < prePosition);
				} else {
					setSelection(v, true, null);
				}
			}
		};
	}

	@Override
	protected CompareBundle getCurrentBundle() {
		// Returns the bundle tagged on the last selected label.
		return (CompareBundle) mCurrentLayout.getTag();
	}
}
