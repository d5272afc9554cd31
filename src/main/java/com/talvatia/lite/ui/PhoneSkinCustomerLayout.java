/*
 * Shows a customer's stored skin-diagnosis history. init wires the sort and panel buttons and
 * fills the name fields from the given JSON object. getDatabaseList loads the rows for the
 * customer's user_id through DBHelper, and decodeItem fills one item view, built from the layout
 * named by getItemLayoutId, from one row's array of named results. A customer_info panel is
 * toggled by btn_user_info, hidden by btn_close, and hidden by hasHideCustomerInfo, which reports
 * whether it did so. Parse errors are printed and swallowed, so a bad row keeps whatever
 * placeholder values were already set.
 */
package com.talvatia.lite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.utils.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneSkinCustomerLayout extends CustomerLayout {

	public PhoneSkinCustomerLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhoneSkinCustomerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhoneSkinCustomerLayout(Context context) {
		super(context);
	}

	@Override
	public void init(JSONObject obj, HashMap<String, String> map) {
		super.init(obj, map);

		// Layout-editor previews stop here, after super.init, so no ids are looked up and no
		// listeners are attached.
		if (isInEditMode())
			return;

		findViewById(R.id.sortdate).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// The option is flipped before doSortList runs, so the new sort uses the
						// reversed order.
						reverseSortOption();
						doSortList();
					}
				});

		// A single try covers every step: if name, first_name or last_name is missing, getString
		// throws and every later step is skipped, including both btn_close listeners.
		try {
			findViewById(R.id.btn_user_info).setOnClickListener(this);
			setText(R.id.registcustomer, obj.getString("name"));
			setText(R.id.first_name_view, obj.getString("first_name"));
			setText(R.id.last_name_view, obj.getString("last_name"));
			findViewById(R.id.btn_close).setOnClickListener(this);
			// The root lookup returns whichever btn_close the tree search reaches first, so this
			// second lookup reaches the one inside customer_info; both route to onClick.
			findViewById(R.id.customer_info).findViewById(R.id.btn_close)
					.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean hasHideCustomerInfo() {
		View customerInfo = findViewById(R.id.customer_info);
		if (customerInfo.isShown()) {
			customerInfo.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	@Override
	protected JSONArray getDatabaseList() {
		JSONArray array;
		// A missing user_id or any database failure yields an empty array, so the list gets no
		// rows instead of an exception.
		try {
			int userid = getCustomerInfo().getInt("user_id");
			array = DBHelper.getSkinDiagList(getContext(), userid);
		} catch (Exception e) {
			e.printStackTrace();
			array = new JSONArray();
		}
		return array;
	}

	/**
	 * Handles the two button ids registered in init; every other id goes to the base class
	 * handler.
	 */
	public void onClick(View v) {
		View customerInfo = findViewById(R.id.customer_info);
		switch (v.getId()) {
		case R.id.btn_user_info:
			Log.v("US", "btnUserInfo, isVisible : " + customerInfo.isShown());
			customerInfo
					.setVisibility(customerInfo.isShown() ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_close:
			customerInfo.setVisibility(View.GONE);
			break;
		default:
			super.onClick(v);
		}

	}

	@Override
	protected void decodeItem(View itemView, JSONArray array, float height) {

		// Every field is reset to "-" and all five bullets are hidden first. Values from an
		// earlier call on the same view therefore do not linger, and measurements missing from the
		// array stay blank.
		try {
			setText(itemView, R.id.hydration, "-");
			setText(itemView, R.id.elasticity, "-");
			setText(itemView, R.id.uzone, "-");
			setText(itemView, R.id.tzone, "-");
			setText(itemView, R.id.utzone, "-");
			itemView.findViewById(R.id.pore).findViewById(R.id.bullet).setVisibility(View.GONE);
			itemView.findViewById(R.id.melanin).findViewById(R.id.bullet)
					.setVisibility(View.GONE);
			itemView.findViewById(R.id.acne).findViewById(R.id.bullet)
					.setVisibility(View.GONE);
			itemView.findViewById(R.id.wrinkle).findViewById(R.id.bullet)
					.setVisibility(View.GONE);
			itemView.findViewById(R.id.sensitivity).findViewById(R.id.bullet)
					.setVisibility(View.GONE);
			// -1 means this sebum value has not been read yet. The zone text is written only after
			// both values are positive.
			int sebumT = -1;
			int sebumU = -1;
			for (int i = 0; i < array.length(); i++) {
				JSONObject mObj = array.getJSONObject(i);

				if (mObj.getString("Name").equals("Hydration")) {
					int result = mObj.getInt("Result");

					setText(itemView, R.id.hydration, "" + result);
					// Elasticity comes from the hydration result and the customer's age through
					// getElasticityValue, truncated to an int.
					setText(itemView, R.id.elasticity,
							"" + (int) getElasticityValue(result, getCustomerInfo()
									.getInt("age")));
				} else if (mObj.getString("Name").equals("Sebum_U")) {
					sebumU = mObj.getInt("Result");
				} else if (mObj.getString("Name").equals("Sebum_T")) {
					sebumT = mObj.getInt("Result");
				} else if (mObj.getString("Name").equals("Pore")) {
					int result = mObj.getInt("Result");
					View bullet = itemView.findViewById(R.id.pore)
							.findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();


					// The bullet sits result percent down the given height: height 200f and result
					// 35 give (200/100)*35 = 70 px of top margin. The cast above requires a
					// RelativeLayout parent; any other parent throws, and the outer catch then
					// skips the rest of the row.
					params.topMargin = 0
							+ (int) ((height / 100) * result);
					Log.v("GRA", "height : " + height + ", res : " + result
							+ ", gab : " + 0 + ", margin : " + params.topMargin);
					bullet.setLayoutParams(params);
				} else if (mObj.getString("Name").equals("Melanin")) {
					int result = mObj.getInt("Result");
					View bullet = itemView.findViewById(R.id.melanin)
							.findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();

					params.topMargin = 0
							+ (int) ((height / 100) * result);
					bullet.setLayoutParams(params);
				} else if (mObj.getString("Name").equals("Acne")) {
					int result = mObj.getInt("Result");
					View bullet = itemView.findViewById(R.id.acne)
							.findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();

					params.topMargin = 0
							+ (int) ((height / 100) * result);
					bullet.setLayoutParams(params);
				} else if (mObj.getString("Name").equals("Wrinkle")) {
					int result = mObj.getInt("Result");
					View bullet = itemView.findViewById(R.id.wrinkle)
							.findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();

					params.topMargin = 0
							+ (int) ((height / 100) * result);
					bullet.setLayoutParams(params);
				} else if (mObj.getString("Name")
						.equals("Sensitivity")) {
					int result = mObj.getInt("Result");
					View bullet = itemView.findViewById(R.id.sensitivity)
							.findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();

					params.topMargin = 0
							+ (int) ((height / 100) * result);
					bullet.setLayoutParams(params);
				}

				// The check is inside the loop, so after both sebum values are read it runs again
				// for every later entry and rewrites the same text.
				if (sebumU > 0 && sebumT > 0) {
					int sumValue = sebumU + sebumT;
					int compareValue = Math.abs(sebumT - sebumU);
					setText(itemView, R.id.uzone, "" + sebumU);
					setText(itemView, R.id.tzone, "" + sebumT);
					// Because both values are positive, the 0 lower bound always holds. With U=10
					// and T=15, the sum is 25 and the gap is 5, giving Dry. With U=40 and T=60,
					// the sum is 100 and the gap is 20, giving Oily. A sum of 31 to 69 or above
					// 200 always gives Combination.
					if (sumValue <= 30 && sumValue >= 0) {// 0~30
						if (compareValue <= 50)
							setText(itemView, R.id.utzone, getContext()
									.getString(R.string.Dry));
						else
							setText(itemView, R.id.utzone, getContext()
									.getString(R.string.Combination));
					} else if (sumValue >= 70 && sumValue <= 200) // 70~200
					{
						if (compareValue <= 50)
							setText(itemView, R.id.utzone, getContext()
									.getString(R.string.Oily));
						else
							setText(itemView, R.id.utzone, getContext()
									.getString(R.string.Combination));
					} else {
						setText(itemView, R.id.utzone, getContext()
								.getString(R.string.Combination));
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.skin_customer_diagnosis_item;
	}

}
