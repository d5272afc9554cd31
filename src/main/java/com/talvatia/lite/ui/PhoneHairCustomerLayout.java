/*
 * Shows a customer's hair-diagnosis history together with a collapsible customer-info panel, built
 * on CustomerLayout. init wires the sort button, the panel toggle and the close buttons, and fills
 * the name fields. onClick and hasHideCustomerInfo show and hide the panel. getDatabaseList,
 * getItemLayoutId and decodeItem load the records and draw each item, switching on the running
 * type from ConnectActivity. Unlike HairCustomerLayout, hair density is drawn as a bullet marker
 * rather than as a count.
 */
package com.talvatia.lite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.utils.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneHairCustomerLayout extends CustomerLayout {
	private static final String TAG = "PhoneHairCustomerLayout";

	public PhoneHairCustomerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PhoneHairCustomerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhoneHairCustomerLayout(Context context) {
		super(context);
	}

	@Override
	public void init(JSONObject customer, HashMap<String, String> productSettingInfo) {
		super.init(customer, productSettingInfo);

		if (isInEditMode()) {
			return;
		}

		View btnSortDate = (View) findViewById(R.id.sortdate);
		// Each tap flips the sort direction and then re-sorts, so the list order changes on every
		// tap.
		btnSortDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reverseSortOption();
				doSortList();
			}
		});

		// Listeners and names are set inside one try. If "name", "first_name" or "last_name" is
		// missing, the remaining steps are skipped, including both close-button listeners.
		try {
			findViewById(R.id.btn_user_info).setOnClickListener(this);
			setText(R.id.registcustomer, customer.getString("name"));
			setText(R.id.first_name_view, customer.getString("first_name"));
			setText(R.id.last_name_view, customer.getString("last_name"));
			// This finds the first btn_close in the hierarchy. The next line looks up the close
			// button inside customer_info and wires it as well. Both route to the btn_close case
			// in onClick.
			findViewById(R.id.btn_close).setOnClickListener(this);

			findViewById(R.id.customer_info).findViewById(R.id.btn_close).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the customer-info panel when it is shown and returns true. Returns false and changes
	 * nothing when it is not shown. isShown is also false if any ancestor is hidden.
	 */
	@Override
	public boolean hasHideCustomerInfo() {
		View customer_info = findViewById(R.id.customer_info);
		if (customer_info.isShown()) {
			customer_info.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/**
	 * Roman numerals indexed by the 1-based class score: score 1 gives "I" and score 7 gives
	 * "VII".
	 */
	private String[] mSelectedLatinNumber = { "I", "II", "III", "IV", "V", "VI", "VII" };

	/**
	 * Returns null unless the running type is 1. Returns an empty array if the lookup or the read
	 * of "user_id" throws.
	 */
	@Override
	protected JSONArray getDatabaseList() {
		JSONArray diagList = null;

		try {
			// only running type 1 reads the diagnosis list from the local database
			if (ConnectActivity.getRunningType(getContext()) == 1) {
				diagList = DBHelper.getHair2DiagList(getContext(), getCustomerInfo().getInt("user_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			diagList = new JSONArray();
		}
		return diagList;
	}

	/**
	 * Running type 1 uses the 202 item layout; any other type uses the 203 layout.
	 */
	@Override
	protected int getItemLayoutId() {
		int type = ConnectActivity.getRunningType(getContext());
		if (type == 1) {
			return R.layout.hair_202_customer_diagnosis_item;
		} else {
			return R.layout.hair_203_customer_diagnosis_item;
		}
	}

	/**
	 * btn_user_info flips the panel based on isShown, btn_close always hides it, and any other id
	 * goes to CustomerLayout's handling.
	 */
	@Override
	public void onClick(View v) {
		final View customer_info = findViewById(R.id.customer_info);

		switch (v.getId()) {
		case R.id.btn_user_info: {
			Log.v("US", "btnUserInfo, isVisible : " + customer_info.isShown());
			customer_info.setVisibility(customer_info.isShown() ? View.GONE : View.VISIBLE);
			break;
		}
		case R.id.btn_close: {
			customer_info.setVisibility(View.GONE);
			break;
		}
		default: {
			super.onClick(v);
			break;
		}
		}
	}

	@Override
	protected void decodeItem(View view, JSONArray diagList, float totalHeight) {
		// One try covers all records. An exception on any record stops the loop, leaving later
		// records undrawn and earlier ones applied.
		try {
			Log.i(TAG, "diagList:" + diagList);

			// Only type and class get text placeholders, because density is a bullet in this
			// layout, not a text field.
			setText(view, R.id.hair_loss_type, "-");
			setText(view, R.id.hair_loss_class, "-");

			((View) view.findViewById(R.id.hair_pore).findViewById(R.id.bullet)).setVisibility(View.GONE);
			((View) view.findViewById(R.id.thickness).findViewById(R.id.bullet)).setVisibility(View.GONE);
			((View) view.findViewById(R.id.cuticle).findViewById(R.id.bullet)).setVisibility(View.GONE);

			// For running type 1, the scalp, density, keratin and exposure bullets start hidden.
			// For other types, only the pore, thickness and cuticle bullets are reset.
			if (ConnectActivity.getRunningType(getContext()) == 1) {
				((View) view.findViewById(R.id.scalpstatus).findViewById(R.id.bullet)).setVisibility(View.GONE);
				((View) view.findViewById(R.id.density).findViewById(R.id.bullet)).setVisibility(View.GONE);
				((View) view.findViewById(R.id.keratin).findViewById(R.id.bullet)).setVisibility(View.GONE);
				((View) view.findViewById(R.id.exposure).findViewById(R.id.bullet)).setVisibility(View.GONE);
			}

			for (int i = 0; i < diagList.length(); i++) {
				JSONObject diag = (JSONObject) diagList.getJSONObject(i);
				Log.v("CCXX", "diag : " + diag.toString(4));

				// Records are matched by "Name", and unknown names are skipped. A repeated name
				// lets the later entry win.
				if (diag.getString("Name").equals("HairLoss")) {
					
					// Result packs the type as the quotient by HAIR_LOSS_SUB_GAB and the class as
					// the remainder. With a gap of G, the value 2G+4 gives type 2 and class 4.
					int diagResult = diag.getInt("Result");
					int hairLossClass = diagResult % HairConverter.HAIR_LOSS_SUB_GAB;
					int hairType = diagResult / HairConverter.HAIR_LOSS_SUB_GAB;
					Log.v("MFMF", "type : " + hairType + ", value : " + hairLossClass);

					setText(view, R.id.hair_loss_type, getTypeBySubSelect(hairType));
					// The class is converted by HairConverter.getHairLossClassRevertScore, and
					// that 1-based score picks the numeral.
					setText(view, R.id.hair_loss_class, getContext().getString(R.string.Class) + "\n" + mSelectedLatinNumber[HairConverter.getHairLossClassRevertScore(hairLossClass) - 1]);
				} else if (diag.getString("Name").equals("HairPoreStatus")) {
					int diagResult = diag.getInt("Result");
					View bullet = (View) view.findViewById(R.id.hair_pore).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
					// topMargin is Result percent of totalHeight, truncated to an int. With
					// totalHeight 250 and Result 30, it is (250/100)*30 = 75.
					param.topMargin = 0 + (int) ((totalHeight / 100) * diagResult);
					bullet.setLayoutParams(param);
				} else if (diag.getString("Name").equals("HairThickness")) {
					int diagResult = diag.getInt("Result");
					View bullet = (View) view.findViewById(R.id.thickness).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
					param.topMargin = 0 + (int) ((totalHeight / 100) * diagResult);
					bullet.setLayoutParams(param);
				} else if (diag.getString("Name").equals("CuticleStatus")) {
					int diagResult = diag.getInt("Result");
					View bullet = (View) view.findViewById(R.id.cuticle).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
					param.topMargin = 0 + (int) ((totalHeight / 100) * diagResult);
					bullet.setLayoutParams(param);
				} else if (diag.getString("Name").equals("HairDensity")) {
					int diagResult = diag.getInt("Result");
					// Density is placed like the other bullets, at Result percent of totalHeight.
					// ExValue is not read here.
					View bullet = (View) view.findViewById(R.id.density).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
					param.topMargin = 0 + (int) ((totalHeight / 100) * diagResult);
					bullet.setLayoutParams(param);
				} else if (diag.getString("Name").equals("ScalpStatus")) {
					int diagResult = diag.getInt("Result");
					View bullet = (View) view.findViewById(R.id.scalpstatus).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
					param.topMargin = 0 + (int) ((totalHeight / 100) * diagResult);
					bullet.setLayoutParams(param);
				} else if (diag.getString("Name").equals("KeratinOfScalp")) {
					int diagResult = diag.getInt("Result");
					View bullet = (View) view.findViewById(R.id.keratin).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
					param.topMargin = 0 + (int) ((totalHeight / 100) * diagResult);
					bullet.setLayoutParams(param);
				} else if (diag.getString("Name").equals("ExposureOfScalp")) {
					int diagResult = diag.getInt("Result");
					View bullet = (View) view.findViewById(R.id.exposure).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
					param.topMargin = 0 + (int) ((totalHeight / 100) * diagResult);
					bullet.setLayoutParams(param);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the localized label for type values 1 to 5. Any other value gives null, which
	 * setText receives unchanged.
	 */
	private String getTypeBySubSelect(int hairType) {
		switch (hairType) {
		case 1: {
			return getContext().getString(R.string.HairTypeM);
		}
		case 2: {
			return getContext().getString(R.string.HairTypeO);
		}
		case 3: {
			return getContext().getString(R.string.HairTypeU);
		}
		case 4: {
			return getContext().getString(R.string.HairTypeComplex);
		}
		case 5: {
			return getContext().getString(R.string.HairTypeWoman);
		}
		}
		return null;
	}
}
