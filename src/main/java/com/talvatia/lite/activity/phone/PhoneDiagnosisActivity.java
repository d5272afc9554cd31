/*
 * Shows the diagnosis bundles as swipeable pages in a ViewPager on the phone layout, with a
 * drop-down list of labels that tracks the current page. initSubViews swaps in a fixed-speed
 * scroller, attaches the adapter and registers a page listener. That listener highlights the
 * active label, updates the mode name, pauses every off-screen bundle, resumes the visible one and
 * turns camera keys off while a page settles. Each label also shows whether its bundle already
 * holds a non-zero result. The adapter builds bundle views lazily from mItems, indexed by pager
 * position, and getCurrentBundle reads the same array.
 */
package com.talvatia.lite.activity.phone;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MyPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.activity.DiagnosisActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.utils.FixedSpeedScroller;
import com.talvatia.lite.utils.Log;

import java.lang.reflect.Field;

public class PhoneDiagnosisActivity extends DiagnosisActivity {
    /**
     * Assigned in initSubViews and used without a null check by the key handlers, click listener
     * and getCurrentBundle.
     */
    private ViewPager mPager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it is already in place during the parent's
        // setup.
        this.setContentView(R.layout.diagnosis_activity);
        super.onCreate(savedInstanceState);
        this.usePhoneMenu();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 이름이 바뀌었다면 반영해 준다.
        TextView topTitle = (TextView) this.findViewById(R.id.sub_mode_name);
        if (topTitle != null) {
            // Running type 0 shows the skin title and 1 the hair title; any other type leaves the
            // text unchanged.
            switch (this.getRunningType(this.getActivity())) {
                case 0:
                    topTitle.setText(this.getString(R.string.Skin) + " " + this.getString(R.string.Analysis));
                    break;
                case 1:
                    topTitle.setText(this.getString(R.string.Hair) + " " + this.getString(R.string.Analysis));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void initSubViews() {
        mPager = (ViewPager) this.findViewById(R.id.diagnosis_pager);

        // replace the pager's scroller so page changes use a fixed speed
        try {
            // Replaces ViewPager's private scroller through reflection; a failed lookup or
            // assignment is caught and the default scroller stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);

            FixedSpeedScroller scroller = new FixedSpeedScroller(mPager.getContext(),
                    new Interpolator() {
                        @Override
                        public float getInterpolation(float input) {
                            return input;
                        }
                    });

            field.set(mPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

        TextView modeName = (TextView) this.findViewById(R.id.diagnosis_mode_name);
        // Page 0 is shown first, so its mode name seeds the title; mItems must not be empty.
        modeName.setText(mItems[0].getDiagnosisModeName(this));

        DiagnosisAdapter adapter = new DiagnosisAdapter();
        mPager.setAdapter(adapter);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Both offsets are zero only once a page rests exactly in place, which is when
                // pausing the others and resuming this one takes effect.
                if (positionOffset == 0.0f && positionOffsetPixels == 0) {
                    DiagnosisBundle currentBundle = mItems[position];

                    for (DiagnosisBundle b : mItems) {
                        if (b == currentBundle) {
                            continue;
                        }

                        b.onPause();
                    }

                    currentBundle.onResume();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Clears every label before highlighting the new page's label, so a single label
                // stays selected.
                clearSelection();
                DiagnosisBundle b = mItems[position];
                PhoneDiagnosisActivity.this.setSelection(b.getDiagnosisLabel(), true, false);

                TextView modeName = (TextView) PhoneDiagnosisActivity.this
                        .findViewById(R.id.diagnosis_mode_name);
                modeName.setText(b.getDiagnosisModeName(PhoneDiagnosisActivity.this));
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                Log.v("PAGE", "arg0 : " + arg0);

                LiteCamera camera = CameraData.getInstance().getCameraInstance();
                // Keys are disabled during SETTLING and re-enabled at IDLE; DRAGGING changes
                // nothing, and a missing camera makes the call a no-op.
                if (arg0 != ViewPager.SCROLL_STATE_IDLE) {
                    if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
                        if (camera == null) {
                            return;
                        }

                        camera.setKeyEnable(false);
                    }
                } else {
                    if (camera == null) {
                        return;
                    }
                    camera.setKeyEnable(true);
                }
            }
        });
    }

    /**
     * Returns the last index whose selection image tag was true, or -1 when none was.
     */
    protected int clearSelection() {
        int selected = -1;

        for (int i = 0; i < mItems.length; i++) {
            Boolean success = setSelection(mItems[i].getDiagnosisLabel(), false, false);
            if (success) {
                selected = i;
            }
        }

        return selected;
    }

    /**
     * Redraws one label and returns the Boolean held in its selection image tag, which is written
     * back unchanged; the flag only drives how the label is drawn.
     */
    protected boolean setSelection(View item, boolean flag, Boolean noAnimation) {
        DiagnosisBundle bundle = (DiagnosisBundle) item.getTag();
        int value = bundle.getResultValue();

        // Any non-zero result value marks the bundle's session as done.
        boolean sessionDone = value == 0 ? false : true;

        ImageView image;
        Object tag;
        Boolean selection;
        String str;
        String resourceName;
        int resId;

        image = ((ImageView) item.findViewById(R.id.selection));
        tag = image.getTag();
        selection = tag == null ? false : (Boolean) tag;
        image.setTag(selection);

        switch (ConnectActivity.getRunningType(this)) {
            case 0:
                str = "skin";
                break;
            case 1:
                str = "hair";
                break;
            default:
                str = "skin";
                break;
        }

        // Example: running type 0, mode name "Tone" and flag false gives "ic_skin_tone_normal".
        resourceName = "ic_" + str + "_" + bundle.getModeName().toLowerCase() + "_"
                + (flag ? "selected" : "normal");

        resId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
        image.setImageResource(resId);

        TextView text = (TextView) item.findViewById(R.id.name);

        // Running type 1 uses the hair color; every other type uses the skin color.
        int color = ConnectActivity.getRunningType(this) != 1 ? getResources()
                .getColor(R.color.color_skin) : getResources().getColor(R.color.color_hair);

        if (flag) {
            text.setTextColor(color);
        } else {
            // Unselected labels are lighter gray (0x999999) once done and dark gray (0x333333)
            // before. Example: a value of 0 and flag false gives 0x333333 with the completion mark
            // hidden.
            int base = sessionDone ? 0x99 : 0x33;
            text.setTextColor(Color.rgb(base, base, base));
        }

        item.findViewById(R.id.ic_complete).setVisibility(sessionDone ? View.VISIBLE : View.GONE);
        return selection;
    }

    protected void setSelectionDirect(int label) {
        mPager.setCurrentItem(label, false);
    }

    protected void onKeyDown() {
        // Moves one page forward and wraps to page 0 after the last; the wrap jumps without
        // animation.
        int currentItemNum = mPager.getCurrentItem();
        currentItemNum++;
        if (currentItemNum > mPager.getAdapter().getCount() - 1) {
            currentItemNum = 0;
            mPager.setCurrentItem(currentItemNum, false);
        } else {
            mPager.setCurrentItem(currentItemNum);
        }
    }

    protected void onKeyUp() {
        // Moves one page back and wraps to the last page before page 0, again jumping without
        // animation.
        int currentItemNum = mPager.getCurrentItem();
        currentItemNum--;
        if (currentItemNum < 0) {
            currentItemNum = mPager.getAdapter().getCount() - 1;

            mPager.setCurrentItem(currentItemNum, false);
        } else {
            mPager.setCurrentItem(currentItemNum);
        }
    }

    protected View.OnClickListener getDiagnosisItemClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPause를 하지 않고 preview만 멈춘다.
                CameraData cd = CameraData.getInstance();

                if (cd.isPreviewVisible()) {
                    // preview를 멈추어야 함.
                    getCurrentBundle().stopPreview(false);
                }

                DiagnosisBundle bundle = (DiagnosisBundle) v.getTag();

                mPager.setCurrentItem(bundle.getIndex(), false);
                // Flips the label menu, closing it when the click came from inside the open menu.
                toggleDiagnosisMenu();
            }
        };
    }

    private void toggleDiagnosisMenu() {
        View v = this.findViewById(R.id.ic_action_diagnosis_menu_toggle);
        View p = this.findViewById(R.id.diagnosis_menus);

        ImageView iv = (ImageView) v;
        // isShown is taken before the change, so an open menu gets the down arrow as it closes.
        iv.setImageResource(p.isShown() ? R.drawable.ic_action_arrow_down
                : R.drawable.ic_action_arrow_up);

        p.setVisibility(p.isShown() ? View.GONE : View.VISIBLE);

        // Evaluated after setVisibility, so the result-view flag follows the menu's new state.
        CameraData.getInstance().setResultView(p.isShown());
    }

    /**
     * Returns true only when the menu was showing and has now been closed.
     */
    protected boolean hideDiagnosisMenu() {
        View p = this.findViewById(R.id.diagnosis_menus);
        if (p.isShown() == false) {
            return false;
        }

        View v = this.findViewById(R.id.ic_action_diagnosis_menu_toggle);
        p.setVisibility(View.GONE);

        ImageView iv = (ImageView) v;
        iv.setImageResource(R.drawable.ic_action_arrow_down);

        CameraData.getInstance().setResultView(false);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_action_diagnosis_menu_toggle:
                toggleDiagnosisMenu();
                break;
            case R.id.ic_action_results_option:
                toggleActionMenu(this, v);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    class DiagnosisAdapter extends MyPagerAdapter {
        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The bundle's view is created on first use and reused afterwards while getView
            // returns it.
            View child = mItems[position].getView();
            if (child == null) {
                mItems[position].createView(getLayoutInflater());
                Log.v("PR", "call onAnimationEnd, 3");
                mItems[position].onAnimationEnd();

                child = mItems[position].getView();
            }

            // The remote-controller toggle is hidden on every instantiation, so the phone pages
            // never show it.
            child.findViewById(R.id.toggle_remote_controller).setVisibility(View.GONE);
            ViewGroup vg = (ViewGroup) container;

            vg.addView(child);


            return child;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
            // Removing a page also pauses its bundle; the bundle stays in mItems for later reuse.
            if (mItems[position] != null) {
                mItems[position].onPause();
            }
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // Each page's view is its own key, so a plain identity check is enough.
            return v == (View) o;
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so every page is rebuilt when the data set is
            // reported as changed.
            return -2;
        }

        @Override
        public void restoreState(Parcelable container,
                                 ClassLoader classloader) {
        }
    }

    @Override
    protected DiagnosisBundle getCurrentBundle() {
        // Relies on mItems being in the same order as the pager's pages.
        return mItems[mPager.getCurrentItem()];
    }
}
