/*
 * Fills a customer's hair-diagnosis history list. getDatabaseList loads the records from the local
 * database and getItemLayoutId picks the item layout. decodeItem turns one record's array of named
 * results into text fields and bullet markers. All three switch on the running type reported by
 * ConnectActivity. Each item starts from "-" placeholders and hidden bullets, and only results
 * present in the record replace them.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class HairCustomerLayout extends SkinCustomerLayout {
	private static final String TAG = "HairCustomerLayout";
	/**
	 * Roman numerals for hair-loss classes. The converted class score is 1-based, so score 1 maps
	 * to "I" and score 7 maps to "VII".
	 */
	private String[] mSelectedLatinNumber = { "I", "II", "III", "IV", "V", "VI", "VII" };

	public HairCustomerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public HairCustomerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HairCustomerLayout(Context context) {
		super(context);
	}

	/**
	 * Returns null when the running type is not 1. Returns an empty array if the database lookup
	 * or the read of "user_id" throws, so null and empty mean different things to the caller.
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
	 * Running type 1 uses the 202 item layout; every other type uses the 203 layout.
	 */
	@Override
	protected int getItemLayoutId() {
		int type = ConnectActivity.getRunningType(getContext());
		Log.v("RR", "runningType : " + type);
		if (type == 1) {
			return R.layout.hair_202_customer_diagnosis_item;
		} else {
			return R.layout.hair_203_customer_diagnosis_item;
		}
	}

	/**
	 * The whole body sits in one try. An exception on any record, such as a missing "Name" or
	 * "Result" or a view that is not found, stops the loop: later records are not drawn, while
	 * earlier ones stay applied.
	 */
	@Override
	protected void decodeItem(View view, JSONArray diagList, float totalHeight) {
		try {
			Log.i(TAG, "diagList:" + diagList);

			// Placeholders are set first, so any result the record lacks still shows "-".
			setText(view, R.id.hair_loss_type, "-");
			setText(view, R.id.hair_loss_class, "-");
			setText(view, R.id.density, "-");

			((View) view.findViewById(R.id.hair_pore).findViewById(R.id.bullet)).setVisibility(View.GONE);
			((View) view.findViewById(R.id.thickness).findViewById(R.id.bullet)).setVisibility(View.GONE);
			((View) view.findViewById(R.id.cuticle).findViewById(R.id.bullet)).setVisibility(View.GONE);

			// The scalp, keratin and exposure bullets are hidden only for running type 1. For
			// other types these views are not touched here.
			if (ConnectActivity.getRunningType(getContext()) == 1) {
				((View) view.findViewById(R.id.scalpstatus).findViewById(R.id.bullet)).setVisibility(View.GONE);
				((View) view.findViewById(R.id.keratin).findViewById(R.id.bullet)).setVisibility(View.GONE);
				((View) view.findViewById(R.id.exposure).findViewById(R.id.bullet)).setVisibility(View.GONE);
			}

			// Records are matched by their "Name" value, and unknown names are skipped. If a name
			// repeats, the later entry is applied last and its display wins.
			for (int i = 0; i < diagList.length(); i++) {
				JSONObject diag = (JSONObject) diagList.getJSONObject(i);
				Log.v("CCXX", "diag : " + diag.toString(4));

				if (diag.getString("Name").equals("HairLoss")) {

					// Result packs two values: the quotient by HAIR_LOSS_SUB_GAB is the type and
					// the remainder is the class. With a gap of G, a result of 3G+2 gives type 3
					// and class 2.
					int diagResult = diag.getInt("Result");
					int hairLossClass = diagResult % HairConverter.HAIR_LOSS_SUB_GAB;
					int hairType = diagResult / HairConverter.HAIR_LOSS_SUB_GAB;
					Log.v("MFMF", "type : " + hairType + ", value : " + hairLossClass);

					setText(view, R.id.hair_loss_type, getTypeBySubSelect(hairType));
					// The class is passed through HairConverter.getHairLossClassRevertScore, and
					// that 1-based score indexes the numeral table.
					setText(view, R.id.hair_loss_class, getContext().getString(R.string.Class) + "\n"
							+ mSelectedLatinNumber[HairConverter.getHairLossClassRevertScore(hairLossClass) - 1]);
				} else if (diag.getString("Name").equals("HairPoreStatus")) {
					int diagResult = diag.getInt("Result");
					View bullet = view.findViewById(R.id.hair_pore).findViewById(R.id.bullet);
					bullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
					// The bullet is offset by Result percent of totalHeight. With totalHeight 300
					// and Result 40, topMargin is (300/100)*40 = 120. The float product is
					// truncated to an int.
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
					// ExValue is optional; without it the count used is 0.
					double exResult = 0;
					if (diag.has("ExValue")) {
						exResult = diag.getDouble("ExValue");
					}
					Log.v("HD", "res : " + diagResult + ", count : " + exResult);

					// A Result of 0 or below leaves "-". A Result of 100 shows 0 whatever ExValue
					// holds. Any other positive Result shows ExValue rounded to a whole number, so
					// 123.6 shows "124".
					if (diagResult > 0) {
						if (diagResult == 100) {
							setText(view, R.id.density, "0\n" + getContext().getString(R.string.DensityUnit));
						} else {
							setText(view, R.id.density, String.format("%.0f\n%s", exResult, getContext().getString(R.string.DensityUnit)));
						}
					}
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
	 * Maps type values 1 to 5 to their localized labels. Any other value gives null, which is
	 * passed on to setText unchanged.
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
