/*
 * Adapts the cuticle comparison bundle to lens type 203 and reports no 3D file. The parent's view
 * setup is kept as is: this class neither turns compare off nor overrides the LED value.
 */
package com.talvatia.lite.ui.bundles.lens203;

import android.app.Activity;
import android.view.View;

import com.talvatia.lite.ui.bundles.CuticleCompareBundle;

import org.json.JSONObject;

public class Cuticle203CompareBundle extends CuticleCompareBundle {

    public Cuticle203CompareBundle(Activity activity, JSONObject mode) {
        super(activity, mode);
    }

    @Override
    protected void initView(View bundleView) {
        super.initView(bundleView);
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    public String getLenseType() {
        return "203";
    }
}
