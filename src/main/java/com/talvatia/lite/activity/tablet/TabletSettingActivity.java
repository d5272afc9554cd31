/*
 * Tablet variant of SettingActivity that, once the parent's onCreate has run, marks the settings
 * menu entry as selected.
 */
package com.talvatia.lite.activity.tablet;

import android.os.Bundle;

import com.talvatia.lite.activity.SettingActivity;
import com.talvatia.lite.beautifulist.R;

public class TabletSettingActivity extends SettingActivity {
  private static final String TAG = "TEST";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    findViewById(R.id.main_menu_settings).setSelected(true);
  }
}
