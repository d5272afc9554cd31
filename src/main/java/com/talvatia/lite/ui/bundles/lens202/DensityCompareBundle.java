/*
 * Shows a saved hair-density result on the compare screen without counting anything. The count is
 * read from the extern result value and the score from the result value. The count is printed with
 * the density unit, the result and average progress bars are filled, and the score is mapped to a
 * level by the same rules DensityBundle uses. Its mode, lens type and JSON key match
 * DensityBundle.
 */
package com.talvatia.lite.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.HairCompareBundle;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class DensityCompareBundle extends HairCompareBundle {

	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Dot size for CountDots, converted the same way as in DensityBundle.
	 */
	private final int WIDTH = (int)Utils.getDipFromPx(DensityCompareBundle.this.getActivity(), 50);
	private final int HEIGHT = (int)Utils.getDipFromPx(DensityCompareBundle.this.getActivity(), 70);

    public DensityCompareBundle(Activity activity, JSONObject obj) {
        super(activity, obj);
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.JPMHairDensity);
    }

	@Override
	protected void initView(View view) {
        super.initView(view);
	}
	
	/**
	 * Same dot view as in DensityBundle: WIDTH by HEIGHT, with margins that centre it on (x, y).
	 * It draws its circle and value in red, blue or green for 1, 2 or 3.
	 */
	class CountDots extends ImageView {
	    private Paint mPaint = null;
	    private Paint mTextPaint = null;
	    
	    public int mCount = 0;
	    public Point mPoint = null;
		public CountDots(Context context, int count, float x, float y) {
			super(context);
			
			mCount = count;

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WIDTH, HEIGHT);
			// Half the dot width and height are subtracted so the dot's centre, not its corner,
			// lands on the given point.
			lp.leftMargin = (int)x - (WIDTH >> 1);
			lp.topMargin = (int)y - (HEIGHT >> 1);
			setLayoutParams(lp);
			
			mPaint = new Paint();
			mTextPaint = new Paint();

			mTextPaint.setTextSize(Utils.getDipFromPx(DensityCompareBundle.this.getActivity(), 22));
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setDither(true);
			mTextPaint.setAntiAlias(true);
			mTextPaint.setLinearText(true);
			mTextPaint.setStrokeWidth(2);
			
			switch (mCount) {
			case 1:
                mPaint.setColor(Color.RED);
                mTextPaint.setColor(Color.RED);
                break;
			case 2:
			    mPaint.setColor(Color.BLUE);
                mTextPaint.setColor(Color.BLUE);
                break;
			case 3:
			    mPaint.setColor(Color.GREEN);
                mTextPaint.setColor(Color.GREEN);
                break;
			}
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			canvas.drawCircle(WIDTH >> 1, HEIGHT >> 1, 
			        Utils.getDipFromPx(DensityCompareBundle.this.getActivity(), 3), mPaint);
			canvas.drawText("" + mCount, WIDTH / 2, HEIGHT / 2  - Utils.getDipFromPx(DensityCompareBundle.this.getActivity(), 7), mTextPaint);
		}
	}
	
    /**
     * The extern value is the density count and is printed with no decimals. With no count, "0"
     * plus the unit appears only for a score of 100; otherwise the text is cleared.
     */
    @Override
    protected void refreshResultDescription() {
        super.refreshResultDescription();
        
        double value = getExternResultValue();
        TextView tv = (TextView) getView().findViewById(R.id.diagnosis_result_sub_result);
        if (tv != null) {
            if (value > 0)
                tv.setText(String.format("%.0f %s", value, getString(R.string.DensityUnit)));
            else {
                if (getResultValue() == 100)
                    tv.setText("0 " + getString(R.string.DensityUnit));
                else
                    tv.setText("");
            }
        }
    }

    /**
     * Returns early when there is no view. The average bar is filled only when asked, from the
     * standard value for this mode, the stored age and the skin type. The result bar is always
     * filled.
     */
    @Override
    public void refreshProgress(boolean animate, boolean showAverage) {
        Log.v("PR", "call refreshProgress, this : " + this);
        if (getView() == null)
            return;

        if (showAverage) {
            AramProgress ave = (AramProgress) getView().findViewById(R.id.progress_ave);
            int standard = SkinDefineData.getStandardValue(getMode(), 
                    SharedData.getInstance().getAgeValue(),
                    SharedData.getInstance().getSkinTypeValue(getActivity()));
            ave.setProgress(standard, animate);
        }

        AramProgress pb = (AramProgress) getView().findViewById(R.id.progress_value);
        int value = getResultValue();
        Log.v("DE", "value : " + value);
        pb.setProgress(value, animate);
    }

    /**
     * A score of 0 with a positive count becomes 1, so a saved count never shows as an empty
     * result.
     */
    @Override
    public int getResultValue() {
        int value = super.getResultValue();
        
        if (value == 0) {
            Log.v("DE", "getExternResultValue() : " + getExternResultValue() + ", getExternResultValue() > 0 : " + (getExternResultValue() > 0));
            if (getExternResultValue() > 0)
                value = 1;
        }
        
        return value;
    }

    /**
     * A score of 100 gives level 1 first. After that, a positive count gives the level of the
     * score, and a zero count gives 0.
     */
    @Override
    public int getCurrentModeLevel() {
        HairConverter converter = new HairConverter();
        converter.setMode(getMode());
        double count = getExternResultValue();

        if (getResultValue() == 100)
            return 1;
        
        if (count > 0)
            return HairConverter.getLevelFromScore(getResultValue());
        
        return 0;
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return null;
    }
    @Override
    public ArrayList<String> getDIagFileNames() {
        return null;
    }

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	public String getMode() {
		return "MODE_HAIR_DENSITY";
	}
	

    @Override
    public String getModeName() {
        return "Density";
    }

    @Override
	public String getLenseType() {
		return "202";
	}

	@Override
	protected Method getCurrentModelLevelMethod() {
		return null;
	}

    @Override
    public String getJSONKeyName() {
        return "HairDensity";
    }
}
