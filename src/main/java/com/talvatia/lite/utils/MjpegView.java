/*
 * A SurfaceView that paints each JPEG frame handed to drawImage stretched over the whole view. The
 * surface callbacks are registered but do nothing, so a frame that arrives before the surface
 * exists is dropped, because lockCanvas then returns null. destRect is a separate static helper
 * that computes where an image of a given size sits inside a view.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Calendar;

public class MjpegView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mHolder;
    public MjpegView(Context context) {
        super(context);
        init();
    }

    public MjpegView(Context context, AttributeSet attrs
    )
    {
        super(context, attrs);
        init();
    }

    public MjpegView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    /**
     * Decodes as RGB_565, which uses 2 bytes per pixel. The source rectangle is the whole bitmap
     * and the target is the whole view, so the frame is stretched and its aspect ratio is not
     * kept. The bitmap is recycled whether or not a canvas was obtained. A null array or a decode
     * failure ends in the catch block, and nothing is drawn.
     */
    public void drawImage(byte[] jpg) {
        try {
            long currentTime = Calendar.getInstance().getTimeInMillis();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPreferQualityOverSpeed = false;
            Bitmap destBitmap = Utils.decodeByteArray(jpg, 0, jpg.length, options);

            currentTime = Calendar.getInstance().getTimeInMillis();

            if (destBitmap != null) {
                Canvas c = mHolder.lockCanvas();
                if (c != null) {
                    Paint p = new Paint();
                    c.drawBitmap(destBitmap, new Rect(0, 0, destBitmap.getWidth(), destBitmap.getHeight()), new Rect(0, 0, getWidth(), getHeight()), p);
                    mHolder.unlockCanvasAndPost(c);

                    currentTime = Calendar.getInstance().getTimeInMillis();
                }

                destBitmap.recycle();
                destBitmap = null;
            }
        }
        catch( Exception e) {
            e.printStackTrace();
        }
    }


    // scaleType 0: center without scaling, 1: fit inside the view keeping the aspect ratio
    public static Rect destRect(int vw, int vh, int w, int h, int scaleType ) {
        // Type 1 example: a 1080x1920 view and a 400x200 image give r = 2, nw = 1080 and nh = 540,
        // which fits, so the result is Rect(0, 690, 1080, 1230). When a 200x400 image goes in a
        // 1080x1000 view, nh = 2160 is too tall, so it is clamped to 500x1000, giving Rect(290, 0,
        // 790, 1000). Type 0 can give negative offsets for an image larger than the view, and any
        // other type returns null.
        switch( scaleType ) {
            case 1 : {
                float r = (float )w / h;
                int nw = vw;
                int nh = (int )( vw / r );

                if( nh > vh ) {
                    nw = (int )( vh * r );
                    nh = vh;
                }

                int x = vw / 2 - nw / 2;
                int y = vh / 2 - nh / 2;
                return new Rect( x, y, x + nw, y + nh );
            }

            case 0: {
                int x = vw / 2 - w / 2;
                int y = vh / 2 - h / 2;
                return new Rect(x, y, x + w, y + h);
            }
        }
        return null;
    }



    @Override
    public void surfaceCreated( SurfaceHolder holder)
    {

    }

    @Override
    public void surfaceChanged( SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
