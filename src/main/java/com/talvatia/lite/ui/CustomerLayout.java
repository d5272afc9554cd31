/*
 * Abstract Android layout that shows one customer's record in two modes: a list of diagnosis
 * entries, or an image-management strip with a large main image and an editable EXIF description.
 * init(customerInfo, groupNames) restores the saved sort order, fills the customer header through
 * setCustomerInfo, wires the two mode tabs and calls refreshAdapter. refreshAdapter resets the
 * shown image index and hands off to loadCrmDetails or loadImageManagement, depending on
 * mIsUseImageManagement. Subclasses supply the row layout, the database rows and decodeItem, which
 * draws each row. Checked state is kept in each diagnosis row's "CHECKED" key or in
 * ImageListAdapter.mChecked, and it drives the delete and compare buttons. The filter mode name
 * decides which images are loaded and whether capture and import are enabled.
 */
package com.talvatia.lite.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MyPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.activity.CustomerListActivity;
import com.talvatia.lite.activity.ViewActivity;
import com.talvatia.lite.activity.WakeLockActivity;
import com.talvatia.lite.base.HydrateUtil;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.JSONAdapter;
import com.talvatia.lite.utils.JpegUtil;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;
import com.talvatia.lite.widget.HListView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CustomerLayout extends RelativeLayout implements View.OnClickListener {
	// Class variables
	private boolean isPhoneMode = ConnectActivity.isPhone(getContext());

	/**
	 * Diagnosis-list adapter, stored through setAdapter at the end of loadCrmDetails. The
	 * all-check handler and the bulk-delete confirmation read it, so it is null until detail mode
	 * has loaded once.
	 */
	private JSONAdapter<JSONObject> mAdapter = null;
	/**
	 * Maps a group_id string to its display name. setCustomerInfo reads it, so it must be set
	 * before customer info is applied.
	 */
	private HashMap<String, String> mGroupNames = null;
	private JSONObject mCustomerInfo = null;
	/**
	 * true selects the image strip and false selects the diagnosis list. It is changed through
	 * setUseImageManagement, which also rebuilds the view.
	 */
	private boolean mIsUseImageManagement = false;
	/**
	 * null means all images. In that state the lighting button shows All, take/import are disabled
	 * and the capture icon is hidden. refreshFilter sets it, and loadCrmDetails clears it back to
	 * null.
	 */
	private String mFilterModeName = null;
	/**
	 * Position of the image shown in the main view, within the current ImageListAdapter.
	 * refreshAdapter resets it to 0 and an item click moves it. saveDescription uses it to pick
	 * the file to write, so it must still point at the old image when focus leaves the
	 * description.
	 */
	private int mCurrentShowImageIndex = 0;
	/**
	 * 0 orders diagnoses newest first and 1 oldest first. MyComparator reads it, and
	 * reverseSortOption persists it under CUSTOMER_CRM_SORT.
	 */
	private int mSortOption = 0;
	/**
	 * Graph height passed to decodeItem. Any value of 0 or less means it has not been measured
	 * yet, and the next inflated row measures it.
	 */
	private float mGraphHeight = 0.f;
	/**
	 * Last scroll state reported by the horizontal image strip.
	 */
	private HListView.OnScrollStateChangedListener.ScrollState mScrollState = HListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;
	/**
	 * Given to CameraData while the on-screen compare layout is open, and removed again when that
	 * layout closes. Every key event plays a click and is reported as handled by returning true.
	 */
	private KeyListener mKeyListener = new KeyListener() {

		@Override
		public boolean onKey(KEY_ID keyId, KEY_STATE state) {
			SoundManager.playClick();
			return true;
		}

	};

	/**
	 * Pattern that image DateTime strings must follow for sortImageManagement. A string that does
	 * not parse makes that comparator treat the pair as equal.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Target width for cached thumbnails, used in ImageListAdapter.getView to derive the sample
	 * size. getImageManagementThumbSize returns it together with the height below.
	 */
	private int mImageManagementThumbWidth = 128;
	private int mImageManagementThumbHeight = 96;

	/**
	 * No setup happens here. Work that needs the inflated child views is done in init(JSONObject,
	 * HashMap).
	 */
	private void init() {

	}

	/**
	 * All three constructors only call the superclass and the empty init(). No child view is
	 * looked up at construction.
	 */
	public CustomerLayout(Context context) {
		super(context);
		init();
	}

	public CustomerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/******************************************************************************************
	 *
	 * Common Implementation methods
	 *
	 *******************************************************************************************/
	protected JSONObject getCustomerInfo() {
		// Null until init(...) or setCustomerInfo has stored the customer JSON.
		return mCustomerInfo;
	}

	protected HashMap<String, String> getGroupNames() {
		return mGroupNames;
	}

	/**
	 * Returns the elasticity value computed by HydrateUtil.
	 * @param data
	 * @param type
	 */
	public static double getElasticityValue(final double data, final int type) {
		// Static pass-through to HydrateUtil.getElasticy with the same arguments, so callers need
		// no layout instance.
		return HydrateUtil.getElasticy(data, type);
	}

	@Override
	public void setVisibility(int visibility) {
		/**
		 * 이 뷰가 GONE이 될 때 mSortOption을 0으로 해줌.
		 */
		if (visibility == GONE) {
			// Only the in-memory option and its label are reset. The stored CUSTOMER_CRM_SORT
			// value is left alone, so the next init(...) loads the saved order again.
			mSortOption = 0;
			TextView sortDate = (TextView) findViewById(R.id.sortdate);
			if (sortDate != null) {
				sortDate.setText(R.string.SortDateDESC);
			}

			// Both tab views are used below without null checks, so any layout that is hidden this
			// way must contain both ids.
			ImageView imgCrmDetail = (ImageView) findViewById(R.id.img_crm_detail);
			ImageView imgCrmImgManagement = (ImageView) findViewById(R.id.img_crm_img_management);

			// Phone version only
			if (ConnectActivity.isPhone(getContext())) {
				// On phones the selected tab is marked by its background skin, and the other tab
				// gets plain white. On other layouts only the selected state changes.
				imgCrmImgManagement.setBackgroundColor(Color.WHITE);
				imgCrmDetail.setBackgroundResource(R.drawable.bg_select_bar_skin);
			}
			imgCrmDetail.setSelected(true);
			imgCrmImgManagement.setSelected(false);
		}
		super.setVisibility(visibility);
	}

	/**
	 * Looks the view up under the given parent and does nothing when the id is not found there.
	 */
	protected void setText(View parent, int resId, String text) {
		TextView tv = (TextView) parent.findViewById(resId);
		if (tv != null) {
			tv.setText(text);
		}
	}

	/**
	 * Builds the per-customer image folder as USER_IMAGE_DIR()/user_id. Every image path in this
	 * class is made by appending "/" and a row's ImagePath to this result. It returns null when
	 * the customer info is null or lacks registered_date or user_id, because the JSON getters
	 * throw into the catch.
	 */
	public String getCustomerDirPath() {
		try {
			getCustomerInfo().getString("registered_date").replaceAll("-", "").replaceAll(":", "").replace(' ', '_');
			return new File(Define.USER_IMAGE_DIR(), String.valueOf(getCustomerInfo().getInt("user_id")))
					.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Diagnosis 데이타를 보여주기 위한 View Layout을 제공한다.
	 */
	abstract protected int getItemLayoutId();

	/**
	 * DB 에서 데이타를 꺼내온다.
	 */
	abstract protected JSONArray getDatabaseList();

	/**
	 * 진단 데이타를 항목 View에 표시한다.
	 */
	abstract protected void decodeItem(View v, JSONArray skinDetails, float graphCoverHeight);

	/**
	 * Default answer; subclasses may override it.
	 */
	public boolean hasHideCustomerInfo() {
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// In the layout editor preview the view draws nothing.
		if (isInEditMode()) {
			return;
		}
		super.onDraw(canvas);
	}

	/**************************************************
	 * Reverse mSortOption according to current option
	 *
	 */
	protected void reverseSortOption() {
		TextView sortDate = (TextView) findViewById(R.id.sortdate);
		if (mSortOption == 0) {
			mSortOption = 1;
			if (sortDate != null) {
				sortDate.setText(R.string.SortDateASC);
			}
		} else {
			mSortOption = 0;
			if (sortDate != null) {
				sortDate.setText(R.string.SortDateDESC);
			}
		}
		LitePreference.setInt(getContext(), "CUSTOMER_CRM_SORT", mSortOption);
	}

	/**
	 * Sorting is applied by rebuilding the current mode's view. In image mode this reloads the
	 * images, whose order comes from the database, not from mSortOption.
	 */
	protected void doSortList() {
		refreshAdapter();
	}

	public void refreshAdapter() {
		Log.e("TAG", "refreshAdapter mCurrentShowImageIndex:" + mCurrentShowImageIndex);

		// txt_description is used without a null check, so every layout of this class must contain
		// it.
		TextView txtDescription = (TextView) findViewById(R.id.txt_description);
		// clearFocus runs while the focus listener from loadImageManagement is still attached. A
		// pending edit is therefore saved to the image at the old index before the listener is
		// detached and the index is reset.
		txtDescription.clearFocus();
		txtDescription.setOnFocusChangeListener(null);

		// A rebuilt view starts on its first image.
		mCurrentShowImageIndex = 0;
		if (mIsUseImageManagement) {
			loadImageManagement();
		} else {
			loadCrmDetails();
		}
	}

	/**
	 * 스토리지에 저장된 사진의 메타 데이타 JpegImageMetadata에서 Description을 추출한다.
	 * @param imgFile
	 */
	private String getJpegDescription(File imgFile) {
		JpegUtil jpegUtil = new JpegUtil(imgFile);
		JpegImageMetadata jpegMetadata = jpegUtil.getJpegImageMetadata();
		if (jpegMetadata != null) {
			TiffField field = jpegMetadata.findEXIFValue(TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION);
			if (field != null) {
				Log.e("TAG", "field:" + field.getValueDescription());
				// Strip the enclosing quote characters
				return (field.getValueDescription().length() > 1) ? field.getValueDescription().substring(1,
						(field.getValueDescription().length() - 1)) : null;
			}
		}
		return "";
	}

	/**
	 * EXIF description에 기록한다.
	 * @param srcFile
	 * @param description
	 */
	private void writeJpegDescription(File srcFile, String description) {
		// The write itself is done by JpegUtil.edit on the same file. saveDescription wraps this
		// call in its own try/catch.
		JpegUtil dst = new JpegUtil(srcFile);
		dst.edit(description);
	}

	/**
	 * Sets up this layout with the given customer and group names.
	 *
	 * @param customerInfo
	 * @param groupNames
	 */
	public void init(JSONObject customerInfo, HashMap<String, String> groupNames) {
		// Restores the persisted order. Any stored value other than 0 shows the ascending label
		// here, while MyComparator orders only for 0 and 1.
		mSortOption = LitePreference.getInt(getContext(), "CUSTOMER_CRM_SORT", 0);
		TextView sortDate = (TextView) findViewById(R.id.sortdate);
		if (mSortOption == 0) {
			if (sortDate != null) {
				sortDate.setText(R.string.SortDateDESC);
			}
		} else {
			if (sortDate != null) {
				sortDate.setText(R.string.SortDateASC);
			}
		}

		/**
		 * 기본 칼라에 따른 폰트 설정을 적용한다.
		 */
		TextView txtSortDate = (TextView) findViewById(R.id.sortdate);
		txtSortDate.setTextColor(Utils.getDefaultColor(getContext()));

		// Each init call replaces the listener rather than adding one, so calling init again after
		// a bulk delete does not stack handlers.
		txtSortDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reverseSortOption();
				doSortList();
			}
		});

		Log.v("CUS", "init");
		// Order matters: setCustomerInfo looks up group_id in mGroupNames, so the names must be
		// stored first.
		setGroupNames(groupNames);
		setCustomerInfo(customerInfo);
		// setUseImageManagement(false) already calls refreshAdapter, so together with the call at
		// the end of init the diagnosis list is built twice.
		setUseImageManagement(false);

		// Kept final so each tab's listener can restyle the other tab.
		final ImageView imgCrmDetail = (ImageView) findViewById(R.id.img_crm_detail);
		final ImageView imgCrmImgManagement = (ImageView) findViewById(R.id.img_crm_img_management);
		if (imgCrmDetail != null) {
			imgCrmDetail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setUseImageManagement(false);
					if (ConnectActivity.isPhone(getContext())) {
						imgCrmImgManagement.setBackgroundColor(Color.WHITE);
						imgCrmDetail.setBackgroundResource(R.drawable.bg_select_bar_skin);
					}
				}
			});
		}
		if (imgCrmImgManagement != null) {
			imgCrmImgManagement.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setUseImageManagement(true);
					if (ConnectActivity.isPhone(getContext())) {
						imgCrmDetail.setBackgroundColor(Color.WHITE);
						imgCrmImgManagement.setBackgroundResource(R.drawable.bg_select_bar_skin);
					}
				}
			});
		}

		refreshAdapter();
	}

	/**
	 * Builds detail mode. It clears the filter, swaps in the detail layout, loads rows through the
	 * subclass's getDatabaseList, sorts them with MyComparator into a new JSONArray and installs
	 * an adapter. That adapter's rows open a diagnosis, and its check boxes toggle selection and
	 * compute the compare payload.
	 */
	private void loadCrmDetails() {
		setFilterModeName(null);

		View crmDetail = findViewById(R.id.layout_crm_detail);
		crmDetail.setVisibility(View.VISIBLE);

		// On phones these image-mode buttons are left as they are.
		if (!isPhoneMode) {
			findViewById(R.id.btn_viewer_led).setVisibility(View.GONE);
			findViewById(R.id.btn_take_picture).setVisibility(View.GONE);
			findViewById(R.id.btn_import).setVisibility(View.GONE);
			findViewById(R.id.btn_compare).setVisibility(View.GONE);
		}


		// Compare starts disabled because no rows are checked yet. The check handler re-enables
		// it.
		findViewById(R.id.btn_customer_compare_diagnosis).setEnabled(false);
		findViewById(R.id.layout_img_management).setVisibility(View.GONE);

		ListView diagnosisList = (ListView) findViewById(R.id.diagnosis_list);

		/**
		 * sort data
		 */
		JSONArray data = getDatabaseList();
		Log.v("CK", "this : " + this + ", data : " + data);

		int user_id = -1;
		try {
			// Rows are copied into an array so Arrays.sort can apply MyComparator, then copied
			// back in sorted order. A null list or a row without user_id throws into the catch,
			// and the list is shown with whatever data holds at that point.
			JSONObject[] temp = new JSONObject[data.length()];
			for (int i = 0; i < data.length(); i++) {
				temp[i] = data.getJSONObject(i);
			}
			Arrays.sort(temp, new MyComparator());
			data = new JSONArray();
			for (JSONObject j : temp) {
				user_id = Math.max(user_id, j.getInt("user_id"));
				data.put(j);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This local adapter is stored into the field through setAdapter at the end. It is built
		// with the ListView and the diagnosis_empty view.
		JSONAdapter<JSONObject> mAdapter = new JSONAdapter<JSONObject>(getContext(), data, diagnosisList, null,
				findViewById(R.id.diagnosis_empty)) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				Log.v("DATA", "position : " + position);
				if (convertView == null) {
					// Rows are inflated with no parent. The subclass's getItemLayoutId decides the
					// row layout, which must contain diagnosis_item_cover and diagnosis_check.
					convertView = LayoutInflater.from(getContext()).inflate(getItemLayoutId(), null);
					View coverView = convertView.findViewById(R.id.diagnosis_item_cover);
					// The graph height is taken from the first inflated row's cover layout-param
					// height minus 30. For example, a 230 px cover gives 200, which is reused for
					// every later row.
					if (mGraphHeight <= 0.f) {
						ViewGroup.LayoutParams coverParam = coverView.getLayoutParams();
						mGraphHeight = coverParam.height;
						mGraphHeight = mGraphHeight - 30.f;
					}
				}

				// j is the row bound now. The click listeners below call getItem(position) again
				// when they fire.
				final JSONObject j = getItem(position);

				// Tapping a row passes the customer and this diagnosis, both as JSON strings, to
				// the host's diagnosis menu. The context must be a CustomerListActivity.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						JSONObject diagnosis = getItem(position);
						Intent intent = new Intent().putExtra("USER_INFO", getCustomerInfo().toString()).putExtra(
								"DIAGNOSIS", diagnosis.toString());

						CustomerListActivity parent = (CustomerListActivity) getContext();
						parent.onMainMenuClick(parent.findViewById(R.id.main_menu_diagnosis), intent);
					}
				});
				// The toggle is stored on the row JSON itself as CHECKED, so it survives view
				// recycling and is re-applied when the row is bound again below.
				convertView.findViewById(R.id.diagnosis_check).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						JSONObject diagnosis = getItem(position);
						boolean isSelect = false;
						if (diagnosis.has("CHECKED")) {
							try {
								isSelect = diagnosis.getBoolean("CHECKED");
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							isSelect = false;
						}

						if (isSelect) {
							isSelect = false;
						} else {
							isSelect = true;
						}
						try {
							diagnosis.put("CHECKED", isSelect);
						} catch (Exception e) {
							e.printStackTrace();
						}
						v.setSelected(isSelect);

						// After the toggle, every row is scanned. Checked rows are collected into
						// delete, and hasAll stays true only if each row has CHECKED set to true.
						// Example: with three rows and two checked, delete holds two, hasAll is
						// false, the all-check is cleared and the pair becomes a compare
						// candidate.
						ArrayList<JSONObject> delete = new ArrayList<>();
						boolean hasAll = true;
						for (int i = 0; i < CustomerLayout.this.getAdapter().getCount(); i++) {
							JSONObject t = CustomerLayout.this.getAdapter().getItem(i);
							if (t.has("CHECKED")) {
								try {
									if (t.getBoolean("CHECKED")) {
										updateDeleteButton(true);
										delete.add(t);
									} else {
										hasAll = false;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								hasAll = false;
							}
						}
						updateDeleteButton(delete.size() > 0);
						/*
						 * all check button
						 */
						findViewById(R.id.diagnosis_all_check).setSelected(hasAll);

						// Compare is disabled on every toggle and re-enabled only when exactly two
						// rows are checked and they share at least one item Name.
						final View compareButton = findViewById(R.id.btn_customer_compare_diagnosis);
						compareButton.setEnabled(false);
						compareButton.setOnClickListener(null);
						if (delete.size() == 2) {
							// The pair follows adapter order, that is, the current sort order. The
							// first checked row becomes LEFT and the second RIGHT.
							JSONObject object = delete.get(0);
							final JSONObject target = delete.get(1);

							try {
								JSONArray compare = new JSONArray(object.getString("diagnosis_data"));
								JSONArray compareTarget = new JSONArray(target.getString("diagnosis_data"));
								JSONArray equalList = new JSONArray();
								JSONArray equalListTarget = new JSONArray();

								JSONObject[] sebum = new JSONObject[2];
								JSONObject[] sebumTarget = new JSONObject[2];

								// Items are matched by Name across the two diagnosis_data arrays,
								// in the order of the first array. Sebum_U and Sebum_T are held in
								// the two-slot arrays until both halves are seen, then added as
								// one item named Sebum that carries both halves, so LEFT and RIGHT
								// stay aligned by index. Example: [Pore, Sebum_T, Sebum_U] against
								// [Sebum_U, Pore, Sebum_T] gives [Pore, Sebum] on both sides. A
								// lone Sebum half is never added.
								for (int i = 0; i < compare.length(); i++) {
									JSONObject e = compare.getJSONObject(i);
									for (int k = 0; k < compareTarget.length(); k++) {
										JSONObject t = compareTarget.getJSONObject(k);
										Log.v("DATA", "key : " + e.getString("Name"));
										if (e.getString("Name").equals(t.getString("Name"))) {
											if (e.getString("Name").equals("Sebum_U")) {
												sebum[0] = e;
												sebumTarget[0] = t;
												if (sebum[1] != null) {
													/*
													 * Sebum_T, Sebum_U 가 모두 존재할 경우
													 * Sebum_U
													 * Sebum_T
													 * 의 JSONObject Key-value 쌍으로 만들어 준다.
													 */
													JSONObject obj = new JSONObject();
													obj.put("Sebum_U", sebum[0]);
													obj.put("Sebum_T", sebum[1]);
													obj.put("Name", "Sebum");
													equalList.put(obj);

													JSONObject objTarget = new JSONObject();
													objTarget.put("Sebum_U", sebumTarget[0]);
													objTarget.put("Sebum_T", sebumTarget[1]);
													objTarget.put("Name", "Sebum");
													equalListTarget.put(objTarget);

													// Clearing the slots lets a later Sebum_U/Sebum_T
													// pair start fresh.
													sebum[0] = null;
													sebum[1] = null;
													sebumTarget[0] = null;
													sebumTarget[1] = null;
												}
											} else if (e.getString("Name").equals("Sebum_T")) {
												sebum[1] = e;
												sebumTarget[1] = t;
												if (sebum[0] != null) {
													/*
													 * Sebum_T, Sebum_U 가 모두 존재할 경우
													 * Sebum_U
													 * Sebum_T
													 * 의 JSONObject Key-value 쌍으로 만들어 준다.
													 */
													JSONObject obj = new JSONObject();
													obj.put("Sebum_U", sebum[0]);
													obj.put("Sebum_T", sebum[1]);
													obj.put("Name", "Sebum");
													equalList.put(obj);

													JSONObject objTarget = new JSONObject();
													objTarget.put("Sebum_U", sebumTarget[0]);
													objTarget.put("Sebum_T", sebumTarget[1]);
													objTarget.put("Name", "Sebum");
													equalListTarget.put(objTarget);

													sebum[0] = null;
													sebum[1] = null;
													sebumTarget[0] = null;
													sebumTarget[1] = null;
												}
											} else {
												equalList.put(e);
												equalListTarget.put(t);
											}
										}
									}
								}
								Log.v("DATA", "find equal, equalList : " + equalList.toString(4));
								// The payload has the shape {diagnosis_data: [{LEFT: [...], RIGHT:
								// [...]}], diagnosis_date: {LEFT, RIGHT}}. No compare is offered
								// when the two diagnoses share no item.
								if (equalList.length() > 0) {
									/*********************
									 * compare, target 순서대로 들어가게 한다.
									 */
									JSONObject array = new JSONObject();
									JSONArray jsonArray = new JSONArray();
									JSONObject diag_data = new JSONObject();
									diag_data.put("LEFT", equalList);
									diag_data.put("RIGHT", equalListTarget);
									jsonArray.put(diag_data);
									array.put("diagnosis_data", jsonArray);

									JSONObject diag_date = new JSONObject();
									diag_date.put("LEFT", object.getString("diagnosis_date"));
									diag_date.put("RIGHT", target.getString("diagnosis_date"));
									array.put("diagnosis_date", diag_date);

									final JSONObject info = array;
									compareButton.setEnabled(true);
									compareButton.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// The compare screen class is looked up by name
											// through ConnectActivity.getMyClass. It receives the
											// customer and the payload as JSON strings.
											Intent intent = new Intent(
													getContext(),
													ConnectActivity.getMyClass(getContext(), "CompareActivity"))
													.putExtra("USER_INFO", getCustomerInfo().toString())
													.putExtra("DIAGNOSIS", info.toString());
											getContext().startActivity(intent);
										}
									});
								}
							} catch (Exception e) {
								// Any JSON error here leaves compare disabled, because it was
								// reset just above.
								Log.e("DATA", e.toString(), e);
							}
						}
					}
				});
				try {
					// Shows only the text before the first space, so for the pattern "yyyy-MM-dd
					// HH:mm:ss" the time part is dropped.
					setText(convertView, R.id.diagnosis_date, j.getString("diagnosis_date").split(" ")[0]);
					if (j.has("CHECKED")) {
						convertView.findViewById(R.id.diagnosis_check).setSelected(j.getBoolean("CHECKED"));
					} else {
						convertView.findViewById(R.id.diagnosis_check).setSelected(false);
					}
					/*******************
					 * Skin data
					 */
					JSONArray skinDetails = new JSONArray(j.getString("diagnosis_data"));
					decodeItem(convertView, skinDetails, mGraphHeight);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return convertView;
			}
		};
		setAdapter(mAdapter);
	}

	/**
	 * Save description into the currently shown image file.
	 */
	private void saveDescription() {
		TextView txtDescription = (TextView) findViewById(R.id.txt_description);
		HListView lv = (HListView) findViewById(R.id.img_list);

		final ImageListAdapter adapter = (ImageListAdapter) lv.getAdapter();
		if (adapter == null) {
			return;
		}

		if (adapter.getCount() == 0) {
			return;
		}

		Log.e("TAG", "saveDescription mCurrentShowImageIndex:" + mCurrentShowImageIndex);

		JSONObject jsonObj = adapter.getItem(mCurrentShowImageIndex);

		try {
			String imagePath = jsonObj.getString("ImagePath");
			if (imagePath == null) {
				return;
			}

			// The file is addressed the same way as in loadMainImage: the customer folder, a
			// slash, then the row's ImagePath.
			String path = getCustomerDirPath() + "/" + imagePath;

			/**
			 * Write the description into the image file
			 */
			File dst = new File(path);
			writeJpegDescription(dst, txtDescription.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Composes a label of the form "HairLoss (Front)" from two string resources. Both
	 * getFilterDisplayString variants use it.
	 */
	protected String getHairLossFrontString() {
		final Context context = getContext();
		return context.getString(R.string.HairLoss) + " (" + context.getString(R.string.Front) + ")";
	}
	protected String getHairLossTemporalString() {
		final Context context = getContext();
		return context.getString(R.string.HairLoss) + " (" + context.getString(R.string.Temporal) + ")";
	}

	/**
	 * Builds image mode. It swaps in the image layout, resets the date and description, attaches
	 * the save-on-blur listener, sets up the filter, import and action buttons, loads the rows for
	 * the current filter while dropping rows whose files are gone, shows the first image and
	 * installs ImageListAdapter with its click and long-click handlers.
	 */
	private void loadImageManagement() {
		findViewById(R.id.layout_crm_detail).setVisibility(View.GONE);
		findViewById(R.id.layout_img_management).setVisibility(View.VISIBLE);
		TextView txtDate = (TextView) findViewById(R.id.txt_date);
		if (txtDate != null) {
			txtDate.setVisibility(View.GONE);
		}

		TextView txtDescription = (TextView) findViewById(R.id.txt_description);
		if (txtDescription != null) {
			txtDescription.setText("");
		}
		// Looked up again and used without a null check, so the view must exist.
		txtDescription = (TextView) findViewById(R.id.txt_description);
		txtDescription.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.e("TAG", "onFocusChange hasFocus:" + hasFocus);
				Log.e("TAG", "onFocusChange mCurrentShowImageIndex:" + mCurrentShowImageIndex);

				// Only losing focus triggers a save. Gaining focus does nothing.
				if (hasFocus) {
					return;
				}

				saveDescription();
			}
		});
		// Stays disabled until loadMainImage finds a non-empty ImagePath and loads that file's
		// description.
		txtDescription.setEnabled(false);

		TextView txtLighting = (TextView) findViewById(R.id.btn_viewer_led);
		View importpic = findViewById(R.id.btn_import);
		View takepic = findViewById(R.id.btn_take_picture);

		// On phones these buttons keep whatever visibility they already have.
		if (!isPhoneMode) {
			txtLighting.setVisibility(View.VISIBLE);
			takepic.setVisibility(View.VISIBLE);
			importpic.setVisibility(View.VISIBLE);
			findViewById(R.id.btn_compare).setVisibility(View.VISIBLE);
		}

		if (getFilterModeName() == null) {
			txtLighting.setText(getResources().getString(R.string.All));
		} else {
			txtLighting.setText(getFilterDisplayString());
		}
		txtLighting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host must be a ViewActivity. It supplies the titles and receives the picked
				// index through setRunningItemIndex. This class changes its filter only when
				// refreshFilter is called.
				String[] titles = ((ViewActivity) getContext()).getDisplayNameArray();
				AramDialog.getInstance().showDialog(
						new AlertDialog.Builder(getContext()).setItems(titles, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((ViewActivity) getContext()).setRunningItemIndex(which);
							}
						}).create());
			}
		});

		if (importpic != null) {
			importpic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the gallery picker with request code 100. The picked result is
					// delivered to the host activity and is not handled in this class.
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					intent.resolveActivity(getContext().getPackageManager());
					((Activity) getContext()).startActivityForResult(intent, 100);
				}
			});
		}

		// Resets the controls. Take and import follow the filter, the capture icon and its tap are
		// off, and compare and delete start disabled because a new ImageListAdapter has nothing
		// checked.
		updateButton();
		showCaptureIcon(false);
		activeCameraCaptureBtn(false);
		updateCompareButton(false);
		updateDeleteButton(false);

		final HListView listView = (HListView) findViewById(R.id.img_list);
		JSONObject customerInfo = getCustomerInfo();
		ArrayList<JSONObject> imageList = null;

		try {
			int userId = customerInfo.getInt("user_id");
			// Rows come from DBHelper for this user and the current filter mode, where null means
			// all modes.
			imageList = DBHelper.getImageList(getContext(), userId, getFilterModeName());
			/**
			 * 녹화 이미지가 삭제되었으나 이미지 이름이 남아 있을 경우 List에서 보여주지 않도록 한다.
			 */
			imageList = filteringDeleteFile(imageList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The index is 0 after refreshAdapter, so this shows the first image, or the empty
		// placeholder when no rows remain.
		if (mCurrentShowImageIndex >= 0 && mCurrentShowImageIndex < imageList.size()) {
			loadMainImage(imageList.get(mCurrentShowImageIndex));
		} else {
			loadMainImage(null);
		}

		ImageListAdapter adapter = new ImageListAdapter(getContext(), android.R.layout.simple_list_item_1,
				android.R.id.text1, imageList, listView);


		// Records each scroll state into mScrollState.
		listView.setOnScrollStateChangedListener(new HListView.OnScrollStateChangedListener() {
			@Override
			public void onScrollStateChanged(ScrollState scrollState) {
				mScrollState = scrollState;
				if (mScrollState == ScrollState.SCROLL_STATE_IDLE) {
					listView.setOnScrollStateChangedListener(null);
					listView.setOnScrollStateChangedListener(this);
				}
			}
		});

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clearing focus first makes the focus listener save the description to the
				// previously shown image, before the index moves.
				TextView et = (TextView) findViewById(R.id.txt_description);
				et.clearFocus();

				ImageListAdapter adapter = (ImageListAdapter) parent.getAdapter();

				HListView hListView = (HListView) parent;
				int index = hListView.getFirstVisiblePosition();
				int cnt = hListView.getChildCount();

				// The old highlight is cleared only when its row is on screen. Its child index is
				// position minus the first visible position; for example, first visible 3 and
				// current 5 give child 2. When the current index equals first visible plus the
				// child count, getChildAt returns null and the null check skips it.
				if (index <= mCurrentShowImageIndex && (cnt + index) >= mCurrentShowImageIndex) {
					View vv = hListView.getChildAt(mCurrentShowImageIndex - index);
					if (vv != null) {
						vv.findViewById(R.id.img).setBackgroundColor(Color.TRANSPARENT);
					}
				}

				view.findViewById(R.id.img).setBackgroundResource(R.drawable.bg_select_img_skin);
				mCurrentShowImageIndex = position;

				JSONObject jsonObj = adapter.getItem(position);
				loadMainImage(jsonObj);
				TextView txtImageDatetime = (TextView) findViewById(R.id.txt_date);
				try {
					txtImageDatetime.setVisibility(View.VISIBLE);
					txtImageDatetime.setText(jsonObj.getString("DateTime"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		/**
		 * 기존 이미지 삭제 이벤트
		 */
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// A long press offers deletion. Confirming deletes the database row by Id and
				// rebuilds the strip through refreshAdapter.
				final JSONObject jsonObj = ((ImageListAdapter) parent.getAdapter()).getItem(position);
				Log.e("TAG", "jsonObj:" + jsonObj);
				AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(R.string.DeleteProcess)
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									int imageManagementID = jsonObj.getInt("Id");
									DBHelper.deleteImageManagement(getContext(), imageManagementID);
									refreshAdapter();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).setNegativeButton(R.string.Cancel, null).create();

				AramDialog.getInstance().showDialog(dialog);

				// Rows flagged IsDiagImage get a disabled OK button, so they cannot be deleted
				// here. getButton is called after showDialog and checked for null, because an
				// AlertDialog creates its buttons when it is shown.
				try {
					if (jsonObj.getBoolean("IsDiagImage")) {
						Button btnOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
						if (btnOk != null) {
							btnOk.setEnabled(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

		});
	}

	/**
	 * 이미지 파일이 삭제되었으나 기록이 남아있을 경우 체크하여 list에서 제거한다.
	 */
	private ArrayList<JSONObject> filteringDeleteFile(ArrayList<JSONObject> imageList) {
		// Keeps, in their original order, only the rows whose file exists under the customer
		// folder. A row without ImagePath is logged and dropped. A null list throws, and
		// loadImageManagement's catch receives it.
		ArrayList<JSONObject> filterList = new ArrayList<JSONObject>();
		for(int i=0; i < imageList.size(); i++) {
			JSONObject jsonObj = imageList.get(i);
			try {
				String imagePath = jsonObj.getString("ImagePath");
				File file = new File(getCustomerDirPath() + "/" + imagePath);
				if(file != null && file.exists()) {
					filterList.add(jsonObj);
				}
			} catch (Exception e) {
				Log.v("CUS", e.getMessage());
			}
		}
		
		return filterList;
	}

	/**
	 * Lets the host force the description to lose focus, which triggers the save-on-blur write.
	 */
	public void doDescriptionViewClearFocus() {
		TextView et = (TextView) findViewById(R.id.txt_description);
		if (et != null) {
			et.clearFocus();
		}
	}

	private void activeCameraCaptureBtn(boolean isActive) {
		View bgImage = findViewById(R.id.bg_image);
		// With capture active, tapping the main image only shows the TakePicture toast. Otherwise
		// the listener is removed.
		if (isActive) {
			bgImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getContext(), getResources().getString(R.string.TakePicture), Toast.LENGTH_SHORT)
							.show();
				}
			});

		} else {
			bgImage.setOnClickListener(null);
		}
	}

	/**
	 * take picture, import 버튼의 상태를 Update 한다.
	 */
	public void updateButton() {
		View takePicture = findViewById(R.id.btn_take_picture);
		View importpic = findViewById(R.id.btn_import);
		if (getFilterModeName() == null) {
			takePicture.setEnabled(false);
			takePicture.setClickable(false);
			importpic.setEnabled(false);
			importpic.setClickable(false);
		} else {
			takePicture.setEnabled(true);
			takePicture.setClickable(true);
			importpic.setEnabled(true);
			importpic.setClickable(true);
		}
	}

	/**
	 * Enabling attaches a click listener that runs doCompare, and disabling removes it. A layout
	 * without btn_compare is skipped.
	 */
	private void updateCompareButton(boolean enable) {
		View btnCompare = findViewById(R.id.btn_compare);
		if (btnCompare != null) {
			btnCompare.setEnabled(enable);
			if (enable) {
				btnCompare.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doCompare();
					}
				});
			} else {
				btnCompare.setOnClickListener(null);
			}
		}

	}

	/**
	 * Opens the on-screen compare for the checked images. The button is enabled only for 2 checked
	 * images on phones, or 2 to 4 on other layouts.
	 */
	private void doCompare() {
		HListView hListView = (HListView) findViewById(R.id.img_list);
		ImageListAdapter adapter = (ImageListAdapter) hListView.getAdapter();
		ArrayList<JSONObject> selectList = adapter.getSelectedList();

		Log.i("TEST", "selectList item size : " + selectList.size());

		showCompareLayout(selectList);
	}

	/**
	 * When the delete button is enabled in detail mode, clicking it asks for confirmation and then
	 * deletes each checked row by diagnosis_id. In image mode the click goes to doDelete instead.
	 * Disabling removes the listener.
	 */
	private void updateDeleteButton(boolean enable) {
		View btnDelete = findViewById(R.id.btn_customer_delete_diagnosis);
		if (btnDelete != null) {
			btnDelete.setEnabled(enable);
			if (enable) {
				btnDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mIsUseImageManagement) {
							doDelete();
						} else {
							AramDialog.getInstance().showDialog(
									new AlertDialog.Builder(getContext()).setMessage(R.string.DeleteProcess)
											.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Reads the mAdapter field, the adapter that
													// loadCrmDetails installed most recently.
													for (int i = 0; i < mAdapter.getCount(); i++) {
														JSONObject object = mAdapter.getItem(i);
														if (object.has("CHECKED")) {
															try {
																if (object.getBoolean("CHECKED")) {
																	DBHelper.deleteSkinDiagnosis(getContext(),
																			object.getInt("diagnosis_id"));
																}
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}
													// The all-check is re-enabled right away by
													// setCustomerInfo, which the init call below runs.
													findViewById(R.id.diagnosis_all_check).setEnabled(false);
													findViewById(R.id.btn_customer_delete_diagnosis)
															.setEnabled(false);

													findViewById(R.id.btn_customer_compare_diagnosis).setEnabled(false);
													((CustomerListActivity) getContext()).notifyDataset();
													init(mCustomerInfo, mGroupNames);
												}
											}).setNegativeButton(R.string.Cancel, null).create());
						}
					}
				});
			} else {
				btnDelete.setOnClickListener(null);
			}
		}
	}

	private void doDelete() {
		HListView hListView = (HListView) findViewById(R.id.img_list);
		ImageListAdapter adapter = (ImageListAdapter) hListView.getAdapter();
		ArrayList<JSONObject> selectList = adapter.getSelectedList();

		for (JSONObject obj : selectList) {
			Log.i("TEST", "doDelete, select item : " + obj.toString());
		}
	}

	/**
	 * CustomerLayout에서 카메라 아이콘을 보여줄지 말지를 결정한다.
	 */
	private void showCaptureIcon(boolean show) {
		// Shows or hides the capture zone. The view must exist.
		View zoneCapture = findViewById(R.id.zone_capture_image);
		if (show) {
			zoneCapture.setVisibility(View.VISIBLE);
		} else {
			zoneCapture.setVisibility(View.GONE);
		}
	}

	/**
	 * A null row shows the empty placeholder and clears the date. Otherwise the bitmap is decoded
	 * on a background task, scaled to the view's height, and the description is read from EXIF
	 * right away on the calling thread.
	 */
	private void loadMainImage(JSONObject jsonObj) {
		long startTime = Calendar.getInstance().getTimeInMillis();

		final ImageView img = (ImageView) findViewById(R.id.bg_image);
		TextView txtDate = (TextView) findViewById(R.id.txt_date);

		if (jsonObj == null) {
			if (img != null) {
				img.setImageResource(R.drawable.empty_img);
			}
			txtDate.setText("");
			return;
		} else {
			int viewHeight = 0;
			if (img != null) {
				viewHeight = img.getHeight();
				// Before the first layout pass the height is 0, so the view is measured with
				// UNSPECIFIED specs to get a usable target height.
				if (viewHeight <= 0) {
					img.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					viewHeight = img.getMeasuredHeight();
				}
			}
			final int imgHeight = viewHeight;
			AsyncTask<JSONObject, Object, Object[]> task = new AsyncTask<JSONObject, Object, Object[]>() {
				@Override
				protected Object[] doInBackground(JSONObject... params) {
					try {
						JSONObject obj = params[0];
						final ImageView img = (ImageView) findViewById(R.id.bg_image);
						if (img != null) {
							String name = obj.getString("Name");
							String imagePath = obj.getString("ImagePath");

							File f = new File(getCustomerDirPath() + "/" + imagePath);
							if (f.exists()) {
								// Load bitmap
								int height = imgHeight;
								BitmapFactory.Options optsDecodeHeight = new BitmapFactory.Options();
								optsDecodeHeight.inJustDecodeBounds = true;
								String strFile = f.getAbsolutePath();
								// First pass reads only the bounds. The sample size is then
								// floor(source height / view height), or 1 when the view is
								// taller. Example: a 1920 px tall image in a 480 px view gives gab
								// 4.0 and inSampleSize 4.
								Utils.decodeFile(strFile, optsDecodeHeight);
								float gab = (float) optsDecodeHeight.outHeight / height;

								BitmapFactory.Options optsDownSample = new BitmapFactory.Options();
								optsDownSample.inSampleSize = (height > optsDecodeHeight.outHeight) ? (int) 1.f
										: (int) gab;
								Bitmap bmp = Utils.decodeFile(strFile, optsDownSample);

								// Two elements mean a bitmap with its DateTime. A missing file
								// gives one element, a drawable resource id.
								return new Object[] { bmp, obj.getString("DateTime") };
							} else {
								return new Object[] { getGuideImageResourceId(name) };
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object[] result) {
					if (result != null) {
						ImageView img = (ImageView) findViewById(R.id.bg_image);
						TextView txtDate = (TextView) findViewById(R.id.txt_date);
						// The result's length tells the two cases apart. A null result from an
						// exception leaves the current image in place.
						if (result.length == 1) {
							img.setImageResource((Integer) result[0]);
						} else {
							Bitmap bmp = (Bitmap) result[0];
							String date = (String) result[1];
							img.setImageBitmap(bmp);
							if (txtDate != null) {
								txtDate.setVisibility(View.VISIBLE);
								txtDate.setText(date);
							}
						}
					}
				}
			};
			task.execute(jsonObj);

			// The description is filled and enabled only when the row has a non-empty ImagePath.
			// Otherwise the field keeps the empty, disabled state set by loadImageManagement.
			try {
				String imagePath = jsonObj.getString("ImagePath");
				if (TextUtils.isEmpty(imagePath)) {
					return;
				}

				File dst = new File(getCustomerDirPath() + "/" + imagePath);
				Log.e("TAG", "file path:" + dst.getAbsolutePath());
				Log.e("TAG", "file desc:" + getJpegDescription(dst));

				TextView txtDescription = (TextView) findViewById(R.id.txt_description);
				txtDescription.setText(getJpegDescription(dst));
				txtDescription.setEnabled(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.v("TIME", "loadMainImage, time : " + (Calendar.getInstance().getTimeInMillis() - startTime));
	}

	private int getGuideImageResourceId(String name) {
		int resId = R.drawable.empty_img;
		return resId;
	}

	/**
	 * Maps the current filter mode name to a localized label. Sebum_T and Sebum_U share the Sebum
	 * label, an unlisted name is returned unchanged, and a null name returns null.
	 */
	private String getFilterDisplayString() {
		if ("Acne".equals(getFilterModeName())) {
			return getResources().getString(R.string.Acne);
		} else if ("Hydration".equals(getFilterModeName())) {
			return getResources().getString(R.string.Hydration);
		} else if ("Wrinkle".equals(getFilterModeName())) {
			return getResources().getString(R.string.Wrinkle);
		} else if ("Melanin".equals(getFilterModeName())) {
			return getResources().getString(R.string.Melanin);
		} else if ("Pore".equals(getFilterModeName())) {
			return getResources().getString(R.string.Pore);
		} else if ("Sebum_T".equals(getFilterModeName())) {
			return getResources().getString(R.string.Sebum);
		} else if ("Sebum_U".equals(getFilterModeName())) {
			return getResources().getString(R.string.Sebum);
		} else if ("Sensitivity".equals(getFilterModeName())) {
			return getResources().getString(R.string.Sensitivity);
		} else if ("ExposureOfScalp".equals(getFilterModeName())) {
			return getResources().getString(R.string.JPMExposureOfScalp);
		} else if ("CuticleStatus".equals(getFilterModeName())) {
			return getResources().getString(R.string.CuticleStatus);
		} else if ("HairDensity".equals(getFilterModeName())) {
			return getResources().getString(R.string.JPMHairDensity);
		} else if ("HairLoss".equals(getFilterModeName())) {
			return getResources().getString(R.string.JPMHairLossStatus);
		} else if ("HairLossFront".equals(getFilterModeName())) {
			return getHairLossFrontString();
		} else if ("HairLossTemporal".equals(getFilterModeName())) {
			return getHairLossTemporalString();
		} else if ("HairPoreStatus".equals(getFilterModeName())) {
			return getResources().getString(R.string.JPMHairPoreStatus);
		} else if ("HairThickness".equals(getFilterModeName())) {
			return getResources().getString(R.string.JPMHairThickness);
		} else if ("KeratinOfScalp".equals(getFilterModeName())) {
			return getResources().getString(R.string.JPMKeratinOfScalp);
		} else if ("ScalpStatus".equals(getFilterModeName())) {
			return getResources().getString(R.string.JPMScalpStatus);
		}

		return getFilterModeName();
	}

	/**
	 * Same mapping applied to a given name. It is used for each image row's Name in the strip, the
	 * compare layout and CompareAdapter.
	 */
	private String getFilterDisplayString(String modeName) {
		if ("Acne".equals(modeName)) {
			return getResources().getString(R.string.Acne);
		} else if ("Hydration".equals(modeName)) {
			return getResources().getString(R.string.Hydration);
		} else if ("Wrinkle".equals(modeName)) {
			return getResources().getString(R.string.Wrinkle);
		} else if ("Melanin".equals(modeName)) {
			return getResources().getString(R.string.Melanin);
		} else if ("Pore".equals(modeName)) {
			return getResources().getString(R.string.Pore);
		} else if ("Sebum_T".equals(modeName)) {
			return getResources().getString(R.string.Sebum);
		} else if ("Sebum_U".equals(modeName)) {
			return getResources().getString(R.string.Sebum);
		} else if ("Sensitivity".equals(modeName)) {
			return getResources().getString(R.string.Sensitivity);
		} else if ("ExposureOfScalp".equals(modeName)) {
			return getResources().getString(R.string.JPMExposureOfScalp);
		} else if ("CuticleStatus".equals(modeName)) {
			return getResources().getString(R.string.CuticleStatus);
		} else if ("HairDensity".equals(modeName)) {
			return getResources().getString(R.string.JPMHairDensity);
		} else if ("HairLoss".equals(modeName)) {
			return getResources().getString(R.string.JPMHairLossStatus);
		} else if ("HairLossFront".equals(modeName)) {
			return getHairLossFrontString();
		} else if ("HairLossTemporal".equals(modeName)) {
			return getHairLossTemporalString();
		} else if ("HairPoreStatus".equals(modeName)) {
			return getResources().getString(R.string.JPMHairPoreStatus);
		} else if ("HairThickness".equals(modeName)) {
			return getResources().getString(R.string.JPMHairThickness);
		} else if ("KeratinOfScalp".equals(modeName)) {
			return getResources().getString(R.string.JPMKeratinOfScalp);
		} else if ("ScalpStatus".equals(modeName)) {
			return getResources().getString(R.string.JPMScalpStatus);
		}

		return modeName;
	}

	public boolean isUseImageManagement() {
		return mIsUseImageManagement;
	}

	/**
	 * Switches mode. The diagnosis delete and compare buttons are shown only in detail mode, the
	 * tab selection follows the mode, and the view is rebuilt at once through refreshAdapter.
	 */
	protected void setUseImageManagement(boolean useImageManagement) {
		mIsUseImageManagement = useImageManagement;
		ImageView imgCrmDetail = (ImageView) findViewById(R.id.img_crm_detail);
		ImageView imgCrmImgManagement = (ImageView) findViewById(R.id.img_crm_img_management);

		if (useImageManagement) {
			findViewById(R.id.btn_customer_delete_diagnosis).setVisibility(View.GONE);
			findViewById(R.id.btn_customer_compare_diagnosis).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_customer_delete_diagnosis).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_customer_compare_diagnosis).setVisibility(View.VISIBLE);
		}

		imgCrmDetail.setSelected(!useImageManagement);
		imgCrmImgManagement.setSelected(useImageManagement);

		refreshAdapter();
	}

	protected void setAdapter(JSONAdapter<JSONObject> adapter) {
		mAdapter = adapter;
	}

	protected JSONAdapter<JSONObject> getAdapter() {
		return mAdapter;
	}

	protected void setText(int resId, String text) {
		TextView tv = (TextView) findViewById(resId);
		if (tv != null) {
			tv.setText(text);
		}
	}

	/**************************************************
	 * Handle Event for OnClick
	 */
	@Override
	public void onClick(View v) {
		Log.v("CUS", "onClick, v : " + v);
		CustomerListActivity parent = (CustomerListActivity) getContext();
		int id = v.getId();
		if (id == R.id.diagnosis_all_check) {
			// The all-check toggles its own state, enables delete to match, and writes the same
			// CHECKED value into every row. Invalidating the data set makes rebound rows show it.
			boolean isSelect = !v.isSelected();
			v.setSelected(isSelect);
			updateDeleteButton(isSelect);
			for (int i = 0; i < mAdapter.getCount(); i++) {
				JSONObject object = mAdapter.getItem(i);
				try {
					object.put("CHECKED", isSelect);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mAdapter.notifyDataSetInvalidated();
		} else if (id == R.id.btn_start_diagnosis) {
			// Starts a new diagnosis for this customer through the host's diagnosis menu entry.
			parent.onMainMenuClick(parent.findViewById(R.id.main_menu_diagnosis),
					new Intent().putExtra("USER_INFO", mCustomerInfo.toString()));
		} else if (id == R.id.ic_action_customer_edit) {
			// Opens the customer editor with request code 3 and the customer JSON as a string. The
			// result is delivered to the host activity.
			parent.startActivityForResult(
					new Intent(getContext(), WakeLockActivity.getMyClass(getContext(), "NewCustomerActivity"))
							.putExtra("CUSTOMER_INFO", mCustomerInfo.toString()), 3);
		} else if (id == R.id.back_to_customer_list) {
			((Activity) getContext()).onBackPressed();
		}
	}

	/**
	 * Shows the selected images side by side in an overlay of the host's layout. It registers the
	 * key listener, sorts the images newest first, hides the main menu on non-phone layouts and
	 * hides the pager container and action menu. It uses the four-slot layout for more than two
	 * images and the two-slot layout otherwise.
	 */
	private void showCompareLayout(ArrayList<JSONObject> selectList) {
		Log.v("CUS", "showCompareLayout");
		final CameraData cd = CameraData.getInstance();
		cd.setKeyListener(mKeyListener);
		sortImageManagement(selectList);
		final CustomerListActivity activity = (CustomerListActivity) getContext();
		if (!isPhoneMode) {
			activity.getMainMenuView().setVisibility(View.GONE);
		}
		if (activity.getCustomerLayout().findViewById(R.id.pager_container) != null) {
			activity.getCustomerLayout().findViewById(R.id.pager_container).setVisibility(View.INVISIBLE);
		}
		hideActionMenu();

		View compareLayout = null;
		if (selectList.size() > 2) {
			compareLayout = activity.getCustomerLayout().findViewById(R.id.compare_layout4);
			// The close button's tag holds the layout id, so the one shared close handler knows
			// which overlay to hide.
			compareLayout.findViewById(R.id.btn_close).setTag(R.id.compare_layout4);
		} else {
			compareLayout = activity.getCustomerLayout().findViewById(R.id.compare_layout);
			compareLayout.findViewById(R.id.btn_close).setTag(R.id.compare_layout);
		}
		compareLayout.setVisibility(VISIBLE);
		TextView compareModeTitle = (TextView) compareLayout.findViewById(R.id.compare_mode_title);
		compareModeTitle.setText(getContext().getString(R.string.Compare));
		compareLayout.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cd.removeKeyListener(mKeyListener);
				Log.v("CUS","btn_close clicked");
				activity.getCustomerLayout().findViewById((Integer) v.getTag()).setVisibility(View.GONE);
				activity.getMainMenuView().setVisibility(View.VISIBLE);
			}
		});

		int[] compareCustomerId = null;
		// Phones have two slots and other layouts four. Every slot is hidden first, and only slots
		// with an image are shown again.
		if (isPhoneMode) {
			compareCustomerId = new int[] { R.id.compare_customer_first, R.id.compare_customer_second, };

		} else {
			compareCustomerId = new int[] { R.id.compare_customer_first, R.id.compare_customer_second,
					R.id.compare_customer_third, R.id.compare_customer_fourth, };
		}

		for (int id : compareCustomerId) {
			View subLayout = compareLayout.findViewById(id);
			if (subLayout != null) {
				subLayout.setVisibility(View.INVISIBLE);
			}
		}
		// Images fill the slots in sorted order. Any image after the fourth is ignored, and each
		// one is decoded at full size.
		for (int i = 0; i < selectList.size(); i++) {
			JSONObject j = selectList.get(i);
			try {
				/**
				 * imagePath = customerDirPath + "/" + imagePath
				 */
				String imagePath = j.getString("ImagePath");
				final String strImg = getCustomerDirPath() + "/" + imagePath;
				if (i == 0) {
					View compareCustomer = compareLayout.findViewById(R.id.compare_customer_first);
					ImageView compareImage = (ImageView) compareLayout.findViewById(R.id.compare_image_customer_first);
					TextView customerTitle = (TextView) compareLayout.findViewById(R.id.customer_title_first);
					TextView modeNameView = (TextView) compareLayout.findViewById(R.id.customer_modename_first);
					compareCustomer.setVisibility(View.VISIBLE);
					compareImage.setImageBitmap(Utils.decodeFile(strImg));
					customerTitle.setText(j.getString("DateTime"));
					modeNameView.setText(getFilterDisplayString(j.getString("Name")));
				} else if (i == 1) {
					View compareCustomer = compareLayout.findViewById(R.id.compare_customer_second);
					ImageView compareImage = (ImageView) compareLayout.findViewById(R.id.compare_image_customer_second);
					TextView customerTitle = (TextView) compareLayout.findViewById(R.id.customer_title_second);
					TextView modeNameView = (TextView) compareLayout.findViewById(R.id.customer_modename_second);
					compareCustomer.setVisibility(View.VISIBLE);
					compareImage.setImageBitmap(Utils.decodeFile(strImg));
					customerTitle.setText(j.getString("DateTime"));
					modeNameView.setText(getFilterDisplayString(j.getString("Name")));
				} else if (i == 2) {
					View compareCustomer = compareLayout.findViewById(R.id.compare_customer_third);
					ImageView compareImage = (ImageView) compareLayout.findViewById(R.id.compare_image_customer_third);
					TextView customerTitle = (TextView) compareLayout.findViewById(R.id.customer_title_third);
					TextView modeNameView = (TextView) compareLayout.findViewById(R.id.customer_modename_third);
					compareCustomer.setVisibility(View.VISIBLE);
					compareImage.setImageBitmap(Utils.decodeFile(strImg));
					customerTitle.setText(j.getString("DateTime"));
					modeNameView.setText(getFilterDisplayString(j.getString("Name")));
				} else if (i == 3) {
					View compareCustomer = compareLayout.findViewById(R.id.compare_customer_fourth);
					ImageView compareImage = (ImageView) compareLayout.findViewById(R.id.compare_image_customer_fourth);
					TextView customerTitle = (TextView) compareLayout.findViewById(R.id.customer_title_fourth);
					TextView modeNameView = (TextView) compareLayout.findViewById(R.id.customer_modename_fourth);
					compareCustomer.setVisibility(View.VISIBLE);
					compareImage.setImageBitmap(Utils.decodeFile(strImg));
					customerTitle.setText(j.getString("DateTime"));
					modeNameView.setText(getFilterDisplayString(j.getString("Name")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sorts newest DateTime first. Equal times fall back to Utils.getModeNameIndex in ascending
	 * order; for example, two images taken in the same second with indexes 2 and 5 put the index 2
	 * image first. A string that does not parse is treated as equal to the other one.
	 */
	private void sortImageManagement(ArrayList<JSONObject> list) {
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject obj1, JSONObject obj2) {
				try {
					String imageTimeStamp1 = obj1.getString("DateTime");
					String imageTimeStamp2 = obj2.getString("DateTime");
					Date acquiredImage1 = dateFormat.parse(imageTimeStamp1);
					Date acquiredImage2 = dateFormat.parse(imageTimeStamp2);
					if (acquiredImage1.getTime() > acquiredImage2.getTime()) {
						return -1;
					} else if (acquiredImage1.getTime() == acquiredImage2.getTime()) {
						int mode1 = Utils.getModeNameIndex(obj1.getString("Name"));
						int mode2 = Utils.getModeNameIndex(obj2.getString("Name"));
						if (mode1 > mode2) {
							return +1;
						} else if (mode1 == mode2) {
							return 0;
						} else
							return -1;
					} else {
						return +1;
					}
				} catch (Exception e) {
					Log.e("CUS", "getImageList sort>>" + e.toString());
				}
				return 0;
			}
		});
	}

	private void hideActionMenu() {
		View actionMenu = findViewById(R.id.action_menu_group);
		if (actionMenu != null) {
			actionMenu.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the customer and fills the header. This view is registered as the click listener for
	 * the header controls, and the delete and compare buttons are reset to disabled.
	 */
	protected void setCustomerInfo(JSONObject customerInfo) {
		Log.v("CUS", "setCustimerINfo, findViewById(R.id.btn_start_diagnosis) : "
				+ findViewById(R.id.btn_start_diagnosis));
		Log.v("CUS", "customer info: " + customerInfo.toString());
		this.mCustomerInfo = customerInfo;

		View editUser = findViewById(R.id.ic_action_customer_edit);
		if (editUser != null) {
			editUser.setOnClickListener(this);
		}
		findViewById(R.id.btn_start_diagnosis).setOnClickListener(this);
		findViewById(R.id.back_to_customer_list).setOnClickListener(this);
		findViewById(R.id.diagnosis_all_check).setOnClickListener(this);
		findViewById(R.id.diagnosis_all_check).setEnabled(true);
		// CustomerLayout.this is the same object as this here.
		findViewById(R.id.btn_customer_delete_diagnosis).setOnClickListener(CustomerLayout.this);

		// Fields are filled in order. A missing key stops the rest of the header fill through the
		// catch, and later fields keep their old text.
		try {
			String gender = customerInfo.getString("gender");
			// "1" selects the female label and any other value the male label.
			setText(R.id.customer_info_gender,
					getContext().getString(
							"1".equals(gender) ? R.string.GenderFemale
									: R.string.GenderMale));

			setText(R.id.user_info_name, customerInfo.getString("name"));
			setText(R.id.customer_info_age, Utils.getAgeUnit(getContext(), customerInfo.getString("age")));
			setText(R.id.customer_info_email, customerInfo.getString("email"));

			/**
			 * registered date
			 */
			if (customerInfo.has("registered_date")) {
				setText(R.id.customer_info_regdate, customerInfo.getString("registered_date").split(" ")[0]);
			} else {
				setText(R.id.customer_info_regdate, "");
			}

			// A group_id that is missing, unknown or mapped to an empty name shows the
			// UnassignedGroup text.
			if (customerInfo.has("group_id")) {
				String groupName = mGroupNames.get(customerInfo.getString("group_id"));
				setText(R.id.customer_info_group,
						(TextUtils.isEmpty(groupName)) ? getContext().getString(R.string.UnassignedGroup) : groupName);
			} else {
				setText(R.id.customer_info_group, getContext().getString(R.string.UnassignedGroup));
			}

			setText(R.id.customer_info_memo, customerInfo.getString("memo"));

			String img = Utils.convertPath(customerInfo.getString("profile_image_path"));
			Log.d("MQFF", "img : " + img);

			ImageView imageView = null;

			// Phones show the profile picture in its own view. Other layouts show it on the edit
			// icon itself.
			if (ConnectActivity.isPhone(getContext())) {
				imageView = (ImageView) findViewById(R.id.user_info_picture);
			} else {
				imageView = (ImageView) findViewById(R.id.ic_action_customer_edit);
			}

			if (imageView != null) {
				if (!TextUtils.isEmpty(img)) {
					imageView.setImageBitmap(Utils.decodeFile(img));
				} else {
					// With no profile image, "0" gets the male picture and any other value the
					// female picture.
					if ("0".equals(gender)) {
						imageView.setImageResource(R.drawable.user_info_male);
					} else {
						imageView.setImageResource(R.drawable.user_info_female);
					}
				}
			}
			int skinType = customerInfo.getInt("skin_type");
			setText(R.id.customer_info_skin_type, Define.getSkinTypeString(getContext(), skinType));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These two lines run even if the try block failed, so both buttons start disabled
		// whenever customer info is applied.
		findViewById(R.id.btn_customer_delete_diagnosis).setEnabled(false);
		findViewById(R.id.btn_customer_compare_diagnosis).setEnabled(false);
	}

	protected void setGroupNames(HashMap<String, String> groupNames) {
		this.mGroupNames = groupNames;
	}

	public String getFilterModeName() {
		return mFilterModeName;
	}

	public void setFilterModeName(String filterModeName) {
		mFilterModeName = filterModeName;
	}

	/**
	 * Sets the filter, turns the capture icon and its tap on only for a non-null mode, updates
	 * take/import and rebuilds. In detail mode the rebuild runs loadCrmDetails, which sets the
	 * filter back to null.
	 */
	public void refreshFilter(String itemName) {
		Log.v("CustomerLayout", "refreshFilter");

		setFilterModeName(itemName);

		if (getFilterModeName() == null) {
			showCaptureIcon(false);
			activeCameraCaptureBtn(false);
		} else {
			showCaptureIcon(true);
			activeCameraCaptureBtn(true);
		}
		updateButton();
		refreshAdapter();
	}

	public int[] getImageManagementThumbSize() {
		// Returns a new array on each call, for example {128, 96} with the default field values.
		return new int[] { mImageManagementThumbWidth, mImageManagementThumbHeight };
	}

	/**
	 * Picks the action_menu_group inside whichever mode's layout is active and passes it to the
	 * static toggle.
	 */
	public void toggleActionMenu(Context context, View anchor) {
		final View parent;
		if (mIsUseImageManagement) {
			parent = findViewById(R.id.layout_img_management);
		} else {
			parent = findViewById(R.id.layout_crm_detail);
		}
		final ViewGroup actionMenu = (ViewGroup) parent.findViewById(R.id.action_menu_group);
		Log.v("TT", "call toggleAction, mIsUseImageManagement : " + mIsUseImageManagement + ", parent : " + parent
				+ ", actionMenu : " + actionMenu);
		toggleActionMenu(context, anchor, actionMenu);
	}

	/**
	 * Shared with the screens' own action menus (ConnectActivity.toggleActionMenu).
	 */
	public static void toggleActionMenu(Context context, View anchor, final ViewGroup actionMenu) {
		if (actionMenu != null) {
			Log.v("AC", "actionMenu : " + actionMenu + ", isShown : " + actionMenu.isShown());
			if (actionMenu.isShown()) {
				actionMenu.setVisibility(View.GONE);
			} else {
				PopupMenu popupMenu = new PopupMenu(context, anchor);
				final Menu menu = popupMenu.getMenu();
				for (int i = 0; i < actionMenu.getChildCount(); i++) {
					final View child = actionMenu.getChildAt(i);
					if (child instanceof TextView) {
						final TextView tv = (TextView) child;
						final SpannableString s = new SpannableString(tv.getText());
						int color = Color.rgb(156, 156, 156);
						if (!child.isEnabled()) {
							s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
						} else {
							color = tv.getTextColors().getDefaultColor();
							s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
						}
						final MenuItem actionItem = menu.add(s);
						actionItem.setEnabled(tv.isEnabled());
						actionItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								tv.performClick();
								return false;
							}
						});
					}
				}
				popupMenu.show();
			}
		}

	}

	/**
	 * Compares diagnosis_date strings lexicographically, which matches chronological order only
	 * when the dates share a fixed-width, year-first format. Rows without a date go last in both
	 * orders, and two undated rows are equal. Option 0 swaps the operands to sort descending: if A
	 * sorts before B as text, compare(A, B) = B.compareTo(A) > 0, so B comes first. Any other
	 * option leaves both strings empty, so every pair compares equal.
	 */
	private class MyComparator implements Comparator<JSONObject> {

		@Override
		public int compare(JSONObject object1, JSONObject object2) {
			try {
				String first = "";
				String second = "";
				if (!object1.has("diagnosis_date") && !object2.has("diagnosis_date")) {
					return 0;
				}
				switch (mSortOption) {
				case 1:
					if (!object1.has("diagnosis_date")) {
						return 1;
					}
					if (!object2.has("diagnosis_date")) {
						return -1;
					}
					first = object1.getString("diagnosis_date");
					second = object2.getString("diagnosis_date");
					break;
				case 0:
					if (!object1.has("diagnosis_date")) {
						return 1;
					}
					if (!object2.has("diagnosis_date")) {
						return -1;
					}
					first = object2.getString("diagnosis_date");
					second = object1.getString("diagnosis_date");
					break;
				}
				return first.compareTo(second);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

	}

	/**
	 * compare_layout must exist, while compare_layout4 is optional.
	 */
	public boolean isVisibleCompareLayout() {
		View layout4 = findViewById(R.id.compare_layout4);
		return findViewById(R.id.compare_layout).isShown() || (layout4 != null && layout4.isShown());
	}

	public void hideCompareLayout() {
		// Removing the key listener stops key events being reported as handled once the overlay is
		// gone.
		CameraData.getInstance().removeKeyListener(mKeyListener);
		findViewById(R.id.compare_layout).setVisibility(View.GONE);
		View layout4 = findViewById(R.id.compare_layout4);
		if (layout4 != null) {
			layout4.setVisibility(View.GONE);
		}
	}

	/**
	 * Backs the image strip. mChecked runs parallel to mDatas and is sized once in the
	 * constructor, so the list must not change size afterwards. Check toggles drive the delete and
	 * compare buttons of the enclosing layout.
	 */
	public class ImageListAdapter extends ArrayAdapter<JSONObject> {
		public List<JSONObject> mDatas = null;
		public boolean[] mChecked = null;
		private HListView mListView = null;

		public ImageListAdapter(Context context, int resource, int textViewResourceId, List<JSONObject> images,
				HListView listView) {
			super(context, resource, textViewResourceId, images);
			mDatas = images;
			mListView = listView;
			if (images != null) {
				mChecked = new boolean[images.size()];
				for (int i = 0; i < mChecked.length; i++) {
					mChecked[i] = false;
				}
			}
		}

		@Override
		public int getCount() {
			if (mDatas == null) {
				return -1;
			}
			return mDatas.size();
		}

		/**
		 * Binds one thumbnail. A scaled JPEG is cached under the customer's ImageManagementThumb
		 * folder and read back on later binds.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			mListView.getHeight();

			final View view;
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.img_management_list_item, null);
			} else {
				view = convertView;
			}
			final ImageView img = (ImageView) view.findViewById(R.id.img);
			final ImageView check = (ImageView) view.findViewById(R.id.check);
			final TextView modeName = (TextView) view.findViewById(R.id.modeName);
			final TextView date = (TextView) view.findViewById(R.id.date);

			JSONObject jsonObj = getItem(position);
			if (jsonObj == null) {
				img.setImageResource(R.drawable.empty_img);
				date.setText("");
				modeName.setText("");
				check.setTag(position);
				if (mChecked[position]) {
					check.setImageResource(R.drawable.check_on_normal_skin);
				} else {
					check.setImageResource(R.drawable.check_off);
				}

			} else {
				try {
					check.setTag(position);
					// The tag holds the row position, so a recycled view toggles the right entry.
					// The handler counts the checked entries, flips this one and adjusts the
					// count. Delete is enabled for any checked entry. Compare is enabled for
					// exactly 2 on phones and 2 to 4 elsewhere; for example, on a tablet a fourth
					// check enables it and a fifth disables it.
					check.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int target = (Integer) v.getTag();
							boolean isChecked = mChecked[target];
							int checkedCount = 0;

							for (boolean q : mChecked) {
								if (q)
									checkedCount++;
							}

							if (isChecked) {
								((ImageView) v).setImageResource(R.drawable.check_off);
								mChecked[target] = false;
								checkedCount--;
							} else {
								((ImageView) v).setImageResource(R.drawable.check_on_normal_skin);
								mChecked[target] = true;
								checkedCount++;
							}

							if (checkedCount > 0) {
								updateDeleteButton(true);
								if ((isPhoneMode && checkedCount == 2) || (!isPhoneMode && checkedCount > 1 && checkedCount < 5)) {
									updateCompareButton(true);
								} else {
									updateCompareButton(false);
								}
							} else {
								updateDeleteButton(false);
								updateCompareButton(false);
							}
						}
					});

					img.setTag(position);
					String name = jsonObj.getString("Name");
					String imagePath = jsonObj.getString("ImagePath");

					Log.v("KOP", "imagePath : " + imagePath);
					File file = new File(getCustomerDirPath() + "/" + imagePath);
					imagePath.split("/");
					// Nested paths are flattened into one folder, so a path a/b.jpg is cached as
					// a_b.jpg.
					String thumbName = imagePath.replace("/", "_");
					File thumbRoot = new File(getCustomerDirPath() + "/ImageManagementThumb/");
					ConnectActivity.mkdirs(thumbRoot, true);
					File thumbFile = new File(thumbRoot, thumbName);
					Bitmap bmp = null;
					Log.v("MK", "thumbRoot : " + thumbRoot + ", thumbFile : " + thumbFile);
					if (!thumbFile.exists()) {
						String strFile = file.getAbsolutePath();
						BitmapFactory.Options optsDecodeHeight = new BitmapFactory.Options();
						optsDecodeHeight.inJustDecodeBounds = true;
						Utils.decodeFile(strFile, optsDecodeHeight);
						// Worked example: a 1280 px wide source against the 128 px thumb width
						// gives gab 10.0 and inSampleSize 10. A thumbnail is decoded and cached
						// only when gab is above 1; a smaller source is decoded as it is.
						float gab = (float) optsDecodeHeight.outWidth / mImageManagementThumbWidth;
						Log.v("MK",
								"outWidth : " + optsDecodeHeight.outWidth + ", gab : " + gab + ", imagePath : " + imagePath);

						if (gab > 1.f) {
							BitmapFactory.Options optsDownSample = new BitmapFactory.Options();
							optsDownSample.inSampleSize = (int) gab;
							bmp = Utils.decodeFile(file.toString(), optsDownSample);
							if (bmp != null) {
								boolean written = false;
								// The stream is closed by try-with-resources. A thumbnail that
								// failed to compress is deleted so that the exists check above
								// does not reuse a broken file.
								try (FileOutputStream out = new FileOutputStream(thumbFile)) {
									written = bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
									out.flush();
								} finally {
									if (!written) {
										thumbFile.delete();
									}
								}
							}
						} else {
							bmp = Utils.decodeFile(strFile);
						}
					} else {
						bmp = Utils.decodeFile(thumbFile.toString());
					}

					// The decoded bitmap is shown only while the source file still exists.
					// Otherwise the guide image for the row's Name is used.
					if (file.exists()) {
						img.setImageBitmap(bmp);
					} else {
						String imageName = jsonObj.getString("Name");
						img.setImageResource(getGuideImageResourceId(imageName));
					}

					// The highlight follows mCurrentShowImageIndex on every bind, so recycled
					// views do not keep a stale selection.
					if (position == mCurrentShowImageIndex) {
						img.setBackgroundResource(R.drawable.bg_select_img_skin);
					} else {
						img.setBackgroundColor(Color.TRANSPARENT);
					}

					String strDate = jsonObj.getString("DateTime");
					if (!TextUtils.isEmpty(strDate)) {
						date.setText(strDate.split(" ")[0]);
					} else {
						date.setText("");
					}

					String strModeName = jsonObj.getString("Name");
					Log.v("CM", "name : " + strModeName);
					modeName.setText(getFilterDisplayString(strModeName));

					if (check != null) {
						if (mChecked[position]) {
							check.setImageResource(R.drawable.check_on_normal_skin);
						} else {
							check.setImageResource(R.drawable.check_off);
						}
					}
				} catch (Exception e) {
					Log.e("LIST", e.toString(), e);
				}
			}
			return view;
		}

		/**
		 * Returns null for a null or empty list. Otherwise it returns the checked rows in list
		 * order.
		 */
		public ArrayList<JSONObject> getSelectedList() {
			if (mDatas == null || mDatas.size() <= 0)
				return null;

			ArrayList<JSONObject> selectList = new ArrayList<JSONObject>();
			for (int i = 0; i < mChecked.length; i++) {
				if (mChecked[i]) {
					selectList.add(mDatas.get(i));
				}
			}
			return selectList;
		}
	}

	/**
	 * Single-page pager adapter for one image row. It inflates compare_item and fills in the
	 * image, DateTime and mode label.
	 */
	private class CompareAdapter extends MyPagerAdapter {
		private JSONObject obj = null;

		public CompareAdapter(JSONObject j) {
			obj = j;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page is identified by the very view that instantiateItem returned.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View itemView = ((CustomerListActivity) getContext()).getLayoutInflater().inflate(R.layout.compare_item,
					null);
			itemView.findViewById(R.id.modename).setVisibility(View.VISIBLE);
			try {
				/**
				 * imagePath = customerDirPath + "/" + imagePath
				 */
				String imagePath = obj.getString("ImagePath");
				// Same path rule as elsewhere: the customer folder, a slash, then the row's
				// ImagePath.
				String strImg = getCustomerDirPath() + "/" + imagePath;

				((ImageView) itemView.findViewById(R.id.compare_image)).setImageBitmap(Utils.decodeFile(strImg));
				((TextView) itemView.findViewById(R.id.compare_title)).setText(obj.getString("DateTime"));
				((TextView) itemView.findViewById(R.id.modename)).setText(getFilterDisplayString(obj.getString("Name")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			((ViewPager) container).addView(itemView, position);
			// The inflated view doubles as the page key that isViewFromObject checks.
			return itemView;
		}

		@Override
		public int getCount() {
			// The pager holds exactly one page, so only position 0 is created.
			return 1;
		}
	}

}
