/*
 * Lists customers read from the database, sorted by name or by last diagnosis date, and lets the
 * user check rows to delete them or move them to a group, filter by gender or group through
 * dialogs, and search through the adapter's search field. Tapping a row either opens a detail
 * panel (a CustomerLayout that is inflated lazily into customer_layout_includer) or, in chooser
 * mode started with the CHOOSE_CUSTOMER extra, returns that row as the activity result.
 * refreshAdapter rebuilds the whole adapter from the database after every change and restores the
 * scroll position. The detail panel also hosts the camera preview: hardware keys, touches and
 * onShot lead to a confirm dialog that saves the image and a thumbnail under the customer's
 * ImageManagement folders and records it against mLastSelectedUser. mSortOption, mGroupNames and
 * the button labels are shared state that refreshAdapter reads back on every rebuild.
 */
package com.talvatia.lite.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.lite.base.ACamera;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CustomerLayout;
import com.talvatia.lite.ui.KeyListener;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.JSONAdapter;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerListActivity extends ViewActivity {

	private static final String		TAG					= "CustomerListActivity";

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; RESULT_FOR_NEW_USER
	 * and RESULT_FOR_NEW_GROUP below are used as request codes as well.
	 */
	public static final int			REQUEST_FOR_TAKE_IMAGE		= 101;
	public static final int			REQUEST_FOR_IMPORT_IMAGE = 100;
	/**
	 * The REQUEST_FOR_DIAGNOSIS and REQUEST_FOR_TAKE_IMAGE cases in onActivityResult take no
	 * action.
	 */
	public static final int			REQUEST_FOR_DIAGNOSIS	= 2;
	public static final int			REQUEST_FOR_MODIFY_USER	= 3;
	private static final int		RESULT_FOR_NEW_USER		= 0;
	private static final int		RESULT_FOR_NEW_GROUP	= 1;

	/**
	 * Static, so it keeps its value across instances of this activity; -1 means no row has been
	 * clicked. It is set only by a row click outside chooser mode, and both image import and the
	 * shot dialog attach their images to this user.
	 */
	private static int				mLastSelectedUser		= -1;
	/**
	 * Replaced with a new adapter on every refreshAdapter call; it is null only before the first
	 * call in onCreate.
	 */
	private JSONAdapter<JSONObject>	mAdapter				= null;
	/**
	 * Maps group_id to group_name and is refilled by getGroupList. Dialogs show the names, and
	 * invertMap of this map turns a chosen name back into its id.
	 */
	private HashMap<String, String>	mGroupNames				= new HashMap<String, String>();
	/**
	 * 0 = name ascending, 1 = name descending, 2 = date with the comparator's natural order, 3 =
	 * that date order reversed; MyComparator reads it on each sort.
	 */
	private int						mSortOption				= 0;
	private boolean					mIsCallForChooseCustomer			= false;

	private CustomerLayout mCustomerLayout					= null;
	/**
	 * Posts the delayed row-selection updates from getView.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Kept so that refreshAdapter can remove the previous watcher before it adds a new one;
	 * without this, every refresh would stack another watcher on the search box.
	 */
	private TextWatcher mSearchWatcher = null;

	@Override
	protected int getLayoutId() {
		return mIsCallForChooseCustomer ? R.layout.customer_choose_list_activity : R.layout.customer_list_activity;
	}

	@Override
	protected boolean isSetListener() {
		return !mIsCallForChooseCustomer;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so that getLayoutId and isSetListener already see the right
		// mode if they are called during it.
		mIsCallForChooseCustomer = getIntent().getBooleanExtra("CHOOSE_CUSTOMER", false);

		super.onCreate(savedInstanceState);

		// The CRM entry of the main menu is highlighted only on non-phone screens and only outside
		// chooser mode.
		if (!mIsCallForChooseCustomer && !isPhone()) {
			
			((View) findViewById(R.id.main_menu_crm)).setSelected(true);
		}

		ListView listView = (ListView) findViewById(R.id.customer_list);

		// Group names must be loaded before refreshAdapter, because it turns the group filter
		// label back into an id through mGroupNames.
		getGroupList();
		refreshAdapter();

		if (!mIsCallForChooseCustomer) {
			// The select-all toggle flips its own selected state, writes that value as CHECKED
			// into every row object and enables or disables delete and assign to match. Example: 3
			// rows, none checked, one tap makes all three true and enables both buttons; a second
			// tap clears them all.
			findViewById(R.id.customer_all_check).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// On an empty list the toggle does nothing, so it never shows as selected over
					// zero rows.
					if (mAdapter.getCount() <= 0)
						return;

					v.setSelected(!v.isSelected());
					boolean check = v.isSelected();

					for (int i = 0; i < mAdapter.getCount(); i++) {
						JSONObject obj = mAdapter.getItem(i);
						try {
							obj.put("CHECKED", check);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					deleteAssignOnOff(check);

					// Invalidating the data set makes the visible rows redraw with their new
					// CHECKED state.
					mAdapter.notifyDataSetInvalidated();
				}
			});
		}
		
		// An optional USER_INFO JSON extra opens the detail panel right away for the listed user
		// whose user_id matches; every matching row re-initialises the panel.
		String info = getIntent().getStringExtra("USER_INFO");
		
		if (!TextUtils.isEmpty(info)) {
			try {
				JSONObject jobj = new JSONObject(info);
				// A missing user_id or malformed JSON throws, and the exception is only printed;
				// the list then opens without the panel.
				int id = jobj.getInt("user_id");
				
				for (int i = 0; i < mAdapter.getCount(); i++) {
					JSONObject o = mAdapter.getItem(i);
					
					if (o.getInt("user_id") == id) {
						CustomerLayout cl = getCustomerLayout();
						cl.init(o, mGroupNames);
						cl.setVisibility(View.VISIBLE);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The name header starts out highlighted because mSortOption starts at 0 (name ascending).
		TextView tv = (TextView) findViewById(R.id.sortname);
		tv.setTextColor(Utils.getDefaultColor(getActivity()));
		tv.setTypeface(tv.getTypeface(), Typeface.BOLD);

		// This lookup goes through the overridden findViewById, so it resolves inside the
		// CustomerLayout and inflates that layout if needed.
		TextView tv2 = (TextView) findViewById(R.id.btn_viewer_led);
		Log.v("LP", "set listener? tv : " + tv2 + ", this : " + this);
		tv2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				TextView tv = (TextView) findViewById(R.id.btn_viewer_led);
				
				if (tv != null) {
					Log.v(TAG, "afterTextChanged, s : " + s.toString() + ", call refreshFilter");
					// The watcher is detached while refreshFilter runs so that any text change
					// made during the refresh cannot call it again; it is re-attached afterwards.
					tv.removeTextChangedListener(this);
					
					getCustomerLayout().refreshFilter(getModeName(tv.getText().toString()));
					tv.addTextChangedListener(this);
					
				}
			}
		});
	}

	@Override
	public KeyListener getKeyListener() {
		// Created once and cached in mKeyListener, so every caller receives the same instance.
		if (mKeyListener == null) {
			mKeyListener = new KeyListener() {

				@Override
				public boolean onKey(KEY_ID keyId, KEY_STATE state) {
					Log.v("PA", "onKey, keyId : " + keyId + ", state : " + state);
					
					// Keys are ignored unless the detail panel is shown and reports image
					// management in use (see isEnableKey).
					if (!isEnableKey()) {
						return false;
					}
					
					switch (keyId) {
					// The camera key is ignored in pen mode, while waiting for a camera
					// resolution, or when shooting is disabled. Without a Wi-Fi or USB connection
					// it starts a ping and flags a pending preview request, or shows the
					// disconnect dialog if a ping is already running. When connected it shoots if
					// the preview is visible and starts the preview if not.
					case KEY_ID_MENU_CAMERA:
						View penview = findViewById(R.id.btn_penmode);
				
						if (penview != null && penview.isSelected()) {
							return false;
						}
						
						if (Utils.isNowWaitingCamResolution()) {
							return false;
						}
				
						if (!isEnableShot()) {
							return false;
						}
						
						if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
							if (CameraData.getInstance().isPingProcessRunning() == false) {
								LiteCamera pcCamera = CameraData.getInstance().getCameraInstance();
								
								if (pcCamera != null) {
									pcCamera.makeCameraPing();
								}

								setIsCameraPreviewRequest(true);
							} else {
								Utils.showDisconnectDialog(CustomerListActivity.this);
							}
							
							return false;
						}

						Log.v("PA", "CameraData.getInstance().isPreviewVisible() : " + CameraData.getInstance().isPreviewVisible());
						if (CameraData.getInstance().isPreviewVisible()) {
							// Hair-loss mode shoots through takeShot1x(false); the other modes ask
							// the camera instance for takeShot(true).
							if (isHairLoss()) {
								Log.v("PA", "call take");
								takeShot1x(false);
							} else {
								LiteCamera pcCamera = CameraData.getInstance().getCameraInstance();
								if (pcCamera != null) {
									pcCamera.takeShot(true);
								}
							}
						} else {
							startPreview(null);
						}
						
						return true;
					// Up and Down first close an open preview; otherwise Up steps the running item
					// index back and Down steps it forward.
					case KEY_ID_MENU_DOWN:
					case KEY_ID_MENU_UP:
						SoundManager.playClick();
						
						if (CameraData.getInstance().isPreviewVisible()) {
							stopPreview(false);
						} else {
							if (keyId == KEY_ID.KEY_ID_MENU_UP) {
								decreaseRunningItemIndex();
							} else {
								increaseRunningItemIndex();
							}
						}
						
						return true;
					case KEY_ID_MENU_MODE:
						return false;
					default:
						return false;
					}
				}
			};
		}
		
		return mKeyListener;
	}
	
	@Override
	public View findViewById(int id) {
		// btn_viewer_led lives inside the CustomerLayout, not in the activity's content view, so
		// lookups of this id are redirected there. As a side effect, asking for it inflates the
		// panel.
		if (id == R.id.btn_viewer_led) {
			Log.d(TAG, "findViewById, id : " + id + ", from CustomerLayout!!");
			CustomerLayout v = getCustomerLayout();
			
			return v.findViewById(R.id.btn_viewer_led);
		} else {
			return super.findViewById(id);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Focus is cleared from the panel's description field whenever the activity pauses.
		getCustomerLayout().doDescriptionViewClearFocus();
	}
	
	public CustomerLayout getCustomerLayout() {
		// Inflated only once per activity: running type 1 selects the hair layout and any other
		// type the skin layout. Later changes of the running type keep the first choice. The panel
		// fills customer_layout_includer and starts hidden.
		if (mCustomerLayout == null) {
			if (getRunningType(this) == 1) {
				mCustomerLayout = (CustomerLayout) getLayoutInflater().inflate(R.layout.hair_202_customer_layout, null);
			} else {
				mCustomerLayout = (CustomerLayout) getLayoutInflater().inflate(R.layout.skin_customer_layout, null);
			}
			ViewGroup v = (ViewGroup) findViewById(R.id.customer_layout_includer);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mCustomerLayout.setLayoutParams(lp);
			mCustomerLayout.setVisibility(View.GONE);
			v.addView(mCustomerLayout);
		}
		
		return mCustomerLayout;
	}

	private boolean isVisibleCompareLayout() {
		return getCustomerLayout().isVisibleCompareLayout();
	}

	private void compareLayoutGone() {
		getCustomerLayout().hideCompareLayout();
	}
	
	@Override
	public void onBackPressed() {
		Log.v("FINI", "1");
		// Back is handled in priority order: sliding menu, open preview, compare view, detail
		// panel, and finally leaving the screen (finish in chooser mode, the home menu otherwise).
		if (backUsedFromSlidingMenu()) {
			Log.v("FINI", "2");
			return;
		}

		Log.v("FINI", "3");
		if (CameraData.getInstance().isPreviewVisible()) {
			Log.v("FINI", "4");
			stopPreview(false);
			
			return;
		}
		
		Log.v("FINI", "5");
		CustomerLayout v = getCustomerLayout();
		Log.v("FINI", "6");

		if (isVisibleCompareLayout()) {
			Log.v("FINI", "7");
			compareLayoutGone();
		} else if(v.isShown()) {
			Log.v("FINI", "8");
			customerLayoutGone();
		} else {
			Log.v("FINI", "9");
			if (mIsCallForChooseCustomer) {
				Log.v("FINI", "10");
				finish();
			} else {
				Log.v("FINI", "11");
				goToMain();
			}
		}
		
		// The main menu view is made visible on every path that reaches this point, but not after
		// the two early returns.
		View v2 = getMainMenuView();

		if (v2 != null) {
			v2.setVisibility(View.VISIBLE);
		}
	}
	
	protected void goToMain() {
		// Returning home reuses the main menu click handler with the home item as the clicked
		// view.
		onMainMenuClick(findViewById(R.id.main_menu_home));
	}
	
	/**
	 * Rebuilds mGroupNames from the database; a row missing group_id or group_name is skipped
	 * after its exception is printed.
	 */
	private void getGroupList() {
		
		JSONArray jgroup = DBHelper.getGroupList(this);
		
		mGroupNames.clear();
		
		for (int i = 0; i < jgroup.length(); i++) {
			try {
				JSONObject o = jgroup.getJSONObject(i);
				mGroupNames.put(o.getString("group_id"), o.getString("group_name"));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onResume() {
		super.onResume();

		Log.v("FINI", "onRes?");
	}
	
	/**
	 * Reads all users, sorts them with MyComparator under the current mSortOption and resets the
	 * selection buttons. It then swaps the search watcher, captures the scroll position, builds a
	 * new adapter and re-applies the gender and group filters from the button labels. Last, it
	 * either scrolls to a single newly added customer or restores the old position.
	 */
	private void refreshAdapter() {
		JSONArray juser = DBHelper.getUserList(this);
		int lastUserId = -1;
		
		try {
			JSONObject[] list = new JSONObject[juser.length()];
			
			for (int i = 0; i < juser.length(); i++) {
				list[i] = juser.getJSONObject(i);
			}
			
			Arrays.sort(list, new MyComparator());
			
			juser = new JSONArray();
			
			for (JSONObject o : list) {
				// The highest user_id is taken as the newest customer. Example: ids 3, 7 and 5
				// give lastUserId 7.
				lastUserId = Math.max(lastUserId, o.getInt("user_id"));
				juser.put(o);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (!mIsCallForChooseCustomer) {
			// These are reset to match the freshly built list, in which nothing is counted as
			// selected yet.
			findViewById(R.id.customer_all_check).setSelected(false);
		}
		findViewById(R.id.btn_crm_assign_group).setEnabled(false);
		findViewById(R.id.btn_crm_delete).setEnabled(false);

		EditText edearch = (EditText) findViewById(R.id.btn_crm_search);

		edearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the DOWN of Enter is consumed, after hiding the keyboard; its UP and all
				// other keys go on to the field.
				if (keyCode == 66/* The Enter Key */) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						hideKeyboard();
						return true;
					}
				}
				return false;
			}
		});

		edearch.removeTextChangedListener(mSearchWatcher);
		mSearchWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// The clear-search button is shown only while the search text is non-empty.
				View btn = findViewById(R.id.btn_cancel_search);
				if (TextUtils.isEmpty(s.toString()))
					btn.setVisibility(View.GONE);
				else
					btn.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
		edearch.addTextChangedListener(mSearchWatcher);

		ListView listview = (ListView) findViewById(R.id.customer_list);
		
		int pos = 0;
		int top = 0;
		if (listview != null) {
			// Position and pixel offset of the first visible row are saved before the adapter is
			// replaced, so the view can return to the same place.
			pos = listview.getFirstVisiblePosition();
			top = listview.getChildAt(0) == null ? 0 : listview.getChildAt(0).getTop();
		}
		
		// -1 marks the first build, which can never count as "exactly one customer added".
		int prevCount = mAdapter != null ? mAdapter.getCount() : -1;
		if (mAdapter != null)
			mAdapter.detach(edearch);
		mAdapter = new CustomerListAdapter(this, juser, listview, edearch, findViewById(R.id.customer_empty));

		TextView tvTextGender = (TextView) findViewById(R.id.btn_all_gender);
		final String genderText = tvTextGender.getText().toString();

		// The gender filter is re-read from the button label: the Male text gives "0", the Female
		// text gives "1", and anything else gives null. This is the same mapping the gender dialog
		// uses.
		if (getString(R.string.GenderMale).equals(genderText)) {
			mAdapter.setGender("0");
		} else if (getString(R.string.GenderFemale).equals(genderText)) {
			mAdapter.setGender("1");
		} else {
			mAdapter.setGender(null);
		}

		Map<String, String> grp = invertMap(mGroupNames);
		TextView tv = (TextView) findViewById(R.id.btn_all_group);
		final String groupText = tv.getText().toString();

		// The AllGroup label gives a null group. Any other label is looked up by name in the
		// inverted map, and a name no longer present yields a null id.
		if (getString(R.string.AllGroup).equals(groupText)) {
			mAdapter.setGroup(null);
		} else {
			String groupId = grp.get(groupText);
			mAdapter.setGroup(groupId);
		}

		// A single new customer was added: scroll to the newest one
		if (lastUserId >= 0 && prevCount >= 0 && prevCount + 1 == mAdapter.getCount()) {
			// Example: 4 rows before, 5 now, lastUserId 12: the row whose user_id is 12 is placed
			// at the top of the list.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				JSONObject o = mAdapter.getItem(i);
				
				try {
					if (lastUserId == o.getInt("user_id")) {
						listview.setSelectionFromTop(i, 0);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// Otherwise the saved first-visible position and offset are restored, so deletes,
			// sorts and edits keep the scroll place.
			listview.setSelectionFromTop(pos, top);
		}
	}

	@Override
	public void onClick(View v) {
		TextView tvSortName = (TextView) findViewById(R.id.sortname);
		TextView tvSortDate = (TextView) findViewById(R.id.sortdate);
		
		switch (v.getId()) {
		// Clearing the text also fires the search watcher, which hides this cancel button.
		case R.id.btn_cancel_search:
			((EditText) findViewById(R.id.btn_crm_search)).setText("");
			hideKeyboard();
			break;
		case R.id.btn_crm_delete:
			AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(R.string.DeleteProcess).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The checked rows are collected when OK is pressed, not when the dialog
					// opens. Each of their ids is deleted, and the list is rebuilt only if at
					// least one was deleted.
					ArrayList<Integer> list = new ArrayList<Integer>();
					for (int i = 0; i < mAdapter.getCount(); i++) {
						JSONObject obj = mAdapter.getItem(i);
						try {
							if (obj.has("CHECKED") && obj.getBoolean("CHECKED")) {
								list.add(obj.getInt("user_id"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (list.size() > 0) {
						for (Integer integer : list) {
							DBHelper.deleteUser(CustomerListActivity.this, integer);
						}

						refreshAdapter();
					}
				}
			}).setNegativeButton(R.string.Cancel, null).create();

			alertDialog.show();
			break;
		case R.id.btn_crm_edit_group:
			Intent intent2 = new Intent(this, getMyClass(this, "GroupListActivity"));
			startActivityForResult(intent2, RESULT_FOR_NEW_GROUP);
			overridePendingTransition(R.anim.topdownin, -1);
			break;
		case R.id.btn_crm_assign_group:
			// Entry 0 is the "unassigned" text, followed by the group names in ascending order.
			// Example: {"5":"VIP","2":"Basic"} gives ["Unassigned","Basic","VIP"].
			String[] arr = new String[mGroupNames.size() + 1];
			String[] groups = mGroupNames.values().toArray(new String[0]);
			Arrays.sort(groups, new Comparator<String>() {

				@Override
				public int compare(String lhs, String rhs) {
					return lhs.compareTo(rhs);
				}
			});

			arr[0] = getString(R.string.UnassignedGroup);

			for (int i = 1; i < arr.length; i++) {
				arr[i] = groups[i - 1];
			}

			AlertDialog assignDialog = new AlertDialog.Builder(this).setTitle(R.string.AssignGroup).setItems(arr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Map<String, String> g = invertMap(mGroupNames);
					// The chosen text is mapped back to its id: picking "VIP" in the example gives
					// "5", which is parsed to 5. Index 0 writes group 0 instead.
					String sel = (String) ((AlertDialog) dialog).getListView().getAdapter().getItem(which);
					
					for (int i = 0; i < mAdapter.getCount(); i++) {
						try {
							JSONObject obj = mAdapter.getItem(i);
							if (obj.has("CHECKED") && obj.getBoolean("CHECKED")) {
								if (which == 0) {
									// The row's own values are passed for all other fields, so
									// only the group argument differs from what the row already
									// holds.
									DBHelper.updateUserInfo(CustomerListActivity.this, obj.getInt("user_id"), obj.getString("profile_image_path"), obj
											.getString("first_name"), obj.getString("last_name"), obj.getString("name"), obj.getInt("age"), obj.getInt("gender"), obj
											.getString("email"), obj.getString("memo"), 0, null, obj.getInt("skin_type"));
								} else {
									String groupId = g.get(sel);
									DBHelper.updateUserInfo(CustomerListActivity.this, obj.getInt("user_id"), obj.getString("profile_image_path"), obj
											.getString("first_name"), obj.getString("last_name"), obj.getString("name"), obj.getInt("age"), obj.getInt("gender"), obj
											.getString("email"), obj.getString("memo"), Integer.parseInt(groupId), null, obj.getInt("skin_type"));
								}
							}
						} catch (Exception e) {
							// A failure on one row (a missing field or a non-numeric group id)
							// skips only that row; the loop continues.
							e.printStackTrace();
						}
					}
					// Rebuilt once after all checked rows are written, which also clears every
					// CHECKED flag from the view.
					refreshAdapter();
				}
			}).create();
			AramDialog.getInstance().showDialog(assignDialog);
			
			break;
		case R.id.btn_crm_new_customer:
			
			Intent intent = new Intent(this, getMyClass(this, "NewCustomerActivity"));
			startActivityForResult(intent, RESULT_FOR_NEW_USER);
			overridePendingTransition(R.anim.topdownin, -1);
			break;
		case R.id.sortname: {
			// Name sort toggles between 0 and 1; coming from either date sort (2 or 3), it always
			// starts at ascending. Example: 2 becomes 0 with the ASC label.
			switch (mSortOption) {
			case 0:
				mSortOption = 1;
				tvSortName.setText(R.string.SortNameDESC);
				break;
			case 1:
			case 2:
			case 3:
				mSortOption = 0;
				tvSortName.setText(R.string.SortNameASC);
				break;
			}
			
			tvSortDate.setTextColor(Color.BLACK);
			tvSortDate.setTypeface(tvSortDate.getTypeface(), Typeface.NORMAL);
			
			tvSortName.setTextColor(Utils.getDefaultColor(getActivity()));
			tvSortName.setTypeface(tvSortName.getTypeface(), Typeface.BOLD);

			// Sorting is done by rebuilding the adapter, because MyComparator is applied only in
			// refreshAdapter.
			doSortList();
			
			break;
		}
		case R.id.sortdate: {
			// Date sort coming from a name sort, or from 3, goes to 2; from 2 it goes to 3. The
			// header is restyled to show which column is active.
			switch (mSortOption) {
			case 0:
			case 1:
			case 3:
				mSortOption = 2;
				tvSortDate.setText(R.string.SortDateASC);
				break;
			case 2:
				mSortOption = 3;
				tvSortDate.setText(R.string.SortDateDESC);
				break;
			}

			tvSortDate.setTextColor(Utils.getDefaultColor(getActivity()));
			tvSortDate.setTypeface(tvSortDate.getTypeface(), Typeface.BOLD);
			
			tvSortName.setTextColor(Color.BLACK);
			tvSortName.setTypeface(tvSortName.getTypeface(), Typeface.NORMAL);
			
			doSortList();
			
			break;
		}
		case R.id.btn_all_gender: {
			// Index 0, 1 and 2 map to null, "0" and "1", and the label is set to the matching
			// text, which refreshAdapter later reads back.
			AlertDialog alertDialog2 = new AlertDialog.Builder(this).setItems(new String[] { getString(R.string.AllGender), getString(R.string.GenderMale),
					getString(R.string.GenderFemale) }, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					TextView tvTextGender = (TextView) findViewById(R.id.btn_all_gender);
					switch (which) {
					case 0:
						mAdapter.setGender(null);
						tvTextGender.setText(R.string.AllGender);
						break;
					case 1:
						mAdapter.setGender("0");
						tvTextGender.setText(R.string.GenderMale);
						break;
					case 2:
						mAdapter.setGender("1");
						tvTextGender.setText(R.string.GenderFemale);
						break;
					}
				}
			}).create();

			
			AramDialog.getInstance().showDialog(alertDialog2);
			break;
		}
		case R.id.btn_all_group:
			// The group filter dialog opens only when at least one group exists; its entry 0 is
			// the AllGroup text.
			if (mGroupNames.size() > 0) {
				String[] arr3 = new String[mGroupNames.size() + 1];
				String[] groups2 = mGroupNames.values().toArray(new String[0]);
				Arrays.sort(groups2, new Comparator<String>() {

					@Override
					public int compare(String lhs, String rhs) {
						return lhs.compareTo(rhs);
					}
				});

				arr3[0] = getString(R.string.AllGroup);
				for (int i = 1; i < arr3.length; i++) {
					arr3[i] = groups2[i - 1];
				}

				
				
				final AlertDialog alertDialog3 = new AlertDialog.Builder(this).setItems(arr3, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Map<String, String> grp = invertMap(mGroupNames);
						// sel is the text of the chosen entry. For entry 0 it is the AllGroup
						// text, which is looked up like a name, and the label becomes that text;
						// refreshAdapter maps that text to a null group.
						String sel = (String) ((AlertDialog) dialog).getListView().getAdapter().getItem(which);
						TextView tv = (TextView) findViewById(R.id.btn_all_group);

						if (sel == null) {
							mAdapter.setGroup(null);
							tv.setText(R.string.AllGroup);
						} else {
							String groupId = grp.get(sel);
							mAdapter.setGroup(groupId);
							tv.setText(sel);
						}
					}
				}).create();
				
				AramDialog.getInstance().showDialog(alertDialog3);
			}
			break;
		case R.id.btn_import:
			// The system picker returns an image Uri; onActivityResult copies it into the selected
			// customer's ImageManagement folder.
			final Intent intent5 = new Intent(Intent.ACTION_PICK);
			intent5.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent5.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent5.setType("image/*");
			
			startActivityForResult(intent5, REQUEST_FOR_IMPORT_IMAGE);
			
			break;
		case R.id.btn_take_picture:
			// Same connection logic as the camera key, but without the pen-mode or shot-enabled
			// checks, and hair-loss mode calls takeShot1x(true) here.
			if (Utils.isNowWaitingCamResolution()) {
				return;
			}

			if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
				if (CameraData.getInstance().isPingProcessRunning() == false) {
					LiteCamera pcCamera = CameraData.getInstance().getCameraInstance();
					
					if (pcCamera != null) {
						pcCamera.makeCameraPing();
					}
					setIsCameraPreviewRequest(true);
				} else {
					Utils.showDisconnectDialog(CustomerListActivity.this);
				}
				
				return;
			}
			if (CameraData.getInstance().isPreviewVisible()) {
				if (isHairLoss()) {
					takeShot1x(true);
				} else {
					CameraData.getInstance().getCameraInstance().takeShot(true);
				}
			} else {
				startPreview(null);
			}
			break;
		case R.id.preview_camera_switching: {
			Log.i(TAG, "preview_camera_switching clicked");
			break;
		}
		default:
			super.onClick(v);
			break;
		}
	}

	private void doSortList() {
		// Rebuilding the adapter is what applies the new mSortOption.
		refreshAdapter();
	}

	/**
	 * Resolves a content Uri to a file path by reading the media DATA column. The result is null
	 * when the query yields no cursor, no first row, or throws.
	 */
	private String getPath(Uri uri) {
		String path = null;
		
		try {
			String[] projection = { MediaStore.Video.Media.DATA };
			// managedQuery hands the cursor's lifecycle to the activity, so it is not closed here.
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			if(cursor == null) 
				return null;
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

			if(cursor.moveToFirst())
				path = cursor.getString(column_index);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return path;

	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.v("RES", "onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
		switch (requestCode) {
		case REQUEST_FOR_DIAGNOSIS:
			break;
		case REQUEST_FOR_TAKE_IMAGE:
			break;
		case REQUEST_FOR_IMPORT_IMAGE: {
			// A picker cancelled with no data returns before the panel refresh below.
			if (data == null)
				return;

			Uri uri = data.getData();

			if (uri == null) {
				Toast.makeText(this, R.string.Retry, Toast.LENGTH_SHORT).show();
			} else {
				// The file is copied under its original name into <customer dir>/ImageManagement,
				// and a database record with a timestamp, the panel's filter mode name, the
				// relative path and the running mode is stored for mLastSelectedUser.
				String path = getPath(uri);
				
				if (!TextUtils.isEmpty(path)) {
					String oldFileName = new File(path).getName();
					String customerDirPath = getCustomerLayout().getCustomerDirPath() + File.separator + "ImageManagement";
					File dir = new File(customerDirPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					String imageManagementPath = customerDirPath + File.separator + oldFileName;

					Utils.fileCopy(path, imageManagementPath);
					SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date time = new Date(System.currentTimeMillis());

					
					// Running mode defaults to 0 when the preference is unset.
					int type = LitePreference.getInt(CustomerListActivity.this, "RUNNING_MODE", 0);
					DBHelper.addImageManagement(this, mLastSelectedUser, dayTime.format(time), getCustomerLayout().getFilterModeName(), "ImageManagement" + File.separator + oldFileName, type);
				}
			}
			Log.i("TEST", "REQUEST_FOR_IMPORT_IMAGE, data : " + data.toString());
			Log.i("TEST", "REQUEST_FOR_IMPORT_IMAGE, filter Mode Name : " + getCustomerLayout().getFilterModeName());
			getCustomerLayout().refreshAdapter();
			break;

		}
		case REQUEST_FOR_MODIFY_USER: {
			switch (resultCode) {
			case RESULT_OK:
				
				Log.v("MEMO", "mLastSelectedUser : " + mLastSelectedUser);
				// After an edit, the list is rebuilt and the panel is reopened with the refreshed
				// row; if that user is no longer listed, the panel is closed instead.
				refreshAdapter();
				
				JSONObject obj = null;
				
				if (mLastSelectedUser >= 0) {
					try {
						for (int i = 0; i < mAdapter.getCount(); i++) {
							JSONObject o = mAdapter.getItem(i);
							
							if (mLastSelectedUser == o.getInt("user_id")) {
								obj = o;
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					CustomerLayout cl = getCustomerLayout();
					cl.setVisibility(View.GONE);
					
					Log.v("MEMO", "obj : " + obj);
					if (obj != null) {
						cl.init(obj, mGroupNames);
						cl.setVisibility(View.VISIBLE);
					} else {
						customerLayoutGone();
					}
				}
				break;
			}
			break;
		}
		case RESULT_FOR_NEW_USER:
			switch (resultCode) {
			case RESULT_OK:
				// Refreshing right after a single add lets refreshAdapter scroll to the newest
				// customer.
				refreshAdapter();
				break;
			}
			break;
		case RESULT_FOR_NEW_GROUP:
			// The current filter's id is captured under the old names before they are reloaded.
			// The label is then reset to that id's new name, or cleared to AllGroup if the group
			// was removed. Example: filter "VIP" with id 5 renamed to "Gold" shows "Gold".
			Map<String, String> grp = invertMap(mGroupNames);
			TextView tv = (TextView) findViewById(R.id.btn_all_group);
			final String groupText = tv.getText().toString();
			String groupId = grp.get(groupText);

			getGroupList();

			// Invalidation redraws rows so their group text uses the reloaded names.
			mAdapter.notifyDataSetInvalidated();

			String groupName = getGroupName(groupId);

			if (TextUtils.isEmpty(groupName)) {
				mAdapter.setGroup(null);
				tv.setText(R.string.AllGroup);
			} else {
				tv.setText(groupName);
			}
			break;
		}
		
		Log.v("MEMO", "onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
	}
	
	private void customerLayoutGone() {
		// CUSTOMER_CRM_SORT is reset to 0 every time this runs, even when the panel then stays
		// open.
		LitePreference.setInt(getActivity(), "CUSTOMER_CRM_SORT", 0);
		final CustomerLayout v = getCustomerLayout();
		Log.v("MOYA", "layout : " + v);
		// When the panel reports hasHideCustomerInfo, it stays visible and the list is not
		// refreshed.
		if (v.hasHideCustomerInfo() == true) {
			return;
		}
		v.setVisibility(View.GONE);
		v.setAnimation(AnimationUtils.makeOutAnimation(CustomerListActivity.this, true));
		
		refreshAdapter();
	}
	
	private void deleteAssignOnOff(boolean on) {
		// Delete and assign are enabled together and act on whichever rows are CHECKED when
		// pressed.
		findViewById(R.id.btn_crm_delete).setEnabled(on);
		findViewById(R.id.btn_crm_assign_group).setEnabled(on);
	}

	private String getGroupName(String groupId) {
		return mGroupNames.get(groupId);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// All touches are swallowed while waiting for a camera resolution.
		if (Utils.isNowWaitingCamResolution()) {
			return true;
		}

		// While the preview is visible, only ACTION_UP is examined; every preview touch returns
		// true, so the views underneath receive none except those passed on below.
		if (CameraData.getInstance().isPreviewVisible()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (isHairLoss()) {
					View cameraImage = findViewById(R.id.camera_image_native);
					View preview_cancel_button = findViewById(R.id.preview_cancel_button);
					View preview_camera_switching = findViewById(R.id.preview_camera_switching);
					
					if (cameraImage != null && preview_cancel_button != null && preview_camera_switching != null) {
						Rect rcMjpeg = new Rect();
						Rect rcCancel = new Rect();
						Rect rcSwitch = new Rect();
						cameraImage.getGlobalVisibleRect(rcMjpeg);
						preview_cancel_button.getGlobalVisibleRect(rcCancel);
						preview_camera_switching.getGlobalVisibleRect(rcSwitch);
						
						int x = (int) event.getX();
						int y = (int) event.getY();
						
						// Hair-loss mode passes touches on the switch or cancel buttons through
						// normally. A release over the camera image dispatches a DOWN copy of the
						// event and then shoots; a release anywhere else is swallowed.
						if (rcSwitch.contains(x, y) || rcCancel.contains(x, y)) {
							return super.dispatchTouchEvent(event);
						} else if (rcMjpeg.contains(x, y)) {
							MotionEvent e = MotionEvent.obtain(event);
							e.setAction(MotionEvent.ACTION_DOWN);
							super.dispatchTouchEvent(e);
							takeShot1x(false);
							
							return true;
						}
					}
				} else {
					View v = getCurrentMjpegView(null);
					
					if (v == null) {
						return true;
					}
					
					View previewImageView = v.findViewById(R.id.camera_image);
					View cancel = v.findViewById(R.id.preview_cancel_button);
					if (previewImageView != null && cancel != null) {
						Rect rcMjpeg = new Rect();
						Rect rcCancel = new Rect();
						previewImageView.getGlobalVisibleRect(rcMjpeg);
						cancel.getGlobalVisibleRect(rcCancel);
						
						int x = (int) event.getX();
						int y = (int) event.getY();
						// A release over the preview image or the cancel button dispatches a DOWN
						// copy and then calls takeShot(true) on the camera instance.
						if (rcMjpeg.contains(x, y) || rcCancel.contains(x, y)) {
							MotionEvent e = MotionEvent.obtain(event);
							e.setAction(MotionEvent.ACTION_DOWN);
							super.dispatchTouchEvent(e);
							
							CameraData.getInstance().getCameraInstance().takeShot(true);
						}
					}
				}
			}
			
			return true;
		}
		
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	protected RelativeLayout getCurrentMjpegView(String modeName) {
		// The preview container is the panel's diagnosis_start view for every mode; modeName is
		// not used.
		CustomerLayout v = getCustomerLayout();
		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.diagnosis_start);
		Log.v("CAM", "layout : " + v + ", diagnosis : " + rl);
		
		return rl;
	}

	@Override
	public boolean onPreviewReady() {
		// Once the preview is ready, the progress timer stops, the image view is shown except in
		// hair-loss mode, the cancel button is shown and routed to this activity's onClick, and
		// the mode selector is disabled.
		Utils.stopProgressTimer(this);
		RelativeLayout jpeg = getCurrentMjpegView(null);
		Log.v("CAM", "jpeg : " + jpeg);
		View preview = jpeg.findViewById(R.id.camera_image);

		Log.v("CAM", "onmPreviewReady, Utils.USER_WEBVIEW : false");
		if (isHairLoss()) {
			preview.setVisibility(View.GONE);
		} else {
			preview.setVisibility(View.VISIBLE);
		}
		View readyView = getCurrentMjpegView(null).findViewById(R.id.preview_cancel_button);
		readyView.setVisibility(View.VISIBLE);
		readyView.setOnClickListener(CustomerListActivity.this);

		findViewById(R.id.btn_viewer_led).setEnabled(false);
		
		return true;
	}

	/**
	 * Active only while the shot confirm dialog exists: Up and Down press Cancel, the camera key
	 * presses OK, and every key is consumed with a click sound.
	 */
	private KeyListener mEmptyListener = new KeyListener() {

		@Override
		public boolean onKey(KEY_ID keyId, KEY_STATE state) {
			SoundManager.playClick();
			
			switch (keyId) {
			case KEY_ID_MENU_UP:
			case KEY_ID_MENU_DOWN:
				mConfirmDialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
				return true;
			case KEY_ID_MENU_CAMERA:
				mConfirmDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
				return true;
			default:
				return true;
			}
		}
	};

	private AlertDialog	mConfirmDialog	= null;
	
	@Override
	public boolean onShot(byte[] jpeg) {
		// The mode name is read before the preview stops and is used as the dialog title.
		TextView tv = (TextView) findViewById(R.id.btn_viewer_led);
		final String modeName = tv.getText().toString();
		
		LiteCamera pcCamera = CameraData.getInstance().getCameraInstance();
		if (pcCamera != null) {
			pcCamera.stopPreview();
		}
		stopPreview(true);

		// With a null jpeg the preview is still stopped, but no dialog opens; the method returns
		// false in every case.
		if (jpeg != null) {
			String customerDirPath = getCustomerLayout().getCustomerDirPath() + File.separator + "ImageManagement";
			String imageManagementFilePath = getImageManagementFilePath(customerDirPath);
			String fname = getCustomerLayout().getCustomerDirPath() + imageManagementFilePath;
			// The shot is reduced to a 640x480 bitmap, which is both shown in the dialog and saved
			// on OK.
			final Bitmap bm = DiagnosisBundle.get640480bitmap(Utils.decodeByteArray(jpeg, 0, jpeg.length));
			
			ImageView iv = new ImageView(getActivity());
			iv.setLayoutParams(new ViewGroup.LayoutParams((int) Utils.getDipFromPx(getActivity(), bm.getWidth()), (int) Utils.getDipFromPx(getActivity(), bm.getHeight())));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setImageBitmap(bm);

			// Only one confirm dialog exists at a time; an older one is dismissed, and its dismiss
			// listener removes the key listener before the new one is registered.
			if (mConfirmDialog != null) {
				mConfirmDialog.dismiss();
				mConfirmDialog = null;
			}

			CameraData.getInstance().setKeyListener(mEmptyListener);

			mConfirmDialog = new AlertDialog.Builder(getActivity()).setTitle(modeName).setCancelable(false).setView(iv).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The file name is the current mode name plus a timestamp, built from
					// getOrgFileName when OK is pressed.
					String orgFileName = getOrgFileName();
					File root = new File(getCustomerLayout().getCustomerDirPath() + "/ImageManagement");
					WakeLockActivity.mkdirs(root, false);

					String fullPath = root.toString() + "/" + orgFileName;
					Log.v("MK", "root : " + root.toString() + ", fullPath : " + fullPath);

					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(fullPath);
						bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
						File thumbRoot = new File(getCustomerLayout().getCustomerDirPath() + "/ImageManagementThumb");
						Log.v("MK", "thumbRoot : " + thumbRoot);
						WakeLockActivity.mkdirs(thumbRoot, true);

						// A thumbnail is written only when the panel reports a positive thumbnail
						// width. The ratio uses the 640x480 bitmap's height, but the sample size
						// is applied when decoding the original JPEG. Example: height 480 and
						// thumbnail height 120 give ratio 4, so inSampleSize is 4; the decoder
						// rounds sample sizes down to a power of two.
						int[] thumbSize = getCustomerLayout().getImageManagementThumbSize();

						if (thumbSize[0] > 0) {
							float ratio = (float) bm.getHeight() / thumbSize[1];
							Bitmap thumb;
							
							if (ratio > 1) {
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inSampleSize = (int) ratio;
								thumb = Utils.decodeByteArray(jpeg, 0, jpeg.length, options);
							} else {
								thumb = Utils.decodeByteArray(jpeg, 0, jpeg.length);
							}
							
							fos = new FileOutputStream(new File(thumbRoot, orgFileName));
							thumb.compress(Bitmap.CompressFormat.JPEG, 80, fos);
							fos.flush();
							fos.close();
							
							thumb.recycle();
						}

						// The media scanner is told about the new file so that gallery apps can
						// list it.
						MediaScannerConnection.scanFile(getActivity(), new String[] { new File(fullPath).getPath() }, new String[] { "image/jpeg" }, null);

						SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date time = new Date(System.currentTimeMillis());
						int type = LitePreference.getInt(CustomerListActivity.this, "RUNNING_MODE", 0);
						
						// The stored path is relative to the customer directory, in the same form
						// the import path uses.
						DBHelper.addImageManagement(CustomerListActivity.this, mLastSelectedUser, dayTime.format(time), getCustomerLayout().getFilterModeName(),
								"ImageManagement" + File.separator + orgFileName, type);
						getCustomerLayout().refreshAdapter();
					} catch (IOException e) {
						Log.e("TEST", e.toString(), e);
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e2) {
								Log.e("TEST", e2.toString(), e2);
							}
						}
					}
				}
			}).setNegativeButton(R.string.Cancel, null).create();
			
			// Any dismissal, whether by OK, Cancel or replacement, restores normal key handling
			// and clears the field.
			mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					CameraData.getInstance().removeKeyListener(mEmptyListener);
					mConfirmDialog = null;
				}
			});
			
			AramDialog.getInstance().showDialog(mConfirmDialog);
		}
		
		return false;
	}
	
	@Override
	protected void initView(View v) {
		
	}

	public void notifyDataset() {
		
	}
	
	@Override
	protected void initRunningItems() {
		// Running type 1 gets the hair item set; every other type gets the skin set. Both sets
		// start with an "All" entry.
		if (getRunningType(this) != 1) {
			mRunningItems.add(new RunningItem(R.string.All, -1, null, null));
			mRunningItems.add(new RunningItem(R.string.Pore, 2, "Pore", "Pore"));
			mRunningItems.add(new RunningItem(R.string.Melanin, 4, "Melanin", "Melanin"));
			mRunningItems.add(new RunningItem(R.string.Acne, 7, "Acne", "Acne"));
			mRunningItems.add(new RunningItem(R.string.Wrinkle, 6, "Wrinkle", "Wrinkle"));
			mRunningItems.add(new RunningItem(R.string.Sensitivity, 5, "Sensitivity", "Sensitivity"));
		} else {
			mRunningItems.add(new RunningItem(R.string.All, -1, null, null));
			mRunningItems.add(new RunningItem(R.string.JPMHairLossFront, 0, "HairLossFront", "HairLoss"));
			mRunningItems.add(new RunningItem(R.string.JPMHairLossTemporal, 0, "HairLossTemporal", "HairLoss"));
			mRunningItems.add(new RunningItem(R.string.JPMScalpStatus, 10, "ScalpStatus", "ScalpStatus"));
			mRunningItems.add(new RunningItem(R.string.JPMHairDensity, 10, "HairDensity", "HairDensity"));
			mRunningItems.add(new RunningItem(R.string.JPMKeratinOfScalp, 11, "KeratinOfScalp", "KeratinOfScalp"));
			mRunningItems.add(new RunningItem(R.string.JPMExposureOfScalp, 12, "ExposureOfScalp", "ExposureOfScalp"));
			mRunningItems.add(new RunningItem(R.string.JPMHairThickness, 14, "HairThickness", "Thickness"));
			mRunningItems.add(new RunningItem(R.string.JPMHairPoreStatus, 15, "HairPoreStatus", "HairPore"));
			mRunningItems.add(new RunningItem(R.string.CuticleStatus, 17, "CuticleStatus", "Cuticle"));
		}
	}
	
	@Override
	protected boolean isEnableKey() {
		// Keys are enabled only while the detail panel is on screen and uses image management.
		CustomerLayout v = getCustomerLayout();
		
		if (v.isShown()) {
			return v.isUseImageManagement();
		}

		return false;
	}
	
	@Override
	protected boolean isEnableShot() {
		// Shooting by key is allowed only when the on-screen take-picture button is enabled.
		return findViewById(R.id.btn_take_picture).isEnabled();
	}
	
	@Override
	protected String getOrgFileName() {
		File dir = new File("ImageManagement");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		// Only the file name is returned; the directory argument is used just to create that
		// directory.
		return getImageManagementFilePath("ImageManagement");
	}
	
	protected String getImageManagementFilePath(String root) {
		File dir = new File(root);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// Yields "<mode>_<yyyyMMdd_HHmmss>.png", so two shots in the same mode within one second
		// get the same name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
		return String.format("%s_%s.png", getImagemanagementModeName(), timeStamp);
	}
	
	private String getImagemanagementModeName() {
		TextView tv = (TextView) findViewById(R.id.btn_viewer_led);
		// The selector label is translated into a mode name with getModeName.
		String modeName = getModeName(tv.getText().toString());
		
		return modeName;
	}

	@Override
	protected void decodeMainIcon() {
		
	}

	@Override
	protected boolean isPenMode() {
		return false;
	}
	
	/**
	 * Binds one customer row per JSON object and stores the check state as a "CHECKED" boolean in
	 * that same object, which selection, delete and assign all read.
	 */
	private class CustomerListAdapter extends JSONAdapter<JSONObject> {
		private boolean	mCheckEnable	= false;

		public CustomerListAdapter(Context context, JSONArray array, ListView listview, EditText search, View empty) {
			super(context, array, listview, search, empty);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled views are reused; a new view uses the chooser or the full row layout
			// depending on the mode.
			convertView = convertView == null ? getLayoutInflater().inflate(mIsCallForChooseCustomer ? R.layout.customer_choose_list_item : R.layout.customer_list_item, null) : convertView;

			JSONObject obj = getItem(position);
			
			try {
				String name = obj.getString("name"); 
				String age = obj.getString("age");
				String gender = obj.getString("gender");
				String groupId = obj.getString("group_id");
				String userEmail = obj.getString("email");
				String lastDateKey = null;
				
				// Running type 0 shows the skin diagnosis date and type 1 shows the hair diagnosis
				// date.
				switch(getRunningType(CustomerListActivity.this)) {
				case 0:
					lastDateKey = "last_diagnosis_date";
					break;
				case 1:
					lastDateKey = "last_hair_diagnosis_date";
					break;
				}

				Log.v("LI", "recentKey : " + lastDateKey + "\nobj : " + obj.toString(4));
				String photoPath = Utils.convertPath(obj.getString("profile_image_path"));
				String userLastDate = null;

				if (obj.has(lastDateKey)) {
					userLastDate = obj.getString(lastDateKey);
				}

				final View v = convertView;

				if (TextUtils.isEmpty(userEmail)) {
					userEmail = "-";
				}

				String diagnosisDate = "-";
				if (!TextUtils.isEmpty(userLastDate)) {
					// Only the part before the first space is shown, so a stored "D T" displays as
					// "D"; a missing or empty date shows "-".
					diagnosisDate = userLastDate.split(" ")[0];
				}
				
				Bitmap bm = null;
				
				final boolean checked = obj.has("CHECKED") ? obj.getBoolean("CHECKED") : false;
					// The selected state is posted to run 1 ms later instead of being set during
					// binding.
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							v.setSelected(checked);
						}
					}, 1);
					
					// The profile photo is decoded only if the path is non-empty and the file
					// exists; otherwise a gender icon is used.
					if (!TextUtils.isEmpty(photoPath) && new File(photoPath).exists()) {
						bm = Utils.decodeFile(photoPath);
					}
				
				setText(convertView, R.id.customer_name, name);

				String text = getGroupName(groupId);
				if (TextUtils.isEmpty(text)) {
					text = getString(R.string.UnassignedGroup);
				}
				
				// Gender "0" is shown as male and any other value as female, followed by the age
				// text and the group name (or "unassigned").
				setText(convertView, R.id.customer_gender_age_group, getString("0".equals(gender) ? R.string.GenderMale : R.string.GenderFemale) + " / " + Utils.getAgeUnit(getActivity(), age) + " / "
						+ text);
				setText(convertView, R.id.customer_contacts, userEmail);
				setText(convertView, R.id.customer_recent_diagnosis, diagnosisDate);
				
				if (bm != null)
					((ImageView) convertView.findViewById(R.id.customer_user_thumbnail)).setImageBitmap(bm);
				else
					((ImageView) convertView.findViewById(R.id.customer_user_thumbnail)).setImageResource("0".equals(gender) ? R.drawable.user_info_male : R.drawable.user_info_female);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View parent) {
					// The row is re-read by position when clicked, not captured at bind time.
					JSONObject item = getItem(position);
					
					if (mIsCallForChooseCustomer) {
						try {
							int id = item.getInt("user_id");
							int viewId = getIntent().getIntExtra("VIEW_ID", -1);
							// -1 is RESULT_OK. VIEW_ID is echoed back so the caller can tell which
							// view asked. onBackPressed then reaches its finish branch when no
							// panel or preview is open.
							setResult(-1, new Intent().putExtra("VIEW_ID", viewId).putExtra("user_id", id).putExtra("USER_INFO", item.toString()));
							
							onBackPressed();
						} catch(Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							// The selection is stored before the panel opens, so later results
							// (edit, import, shot) attach to this user.
							mLastSelectedUser = item.getInt("user_id");
							Log.v("MEMO", "mLastSelectedUser changed : " + mLastSelectedUser);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if (mLastSelectedUser >= 0) {
							CustomerLayout cl = getCustomerLayout();
							cl.init(item, mGroupNames);
							cl.setAnimation(AnimationUtils.makeInAnimation(CustomerListActivity.this, false));
							cl.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			
			if (!mIsCallForChooseCustomer) {
				// Toggles the row's CHECKED flag and its selected look, then recomputes the header
				// check, the action buttons and the item count.
				convertView.findViewById(R.id.btn_checkbox).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						JSONObject obj = getItem(position);
						ViewParent p = v.getParent();
						boolean isCheckError = false;
						
						try {
							boolean check = obj.has("CHECKED") ? !obj.getBoolean("CHECKED") : true;
							obj.put("CHECKED", check);
							((View) p).setSelected(check);
						} catch (Exception e) {
							e.printStackTrace();
						}
		
						// true when every item is checked
						boolean check = true;
						for (int i = 0; i < mAdapter.getCount(); i++) {
							JSONObject o = mAdapter.getItem(i);
							
							if (!o.has("CHECKED")) {
								check = false;
								break;
							} else {
								try {
									if (!o.getBoolean("CHECKED")) {
										check = false;
										break;
									}
								} catch (Exception e) {
									e.printStackTrace();
									check = false;
									break;
								}
							}
						}
						
						// true when at least one item is checked
						isCheckError = check;
						
						// If not every row is checked, a second pass looks for any checked row.
						// Example: 5 rows with 2 checked give check false and isCheckError true,
						// so the header clears and delete and assign stay enabled.
						if (!check) {
							for (int i = 0; i < mAdapter.getCount(); i++) {
								JSONObject o = mAdapter.getItem(i);
								
								try {
									if (o.has("CHECKED") && o.getBoolean("CHECKED")) {
										isCheckError = true;
										break;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						
						if (!mIsCallForChooseCustomer) {
							ImageView v2 = (ImageView) findViewById(R.id.customer_all_check);
							v2.setSelected(check);
						}
						
						deleteAssignOnOff(isCheckError);
						
						onAllItem();
					}
				});
			}
			
			return convertView;
		}

		/**
		 * Stores the flag and redraws all rows.
		 */
		public void setCheckEnable(boolean enable) {
			mCheckEnable = enable;
			notifyDataSetInvalidated();
		}

		public boolean isCheckEnable() {
			return mCheckEnable;
		}
		
		@Override
		public void onAllItem() {
			// Shows the number of checked rows when there are any, otherwise the adapter's total
			// count; phones wrap the text in parentheses. Example: on a phone, 2 checked rows show
			// "(2 " followed by the ItemsSelected text and ")".
			TextView tvCount = (TextView) findViewById(R.id.customer_item_count);
			int countChecked = 0;
			
			if (mAdapter != null) {
				for (int i = 0; i < mAdapter.getCount(); i++) {
					JSONObject obj = mAdapter.getItem(i);
					
					try {
						if (obj.has("CHECKED") && obj.getBoolean("CHECKED")) {
							countChecked++;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			Log.v("VV", "countChecked :" + countChecked);
			if (countChecked > 0) {
				tvCount.setText((isPhone() ? "(" : "") + countChecked + " " + getString(R.string.ItemsSelected) + (isPhone() ? ")" : ""));
			} else {
				tvCount.setText((isPhone() ? "(" : "") + getCount() + " " + getString(R.string.Items) + (isPhone() ? ")" : ""));
			}
			
		}
	}

	/**
	 * Orders user rows for the current mSortOption. Descending orders swap the two operands
	 * instead of negating the result.
	 */
	private class MyComparator implements Comparator<JSONObject> {

		@Override
		public int compare(JSONObject lhs, JSONObject rhs) {
			try {
				String lhsStr = ""; 
				String rhsStr = "";
				String lastDateKey = null;

				// Running type 0 sorts by the skin diagnosis date and type 1 by the hair diagnosis
				// date.
				switch (getRunningType(CustomerListActivity.this)) {
				case 0:
					lastDateKey = "last_diagnosis_date";
					break;
				case 1:
					lastDateKey = "last_hair_diagnosis_date";
					break;
				}

				switch (mSortOption) {
				case 0:
					lhsStr = lhs.getString("name");
					rhsStr = rhs.getString("name");
					break;
				case 1:
					lhsStr = rhs.getString("name");
					rhsStr = lhs.getString("name");
					break;
				case 2:
					// Rows without a date come after rows that have one in both date orders; two
					// undated rows compare equal.
					if (!lhs.has(lastDateKey) && !rhs.has(lastDateKey))
						return 0;
					if (!lhs.has(lastDateKey))
						return 1;
					if (!rhs.has(lastDateKey))
						return -1;
					lhsStr = lhs.getString(lastDateKey);
					rhsStr = rhs.getString(lastDateKey);
					break;
				case 3:
					if (!lhs.has(lastDateKey) && !rhs.has(lastDateKey))
						return 0;
					if (!lhs.has(lastDateKey))
						return 1;
					if (!rhs.has(lastDateKey))
						return -1;
					lhsStr = rhs.getString(lastDateKey);
					rhsStr = lhs.getString(lastDateKey);
					break;
				}

				// Values are compared as strings, so dates sort chronologically only when they are
				// stored in a fixed-width year-first format.
				return lhsStr.compareTo(rhsStr);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, such as a missing name, makes the pair compare equal instead of
				// aborting the sort.
				return 0;
			}
		}
	}
}
