/*
 * An ImageView that sets its layout height to three quarters of its width once it is attached to a
 * window. If it has no width yet, it posts a single retry to the view's message queue.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ResizeImageView extends ImageView {
    public ResizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ResizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeImageView(Context context) {
        super(context);
    }

    // 이미지가 3:4 로 맞춰서 세로 사이즈 강제조절
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int width = getWidth();
        int height = getHeight();

        // Not laid out yet: this runs once more after layout has given the view its width.
        if( width == 0 ) {
            post(new Runnable() {
                @Override
                public void run() {
                    // If the width is still zero when this runs, no further retry is posted and
                    // the height keeps its earlier value.
                    if (getWidth() > 0) onAttachedToWindow();
                }
            });
            return;
        }
        float r = (float)width / height;
        if( r == 0.75F ) {
            return;
        }

        ViewGroup.LayoutParams lp = getLayoutParams();
        // For example, width 400 gives height 300, and the cast truncates, so width 401 also gives
        // 300.
        lp.height = (int)(0.75 * width);

        setLayoutParams(lp);
    }
}
