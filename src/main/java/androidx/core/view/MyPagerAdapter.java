/*
 * Base pager adapter whose onFinishLoading closes both Utils dialogs once loading ends.
 */
package androidx.core.view;

import androidx.viewpager.widget.PagerAdapter;

import com.talvatia.lite.utils.Utils;

public abstract class MyPagerAdapter extends PagerAdapter {

    public void onFinishLoading() {
        Utils.dismissDialog();
        Utils.dismissProgressDialog();
    }
}
