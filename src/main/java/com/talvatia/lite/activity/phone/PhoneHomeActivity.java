/*
 * Phone home screen built on HomeActivity: it supplies the home_activity layout through getLayout
 * and marks the home menu entry selected once base creation is done.
 */
package com.talvatia.lite.activity.phone;

import android.os.Bundle;

import com.talvatia.lite.activity.HomeActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.utils.Log;

public class PhoneHomeActivity extends HomeActivity {

    private static final String TAG = "TEST";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("PH", "oncREtae?");
        findViewById(R.id.main_menu_home).setSelected(true);
    }

    protected int getLayout() {
        return R.layout.home_activity;
    }
}
