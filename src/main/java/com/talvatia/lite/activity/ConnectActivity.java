package com.talvatia.lite.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talvatia.lite.activity.phone.PhoneHomeActivity;
import com.talvatia.lite.activity.tablet.TabletHomeActivity;
import com.talvatia.lite.base.ACameraListener;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.DeviceInfo;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CustomerLayout;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.update.NetworkUtil;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's screens: the running type, the camera connection and its one root listener,
 * the main and phone menus, the update and certification server, and the colour filter.
 */
public class ConnectActivity extends WakeLockActivity {

	private static final String TAG = "CON";

	/** Folder of the product images downloaded for each device serial. */
	public static String SERIAL_RECOMMENDED_PRODUCT_ROOT_PATH = Define.ROOT_DIR() + "/" + MainActivity.PRODUCT_ROOT_FOLDER;

	private static Context mAppContext;
	/** The screen in front, which the root listener updates; null while none is resumed. */
	private static ConnectActivity mResumed;

	private Handler mHandler = new Handler();
	private View mCover;

	/**
	 * The camera's one listener. Keys go to CameraData's key listeners, newest first, until one
	 * consumes them, and only when released; everything else goes to CameraData's camera listener.
	 */
	private static final ACameraListener mRootListener = new ACameraListener() {
		private ACameraListener listener() {
			return CameraData.getInstance().getCameraListener();
		}

		@Override
		public boolean onKey(KEY_ID keyId, KEY_STATE state) {
			if (state != KEY_STATE.KEY_STATE_UP) return false;
			for (ACameraListener l : new ArrayList<>(CameraData.getInstance().getKeyListeners())) {
				if (l.onKey(keyId, state)) return true;
			}
			return listener() != null && listener().onKey(keyId, state);
		}

		@Override
		public boolean onPreview(byte[] data) {
			return listener() != null && listener().onPreview(data);
		}

		@Override
		public boolean onShot(byte[] data) {
			return listener() != null && listener().onShot(data);
		}

		@Override
		public boolean onIdle(int idle) {
			return listener() != null && listener().onIdle(idle);
		}

		@Override
		public boolean onMoisture(int value) {
			return listener() != null && listener().onMoisture(value);
		}

		@Override
		public boolean onMessageReceived(String message) {
			return listener() != null && listener().onMessageReceived(message);
		}

		@Override
		public boolean onConnection(final CONNECTION_STATE state) {
			final ConnectActivity activity = mResumed;
			if (activity != null) {
				activity.runOnUiThread(() -> activity.setWifiIcon(state));
			}
			return listener() != null && listener().onConnection(state);
		}

		@Override
		public boolean onDisconnection() {
			return listener() != null && listener().onDisconnection();
		}

		@Override
		public boolean onLenseDetect(String lenseInfo) {
			final ConnectActivity activity = mResumed;
			if (activity != null) activity.setLenseInfoIcon();
			return listener() != null && listener().onLenseDetect(lenseInfo);
		}

		@Override
		public boolean onPreviewReady() {
			return listener() != null && listener().onPreviewReady();
		}

		@Override
		public boolean onPreviewFailed() {
			return listener() != null && listener().onPreviewFailed();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_NEW_DEVICE_ATTACHED".equals(action)) {
				// The home screen is built from the current device, so it is built again.
				if (ConnectActivity.this instanceof HomeActivity) recreate();
			} else if ("ACTION_SHOW_COVER_IMAGE".equals(action)) {
				showCover(true);
			} else if ("ACTION_HIDE_COVER_IMAGE".equals(action)) {
				showCover(false);
			} else if ("REMOTE_CONTROLLER_ON".equals(action) || "REMOTE_CONTROLLER_OFF".equals(action)) {
				boolean show = "REMOTE_CONTROLLER_ON".equals(action);
				LitePreference.setBoolean(context, "SHOW_REMOTE", show);
				View remote = findViewById(R.id.remote_controller);
				if (remote != null) remote.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}
	};

	/**
	 * The receiver lives as long as the screen, so a device attached while it is made is seen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mAppContext = getApplicationContext();
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { "ACTION_NEW_DEVICE_ATTACHED", "ACTION_SHOW_COVER_IMAGE", "ACTION_HIDE_COVER_IMAGE",
				"REMOTE_CONTROLLER_ON", "REMOTE_CONTROLLER_OFF" }) {
			filter.addAction(action);
		}
		ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = this;
		applyColorFilter();
	}

	@Override
	protected void onPause() {
		if (mResumed == this) mResumed = null;
		showCover(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * 0 skin, 1 hair2, 3 no device: the RUNNING_MODE preference.
	 */
	public static int getRunningType(Context context) {
		return LitePreference.getInt(context, "RUNNING_MODE", 0);
	}

	public static int getRunningType() {
		return getRunningType(mAppContext);
	}

	public void setRunningType(int type) {
		LitePreference.setInt(this, "RUNNING_MODE", type);
	}

	/**
	 * Product root of the current device.
	 */
	public String getProductRootPath() {
		DeviceInfo device = LitePreference.getCurrentDevice(this);
		return getProductRootPath(device == null ? null : device.getOrgSerialNumber());
	}

	/**
	 * Root folder for one serial. An empty serial falls back to a fixed folder name.
	 */
	public static String getProductRootPath(String serial) {
		String ret = SERIAL_RECOMMENDED_PRODUCT_ROOT_PATH;

		if (TextUtils.isEmpty(serial)) return ret.concat("/000000000000000");
		else return ret.concat("/" + serial);
	}

	/**
	 * Makes the one camera on the UI thread, registers it in CameraData and installs this
	 * screen's listener.
	 */
	public void connectCamera() {
		CameraData cameraData = CameraData.getInstance();
		if (cameraData.getCameraInstance() == null) {
			LiteCamera camera = new LiteCamera(getApplicationContext());
			camera.setCameraListener(mRootListener);
			cameraData.setCameraListenerRoot(mRootListener);
			cameraData.setCameraInstance(camera);
		}
		setListener();
	}

	public void disconnectCamera() {
		LiteCamera camera = CameraData.getInstance().getCameraInstance();
		if (camera != null) {
			camera.clear();
			camera.removeCameraListener(mRootListener);
			CameraData.getInstance().setCameraInstance(null);
		}
	}

	/**
	 * Screens that take camera events install their CameraData camera listener here.
	 */
	public void setListener() {
	}

	/**
	 * A click on the on-screen remote acts as the device's key of the same name.
	 */
	public void onRemoteClick(int id) {
		if (id == R.id.remote_btn_down) {
			mRootListener.onKey(KEY_ID.KEY_ID_MENU_DOWN, KEY_STATE.KEY_STATE_UP);
		}
	}

	public void onRemoteClick(View view) {
		onRemoteClick(view.getId());
	}

	/**
	 * Shows the connection state as the wifi mark of the lens info view.
	 */
	public void setWifiIcon(CONNECTION_STATE state) {
		TextView tv = (TextView) findViewById(R.id.lense_info_view);
		if (tv != null) {
			int icon = state == CONNECTION_STATE.CONNECTION_STATE_WIFI ? R.drawable.setting_wifi_four : R.drawable.setting_wifi_one;
			tv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		}
	}

	public void setLenseInfoIcon() {
		final TextView tv = (TextView) findViewById(R.id.lense_info_view);
		if (tv != null) {
			runOnUiThread(() -> tv.setText(CameraData.getInstance().getLenseInfo()));
		}
	}

	/**
	 * The device reports no battery level to these screens, so there is nothing to show.
	 */
	public void decodeBatteries() {
	}

	public boolean isGpsEnabled() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public String getApplicationVersionString() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public Bitmap getBitmapFromUri(String uri) {
		if (TextUtils.isEmpty(uri)) return null;
		Uri parsed = Uri.parse(uri);
		return getBitmapFromUri(parsed.getScheme() == null ? Uri.fromFile(new File(uri)) : parsed);
	}

	public Bitmap getBitmapFromUri(Uri uri) {
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
			return null;
		}
	}

	public void hideKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static HashMap<String, String> invertMap(HashMap<String, String> map) {
		HashMap<String, String> inverted = new HashMap<>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			inverted.put(entry.getValue(), entry.getKey());
		}
		return inverted;
	}

	public void setText(View parent, int id, String text) {
		TextView tv = (TextView) parent.findViewById(id);
		if (tv != null) tv.setText(text);
	}

	public View getMainMenuView() {
		return findViewById(R.id.main_menus);
	}

	public void onMainMenuClick(View view) {
		onMainMenuClick(view, null);
	}

	/**
	 * Opens the screen of a main menu entry, handing the extras of the given intent on. Screens
	 * other than home close behind it; home is brought back rather than opened again.
	 */
	public void onMainMenuClick(View view, Intent extras) {
		if (view == null) return;
		Class<?> target;
		int id = view.getId();
		if (id == R.id.main_menu_home) {
			target = isPhone() ? PhoneHomeActivity.class : TabletHomeActivity.class;
		} else if (id == R.id.main_menu_crm) {
			target = getMyClass(this, "CustomerListActivity");
		} else if (id == R.id.main_menu_diagnosis) {
			target = getMyClass(this, "DiagnosisActivity");
		} else if (id == R.id.main_menu_view) {
			target = getMyClass(this, "ViewActivity");
		} else if (id == R.id.main_menu_settings) {
			target = getMyClass(this, "SettingActivity");
		} else {
			return;
		}
		if (target == getClass()) return;
		Intent intent = new Intent(this, target);
		if (extras != null) intent.putExtras(extras);
		if (id == R.id.main_menu_home) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		if (!(this instanceof HomeActivity)) finish();
	}

	public void onMainClick(View view) {
		onMainMenuClick(view);
	}

	/**
	 * On phones the main menu bar serves as the sliding menu, so there is nothing to set up.
	 */
	public void usePhoneMenu() {
	}

	public View getSlidingMenu() {
		return getMainMenuView();
	}

	/**
	 * Returns true when Back closed the phone menu. The bar never slides over the screen, so Back
	 * is left to the screen.
	 */
	public boolean backUsedFromSlidingMenu() {
		return false;
	}

	/**
	 * A visible action menu is hidden; otherwise its TextView children are offered in a popup
	 * that clicks the original view, as the customer panel's.
	 */
	public void toggleActionMenu(Activity activity, View anchor) {
		CustomerLayout.toggleActionMenu(activity, anchor, (ViewGroup) activity.findViewById(R.id.action_menu_group));
	}

	public void hideActionMenu() {
		View actionMenu = findViewById(R.id.action_menu_group);
		if (actionMenu != null) actionMenu.setVisibility(View.GONE);
	}

	public ArrayList<DeviceInfo> getDeviceList() {
		return LitePreference.getDeviceInfoList(this);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public Handler getHandler() {
		return mHandler;
	}

	/** The update and certification server: the "UPDATE_SERVER" preference. */
	private String getServer() {
		return LitePreference.getString(this, "UPDATE_SERVER", "http://127.0.0.1:8090");
	}

	private void post(int what, Object obj) {
		Handler handler = mHandler;
		handler.sendMessage(Message.obtain(handler, what, obj));
	}

	/**
	 * Asks the server for the newest version code; posts 1000 with whether it is newer than this
	 * app, or null when the server cannot be reached.
	 */
	public void checkVersion(final boolean auto) {
		final String url = getServer() + "/version?package=" + getPackageName();
		new Thread(() -> {
			Boolean newer = null;
			try {
				String answer = NetworkUtil.GET(url);
				int current = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				if (answer != null) newer = Integer.parseInt(answer.trim()) > current;
			} catch (Exception e) {
				Log.e(TAG, e.toString(), e);
			}
			Log.v(TAG, "checkVersion, auto : " + auto + ", newer : " + newer);
			post(1000, newer);
		}).start();
	}

	/**
	 * Asks the server to certify the devices at the given indexes of the device list and stores
	 * their state; posts 1001 with the indexes when all were certified, else null.
	 */
	public void doCertification(final Integer[] indexes) {
		final String server = getServer();
		new Thread(() -> {
			ArrayList<DeviceInfo> devices = getDeviceList();
			boolean certified = true;
			for (Integer index : indexes) {
				DeviceInfo device = devices.get(index);
				String answer = NetworkUtil.GET(server + "/certify?serial=" + Uri.encode(device.getOrgSerialNumber()));
				boolean ok = "1".equals(answer == null ? null : answer.trim());
				device.setCertificationState(ok ? DeviceInfo.CertificationState.CertificationComplete
						: DeviceInfo.CertificationState.CertificationFailed);
				certified &= ok;
			}
			LitePreference.setDeviceInfoList(this, devices);
			post(1001, certified ? indexes : null);
		}).start();
	}

	/**
	 * Downloads the product images of the certified devices at the given indexes into their
	 * product root; posts 1003 with the result, or null when no certified device has any.
	 */
	public void doProductDownload(final Integer[] indexes) {
		new Thread(() -> {
			ArrayList<DeviceInfo> devices = getDeviceList();
			Boolean result = null;
			for (Integer index : indexes) {
				DeviceInfo device = devices.get(index);
				if (device.getCertificationState() != DeviceInfo.CertificationState.CertificationComplete
						|| TextUtils.isEmpty(device.getDownloadURL())) continue;
				File root = new File(getProductRootPath(device.getOrgSerialNumber()));
				mkdirs(root, true);
				String url = device.getDownloadURL();
				String error = NetworkUtil.downloadFile(url, new File(root, Uri.parse(url).getLastPathSegment()).getPath());
				result = (result == null || result) && error == null;
			}
			post(1003, result);
		}).start();
	}

	/**
	 * Tints the screen with the colour of the COLOR_FILTER preference.
	 */
	public void applyColorFilter() {
		int color = SettingActivity.getColorFilterColor(LitePreference.getInt(this, "COLOR_FILTER", R.id.color_filter_none));
		getWindow().getDecorView().setForeground(color == Color.TRANSPARENT ? null : new ColorDrawable(color));
	}

	public void removeColorFilter() {
		getWindow().getDecorView().setForeground(null);
	}

	/**
	 * While the app waits for the device, a clear cover takes the screen's touches.
	 */
	private void showCover(boolean show) {
		ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		if (show && mCover == null) {
			mCover = new View(this);
			mCover.setClickable(true);
			decor.addView(mCover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else if (!show && mCover != null) {
			decor.removeView(mCover);
			mCover = null;
		}
	}
}
