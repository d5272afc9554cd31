/*
 * Lists a customer's skin-diagnosis records by filling the CustomerLayout hooks. getDatabaseList
 * loads the records for the customer's user_id, and getItemLayoutId names the row layout.
 * decodeItem writes one record's measurements into that row: it receives a JSONArray of entries,
 * each with a "Name" and an integer "Result". Hydration, elasticity and the two sebum zones become
 * text, while pore, melanin, acne, wrinkle and sensitivity become bullets placed vertically by
 * their result. getCustomerInfo supplies both the user_id and the age used for elasticity.
 */
package com.talvatia.lite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkinCustomerLayout extends CustomerLayout {

    public SkinCustomerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SkinCustomerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCustomerLayout(Context context) {
        super(context);
    }

    /**
     * Any failure, such as customer info lacking an integer user_id or the database call throwing,
     * is printed and becomes an empty array, so the list shows no rows instead of the exception
     * reaching the caller.
     */
    @Override
    protected JSONArray getDatabaseList() {
        try {
            return DBHelper.getSkinDiagList(getContext(), getCustomerInfo().getInt("user_id"));
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return new JSONArray();
    }

    @Override
    protected void decodeItem(View view, JSONArray data, float itemheight) {
        try {
            // Every field starts as "-" and every bullet starts hidden, so a metric with no entry
            // in data stays blank instead of showing a value left in the view.
            setText(view, R.id.hydration, "-");
            setText(view, R.id.elasticity, "-");
            setText(view, R.id.uzone, "-");
            setText(view, R.id.tzone, "-");
            setText(view, R.id.utzone, "-");

            view.findViewById(R.id.pore).findViewById(R.id.bullet).setVisibility(View.GONE);
            view.findViewById(R.id.melanin).findViewById(R.id.bullet).setVisibility(View.GONE);
            view.findViewById(R.id.acne).findViewById(R.id.bullet).setVisibility(View.GONE);
            view.findViewById(R.id.wrinkle).findViewById(R.id.bullet).setVisibility(View.GONE);
            view.findViewById(R.id.sensitivity).findViewById(R.id.bullet).setVisibility(View.GONE);

            // -1 marks a sebum zone not yet seen; the U/T text and skin type are written only
            // after both zones have a positive result.
            int uzone = -1, tzone = -1;

            for(int j0 = 0; j0 < data.length(); j0++) {
                JSONObject diag = data.getJSONObject(j0);

                Log.v("DIAG", "diag.getString(Define.JsonKey.NAME) : " + diag.getString("Name"));

                // Elasticity is not read from data; it is derived from this hydration result and
                // the customer's age, and the cast to int drops any fraction.
                if(diag.getString("Name").equals("Hydration")) {
                    int hydration = diag.getInt("Result");

                    setText(view, R.id.hydration, "" + hydration);
                    setText(view, R.id.elasticity, "" + (int)getElasticityValue(hydration, getCustomerInfo().getInt("age")));
                }
                else if(diag.getString("Name").equals("Sebum_U")) {
                    uzone = diag.getInt("Result");
                }
                else if(diag.getString("Name").equals("Sebum_T")) {
                    tzone = diag.getInt("Result");
                }
                else if(diag.getString("Name").equals("Pore")) {
                    int result = diag.getInt("Result");

                    View bullet = view.findViewById(R.id.pore).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
                    // Result is treated as a percentage of itemheight: with itemheight 200 and
                    // result 40, the bullet sits 80 pixels from the top.
                    p.topMargin = (int)((itemheight / 100f) * (float)result);
                    bullet.setLayoutParams(p);
                }
                else if(diag.getString("Name").equals("Melanin")) {
                    int result = diag.getInt("Result");

                    View bullet = view.findViewById(R.id.melanin).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
                    p.topMargin = (int)((itemheight / 100f) * (float)result);
                    bullet.setLayoutParams(p);
                }
                else if(diag.getString("Name").equals("Acne")) {
                    int result = diag.getInt("Result");

                    View bullet = view.findViewById(R.id.acne).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
                    p.topMargin = (int)((itemheight / 100f) * (float)result);
                    bullet.setLayoutParams(p);
                }
                else if(diag.getString("Name").equals("Wrinkle")) {
                    int result = diag.getInt("Result");

                    View bullet = view.findViewById(R.id.wrinkle).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
                    p.topMargin = (int)((itemheight / 100f) * (float)result);
                    bullet.setLayoutParams(p);
                }
                else if(diag.getString("Name").equals("Sensitivity")) {
                    int result = diag.getInt("Result");

                    View bullet = view.findViewById(R.id.sensitivity).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)bullet.getLayoutParams();
                    p.topMargin = (int)((itemheight / 100f) * (float)result);
                    bullet.setLayoutParams(p);
                }

                // This is checked after every entry, so once both zones are known the skin type is
                // rewritten on each later iteration. A zone result of 0 or less never yields a
                // type, and the fields then keep "-".
                if(uzone > 0 && tzone > 0) {
                    int sum = uzone + tzone;
                    int gap = Math.abs(tzone - uzone);

                    setText(view, R.id.uzone, "" + uzone);
                    setText(view, R.id.tzone, "" + tzone);

                    // Classifies by the zone sum: 0–30 gives Dry and 70–200 gives Oily when the
                    // zones differ by at most 50; any other sum, or a larger gap, gives
                    // Combination. Example: U 40 and T 50 give sum 90 and gap 10, so Oily; U 20
                    // and T 25 give sum 45, so Combination.
                    if(30 >= sum && sum >= 0)
                    {
                        if(50 >= gap) {
                            setText(view, R.id.utzone, getContext().getString(R.string.Dry));
                        }
                        else {
                            setText(view, R.id.utzone, getContext().getString(R.string.Combination));
                        }
                    }
                    else if(200 >= sum && sum >= 70)
                    {
                        if(50 >= gap) {
                            setText(view, R.id.utzone, getContext().getString(R.string.Oily));
                        }
                        else {
                            setText(view, R.id.utzone, getContext().getString(R.string.Combination));
                        }
                    }
                    else
                    {
                        setText(view, R.id.utzone, getContext().getString(R.string.Combination));
                    }
                }
            }
        }
        catch(Exception ex) {
            // A bad entry, such as one missing "Name" or with a non-integer "Result", ends the
            // loop here. Fields already set keep their values, and later entries are skipped.
            ex.printStackTrace();
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.skin_customer_diagnosis_item;
    }
}
