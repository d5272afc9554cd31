/*
 * Drives a settings screen with six panels (general, analysis, recommended products, device
 * activation, about and colour filter); onClick routes each menu entry to showItemView, which
 * hides the other panels, and then to the matching load method that reads saved values from
 * LitePreference and wires listeners that write changes back. Camera traffic runs through the
 * CameraListener that setListener installs on every onResume. Replies to poweroff_timer, AP_COUNT
 * and APINFO_RSP update the sleep timer row and the Wi-Fi list, and AP_COUNT starts an HTTP fetch
 * of the scan text that parseApList turns into rows. Picker results come back through
 * onActivityResult to store background images, replace product images or import a database, while
 * results posted from elsewhere reach the Handler set in init by message code.
 */
package com.talvatia.lite.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.DeviceInfo;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.db.ExportTask;
import com.talvatia.lite.db.ImportTask;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CameraListener;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.ApInfo;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.FileManager;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;
import com.talvatia.lite.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Setting Activity
 * 
 */
public class SettingActivity extends ConnectActivity implements View.OnClickListener {

	/**
	 * Prefixes that parseApList matches against each scan line after every space has been removed
	 * from it, which is why none of these keys contain a space.
	 */
	private static String KEY_CELL = "Cell";

	private static String KEY_ENCRYPTION = "Encryption:";

	private static String KEY_QUALITY = "Quality:";

	/**
	 * KEY_SIGNAL selects the line, and the value after the last KEY_QUALITY on that same line is
	 * taken as the signal quality.
	 */
	private static String KEY_SIGNAL = "Signal:";

	private static String KEY_SSID = "ESSID:";

	private static final String TAG = "TEST";

	/**
	 * Product Info
	 * 
	 */
	public class ProductInfo {

		/**
		 * JSON keys under which toJSONObject writes the three indexes.
		 */
		public class Key {

			public static final String PRODUCT_GROUP_TYPE = "grpType";

			public static final String PRODUCT_MODE_TYPE = "imageModeType";

			public static final String PRODUCT_DIAG_LEVEL = "imageDiagLev";

		}

		/**
		 * The three indexes name one product slot: group and mode are positions in
		 * Define.ProductGroup and Define.ProductMode, and the level is 0 to 2 as
		 * loadRecommendProductSetting builds them.
		 */
		public ProductInfo(int productGroupType, int productModeType, int productDiagLevel) {
			this.productGroupType = productGroupType;
			this.productModeType = productModeType;
			this.productDiagLevel = productDiagLevel;
		}

		public int productGroupType;

		public int productModeType;

		public int productDiagLevel;

		/**
		 * Joins the group name, mode name and level word with underscores and looks that name up
		 * as an id resource in this package, so group 0, mode 0 and level 1 named g and m give
		 * g_m_normal. Returns -1 when any part has no name, while Resources.getIdentifier returns
		 * 0 when no id carries the built name; the load task skips both cases.
		 */
		public int getImageResourceId(Context context) {
			String groupName = Define.ProductGroup.toString(productGroupType);
			if (groupName == null) {
				Log.i(TAG, "getImageResourceId, Unknown Product Group");
				return -1;
			}
			String modeName = Define.ProductMode.toString(productGroupType, productModeType);
			if (modeName == null) {
				Log.i(TAG, "getImageResourceId, Unknown Product Mode");
				return -1;
			}
			String postfix = getProductDiagLevelString();
			if (postfix == null) {
				Log.i(TAG, "getImageResourceId, Unknown Product Diagnosis Level : " + productDiagLevel);
				return -1;
			}
			String idName = groupName + "_" + modeName + "_" + postfix;
			Log.i(TAG, "getImageResourceId, groupName : " + groupName + ", modeName : " + modeName + ", postfix : " + postfix + " -> ViewId : R.id." + idName);
			return context.getResources().getIdentifier(idName, "id", context.getPackageName());
		}

		/**
		 * Builds the same group_mode_level name as getImageResourceId but returns it after
		 * Utils.getProductRename, giving null instead of -1 for the same unknown cases; callers
		 * pair the result with the product root path in Utils.getRecommendProductFilePath.
		 */
		public String getImageFileName(Context context) {
			String groupName = Define.ProductGroup.toString(productGroupType);
			if (groupName == null) {
				Log.i(TAG, "getImageFileName, Unknown Product Group");
				return null;
			}
			String modeName = Define.ProductMode.toString(productGroupType, productModeType);
			if (modeName == null) {
				Log.i(TAG, "getImageFileName, Unknown Product Mode");
				return null;
			}
			String postfix = getProductDiagLevelString();
			if (postfix == null) {
				Log.i(TAG, "getImageFileName, Unknown Product Diagnosis Level : " + productDiagLevel);
				return null;
			}
			String idName = groupName + "_" + modeName + "_" + postfix;
			String rename = Utils.getProductRename(idName);
			Log.i(TAG, "getImageFileName, groupName : " + groupName + ", modeName : " + modeName + ", postfix : " + postfix + " -> ImageFileName : " + idName + ", rename : " + rename);
			return rename;
		}

		/**
		 * Level 0, 1 and 2 become moisture, normal and dry for group 0 mode 0, oily, combination
		 * and dry for group 0 mode 1, and good, careneeded and intensivecare for every other pair.
		 * Any other level returns null, which both callers report as an unknown level.
		 */
		private String getProductDiagLevelString() {
			switch (productDiagLevel) {
			case 0:
				return (productGroupType == 0 && productModeType == 0) ? "moisture"
						: (productGroupType == 0 && productModeType == 1) ? "oily" : "good";
			case 1:
				return (productGroupType == 0 && productModeType == 0) ? "normal"
						: (productGroupType == 0 && productModeType == 1) ? "combination" : "careneeded";
			case 2:
				return (productGroupType == 0 && productModeType == 0) ? "dry"
						: (productGroupType == 0 && productModeType == 1) ? "dry" : "intensivecare";
			default:
				return null;
			}
		}

		/**
		 * Used by the PR log lines; it gives text such as
		 * {"grpType":0,"imageModeType":1,"imageDiagLev":2}.
		 */
		@Override
		public String toString() {
			return toJSONObject().toString();
		}

		public JSONObject toJSONObject() {
			JSONObject jo = new JSONObject();
			// With constant keys and int values put does not throw here, so the returned object
			// carries all three keys.
			try {
				jo.put(Key.PRODUCT_GROUP_TYPE, productGroupType);
				jo.put(Key.PRODUCT_MODE_TYPE, productModeType);
				jo.put(Key.PRODUCT_DIAG_LEVEL, productDiagLevel);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return jo;
		}

		/**
		 * Joins values with commas and no spaces, so {1,2,3} gives 1,2,3; null or an empty array
		 * returns null rather than an empty string.
		 */
		private String arrayToString(int[] data) {
			StringBuilder sb = new StringBuilder();
			if (data == null || data.length == 0) {
				return null;
			}
			for (int i = 0; i < data.length; i++) {
				if (i != 0) sb.append(",");
				sb.append(data[i] + "");
			}
			return sb.toString();
		}

		/**
		 * Same joining rule as the int overload, with each string appended as it is.
		 */
		private String arrayToString(String[] data) {
			StringBuilder sb = new StringBuilder();
			if (data == null || data.length == 0) {
				return null;
			}
			for (int i = 0; i < data.length; i++) {
				if (i != 0) sb.append(",");
				sb.append(data[i]);
			}
			return sb.toString();
		}

	}

	/**
	 * Panel roots for the six sections; showItemView switches their visibility, and several load
	 * methods act only while their panel isShown, so a panel must be shown before it is loaded.
	 */
	private View mGeneral = null;

	private View mAnalysis = null;

	private View mProduct = null;

	private View mDeviceActivation = null;

	private View mAbout = null;

	private View mColorFilter = null;

	/**
	 * One row view per entry of getDeviceList, in the same order, rebuilt by updateDeviceList; the
	 * delete dialog and the checkbox listener map rows back to devices by this index.
	 */
	private View[] mDeviceInfoViewArray;

	/**
	 * The single dialog opened by showProgress; dismissProgress closes and clears it, so opening a
	 * new one never leaves an earlier one on screen.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Request : Select Photo
	 */
	private final int SELECT_PHOTO_SKIN = 1000;

	/**
	 * Request codes matched in onActivityResult: the background picker uses SELECT_PHOTO_HAIR202
	 * for tag 1 and SELECT_PHOTO_SKIN otherwise, and a SELECT_PHOTO_HAIR203 result is accepted
	 * with no action.
	 */
	private final int SELECT_PHOTO_HAIR202 = 1001;

	private final int SELECT_PHOTO_HAIR203 = 1002;

	private final int SELECT_IMPORT_DB = 1003;

	/* ===================== Product ===================== */
	private int mSelectProductIndex = -1;

	/**
	 * Built once, on the first load of the product panel, with an entry for every group, mode and
	 * level; each clickable product view stores its position in this list as its tag, which
	 * onProductClick reads back.
	 */
	private ArrayList<ProductInfo> mProductList = null;

	/**
	 * Levels 0 to 2, the three values getProductDiagLevelString can name.
	 */
	private final int PRODUCT_DIAG_LEVEL_COUNT = 3;

	/* =================================================== */
	/**
	 * Show Setting
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		// When the layout is not a phone layout, the settings entry of the main menu is marked
		// selected.
		if (!isPhone()) {
			findViewById(R.id.main_menu_settings).setSelected(true);
		}
		// With FROM_DINO the main menu is hidden, and onBackPressed finishes the screen instead of
		// returning home.
		if (getIntent().getBooleanExtra("FROM_DINO", false)) {
			View mainMenus = findViewById(R.id.main_menus);
			if (mainMenus != null) {
				mainMenus.setVisibility(View.GONE);
			}
		}
		mGeneral = findViewById(R.id.setting_general_layout);
		mAnalysis = findViewById(R.id.setting_analysis_layout);
		mProduct = findViewById(R.id.setting_product_layout);
		mDeviceActivation = findViewById(R.id.setting_device_activation_layout);
		mAbout = findViewById(R.id.setting_about_layout);
		mColorFilter = findViewById(R.id.setting_color_filter_layout);
		// init needs the panel fields assigned above, because it adds a header to each panel.
		init();
		// Running type 3 disables the general, analysis and product entries; any other value
		// enables them.
		if (getRunningType(this) != 3) {
			findViewById(R.id.setting_general).setEnabled(true);
			findViewById(R.id.setting_analysis).setEnabled(true);
			findViewById(R.id.setting_product).setEnabled(true);
		} else {
			findViewById(R.id.setting_general).setEnabled(false);
			findViewById(R.id.setting_analysis).setEnabled(false);
			findViewById(R.id.setting_product).setEnabled(false);
		}
		// Both product sections start hidden, and only the hair2 section is shown, only once a
		// current device is stored.
		View productSkin = mProduct.findViewById(R.id.product_skin);
		View productHair2 = mProduct.findViewById(R.id.product_hair2);
		productSkin.setVisibility(View.GONE);
		productHair2.setVisibility(View.GONE);
		DeviceInfo currentDeviceInfo = LitePreference.getCurrentDevice(this);
		if (currentDeviceInfo != null) {
			// Without certification state 1 the product entry is enabled only for an unknown
			// device; updateDeviceList applies the same rule again.
			if (currentDeviceInfo.getCertificationState() != 1) {
				findViewById(R.id.setting_product).setEnabled(currentDeviceInfo.isUnknownDevice());
			} else {
				findViewById(R.id.setting_product).setEnabled(true);
			}
			productSkin.setVisibility(View.GONE);
			productHair2.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// On a phone, back first closes the sliding menu if it handled the press, then closes
		// whichever panel is showing; only when no panel is open does it leave the screen.
		if (isPhone()) {
			if (backUsedFromSlidingMenu()) {
				return;
			}
			if (mGeneral.isShown()) {
				showItemView(mGeneral, false, null);
				return;
			} else if (mAnalysis.isShown()) {
				showItemView(mAnalysis, false, null);
				return;
			} else if (mProduct.isShown()) {
				showItemView(mProduct, false, null);
				return;
			} else if (mDeviceActivation.isShown()) {
				showItemView(mDeviceActivation, false, null);

				// Closing the activation panel also empties the Wi-Fi scan rows kept in the
				// general panel.
				LinearLayout wifiSearchedList = (LinearLayout) mGeneral.findViewById(R.id.setting_wifi_searched_list);
				wifiSearchedList.removeAllViews();

				return;
			} else if (mAbout.isShown()) {
				showItemView(mAbout, false, null);
				return;
			} else if (mColorFilter.isShown()) {
				showItemView(mColorFilter, false, null);
				return;
			}
		}
		if (getIntent().getBooleanExtra("FROM_DINO", false)) {
			finish();
		} else {
			onMainMenuClick(getMainMenuView().findViewById(R.id.main_menu_home));
		}
	}

	private void init() {
		// On a phone, each panel with a setting_sub_head container gets an inflated header holding
		// its title and a close button whose click goes to onMainClick, which hides the visible
		// panel.
		if (isPhone()) {
			Object[][] group = new Object[][] { { mGeneral, getString(R.string.GeneralSettings) }, { mAnalysis, getString(R.string.Analysis) }, { mProduct, getString(R.string.JPMRecommendProduct) },
					{ mDeviceActivation, getString(R.string.DeviceActivation) }, { mAbout, getString(R.string.About) }, { mColorFilter, getString(R.string.ScreenColorFilter) } };
			for (Object[] data : group) {
				View v = (View) data[0];
				String title = (String) data[1];

				ViewGroup subHead = (ViewGroup) v.findViewById(R.id.setting_sub_head);
				if (subHead != null) {
					View headView = getLayoutInflater().inflate(R.layout.setting_head, null);
					TextView tv = (TextView) headView.findViewById(R.id.setting_sub_title);
					headView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onMainClick(v);
						}

					});
					tv.setText(title);
					headView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					subHead.addView(headView);
				}
			}
		}
		// Results posted from elsewhere arrive here by message code; for 1000 and 1001 a null obj
		// shows a connection failure.
		setHandler(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 1000 carries a Boolean that updateCheckUpdateButton uses to switch the update
				// button between Download and check.
				case 1000:
					if (msg.obj == null) {
						Toast.makeText(SettingActivity.this, R.string.ConnectionFail, Toast.LENGTH_SHORT).show();
					} else {
						updateCheckUpdateButton((Boolean) msg.obj);
					}
					break;
				// On success 1001 also rebuilds the device list so the new certification state
				// shows.
				case 1001:
					if (msg.obj == null) {
						Utils.showMessageDialog(SettingActivity.this, getString(R.string.ConnectionFail));
					} else {
						Utils.showMessageDialog(SettingActivity.this, getString(R.string.AuthDone));
						updateDeviceList();
					}
					break;
				case 2000:
					Log.i(TAG, "MSG_DEVICE_STATUS_CHANGED");
					updateDeviceList();
					break;
				// For 1003 a null obj shows the no-product message, true the download-complete
				// message and false the download-failed message.
				case 1003:
					Boolean result = (Boolean) msg.obj;
					if (result == null) {
						Utils.showMessageDialog(SettingActivity.this, getResources().getString(R.string.JPMNotExistRecommendProduct));
					} else {
						Utils.showMessageDialog(SettingActivity.this, getResources().getString(result.booleanValue() ? R.string.JPMProductDownloadCompleteMessage
								: R.string.JPMRecommendProductDownloadFailed));
					}
					break;
				default:
					break;
				}
			}

		});
	}

	/**
	 * Load Recommend Product Setting
	 */
	private void loadRecommendProductSetting() {
		// Acts only while the product panel is visible, so onClick shows the panel before calling
		// this.
		if (mProduct != null && mProduct.isShown()) {
			Log.v("PR", "loadRecommend, mProductList : " + mProductList);
			// The list and the click listeners are created once; later visits reuse them and only
			// reload images.
			if (mProductList == null) {
				mProductList = new ArrayList<ProductInfo>();

				// Every combination is added, even those with no matching view, so a view's tag is
				// its position in this full list and not a count of views found.
				for (int grp = 0; grp < Define.ProductGroup.toArray().length; grp++) {
					for (int mode = 0; mode < Define.ProductMode.toArray(grp).length; mode++) {
						for (int diag = 0; diag < PRODUCT_DIAG_LEVEL_COUNT; diag++) {
							ProductInfo productInfo = new ProductInfo(grp, mode, diag);
							Log.v("PR", "info : " + productInfo);
							// A slot whose id cannot be resolved finds no view and gets no click
							// listener, but its entry is still added below.
							View productItem = mProduct.findViewById(productInfo.getImageResourceId(this));
							if (productItem != null) {
								productItem.setTag(mProductList.size());
								productItem.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										onProductClick(v);
									}

								});
							}
							mProductList.add(productInfo);
						}
					}
				}
			}
			// The image popup starts hidden on each visit; its own click listener takes taps so
			// they do not fall through to the product views behind it.
			View popup = mProduct.findViewById(R.id.layout_popup);
			if (popup != null) {
				popup.setVisibility(View.GONE);
				popup.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						return;
					}

				});
			}

			// Images are loaded only when a current device is stored and its first product view,
			// chosen by model type, exists in the layout.
			DeviceInfo currentDeviceInfo = LitePreference.getCurrentDevice(this);
			if (currentDeviceInfo != null) {
				View firstItem;
				switch (currentDeviceInfo.getModelType()) {
				case HAIR:
				case HAIR2:
					firstItem = findViewById(R.id.hair_hairlossstatus_good);

					break;
				default:
					firstItem = findViewById(R.id.skin_moisture_moisture);

					break;
				}
				if (firstItem != null) {
					// start loading the product images after a short delay
					Handler handler = new Handler();
					// Posting the start runs it after the current click handling has finished; the
					// task then waits another 100 ms before reading views.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							startRecommendProductLoadTask();
						}

					}, 100);
				}
			}
		}
	}

	/**
	 * Holds the running image load so that a new start can cancel it first.
	 */
	AsyncTask<String, Object, String> mRecommendProductLoadTask = null;

	/**
	 * ProductList로 image 설정해 주는 Task
	 */
	private void startRecommendProductLoadTask() {
		// After cancel(true) the old task may keep looping, but AsyncTask no longer delivers its
		// progress updates, so only the new task sets images.
		if (mRecommendProductLoadTask != null) {
			mRecommendProductLoadTask.cancel(true);
			mRecommendProductLoadTask = null;
		}
		Log.v("PR", "startRecommend, mRecommendProductLoadTask : " + mRecommendProductLoadTask);
		mRecommendProductLoadTask = new AsyncTask<String, Object, String>() {

			private ProgressDialog mProgress = null;

			String productRootPath = null;

			@Override
			protected void onPreExecute() {
				Log.v("PR", "onPre");
				// The product root folder is created on the main thread before the background loop
				// reads files under it.
				productRootPath = getProductRootPath();
				if (!new File(productRootPath).exists()) {
					new File(productRootPath).mkdirs();
				}
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				ProductInfo info = mProductList.get(0);
				ImageView firstView = (ImageView) findViewById(info.getImageResourceId(SettingActivity.this));

				// Each entry is resolved to a view and an image; an exception for one entry is
				// logged and the loop moves on to the next.
				for (int i = 0; i < mProductList.size(); i++) {
					try {
						info = mProductList.get(i);
						int resId = info.getImageResourceId(SettingActivity.this);
						Log.v("PR", "resId : " + resId);
						// getImageResourceId returns -1 when the group, mode or level has no name
						// and 0 when no resource has the built name; such entries are skipped.
						if (resId <= 0) {
							try {
								Thread.sleep(1);
							}
							catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
						ImageView view = (ImageView) findViewById(resId);
						String imageName = info.getImageFileName(SettingActivity.this);
						// The file path combines the renamed file name with the current product
						// root.
						String productImagePath = Utils.getRecommendProductFilePath(getProductRootPath(), imageName);
						File file = new File(productImagePath);
						Bitmap bitmap = null;
						Log.v("PR", "file : " + productImagePath);
						// Image sources in order: a .thumb file next to the image, else the full
						// image scaled down and saved as .thumb for later visits, else the bundled
						// setting_product drawable when no image file exists.
						if (file.exists()) {
							File thumb = new File(productImagePath + ".thumb");
							if (thumb.exists()) {
								bitmap = Utils.decodeFile(thumb.toString());

								Log.v("PA", "load thumb");
							} else {
								// Width falls back from the laid-out width to an unconstrained
								// measure and then to a fixed 233 pixels.
								int width = view.getWidth();
								if (width == 0) {
									view.measure(0, 0);
									width = view.getMeasuredWidth();
								}
								if (width == 0) {
									width = 233;
								}
								Log.v("WIDH", "width : " + width);
								if (width > 0) {
									// 메모리 줄이기위해 bitmap Option설정
									BitmapFactory.Options options = new BitmapFactory.Options();
									// The first decode reads only the image size into options,
									// without building a bitmap.
									options.inJustDecodeBounds = true;
									Utils.decodeFile(productImagePath, options);
									BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
									// The sample size is image width over view width, so 1400 /
									// 233 gives 6, which BitmapFactory rounds down to the power of
									// two 4; a narrower image gives 0, which BitmapFactory treats
									// as 1.
									sampleOptions.inSampleSize = options.outWidth / width;
									Bitmap b = Utils.decodeFile(productImagePath, sampleOptions);

									// 변환된 bitmap을 파일로 저장
									try (FileOutputStream fos = new FileOutputStream(productImagePath + ".thumb")) {
										// The thumbnail is written as JPEG at quality 100; the
										// try-with-resources block closes the stream even when
										// compress or flush throws.
										b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
										// thumb파일 저장
										fos.flush();
									}
									bitmap = b;
								} else {
									bitmap = Utils.decodeFile(productImagePath);
								}
							}
						} else {
							// No image file yet for this slot, so the bundled placeholder is
							// shown.
							bitmap = Utils.decodeResource(getResources(), R.drawable.setting_product);
						}

						// 결과 값 도출
						publishProgress(view, bitmap, mProductList.size(), i);
						try {
							Thread.sleep(1);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					catch (Exception e) {
						Log.e("PR", e.toString(), e);
					}
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				// Values arrive in the order publishProgress sent them: view, bitmap, list size
				// and index.
				ImageView view = (ImageView) values[0];
				view.setImageBitmap((Bitmap) values[1]);
				int total = (Integer) values[2];
				int index = (Integer) values[3];

			}

			@Override
			protected void onPostExecute(String result) {
				if (mProgress != null) {
					mProgress.dismiss();
				}
				mProgress = null;
			}
		};
		mRecommendProductLoadTask.execute();
	}

	/**
	 * Load Device Activation Setting
	 */
	private void loadDeviceActivationSetting() {
		// Acts only while the activation panel is visible: it rebuilds the device rows, resets the
		// delete button and shows the saved auto-download flag, which defaults to true.
		if (mDeviceActivation != null && mDeviceActivation.isShown()) {

			updateDeviceList();

			// 장치삭제 버튼 비활성화로 초기화
			View deleteButton = mDeviceActivation.findViewById(R.id.setting_delete);
			deleteButton.setEnabled(false);
			// The checkbox listener in updateDeviceList enables this button again once any row is
			// checked.
			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog dialog = new AlertDialog.Builder(getActivity())
							.setMessage(R.string.JPMDeleteDeviceMessage)
							.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Rows are walked from the end and matched to getDeviceList by
									// index, which holds only while that list is unchanged since
									// updateDeviceList built the rows.
									if (mDeviceInfoViewArray != null) {
										ArrayList<DeviceInfo> infos = getDeviceList();
										ArrayList<DeviceInfo> remove = new ArrayList<DeviceInfo>();
										DeviceInfo currentDeviceInfo = LitePreference.getCurrentDevice(getActivity());
										for (int i = mDeviceInfoViewArray.length - 1; i >= 0; i--) {
											CheckBox checkBox = (CheckBox) mDeviceInfoViewArray[i].findViewById(R.id.check);
											if (checkBox.isChecked()) {
												DeviceInfo deviceInfo = infos.get(i);
												remove.add(deviceInfo);
												// Deleting the stored current device also clears the
												// current and previous device entries in
												// LitePreference.
												if (currentDeviceInfo != null && currentDeviceInfo.getOrgSerialNumber().equals(deviceInfo.getOrgSerialNumber())) {
													LitePreference.setCurrentDevice(getActivity(), null);
													LitePreference.setPrevDevice(getActivity(), null);
													currentDeviceInfo = null;
												}
											}
										}
										// The product image folder of each removed device, found
										// by its original serial number, is deleted if it exists.
										for (DeviceInfo d : remove) {
											String orgSerialNumber = d.getOrgSerialNumber();
											String path = getProductRootPath(orgSerialNumber);
											File file = new File(path);
											if (file.exists()) {
												ZipUtils.deleteFolder(path);
											}
										}
										infos.removeAll(remove);
										// The pruned list replaces the saved device list.
										LitePreference.setDeviceInfoList(SettingActivity.this, infos);

										Log.v("DELE", "infos : " + infos);
										// With no devices left, running type becomes 3, the
										// settings icon switches to its inactive image and the
										// same three entries are disabled as in onCreate.
										if (infos.size() == 0) {
											setRunningType(3);
											ImageView settingIcon = (ImageView) findViewById(R.id.main_menu_settings).findViewById(R.id.main_menu_setting_icon);
											settingIcon.setImageResource(R.drawable.main_navi_settings_selected_inactive);

											findViewById(R.id.setting_general).setEnabled(false);
											findViewById(R.id.setting_analysis).setEnabled(false);
											findViewById(R.id.setting_product).setEnabled(false);
										}
										// The product entry is disabled after any deletion, then
										// updateDeviceList inside the reload applies its own rule
										// to the remaining current device.
										findViewById(R.id.setting_product).setEnabled(false);
										// Calls itself to rebuild the rows and reset the delete
										// button; the panel is still visible, so its isShown check
										// passes.
										loadDeviceActivationSetting();
									}
								}

							}).setNegativeButton(R.string.Cancel, null).create();
					AramDialog.getInstance().showDialog(dialog);
				}

			});
			toggleAutoDownload(LitePreference.getBoolean(this, "AUTO_DOWNLOAD", true));
		}
	}

	private void loadColorFilter() {
		if (mColorFilter == null) {
			return;
		}
		// The saved value is a view id, default color_filter_none, so each row compares its own id
		// with it directly.
		int savedColorFilter = LitePreference.getInt(this, "COLOR_FILTER", R.id.color_filter_none);
		int[] colorFilters = new int[] { R.id.color_filter_none, R.id.color_filter_red, R.id.color_filter_green, R.id.color_filter_blue, R.id.color_filter_red_greeen, R.id.color_filter_red_blue,
				R.id.color_filter_green_blue };

		for (int colorFilter : colorFilters) {
			View view = mColorFilter.findViewById(colorFilter);
			View checkedIcon = view.findViewById(R.id.color_filter_checked_icon);
			TextView tvName = (TextView) view.findViewById(R.id.color_filter_name);
			// The chosen row shows its check icon with the accent colour of running type 1 (hair)
			// or of any other type (skin); all other rows hide the icon and use white text.
			if (savedColorFilter == colorFilter) {
				checkedIcon.setVisibility(View.VISIBLE);
				tvName.setTextColor(getResources().getColor(getRunningType(this) == 1 ? R.color.color_hair : R.color.color_skin));
			} else {
				checkedIcon.setVisibility(View.GONE);
				tvName.setTextColor(Color.WHITE);
			}
		}
	}

	/**
	 * Stores the clicked row's view id, redraws the check marks and then applies the filter, so
	 * the row views must carry the ids listed in loadColorFilter.
	 */
	public void onColorFilterClick(View view) {
		int colorFilter = view.getId();
		LitePreference.setInt(this, "COLOR_FILTER", colorFilter);

		loadColorFilter();
		applyColorFilter();
	}

	/**
	 * The tint of each colour filter entry; none is transparent.
	 */
	static int getColorFilterColor(int colorFilter) {
		int color = Color.TRANSPARENT;
		switch (colorFilter) {
		case R.id.color_filter_green:
			// Alpha 10 of 255 is about 4% opacity, so every tint is faint; combined entries set
			// two full channels, so red and green give yellow.
			color = Color.argb(10, 0, 255, 0);
			break;
		case R.id.color_filter_blue:
			color = Color.argb(10, 0, 0, 255);
			break;
		case R.id.color_filter_red:
			color = Color.argb(10, 255, 0, 0);
			break;
		case R.id.color_filter_red_greeen:
			color = Color.argb(10, 255, 255, 0);
			break;
		case R.id.color_filter_red_blue:
			color = Color.argb(10, 255, 0, 255);
			break;
		case R.id.color_filter_green_blue:
			color = Color.argb(10, 0, 255, 255);
			break;
		}
		return color;
	}

	/**
	 * Update Device List
	 */
	private void updateDeviceList() {
		// Clears and rebuilds one row per saved device, keeping mDeviceInfoViewArray in the order
		// of getDeviceList.
		ViewGroup deviceListLayout = (ViewGroup) findViewById(R.id.layout_device_list);
		deviceListLayout.removeAllViews();

		mDeviceInfoViewArray = new View[getDeviceList().size()];
		LayoutInflater inflater = getLayoutInflater();
		DeviceInfo currentInfo = LitePreference.getCurrentDevice(this);

		ArrayList<DeviceInfo> array = getDeviceList();
		Log.v("DEV", "array : " + array);
		for (int i = 0; i < array.size(); i++) {
			DeviceInfo info = array.get(i);
			mDeviceInfoViewArray[i] = inflater.inflate(R.layout.setting_device_item, null);
			CheckBox checkBox = (CheckBox) mDeviceInfoViewArray[i].findViewById(R.id.check);

			// The current device's checkbox is disabled while connected by Wi-Fi or USB, so that
			// device cannot be checked for deletion; when not connected it is enabled with the
			// normal drawable.
			if (currentInfo != null && currentInfo.getOrgSerialNumber().equals(info.getOrgSerialNumber())) {
				CONNECTION_STATE state = LiteCamera.getConnectionState();
				if (state == CONNECTION_STATE.CONNECTION_STATE_WIFI || state == CONNECTION_STATE.CONNECTION_STATE_USB) {
					checkBox.setEnabled(false);
					checkBox.setButtonDrawable(R.drawable.check_off_pressed);
				} else {
					checkBox.setEnabled(true);
					checkBox.setButtonDrawable(R.drawable.btn_checkbox);
				}
				// currentInfo is replaced by the list's own entry, so the checks after the loop
				// read that entry's certification state.
				currentInfo = info;
			}
			// Any change rescans every row and enables the delete button only when at least one
			// box is checked.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					buttonView.playSoundEffect(SoundEffectConstants.CLICK);
					boolean enabled = false;
					for (int i = mDeviceInfoViewArray.length - 1; i >= 0; i--) {
						CheckBox checkBox = (CheckBox) mDeviceInfoViewArray[i].findViewById(R.id.check);
						if (checkBox.isChecked()) {
							enabled = true;
							break;
						}
					}
					mDeviceActivation.findViewById(R.id.setting_delete).setEnabled(enabled);
				}

			});
			TextView title = (TextView) mDeviceInfoViewArray[i].findViewById(R.id.txt_title);
			TextView description = (TextView) mDeviceInfoViewArray[i].findViewById(R.id.txt_description);
			TextView action = (TextView) mDeviceInfoViewArray[i].findViewById(R.id.btn_action);
			// Unknown devices show their serial number with a disabled action; known devices show
			// product-model(serial) with an action button.
			if (info.isUnknownDevice()) {
				title.setText(getResources().getString(R.string.UnknownDevice) + "(" + info.getOrgSerialNumber() + ")");
				action.setTag(i);
				action.setEnabled(false);
			} else {
				title.setText(info.getProduct() + "-" + info.getModel() + "(" + info.getOrgSerialNumber() + ")");

				action.setEnabled(true);
				action.setTag(i);
				action.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The index comes from the tag at click time and is looked up in a fresh
						// device list; state 1 offers a product download after confirmation, while
						// any other state starts certification.
						final int index = (Integer) v.getTag();
						if (getDeviceList().get(index).getCertificationState() != 1) {
							doCertification(new Integer[] { index });
						} else {
							Utils.showYesNoDialog(SettingActivity.this, getString(R.string.JPMRecommendProductDownPopupMesssage), getString(R.string.OK), getString(R.string.Cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The bounds check guards against a device list that
											// shrank before the dialog was confirmed.
											if (index >= 0 && index < getDeviceList().size()) {
												doProductDownload(new Integer[] { index });
											}
										}

									}, null);
						}
					}

				});
			}
			StringBuilder sb = new StringBuilder();
			// State 1 reads as certified with a download action; 0 reads as uncertified with the
			// action enabled, and any other value reads as uncertified with the action enabled
			// only for known devices.
			switch (info.getCertificationState()) {
			case 1:
				sb.append(getString(R.string.AuthDone));
				action.setText(R.string.JPMRecommendProductDownload);
				break;
			case 0:
				sb.append(getString(R.string.AuthUndone));
				action.setEnabled(true);
				action.setText(R.string.GetAuth);
				break;
			default:
				sb.append(getString(R.string.AuthUndone));
				if (info.isUnknownDevice()) {
					action.setEnabled(false);
				} else {
					action.setEnabled(true);
				}
				action.setText(R.string.GetAuth);
				break;
			}
			// The current device's description gains a suffix, current while connected by Wi-Fi or
			// USB and last otherwise, and its texts are white; other rows use grey 204.
			if (currentInfo != null && currentInfo.getOrgSerialNumber().equals(info.getOrgSerialNumber())) {
				CONNECTION_STATE state = LiteCamera.getConnectionState();
				if (state == CONNECTION_STATE.CONNECTION_STATE_WIFI || state == CONNECTION_STATE.CONNECTION_STATE_USB) {
					sb.append(" / " + getString(R.string.CurrentConnectDevice));
				} else {
					sb.append(" / " + getString(R.string.LastConnectDevice));
				}
				title.setTextColor(Color.rgb(255, 255, 255));
				description.setTextColor(Color.rgb(255, 255, 255));
			} else {
				title.setTextColor(Color.rgb(204, 204, 204));
				description.setTextColor(Color.rgb(204, 204, 204));
			}
			description.setText(sb.toString());

			deviceListLayout.addView(mDeviceInfoViewArray[i]);
		}
		// Same product-entry rule as onCreate, now using the list's own copy of the current
		// device.
		if (currentInfo != null) {
			if (currentInfo.getCertificationState() != 1) {
				findViewById(R.id.setting_product).setEnabled(currentInfo.isUnknownDevice());
			} else {
				findViewById(R.id.setting_product).setEnabled(true);
			}
		}
	}

	/**
	 * Load Analysis Setting
	 */
	private void loadAnalysisSetting() {
		if (mAnalysis != null && mAnalysis.isShown()) {
			int checkBoxDrawable = R.drawable.btn_checkbox;
			int radioDrawable = R.drawable.btn_radio;

			// Running type 1 swaps in the hair variants of the checkbox and radio drawables.
			if (getRunningType(this) == 1) {
				checkBoxDrawable = R.drawable.btn_checkbox_hair;
				radioDrawable = R.drawable.btn_radio_hair;
			}
			// Both skin type sections are hidden first; only the Fitzpatrick section is shown
			// again below.
			findViewById(R.id.skin_type_old_type).setVisibility(View.GONE);
			findViewById(R.id.skin_type_fitzpatrick).setVisibility(View.GONE);

			int skinType = Define.getDefaultSkinType(this);
			toggleSkinType(skinType);
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.skin_type_fitzpatrick_group);
			if (radioGroup != null) {
				for (int i = 0; i < radioGroup.getChildCount(); i++) {
					RadioButton view = (RadioButton) radioGroup.getChildAt(i);
					view.setButtonDrawable(radioDrawable);
				}
			}
			View radio = null;
			// Skin type 0 and 2 pick the first and third buttons; every other value, including 1,
			// picks the second.
			switch (skinType) {
			case 0:
				radio = findViewById(R.id.skin_type_fitzpatrick_1);
				break;
			default:
				radio = findViewById(R.id.skin_type_fitzpatrick_2);
				break;
			case 2:
				radio = findViewById(R.id.skin_type_fitzpatrick_3);
				break;
			}

			// The button is checked before the listener below is attached, so restoring the screen
			// does not write SKIN_TYPE back.
			onFitpatrickClick(radio);
			findViewById(R.id.skin_type_fitzpatrick).setVisibility(View.VISIBLE);
			RadioGroup group = (RadioGroup) findViewById(R.id.skin_type_fitzpatrick_group);
			// Each checked button saves skin type 0, 1 or 2.
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.skin_type_fitzpatrick_1:
						toggleSkinType(0, true);
						break;
					case R.id.skin_type_fitzpatrick_2:
						toggleSkinType(1, true);
						break;
					case R.id.skin_type_fitzpatrick_3:
						toggleSkinType(2, true);
						break;
					}
				}
			});

			// Each analysis checkbox gets its group row index as tag and its saved state;
			// mAnalysisListener uses that tag and the checkbox's position in the row to find its
			// preference slot.
			for (int grp = 0; grp < mAnalysisMenus.length; grp++) {
				for (int i = 0; i < mAnalysisMenus[grp].length; i++) {
					CheckBox checkBox = (CheckBox) mAnalysis.findViewById(mAnalysisMenus[grp][i]);
					checkBox.setButtonDrawable(checkBoxDrawable);
					checkBox.setTag(grp);
					checkBox.setChecked(LitePreference.getUseAnalysis(this, grp, i));
					checkBox.setOnCheckedChangeListener(mAnalysisListener);
				}
			}
			RadioGroup analysisGroup = (RadioGroup) mAnalysis.findViewById(R.id.group_analysis_mode);

			((RadioButton) analysisGroup.findViewById(R.id.radio_algorithm)).setButtonDrawable(radioDrawable);
			((RadioButton) analysisGroup.findViewById(R.id.radio_compare)).setButtonDrawable(radioDrawable);

			// USE_ALGORITHM defaults to false, which selects the compare option.
			if (LitePreference.getBoolean(SettingActivity.this, "USE_ALGORITHM", false)) {
				analysisGroup.check(R.id.radio_algorithm);
			} else {
				analysisGroup.check(R.id.radio_compare);
			}
			analysisGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					group.playSoundEffect(SoundEffectConstants.CLICK);
					switch (checkedId) {
					case R.id.radio_algorithm:
						LitePreference.setBoolean(SettingActivity.this, "USE_ALGORITHM", true);
						break;
					case R.id.radio_compare:
						LitePreference.setBoolean(SettingActivity.this, "USE_ALGORITHM", false);
						break;
					}
				}

			});
			// Auto analysis defaults to off; the display is refreshed without saving.
			toggleAutoAnalysis(LitePreference.getBoolean(this, "USE_AUTO_ANALYSIS", false));

			DeviceInfo currentDeviceInfo = LitePreference.getCurrentDevice(this);
			// With a current device stored, the skin analysis block is hidden and the hair2 block
			// shown.
			if (currentDeviceInfo != null) {
				View analysisSetting = mAnalysis.findViewById(R.id.analysis_setting_skin);
				View analysisHair = mAnalysis.findViewById(R.id.analysis_setting_hair2);
				analysisSetting.setVisibility(View.GONE);
				analysisHair.setVisibility(View.VISIBLE);
			}
		}
	}

	private void toggleSkinType(int skinType) {
		toggleSkinType(skinType, false);
	}

	/**
	 * Writes SKIN_TYPE only when asked to; the shown choice comes from the radio buttons
	 * themselves.
	 */
	private void toggleSkinType(int skinType, boolean saveToLitePreference) {
		if (saveToLitePreference) {
			LitePreference.setInt(this, "SKIN_TYPE", skinType);
		}
	}

	private void toggleAutoAnalysis(boolean isChecked) {
		toggleAutoAnalysis(isChecked, false);
	}

	/**
	 * 자동분석 사용설정
	 * 
	 * @param isChecked
	 */
	private void toggleAutoAnalysis(boolean isChecked, boolean saveToLitePreference) {
		// Saves only when called from a click; either way it repaints the on and off labels, white
		// for the active one and grey 204 for the other, and sets the toggle background to left-on
		// or right-on.
		if (saveToLitePreference) {
			LitePreference.setBoolean(this, "USE_AUTO_ANALYSIS", isChecked);
		}
		int runningType = getRunningType(this);

		View toggle = mAnalysis.findViewById(R.id.toggle_auto_analysis);
		toggle.setBackgroundResource(R.drawable.toggle_left_on_skin);
		TextView on = (TextView) mAnalysis.findViewById(R.id.setting_auto_on);
		TextView off = (TextView) mAnalysis.findViewById(R.id.setting_auto_off);
		if (isChecked) {
			on.setTextColor(Color.rgb(255, 255, 255));
			off.setTextColor(Color.rgb(204, 204, 204));

			toggle.setBackgroundResource(R.drawable.toggle_left_on_skin);
		} else {
			on.setTextColor(Color.rgb(204, 204, 204));
			off.setTextColor(Color.rgb(255, 255, 255));

			toggle.setBackgroundResource(R.drawable.toggle_right_on_skin);
		}
	}

	private void toggleAutoDownload(boolean isChecked) {
		toggleAutoDownload(isChecked, false);
	}

	/**
	 * 자동다운로드 사용설정
	 * 
	 * @param isChecked
	 */
	private void toggleAutoDownload(boolean isChecked, boolean saveToLitePreference) {
		// Same pattern as toggleAutoAnalysis, for the AUTO_DOWNLOAD flag in the activation panel.
		if (saveToLitePreference) {
			LitePreference.setBoolean(this, "AUTO_DOWNLOAD", isChecked);
		}
		int runningType = getRunningType(this);

		View toggle = mDeviceActivation.findViewById(R.id.toggle_auto_download);
		toggle.setBackgroundResource(R.drawable.toggle_left_on_skin);
		TextView on = (TextView) mDeviceActivation.findViewById(R.id.setting_auto_download_on);
		TextView off = (TextView) mDeviceActivation.findViewById(R.id.setting_auto_download_off);
		if (isChecked) {
			on.setTextColor(Color.rgb(255, 255, 255));
			off.setTextColor(Color.rgb(204, 204, 204));

			toggle.setBackgroundResource(R.drawable.toggle_left_on_skin);
		} else {
			on.setTextColor(Color.rgb(204, 204, 204));
			off.setTextColor(Color.rgb(255, 255, 255));

			toggle.setBackgroundResource(R.drawable.toggle_right_on_skin);
		}
	}

	/**
	 * About 설정값 불러오기
	 */
	private void loadAboutSetting() {
		// Resets the update button text, shows the package version and binds the auto-update
		// checkbox, default true, whose clicks save at once.
		if (mAbout != null && mAbout.isShown()) {
			TextView checkUpdateView = (TextView) mAbout.findViewById(R.id.setting_check_update);
			if (checkUpdateView != null) {
				checkUpdateView.setText(getString(R.string.CheckUpdates));
			}
			TextView version = (TextView) mAbout.findViewById(R.id.txt_version);
			if (version != null) {
				try {
					// This V-prefixed text is replaced at the end by updateVersion with
					// getApplicationVersionString.
					version.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
				}
				catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			int drawable = R.drawable.btn_checkbox;
			int runningType = getRunningType(this);
			// Checkbox drawable: hair style for running type 1, inactive for 3, the default
			// otherwise.
			switch (runningType) {
			case 1:
				drawable = R.drawable.btn_checkbox_hair;
				break;
			case 3:
				drawable = R.drawable.btn_checkbox_inactive;
				break;
			}
			CheckBox autoUpdate = (CheckBox) mAbout.findViewById(R.id.check_automatic_update);
			autoUpdate.setButtonDrawable(drawable);
			autoUpdate.setChecked(LitePreference.getBoolean(this, "AUTO_UPDATE", true));

			autoUpdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;
					LitePreference.setBoolean(SettingActivity.this, "AUTO_UPDATE", checkBox.isChecked());
				}

			});
			TextView infoView = (TextView) mAbout.findViewById(R.id.txt_version_info);
			if (infoView != null) {
				infoView.setText("");
			}
			updateVersion();
		}
	}

	/**
	 * 설정값 불러오기
	 */
	private void loadGeneralSetting() {
		if (mGeneral == null) {
			return;
		}
		// Asks the camera for poweroff_timer; the listener from setListener handles the reply and
		// enables the sleep timer row.
		LiteCamera camera = CameraData.getInstance().getCameraInstance();
		if (camera != null) {
			camera.doGetVar("poweroff_timer");
		}

		// After a language change the general panel is made visible directly.
		if (getIntent().getBooleanExtra("IS_RELOAD_FROM_LANGUAGE", false)) {
			mGeneral.setVisibility(View.VISIBLE);
		}
		// LANGUAGE
		// ------------------------------------------------------------------------
		int arrowDrawable = R.drawable.dropdown_arrow_skin;
		if (getRunningType(this) == 1) {
			arrowDrawable = R.drawable.dropdown_arrow_hair;
		}

		int[] arrowDrawables = { R.id.img_dropdown_language, R.id.img_dropdown_device_sleep_timer };
		for (int iv : arrowDrawables) {
			((ImageView) mGeneral.findViewById(iv)).setImageResource(arrowDrawable);
		}
		// The two background thumbnails carry tag 0 or 1, the index used for
		// LitePreference.getBackground and for choosing the picker request code.
		View bgSkin = mGeneral.findViewById(R.id.img_background_skin);
		if (bgSkin != null) {
			bgSkin.setTag(0);
			bgSkin.setOnClickListener(mBgClickListener);
			bgSkin.setOnLongClickListener(mBgLongClickListener);
		}
		View bgHair = mGeneral.findViewById(R.id.img_background_hair202);
		if (bgHair != null) {
			bgHair.setTag(1);
			bgHair.setOnClickListener(mBgClickListener);
			bgHair.setOnLongClickListener(mBgLongClickListener);
		}
		// With a current device stored, only the hair2 background block is shown.
		DeviceInfo currentDeviceInfo = LitePreference.getCurrentDevice(this);
		if (currentDeviceInfo != null) {
			View bgSubSkin = mGeneral.findViewById(R.id.layout_skin_bg);
			View bgSubHair = mGeneral.findViewById(R.id.layout_hair2_bg);
			if (bgSubSkin != null) {
				bgSubSkin.setVisibility(View.GONE);
			}
			if (bgSubHair != null) {
				bgSubHair.setVisibility(View.VISIBLE);
			}
		}
		updateRotateSetting();

		updateLanguageSetting();
		// ------------------------------------------------------------------------

		// DEVICE_SLEEP
		// ------------------------------------------------------------------------
		updateDeviceSleepTimeSetting();
		// ------------------------------------------------------------------------

		// 홈 화면 배경 설정 불러오기
		// ------------------------------------------------------------------------
		updateHomeWindowBackgroundSetting(R.id.img_background_skin);
		updateHomeWindowBackgroundSetting(R.id.img_background_hair202);
		// ------------------------------------------------------------------------
	}

	/**
	 * Stores 2 when locked and 1 otherwise under ROTATE, fixes portrait on phones and landscape
	 * elsewhere, then returns home with GENERAL_SETTING set.
	 */
	private void doRotate(boolean isLock) {
		SharedPreferences.Editor editor = getSharedPreferences("ROTATE", Context.MODE_PRIVATE).edit();
		editor.putInt("ROTATE", isLock ? 2 : 1);
		// commit writes synchronously, so the value is stored before the orientation changes.
		editor.commit();

		if (isPhone()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		onMainMenuClick(findViewById(R.id.main_menu_home), new Intent().putExtra("GENERAL_SETTING", true));
	}

	private void updateRotateSetting() {
		isPhone();
	}

	private void updateLanguageSetting() {
		// The saved index, default 0, is used directly as a position in mLanguageSets.
		int languageIndex = LitePreference.getInt(this, "LANGUAGE", 0);
		TextView language = (TextView) mGeneral.findViewById(R.id.setting_language);
		language.setText(mLanguageSets.get(languageIndex).getResId());
	}

	/**
	 * Shows the cached value, default 20: 0 reads always on, below 60 reads in minutes, otherwise
	 * whole hours by integer division, so 90 shows 1 Hour and 120 shows 2 Hours. The row stays
	 * disabled until the camera's reply enables it.
	 */
	private void updateDeviceSleepTimeSetting() {
		int deviceSleep = LitePreference.getInt(this, "DEVICE_SLEEP", 20);
		TextView actionDeviceSleep = (TextView) mGeneral.findViewById(R.id.setting_device_sleep_timer);
		if (deviceSleep == 0) {
			actionDeviceSleep.setText(getString(R.string.AlwaysOn));
		} else if (deviceSleep < 60) {
			actionDeviceSleep.setText(deviceSleep + " " + getString(R.string.Minutes));
		} else {
			int h = deviceSleep / 60;
			if (h == 1) {
				actionDeviceSleep.setText(h + " " + getString(R.string.Hour));
			} else {
				actionDeviceSleep.setText(h + " " + getString(R.string.Hours));
			}
		}
		actionDeviceSleep.setEnabled(false);
		actionDeviceSleep.setClickable(false);
	}

	/**
	 * Shows the saved background for skin (index 0) or hair202 (index 1) as a bitmap from its
	 * stored URI string, or home_logo when none is saved; other view ids and a missing view are
	 * ignored.
	 */
	private void updateHomeWindowBackgroundSetting(int imgViewId) {
		String background = null;
		ImageView imgView = (ImageView) mGeneral.findViewById(imgViewId);
		if (imgView == null) {
			return;
		}
		Log.v("LO", "imgViewId : " + imgViewId);
		int id = R.drawable.home_logo;
		switch (imgViewId) {
		case R.id.img_background_skin:
			background = LitePreference.getBackground(this, 0);
			break;
		case R.id.img_background_hair202:
			background = LitePreference.getBackground(this, 1);
			break;
		default:
			return;
		}
		if (background == null) {
			Log.i("TEST", "image file is null -> load default images");

			switch (imgViewId) {
			case R.id.img_background_skin:
				background = LitePreference.getBackground(this, 0);
				id = R.drawable.home_logo;
				isPhone();
				imgView.setImageResource(id);
				break;
			case R.id.img_background_hair202:
				background = LitePreference.getBackground(this, 1);
				id = R.drawable.home_logo;
				isPhone();
				imgView.setImageResource(id);
				break;
			default:
				return;
			}
		} else {
			imgView.setImageBitmap(getBitmapFromUri(background));
		}
	}

	/**
	 * Show Setting
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Installing the listener on every resume routes camera callbacks to this screen while it
		// is in front.
		setListener();
		// GENERAL_SETTING or a language reload opens the general panel; otherwise non-phone
		// layouts open activation for running type 3 and general for any other type, and phones
		// open no panel.
		boolean general = getIntent().getBooleanExtra("GENERAL_SETTING", false);
		if (general || getIntent().getBooleanExtra("IS_RELOAD_FROM_LANGUAGE", false)) {
			onClick(findViewById(R.id.setting_general));
		} else if (!isPhone()) {
			if (getRunningType(this) == 3) {
				onClick(findViewById(R.id.setting_device_activation));
			} else {
				onClick(findViewById(R.id.setting_general));
			}
		}
	}

	/**
	 * Copies the whole source with FileChannel.transferTo from offset 0; the destination is
	 * created or truncated, and both channels are closed even when the copy throws.
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException {
		FileChannel source = null;
		FileChannel destination = null;
		try {
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(destFile).getChannel();
			source.transferTo(0, source.size(), destination);
		}
		catch (IOException ioe) {
			throw ioe;
		}
		finally {
			if (source != null) {
				source.close();
			}
			if (destination != null) {
				destination.close();
			}
		}
	}

	/**
	 * View id of the product slot waiting for a picked image under request code 0; set back to -1
	 * after every result.
	 */
	private int mLastProduct = -1;

	/**
	 * The tag set in loadRecommendProductSetting indexes mProductList; the popup is filled with
	 * the full-size image and shown only when that product's image file exists, otherwise the
	 * click does nothing.
	 */
	public void onProductClick(View v) {
		Log.v("PR", "view : " + v);

		ProductInfo info = mProductList.get((Integer) v.getTag());
		String productImagePath = Utils.getRecommendProductFilePath(getProductRootPath(), info.getImageFileName(this));
		File file = new File(productImagePath);
		if (file.exists()) {
			View popup = mProduct.findViewById(R.id.layout_popup);
			if (popup != null) {
				View closeBtn = popup.findViewById(R.id.btn_close);
				if (closeBtn != null) {
					// The close listener is set again on each open and only hides the popup.
					closeBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							View popup = mProduct.findViewById(R.id.layout_popup);
							if (popup != null) {
								popup.setVisibility(View.GONE);
							}
						}

					});
				}
				ImageView popupView = (ImageView) popup.findViewById(R.id.image);
				if (popupView != null) {
					if (productImagePath != null) {
						Bitmap decodeFile = BitmapFactory.decodeFile(productImagePath);
						popupView.setImageBitmap(decodeFile);
					}
				}
				popup.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; mLastProduct is cleared at the end for every result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 0 replaces a product image: the slot is found by matching mLastProduct with
			// each entry's view id, the picked file is copied over the product file and a
			// thumbnail is written as in the load task.
			case 0:
				Uri uri = data.getData();
				if (uri != null) {
					ProductInfo info = null;
					for (int i = 0; i < mProductList.size(); i++) {
						ProductInfo temp = mProductList.get(i);
						int id = temp.getImageResourceId(this);
						if (id == mLastProduct) {
							info = temp;
							break;
						}
					}
					int productViewId = mLastProduct;
					String fileName = info.getImageFileName(this);
					String productImagePath = Utils.getRecommendProductFilePath(getProductRootPath(), fileName);
					File file = new File(productImagePath);
					try {
						// The only projected column is DATA, the file's path on storage, read from
						// the first row and copied over the product file.
						Cursor c = MediaStore.Images.Media.query(getContentResolver(), uri, new String[] { MediaStore.Images.Media.DATA });

						if (c != null) {
							try {
								c.moveToFirst();
								String absPath = c.getString(0);
								copyFile(new File(absPath), file);
							}
							finally {
								c.close();
							}
						}
						ImageView view = (ImageView) findViewById(productViewId);
						if (file.exists()) {
							int width = view.getWidth();
							if (width == 0) {
								view.measure(0, 0);
								width = view.getMeasuredWidth();
							}
							if (width == 0) {
								width = 233;
							}
							Log.v("WIDH", "width : " + width);
							if (width > 0) {
								// 메모리 줄이기위해 bitmap Option설정
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								Utils.decodeFile(productImagePath, options);
								BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
								// Same sampling as in the load task, e.g. a 1400-pixel image in a
								// 233-pixel view gives 6, decoded at 4.
								sampleOptions.inSampleSize = options.outWidth / width;
								Bitmap b = Utils.decodeFile(productImagePath, sampleOptions);

								// 변환된 bitmap을 파일로 저장
								try (FileOutputStream fos = new FileOutputStream(productImagePath + ".thumb")) {
									b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
									// thumb파일 저장
									fos.flush();
								}

								view.setImageBitmap(b);
							} else {
								view.setImageBitmap(Utils.decodeFile(productImagePath));
							}
						} else {
							view.setImageResource(R.drawable.setting_product);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// FileManager resolves the chosen file's path, its SQLite user version is read, and
			// both are passed to ImportTask.
			case SELECT_IMPORT_DB:
				Uri resultUri = data.getData();
				String path = FileManager.getInstance().getPath(this, resultUri);
				new File(path);
				int version = getVersion(path);
				Log.v("DB", "version : " + version);
				importDatabase(path, version);
				break;
			case SELECT_PHOTO_SKIN:
				// The picked photo is re-encoded under the root folder and its URI saved as the
				// background for index 0; nothing is saved when the copy fails.
				Uri selectedImageUri = copyUriToRoot(data.getData(), "photo_skin");
				if (selectedImageUri != null) {
					LitePreference.setBackground(this, 0, selectedImageUri.toString());
					updateHomeWindowBackgroundSetting(R.id.img_background_skin);
				}
				break;
			case SELECT_PHOTO_HAIR202:
				Uri selectedImageUri204 = copyUriToRoot(data.getData(), "photo_hair2");
				if (selectedImageUri204 != null) {
					LitePreference.setBackground(this, 1, selectedImageUri204.toString());
					updateHomeWindowBackgroundSetting(R.id.img_background_hair202);
				}
				break;
			case SELECT_PHOTO_HAIR203:
				break;
			}
		}
		mLastProduct = -1;
	}

	/**
	 * Returns the database's user version, or -1 on any failure, closing the database in every
	 * case.
	 */
	public int getVersion(String path) {
		SQLiteDatabase db = null;
		try {
			// DB Open하지만, 생성하지는 않음.
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			return db.getVersion();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {

			if (db != null) {
				db.close();
			}
		}
		return -1;
	}

	/**
	 * Decodes the picked image and writes it as JPEG at quality 100 to Define.ROOT_DIR()/fileName,
	 * replacing an earlier copy; returns a content URI from the package's .provider FileProvider
	 * on Android 6 and later and a file URI before that, or null on any exception.
	 */
	private Uri copyUriToRoot(Uri uri, String fileName) {
		Bitmap bitmap = getBitmapFromUri(uri);

		try {
			File root = new File(Define.ROOT_DIR());
			root.mkdirs();

			File destination = new File(root, fileName);
			FileOutputStream fos = new FileOutputStream(destination);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				return FileProvider.getUriForFile(getActivity(), getPackageName() + ".provider", destination);
			}
			return Uri.fromFile(destination);
		}
		catch (Exception e) {
			Log.e("FILE", e.toString(), e);
		}
		return null;
	}

	@Override
	public void onMainClick(View view) {
		// The close button in a panel header hides whichever panel is visible, checked in the same
		// order as onBackPressed; other views go to the base handler.
		if (view.getId() == R.id.btn_close) {
			if (mGeneral.isShown()) {
				showItemView(mGeneral, false, view);
				return;
			} else if (mAnalysis.isShown()) {
				showItemView(mAnalysis, false, view);
				return;
			} else if (mProduct.isShown()) {
				showItemView(mProduct, false, view);
				return;
			} else if (mDeviceActivation.isShown()) {
				showItemView(mDeviceActivation, false, view);

				LinearLayout wifiSearchedList = (LinearLayout) mGeneral.findViewById(R.id.setting_wifi_searched_list);
				wifiSearchedList.removeAllViews();

				return;
			} else if (mAbout.isShown()) {
				showItemView(mAbout, false, view);
				return;
			} else if (mColorFilter.isShown()) {
				showItemView(mColorFilter, false, view);
				return;
			}
		} else {
			super.onMainClick(view);
		}
	}

	private View.OnClickListener mBgClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag set in loadGeneralSetting picks the request code: 1 means hair202, any other
			// value skin.
			final int runningType = (Integer) v.getTag();
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.setType("image/*");
			int requestCode;
			switch (runningType) {
			case 1:
				requestCode = SELECT_PHOTO_HAIR202;
				break;
			default:
				requestCode = SELECT_PHOTO_SKIN;
				break;
			}
			startActivityForResult(intent, requestCode);
		}

	};

	/**
	 * Offers a single delete item only when a background is saved; choosing it clears the saved
	 * URI and redraws the default image. Returning false leaves the long press unconsumed.
	 */
	private android.view.View.OnLongClickListener mBgLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			final int runningType = (Integer) v.getTag();
			String[] items = { getString(R.string.Delete) };
			if (LitePreference.getBackground(SettingActivity.this, runningType) != null) {
				Utils.showSelectDialog(SettingActivity.this, items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						LitePreference.setBackground(SettingActivity.this, runningType, null);
						switch (runningType) {
						case 0:
							updateHomeWindowBackgroundSetting(R.id.img_background_skin);
							break;
						case 1:
							updateHomeWindowBackgroundSetting(R.id.img_background_hair202);
							break;
						}
					}

				});
			}
			return false;
		}

	};

	/**
	 * Routes clicks by view id; a panel entry shows its panel first and then calls the matching
	 * load method, which needs the panel visible.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_skin_type_asian:
			toggleSkinType(Define.getSkinTypeAsian(), true);
			break;
		case R.id.setting_skin_type_european:
			toggleSkinType(Define.getSkinTypeEuropean(), true);
			break;
		// Builds the add-network dialog with SSID, password, a show-password toggle and a security
		// choice; OK stays disabled until WifiWatcher or the security listener finds the inputs
		// complete.
		case R.id.setting_add_wifi:
			final View view = getLayoutInflater().inflate(R.layout.setting_wifi_add_dialog, null);
			final EditText ssid = (EditText) view.findViewById(R.id.setting_wifi_add_ssid);
			final EditText password = (EditText) view.findViewById(R.id.setting_wifi_add_password);
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			final ViewGroup toggle = (ViewGroup) view.findViewById(R.id.setting_wifi_password_toggle_layout);
			toggle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) toggle.findViewById(R.id.setting_wifi_password_toggle);
					if (password.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
						int start = password.getSelectionStart();
						int end = password.getSelectionEnd();
						password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						password.setSelection(start, end);
						checkBox.setChecked(false);
					} else {
						int start = password.getSelectionStart();
						int end = password.getSelectionEnd();
						password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
						password.setSelection(start, end);
						checkBox.setChecked(true);
					}
				}

			});
			// Kept in a field so WifiWatcher and the OK handler read the current security choice.
			mSecurityGroup = (RadioGroup) view.findViewById(R.id.setting_wifi_add_security);
			mSecurityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					group.playSoundEffect(SoundEffectConstants.CLICK);
					Button positive = mWifiInputDialog.getButton(DialogInterface.BUTTON_POSITIVE);
					View passwordView = view.findViewById(R.id.setting_wifi_add_password);
					switch (checkedId) {
					// No security clears and disables the password, so OK needs only an SSID; a
					// secured choice disables OK until the next edit lets WifiWatcher check both
					// fields.
					case R.id.setting_wifi_add_security_none:
						passwordView.setEnabled(false);
						toggle.setEnabled(false);
						((EditText) passwordView).setText("");
						positive.setEnabled(ssid.getText().toString().length() > 0 ? true : false);
						break;
					case R.id.setting_wifi_add_security_wep:
					case R.id.setting_wifi_add_security_wpa:
					case R.id.setting_wifi_add_security_wpa2:
						passwordView.setEnabled(true);
						toggle.setEnabled(true);
						positive.setEnabled(false);
						break;
					}
				}

			});
			mWifiInputDialog = new AlertDialog.Builder(this)
					.setView(view)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							ApInfo info = new ApInfo();
							info.setSsid(ssid.getText().toString());
							// The radio choice becomes none, wep, psk or psk2, the same values
							// parseApList assigns from a scan.
							switch (mSecurityGroup.getCheckedRadioButtonId()) {
							case R.id.setting_wifi_add_security_none:
								info.setEncryption("none");
								break;
							case R.id.setting_wifi_add_security_wep:
								info.setEncryption("wep");
								break;
							case R.id.setting_wifi_add_security_wpa:
								info.setEncryption("psk");
								break;
							case R.id.setting_wifi_add_security_wpa2:
								info.setEncryption("psk2");
								break;
							}
							String pass = password.getText().toString();
							// An empty password is sent as 1, as an open network picked from the
							// scan list also sends.
							showWifiConfirmDialog(info, TextUtils.isEmpty(pass) ? "1" : pass);
						}

					}).setNegativeButton(R.string.Cancel, null).create();
			ssid.addTextChangedListener(new WifiWatcher());
			password.addTextChangedListener(new WifiWatcher());
			AramDialog.getInstance().showDialog(mWifiInputDialog);
			// The button exists only once the dialog is shown, so it is disabled after showDialog.
			mWifiInputDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			break;
		case R.id.setting_search_wifi:
			// Starts a scan: marks a search pending, shows a spinner and sends APSCAN_REQ from a
			// worker thread. If getApList has not cleared mSearchWifi within 10 seconds, the
			// spinner closes and a retry message appears.
			new AsyncTask<Object, Object, Object>() {

				@Override
				protected void onPreExecute() {
					dismissProgress();
					mSearchWifi = true;
					showProgress(getString(R.string.Waiting), null, ProgressDialog.STYLE_SPINNER, null);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (mSearchWifi) {
								mSearchWifi = false;
								try {
									dismissProgress();
									AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this).setMessage(R.string.Retry).setNeutralButton(R.string.OK, null).create();
									AramDialog.getInstance().showDialog(dialog);
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

					}, 10 * 1000);
				}

				@Override
				protected Object doInBackground(Object... params) {
					LiteCamera camera = CameraData.getInstance().getCameraInstance();
					if (camera != null) {
						camera.doQuery("APSCAN_REQ", false);
					}
					return null;
				}

			}.execute(new Object());
			break;
		case R.id.setting_general:
			showItemView(mGeneral, true, v);
			loadGeneralSetting();
			break;
		case R.id.setting_export_db:
			showExportDialog();
			break;
		case R.id.setting_import_db:
			// ACTION_GET_CONTENT replaces ACTION_PICK on API 19 and later; any file type may be
			// chosen, and the result returns as SELECT_IMPORT_DB.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.setType("*/*");
			if (Build.VERSION.SDK_INT >= 19) {
				intent.setAction(Intent.ACTION_GET_CONTENT);
			}
			startActivityForResult(intent, SELECT_IMPORT_DB);
			break;
		// Choosing a language saves it with setLanguage and restarts this screen class with
		// IS_RELOAD_FROM_LANGUAGE and no transition, so the new strings load and the general panel
		// reopens.
		case R.id.setting_language:
			String[] items = new String[mLanguageSets.size()];
			for (int i = 0; i < mLanguageSets.size(); i++) {
				items[i] = getString(mLanguageSets.get(i).getResId());
			}
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							TextView lang = (TextView) mGeneral.findViewById(R.id.setting_language);
							WakeLockActivity.LanguageSet set = WakeLockActivity.mLanguageSets.get(which);
							lang.setText(set.getResId());
							setLanguage(set.getIndex());

							startActivity(new Intent(SettingActivity.this, WakeLockActivity.getMyClass(SettingActivity.this, "SettingActivity")).putExtra(
									"IS_RELOAD_FROM_LANGUAGE", true));
							finish();
							overridePendingTransition(0, 0);
						}

					}).create();
			AramDialog.getInstance().showDialog(dialog);
			break;
		case R.id.setting_analysis:
			showItemView(mAnalysis, true, v);
			loadAnalysisSetting();
			break;
		case R.id.setting_product:
			showItemView(mProduct, true, v);
			loadRecommendProductSetting();

			break;
		case R.id.setting_device_activation:
			showItemView(mDeviceActivation, true, v);
			loadDeviceActivationSetting();
			break;
		case R.id.setting_auto_download_on:
			toggleAutoDownload(true, true);
			break;
		case R.id.setting_auto_download_off:
			toggleAutoDownload(false, true);
			break;
		case R.id.setting_about:
			showItemView(mAbout, true, v);
			loadAboutSetting();
			break;
		case R.id.setting_check_update:
			// The label decides the action: once updateCheckUpdateButton has set Download, a click
			// opens the market details page for this package; otherwise checkVersion runs.
			if (((TextView) v).getText().toString().equals(getString(R.string.Download))) {
				Intent inet = new Intent(Intent.ACTION_VIEW);
				inet.setData(Uri.parse("market://details?id=" + getPackageName()));
				startActivity(inet);
			}
			else {
				checkVersion(false);
			}
			break;
		case R.id.setting_auto_on:
			toggleAutoAnalysis(true, true);
			break;
		case R.id.setting_auto_off:
			toggleAutoAnalysis(false, true);
			break;
		case R.id.setting_color_filter:
			showItemView(mColorFilter, true, v);
			loadColorFilter();
			break;
		}

	}

	/**
	 * Suggests a default name, selected for quick replacement, and exports under
	 * Define.ROOT_DIR(); the dialog cannot be cancelled by back or outside taps.
	 */
	private void showExportDialog() {
		View view = getLayoutInflater().inflate(R.layout.setting_db_export_dialog, null);
		final EditText fileNameView = (EditText) view.findViewById(R.id.export_filename);
		fileNameView.setText("JPMyneScanner.db");
		fileNameView.selectAll();
		AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String fileName = fileNameView.getText().toString();
				// A missing extension is added, so backup becomes backup.db; an existing file is
				// overwritten only after a yes on the duplicate prompt.
				if (!fileName.endsWith(".db")) {
					fileName = fileName + ".db";
				}
				final File exportFile = new File(Define.ROOT_DIR(), fileName);
				if (exportFile.exists()) {
					Utils.showYesNoDialog(SettingActivity.this, getResources().getString(R.string.DuplicateFilename), getResources().getString(R.string.OK),
							getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									new ExportTask(SettingActivity.this, exportFile.getAbsolutePath()).execute();
								}

							}, null);
				} else {
					new ExportTask(SettingActivity.this, exportFile.getAbsolutePath()).execute();
				}
			}

		}).setNegativeButton(R.string.Cancel, null).setCancelable(false).create();
		AramDialog.getInstance().showDialog(dialog);
	}

	private void importDatabase(String path, int version) {
		new ImportTask(this, path, version).execute();
	}

	private AlertDialog mWifiInputDialog;

	private RadioGroup mSecurityGroup = null;

	/**
	 * After each edit it enables OK for an SSID alone under no security, or for SSID and password
	 * under a secured choice; with no choice checked the button is left as it is.
	 */
	private class WifiWatcher implements android.text.TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			EditText ssid = (EditText) mWifiInputDialog.findViewById(R.id.setting_wifi_add_ssid);
			EditText password = (EditText) mWifiInputDialog.findViewById(R.id.setting_wifi_add_password);
			Button positive = mWifiInputDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			int checkedRadioButtonId = mSecurityGroup.getCheckedRadioButtonId();
			switch (checkedRadioButtonId) {
			case R.id.setting_wifi_add_security_none:
				positive.setEnabled(ssid.getText().toString().length() > 0 ? true : false);
				break;
			case R.id.setting_wifi_add_security_wep:
			case R.id.setting_wifi_add_security_wpa:
			case R.id.setting_wifi_add_security_wpa2:
				positive.setEnabled(ssid.getText().toString().length() > 0 && password.getText().toString().length() > 0 ? true : false);
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			// 입력 전
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// 입력 후
		}

	}

	/**
	 * ConnectActivity에서 설정한 Listener를 Override
	 */
	@Override
	public void setListener() {
		// @formatter:off
		CameraData.getInstance().setCameraListener(new CameraListener() {

			@Override
			public boolean onConnection(CONNECTION_STATE state) {
				// Any connection change empties the scan rows and rebuilds the device list, run on
				// the main thread because views are changed.
				Log.v("AP", "setting, state : " + state);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LinearLayout wifiSearchedList = (LinearLayout) mGeneral.findViewById(R.id.setting_wifi_searched_list);
						wifiSearchedList.removeAllViews();
						updateDeviceList();
					}

				});

				return false;
			}

			@Override
			public boolean onPreview(byte[] data) {
				return false;
			}

			@Override
			public boolean onPreviewFailed() {
				return false;
			}

			@Override
			public boolean onPreviewReady() {
				return false;
			}

			@Override
			public boolean onShot(byte[] data) {
				return false;
			}

			// Keys are matched by substring in this order and the first match wins, so a message
			// containing RSP_ERR is ignored even if it also holds a later key.
			@Override
			public boolean onMessageReceived(String rawData) {
				Log.v("AP", "message : " + rawData);

				if (rawData.contains("RSP_ERR")) {
					// error responses are ignored
				} else if (rawData.contains("RSP_VAR:poweroff_timer") || rawData.contains("REQ_VAR:poweroff_timer")) {
					// A pending dismiss timer is cancelled and open dialogs closed before the
					// reported value is shown.
					if (mDismissTimer != null) {
						mDismissTimer.cancel();
						mDismissTimer = null;
					}
					Utils.dismissDialog();
					Utils.dismissProgressDialog();

					// The value is the third comma-separated field, so a message whose third field
					// is 120 stores 120 as DEVICE_SLEEP and shows 2 Hours.
					String[] ret = rawData.split(",");
					if (ret.length >= 3) {
						int time = Integer.valueOf(ret[2]);
						LitePreference.setInt(SettingActivity.this.getActivity(), "DEVICE_SLEEP", time);
						TextView actionDeviceSleep = (TextView) mGeneral.findViewById(R.id.setting_device_sleep_timer);
						if (time == 0) {
							actionDeviceSleep.setText(getString(R.string.AlwaysOn));
						} else if (time < 60) {
							actionDeviceSleep.setText(time + " " + getString(R.string.Minutes));
						} else {
							int m = time / 60;
							if (m == 1) {
								actionDeviceSleep.setText(m + " " + getString(R.string.Hour));
							} else {
								actionDeviceSleep.setText(m + " " + getString(R.string.Hours));
							}
						}
						// The row is enabled only here, so the timer can be changed only after the
						// camera has reported its current value.
						actionDeviceSleep.setEnabled(true);
						actionDeviceSleep.setClickable(true);
						actionDeviceSleep.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The four choices map to 20, 60, 120 and 0 minutes.
								final String[] items = new String[] { "20 " + getString(R.string.Minutes), "1 " + getString(R.string.Hour), "2 " + getString(R.string.Hours), getString(R.string.AlwaysOn) };
								AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this.getActivity())
										.setItems(items, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												int time = 0;
												switch (which) {
												case 0:
													time = 20;
													break;
												case 1:
													time = 60;
													break;
												case 2:
													time = 120;
													break;
												case 3:
													time = 0;
													break;
												}
												if (mDismissTimer != null) {
													mDismissTimer.cancel();
													mDismissTimer = null;
												}
												// A spinner shows and a timer dismisses it after 500
												// ms through the activity handler; a reply arriving
												// sooner cancels that timer and closes dialogs
												// itself.
												Utils.showProgressDialog(SettingActivity.this.getActivity(), getString(R.string.Waiting));
												mDismissTimer = new Timer();
												mDismissTimer.schedule(new TimerTask() {

													@Override
													public void run() {
														mDismissTimer = null;
														getHandler().post(new Runnable() {

															@Override
															public void run() {
																Utils.dismissProgressDialog();
															}

														});
													}

												}, 500);
												LiteCamera camera = CameraData.getInstance().getCameraInstance();
												if (camera != null) {
													// Sends SET_VAR:poweroff_timer with the minutes,
													// e.g. SET_VAR:poweroff_timer,60.
													camera.doQuery(String.format("SET_VAR:poweroff_timer,%d", time), false);
												}
											}

										}).create();
								AramDialog.getInstance().showDialog(dialog);
							}

						});
					}
				} else if (rawData.contains("AP_COUNT:")) {
					// AP_COUNT marks the end of a scan; the list itself is fetched over HTTP by
					// getApList.
					String value = rawData.substring(rawData.indexOf("AP_COUNT:") + "AP_COUNT:".length());
					getApList();

				} else if (rawData.contains("APINFO_RSP")) {
					// The connected SSID lies between SSID: and ,MAC; each scan row whose SSID
					// equals it gets the connected mark and the running type's accent colour, the
					// others are reset to white.
					int startIndex = rawData.indexOf("SSID:") + "SSID:".length();
					int endIndex = rawData.indexOf(",MAC");
					String ssid = rawData.substring(startIndex, endIndex);
					LinearLayout layout = (LinearLayout) mGeneral.findViewById(R.id.setting_wifi_searched_list);
					for (int i = 0; i < layout.getChildCount(); i++) {
						View view = layout.getChildAt(i);
						ApInfo info = (ApInfo) view.getTag();
						TextView txtWiFiName = (TextView) view.findViewById(R.id.ap_list_item_wifi_name);
						@SuppressWarnings("unused")
						View wifiLock = view.findViewById(R.id.ap_list_item_wifi_lock);
						View wifiConnected = view.findViewById(R.id.ap_list_item_wifi_connected);
						@SuppressWarnings("unused")
						ImageView wifiPower = (ImageView) view.findViewById(R.id.ap_list_item_wifi_power);

						Log.v("AP", "info.getSsid() : " + info.getSsid() + ", ssid : " + ssid);
						if (info.getSsid().equals(ssid)) {
							wifiConnected.setVisibility(View.VISIBLE);
							switch (getRunningType(SettingActivity.this)) {
							case 0:
								txtWiFiName.setTextColor(getResources().getColor(R.color.color_skin));
								break;
							case 1:
								txtWiFiName.setTextColor(getResources().getColor(R.color.color_hair));
								break;
							}
						} else {
							wifiConnected.setVisibility(View.GONE);
							txtWiFiName.setTextColor(Color.WHITE);
						}
					}
				}
				return false;
			}

		});
		// @formatter:on
	}

	/**
	 * True from the start of a scan until a result is shown or the 10 second timeout fires;
	 * whichever comes first clears it, so only one of them reports.
	 */
	private boolean mSearchWifi = false;

	/**
	 * Created with the activity on the main thread; delays the disconnect after Wi-Fi details are
	 * sent.
	 */
	private Handler mHandler = new Handler();

	/**
	 * After confirmation sends SSID, password and encryption to the camera, then 2 seconds later
	 * calls disconnectTest on whichever camera instance is current at that moment.
	 */
	public void showWifiConfirmDialog(final ApInfo info, final String password) {
		AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.ConfirmWifiCombo).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				LiteCamera camera = CameraData.getInstance().getCameraInstance();
				if (camera != null) {
					camera.sendWiFiInfo(info.getSsid(), password, info.getEncryption());
				}
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						LiteCamera camera = CameraData.getInstance().getCameraInstance();
						if (camera != null) {
							camera.disconnectTest();
						}
					}

				}, 2000);

			}
		}).setNegativeButton(R.string.Cancel, null).create();
		AramDialog.getInstance().showDialog(dialog);
	}

	/**
	 * Fetches the AP list text from the device over HTTP and shows it.
	 */
	private void getApList() {
		// Downloads /aplist.txt from Define.DEVICE_HOST() on a worker thread, parses it and sends
		// APINFO_REQ so the connected network can be marked when its reply arrives; any failure
		// yields null.
		new AsyncTask<Object, Object, ArrayList<ApInfo>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected ArrayList<ApInfo> doInBackground(Object... params) {
				try {
					URL url = new URL("http://" + Define.DEVICE_HOST() + "/aplist.txt");
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					byte[] data;
					try {
						// getBytesFromInputStream closes the stream itself.
						data = Utils.getBytesFromInputStream(conn.getInputStream());
					}
					finally {
						conn.disconnect();
					}
					// new String(data) uses the platform default charset, which is UTF-8 on
					// Android.
					String apList = new String(data);
					ArrayList<ApInfo> apArray = parseApList(apList);
					LiteCamera camera = CameraData.getInstance().getCameraInstance();
					if (camera != null) {
						camera.doQuery("APINFO_REQ", false);
					}
					return apArray;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<ApInfo> result) {
				try {
					dismissProgress();
					// Results are shown only while the search is still pending; once the timeout
					// has fired, a late result is dropped.
					if (mSearchWifi) {
						mSearchWifi = false;
						if (result == null) {
							AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this).setMessage(R.string.Retry).setNeutralButton(R.string.OK, null).create();
							AramDialog.getInstance().showDialog(dialog);
						} else {
							LayoutInflater inflater = getLayoutInflater();

							LinearLayout wifiList = (LinearLayout) mGeneral.findViewById(R.id.setting_wifi_searched_list);
							wifiList.removeAllViews();
							int gap = (int) Utils.getDipFromPx(SettingActivity.this, 10f);
							for (final ApInfo info : result) {
								ViewGroup view = (ViewGroup) inflater.inflate(R.layout.ap_list_item, null);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								lp.topMargin = gap;
								view.setLayoutParams(lp);
								TextView txtWiFiName = (TextView) view.findViewById(R.id.ap_list_item_wifi_name);
								View wifiLock = view.findViewById(R.id.ap_list_item_wifi_lock);
								View wifiConnected = view.findViewById(R.id.ap_list_item_wifi_connected);
								ImageView wifiPower = (ImageView) view.findViewById(R.id.ap_list_item_wifi_power);

								txtWiFiName.setText(info.getSsid());
								wifiLock.setVisibility("none".equals(info.getEncryption()) ? View.GONE : View.VISIBLE);

								// Quality is the number left after /70 is removed, split into
								// bars: below 18 one, below 36 two, below 54 three, else four, so
								// 40 shows three.
								int power = Integer.parseInt(info.getSignalQuality());
								if (power < 18) {
									wifiPower.setImageResource(R.drawable.setting_wifi_one);
								} else if (power < 36) {
									wifiPower.setImageResource(R.drawable.setting_wifi_two);
								} else if (power < 54) {
									wifiPower.setImageResource(R.drawable.setting_wifi_three);
								} else {
									wifiPower.setImageResource(R.drawable.setting_wifi_four);
								}
								view.setTag(info);
								view.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										ApInfo info = (ApInfo) v.getTag();
										// Open networks go straight to the confirm dialog with
										// password 1; secured ones first ask for a password.
										if ("none".equals(info.getEncryption())) {
											showWifiConfirmDialog(info, "1");
										} else {
											final View passwordView = getLayoutInflater().inflate(R.layout.setting_wifi_password_dialog, null);
											final EditText password = (EditText) passwordView.findViewById(R.id.setting_wifi_password);
											password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
											AlertDialog passwordDialog = new AlertDialog.Builder(SettingActivity.this).setTitle(R.string.InputPassword).setView(passwordView).setPositiveButton(
													R.string.OK, new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog, int which) {
															showWifiConfirmDialog(info, password.getText().toString());
														}

													}).setNegativeButton(R.string.Cancel, null).create();
											AramDialog.getInstance().showDialog(passwordDialog);
											// The button is fetched after the dialog is shown,
											// when it exists, and starts disabled.
											final Button positive = passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE);
											positive.setEnabled(false);
											final ViewGroup toggle = (ViewGroup) passwordView.findViewById(R.id.setting_wifi_password_toggle_layout);
											toggle.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													CheckBox checkBox = (CheckBox) toggle.findViewById(R.id.setting_wifi_password_toggle);
													int start = password.getSelectionStart();
													int end = password.getSelectionEnd();
													if (password.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
														password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
														checkBox.setChecked(false);
													} else {
														password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
														checkBox.setChecked(true);
													}
													password.setSelection(start, end);
												}

											});
											password.addTextChangedListener(new TextWatcher() {

												@Override
												public void onTextChanged(CharSequence s, int start, int before, int count) {
												}

												@Override
												public void beforeTextChanged(CharSequence s, int start, int count, int after) {
												}

												@Override
												public void afterTextChanged(Editable s) {
													// OK needs at least 8 characters.
													if (s.toString().length() >= 8) {
														positive.setEnabled(true);
													} else {
														positive.setEnabled(false);
													}
												}

											});
										}
									}

								});
								wifiList.addView(view);
							}
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// The flag is cleared after every result, whether or not rows were shown.
				mSearchWifi = false;

			}

		}.execute(new Object());
	}

	/**
	 * Parses the AP scan text into a list of APs with a valid SSID.
	 */
	private ArrayList<ApInfo> parseApList(String apList) {
		ArrayList<ApInfo> apArray = new ArrayList<ApInfo>();
		if (TextUtils.isEmpty(apList)) {
			return apArray;
		}
		StringTokenizer tokenizer = new StringTokenizer(apList, "\n");
		ApInfo info = null;
		while (tokenizer.hasMoreTokens()) {
			String line = tokenizer.nextToken();
			String token = line.replaceAll(" ", "");
			Log.e(TAG, "token:" + token);
			// A line starting with "Cell" begins a new entry. Every space was removed above, so
			// all keys are matched without spaces; the SSID keeps its own spaces.
			if (token.startsWith(KEY_CELL)) {
				info = new ApInfo();
			} else if (token.startsWith(KEY_SSID)) {
				// Double quotes are stripped, so ESSID:"a bc" gives a bc.
				info.setSsid(line.substring(line.indexOf(KEY_SSID) + KEY_SSID.length()).replaceAll("\\\"", ""));
			} else if (token.startsWith(KEY_ENCRYPTION)) {
				// The value is lowercased and tested for wpa2 before wpa, since wpa2 also contains
				// wpa; WPA2PSK gives psk2, WEP gives wep and anything else none.
				String encryption = token.substring(KEY_ENCRYPTION.length()).toLowerCase();
				if (encryption.contains("wpa2")) {
					info.setEncryption("psk2");
				} else if (encryption.contains("wpa")) {
					info.setEncryption("psk");
				} else if (encryption.contains("wep")) {
					info.setEncryption("wep");
				} else {
					info.setEncryption("none");
				}
				// the encryption line ends an entry
				if (!info.getSsid().equals("unknown") && isValidSsid(info.getSsid())) {
					apArray.add(info);
				}
			} else if (token.startsWith(KEY_SIGNAL)) {
				// Signal:-60dBmQuality:40/70 gives 40. Without a Quality: key lastIndexOf gives
				// -1, so the cut starts at index 7, just past Signal:, and the rest of the line is
				// used.
				info.setSignalQuality(token.substring(token.lastIndexOf(KEY_QUALITY) + KEY_QUALITY.length()).replaceAll("/70", ""));
			}
		}
		for (ApInfo ap : apArray) {
			Log.e(TAG, "info:" + ap.toString());
		}
		return apArray;
	}

	private boolean isValidSsid(String ssid) {
		// Only ASCII letters, digits, spaces and the listed punctuation are allowed. The *
		// quantifier also lets an empty SSID match.
		Pattern pattern = Pattern.compile("^[ a-zA-Z0-9\\^\\(\\)\\{\\}\\[\\].,!#$%&@%*+/=?_`{|}~-]*$");
		Log.e(TAG, "str isMatched:" + pattern.matcher(ssid).matches());
		return pattern.matcher(ssid).matches();
	}

	/**
	 * Checking the button fires the group's listener when one is attached, which saves the skin
	 * type.
	 */
	public void onFitpatrickClick(View view) {
		((RadioButton) view).setChecked(true);
	}

	/**
	 * 해당 View만 보여주고 나머지 주요 설정은 모두 숨김
	 * 
	 * @param showView
	 */
	private void showItemView(View showView, boolean show, View view) {
		// Hides every other visible panel, restyles the six menu labels, and sets showView visible
		// or gone by show. Phones fade showView in or out; elsewhere, when showing, the clicked
		// entry's label grows to 24sp in the accent colour of the running type, hair for 1, black
		// for 3 and skin otherwise.
		View[] views = new View[] { mGeneral, mAnalysis, mProduct, mDeviceActivation, mAbout, mColorFilter };
		for (View v : views) {
			if (showView != v) {
				if (v.isShown()) {
					v.setVisibility(View.GONE);
				}
			}
		}
		int anim = android.R.anim.fade_out;
		int visibility = View.GONE;
		if (show) {
			anim = android.R.anim.fade_in;
			visibility = View.VISIBLE;
		}

		LinearLayout[] items = { (LinearLayout) findViewById(R.id.setting_general), (LinearLayout) findViewById(R.id.setting_about), (LinearLayout) findViewById(R.id.setting_analysis),
				(LinearLayout) findViewById(R.id.setting_device_activation), (LinearLayout) findViewById(R.id.setting_product), (LinearLayout) findViewById(R.id.setting_color_filter) };

		for (LinearLayout item : items) {
			TextView tvTitle = (TextView) item.findViewById(R.id.label_title);
			if (tvTitle != null) {
				// Enabled labels use rgb 51,51,51 and disabled ones 156,156,156, picked by state,
				// so entries disabled in onCreate grey out by themselves.
				ColorStateList csl = new ColorStateList(new int[][] { new int[] { android.R.attr.state_enabled }, new int[] { -android.R.attr.state_enabled } }, new int[] { Color.rgb(51, 51, 51), Color.rgb(156, 156, 156) });
				tvTitle.setTextColor(csl);
				tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

			}
		}
		if (isPhone()) {
			Animation animation = AnimationUtils.loadAnimation(this, anim);
			showView.setAnimation(animation);
			animation.start();
		} else {
			LinearLayout[] vs = items;
			for (LinearLayout v : vs) {
				TextView tv = (TextView) v.findViewById(R.id.label_title);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
			if (show) {
				int runningType = getRunningType(this);
				@SuppressWarnings("deprecation")
				int color = runningType == 1 ? getResources().getColor(R.color.color_hair)
						: (runningType == 3 ? Color.rgb(0, 0, 0) : getResources().getColor(R.color.color_skin));
				if (show && view != null) {
					View v = view;
					TextView tv = (TextView) v.findViewById(R.id.label_title);
					tv.setTextColor(color);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				}
			}
		}
		// Visibility is set last, after any animation has been attached.
		showView.setVisibility(visibility);
	}

	/**
	 * 버전 업데이트
	 */
	public void updateVersion() {
		TextView version = (TextView) mAbout.findViewById(R.id.txt_version);
		if (version != null) {
			version.setText(getApplicationVersionString());
		}
	}

	/**
	 * true sets the button to Download, which onClick then treats as a store link, and shows the
	 * update-available text; false restores the check text and shows the latest-version text.
	 * updatable must not be null, and message 1000 calls this only with a non-null value.
	 */
	protected void updateCheckUpdateButton(Boolean updatable) {
		TextView version = (TextView) mAbout.findViewById(R.id.setting_check_update);
		if (version != null) {
			if (updatable.booleanValue()) {
				version.setText(R.string.Download);
			}
			else {
				version.setText(getString(R.string.CheckUpdates));
			}
		}
		TextView info = (TextView) mAbout.findViewById(R.id.txt_version_info);
		if (info != null) {
			if (updatable.booleanValue()) {
				info.setText(getString(R.string.ExistUpdate));
			}
			else {
				info.setText(getString(R.string.LastVersionInstalled));
			}
		}
	}

	/**
	 * Progress Dialog
	 * 
	 * @param title
	 * @param okText
	 * @param style
	 * @param listener
	 */
	public void showProgress(String title, String okText, int style, DialogInterface.OnClickListener listener) {
		// Closes any earlier dialog first; the new one cannot be cancelled, and a button is added
		// only when okText is not empty.
		dismissProgress();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(title);
		mProgressDialog.setProgressStyle(style);
		mProgressDialog.setCancelable(false);
		if (!TextUtils.isEmpty(okText)) {
			mProgressDialog.setButton(okText, listener);
		}
		AramDialog.getInstance().showDialog(mProgressDialog);
	}

	protected void dismissProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * This and the two update methods below do nothing when no dialog is open.
	 */
	public void updateProgress(int progress) {
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(progress);
		}
	}

	public void updateMessage(String message) {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(message);
		}
	}

	public void updateProgressMax(int maxProgress) {
		if (mProgressDialog != null) {
			mProgressDialog.setMax(maxProgress);
		}
	}

	/**
	 * Pending 500 ms dismissal from the sleep timer choice; cancelled when the camera's reply
	 * arrives first.
	 */
	private Timer mDismissTimer = null;

	/**
	 * Checkbox ids per analysis group: row 0 holds seven ids and row 1 eight; the row is the group
	 * and the column the item index passed to getUseAnalysis and setUseAnalysis.
	 */
	private int[][] mAnalysisMenus = {
			{ R.id.check_hydration, R.id.check_sebum, R.id.check_pore, R.id.check_melanin, R.id.check_acne, R.id.check_wrinkle, R.id.check_sensitivity },
					{ R.id.check_hair_loss_status_202, R.id.check_scalp_status_202, R.id.check_hair_density_202, R.id.check_keratin_of_scalp_202, R.id.check_exposure_of_scalps_vessel_202,
							R.id.check_hair_thickness_202, R.id.check_hair_pore_status_203, R.id.check_cuticle_status_203 } };

	/**
	 * Finds the changed box in its group row; when unchecking, it counts the items saved as on and
	 * refuses to turn off the last one, so each group keeps at least one item.
	 */
	private CompoundButton.OnCheckedChangeListener mAnalysisListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			buttonView.playSoundEffect(SoundEffectConstants.CLICK);
			int type = (Integer) buttonView.getTag();
			for (int i = 0; i < mAnalysisMenus[type].length; i++) {
				if (buttonView.getId() == mAnalysisMenus[type][i]) {
					if (!isChecked) {
						int count = 0;
						int[] tmp = mAnalysisMenus[type];
						for (int j = 0; j < tmp.length; j++) {
							if (LitePreference.getUseAnalysis(SettingActivity.this, type, j)) {
								count++;
							}
						}
						Log.v("CC", "count : " + count);
						// With only one item saved as on, the box is checked again and the loop
						// stops before saving, so the stored value stays on.
						if (count == 1) {
							Toast.makeText(SettingActivity.this, R.string.SelectMenuWarning, Toast.LENGTH_SHORT).show();
							buttonView.setChecked(true);
							break;
						}
					}
					LitePreference.setUseAnalysis(SettingActivity.this, type, i, isChecked);
					break;
				}
			}
		}

	};
}
