package com.talvatia.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Drawing layer that PaintLayout feeds with touches. In pen mode each touch draws a stroke in the
 * pallet's pen colour, with the pen scale as its width; a stroke keeps the colour and width it
 * was started with. The strokes are drawn over the group's children.
 */
public class GestureGroup extends FrameLayout {
	private final ArrayList<Path> mPaths = new ArrayList<Path>();
	private final ArrayList<Paint> mPaints = new ArrayList<Paint>();
	private Pallet mPallet = new Pallet();
	// The stroke being drawn, null between strokes
	private Path mPath = null;

	public GestureGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPallet(Pallet pallet) {
		mPallet = pallet;
	}

	/**
	 * Only pen mode (pen true) draws; any other touch is ignored.
	 */
	public void touchEvent(MotionEvent ev, boolean pen) {
		if (!pen) {
			return;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setColor(mPallet.getPenColor());
			paint.setStrokeWidth(mPallet.getPenScale());
			mPath = new Path();
			mPath.moveTo(ev.getX(), ev.getY());
			// A tap leaves a dot.
			mPath.lineTo(ev.getX(), ev.getY());
			mPaths.add(mPath);
			mPaints.add(paint);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPath != null) {
				for (int i = 0; i < ev.getHistorySize(); i++) {
					mPath.lineTo(ev.getHistoricalX(i), ev.getHistoricalY(i));
				}
				mPath.lineTo(ev.getX(), ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPath = null;
			break;
		}
		invalidate();
	}

	public void clear() {
		mPaths.clear();
		mPaints.clear();
		mPath = null;
		invalidate();
	}

	/**
	 * The strokes alone on a transparent bitmap of the view's size, or null while the view has
	 * no size.
	 */
	public Bitmap getCaptureBitmap() {
		if (getWidth() == 0 || getHeight() == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		drawStrokes(new Canvas(bitmap));
		return bitmap;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawStrokes(canvas);
	}

	private void drawStrokes(Canvas canvas) {
		for (int i = 0; i < mPaths.size(); i++) {
			canvas.drawPath(mPaths.get(i), mPaints.get(i));
		}
	}
}
