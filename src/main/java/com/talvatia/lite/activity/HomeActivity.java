/*
 * Base home screen that, on creation, warns when GPS is off, decides whether this is the first
 * start from the launcher, connects the camera, checks for updates, prepares the temp and
 * algorithm folders and runs a one-time rename of customer image folders before building the view.
 * The running type (0, 1 or 3) drives initView, which picks the mode images and adds the skin and
 * hair icons; tapping an icon changes the type and rebuilds the view. A Handler installed during
 * the update check turns messages 1000, 1001 and 1003 into dialogs. While resumed, the camera key
 * listener is registered and a migration prompt may start MigrationTask.
 */
package com.talvatia.lite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.lite.base.DeviceInfo;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.KeyListener;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply only the layout resource through getLayout; the rest of the home screen is
 * built here on top of ConnectActivity.
 */
public abstract class HomeActivity extends ConnectActivity {
	
	private static final String TAG = "TEST";

	private int REQUEST_CODE_APP_UPDATE = 1000;
	private AlertDialog mGpsInfoPopup = null;

	/**
	 * Static, so it lives across HomeActivity instances in one process; doCheckAutoUpdate sets it
	 * to false once it has acted on it.
	 */
	private static boolean mIsFirst = true;
	/**
	 * Device saved by the previous onCreate in this process; null on the first creation.
	 */
	private static DeviceInfo mLastDevice;

	private AsyncTask<Void, Void, Boolean> mMigrationTask;
	private long migrationCnt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.v("UPD", "mLastDevice : " + mLastDevice + ", package name : " + getPackageName());
		// The dialog cannot be cancelled by back or outside taps, and any earlier one is dismissed
		// first so only one GPS notice is on screen.
		if (!isGpsEnabled()) {
			if (mGpsInfoPopup != null) {
				mGpsInfoPopup.dismiss();
				mGpsInfoPopup = null;
			}

			mGpsInfoPopup = new AlertDialog.Builder(HomeActivity.this).setCancelable(false).setMessage(R.string.GpsEnableMessage)
					.setPositiveButton(R.string.OK, new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mGpsInfoPopup.dismiss();
						}
					}).create();
			mGpsInfoPopup.show();
		}

		if(mLastDevice != null) {
			DeviceInfo non_changed_device = LitePreference.getCurrentDevice(this);
			if(non_changed_device != null) {
				Log.v("UPD", "current : " + non_changed_device.getOrgSerialNumber());
				if (!non_changed_device.getOrgSerialNumber().equals(non_changed_device.getOrgSerialNumber()))
					mIsFirst = true;
			}
		} else {
			mIsFirst = true;
		}

		// FROM_LAUNCHER defaults to true when never stored and is written back as false right
		// after, so only the first creation after it is set to true sees true.
		mIsFirst = LitePreference.getBoolean(this, "FROM_LAUNCHER", true);

		Log.v("FMF", "mIsFirst : " + mIsFirst);

		LitePreference.setBoolean(this, "FROM_LAUNCHER", false);

		mLastDevice = LitePreference.getCurrentDevice(this);
		Log.v("UPD", "mIsFirst : " + mIsFirst);
		super.onCreate(savedInstanceState);

		// The update check below reads mIsFirst, so it is settled before connectCamera and
		// doCheckAutoUpdate run.
		connectCamera();

		doCheckAutoUpdate();

		File tempDirectory = new File(Define.TEMP_DIR());
		mkdirs(tempDirectory, true);

		// The temp folder is emptied on every creation; listFiles returns null when the folder
		// cannot be listed, hence the null check.
		File[] tempFiles = tempDirectory.listFiles();
		if (tempFiles != null) {
			for (File file : tempFiles)
				file.delete();
		}
		File algoDir = new File(Define.ALGO_DIR());
		mkdirs(algoDir, false);

		doCheckFolderRenamed();

		// Copies the bundled wrinkle data out of assets only when it is not yet on disk;
		// available() is taken as the whole asset size, and any failure is only printed so the
		// screen still opens.
		try {
			File algoFile = new File(Define.ALGO_DIR(), "algo_wrinkle.dat");
			if (!algoFile.exists()) {
				InputStream open = getAssets().open("algo_wrinkle.dat");
				byte[] readData = new byte[open.available()];
				open.read(readData);
				open.close();
				FileOutputStream fos = new FileOutputStream(algoFile);
				fos.write(readData);
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		LitePreference.getPrevDevice(this);
		DeviceInfo currentDevice = LitePreference.getCurrentDevice(this);
		// The current device is stored as the previous device for the next run.
		LitePreference.setPrevDevice(this, currentDevice);

		// No saved device gives type 3, the inactive screen with no icons; otherwise type 1 with
		// the skin icon hidden and both hair flags on.
		if(currentDevice == null) {
			setRunningType(3);
			initView(false, false, false);
		} else {
			setRunningType(1);
			initView(false, true, true);
		}
	}

	/**
	 * Finishes and returns true when started with GENERAL_SETTING true, so a caller can stop its
	 * own setup; the extra defaults to false.
	 */
	protected boolean finishIfRotateCall() {
		boolean isFromSettingRotate = getIntent().getBooleanExtra("GENERAL_SETTING", false);
		Log.v("ORI", "isFromSettingRotate  : " + isFromSettingRotate);
		if (isFromSettingRotate)
			finish();
		return isFromSettingRotate;
	}
	
	/**
	 * Runs until it completes once: IS_FOLDER_RENAMED is set in onPostExecute even when the
	 * background loop caught an exception.
	 */
	private void doCheckFolderRenamed() {
		if (!LitePreference.getBoolean(getActivity(), "IS_FOLDER_RENAMED", false)) {
			new AsyncTask<Object, Object, Object>() {
				
				@Override
				protected void onPreExecute() {
					Utils.showProgressDialog(getActivity(), getString(R.string.Waiting));
				}

				@Override
				protected Object doInBackground(Object... params) {
					try {
						JSONArray list = DBHelper.getUserList(getActivity());
						JSONObject item = null;
						String diagFolder;
						File newFolder;
						String folderRealName;
						String registered_date;
						// For each user with a folder path, the old folder named URL-encoded name,
						// an underscore and the compact registration date is renamed to the user
						// id; a date like "YYYY-MM-DD hh:mm:ss" becomes "YYYYMMDD_hhmmss".
						for (int index = 0; index < list.length(); index++) {
							item = list.getJSONObject(index);
							diagFolder = item.getString("customer_dir_path");
							Log.v("FOLDER", "diagFolder : " + diagFolder);
							if(!TextUtils.isEmpty(diagFolder)) {
								registered_date = item.getString("registered_date");
								registered_date = registered_date.replaceAll("-", "");
								registered_date = registered_date.replaceAll(":", "");
								registered_date = registered_date.replace(' ', '_');
								newFolder = new File(Define.USER_IMAGE_DIR(), URLEncoder.encode(item.getString("name")) + "_"
										+registered_date);
								if (newFolder.exists()) {
									folderRealName =  String.valueOf(item.getInt("user_id"));
									newFolder.renameTo(new File(Define.USER_IMAGE_DIR(), folderRealName));
								}
								// Rewrites the user record from its own fields with an empty
								// string after group_id; this happens whether or not the old
								// folder existed.
								DBHelper.updateUserInfo(getActivity(), item.getInt("user_id")
										, item.getString("profile_image_path"), item.getString("first_name")
										, item.getString("last_name"), item.getString("name")
										, item.getInt("age"), item.getInt("gender"), item.getString("email")
										, item.getString("memo"), item.getInt("group_id"), "", item.getInt("skin_type"));
							}
						}
					} catch (Exception e) {
						// One failing user ends the loop, so later users are neither renamed nor
						// rewritten.
						Log.e("DB", e.toString(), e);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					Utils.dismissProgressDialog();
					LitePreference.setBoolean(getActivity(), "IS_FOLDER_RENAMED", true);
				}
			}.execute(new Object());
		}
	}

	/**
	 * Layout resource that initView inflates each time it rebuilds the screen.
	 */
	protected abstract int getLayout();
	/**
	 * Rebuilds with the flags from the last initView call; before any call all three are true.
	 */
	protected void initView() {
		initView(mShowSkin, mShowHair2, mShowHair3);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private boolean mShowSkin = true;
	private boolean mShowHair2 = true;
	private boolean mShowHair3 = true;

	protected void initView(boolean showSkin, boolean showHair2, boolean showHair3) {
		mShowSkin = showSkin;
		mShowHair2 = showHair2;
		mShowHair3 = showHair3;

		// A fresh layout is inflated on every call, so icons added to home_icons by an earlier
		// call go away with the old layout.
		setContentView(getLayout());

		if (isPhone())
			usePhoneMenu();

		ImageView iv = findViewById(R.id.home_bg_image);
		ImageView iv1 = findViewById(R.id.home_logo);
		ImageView home_mode = findViewById(R.id.home_mode);
		ImageView skin_icon = new ImageView(this);
		ImageView hair2_icon = new ImageView(this);
		iv1.setImageResource(R.drawable.home_logo_skin);

		Log.v("SERI", "getRunningType(this) : " + getRunningType(this));
		// Type 0 marks the skin icon selected and type 1 the hair icon; type 3 returns before any
		// icon, listener, background, version or battery setup, and any other type builds the
		// icons with no images set.
		switch (getRunningType(this)) {
			case 0:
				iv1.setScaleType(ScaleType.CENTER_INSIDE);
				home_mode.setImageResource(R.drawable.home_skin);
				skin_icon.setImageResource(R.drawable.home_skin_icon_selected);
				hair2_icon.setImageResource(R.drawable.home_hair2_icon);
				break;
			case 1:
				iv1.setScaleType(ScaleType.CENTER_INSIDE);
				home_mode.setImageResource(R.drawable.home_hair_two);
				skin_icon.setImageResource(R.drawable.home_skin_icon);
				hair2_icon.setImageResource(R.drawable.home_hair_silver_selected);
				break;
			case 3:
				// No device: show the inactive screen without mode icons
				iv1.setScaleType(ScaleType.FIT_END);
				home_mode.setImageResource(R.drawable.home_inactive);
				return;
		}
		skin_icon.setId(R.id.home_skin_icon);
		ViewGroup ll = findViewById(R.id.home_icons);
		ll.addView(skin_icon);
		skin_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onChangeClick(v);
			}
		});

		hair2_icon.setId(R.id.home_hair2_icon);
		hair2_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onChangeClick(v);
			}
		});

		skin_icon.setVisibility(mShowSkin ? View.VISIBLE : View.GONE);
		hair2_icon.setVisibility(mShowHair2 ? View.VISIBLE : View.GONE);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The hair icon gets a left margin from Utils.getDipFromPx(16) only when the skin icon is
		// shown before it.
		lp.leftMargin = (int) Utils.getDipFromPx(this, 16);

		if(mShowSkin)
			ll.addView(hair2_icon, lp);
		else
			ll.addView(hair2_icon);

		applybackgroundImages();
		findViewById(R.id.main_menu_home).setSelected(true);

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			TextView version = (TextView) findViewById(R.id.version);
			version.setText(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		decodeBatteries();

		// Connection and lens icons are refreshed only once a camera instance exists.
		if (CameraData.getInstance().getCameraInstance() != null) {
			setWifiIcon(LiteCamera.getConnectionState());
			setLenseInfoIcon();
		}
	}

	private void doCheckAutoUpdate() {
		Log.v("UPD", "mIsFirst : " + mIsFirst + ", LitePreference.getBoolean(HomeActivity.this, PrefKey.AUTO_UPDATE, true) :  " + LitePreference.getBoolean(this, "AUTO_UPDATE", true));
		// The version check runs only when mIsFirst is true and AUTO_UPDATE is unset or true.
		if (mIsFirst) {
			mIsFirst = false;
			if (LitePreference.getBoolean(this, "AUTO_UPDATE", true)) {
				checkVersion(true);
			}
		}
		// Installed on every creation regardless of mIsFirst: 1001 carries an Integer[] of
		// serials, 1000 a Boolean and 1003 nothing.
		setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1001:
						final Integer[] _serials = (Integer[]) msg.obj;
						if (_serials == null) {
							return;
						}

						ArrayList<DeviceInfo> list = getDeviceList();

						// Prompts once, for the first listed device at an index below the serial
						// count that needs an update; this break leaves only the loop, and
						// accepting downloads all the serials.
						for (int index = 0; index < _serials.length; index++) {
							if (((DeviceInfo) list.get(index)).isNeedUpdate()) {
								Log.v("UPD", "here?");
								Utils.showYesNoDialog(HomeActivity.this, getResources().getString(R.string.JPMProductDownloadPopup),
										getResources().getString(R.string.OK), getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												doProductDownload(_serials);
											}
										}, null);
								break;
							}
						}
						break;
					case 1000:
						// Only a Boolean true shows the prompt; OK opens this package's store page
						// with request code 1000, and Cancel just closes it.
						if (msg.obj != null && (boolean) msg.obj) {
							AlertDialog dialog = new AlertDialog.Builder(HomeActivity.this).setMessage(
									getString(R.string.ProgressUpdate)).setPositiveButton(R.string.OK, new AlertDialog.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setData(Uri.parse("market://details?id=" + getPackageName()));
											startActivityForResult(intent, REQUEST_CODE_APP_UPDATE);
										}
									}).setNegativeButton(R.string.Cancel, new AlertDialog.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									}).create();
							AramDialog.getInstance().showDialog(dialog);
						}
						break;
					case 1003:
						Utils.showMessageDialog(HomeActivity.this, getResources().getString(R.string.UpdateComplete));
						break;
				}
				super.handleMessage(msg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void applybackgroundImages() {
		ImageView iv = (ImageView) findViewById(R.id.home_bg_image);
		Log.v("home", "iv : " + iv);
		String background = LitePreference.getBackground(this, getRunningType(this));
		if (background != null) iv.setImageBitmap(getBitmapFromUri(background));
	}

	@Override
	public void onResume() {
		super.onResume();

		setKeyListener(true);

		// Offered on each resume until a MigrationTask reports success and sets RUN_MIGRATION;
		// declining closes the activity.
		if (!LitePreference.getBoolean(this, "RUN_MIGRATION", false) && com.talvatia.lite.utils.Utils.needMigration(this)) {
			AramDialog.getInstance().showYesNoDialog(this, getString(R.string.NeededAndroid30Patch), getString(R.string.Yes), getString(R.string.No),
					(d, w) -> {
						AramDialog.getInstance().dismissDialog();
						// Any earlier task is cancelled first so repeated confirmations do not
						// leave two migrations running.
						if (mMigrationTask != null)
							mMigrationTask.cancel(true);
						mMigrationTask = new MigrationTask(this);
						mMigrationTask.execute();
					},
					(d, w) -> {
						Toast.makeText(getActivity(), R.string.UnableUseApp, Toast.LENGTH_SHORT).show();
						finish();
					});
		}


	}

	@Override
	protected void onPause() {
		super.onPause();
		setKeyListener(false);
	}

	/**
	 * Adds or removes the same cached listener with CameraData, paired with onResume and onPause.
	 */
	public void setKeyListener(boolean addListener) {
		KeyListener keyListener = getKeyListener();
		if(keyListener == null) {
			return;
		}

		if(addListener) {
			CameraData.getInstance().setKeyListener(keyListener);
		} else {
			CameraData.getInstance().removeKeyListener(keyListener);
		}
	}

	private KeyListener mKeyListener = null;

	/**
	 * Sets type 0 or 1 from the tapped icon's id, then rebuilds with the stored flags; any other
	 * id only rebuilds.
	 */
	public void onChangeClick(View v) {

		switch (v.getId()) {
			case R.id.home_skin_icon:
				setRunningType(0);
				break;
			case R.id.home_hair2_icon:
				setRunningType(1);
				break;
		}
		initView();
	}

	public KeyListener getKeyListener() {
		// Created once and cached so removeKeyListener gets the same instance that was added.
		if(mKeyListener == null) {
			mKeyListener = new KeyListener() {
				@Override
				public boolean onKey(KEY_ID key_id, KEY_STATE key_state) {
					// Ignored while CameraData has keys disabled; only the mode key acts, opening
					// the diagnosis menu item, and false is returned in every case.
					if(!CameraData.getInstance().isKeyEnable())
						return false;

					switch( key_id ) {
						case KEY_ID_MENU_MODE :
							onMainMenuClick( findViewById(R.id.main_menu_diagnosis));
							break;
					}

					return false;
				}
			};
		}
		return mKeyListener;

	}



}
