/*
 * Base for hair modes that are graded by choosing a sample image in a dialog, not by a background
 * analysis. getDiagnosisTask gives no task, and executeDiagnosisTask reports success at once.
 * Results are kept per mode in SharedData. runCompareDiagnosis opens the picker. Its OK path
 * stores the chosen indices, converts them to a score with HairConverter and saves the chosen
 * bitmap as the diagnosis file. It then refreshes the result widgets and notifies listeners.
 * Gender comes from the customer info or the signed-in user and drives the guide background.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.Log;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class HairDiagnosisBundle extends DiagnosisBundle {

	private ArrayList<String> mOrgFileNames;
	private ArrayList<String> mDiagFileNames;
	/**
	 * Static, so it is shared by every hair bundle. It starts as female until a gender is read.
	 */
	private static boolean mIsFemale = true;
	/**
	 * Non-null only while a compare dialog is open. The dismiss listener clears it, which allows
	 * the next dialog to open.
	 */
	private Dialog mCompareDialog = null;

	public HairDiagnosisBundle(Activity activity, JSONObject resultLayoutSet) {
		super(activity, resultLayoutSet);
		mOrgFileNames = new ArrayList<String>();
		mDiagFileNames = new ArrayList<String>();
	}
	
	/**
	 * A customer record's "gender" equal to 1 means female. When the record is missing, or the key
	 * cannot be read as an int, the user gender string "gender_female" is checked instead. The
	 * background is then redrawn and listeners are notified.
	 */
	public void refreshGender() {
		Log.v("XX", "refreshGender, SharedData.getInstance().getUserGender() : "+SharedData.getInstance().getUserGender());
		JSONObject obj = getCustomerInfo();
		if(obj==null) {
			mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
		} else {
			try {
				mIsFemale = (obj.getInt("gender") == 1);
			} catch (Exception e) {
				e.printStackTrace();
				mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
			}
		}
		
		refreshBg();
		notifyDiagnosis();
	}
	
	protected boolean isFemail() {
		return mIsFemale;
	}

	protected void initView(View v) {
		// Gender is resolved before super.initView runs, so anything read through isFemail or
		// getGuideBgId during that setup matches the current customer.
		JSONObject obj = getCustomerInfo();
		if(obj==null) {
			mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
		} else {
			try {
				mIsFemale = (obj.getInt("gender") == 1);
			} catch (Exception e) {
				e.printStackTrace();
				mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
			}
		}
		
		super.initView(v);
		
		refreshGender();
		View progress = getView().findViewById(R.id.progress_ave);
		if(progress != null)
			progress.setVisibility(View.GONE);
		progress = getView().findViewById(R.id.average_dot_layout);
		if(progress != null)
			progress.setVisibility(View.GONE);
	}
	
	protected void notUseCompare() {
		//compare btn
		View btn = getView().findViewById(R.id.compare_btn);
		if(btn != null)
			btn.setVisibility(View.GONE);
	}

	protected int getGuideBgId() {
		Log.v("XX", "getGuideBg, mIsFemale : "+mIsFemale);
		return mIsFemale ? R.drawable.guide_hair_female : R.drawable.guide_hair_male;
	}
	
	@Override
	public int getResultValue() {
		Log.v("EX", "getREsultValue, mode : "+getMode()+", value : "+SharedData.getInstance().getResultValue(getMode()));
		return SharedData.getInstance().getResultValue(getMode());
	}

	@Override
	public ArrayList<String> getOrgFileNames() {
		return mOrgFileNames;
	}

	@Override
	public ArrayList<String> getDIagFileNames() {
		return mDiagFileNames;
	}
	
	public String getOrgFileName() {
		return Define.getOrgFile(getModeName());
	}
	
	public String getDiagFileName() {
		return Define.getDiagFile(getModeName());
	}

	@Override
	public boolean executeDiagnosisTask(AsyncTask task) {
		return true;
	}

	@Override
	public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
		return null;
	}

	@Override
	protected void setResultValue(int result) {
		// The value is stored before the view check, so a result set while no view exists is still
		// kept for the mode.
		SharedData.getInstance().setResultValue(getMode(), result);
		Log.v("VVV", "result : "+result);
		
		Log.v("EX", "setResultValue, getView() : "+getView());
		
		if(getView() == null)
			return;
		
		// A zero result clears the sub-result text, so no previous description stays on screen.
		if(result == 0) {
	  		TextView textView = (TextView) getView().findViewById(R.id.diagnosis_result_sub_result); 
	  		if(textView != null) {
	  			textView.setText("");
	  		}
		}

		doResultAnimation();
		showDiagImage();
		refreshRatingBar();
		refreshResultDescription();
		refreshProgress(true, false);
		refreshDiagnosisBtn();

		// compare btn
		View btn = getView().findViewById(R.id.compare_btn);
		if(btn != null)
			btn.setEnabled(true);
		
		notifyDiagnosis();
	}

	@Override
	protected int[] getCompareImages() {
		return new int[]{};
	}

	protected Dialog getDiagnosisDialog() {
		return mCompareDialog;
	}
	
	public int getCurrentModeLevel() {
		new HairConverter().setMode(getMode());
		int result = getResultValue();
		if(result>0)
			return HairConverter.getLevelFromScore(result);
		
		return 0;
	}
	
	protected void runCompareDiagnosis(String title, final String mode, final CompareAnalysisView view) {

		Log.v("MOVE", "mCompareDialog : "+mCompareDialog);
		// A dialog already showing blocks a second one. Repeated taps therefore open one picker at
		// most.
		if(mCompareDialog != null)
			return;
		
		CameraData.getInstance().setIsDialog(true);
		
		// Phones get a full-screen dialog that uses the compare view's own close and OK buttons.
		// Other devices get a titled AlertDialog with OK and Cancel buttons.
		if(ConnectActivity.isPhone(getActivity())) {
			View viewCompare = view.getView();
			
			mCompareDialog = new Dialog(getActivity(),android.R.style.Theme_Holo_Light_NoActionBar);
			
			mCompareDialog.setContentView(viewCompare);
			
			View btn = viewCompare.findViewById(R.id.btn_close);
			if(btn != null) {
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mCompareDialog.dismiss();
					}
				});
			}
			
			btn = viewCompare.findViewById(R.id.btn_ok);
			if(btn != null) {
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onDialogOk(view, mode);
						mCompareDialog.dismiss();
					}
				});
			}
		} else {
			mCompareDialog = new AlertDialog.Builder(getActivity())
					.setTitle(title)
					.setView(view.getView())
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							onDialogOk(view, mode);
						}
					})
					.setNegativeButton(R.string.Cancel, null)
					.create();
			// Not cancelable, so back or an outside tap cannot close it. Only the dialog buttons
			// can.
			mCompareDialog.setCancelable(false);
		}
		
		// The dismiss listener is attached on both paths, so the field and the CameraData dialog
		// flag are reset however the dialog closes.
		mCompareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mCompareDialog = null;
				CameraData.getInstance().setIsDialog(false);
			}
		});
		AramDialog.getInstance().showDialog(mCompareDialog);
	}
	
	private void onDialogOk(CompareAnalysisView view, String mode) {
		// The first selected index is the grade and the second is the sample within it. Both are
		// stored before the score, so the refreshes in setResultValue see the new selection.
		int[] sels = view.getCurrentmSelected();
		int main = sels[0];
		int second = sels[1];
		Log.v("PP", "main : "+main+", second : "+second+", mode : "+mode);
		setSelectedIndex(main, second);
		
		// result
		HairConverter cvt = new HairConverter();
		cvt.setMode(mode);
		// HairConverter, set to this mode, turns the grade and sample pair into the numeric score
		// stored for the mode.
		setResultValue(cvt.getScore(main, second));
		
		Bitmap bm = view.getSelectedBitmap();
		// The selected sample bitmap becomes the diagnosis file at full JPEG quality. A write
		// failure only prints a stack trace, and the result stays stored.
		try (FileOutputStream fos = new FileOutputStream(getDiagFileName())) {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		doResultAnimation();
		showDiagImage();
		refreshRatingBar();
		refreshResultDescription();
		refreshProgress(true, false);
		refreshDiagnosisBtn();

		// compare btn
		View btn = getView().findViewById(R.id.compare_btn);
		if(btn != null)
			btn.setEnabled(true);
		
		notifyDiagnosis();
	}
}
