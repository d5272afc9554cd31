/*
 * Tablet variant of HomeActivity that only overrides getLayout to supply R.layout.home_activity;
 * onCreate simply delegates to the parent.
 */
package com.talvatia.lite.activity.tablet;

import android.os.Bundle;

import com.talvatia.lite.activity.HomeActivity;
import com.talvatia.lite.beautifulist.R;

public class TabletHomeActivity extends HomeActivity
{
  private static final String TAG = "TEST";


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected int getLayout()
  {
    return R.layout.home_activity;
  }
}
