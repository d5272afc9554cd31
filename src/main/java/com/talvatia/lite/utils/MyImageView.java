/*
 * An ImageView that, on every measure pass, decodes one fixed drawable and shows it scaled to the
 * largest size with that image's aspect ratio that fits the whole display. The size comes from the
 * display, not from the size the view measured, and each pass decodes the resource again.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talvatia.lite.beautifulist.R;

public class MyImageView extends ImageView {
    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.fitSize();
    }

    /**
     * createScaledBitmap can return the source itself, so the source is recycled only when a new
     * bitmap was made. If the fit comes out with a zero side, the unscaled bitmap is shown
     * instead.
     */
    public void fitSize() {
        int nowWidth = this.getWidth();
        int nowHeight = this.getHeight();
        Bitmap bitmap = Utils.decodeResource( getResources(), R.drawable.guide_pore_female );
        if( bitmap != null ) {
            Rect rect = calcBestFit(bitmap.getWidth(), bitmap.getHeight());
            int width = rect.width();
            int height = rect.height();
            if( width > 0 && height > 0 ) {
                Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, false);
                if( result != bitmap ) {
                    bitmap.recycle();
                }
                setImageBitmap(result);
            } else {
                setImageBitmap( bitmap );
            }
        }
    }

    /**
     * Example: a 1080x1920 display and a 1000x500 image give r = 2, nw = 1080 and nh = 540, which
     * fits, so the result is Rect(0, 690, 1080, 1230). fitSize uses only its width and height.
     */
    private Rect calcBestFit(int imageWidth, int imageHeight) {
        float r = (float)imageWidth / imageHeight;

        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);

        int w = wm.getDefaultDisplay().getWidth();
        int h = wm.getDefaultDisplay().getHeight();

        int nw = w;
        int nh = (int)( w / r );

        if( nh > h ) {
            nw = (int)( h * r );
            nh = h;
        }

        int x = w / 2 - nw / 2;
        int y = h / 2 - nh / 2;

        return new Rect( x, y, x + nw, y + nh );
    }
}
