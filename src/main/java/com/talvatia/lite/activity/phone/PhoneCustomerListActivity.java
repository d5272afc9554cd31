/*
 * Phone version of the customer list screen that switches to the phone menu and routes the
 * results-option button. When a customer layout is showing, that layout's own action menu is
 * toggled; otherwise the activity's menu is. Any other click goes to the parent, after which the
 * action menu is hidden.
 */
package com.talvatia.lite.activity.phone;

import android.os.Bundle;
import android.view.View;

import com.talvatia.lite.activity.CustomerListActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.CustomerLayout;
import com.talvatia.lite.utils.Log;

public class PhoneCustomerListActivity extends CustomerListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("REC", "this");

        // The phone menu is set up and the CRM entry highlighted only when isSetListener returns
        // true.
        if (isSetListener()) {
            this.usePhoneMenu();

            View vMainMenu = this.findViewById(R.id.main_menu_crm);
            vMainMenu.setSelected(true);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void goToMain() {
        // Goes home by running the same handler a click on the sliding menu's home entry would.
        View v = this.getSlidingMenu().findViewById(R.id.main_menu_home);
        this.onMainMenuClick(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_action_results_option:
                // customer layout인지 형태에 따라서 다른 menu를 보여준다.
                CustomerLayout clayout = this.getCustomerLayout();
                Log.v("TT", "toggle.. layout : " + clayout + ", isShow : "
                        + (clayout != null && clayout.isShown()));

                if (clayout != null && clayout.isShown()) {
                    clayout.toggleActionMenu(this, v);
                } else {
                    toggleActionMenu(this, v);
                }
                break;
            default:
                super.onClick(v);
                // Runs after the parent's handling, so any click other than the results option
                // also closes the action menu.
                hideActionMenu();
                break;
        }
    }
}
