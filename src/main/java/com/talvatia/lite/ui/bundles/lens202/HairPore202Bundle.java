/*
 * Adapts the hair-pore bundle to lens type "202", overriding only the LED value, which it sets to
 * 13.
 */
package com.talvatia.lite.ui.bundles.lens202;

import android.app.Activity;

import com.talvatia.lite.ui.bundles.HairPoreBundle;

import org.json.JSONObject;

public class HairPore202Bundle extends HairPoreBundle {

    public HairPore202Bundle(Activity activity, JSONObject jObj) {

        super(activity, jObj);
    }

    @Override
    protected int getLED() {
        return 13;
    }

    @Override
    public String getLenseType() {
        return "202";
    }

}
