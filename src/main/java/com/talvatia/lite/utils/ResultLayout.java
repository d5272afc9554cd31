/*
 * An abstract LinearLayout base for result panels. Subclasses must supply getResultView and
 * getCurrentDate, plus setUserData, which takes a user JSONObject, a device JSONArray and a date
 * string.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ResultLayout extends LinearLayout {

    public ResultLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultLayout(final Context context) {
        super(context);
    }

    public abstract ResultView getResultView();

    public abstract String getCurrentDate();

    public abstract void setUserData(JSONObject userData, JSONArray deviceData, String date);
}
