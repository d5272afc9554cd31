/*
 * Implements a Samsung Health tracker listener that builds and posts one tile from the most recent
 * diagnosis in the app database. Subscription and tile requests both go through updateTile. It
 * loads the diagnosis once per instance and reads a stored index into that diagnosis's result
 * array from the "tile_content" preferences. A negative index gives a start tile, and any other
 * index gives a tile showing that one result. The same preferences hold a validation key that
 * rides on the service intent behind the tile button, and all of these keys are cleared while no
 * diagnosis exists. The tile manager is created in the context constructor or in onCreate; posting
 * and removal are skipped while it is null.
 */
package com.talvatia.lite.beautifulist.plugintracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Base64;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.activity.MainActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.beautifulist.plugintracker.service.SolutionistTrackerService;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.utils.Log;
import com.samsung.android.sdk.shealth.tracker.TrackerEventListener;
import com.samsung.android.sdk.shealth.tracker.TrackerTile;
import com.samsung.android.sdk.shealth.tracker.TrackerTileManager;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SolutionistTracker implements TrackerEventListener {
    private static final String LOG_TAG = "CA";

    private static final String MY_TILE_ID = "solutionist_tile";
    public static final String SHARED_PREFERENCE_NAME = "tile_content";
    public static final String SHARED_PREFERENCE_CONTENT_VALUE_KEY = "content_value";
    private  static final String SHARED_PREFERENCE_LOGIN_KEY = "log_in";
    public static final String VALIDATION_KEY = "validation_key";
    /**
     * Generated once when the class loads and used only when the preferences hold no key, so a
     * stored key keeps its value across process restarts until checkDiagnosis clears it.
     */
    private static String VALIDATION_VALUE = "";


    /**
     * Index into the diagnosis_data array of the result to show, or -1 for the start tile;
     * reloaded from preferences on every updateTile and reset to 0 there once it runs past the
     * array end.
     */
    private int mTileContent = -1;
    private TrackerTileManager mTrackerTileManager;
    /**
     * Roman numerals for hair-loss classes one to seven, indexed by class minus one, so class 1
     * reads "Ⅰ"; a class outside 1 to 7 throws and is caught in updateTile.
     */
    private String []  mSelectedLatinNumber = { "Ⅰ", "Ⅱ", "Ⅲ", "Ⅳ", "Ⅴ", "Ⅵ", "Ⅶ" };
    /**
     * Loaded only while null, so once set this instance keeps showing the same diagnosis even if
     * the database later holds a newer one.
     */
    private JSONObject mDiagnosisData = null;

    // Random key handed to the tracker service with the button intent
    static {
        // 32 random bytes encode to 44 Base64 characters; the DEFAULT flag also appends a line
        // break.
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        VALIDATION_VALUE = Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    // Default constructor
    public SolutionistTracker(){

    }

    // Constructor
    public SolutionistTracker(Context context){
        Log.d(LOG_TAG, "MyTracker");
        // If TrackerTileManager rejects the context, the manager stays null, and updateTile and
        // removeTile then quietly skip posting and removal.
        if (mTrackerTileManager == null) {
            try {
                mTrackerTileManager = new TrackerTileManager(context);
            } catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, "MyTracker Constructor - IllegalArgumentException");
            }
        }
    }



    @Override
    public void onCreate(Context context, String providerId) {
        Log.d(LOG_TAG, "onCreate(" + providerId + ")");

        // Creates the manager only if it is still missing, which covers instances built with the
        // no-argument constructor.
        if (mTrackerTileManager == null) {
            try {
                mTrackerTileManager = new TrackerTileManager(context);
            } catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, "MyTracker onCreate() - IllegalArgumentException");
            }
        }
    }

    private void setDiagnosisData(Context context){ mDiagnosisData = DBHelper.getLastDiagnosis(context); }

    /**
     * Fills the diagnosis cache if it is empty; if the database still has none, drops the stored
     * index, login flag and validation key, so the next read of the index yields -1 and the start
     * tile is shown.
     */
    private void checkDiagnosis(Context context){
        Log.v("FKFK", "first, mDiagnosisData : " + mDiagnosisData);
        if(mDiagnosisData == null) setDiagnosisData(context);
        Log.v("FKFK", "second, mDiagnosisData : " + mDiagnosisData);
        if(mDiagnosisData == null){
            SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove(SHARED_PREFERENCE_NAME);
            edit.remove(SHARED_PREFERENCE_CONTENT_VALUE_KEY);
            edit.remove(SHARED_PREFERENCE_LOGIN_KEY);
            edit.remove(VALIDATION_KEY);
            // commit writes synchronously, so the getInt that follows in updateTile already sees
            // the removed index.
            edit.commit();
        }
    }

    @Override
    public void onSubscribed(Context context, String providerId) {
        Log.d(LOG_TAG, "onSubscribed(" + providerId + ")");
        // When subscribed - create and post the tile.
        updateTile(context, providerId, MY_TILE_ID);


    }

    @Override
    public void onUnsubscribed(Context context, String providerId) {
        Log.d(LOG_TAG, "onUnsubscribed(" + providerId + ")");
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
        // The login flag is only written and removed in this class, never read.
        sharedPreferences.edit().putBoolean(SHARED_PREFERENCE_LOGIN_KEY, false).commit();
    }

    @Override
    public void onPaused(Context context, String providerId) {
        Log.d(LOG_TAG, "onPaused(" + providerId + ")");
    }


    @Override
    public void onTileRequested(Context context, String providerId, String tileId) {
        Log.d(LOG_TAG, "onTileRequested(" + providerId + ", " + tileId + ")");

        // Start updating tile
        updateTile(context, providerId, MY_TILE_ID);
    }

    @Override
    public void onTileRemoved(Context context, String providerId, String tileId) {
        Log.d(LOG_TAG, "onTileRemoved(" + providerId + ", " + tileId + ")");
    }




    /**
     * Refreshes the diagnosis cache, reads the stored index, fixes the validation key, wraps the
     * index, then builds either the start tile or a result tile and posts it; failures outside the
     * result-tile block are logged and nothing is posted.
     */
    public void updateTile(Context context, String providerId, String tileId) {
        Log.d(LOG_TAG, "updateTile(" + providerId + ", " + tileId + ")");
        checkDiagnosis(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
        mTileContent             = sharedPreferences.getInt(SHARED_PREFERENCE_CONTENT_VALUE_KEY, -1);
        if (tileId == null) {
            // If tile ID is null, set to our own ID
            tileId = MY_TILE_ID;
        }
        try {
            // An intent for starting the main activity
            Intent intent = new Intent(context, MainActivity.class);
            Intent serviceIntent = new Intent(context, SolutionistTrackerService.class);
            TrackerTile myTile = null;

            // The stored key is reused if present; otherwise the class's random value is saved, so
            // every service intent carries the same key until the preferences are cleared.
            String validationKey             = sharedPreferences.getString(VALIDATION_KEY, "");
            if(validationKey.isEmpty()){
                validationKey = VALIDATION_VALUE;
                sharedPreferences.edit().putString(VALIDATION_KEY, validationKey).commit();
            }
            serviceIntent.putExtra(VALIDATION_KEY, validationKey);

            Log.v("FKFK", "mDiagnosisData : " + mDiagnosisData);
            if(mDiagnosisData != null){
                JSONArray jsonArray = new JSONArray(mDiagnosisData.getString("diagnosis_data"));
                // An index that has run past the end, say 5 for an array of five results, is reset
                // to 0 and saved, so the first result is shown again.
                if(mTileContent >= jsonArray.length()){
                    mTileContent = 0;
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putInt(SHARED_PREFERENCE_CONTENT_VALUE_KEY, 0);
                    edit.commit();
                }
            }

            // The start tile appears when no index is stored, even if a diagnosis exists; in that
            // case its button still targets the service.
            if(mTileContent < 0) {
                sharedPreferences.edit().remove(SHARED_PREFERENCE_CONTENT_VALUE_KEY).commit();
                myTile = new TrackerTile(context, providerId, tileId, 0);
                int color = Color.parseColor("#d80c18");

                // Running type 0 gets the skin icon and colour, 1 the hair icon and colour; 3 and
                // every other value keep icon90 and the red set above.
                int runningType = ConnectActivity.getRunningType(context);
                int icon = R.drawable.icon90;
                switch(runningType){
                    case 0:
                        icon = R.drawable.icon90_skin;
                        color = context.getResources().getColor(R.color.color_skin);
                        break;
                    case 1:
                        icon = R.drawable.icon90_hai2;
                        color = context.getResources().getColor(R.color.color_hair);
                        break;
                    case 3:
                        color = Color.parseColor("#d80c18");
                        break;
                   default:
                       break;
                }

                myTile.setTitle(R.string.shealth_title)
                        .setIcon(icon)
                        .setContentColor(color)
                        .setContentIntent(0, intent);
                // With no diagnosis the button opens MainActivity; otherwise it sends the service
                // intent carrying the validation key.
                if(mDiagnosisData == null)  myTile.setButtonIntent("START", 0, intent);
                else  myTile.setButtonIntent("START", 1, serviceIntent);

            } else {
                // Any exception in this block, such as a missing JSON field, an unmapped name, a
                // malformed date or a class outside 1 to 7, is printed, and the tile is still
                // posted with whatever fields were set before the failure.
                myTile = new TrackerTile(context, providerId, tileId, 2);
                try {
                    JSONObject object = new JSONArray(mDiagnosisData.getString("diagnosis_data")).getJSONObject(mTileContent);
                    Log.v("FKFK", "obj : " + object.toString(4));
                    String displayName = object.getString("DisplayName");
                    // The date string is split on the space, then on "-" and ":", so it needs a
                    // date part with three dash-separated numbers and a time part with three
                    // colon-separated numbers.
                    String [] diagnosisDate = mDiagnosisData.getString("diagnosis_date").split(" ");
                    String [] date = diagnosisDate[0].split("-");
                    String [] time = diagnosisDate[1].split(":");
                    int resultValue = object.getInt("Result");
                    java.util.Date currentTime = new java.util.Date();
                    // The Date setters work in the device's local time zone; the year is stored
                    // minus 1900 and the month is zero-based, so month field 3 becomes 2.
                    currentTime.setYear(Integer.parseInt(date[0]) - 1900);
                    currentTime.setMonth(Integer.parseInt(date[1]) - 1 );
                    currentTime.setDate(Integer.parseInt(date[2]));
                    currentTime.setHours(Integer.parseInt(time[0]));
                    currentTime.setMinutes(Integer.parseInt(time[1]));
                    currentTime.setSeconds(Integer.parseInt(time[2]));

                    // Maps result display names to tile title strings; a name not in the map gives
                    // null, and unboxing it below throws, which lands in the catch.
                    HashMap<String, Integer> shealthStr = new HashMap<>();
                    shealthStr.put("Hydration", R.string.shealth_moisture);
                    shealthStr.put("Sebum_U", R.string.shealth_sebumu);
                    shealthStr.put("Sebum_T", R.string.shealth_sebumt);
                    shealthStr.put("Pore", R.string.shealth_pore);
                    shealthStr.put("Melanin", R.string.shealth_melanin);
                    shealthStr.put("Acne", R.string.shealth_acne);
                    shealthStr.put("Wrinkle", R.string.shealth_wrinkle);
                    shealthStr.put("Sensitivity", R.string.shealth_sensitivity);
                    shealthStr.put("HairLoss", R.string.shealth_hairlossstatus);
                    shealthStr.put("ScalpStatus", R.string.shealth_scalpstatus);
                    shealthStr.put("HairDensity", R.string.shealth_hairdensity);
                    shealthStr.put("KeratinOfScalp", R.string.shealth_keratinofscalp);
                    shealthStr.put("ExposureOfScalp", R.string.shealth_exposureofscalpsvessel);
                    shealthStr.put("HairThickness", R.string.shealth_hairthickness);
                    shealthStr.put("HairPoreStatus", R.string.shealth_hairporestatus);
                    shealthStr.put("CuticleStatus", R.string.shealth_cuticlestatus);

                    // Sebum results pick their title from the Name field, which must then be
                    // Sebum_U or Sebum_T to be found in the map.
                    if(displayName.equals("Sebum")) displayName = object.getString("Name");
                    int mainTitleStrId = shealthStr.get(displayName);
                    String resultStr = resultValue + "";
                    if("HairLoss".equals(displayName)) {
                        // Only the last three digits of the result go to the converter; a returned
                        // class of 3, for example, shows the Class string, a space and "Ⅲ".
                        int c = HairConverter.getHairLossClassRevertScore(resultValue % 1000);
                        resultStr = context.getString(R.string.Class) + " " + mSelectedLatinNumber[c - 1];
                    }

                    // diagnosis_type 0 selects the skin icon and colour, and 1 the hair icon; any
                    // other value gets the third hair icon, and every non-skin type uses the hair
                    // colour.
                    boolean isSkin = (mDiagnosisData.getInt("diagnosis_type") == 0), isHair = (mDiagnosisData.getInt("diagnosis_type") == 1);

                    myTile.setTitle(mainTitleStrId)
                            .setIcon(isSkin? R.drawable.icon60_skin : isHair? R.drawable.icon60_hair2 : R.drawable.icon60_hair3)
                            .setContentValue(resultStr)  // 측정값
                            .setDate(currentTime) // 측정 시간
                            .setContentColor(context.getResources().getColor(isSkin? R.color.color_skin : R.color.color_hair))
                            .setContentIntent(0, intent)
                            .setButtonIntent("NEXT", 1, serviceIntent);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            // post the tile
            if (mTrackerTileManager != null) {
                mTrackerTileManager.post(myTile);
            }

        } catch (IllegalArgumentException e) {
            Log.v(LOG_TAG, "MyTracker updateTile(" + providerId + ", " + tileId + ") IllegalArgumentException", e);
        } catch (Resources.NotFoundException e) {
            Log.v(LOG_TAG, "MyTracker updateTile(" + providerId + ", " + tileId + ") NotFoundException");
        } catch (Exception e){ Log.v(LOG_TAG, e.toString(), e);}

    }

    /**
     * Turns a raw skin reading into an age band: subtract the mode's offset, divide by its max,
     * scale by 60, then clamp. For Pore 21, (21 - 10) / 22 = 0.5 gives 30; Pore 5 goes negative
     * and gives 10; anything above the scale gives 60.
     */
    private int getAge( String mode, int value){
        int           result = 0;
        float         max    = 0.0f;
        float         gab    = 0.0f;

        float fvalue = value;
        if("Pore".equals(mode)){
            max = 22;
            fvalue -= 10;
        } else if("Acne".equals(mode)){
            max = 40;
            fvalue -= 5;
        } else if("Hemoglobin".equals(mode)){
            max = 38;
            fvalue -= 10;
        } else if("Melanin".equals(mode)){
            max = 15;
            fvalue -= 5;
        } else if("Wrinkle".equals(mode)){
            max = 37;
            fvalue -= 5;
        } else if("Moisture".equals(mode)){
            // Moisture uses a fixed table instead of the scale: 55 or more gives 10, each point
            // lower adds 10, and 50 or less gives 60.
            if(value >= 55)         return 10;
            else if(value == 54)    return 20;
            else if(value == 53)    return 30;
            else if(value == 52)    return 40;
            else if(value == 51)    return 50;
            else if(value <=  50)   return 60;
        }

        // For a mode not listed above, max stays 0, so a positive reading divides to infinity and
        // clamps to 60, while zero gives NaN, fails both tests and casts to 0.
        gab = fvalue / max;
        float des = gab * 60.0f;
        Log.v("FK", "mode : " + mode + ", value : " + value + ", fvalue : " + fvalue + ", max : " + max + ", gab : " + gab + ", result : " + des);
        if(des > 60) result = 60;
        else if(des < 0) result = 10;
        else result = (int)des;

        return result;
    }

    /**
     * Averages getAge over every result whose Mode matches a listed mode, using integer division;
     * it returns 0 when nothing matches.
     */
    private int parseAge( JSONArray jsonObject){
        // Skin Sensor
        int           result = 0;
        int           count  = 0;
        String []  skinMode  = { "Skin Sensor", "Pore", "Wrinkle", "Acne", "Hemoglobin", "Acne", "Melanin" };

        for(String mode : skinMode){
            for( int ii = 0; ii < jsonObject.length(); ii++){
                try {
                    JSONObject obj = jsonObject.getJSONObject(ii);
                    if(obj.getString("Mode").equals(mode)){
                        String resultValue = obj.getString("Result");
                        // A result containing "Hyd" is read as moisture from the text before the
                        // first ", " and after the ":", so "Hyd:54, x" gives 54 and then 20.
                        if (resultValue.contains("Hyd"))    result = result + getAge("Moisture", Integer.parseInt(resultValue.split(", ")[0].split(":")[1]));
                        else                                result = result + getAge(mode, Integer.parseInt(resultValue));
                        count++;
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }
        }

        return count == 0?0:result / count;
    }

    /**
     * Removal is skipped while the manager is null, and an IllegalArgumentException from the
     * manager is only logged.
     */
    public void removeTile(Context context, String providerId, String tileId) {
        Log.d(LOG_TAG, "removeTile(" + providerId + ", " + tileId + ")");

        try {
            if (mTrackerTileManager != null) {
                mTrackerTileManager.remove(providerId, tileId);
            }
        } catch (IllegalArgumentException e) {
            Log.d(LOG_TAG, "MyTracker removeTile(" + providerId + ", " + tileId + ") IllegalArgumentException");
        }
    }
}
