/*
 * Phone settings screen: after the base setup it switches to the phone menu through usePhoneMenu
 * and marks the settings menu entry selected.
 */
package com.talvatia.lite.activity.phone;

import android.os.Bundle;

import com.talvatia.lite.activity.SettingActivity;
import com.talvatia.lite.beautifulist.R;

public class PhoneSettingActivity extends SettingActivity {

    private static final String TAG = "TEST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 핸드폰 버전에서는 액션바에 메뉴 표시 하지 않도록 변경
        usePhoneMenu();

        findViewById(R.id.main_menu_settings).setSelected(true);
    }
}
