/*
 * Runs a manual hair-density count over the captured image. A diagnosis opens a dialog over the
 * original picture, and each finger lift on the picture drops a dot worth 1, 2 or 3; three icons
 * pick the value, and undo and reset buttons edit the dots. The dot values are summed and
 * multiplied by five to give the density count. On OK, HairConverter turns that count into a
 * score, both numbers are stored as the result and extern result values, the picture is saved with
 * its dots drawn in, and the result views are refreshed. Cancelling or closing restores the dots
 * that existed when the dialog opened, and a new shot (onShot) clears the dots and both result
 * values.
 */
package com.talvatia.lite.ui.bundles.lens202;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.HairDiagnosisBundle;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class DensityBundle extends HairDiagnosisBundle implements View.OnClickListener {

	private final String TAG = this.getClass().getSimpleName();

    /**
     * Value given to the next dot placed. The icon buttons set it to 1, 2 or 3, and it is reset to
     * 1 each time the dialog opens.
     */
    private int mSelectedCount = 1;
	/**
	 * Dots of the current count. It is null until showDialog first creates it and again after
	 * onShot, so the touch listener only works while a dialog built by showDialog is open.
	 */
	private ArrayList<CountDots> mCounts = null;
	
	/**
	 * On finger lift, adds a dot carrying the selected value at the touch point, keeps it in
	 * mCounts and refreshes the count text. It returns true for every event, including
	 * ACTION_DOWN; Android only sends the later ACTION_UP to a listener that consumed the down
	 * event.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				CountDots dot = new CountDots(DensityBundle.this.getActivity(), mSelectedCount, (int) event.getX(), (int) event.getY()); 
				mBackground.addView(dot);
				mCounts.add(dot);
				doCount();

				DensityBundle.this.getView().playSoundEffect(android.view.SoundEffectConstants.CLICK); 
			}
			return true;
		}
	};
	
	/**
	 * Dot view size from Utils.getDipFromPx. It sets each dot's layout size, and half of each
	 * dimension locates the dot's centre both on screen and in the saved image.
	 */
	private final int WIDTH = (int)Utils.getDipFromPx(DensityBundle.this.getActivity(), 50);
	private final int HEIGHT = (int)Utils.getDipFromPx(DensityBundle.this.getActivity(), 70);
	/**
	 * The open density dialog, or null when none is open; the dismiss listener sets it back to
	 * null.
	 */
	private Dialog mDialog = null;

	public DensityBundle(Activity activity, JSONObject obj) {
		super(activity, obj);
	}

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.JPMHairDensity);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        
        notUseCompare();
    }
	@Override
	protected void runDiagnosis() {
		// The count is done on the original capture, so without that file the analysis stops with
		// a failure toast and no dialog opens.
		File f = new File(getOrgFileName());
		if (!f.exists()) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
			return;
		}
		
		showDialog();

		alwaysUseAnalysis();
	}
	
	/**
	 * Marks only the icon whose id equals selected and clears the other two. mDensityView must
	 * already be inflated by showDialog.
	 */
	private void initSelectedIcon(int selected) {
		int[] ids = {
				R.id.density_dialog_1,
				R.id.density_dialog_2,
				R.id.density_dialog_3,
		};
		
		for (int i = 0; i < ids.length; i++) {
			View v = mDensityView.findViewById(ids[i]);
			if (selected == ids[i])
				v.setSelected(true);
			else
				v.setSelected(false);
		}
	}

    @Override
    protected void refreshResultDescription() {
        super.refreshResultDescription();
        
        // The extern value holds the density count and is printed with no decimals, so 35.0 shows
        // as "35" plus the unit. With no count, "0" plus the unit appears only when the score is
        // 100; otherwise the text is cleared.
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
     * Sums the dot values, not the number of dots: dots worth 1, 3 and 2 give 6.
     */
    private int getCount() {
    	int count = 0;
		for (CountDots dot : mCounts) {
			count += dot.mCount;
		}
		return count;
    }
    
    private void doCount() {
		TextView tv = (TextView) mDensityView.findViewById(R.id.density_count);
		int count = getCount();
		// Keeps everything after the first three characters of the colour resource string as the
		// hex colour in the HTML font tags below.
		final String fontColor = getActivity().getResources().getString(R.color.color_hair).substring(3);
		Spanned resultString = null;
        // Phones show the density and the raw total in two text views, and other devices put both
        // on one line. With dots summing to 6, the density shows as 30 and the total as 6.
        if (ConnectActivity.isPhone(getActivity())) {
            resultString = Html.fromHtml(String.format("<font color='#" + fontColor + "'>%d</font> %s ", 
                    (count * 5), getString(R.string.DensityUnit)));

            TextView total = (TextView) mDensityView.findViewById(R.id.density_count_total);
            total.setText(Html.fromHtml(String.format("(%s <font color='#" + fontColor + "'>%d</font> %s)",
                    getString(R.string.Total), count, getString(R.string.EA))));
            tv.setText(resultString);
        } else {
            resultString = Html.fromHtml(String.format("<font color='#" + fontColor + "'>%d</font> %s  (%s <font color='#" + fontColor + "'>%d</font> %s)",
                    (count * 5), getString(R.string.DensityUnit), 
                    getString(R.string.Total), count, getString(R.string.EA)));
            tv.setText(resultString);
        }
    }
    
    @Override
	public boolean onShot(byte[] data) {
		// A new capture discards the dots and zeroes both results, so an old count is never
		// applied to the new image; the next showDialog then starts a fresh list.
		mCounts = null;
		setResultValue(0);
		setExternResultValue(0);
    	return super.onShot(data);
    }
    
	private View mDensityView = null;
	private RelativeLayout mBackground = null;
	private ArrayList<CountDots> mCopyDots = null;
    private boolean mIsCanceled = false;
	private void showDialog() {
	    // Only one dialog exists at a time, so an earlier one is dismissed before the view is
	    // inflated again.
	    if (mDialog != null) {
	        mDialog.dismiss();
	        mDialog = null;
	    }
	    
	    // Shared flag raised while the dialog is open; the dismiss listener lowers it.
	    CameraData.getInstance().setIsDialog(true);

		mDensityView = getActivity().getLayoutInflater().inflate(R.layout.density_dialog, null);
		mBackground = (RelativeLayout) mDensityView.findViewById(R.id.img_picture);
		// Dots are added to this layout, so their margins are offsets inside the picture and match
		// the touch coordinates.
		mBackground.setOnTouchListener(mTouchListener);

		Bitmap bitmap = Utils.decodeFile(getOrgFileName());
		mBackground.setBackgroundDrawable(new BitmapDrawable(bitmap));

		// When the dialog reopens without a new shot, the previous dots are kept so the count can
		// be edited.
		if (mCounts == null)
			mCounts = new ArrayList<CountDots>();
		
		// New list holding the same dot objects; onDismiss restores it when the dialog is
		// cancelled.
		mCopyDots = new ArrayList<CountDots>();
		for (CountDots c : mCounts)
		    mCopyDots.add(c);
		
		doCount();

		int[] ids = {
				R.id.density_dialog_1,
				R.id.density_dialog_2,
				R.id.density_dialog_3,
		};
		
		for (int id : ids) {
			ImageView v = (ImageView) mDensityView.findViewById(id);
			v.setOnClickListener(this);
		}
        // Each opening starts with the value 1 selected, whatever was picked last time.
        mSelectedCount = 1;
        initSelectedIcon(R.id.density_dialog_1);
		mDensityView.findViewById(R.id.density_dialog_undo).setOnClickListener(this);
		mDensityView.findViewById(R.id.density_dialog_reset).setOnClickListener(this);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;

		Log.v("AK", "call diagnosis, mCounts.length : " + mCounts.size());
		// The layout is inflated anew for each opening, while the kept dots are reused. A view
		// that still has a parent cannot be added to another, so any dot still attached is
		// detached first.
		for (CountDots dot : mCounts) {
			ViewParent vp = dot.getParent();
			Log.v("AK", "dot : " + dot + ", vp : " + vp);
			if (vp != null) {
				((ViewGroup)vp).removeView(dot);
			}
			mBackground.addView(dot);
		}
		
		// Phones get a full-screen dialog with the layout's own close and OK buttons. Other
		// devices get an AlertDialog.
		if (ConnectActivity.isPhone(getActivity())) {
            mDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
            mDialog.setContentView(mDensityView);
            mDensityView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Close counts as a cancel, so onDismiss puts back the dots from when the
                    // dialog opened.
                    mIsCanceled = true;
                    mDialog.dismiss();
                }
            });
            mDensityView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    onDialogOk();
                    mDialog.dismiss();
                }
            });
		} else {
            // Layouts without the dummy view use the AlertDialog's own OK and Cancel buttons.
            // Layouts with it provide density_ok and density_cancel inside the view.
            if (mDensityView.findViewById(R.id.density_dialog_size_dummy) == null) {
                mDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.JPMHairDensity)
                    .setView(mDensityView)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // onDialogOk dismisses the dialog itself, and the AlertDialog button
                            // closes it as well.
                            onDialogOk();                        
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
    
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDialogCancel();
                        }
                    })
                    .create();
            } else {
                mDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.JPMHairDensity)
                .setView(mDensityView)
                .create();
                final View ok = mDensityView.findViewById(R.id.density_ok);
                if (ok != null)
                    ok.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            onDialogOk();
                        }
                    });
                
                final View cancel = mDensityView.findViewById(R.id.density_cancel);
                if (cancel != null)
                    cancel.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            onDialogCancel();
                            mDialog.dismiss();
                        }
                    });
            }

            // On non-phone devices, back and outside touches cannot cancel the dialog, so only its
            // buttons end it.
            mDialog.setCancelable(false);
		}

        // Covers cancels that bypass the buttons, such as back on the phone dialog, so the dots
        // still revert.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Log.v("AK", "onCancel call");
                mIsCanceled = true;
            }
        });

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every close, OK or cancel. The dots are removed from this layout so they
                // can be added to the next one. On cancel, the list reverts to the snapshot. Then
                // the snapshot, the cancel flag and the shared dialog flag are reset for the next
                // opening.
                mDialog = null;
                
                for (CountDots dot : mCounts) {
                    mBackground.removeView(dot);
                }
    
                // on cancel, restore the dots present before the dialog was opened
                if (mIsCanceled) {
                    mCounts.clear();
                    for (CountDots c : mCopyDots) {
                        mCounts.add(c);
                    }
                }
                
                Log.v("AK", "mIsCanceled : " + mIsCanceled + ", mCounts.leng : " + mCounts.size());
                mCopyDots.clear();
                mCopyDots = null;
                mIsCanceled = false;
                CameraData.getInstance().setIsDialog(false);
            }
        });
		
        AramDialog.getInstance().showDialog(mDialog);
    }
	
    private void onDialogCancel() {
        mIsCanceled = true;
    }
    
    /**
     * The density is the dot sum times five, so dots worth 2, 3 and 1 give 30. HairConverter maps
     * that count to a score, and any positive count scores at least 1. The score becomes the
     * result value and the count becomes the extern value.
     */
    private void onDialogOk() {
        HairConverter converter = new HairConverter();
        converter.setMode(DensityBundle.this.getMode());
        int count = (getCount() * 5);
        int score = converter.getScore(count);
        if (count > 0)
            score = Math.max(score, 1);
        Log.v("HD", "score : " + score);
        
        setResultValue(score);
        setExternResultValue(count);

        for (CountDots dot : mCounts) {
            dot.setDrawingCacheEnabled(true);
        }
        mBackground.setDrawingCacheEnabled(true);
        
        Drawable background = mBackground.getBackground();

        // Renders a composite the size of the picture layout: first the background image, then
        // each dot's circle and number. They are drawn at the offsets CountDots.onDraw uses,
        // shifted by the dot's margins.
        Bitmap orimg = Bitmap.createBitmap(mBackground.getWidth(), mBackground.getHeight(), Bitmap.Config.RGB_565);
        
        Canvas canvas = new Canvas(orimg);
        background.draw(canvas);
        
        for (CountDots dot : mCounts) { 
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dot.getLayoutParams();
            // The dot's centre is its margin plus half the dot size, which undoes the half-size
            // offset that the CountDots constructor subtracted from the tap point.
            canvas.drawCircle((WIDTH >> 1) + lp.leftMargin, (HEIGHT >> 1) + lp.topMargin, 
                    Utils.getDipFromPx(getActivity(), 3), dot.mPaint);
            canvas.drawText(""+ dot.mCount, (WIDTH >> 1) + lp.leftMargin,
                    (HEIGHT >> 1) - Utils.getDipFromPx(getActivity(), 7) + lp.topMargin , dot.mTextPaint);
        }
        
        // The saved image is 640 by 480 whatever the layout size, so the aspect ratio can change;
        // the scaling is unfiltered.
        orimg = Bitmap.createScaledBitmap(orimg, 640, 480, false);

        for (CountDots dot : mCounts) {
            dot.setDrawingCacheEnabled(false);
        }
        mBackground.setDrawingCacheEnabled(false);
        
        // Saved as a JPEG at quality 100 to the diagnosis file. A write failure is only printed,
        // and the result refresh below still runs.
        try (FileOutputStream out = new FileOutputStream(getDiagFileName())) {
            orimg.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        doResultAnimation();
        showDiagImage();
        refreshRatingBar();
        refreshResultDescription();
        refreshProgress(true, false);
        refreshDiagnosisBtn();

        View v = getView().findViewById(R.id.compare_btn);
        if (v != null)
            v.setEnabled(true);
        
        // Dismissing runs onDismiss with mIsCanceled false, so the new dots stay in mCounts for
        // the next opening.
        mDialog.dismiss();

        notifyDiagnosis();
    }
    
    @Override
    public void refreshProgress(boolean animate, boolean showAverage) {
        Log.v("PR", "call refreshProgress, this : " + this);
        // There are no bars to update before the view exists.
        if (getView() == null)
            return;

        // The average bar shows the standard value for this mode, the stored age and the skin
        // type.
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
     * A score of 0 with a positive count is reported as 1, so a counted image never looks empty.
     * For example, a stored score of 0 and a count of 5 gives 1.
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
     * A score of 100 maps to level 1 before the count is checked. Otherwise a positive count gives
     * the level of the score, and no count gives 0.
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
	
	/**
	 * One placed dot: an ImageView of WIDTH by HEIGHT, placed by margins so its centre sits on the
	 * tap point. It draws a small circle with its value above it, in a colour chosen by the value.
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
			// Centres the view on the tap: with WIDTH of 100 pixels and a tap at x 300, leftMargin
			// is 250.
			lp.leftMargin = (int)x - (WIDTH >> 1);
			lp.topMargin = (int)y - (HEIGHT >> 1);
			setLayoutParams(lp);
			
			mPaint = new Paint();
			mTextPaint = new Paint();

			mTextPaint.setTextSize(Utils.getDipFromPx(DensityBundle.this.getActivity(), 22));
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setDither(true);
			mTextPaint.setAntiAlias(true);
			mTextPaint.setLinearText(true);
			mTextPaint.setStrokeWidth(2);
			
			// Values other than 1, 2 and 3 keep Paint's default colour.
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
			        Utils.getDipFromPx(DensityBundle.this.getActivity(), 3), mPaint);
			// The number is drawn above the circle's centre; onDialogOk uses the same offset when
			// it saves the image.
			canvas.drawText("" + mCount, WIDTH / 2, HEIGHT / 2  - Utils.getDipFromPx(DensityBundle.this.getActivity(), 7), mTextPaint);
		}
	}
    
    /**
     * The three icons set the value for later taps and highlight the chosen icon. Reset removes
     * every dot from the picture and the list. Undo removes only the most recently added dot. Both
     * refresh the count text.
     */
    @Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.density_dialog_1:
		    mSelectedCount = 1;
		    initSelectedIcon(v.getId());
			break;
		case R.id.density_dialog_2:
		    mSelectedCount = 2;
		    initSelectedIcon(v.getId());
			break;
		case R.id.density_dialog_3:
		    mSelectedCount = 3;
		    initSelectedIcon(v.getId());
			break;
		case R.id.density_dialog_reset:
		    for (CountDots dot : mCounts) {
                mBackground.removeView(dot);
            }
            mCounts.clear();
			doCount();
			break;
		case R.id.density_dialog_undo:
			// On an empty list, undo only refreshes the count.
			if (mCounts.size() > 0)
			    mBackground.removeView(mCounts.remove(mCounts.size() - 1));
			doCount();
			break;
		}
	}

    /**
     * This mode string is passed to HairConverter and SkinDefineData to pick the density scale and
     * standard.
     */
    @Override
    public String getMode() {
        return "MODE_HAIR_DENSITY";
    }
    

    @Override
    public String getModeName() {
        return "Density";
    }

    @Override
    protected Dialog getDiagnosisDialog() {
        return mDialog;
    }

    @Override
    protected int getLED() {
        return 10;
    }

    @Override
    public String getLenseType() {
        return "202";
    }

    @Override
    public String get3DFileName() {
        return null;
    }
    @Override
    public String getJSONKeyName() {
        return "HairDensity";
    }

}
