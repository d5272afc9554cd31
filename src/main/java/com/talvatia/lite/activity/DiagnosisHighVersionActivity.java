/*
 * Shows the diagnosis items as pages of a vertical pager, with a label list kept in step with the
 * page on screen. Key presses, label clicks and setSelectionDirect all move the pager, and
 * onPageSelected then clears every label and highlights the new one. Labels also show whether a
 * bundle already has a result: a non-zero result value marks it complete. When a scroll settles
 * exactly on a page, only that page's bundle is resumed and the others are paused. The camera keys
 * are disabled while the pager settles and re-enabled when it is idle.
 */
package com.talvatia.lite.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.TextView;

import androidx.core.view.MyPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.utils.FixedSpeedScroller;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.VerticalViewPager;

import java.lang.reflect.Field;

@SuppressWarnings("deprecation")
public class DiagnosisHighVersionActivity extends DiagnosisActivity {
    private VerticalViewPager mPager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("AC", "call high create");
        // The layout is set before super.onCreate, so it is already in place when the parent's
        // onCreate runs.
        setContentView(R.layout.diagnosis_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initSubViews() {
        mPager = (VerticalViewPager) findViewById(R.id.diagnosis_pager);

        try {
            // Replace the pager's scroller with a linear one via reflection
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            // The identity interpolator gives a constant-speed slide between pages.
            FixedSpeedScroller scroller = new FixedSpeedScroller
                    (mPager.getContext(), new Interpolator() {
                        @Override
                        public float getInterpolation(float t) {
                            return t;
                        }
                    });
            mScroller.set(mPager, scroller);
        } catch (Exception p) {
            // Any failure to swap the scroller is logged, and the pager keeps its default
            // scroller.
            Log.e("AC", p.toString(), p);
        }

        mPager.setAdapter(new DiagnosisAdapter());

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Clearing first leaves exactly one highlighted label. The third argument is
                // ignored by this class's setSelection.
                clearSelection();
                DiagnosisBundle bundle = mItems[index];
                setSelection(bundle.getDiagnosisLabel(), true, false);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // A zero offset and a zero pixel offset mean the pager rests exactly on page arg0.
                // Only then is that bundle resumed and every other bundle paused.
                if (arg1 == 0f && arg2 == 0) {
                    DiagnosisBundle diagnosisBundle = mItems[arg0];
                    for (DiagnosisBundle b : mItems) {
                        if (b != diagnosisBundle) {
                            b.onPause();
                        }
                    }
                    diagnosisBundle.onResume();
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                Log.v("PAGE", "arg0 : " + arg0);
                CameraData data = CameraData.getInstance();
                LiteCamera lc = data.getCameraInstance();
                // These are ViewPager's scroll states: 0 idle, 1 dragging, 2 settling. Camera keys
                // are turned off while settling and back on when idle. Dragging leaves them
                // unchanged, and a null camera instance is skipped.
                switch (arg0) {
                    case 1:
                        break;
                    case 0:
                        if (lc != null) {
                            lc.setKeyEnable(true);
                        }
                        break;
                    case 2:
                        if (lc != null) {
                            lc.setKeyEnable(false);
                        }
                        break;
                }
            }

        });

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
    protected boolean setSelection(View view, boolean isSelect, Boolean deprecated) {
        DiagnosisBundle bundle = (DiagnosisBundle) view.getTag();
        int result = bundle.getResultValue();
        boolean isResultComplete = result != 0;
        View selector = view.findViewById(R.id.selection);
        TextView name = (TextView) view.findViewById(R.id.name);
        boolean preSelected = selector.isShown();
        selector.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
        // Running type 1 selects the hair colour, and any other value selects the skin colour.
        int colorSet = ConnectActivity.getRunningType(this) == 1
                ? getResources().getColor(R.color.color_hair)
                : getResources().getColor(R.color.color_skin);
        name.setTextColor(isSelect ? colorSet : Color.rgb(isResultComplete ? 0x99 : 0x33,
                isResultComplete ? 0x99 : 0x33, isResultComplete ? 0x99 : 0x33));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelect ? 24 : 14);
        View item_completed = view.findViewById(R.id.ic_complete);
        item_completed.setVisibility(isResultComplete ? View.VISIBLE : View.GONE);
        return preSelected;
    }

    @Override
    protected void setSelectionDirect(int arg0) {
        mPager.setCurrentItem(arg0);
    }

    @Override
    protected void onKeyDown() {
        // Wraps forward: with 5 pages, stepping on from index 4 gives 5, which is reset to 0.
        int position = mPager.getCurrentItem() + 1;
        if (position > (mPager.getAdapter()).getCount() - 1) {
            position = 0;
        }
        mPager.setCurrentItem(position);
    }

    @Override
    protected void onKeyUp() {
        // Wraps backward: stepping back from index 0 gives -1, which is replaced by the last
        // index, for example 4 with 5 pages.
        int position = mPager.getCurrentItem() - 1;
        if (position < 0) {
            position = (mPager.getAdapter()).getCount() - 1;
        }
        mPager.setCurrentItem(position);

    }

    @Override
    protected View.OnClickListener getDiagnosisItemClickListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getCurrentBundle is called before the pager moves, so the preview stopped here
                // belongs to the page being left.
                if (CameraData.getInstance().isPreviewVisible()) {
                    getCurrentBundle().stopPreview(false);
                }
                DiagnosisBundle bundle = (DiagnosisBundle) v.getTag();
                mPager.setCurrentItem(bundle.getIndex());

            }
        };
    }

    @Override
    protected DiagnosisBundle getCurrentBundle() {
        // Uses the pager's current page to index into mItems, so the pages and mItems must share
        // the same order.
        return mItems[mPager.getCurrentItem()];
    }

    /**
     * Each page is its bundle's own view, and isViewFromObject relies on this by comparing the two
     * directly.
     */
    class DiagnosisAdapter extends MyPagerAdapter {

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            DiagnosisBundle bundle = mItems[position];
            View content = bundle.getView();
            ((ViewGroup) container).addView(content);
            return content;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
            // Pauses the bundle as its page is removed, so a removed page is not left running.
            DiagnosisBundle bundle = mItems[position];
            bundle.onPause();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page when its data set is reported as
            // changed.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is kept: saveState returns null and restoreState ignores its input.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }

}
