/*
 * Phone variant of ViewActivity that supplies its paint views and the steps that compose saved
 * images. getPaintLayout and getPaintParentLayout look their views up by id. saveView1 and
 * saveView2 decode image files and draw them onto the given canvas. createView2Bitmap sizes the
 * bitmap used for the two-image save.
 */
package com.talvatia.lite.activity.phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.talvatia.lite.activity.ViewActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.utils.Utils;
import com.talvatia.paint.PaintLayout;

public class PhoneViewActivity extends ViewActivity {

    private static final String TAG = "TEST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 핸드폰 버전에서는 액션바에 메뉴 표시 하지 않도록 변경
        usePhoneMenu();

        findViewById(R.id.main_menu_view).setSelected(true);
    }

    @Override
    protected PaintLayout getPaintLayout() {
        return (PaintLayout) findViewById(R.id.paint_layout);
    }

    @Override
    protected View getPaintParentLayout() {
        return findViewById(R.id.paint_layout_parent);
    }

    @Override
    protected void saveView1(Canvas canvas, String canvas1FilePathName) {
        Bitmap paintImg1 = null;

        int offx = 0;
        int offy = 0;

        paintImg1 = Utils.decodeFile(canvas1FilePathName);
        drawToCanvasIfNotNull(canvas, paintImg1, offx, offy);
    }

    @Override
    protected void saveView2(Canvas canvas, String canvas1FilePathName, String canvas2FilePathName) {
        Bitmap paintImg1 = null;
        Bitmap paintImg2 = null;

        paintImg1 = Utils.decodeFile(canvas1FilePathName);
        drawToCanvasIfNotNull(canvas, paintImg1, 0, 0);
        paintImg2 = Utils.decodeFile(canvas2FilePathName);
        drawToCanvasIfNotNull(canvas, paintImg2, 0, 1);
    }

    @Override
    protected Bitmap createView2Bitmap() {
        // 2뷰로 저장할때는 이미지 저장 사이즈가 960으로 저장되도록
        return Bitmap.createBitmap(640, 960, Bitmap.Config.RGB_565);
    }

}
