/*
 * Drives a camera-based skin or hair diagnosis screen. It builds one DiagnosisBundle per
 * measurement, lets the user set age, gender and skin type, and shows result and sample-comparison
 * overlays. On leaving, it can save the results to a customer or a guest folder, or hand them back
 * to the app that launched it. Setup in onCreate runs on a worker thread and then posts view work
 * to the main thread. The overlays open and close through broadcasts this activity sends to its
 * own receiver, and the CameraData singleton holds the result-view, preview and history flags and
 * the hardware key listener.
 */
package com.talvatia.lite.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MyPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CameraListener;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.KeyListener;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.ui.bundles.HairLossBundle;
import com.talvatia.lite.ui.bundles.lens100.AcneBundle;
import com.talvatia.lite.ui.bundles.lens100.MelaninBundle;
import com.talvatia.lite.ui.bundles.lens100.MoistureBundle;
import com.talvatia.lite.ui.bundles.lens100.PoreBundle;
import com.talvatia.lite.ui.bundles.lens100.SebumBundle;
import com.talvatia.lite.ui.bundles.lens100.SensitivityBundle;
import com.talvatia.lite.ui.bundles.lens100.WrinkleBundle;
import com.talvatia.lite.ui.bundles.lens202.DensityBundle;
import com.talvatia.lite.ui.bundles.lens202.ExposureOfScalpsVesselBundle;
import com.talvatia.lite.ui.bundles.lens202.KeratinOfScalpBundle;
import com.talvatia.lite.ui.bundles.lens202.ScalpStatusBundle;
import com.talvatia.lite.ui.bundles.lens202.Thickness202Bundle;
import com.talvatia.lite.ui.bundles.lens203.Cuticle203Bundle;
import com.talvatia.lite.ui.bundles.lens203.HairPore203Bundle;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.CoverPageFactory;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.ResultLayout;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement the selection, navigation and sub-view hooks declared below. This class
 * calls them from initItemList, the key listener, the touch filter and the result broadcast.
 */
public abstract class DiagnosisActivity extends ConnectActivity {

	/**
	 * Broadcast action that makes the receiver send a menu-camera key release to the current
	 * camera. It is registered in the same non-exported filter as the overlay actions.
	 */
	public static final String CONNECT_ALLOW_BY_OTHER_DEVICE = "CONNECT_ALLOW_BY_OTHER_DEVICE";

	
	/**
	 * Extra keys read by the ACTION_SHOW_COMPARE branch of mReceiver: the mode title, the
	 * customer's image file path, and parallel arrays of sample drawable ids and their captions.
	 */
	public static final String KEY_MODE_NAME = "MODE_NAME";
	public static final String KEY_ORG_FILE = "ORG_FILE";
	public static final String KEY_COMPARE_FILES = "COMPARE_FILES";
	public static final String KEY_COMPARE_NAMES = "COMPARE_NAMES";
	
	/**
	 * Request codes for the customer list. Both are checked in onActivityResult to remove the
	 * temporary empty key listener, whatever the result code.
	 */
	private static final int REQUEST_FOR_CHANGE_CUSTOMER = 1;
	private static final int REQUEST_FOR_CHOOSE_CUSTOMER = 0;
	
	/**
	 * Filled from the compare broadcast just before MyAdapter is attached. The adapter reads both
	 * arrays by page position, so mCompareNames must be at least as long as mCompareResources.
	 */
	private int[] mCompareResources = null;
	private String[] mCompareNames = null;
	
	/**
	 * Measurement bundles in on-screen order. A bundle's position here is also the index passed to
	 * setIndex and used as the result page position.
	 */
	protected DiagnosisBundle[] mItems = null;
	/**
	 * Customer JSON with keys such as name, age, gender, skin_type and user_id. Null means no
	 * customer has been chosen.
	 */
	private JSONObject mCustomerInfo = null;
	/**
	 * Set only when a DIAGNOSIS extra is present, meaning a past diagnosis is being reviewed. Many
	 * branches below treat non-null as history mode, where nothing new is saved.
	 */
	private JSONArray mDiagnosisInfo = null;
	private String mDiagnosisDate = null;
	/**
	 * The result overlay last inflated by ACTION_SHOW_RESULT. The e-mail export reads its date, so
	 * the overlay must have been built at least once before exporting.
	 */
	private ResultLayout mCurrentResultLayout = null;
	
	/**
	 * Handles the overlay broadcasts sent by showDiagnosisResult and elsewhere. Each overlay
	 * action toggles: a second broadcast while the overlay is open closes it. The result and
	 * compare overlays exclude each other. The remote controller is made INVISIBLE while an
	 * overlay is open and restored only from INVISIBLE, so a remote that is GONE stays GONE.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_SHOW_RESULT".equals(intent.getAction())) {
				
				// The result overlay is not opened on top of the compare overlay; the broadcast is
				// ignored instead.
				View compareLayout = findViewById(R.id.compare_layout);
				if (compareLayout != null && compareLayout.isShown())
				{
					return;
				}
				
				RelativeLayout view = (RelativeLayout)findViewById(R.id.result_layout);
				
				// Running type 1 uses the hair result layout and any other value the skin layout.
				// The layout is inflated anew on every broadcast and given the current customer,
				// history data and date.
				if (getRunningType(DiagnosisActivity.this) != 1) {
					mCurrentResultLayout = (ResultLayout) getLayoutInflater().inflate(R.layout.skin_result_layout, null);					
				} else {
					mCurrentResultLayout = (ResultLayout) getLayoutInflater().inflate(R.layout.hair_result2_layout, null);
				}
				
				if (mCurrentResultLayout == null) return;
				
				mCurrentResultLayout.setUserData(getCustomerInfo(), getDiagnosisInfo(), mDiagnosisDate);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

				mCurrentResultLayout.setLayoutParams(params);
				
				// Clears the previous overlay before adding the new one, so the container holds a
				// single ResultLayout.
				view.removeAllViews();
				view.addView(mCurrentResultLayout);
				
				
				mCurrentResultLayout.setVisibility(View.VISIBLE);
				// Closing hides both overlays and clears the result-view flag in CameraData, which
				// the key handling reads.
				mCurrentResultLayout.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						findViewById(R.id.compare_layout).setVisibility(View.GONE);
						findViewById(R.id.result_layout).setVisibility(View.GONE);
						CameraData.getInstance().setResultView(false);
						
						View remote = findViewById(R.id.remote_controller);
						if (remote != null && remote.getVisibility() == View.INVISIBLE) {
							remote.setVisibility(View.VISIBLE);
						}
						
					}
				});
				view.invalidate();
				
				
				// Toggle step: if the container is already showing, this broadcast closes it, and
				// the layout just built is simply hidden.
				View remote = findViewById(R.id.remote_controller);
				if (view.isShown()) {
					view.setVisibility(View.GONE);
					CameraData.getInstance().setResultView(false);
					
					if (remote != null && remote.getVisibility() == View.INVISIBLE) {
						remote.setVisibility(View.VISIBLE);
					}
				} else {
					view.setVisibility(View.VISIBLE);
					CameraData.getInstance().setResultView(true);
					
					if (remote != null && remote.getVisibility() == View.VISIBLE) {
						remote.setVisibility(View.INVISIBLE);
					}
				}
				
				// POSITION defaults to -1, which leaves the current selection unchanged.
				// showDiagnosisResult() without an index sends -1.
				int position = intent.getIntExtra("POSITION", -1);
				if (position >= 0) {
					setSelectionDirect(position);
				}
				
			} else if ("ACTION_SHOW_COMPARE".equals(intent.getAction())) {
				
				View result = findViewById(R.id.result_layout);
				View remote = findViewById(R.id.remote_controller);
				// Compare is not opened over the result overlay, mirroring the check in the result
				// branch.
				if (result != null && result.isShown()) {
					return;
				}
				
				final View compareLayout = findViewById(R.id.compare_layout);

				compareLayout.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						findViewById(R.id.compare_layout).setVisibility(View.GONE);
						findViewById(R.id.result_layout).setVisibility(View.GONE);
						CameraData.getInstance().setResultView(false);
						
						View remote = findViewById(R.id.remote_controller);
						if (remote != null && remote.getVisibility() == View.INVISIBLE) {
							remote.setVisibility(View.VISIBLE);
						}
						
					}
				});
				
				
				if (compareLayout.isShown())
				{
					compareLayout.setVisibility(View.GONE);
					CameraData.getInstance().setResultView(false);
					
					if (remote != null && remote.getVisibility() == View.INVISIBLE) {
						remote.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// The arrays must be set before setAdapter below, because the adapter reads
					// them as soon as the pager asks for its count and pages.
					String orgFile = intent.getStringExtra(KEY_ORG_FILE);
					mCompareResources = intent.getIntArrayExtra(KEY_COMPARE_FILES);
					mCompareNames = intent.getStringArrayExtra(KEY_COMPARE_NAMES);
					String modeName = intent.getStringExtra(KEY_MODE_NAME);
					
					((TextView)compareLayout.findViewById(R.id.compare_mode_title)).setText(modeName + " " + getString(R.string.SampleCompare));
					((ImageView)compareLayout.findViewById(R.id.compare_image_customer)).setImageBitmap(Utils.decodeFile(orgFile));
					
					ViewPager pager = (ViewPager)compareLayout.findViewById(R.id.compare_pager);
					pager.setPageMargin(0);
					
					// There are three page indicators. Positions 0 and 1 light the first and
					// second; any higher position lights the third.
					pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						
						@Override
						public void onPageSelected(int position) {
							compareLayout.findViewById(R.id.first_page).setEnabled(false);
							compareLayout.findViewById(R.id.second_page).setEnabled(false);
							compareLayout.findViewById(R.id.third_page).setEnabled(false);
							if (position == 0) compareLayout.findViewById(R.id.first_page).setEnabled(true);
							else if (position == 1) compareLayout.findViewById(R.id.second_page).setEnabled(true);
							else compareLayout.findViewById(R.id.third_page).setEnabled(true);
						}
						
						
						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
							
						}
						
						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});
					
					pager.setAdapter(new MyAdapter());
					// Resets the indicators to the first page to match the new adapter's starting
					// page.
					initPageImage();
					
					compareLayout.setVisibility(View.VISIBLE);
					CameraData.getInstance().setResultView(true);
					
					if (remote != null && remote.getVisibility() == View.VISIBLE) {
						remote.setVisibility(View.INVISIBLE);
					}
				}
			} else if ("ACTION_DIAGNOSIS_COMPLETE".equals(intent.getAction())) {
				
				// Sent after a measurement finishes. It re-enables the result button only when
				// SharedData has data, and shows each label's tick only when that bundle's result
				// is above zero.
				boolean hasDiagnosis = SharedData.getInstance().hasDiagnosisData();
				Log.v("RE", "hasDiagnosisData : " + hasDiagnosis);
				if (hasDiagnosis) {
					findViewById(R.id.btn_show_result).setEnabled(true);
				} else {
					findViewById(R.id.btn_show_result).setEnabled(false);
				}
				
				for (DiagnosisBundle bundle : mItems) {
					
					if (bundle.getResultValue() > 0) {
						bundle.getDiagnosisLabel().findViewById(R.id.ic_complete).setVisibility(View.VISIBLE);
					} else {
						bundle.getDiagnosisLabel().findViewById(R.id.ic_complete).setVisibility(View.GONE);
					}
				}
				
				
			} else if (CONNECT_ALLOW_BY_OTHER_DEVICE.equals(intent.getAction())) {
				
				// Emulates a menu-camera key release on the current camera; nothing happens when
				// no camera is attached.
				LiteCamera cam = CameraData.getInstance().getCameraInstance();
				if (cam == null) return;
				
				cam.onKey(KEY_ID.KEY_ID_MENU_CAMERA, KEY_STATE.KEY_STATE_UP);
			}
		}
	};
	
	/**
	 * Gender starts as female, so setGender(true) is a no-op until the gender has been changed.
	 */
	private boolean mIsFemailSelected = true;
	
	/**
	 * Display strings for the age and skin-type pickers, built lazily in onClick. mSkinTypes is
	 * also filled on the onCreate worker thread if it is still null.
	 */
	private String[] mAges = null;
	private String[] mSkinTypes = null;
	
	/**
	 * Created with the activity on the main thread, so runnables posted from the onCreate worker
	 * run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * The launching intent, kept only when it carried FROM_DINO set to true. A non-null value
	 * switches onBackPressed and onDestroy into the hand-back path.
	 */
	private Intent mDinoplusIntent = null;

	/**
	 * A service intent must name its package: the reply goes only to the app that launched the
	 * diagnosis, whose referrer MainActivity hands on, and is dropped when there is none.
	 */
	private void startCallerService(Intent intent) {
		// getReferrer returns an android-app URI whose host is the caller's package name, which
		// becomes the service intent's package. Extras copied from the launching intent can
		// include EXTRA_REFERRER, so it is stripped before forwarding.
		Uri caller = ActivityCompat.getReferrer(this);
		intent.removeExtra(Intent.EXTRA_REFERRER);
		if (caller != null) startService(intent.setPackage(caller.getHost()));
	}

	/**
	 * Registered in onCreate only for an external launch. The caller's end broadcast closes any
	 * open dialogs, including the progress dialog shown after results are sent, and finishes the
	 * activity.
	 */
	private BroadcastReceiver mDinoENdedReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.talvatia.activity.diagnosis.end".equals(intent.getAction())) {
				Utils.dismissDialog();
				Utils.dismissProgressDialog();
				
				finish();
			}
			
		}
	};
	
	/**
	 * True when USER_INFO was in the launching intent, including one built from an external
	 * launch. Back then returns to the customer list through finishToClient instead of the home
	 * menu.
	 */
	private boolean mIsCustomerFromCreate = false;
	
	/**
	 * Installed while the customer list is open for a result, so camera hardware keys only click
	 * and are consumed. onActivityResult removes it.
	 */
	private KeyListener mEmptyKeyListener = new KeyListener() {
		
		@Override
		public boolean onKey(KEY_ID keyId, KEY_STATE keyStatus) {
			SoundManager.playClick();
			return true;
		}
	};
	
	/**
	 * Cached by getKeyListener so that the add and the remove in setKeyListener act on the same
	 * instance.
	 */
	protected KeyListener mKeyListener = null;
	
	
	/**
	 * Shows the indicator strip and lights the first indicator, matching page 0 of a new adapter.
	 */
	private void initPageImage() {
		View compareLayout = findViewById(R.id.compare_layout);
		compareLayout.findViewById(R.id.pager_container).setVisibility(View.VISIBLE);
		compareLayout.findViewById(R.id.first_page).setEnabled(true);
		compareLayout.findViewById(R.id.second_page).setEnabled(false);
		compareLayout.findViewById(R.id.third_page).setEnabled(false);
	}
	
	/**
	 * While a camera resolution change is pending, every touch is swallowed. While the preview is
	 * shown, touches are also swallowed, except a release inside the camera image, the preview
	 * cancel button or the remote controller. For that release, a synthetic ACTION_DOWN copy is
	 * dispatched first, because the real press was swallowed and the target needs a full
	 * press-release pair to register a tap.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		if (Utils.isNowWaitingCamResolution()) return true;
		
		if (CameraData.getInstance().isPreviewVisible())
		{
			if (ev.getAction() == MotionEvent.ACTION_UP)
			{
				DiagnosisBundle bundle = getCurrentBundle();
				if (bundle != null)
				{
					View TempView = bundle.getPreviewLayout();
					if (TempView != null)
					{
						View shotZone = TempView.findViewById(R.id.camera_image);
						View shotBtn = TempView.findViewById(R.id.preview_cancel_button);
						if (shotZone != null && shotBtn != null)
						{
							Rect shotZoneRl = new Rect();
							Rect shotBtnRl = new Rect();
							
							shotZone.getGlobalVisibleRect(shotZoneRl);
							shotBtn.getGlobalVisibleRect(shotBtnRl);
							
							int x = (int) ev.getX();
							int y = (int) ev.getY();
							
							if (shotZoneRl.contains(x, y) || shotBtnRl.contains(x, y))
							{
								// obtain makes a copy of the event, so changing the copy's action
								// leaves ev intact for the real release dispatched next.
								MotionEvent newEv = MotionEvent.obtain(ev);
								newEv.setAction(MotionEvent.ACTION_DOWN);
								
								super.dispatchTouchEvent(newEv);
								return super.dispatchTouchEvent(ev);
							}
						}
					}
				}
				
				View remote = findViewById(R.id.remote_controller);
				if (remote != null)
				{
					Rect remoteRl = new Rect();
					remote.getGlobalVisibleRect(remoteRl);
					if (remoteRl.contains((int)ev.getX(), (int)ev.getY())) {

						MotionEvent newEv = MotionEvent.obtain(ev);
						newEv.setAction(MotionEvent.ACTION_DOWN);
						super.dispatchTouchEvent(newEv);
						return super.dispatchTouchEvent(ev);
					}
				}
				
			}
			// Every other event during the preview, including all presses and moves, is consumed
			// here.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Shared click handler for the result, age, gender, skin-type and e-mail views. The picker
	 * string arrays are built on the first click from the activity's resources.
	 */
	public void onClick(View v) {

		if (mAges == null) {
			// Eight age groups. The picker maps position p to age (p + 1) * 10, so position 0
			// gives 10 and position 7 gives 80.
			mAges = new String[] { 
					getString(R.string.Age10), 
					getString(R.string.Age20), 
					getString(R.string.Age30), 
					getString(R.string.Age40), 
					getString(R.string.Age50), 
					getString(R.string.Age60), 
					getString(R.string.Age70), 
					getString(R.string.Age80) 	
					};
		}
		
		if (mSkinTypes == null)
		{
			mSkinTypes = new String[Define.SkinTypeResource.length];
			for (int i = 0; i < Define.SkinTypeResource.length; i++) {
				mSkinTypes[i] = getString(Define.SkinTypeResource[i]);
			}
		}
		
		
		switch (v.getId()) {
		case R.id.btn_show_result:
		{
			if (SharedData.getInstance().hasDiagnosisData())
			{
				showDiagnosisResult();
			}
		}
		break;
		case R.id.select_age:
		{
			AlertDialog dialog = new AlertDialog.Builder(this).setItems(mAges, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int position) {

					SharedData.getInstance().setAgeValue((position + 1) * 10);
					((TextView)findViewById(R.id.select_age)).setText(mAges[position]);
					
					// Only bundles that report isResumed are asked to refresh their age and
					// skin-type display.
					for (DiagnosisBundle bundle : mItems) {
						if (bundle.isResumed()) {
							Log.v("PR", "call refreshProgress, 1");
							bundle.refreshAgeSkinType();
						}
					}
				}
			}).create();
			
			AramDialog.getInstance().showDialog(dialog);
		}
		break;
		case R.id.select_gender:
				// Flips the current gender. setGender pushes it to SharedData and to every bundle
				// that has a view.
				setGender(!mIsFemailSelected);
		break;
		case R.id.select_skintype:
		{
			AlertDialog dialog = new AlertDialog.Builder(this).setItems(mSkinTypes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int position) {

					// The picker position is stored directly as the skin-type value, so the order
					// of Define.SkinTypeResource defines the stored numbers.
					SharedData.getInstance().setSkinTypeValue(position);
					((TextView)findViewById(R.id.select_skintype)).setText(mSkinTypes[position]);
					
					for (DiagnosisBundle bundle : mItems) {
						if (bundle.isResumed()) {
							bundle.refreshAgeSkinType();
						}
					}
				}
			}).create();
			
			AramDialog.getInstance().showDialog(dialog);
		}
		break;
		case R.id.send_email:
		{
			// Builds the HTML report off the main thread, then starts an ACTION_SEND activity with
			// it attached. A progress dialog is shown before the work and dismissed in
			// onPostExecute.
			AsyncTask<Object, Object, String[]> task = new AsyncTask<Object, Object, String[]>() {
				
				@Override
				protected void onPreExecute() {
					
					Utils.showProgressDialog(DiagnosisActivity.this, getString(R.string.Waiting));
				}
				
				@Override
				protected String[] doInBackground(Object... params) {

					new File(Define.EMAIL_FOLDER()).mkdirs();
					
					// Dashes become underscores and the text is cut to 10 characters; a date
					// beginning yyyy-MM-dd becomes yyyy_MM_dd in the file name.
					String path = mCurrentResultLayout.getCurrentDate().replace('-', '_');
					if (path.length() > 10) path = path.substring(0, 10);
					
					// Without a customer, the file is named for Guest and no recipient is set. If
					// the customer JSON lacks email, the exception leaves the name already read
					// and the recipient null.
					String userName = "Guest";
					String email = null;
					if (getCustomerInfo() != null)
					{
						try {
							userName = getCustomerInfo().getString("name");
							email = getCustomerInfo().getString("email");
						} catch (Exception e) {
							Log.e("NAME", e.toString(), e);
						}
					}
					
					// The user name is URL-encoded for the file name, so a space becomes '+' and
					// reserved characters become %-escapes; for example "A B" becomes "A+B".
					String htmlPath = String.format("%s%s_%s.html", Define.EMAIL_FOLDER(), URLEncoder.encode(userName), path);
					CoverPageFactory.exportHtmlFile(DiagnosisActivity.this, htmlPath, mCustomerInfo, path, getRunningType(DiagnosisActivity.this));
					
					// Returns the file path and the recipient, which may be null.
					return new String[] { htmlPath, email };
				}
				
				@Override
				protected void onPostExecute(String[] result) {

					Utils.dismissProgressDialog();
					
					String path = result[0];
					String email = result[1];
					
					Intent i = new Intent(Intent.ACTION_SEND);
					if (!TextUtils.isEmpty(email)) {
						i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email});
					}
					
					i.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
					i.putExtra(android.content.Intent.EXTRA_TEXT, "");
					
					File f = new File(path);
					// Before API 23 a plain file URI is attached. From API 23 the file goes
					// through the app's FileProvider with authority package name plus ".provider",
					// which must match the provider declared in the manifest.
					i.putExtra(android.content.Intent.EXTRA_STREAM, Build.VERSION.SDK_INT < 23 ? Uri.fromFile(f)
							: FileProvider.getUriForFile(getActivity(), getPackageName() + ".provider", f));
					i.setType("message/rfc822");
					startActivity(i);
				}
			};
			
			task.execute(new Object());
		}
		break;
		}
	}
	
	/**
	 * Back closes the topmost layer first, in this order: sliding menu, compare overlay, result
	 * overlay, the drop-down diagnosis menu, then the camera preview. Only when none of these is
	 * open does it leave the screen: through the external hand-back path, or by going home or back
	 * to the customer list, with a save prompt if unsaved results exist.
	 */
	@Override
	public void onBackPressed() {
		if (backUsedFromSlidingMenu()) return;
		
		final View compareLayout = findViewById(R.id.compare_layout);
		View resultLayout = findViewById(R.id.result_layout);
		View diagnosisMenu = findViewById(R.id.diagnosis_menus);
		
		if (compareLayout != null && compareLayout.isShown())
		{
			compareLayout.setVisibility(View.GONE);
			CameraData.getInstance().setResultView(false);
			
			View remote = findViewById(R.id.remote_controller);
			// The remote is restored only when the SHOW_REMOTE preference is on; it defaults to
			// true.
			if (remote != null && LitePreference.getBoolean(this, "SHOW_REMOTE", true) && remote.getVisibility() == View.INVISIBLE) {
				remote.setVisibility(View.VISIBLE);
			}
		}
		else if (resultLayout != null && resultLayout.isShown())
		{
			resultLayout.setVisibility(View.GONE);
			CameraData.getInstance().setResultView(false);

			View remote = findViewById(R.id.remote_controller);
			if (remote != null && LitePreference.getBoolean(this, "SHOW_REMOTE", true) && remote.getVisibility() == View.INVISIBLE) {
				remote.setVisibility(View.VISIBLE);
			}
		}
		else if (diagnosisMenu != null && diagnosisMenu.isShown() && findViewById(R.id.ic_action_diagnosis_menu_toggle) != null)
		{
			ImageView toggleButton = (ImageView)findViewById(R.id.ic_action_diagnosis_menu_toggle);
			toggleButton.setImageResource(R.drawable.ic_action_arrow_down);
			diagnosisMenu.setVisibility(View.GONE);
			CameraData.getInstance().setResultView(false);
		}
		else if (CameraData.getInstance().isPreviewVisible())
		{
			// Stops the preview of every resumed bundle, passing false to stopPreview.
			for (DiagnosisBundle bundle : mItems) {
				
				if (bundle.isResumed()) {
					bundle.stopPreview(false);
				}
			}
		}
		else if (mDinoplusIntent != null)
		{
			// External launch: with results, the user chooses whether to send them back; without
			// results, the activity just finishes.
			boolean hasDiagnosis = SharedData.getInstance().hasDiagnosisData();
			if (hasDiagnosis)
			{
				AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage(R.string.SaveQuestionRegiteredUser).setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Service intent carrying the launching intent's extras minus FROM_DINO
						// and USER_INFO, so the caller gets its own keys back plus the results
						// added below.
						Intent intent = new Intent();
						intent.setAction("com.dinnoplus.service.diagnosis");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setType("text/plain");
						mDinoplusIntent.removeExtra("FROM_DINO");
						mDinoplusIntent.removeExtra("USER_INFO");
						intent.putExtras(mDinoplusIntent);
						
						JSONArray diagnosis = getDiagnosisJson();
						
						// Each result object has a Name and a Result. Every name except Hydration
						// also adds the captured image path and the analysis image path, resolved
						// under TEMP_DIR from ImagePath and Result_Ext. A JSONException on one
						// entry is logged, and the remaining entries are still processed.
						for (int i = 0; i < diagnosis.length(); i++)
						{
							try {
								
								JSONObject data = diagnosis.getJSONObject(i);
								String name = data.getString("Name");
								int result = data.getInt("Result");
								
								if ("Hydration".equals(name)) {
									intent.putExtra("moisture", result);
								} else if ("Sebum_U".equals(name)) {
									
									String path = new File(Define.TEMP_DIR(), data.getString("ImagePath")).getPath();
									String extPath = new File(Define.TEMP_DIR(), data.getString("Result_Ext")).getPath();
									
									intent.putExtra("sebumU", result);
									intent.putExtra("sebumUImg", path);
									intent.putExtra("sebumUDiagImg", extPath);
									
								} else if ("Sebum_T".equals(name)) {
									
									String path = new File(Define.TEMP_DIR(), data.getString("ImagePath")).getPath();
									String extPath = new File(Define.TEMP_DIR(), data.getString("Result_Ext")).getPath();
									
									intent.putExtra("sebumT", result);
									intent.putExtra("sebumTImg", path);
									intent.putExtra("sebumTDiagImg", extPath);
									
								} else if ("Pore".equals(name)) {
									String path = new File(Define.TEMP_DIR(), data.getString("ImagePath")).getPath();
									String extPath = new File(Define.TEMP_DIR(), data.getString("Result_Ext")).getPath();
									
									intent.putExtra("pore", result);
									intent.putExtra("poreImg", path);
									intent.putExtra("poreDiagImg", extPath);
									
								} else if ("Melanin".equals(name)) {
									
									String path = new File(Define.TEMP_DIR(), data.getString("ImagePath")).getPath();
									String extPath = new File(Define.TEMP_DIR(), data.getString("Result_Ext")).getPath();
									
									intent.putExtra("melanin", result);
									intent.putExtra("melaninImg", path);
									intent.putExtra("melaninDiagImg", extPath);
									
								} else if ("Acne".equals(name)) {
									
									String path = new File(Define.TEMP_DIR(), data.getString("ImagePath")).getPath();
									String extPath = new File(Define.TEMP_DIR(), data.getString("Result_Ext")).getPath();
									
									intent.putExtra("acne", result);
									intent.putExtra("acneImg", path);
									intent.putExtra("acneDiagImg", extPath);
									
								} else if ("Wrinkle".equals(name)) {
									
									String path = new File(Define.TEMP_DIR(), data.getString("ImagePath")).getPath();
									String extPath = new File(Define.TEMP_DIR(), data.getString("Result_Ext")).getPath();
									
									intent.putExtra("wrinkle", result);
									intent.putExtra("wrinkleImg", path);
									intent.putExtra("wrinkleDiagImg", extPath);
									
								} else if ("Sensitivity".equals(name)) {
									
									String path = new File(Define.TEMP_DIR(), data.getString("ImagePath")).getPath();
									String extPath = new File(Define.TEMP_DIR(), data.getString("Result_Ext")).getPath();
									
									intent.putExtra("sensitivity", result);
									intent.putExtra("sensitivityImg", path);
									intent.putExtra("sensitivityDiagImg", extPath);
									
								}
								
							} catch (JSONException e) {
								Log.e("DINO", e.toString(), e);
							}
						}
						// Status "1" marks that results are attached. The progress dialog stays
						// open until the end broadcast reaches mDinoENdedReceiver, which finishes
						// the activity.
						intent.putExtra("status", "1");
						startCallerService(intent);
						Log.v("DINO", "start service");
						
						Utils.showProgressDialog(getActivity(), getString(R.string.Waiting));
					}
				}).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction("com.dinnoplus.service.diagnosis");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setType("text/plain");
						mDinoplusIntent.removeExtra("FROM_DINO");
						mDinoplusIntent.removeExtra("USER_INFO");
						intent.putExtras(mDinoplusIntent);
						// Status "2" sends the caller's extras without results, and no progress
						// dialog is shown.
						intent.putExtra("status", "2");
						startCallerService(intent);
						Log.v("DINO", "start service");
					}
				}).create();
				
				AramDialog.getInstance().showDialog(dialog);
			}
			else
			{
				finish();
			}
		}
		else
		{
			// A fresh session (no reviewed history) with results asks whether to save them to the
			// customer. No just closes the dialog and stays on this screen.
			if (getCustomerInfo() != null) {
				
				if (getDiagnosisInfo() == null)
				{
					boolean hasDiagnosis = SharedData.getInstance().hasDiagnosisData();
					if (hasDiagnosis)
					{
						AlertDialog dialog = new AlertDialog.Builder(this)
						.setMessage(R.string.SaveQuestionRegiteredUser).setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Saves under the customer's user_id. A failure is printed and
									// navigation still goes ahead.
									addDiagnosisJson(getCustomerInfo().getInt("user_id"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								if (mIsCustomerFromCreate)
								{
									finishToClient();
								}
								else
								{
									// super is called directly so that this class's
									// onMainMenuClick does not show its own save prompt a second
									// time.
									DiagnosisActivity.super.onMainMenuClick(findViewById(R.id.main_menu_home));
								}
							}
						}).setNegativeButton(R.string.No, null).create();
						
						AramDialog.getInstance().showDialog(dialog);
					}
					else
					{
						if (mIsCustomerFromCreate)
						{
							finishToClient();
						}
						else
						{
							super.onMainMenuClick(findViewById(R.id.main_menu_home));
						}
					}
				}
				else
				{
					if (mIsCustomerFromCreate)
					{
						finishToClient();
					}
					else
					{
						super.onMainMenuClick(findViewById(R.id.main_menu_home));
					}
				}
			} else {
				// Without a customer, the overridden onMainMenuClick runs, which offers the guest,
				// register and discard options when results exist.
				onMainMenuClick(findViewById(R.id.main_menu_home));
			}
		}
	}
	
	/**
	 * Overridable accessors; most reads of the customer and history data in this class go through
	 * them rather than the fields.
	 */
	protected JSONObject getCustomerInfo() {
		
		return mCustomerInfo;
	}
	
	protected JSONArray getDiagnosisInfo() {
		return mDiagnosisInfo;
	}
	
	/**
	 * Returns to the customer list with the current customer, so mCustomerInfo must be non-null
	 * here. A fade transition replaces the default animation.
	 */
	protected void finishToClient()
	{
		startActivity(new Intent(this, getMyClass(this, "CustomerListActivity")).putExtra("USER_INFO", mCustomerInfo.toString()));
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}
	
	private void setText(int id, String text) {
		TextView tv = (TextView)findViewById(id);
		if (tv != null) tv.setText(text);
	}
	
	/**
	 * No-op when the gender is unchanged. Otherwise it stores gender_female or gender_male in
	 * SharedData, switches the toggle background and the default picture, and refreshes every
	 * bundle that already has a view.
	 */
	private void setGender(boolean isFemale) {
		
		if (mIsFemailSelected == isFemale) return;
		mIsFemailSelected = isFemale;

		SharedData.getInstance().setUserGender(mIsFemailSelected ? "gender_female" : "gender_male");
		findViewById(R.id.select_gender).setBackgroundResource(mIsFemailSelected ? R.drawable.toggle_right_on_skin : R.drawable.toggle_left_on_skin);
		((ImageView)findViewById(R.id.user_info_picture)).setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
		
		if (mItems != null) {
			
			for (DiagnosisBundle bundle : mItems) {
				if (bundle.getView() != null) {
					bundle.refreshGender();
				}
			}
		}
	}
	
	/**
	 * Applies a chosen customer: it sets gender, name, age and skin type in SharedData and on
	 * screen, locks the three pickers, shows the profile picture or a default by gender, and hides
	 * the small settings icon. Any JSON error stops the remaining steps and is only logged.
	 */
	private void decodeUserInfo() {
		try {
			String gender = getCustomerInfo().getString("gender");
			// Gender "1" selects female; any other value selects male here.
			setGender("1".equals(gender));
			
			// Age falls back to 10 when the customer has no readable integer age.
			int age = 10;
			if (getCustomerInfo() != null) {
				try {
					age = getCustomerInfo().getInt("age");
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			SharedData.getInstance().setName(getCustomerInfo().getString("name"));
			SharedData.getInstance().setAgeValue(age);
			SharedData.getInstance().setSkinTypeValue(getCustomerInfo().getInt("skin_type"));

			findViewById(R.id.select_gender).setEnabled(false);
			setText(R.id.user_info_name, getCustomerInfo().getString("name"));
			setText(R.id.select_age, Utils.getAgeUnit(getActivity(), getCustomerInfo().getString("age")));
			setText(R.id.select_skintype, Define.getSkinTypeString(getActivity(), getCustomerInfo().getInt("skin_type")));
			findViewById(R.id.select_age).setEnabled(false);
			
			View skinTypeView = findViewById(R.id.select_skintype);
			if (skinTypeView != null) {
				skinTypeView.setEnabled(false);
			}
			
			String picturePath = Utils.convertPath(getCustomerInfo().getString("profile_image_path"));
			
			if (!TextUtils.isEmpty(picturePath)) {
				((ImageView)findViewById(R.id.user_info_picture)).setImageBitmap(Utils.decodeFile(picturePath));
			} else {
				// With no picture, only gender "0" picks the male image; anything else shows the
				// female one.
				boolean isMale = "0".equals(gender);
				
				if (isMale) {
					((ImageView)findViewById(R.id.user_info_picture)).setImageResource(R.drawable.user_info_male);
				} else {
					((ImageView)findViewById(R.id.user_info_picture)).setImageResource(R.drawable.user_info_female);
				}
			}
			
			Log.v("GF", "hide setting..");
			findViewById(R.id.ic_settings_small).setVisibility(View.GONE);
		} catch (Exception e) {
			Log.e("AC", e.toString(), e);
		}
	}
	
	/**
	 * Marks the main-menu entry for the current screen; ids absent from this layout are ignored.
	 */
	protected void setSelectedMainManu(int id) {
		if (findViewById(id) != null)
		{
			findViewById(id).setSelected(true);
		}
	}
	
	
	/**
	 * Converts an external launch into the same USER_INFO form as a customer launch, then runs
	 * setup on a worker thread and the view work on the main thread. A progress dialog covers the
	 * setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Log.v("DINO", "intent : " + intent);
		if (intent != null) {
			// Only an explicit FROM_DINO set to true counts as an external launch.
			boolean isFromOtherApp = intent.hasExtra("FROM_DINO") ? intent.getBooleanExtra("FROM_DINO", false) : false;
			if (isFromOtherApp) {
				
				mDinoplusIntent = intent;
				
				View mainMenu = findViewById(R.id.main_menus);
				if(mainMenu != null) mainMenu.setVisibility(View.GONE);
				
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.talvatia.activity.diagnosis.end");
				registerReceiver(mDinoENdedReceiver, filter);
				
				
				Bundle bundle = intent.getExtras();
				Log.v("DINO", "bundle : " + bundle);
				
				for (String key : bundle.keySet()) {
					Log.v("DINO", "key : " + key + ", value : " + bundle.getString(key));
				}
				
				// Gender is read from the key "female" with default "female", so a missing key
				// gives "1". Age defaults to "10" and skin type to "0", and the first and last
				// names are joined with a space.
				String gender = bundle.getString("female", "female");
				String age = bundle.getString("ageGroup", "10");
				String firstName = bundle.getString("firstName");
				String lastName = bundle.getString("lastName");
				String name = firstName + " " + lastName;
				String profileURL = bundle.getString("profileImagePath");
				String email = bundle.getString("email");
				
				String skinType = bundle.getString("skinType", "0");
				
				JSONObject userInfo = new JSONObject();
				
				try {
					userInfo.put("gender", "female".equals(gender) ? "1" : "0");
					userInfo.put("age", age);
					userInfo.put("first_name", firstName);
					userInfo.put("last_name", lastName);
					userInfo.put("name", name);
					userInfo.put("profile_image_path", profileURL);
					userInfo.put("email", email);
					userInfo.put("skin_type", skinType);
					
					// Storing USER_INFO back into the launching intent lets the worker below pick
					// up the customer the same way as for a customer-list launch.
					intent.putExtra("USER_INFO", userInfo.toString());
					setIntent(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		Utils.showProgressDialog(getActivity(), getString(R.string.Waiting));
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				Log.v("AC", "1");
				try {
					// Sleeps 100 ms before setup; an interrupt is printed and setup continues.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Results from an earlier session are cleared in SharedData before any bundle is
				// built.
				SharedData.getInstance().resetAllResult();
				if (mSkinTypes == null)
				{
					mSkinTypes = new String[Define.SkinTypeResource.length];
					for (int i = 0; i < Define.SkinTypeResource.length; i++) {
						mSkinTypes[i] = getString(Define.SkinTypeResource[i]);
					}
				}
				
				if (getIntent().hasExtra("USER_INFO")) {
					
					try {
						mIsCustomerFromCreate = true;
						mCustomerInfo = new JSONObject(getIntent().getStringExtra("USER_INFO"));
						Log.v("DINO", "has user info, getCustomerInfo() : " + getCustomerInfo());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// The temporary capture folder is created if needed and emptied, so files left
				// from an earlier session are removed before new captures.
				File dstDir = new File(Define.TEMP_DIR());
				mkdirs(dstDir, true);
				
				File[] fileList = dstDir.listFiles();
				
				for (File file : fileList) {
					file.delete();
				}
				
				IntentFilter filter = new IntentFilter();
				filter.addAction("ACTION_SHOW_RESULT");
				filter.addAction("ACTION_SHOW_COMPARE");
				filter.addAction("ACTION_DIAGNOSIS_COMPLETE");
				filter.addAction(CONNECT_ALLOW_BY_OTHER_DEVICE);
				
				// Registered as not exported, so only broadcasts from this app reach the overlay
				// and key actions.
				ContextCompat.registerReceiver(DiagnosisActivity.this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
				
				// Registers this activity's key listener with CameraData; onDestroy removes the
				// same instance.
				setKeyListener(true);
				
				// Age defaults to 10 when there is no customer or no readable age.
				int age = 10;
				if (getCustomerInfo() != null) {
					
					try {
						age = getCustomerInfo().getInt("age");
					} catch (Exception e) {
						Log.v("DINO", e.toString(), e);
					}
					
					try {
						SharedData.getInstance().setName(getCustomerInfo().getString("name"));
					} catch (Exception e) {
						Log.v("DINO", e.toString(), e);
					}
				}
				SharedData.getInstance().setAgeValue(age);
				
				setListener();
				
				Log.v("AC", "2");
				// View work is posted to the main thread through mHandler, after the worker has
				// registered the receivers and listeners.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {

						Log.v("AC", "3");
						if (findViewById(R.id.main_menu_diagnosis) != null) findViewById(R.id.main_menu_diagnosis).setSelected(false);
						
						// A DIAGNOSIS extra means history mode. Its diagnosis_data string is
						// parsed into mDiagnosisInfo, diagnosis_date is kept, and the records menu
						// entry is marked instead of the diagnosis entry. This must run before
						// initItemList, which chooses its bundles and loads their values from that
						// data.
						if (getIntent().hasExtra("DIAGNOSIS")) {
							try {
								JSONObject diagnosis = new JSONObject(getIntent().getStringExtra("DIAGNOSIS"));
								mDiagnosisInfo = new JSONArray(diagnosis.getString("diagnosis_data"));
								mDiagnosisDate = diagnosis.getString("diagnosis_date");
								
								Log.v("REVIEW", "diagnosis : " + diagnosis.toString(4));
								Log.v("REVIEW", "getDiagnosisInfo() : " + getDiagnosisInfo());
							} catch (Exception e) {
								e.printStackTrace();
							}

							setSelectedMainManu(R.id.main_menu_crm);
							TextView tv = (TextView)findViewById(R.id.lense_info_view);
							if (tv != null) tv.setVisibility(View.INVISIBLE);
						} else {
							
							setSelectedMainManu(R.id.main_menu_diagnosis);
							TextView tv = (TextView)findViewById(R.id.lense_info_view);
							if (tv != null) tv.setVisibility(View.VISIBLE);
						}
						
						// Bundles are built only once; if mItems already exists, the existing
						// bundles are kept.
						if (mItems == null) {
							initItemList(getLayoutInflater());
						}

						int skinTypeValue = SharedData.getInstance().getSkinTypeValue(getActivity());
						((TextView)findViewById(R.id.select_skintype)).setText(Define.getSkinTypeString(getActivity(), skinTypeValue));
						
						if (getCustomerInfo() != null) {
							Log.v("DINO", "getCustomerInfo() : " + getCustomerInfo());
							decodeUserInfo();
						} else {
							// Tapping the picture lets the user pick a customer
							findViewById(R.id.user_info_picture).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									CameraData.getInstance().setKeyListener(mEmptyKeyListener);
									// The empty key listener is installed before the picker opens,
									// and onActivityResult removes it for
									// REQUEST_FOR_CHANGE_CUSTOMER.
									startActivityForResult(new Intent(DiagnosisActivity.this, getMyClass(DiagnosisActivity.this, "CustomerListActivity")).putExtra("CHOOSE_CUSTOMER", true), REQUEST_FOR_CHANGE_CUSTOMER);
								}
							});
						}
						
						// initSubViews also runs at the end of initItemList, so on first setup it
						// runs twice; this second call comes after the customer has been applied.
						initSubViews();
						
						if (getCustomerInfo() != null) {
							
							boolean hasDiagnosis = SharedData.getInstance().hasDiagnosisData();
							findViewById(R.id.btn_show_result).setEnabled(hasDiagnosis);
							
							// In history mode, the back-to-list button is shown and acts like the
							// back key.
							if (getDiagnosisInfo() != null) {

								View backBtn = findViewById(R.id.btn_back_to_diagnosis_list);
								backBtn.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										onBackPressed();
									}
								});
								backBtn.setVisibility(View.VISIBLE);
							}
						}
						
						Log.v("AC", "4");
					}
				});
				
				// The progress dialog is dismissed 1000 ms after this post, independent of when
				// the posted UI work finishes.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {

						Utils.dismissProgressDialog();
					}
				}, 1000);
				
			}
		}).start();
		
		Log.v("AC", "call onCreate");
	}
	
	/**
	 * An open preview is closed through the remote down-button handler before the activity pauses.
	 */
	@Override
	protected void onPause() {
		

		if (CameraData.getInstance().isPreviewVisible())
		{
			onRemoteClick(R.id.remote_btn_down);
		}
		super.onPause();
	}
	
	/**
	 * Releases what onCreate set up: both receivers, the bundles, the key listener and the
	 * result-view flag. That flag lives in the CameraData singleton and would otherwise stay set
	 * for the next screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(mReceiver);
		
		if (mDinoplusIntent != null) {
			try {
				// The end receiver is registered only for an external launch, and the try keeps an
				// unregister failure from stopping the rest of the teardown.
				unregisterReceiver(mDinoENdedReceiver);
			} catch (Exception e) {
				Log.e("DINO", e.toString(), e);
			}
		}
		
		for (DiagnosisBundle bundle : mItems) {
			bundle.onPause();
		}
		
		setKeyListener(false);
		CameraData.getInstance().setResultView(false);
	}
	
	/**
	 * Adds or removes the cached listener from getKeyListener; removal relies on getting the same
	 * instance back.
	 */
	public void setKeyListener(boolean isAdd) {
		KeyListener listener = getKeyListener();
		if (listener == null) return;
		
		if (isAdd) {
			CameraData.getInstance().setKeyListener(listener);
		} else {
			CameraData.getInstance().removeKeyListener(listener);
		}
	}
	
	/**
	 * Hooks the subclass implements. initItemList selects the first label with requestFocus true
	 * and isKeyUpDown false. The key listener calls onKeyUp and onKeyDown, the result broadcast
	 * calls setSelectionDirect with a bundle index, and the touch filter asks getCurrentBundle for
	 * the preview layout.
	 */
	protected abstract int clearSelection();
	protected abstract boolean setSelection(View v, boolean requestFocus, Boolean isKeyUpDown);
	protected abstract View.OnClickListener getDiagnosisItemClickListener();
	
	protected abstract void initSubViews();
	
	protected abstract DiagnosisBundle getCurrentBundle();
	
	/**
	 * Defaults to false. The key listener calls this before handling any key; when it returns
	 * true, the key is consumed with a click.
	 */
	protected boolean hideDiagnosisMenu() {
		
		return false;
	};
	
	protected abstract void onKeyUp();
	protected abstract void onKeyDown();
	protected abstract void setSelectionDirect(int index);

	/**
	 * In history mode nothing is saved: the records entry does nothing, the diagnosis entry starts
	 * a fresh diagnosis screen, and other entries go to the base class. In a live session with
	 * results, the user is asked how to save before leaving; without results, the click goes
	 * straight to the base class.
	 */
	@Override
	public void onMainMenuClick(View v) {
		
		boolean hasDiagnosis = false;
		
		if (getDiagnosisInfo() != null) {
			switch (v.getId()) {
			case R.id.main_menu_crm:
				break;
			case R.id.main_menu_diagnosis:
				// getMyClass resolves the concrete activity class by name, and an open preview is
				// stopped before the new screen starts.
				Class<?> cls = getMyClass(DiagnosisActivity.this, "DiagnosisActivity");
				if (CameraData.getInstance().isPreviewVisible()) {
					CameraData.getInstance().stopPreview();
				}
				startActivity(new Intent(DiagnosisActivity.this, cls));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
				break;
			default:
				super.onMainMenuClick(v);
				break;
			}
		} else {
			hasDiagnosis = SharedData.getInstance().hasDiagnosisData();
			Log.v("DINO", "hasDiagnosisData : " + hasDiagnosis + ", mDinoplusIntent : " + mDinoplusIntent);
			if (hasDiagnosis)
			{
				if (getCustomerInfo() == null)
				{
					View dialogView = getLayoutInflater().inflate(R.layout.diagnosis_save_options, null);
					final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
					
					// Register option: opens the customer list in choose mode with the pressed
					// menu id. onActivityResult then saves to the picked customer and follows that
					// menu entry.
					dialogView.findViewById(R.id.save_as_register).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View button) {
							dialog.dismiss();
							
							CameraData.getInstance().setKeyListener(mEmptyKeyListener);							
							startActivityForResult(new Intent(DiagnosisActivity.this, getMyClass(DiagnosisActivity.this, "CustomerListActivity")).putExtra("VIEW_ID", v.getId()).putExtra("CHOOSE_CUSTOMER", true), REQUEST_FOR_CHOOSE_CUSTOMER);
						}
					});
					
					dialogView.findViewById(R.id.save_as_guest).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View button) {
							dialog.dismiss();
							
							Calendar cal = Calendar.getInstance();
							// The guest folder is named Guest_ plus a yyyyMMdd_HHmmss timestamp;
							// the month is incremented because Calendar months start at 0.
							String date = String.format("%04d%02d%02d_%02d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
							
							File dstDir = new File(Define.USER_IMAGE_DIR(), "Guest_" + date);
							dstDir.mkdirs();
							
							// Only bundles that report a completed diagnosis write their files.
							for(DiagnosisBundle bundle : mItems)
							{
								if (bundle.isDiagnosised())
								{
									bundle.saveAsGuest(dstDir);
								}
							}
							
							DiagnosisActivity.super.onMainMenuClick(v);
							
							Toast.makeText(getActivity(), R.string.SaveAsGuest, Toast.LENGTH_SHORT).show();
						}
					});
					
					dialogView.findViewById(R.id.do_not_save).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View button) {
							
							dialog.dismiss();
							DiagnosisActivity.super.onMainMenuClick(v);
						}
					});
					
					dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View button) {
							dialog.dismiss();
						}
					});
					
					AramDialog.getInstance().showDialog(dialog);
				}
				else
				{

					// With a customer, OK saves to that customer's user_id and then navigates,
					// even if saving failed; Cancel stays on this screen.
					AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.SaveQuestionRegiteredUser).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								
								int userId = getCustomerInfo().getInt("user_id");
								addDiagnosisJson(userId);
							} catch (Exception e) {
								e.printStackTrace();
							}
							DiagnosisActivity.super.onMainMenuClick(v);
						}
					}).setNegativeButton(R.string.Cancel, null).create();
					
					AramDialog.getInstance().showDialog(dialog);
				}
			}
			else
			{
				super.onMainMenuClick(v);
			}
		}
	}
	
	/**
	 * The empty key listener is removed before the result code is checked, so camera keys work
	 * again after a cancelled pick as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUEST_FOR_CHANGE_CUSTOMER || requestCode == REQUEST_FOR_CHOOSE_CUSTOMER) {
			CameraData.getInstance().removeKeyListener(mEmptyKeyListener);
		}
		
		if (resultCode != RESULT_OK) return;
		
		switch (requestCode) {
		// Changing customer: a positive user_id adopts the returned USER_INFO, locks the customer
		// fields, removes the picture's picker listener and passes the customer to every bundle.
		case REQUEST_FOR_CHANGE_CUSTOMER:
			
			int userId = data.getIntExtra("user_id", -1);
			Log.v("USER", "userId : " + userId);
			
			if (userId > 0) {
				
				try {
					mCustomerInfo = new JSONObject(data.getStringExtra("USER_INFO"));
					decodeUserInfo();
					
					findViewById(R.id.user_info_picture).setOnClickListener(null);
					findViewById(R.id.ic_settings_small).setVisibility(View.GONE);
					
					for (DiagnosisBundle bundle : mItems) {
						bundle.setCustomerInfo(getCustomerInfo());
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Choosing a customer to save to: running type 0 saves the results here, type 1 goes
		// through the gender check and sendHairData, and other types do nothing.
		case REQUEST_FOR_CHOOSE_CUSTOMER:
		{
			int addedUserId = data.getIntExtra("user_id", -1);
			
			Log.v("USER", "userId : " + addedUserId);
			
			if (addedUserId > 0) {

				switch (getRunningType(this)) {
				case 0:
				{
					if (addDiagnosisJson(addedUserId)) {
						int viewId = data.getIntExtra("VIEW_ID", -1);

						// Navigates to the menu entry pressed before the picker opened; the
						// diagnosis entry instead restarts the diagnosis screen, stopping an open
						// preview first. Nothing happens if saving returned false.
						if (viewId != R.id.main_menu_diagnosis) {

							super.onMainMenuClick(findViewById(viewId));
						} else {
							
							Class<?> cls = getMyClass(DiagnosisActivity.this, "DiagnosisActivity");
							if (CameraData.getInstance().isPreviewVisible()) {
								CameraData.getInstance().stopPreview();
							}
							startActivity(new Intent(DiagnosisActivity.this, cls));
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
							finish();
						}
					}
				}
					break;
				case 1:
				{

					// Compares the SharedData gender, mapped from gender_female to "1" and
					// anything else to "0", with the stored customer's gender. If reading fails,
					// the genders count as matching.
					JSONObject customerInfo = DBHelper.getUser(this, addedUserId);
					boolean isMatchGender = true;
					try {
						
						String saveUserGender = SharedData.getInstance().getUserGender().equals("gender_female") ? "1" : "0";
						String registeredGender = customerInfo.getString("gender");
						
						isMatchGender = saveUserGender.equals(registeredGender);
						Log.v("HL", "gender : " + registeredGender + ", userGender : " + saveUserGender + ", SharedData.getInstance().getUserGender() : " + SharedData.getInstance().getUserGender());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// A gender mismatch only matters when a hair-loss result exists; then the user
					// must confirm before saving, and Cancel leaves the results unsaved.
					if (hasHairLossData()) {
						if (isMatchGender) {
							
							sendHairData(addedUserId, data);
						} else {
							AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.JPMConflictGender).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									sendHairData(addedUserId, data);
								}
							}).setNegativeButton(R.string.Cancel, null).create();
							AramDialog.getInstance().showDialog(dialog);
						}
					} else {
						sendHairData(addedUserId, data);
					}
				}
					break;
				default:
					break;
				}
			}
		}
			break;
		default:
			break;
		}
		
		
	}
	
	/**
	 * Saves the results for userId and, only on success, follows the VIEW_ID menu entry from the
	 * picker result, or restarts the diagnosis screen when that entry was the diagnosis one.
	 */
	private void sendHairData(int userId, Intent data) {

		if (addDiagnosisJson(userId)) {
			int viewId = data.getIntExtra("VIEW_ID", -1);

			if (viewId != R.id.main_menu_diagnosis) {

				super.onMainMenuClick(findViewById(viewId));
			} else {
				
				Class<?> cls = getMyClass(DiagnosisActivity.this, "DiagnosisActivity");
				if (CameraData.getInstance().isPreviewVisible()) {
					CameraData.getInstance().stopPreview();
				}
				startActivity(new Intent(DiagnosisActivity.this, cls));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		}
	}
	
	/**
	 * True only in running type 1 when the first HairLossBundle in mItems has a result above zero;
	 * the loop stops at that bundle either way.
	 */
	private boolean hasHairLossData() {
		boolean ret = false;
		
		if (getRunningType(this) == 1) {
		
			for (DiagnosisBundle bundle : mItems) {
				if (bundle instanceof HairLossBundle) {

					if (bundle.getResultValue() > 0)
					{
						ret = true;
					}
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Flattens the saved JSON of every bundle, written against TEMP_DIR with no date, into one
	 * array. Bundles returning null add nothing, and any exception makes the whole result null.
	 */
	public JSONArray getDiagnosisJson() {
		
		JSONArray ret = null;
		try {
			ret = new JSONArray();
			File dstDir = new File(Define.TEMP_DIR());
			
			for (DiagnosisBundle bundle : mItems) {
				JSONArray item = bundle.getSavedJSON(dstDir, null);
				Log.v("USER", "item : " + item);
				if (item != null) {
					
					for (int i = 0; i < item.length(); i++) {
						ret.put(item.getJSONObject(i));
					}
				}
			}
		} catch (Exception e) {
			ret = null;
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Saves the session to a customer. It looks up the user by user_id in the database list, has
	 * each bundle write its files and JSON into a per-user, per-timestamp folder, and stores the
	 * collected array with the skin or hair database call, chosen by running type. Returns false
	 * when no bundle produced data or when any step throws.
	 */
	public boolean addDiagnosisJson(int userId) {
		boolean ret = false;
		try {
			JSONObject userInfo = null;
			JSONArray userList = DBHelper.getUserList(this);
			
			// Linear search by user_id. If no user matches, userInfo stays null, reading its
			// user_id below throws, and the catch turns that into false.
			for (int i = 0; i < userList.length(); i++) {
				JSONObject user = userList.getJSONObject(i);
				
				if (user.getInt("user_id") == userId) {
					userInfo = user;
					break;
				}
			}
			
			Log.v("USER", "customerInfo : " + userInfo);
			
			JSONArray diagnosisResult = new JSONArray();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Removing dashes and colons and replacing the space gives a yyyyMMdd_HHmmss stamp,
			// which names the folder and is passed to each bundle.
			String date = sdf.format(new Date(System.currentTimeMillis())).replaceAll("-", "").replaceAll(":", "").replace(' ', '_');
			
			File dstDir = new File(Define.USER_IMAGE_DIR(), String.valueOf(userInfo.getInt("user_id")));
			dstDir = new File(dstDir, date);
			
			mkdirs(dstDir, false);
			for (DiagnosisBundle bundle : mItems) {
				JSONArray data = bundle.getSavedJSON(dstDir, date);
				
				Log.v("USER", "item : " + data);
				if (data != null) {
					
					for (int i = 0; i < data.length(); i++) {
						diagnosisResult.put(data.getJSONObject(i));
					}
				}
			}
			
			if (diagnosisResult.length() > 0) {

				if (getRunningType(this) != 1) {
					ret = DBHelper.addSkinDiagnosis(this, userId, diagnosisResult);
				} else {
					ret = DBHelper.addHair2Diagnosis(this, userId, diagnosisResult);					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Creates the listener once; the order of checks matters. An open dialog, or hideDiagnosisMenu
	 * returning true, consumes every key. The mode key opens results when data exists. While the
	 * result overlay is shown on a phone, up and down turn its pager. Otherwise, when keys are
	 * enabled, up and down go to the subclass. Returning false marks a key as not handled.
	 */
	public KeyListener getKeyListener() {
		
		if (mKeyListener == null) {
			
			mKeyListener = new KeyListener() {
				
				@Override
				public boolean onKey(KEY_ID keyId, KEY_STATE keyStatus) {
					
					Log.v("KEY", "onKey diagnosis activity" + 
							"\nCameraData.getInstance().isDialog() : " + CameraData.getInstance().isDialog() + 
							"\n(CameraData.getInstance().isResultView() && keyId == KEY_ID.KEY_ID_MENU_MODE) : " + (CameraData.getInstance().isResultView() && keyId == KEY_ID.KEY_ID_MENU_MODE) + 
							"\nCameraData.getInstance().isKeyEnable() : " + CameraData.getInstance().isKeyEnable()
							);
					
					if (CameraData.getInstance().isDialog()) {
						SoundManager.playClick();
						return true;
					}
					
					boolean hasDiagnosis = SharedData.getInstance().hasDiagnosisData();
					
					Log.v("MOVE", "hasDiagnosisData : " + hasDiagnosis);
					
					if (hideDiagnosisMenu()) {
						SoundManager.playClick();
						return true;
					}
					
					// The mode key is consumed whether or not results exist.
					if (keyId == KEY_ID.KEY_ID_MENU_MODE) {
						if (hasDiagnosis)
						{
							showDiagnosisResult();
						}
						
						SoundManager.playClick();
						return true;
					}
					
					if (CameraData.getInstance().isResultView() && keyId == KEY_ID.KEY_ID_MENU_MODE) {
						for (DiagnosisBundle bundle : mItems) {
							if (bundle.getResultValue() > 0) {
								showDiagnosisResult();
								
								SoundManager.playClick();
								return true;
							}
						}
					}
				
					RelativeLayout view = (RelativeLayout)findViewById(R.id.result_layout);
					Log.v("KEY", "view.isShown() : " + view.isShown());
					
					// On phones the result overlay is a two-page pager: up shows page 0 and down
					// shows page 1.
					switch (keyId) {
					case KEY_ID_MENU_UP:
					{
						if (view.isShown() && isPhone()) {
							((ViewPager)view.findViewById(R.id.result_view_pager)).setCurrentItem(0);
							SoundManager.playClick();
							return true;
						}
					}
					break;
					case KEY_ID_MENU_DOWN:
					{
						if (view.isShown() && isPhone()) {
							((ViewPager)view.findViewById(R.id.result_view_pager)).setCurrentItem(1);
							SoundManager.playClick();
							return true;
						}
					}
					break;
					}
					
					// When CameraData reports keys disabled, no key reaches the subclass hooks and
					// false is returned.
					if (!CameraData.getInstance().isKeyEnable()) return false;
					
					switch (keyId) {
					case KEY_ID_MENU_UP:
					{
						onKeyUp();
						SoundManager.playClick();
						return true;
					}
					case KEY_ID_MENU_DOWN:
					{
						onKeyDown();
						SoundManager.playClick();
						return true;
					}
					default:
						return false;
					} 
					
				}
			};
		}
		
		return mKeyListener;
	} 
	
	
	/**
	 * Passes -1, which keeps the current selection when the overlay opens.
	 */
	protected void showDiagnosisResult() {
		
		showDiagnosisResult(-1);
	}
	
	/**
	 * While the compare overlay is open, this sends the compare broadcast, which closes it,
	 * instead of opening results. Otherwise the result broadcast toggles the result overlay and,
	 * for an index of 0 or more, selects that bundle.
	 */
	protected void showDiagnosisResult(final int index) {
		
		View compareLayout = findViewById(R.id.compare_layout);
		View resultLayout = findViewById(R.id.result_layout);
		
		if (compareLayout != null && compareLayout.isShown()) {
			
			sendBroadcast(new Intent("ACTION_SHOW_COMPARE"));
			return;
		}
		
		sendBroadcast(new Intent("ACTION_SHOW_RESULT").putExtra("POSITION", index));
	}
	
	/**
	 * Builds the bundle list for the running type (1 is hair, anything else skin). In history
	 * mode, every bundle of that type is created so past values can be shown. In a live session,
	 * only those enabled in LitePreference by category and position are created. The order of the
	 * adds fixes each bundle's index and its label's place in the list.
	 */
	protected void initItemList(final LayoutInflater inflater) {
		
		ArrayList<DiagnosisBundle> bundleList = new ArrayList<DiagnosisBundle>();
		
		if (getDiagnosisInfo() != null) {

			if (getRunningType(this) != 1) {
				
				bundleList.add(new MoistureBundle(this, getCustomerInfo()));
				bundleList.add(new SebumBundle(this, getCustomerInfo()));
				bundleList.add(new PoreBundle(this, getCustomerInfo()));
				bundleList.add(new MelaninBundle(this, getCustomerInfo()));
				bundleList.add(new AcneBundle(this, getCustomerInfo()));
				bundleList.add(new WrinkleBundle(this, getCustomerInfo()));
				bundleList.add(new SensitivityBundle(this, getCustomerInfo()));
				
			} else {
				
				bundleList.add(new HairLossBundle(this, getCustomerInfo()));
				bundleList.add(new ScalpStatusBundle(this, getCustomerInfo()));
				bundleList.add(new DensityBundle(this, getCustomerInfo()));
				bundleList.add(new KeratinOfScalpBundle(this, getCustomerInfo()));
				bundleList.add(new ExposureOfScalpsVesselBundle(this, getCustomerInfo()));
				bundleList.add(new Thickness202Bundle(this, getCustomerInfo()));
				bundleList.add(new HairPore203Bundle(this, getCustomerInfo()));
				bundleList.add(new Cuticle203Bundle(this, getCustomerInfo()));
			}
		} else {

			if (getRunningType(this) != 1) {
				
				if (LitePreference.getUseAnalysis(this, 0/* skin */, 0/* type */)) {
					bundleList.add(new MoistureBundle(this, getCustomerInfo()));
				}
				if (LitePreference.getUseAnalysis(this, 0/* skin */, 1/* type */)) {
					bundleList.add(new SebumBundle(this, getCustomerInfo()));
				}
				if (LitePreference.getUseAnalysis(this, 0/* skin */, 2/* type */)) {
					bundleList.add(new PoreBundle(this, getCustomerInfo()));
				}
				if (LitePreference.getUseAnalysis(this, 0/* skin */, 3/* type */)) {
					bundleList.add(new MelaninBundle(this, getCustomerInfo()));
				}
				if (LitePreference.getUseAnalysis(this, 0/* skin */, 4/* type */)) {
					bundleList.add(new AcneBundle(this, getCustomerInfo()));
				}
				if (LitePreference.getUseAnalysis(this, 0/* skin */, 5/* type */)) {
					bundleList.add(new WrinkleBundle(this, getCustomerInfo()));
				}
				if (LitePreference.getUseAnalysis(this, 0/* skin */, 6/* type */)) {
					bundleList.add(new SensitivityBundle(this, getCustomerInfo()));
				}
			} else {
				
				if (LitePreference.getUseAnalysis(this, 1/* hair */, 0/* type */)) {
					bundleList.add(new HairLossBundle(this, getCustomerInfo()));
				}
				if (LitePreference.getUseAnalysis(this, 1/* hair */, 1/* type */)) {
					bundleList.add(new ScalpStatusBundle(this, getCustomerInfo()));
				}
				if (LitePreference.getUseAnalysis(this, 1/* hair */, 2/* type */)) {
					bundleList.add(new DensityBundle(this, getCustomerInfo()));
				}
				if (LitePreference.getUseAnalysis(this, 1/* hair */, 3/* type */)) {
					bundleList.add(new KeratinOfScalpBundle(this, getCustomerInfo()));
				}
				if (LitePreference.getUseAnalysis(this, 1/* hair */, 4/* type */)) {
					bundleList.add(new ExposureOfScalpsVesselBundle(this, getCustomerInfo()));
				}
				if (LitePreference.getUseAnalysis(this, 1/* hair */, 5/* type */)) {
					bundleList.add(new Thickness202Bundle(this, getCustomerInfo()));
				}
				
				if (LitePreference.getUseAnalysis(this, 1/* hair */, 6/* type */)) {
					bundleList.add(new HairPore203Bundle(this, getCustomerInfo()));
				}
				if (LitePreference.getUseAnalysis(this, 1/* hair */, 7/* type */)) {
					bundleList.add(new Cuticle203Bundle(this, getCustomerInfo()));
				}
				
			}
		}
		
		mItems = bundleList.toArray(new DiagnosisBundle[0]);
		LinearLayout list = (LinearLayout)findViewById(R.id.diagnosis_item_list);
		
		for (int i = 0; i < mItems.length; i++) {
			DiagnosisBundle item = mItems[i];
			// Image values are cleared first; in history mode the bundle then loads its values
			// from the saved data.
			item.clearImageValues();
			
			if (getDiagnosisInfo() != null) {
				
				Log.v("HD", "set historymode true");
				CameraData.getInstance().setHistoryMode(true);
				
				item.setExtras(getDiagnosisInfo());
				item.setDiagnosisDate(mDiagnosisDate);
				
				View labelView = item.getDiagnosisLabel();
				
				TextView name = (TextView)labelView.findViewById(R.id.name);
				
				// Labels without a result are drawn in dark gray, rgb(51,51,51), and those with a
				// result in lighter gray, rgb(153,153,153); only the latter show the tick.
				int value = item.getResultValue() == 0 ? 51 : 153;
				name.setTextColor(Color.rgb(value, value, value));
				
				labelView.findViewById(R.id.ic_complete).setVisibility(item.getResultValue() == 0 ? View.GONE : View.VISIBLE);
				
				Log.v("PR", "call onAnimationEnd, 1");
				// An exception from onAnimationEnd is printed, and the remaining bundles are still
				// set up.
				try {
					item.onAnimationEnd();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else {
				
				Log.v("HD", "set historymode false");
				CameraData.getInstance().setHistoryMode(false);
			}
			
			LinearLayout labelItem = item.getDiagnosisLabel();
			item.setIndex(i);
			list.addView(labelItem);
			
			labelItem.setOnClickListener(getDiagnosisItemClickListener());
		}
		
		// Selects the first label with focus, so at least one bundle must have been created.
		setSelection(mItems[0].getDiagnosisLabel(), true, false);
		
		initSubViews();
	}
	
	/**
	 * Checkbox ids per category: row 0 is skin and row 1 is hair, in the same order as the
	 * analysis positions read in initItemList.
	 */
	private int mAnalysisMenus[][] = new int[][] {
			{
				R.id.check_hydration,
				R.id.check_sebum,
				R.id.check_pore,
				R.id.check_melanin,
				R.id.check_acne,
				R.id.check_wrinkle,
				R.id.check_sensitivity
			},
			{
				R.id.check_hair_loss_status_202,
				R.id.check_scalp_status_202,
				R.id.check_hair_density_202,
				R.id.check_keratin_of_scalp_202,
				R.id.check_exposure_of_scalps_vessel_202,
				R.id.check_hair_thickness_202,
				R.id.check_hair_pore_status_203,
				R.id.check_cuticle_status_203
			}
	};
	
	/**
	 * Expects the button's tag to be the Integer row index into mAnalysisMenus. It finds the
	 * column of the toggled id and logs it.
	 */
	private CompoundButton.OnCheckedChangeListener mAnalysisListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			Integer typeIndex = (Integer)buttonView.getTag();
			
			for (int i = 0; i < mAnalysisMenus[typeIndex].length; i++) {
				if (buttonView.getId() == mAnalysisMenus[typeIndex][i]) {
					
					Log.i("TEST", "onCheckChanged, typeIndex : " + typeIndex + ", index : " + i + ", isChecked : " + isChecked);
					break;
				}
			}
		}
	};
	
	/**
	 * Replaces the CameraData camera listener. Only lens detection acts, by refreshing the lens
	 * info icon, and every callback returns false.
	 */
	@Override
	public void setListener() {
		
		CameraListener listener = new CameraListener() {
			
			@Override
			public boolean onPreview(byte[] buf) {
				
				return false;
			}
			
			@Override
			public boolean onPreviewReady() {
				
				return false;
			}
			
			@Override
			public boolean onPreviewFailed() {
				
				return false;
			}
			
			@Override
			public boolean onMessageReceived(String message) {
				Log.v("BT", "receive diagnosis");
				
				return false;
			}
			
			@Override
			public boolean onLenseDetect(String lense) {

				setLenseInfoIcon();
				return false;
			}
			
			@Override
			public boolean onConnection(CONNECTION_STATE connectionState) {
				return false;
			}
			
			@Override
			public boolean onShot(byte[] jpgData) {
				
				return false;
			}
		};
		
		CameraData.getInstance().setCameraListener(listener);
	}
	
	/**
	 * Pager adapter for the compare overlay: one page per sample drawable, titled from
	 * mCompareNames at the same position.
	 */
	protected class MyAdapter extends MyPagerAdapter {

		@Override
		public Object instantiateItem(View arg0, int position) {
			// The inflated page is added to the pager and returned as its key, so isViewFromObject
			// compares the view with that key.
			View page = getLayoutInflater().inflate(R.layout.compare_item, null);
			((TextView)page.findViewById(R.id.compare_title)).setText(mCompareNames[position]);
			
			((ImageView)page.findViewById(R.id.compare_image)).setImageResource(mCompareResources[position]);
			((ViewPager)arg0).addView(page);
			
			return page;
		}
		
		@Override
		public int getCount() {
			return mCompareResources.length;
		}
		
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager)arg0).removeView((View)arg2);
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0.equals(arg1);
		}
	}
	
	/**
	 * Handles a tap on a result item. It maps the view id to a bundle mode and, when a bundle with
	 * exactly that mode exists, offers to move to its result page. Product recommendations are
	 * offered as well when that bundle's result is above zero.
	 */
	public void onProductClick(View view) {
		
		int viewId = view.getId();
		String modeName = null;
		
		String productName = null;
		int modeResult = -1;
		
		String devicePostfix = "";
		
		// Running type 1 appends 202 to the product names built below.
		switch (getRunningType(this)) {
			case 1:
				devicePostfix = "202";
				break;
		}

		switch (viewId) {
		case R.id.layout_moisture_elasticy:
			modeName = "MODE_HYDRATION";
			break;
		case R.id.layout_sebum:
			modeName = "MODE_SEBUM";
			break;
		case R.id.result_pore:
			modeName = "MODE_PORE";
			break;
		case R.id.result_melanin:
			modeName = "MODE_MELANIN";
			break;
		case R.id.result_acne:
			modeName = "MODE_ACNE";
			break;
		case R.id.result_wrinkle:
			modeName = "MODE_WRINKLE";
			break;
		case R.id.result_sensitivity:
			modeName = "MODE_SENSITIVITY";
			break;
		case R.id.layout_hair_loss_top:
		case R.id.result_hairloss_status:
			productName = "product_hair_loss_" + devicePostfix;
			modeName = "MODE_HAIR_LOSS";
			break;
		case R.id.layout_hair_density_top:
		case R.id.result_hair_density:
			productName = "product_hair_density_" + devicePostfix;
			modeName = "MODE_HAIR_DENSITY";
			break;	
		case R.id.result_hair_scalp_status:
			productName = "product_hair_scalp_status_" + devicePostfix;
			modeName = "MODE_HAIR_SCALP_STATUS";
			break;			
		case R.id.result_keratin_of_scalp:
			productName = "product_hair_keratin_of_scalp_" + devicePostfix;
			modeName = "MODE_HAIR_KERATIN_OF_SCALP";
			break;	
		case R.id.result_hair_exposure_of_scalp:
			productName = "product_hair_exposure_of_scalp_" + devicePostfix;
			modeName = "MODE_HAIR_EXPOSURE_OF_SCALP";
			break;	
		case R.id.result_hair_thickness:
			productName = "product_hair_thickness_" + devicePostfix;
			modeName = "MODE_HAIR_THICKNESS";
			break;
		case R.id.result_hair_pore_status:
			productName = "product_hair_pore_status_" + devicePostfix;
			modeName = "MODE_HAIR_PORE_STATUS";
			break;
		case R.id.result_cuticle:
			productName = "product_hair_cuticle_" + devicePostfix;
			modeName = "MODE_HAIR_CUTICLE";
			break;
		default:
			break;
		}
		
		
		boolean isFound = false;
		for (int i = 0; i < mItems.length; i++) {
			DiagnosisBundle bundle = mItems[i];
			
			if (bundle.getMode().equals(modeName)) {
				isFound = true;
				modeResult = bundle.getResultValue();
				break;
			}
		}
		
		Log.v("PEK", "onProduct, viewId : " + viewId);
		
		if (isFound) {
			
			String[] items = null;
			
			if (modeResult > 0) {
				items = new String[] { getString(R.string.MoveDiagnosisScreen), getString(R.string.ShowRecommendProduct)};
			} else {
				items = new String[] { getString(R.string.MoveDiagnosisScreen) };
			}
			
			AlertDialog dialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// The item position picks the action: 0 moves to the diagnosis page and 1
					// opens the product image.
					int id = view.getId();
					switch (which) {
					case 0:
					{
						moveDiagnosis(id);
					}
						break;
					case 1:
					{
						peekProduct(id);
					}
						break;
					default:
						break;
					}
				}
			}).create();
			AramDialog.getInstance().showDialog(dialog);
		} else {
			
			if (modeResult > 0) {

				AlertDialog dialog = new AlertDialog.Builder(this).setItems(new String[] { getString(R.string.ShowRecommendProduct) }, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int id = view.getId();
						switch (which) {
						case 0:
						{
							peekProduct(id);
						}
							break;
						default:
							break;
						}
					}
				}).create();
				AramDialog.getInstance().showDialog(dialog);
			}
		}
	}
	
	/**
	 * Maps the view id to a mode name and shows the result overlay at the matching bundle's index.
	 * A bundle matches when its mode starts with that name, and the last match in mItems order
	 * wins; with no match nothing happens.
	 */
	private void moveDiagnosis(int view) {
		
		String name = null;
		
		switch (view) {
		case R.id.layout_moisture_elasticy:
			name = "MODE_HYDRATION";
			break;
		case R.id.layout_sebum:
			name = "MODE_SEBUM";
			break;
		case R.id.result_pore:
			name = "MODE_PORE";
			break;
		case R.id.result_melanin:
			name = "MODE_MELANIN";
			break;
		case R.id.result_acne:
			name = "MODE_ACNE";
			break;
		case R.id.result_wrinkle:
			name = "MODE_WRINKLE";
			break;
		case R.id.result_sensitivity:
			name = "MODE_SENSITIVITY";
			break;
		case R.id.layout_hair_loss_top:
		case R.id.result_hairloss_status:
			name = "MODE_HAIR_LOSS";
			break;
		case R.id.layout_hair_density_top:
		case R.id.result_hair_density:
			name = "MODE_HAIR_DENSITY";
			break;	
		case R.id.result_hair_scalp_status:
			name = "MODE_HAIR_SCALP_STATUS";
			break;			
		case R.id.result_keratin_of_scalp:
			name = "MODE_HAIR_KERATIN_OF_SCALP";
			break;	
		case R.id.result_hair_exposure_of_scalp:
			name = "MODE_HAIR_EXPOSURE_OF_SCALP";
			break;	
		case R.id.result_hair_thickness:
			name = "MODE_HAIR_THICKNESS";
			break;	
		case R.id.result_hair_pore_status:
			name = "MODE_HAIR_PORE_STATUS";
			break;	
		case R.id.result_cuticle:
			name = "MODE_HAIR_CUTICLE";
			break;	
			
		default:
			break;
		}
		
		Log.v("MOVE", "name : " + name);
		int index = -1;
		for (DiagnosisBundle bundle : mItems) {
			Log.v("MOVE", "bundle.getMode() : " + bundle.getMode());
			if (bundle.getMode().startsWith(name)) {
				index = bundle.getIndex();
			}
		}
		
		if (index >= 0)
		{
			showDiagnosisResult(index);
		}
	}
	
	/**
	 * Opens a recommended-product image for the tapped result. The bundle with the matching mode
	 * turns its current level into a star index, which selects the image file; without an index,
	 * the general recommendation image for the running type is shown.
	 */
	private void peekProduct(int view) {
		
		Log.v("PEK", "viewId : " + view);
		
		String name = null;
		String modeName = null;
		int index = -1;
		
		int runningType = getRunningType(this);
		
		switch (view) {
			case R.id.layout_moisture_elasticy:
				name = "product_moisture_elasticy";
				modeName = "MODE_HYDRATION";
				break;
			case R.id.layout_sebum:
				name = "product_sebum";
				modeName = "MODE_SEBUM";
				break;
			case R.id.result_pore:
				name = "product_pore";
				modeName = "MODE_PORE";
				break;
			case R.id.result_melanin:
				name = "product_melanin";
				modeName = "MODE_MELANIN";
				break;
			case R.id.result_acne:
				name = "product_acne";
				modeName = "MODE_ACNE";
				break;
			case R.id.result_wrinkle:
				name = "product_wrinkle";
				modeName = "MODE_WRINKLE";
				break;
			case R.id.result_sensitivity:
				name = "product_sensitivity";
				modeName = "MODE_SENSITIVITY";
				break;
			case R.id.layout_hair_loss_top:
			case R.id.result_hairloss_status:
				name = "product_hair_loss";
				modeName = "MODE_HAIR_LOSS";
				break;
			case R.id.layout_hair_density_top:
			case R.id.result_hair_density:
				name = "product_hair_density";
				modeName = "MODE_HAIR_DENSITY";
				break;	
			case R.id.result_hair_scalp_status:
				name = "product_hair_scalp_status";
				modeName = "MODE_HAIR_SCALP_STATUS";
				break;			
			case R.id.result_keratin_of_scalp:
				name = "product_hair_keratin_of_scalp";
				modeName = "MODE_HAIR_KERATIN_OF_SCALP";
				break;	
			case R.id.result_hair_exposure_of_scalp:
				name = "product_hair_exposure_of_scalp";
				modeName = "MODE_HAIR_EXPOSURE_OF_SCALP";
				break;	
			case R.id.result_hair_thickness:
				name = "product_hair_thickness";
				modeName = "MODE_HAIR_THICKNESS";
				break;	
			case R.id.result_hair_pore_status:
				name = "product_hair_pore_status";
				modeName = "MODE_HAIR_PORE_STATUS";
				break;	
			case R.id.result_cuticle:
				name = "product_hair_cuticle";
				modeName = "MODE_HAIR_CUTICLE";
				break;	
		}
		
		Log.v("PEK", "modeName : " + modeName + ", name : " + name);
		
		for (int i = 0; i < mItems.length; i++) {
			
			DiagnosisBundle bundle = mItems[i];
			
			if (bundle.getMode().equals(modeName)) {
				
				index = bundle.getResultIntByStar(bundle.getCurrentModeLevel());
				
				
				Log.v("PEK", "bundle.getCurrentModeLevel() : " + bundle.getCurrentModeLevel() + ", value : " + index);
				
				if (index >= 0) {
					
					// For every item except sebum, the index is mirrored over 0 to 2: 0 becomes 2,
					// 1 stays 1 and 2 becomes 0.
					if (view != R.id.layout_sebum) {
						index = 2 - index;
					}
				}
				break;
			}
		}
		
		Log.v("PEK", "name : " + name + ", value : " + index);
		
		// The index is -1 when no bundle matched or the star lookup returned -1. Running type 1
		// then picks the s200 image and other types the s100 image.
		if (index == -1) {
			
			String path = getRunningType(this) == 1 ? 
					Define.ROOT_DIR() + "Product/s200_recommendation_product.png" :
						Define.ROOT_DIR() + "Product/s100_recommendation_product.png";
					
					
			File report = new File(path);
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = null;
			
			// From API 23, a FileProvider URI with read and write grants is used; earlier versions
			// get a plain file URI.
			if (Build.VERSION.SDK_INT >= 23)
			{
				uri = FileProvider.getUriForFile(getActivity(), getPackageName() + ".provider", report);
				
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			else
			{
				uri = Uri.fromFile(report);
			}
			intent.setDataAndType(uri, "image/*");
			startActivity(intent);
			
		} else {
			
			if (!TextUtils.isEmpty(name)) {
				
				try {
					
					// Looks up the image for name and index under the product root. A missing file
					// falls back to the general image for the running type, and a failure is
					// printed with no viewer opened.
					String imagePath = Utils.getRecommendProductFilePath(getProductRootPath(), name, index);
					File iconFile = new File(imagePath);
					
					Log.v("NOI", "first, file : " + iconFile + ", exist : " + iconFile.exists());
					if (!iconFile.exists()) {
						
						if (getRunningType(this) != 1) {
							imagePath = Define.ROOT_DIR() + "/Product/s100_recommendation_product.png";
						} else {
							imagePath = Define.ROOT_DIR() + "/Product/s200_recommendation_product.png";
						}
					}
					
					File f = new File(imagePath);
					Log.v("NOI", "second, f : " + f + ", exist : " + f.exists());
					
					Intent iIntent = new Intent(Intent.ACTION_VIEW);
					Uri uri = null;
					
					if (Build.VERSION.SDK_INT >= 23)
					{
						uri = FileProvider.getUriForFile(getActivity(), getPackageName() + ".provider", f);
						
						iIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						iIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);							
					}
					else
					{
						uri = Uri.fromFile(f);
					}
					Log.v("NOI", "open uri : " + uri);
					iIntent.setDataAndType(uri, "image/*");
					startActivity(iIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}
}
