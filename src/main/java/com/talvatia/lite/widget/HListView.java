package com.talvatia.lite.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.talvatia.lite.widget.HListView.OnScrollStateChangedListener.ScrollState;

import java.util.ArrayList;

/**
 * Horizontal list: lays out its adapter's views side by side and scrolls them by dragging. Only
 * the views on screen are kept; views that scroll off are handed back to the adapter as convert
 * views. Taps and long presses outside a clickable child go to the item click listeners.
 */
public class HListView extends AdapterView<ListAdapter> {

	public interface OnScrollStateChangedListener {
		public enum ScrollState {
			SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL
		}

		void onScrollStateChanged(ScrollState scrollState);
	}

	private ListAdapter mAdapter = null;
	private OnScrollStateChangedListener mScrollStateListener = null;
	private ScrollState mScrollState = ScrollState.SCROLL_STATE_IDLE;
	private final ArrayList<View> mScrap = new ArrayList<View>();
	private final GestureDetector mGesture;
	// Adapter position of the first child, and the left edge of that child
	private int mFirst = 0;
	private int mLeft = 0;
	private float mRemainder = 0;
	// True when no child took the touch, so a tap or long press selects an item
	private boolean mOwnTouch = false;
	private boolean mDataChanged = false;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mRemainder = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A mostly vertical drag is left to the parent.
				if (mScrollState == ScrollState.SCROLL_STATE_IDLE && Math.abs(distanceX) < Math.abs(distanceY)) {
					return false;
				}
				setScrollState(ScrollState.SCROLL_STATE_TOUCH_SCROLL);
				getParent().requestDisallowInterceptTouchEvent(true);
				// Fractions are carried over, so a slow drag still moves.
				mRemainder += distanceX;
				scrollContent((int) mRemainder);
				mRemainder -= (int) mRemainder;
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int i = childIndexAt(e);
				if (i >= 0) {
					performItemClick(getChildAt(i), mFirst + i, mAdapter.getItemId(mFirst + i));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int i = childIndexAt(e);
				OnItemLongClickListener listener = getOnItemLongClickListener();
				if (i >= 0 && listener != null) {
					listener.onItemLongClick(HListView.this, getChildAt(i), mFirst + i, mAdapter.getItemId(mFirst + i));
				}
			}
		});
	}

	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		mScrollStateListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Views of the old adapter are not reused.
		mScrap.clear();
		removeAllViewsInLayout();
		mFirst = 0;
		mLeft = 0;
		requestLayout();
	}

	/**
	 * A negative adapter count is taken as empty.
	 */
	@Override
	public int getCount() {
		return mAdapter == null ? 0 : Math.max(0, mAdapter.getCount());
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirst;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the item at position is the first one shown.
	 */
	@Override
	public void setSelection(int position) {
		mFirst = position;
		mLeft = 0;
		mDataChanged = true;
		requestLayout();
	}

	/**
	 * With wrap_content the height is that of the tallest item shown, or of the first item.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int h = 0;
		for (int i = 0; i < getChildCount(); i++) {
			measureItem(getChildAt(i));
			h = Math.max(h, getChildAt(i).getMeasuredHeight());
		}
		if (getChildCount() == 0 && getCount() > 0) {
			View first = obtainView(0);
			h = first.getMeasuredHeight();
			mScrap.add(first);
		}
		if (heightMode == MeasureSpec.UNSPECIFIED || (heightMode == MeasureSpec.AT_MOST && h < height)) {
			height = h;
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mDataChanged) {
			mDataChanged = false;
			for (int i = 0; i < getChildCount(); i++) {
				mScrap.add(getChildAt(i));
			}
			removeAllViewsInLayout();
			mFirst = Math.max(0, Math.min(mFirst, getCount() - 1));
		}
		int left = mLeft;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		scrollContent(0);
	}

	/**
	 * The touch goes first through here and then, unless a child takes it, to onTouchEvent.
	 * Once a drag starts the children get a cancel and the list takes the rest of the touch.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mOwnTouch = false;
		}
		mGesture.onTouchEvent(ev);
		touchEnded(ev);
		return mScrollState == ScrollState.SCROLL_STATE_TOUCH_SCROLL;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The down event already went to the detector in onInterceptTouchEvent.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mOwnTouch = true;
		} else {
			mGesture.onTouchEvent(ev);
		}
		touchEnded(ev);
		return true;
	}

	private void touchEnded(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setScrollState(ScrollState.SCROLL_STATE_IDLE);
		}
	}

	private void setScrollState(ScrollState state) {
		if (mScrollState != state) {
			mScrollState = state;
			if (mScrollStateListener != null) {
				mScrollStateListener.onScrollStateChanged(state);
			}
		}
	}

	private int childIndexAt(MotionEvent e) {
		if (mOwnTouch && mAdapter != null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Moves the items left by dx pixels (right for a negative dx). The first item stops at the
	 * left edge and the last one at the right edge; items narrower than the list stay left.
	 */
	private void scrollContent(int dx) {
		offsetChildren(-dx);
		fill();
		int n = getChildCount();
		if (n > 0 && mFirst + n == getCount() && getChildAt(n - 1).getRight() < getWidth()) {
			offsetChildren(getWidth() - getChildAt(n - 1).getRight());
			fill();
		}
		if (getChildCount() > 0 && mFirst == 0 && mLeft > 0) {
			offsetChildren(-mLeft);
			fill();
		}
	}

	private void offsetChildren(int dx) {
		mLeft += dx;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(dx);
		}
	}

	/**
	 * Drops the views outside the width and adds views for the positions that came into it.
	 */
	private void fill() {
		recycleOffscreen();
		int right = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : mLeft;
		while (right < getWidth() && mFirst + getChildCount() < getCount()) {
			View child = obtainView(mFirst + getChildCount());
			addChild(child, -1, right);
			right += child.getMeasuredWidth();
		}
		while (mLeft > 0 && mFirst > 0) {
			View child = obtainView(--mFirst);
			mLeft -= child.getMeasuredWidth();
			addChild(child, 0, mLeft);
		}
		recycleOffscreen();
	}

	private void recycleOffscreen() {
		while (getChildCount() > 0 && getChildAt(0).getRight() <= 0) {
			mLeft = getChildAt(0).getRight();
			mFirst++;
			recycle(0);
		}
		while (getChildCount() > 0 && getChildAt(getChildCount() - 1).getLeft() >= getWidth()) {
			recycle(getChildCount() - 1);
		}
	}

	private void recycle(int index) {
		View child = getChildAt(index);
		removeViewInLayout(child);
		mScrap.add(child);
	}

	private View obtainView(int position) {
		View convertView = mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1);
		View child = mAdapter.getView(position, convertView, this);
		// A view measured without layout params may fail when rebound, e.g. a TextView.
		if (child.getLayoutParams() == null) {
			child.setLayoutParams(generateDefaultLayoutParams());
		}
		measureItem(child);
		return child;
	}

	private void measureItem(View child) {
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(spec, spec);
	}

	private void addChild(View child, int index, int left) {
		addViewInLayout(child, index, child.getLayoutParams(), true);
		child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
	}
}
