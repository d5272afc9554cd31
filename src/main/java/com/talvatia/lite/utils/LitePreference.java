/*
 * Keeps app settings and saved device records in one private SharedPreferences file. Single
 * devices and the device list are stored as JSON strings built by DeviceInfo.toJSONObject and read
 * back through the DeviceInfo(JSONObject) constructor. addDeviceInfo and removeDeviceInfo load the
 * whole list, change it in memory, then write the whole list back through setDeviceInfoList.
 * Analysis on/off switches are looked up by a type and an index into a fixed key table.
 * doPatchOldPreferenceData moves values from a second preferences file into this one and then
 * empties that second file.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvatia.lite.base.DeviceInfo;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LitePreference {
    /**
     * Key names for the generic getters and setters and for the analysis table. AUTO_ANALYSIS,
     * AUTO_THICKNESS and USE_ALGO are stored under names that differ from their constant names, so
     * code that reads the file by literal strings must use the stored values.
     */
    public class PrefKey {

        public static final String COLOR_FILTER = "COLOR_FILTER";
        public static final String LANGUAGE = "LANGUAGE";
        public static final String USE_HAIR_LOSS_202 = "USE_HAIR_LOSS_202";
        public static final String USE_HAIR_SCALP_202 = "USE_HAIR_SCALP_202";               //두피탄력
        public static final String USE_HAIR_DENSITY_202 = "USE_HAIR_DENSITY_202";
        public static final String USE_KERATIN_202 = "USE_KERATIN_202";
        public static final String USE_EXPOSURE_SCALP_202 = "USE_EXPOSURE_SCALP_202";
        public static final String USE_HAIR_THICKNESS_202 = "USE_HAIR_THICKNESS_202";
        public static final String USE_HAIR_THICKNESS_203 = "USE_HAIR_THICKNESS_203";
        public static final String USE_HAIR_PORE_202 = "USE_HAIR_PORE_202";                 //모공
        public static final String USE_HAIR_PORE_203 = "USE_HAIR_PORE_203";                 //모공
        public static final String USE_CUTICLE_203 = "USE_CUTICLE_203";                     //모표피
        public static final String USE_HAIR_LOSS_203 = "USE_HAIR_LOSS_203";
        public static final String DEVICE_SLEEP = "DEVICE_SLEEP";
        public static final String AUTO_ANALYSIS = "USE_AUTO_ANALYSIS";
        public static final String AUTO_THICKNESS = "USE_AUTO_THICKNESS";
        public static final String HAIR2_BG = "HAIR2_BG";
        public static final String HAIR3_BG = "HAIR3_BG";
        public static final String SHOW_REMOTE = "SHOW_REMOTE";
        public static final String USE_HYDRATION = "USE_HYDRATION";
        public static final String USE_MELANIN = "USE_MELANIN";
        public static final String USE_WRINKLE = "USE_WRINKLE";
        public static final String USE_PORE = "USE_PORE";
        public static final String USE_SEBUM = "USE_SEBUM";
        public static final String USE_SENSITIVITY = "USE_SENSITIVITY";
        public static final String USE_ACNE = "USE_ACNE";
        public static final String AUTO_UPDATE = "AUTO_UPDATE";
        public static final String AUTO_DOWNLOAD = "AUTO_DOWNLOAD";
        public static final String SKIN_TYPE = "SKIN_TYPE";
        public static final String USE_ALGO = "USE_ALGORITHM";
        public static final String RUNNING_MODE = "RUNNING_MODE";
        public static final String SKIN_BG ="SKIN_BG";
        public static final String RUN_MIGRATION ="RUN_MIGRATION";

    }
    
    /**
     * Name of the private file behind every read and write in this class. doTestDummy and
     * doPatchOldPreferenceData also open a second file.
     */
    private static final String PREF_NAME = "LITE";

    private static final String KEY_DEVICES = "DEVICES";

    private static final String KEY_CURRENT_DEVICE = "CURRENT_DEVICE";
    private static final String KEY_PREV_DEVICE = "PREV_DEVICE";

    private static final String KEY_NOT_NOTIFICATIONED_DEVICE = "NOT_NOTIFICATIONED_DEVICE";

    /**
     * Rows are chosen by the type argument and columns by the index argument of getUseAnalysis and
     * setUseAnalysis. Row 0 has 7 keys, row 1 has 8 and row 2 has 4, and an index past a row's end
     * throws ArrayIndexOutOfBoundsException. Rows 1 and 2 share USE_HAIR_PORE_203 and
     * USE_CUTICLE_203, so setting [1][6] also changes [2][1], and [1][7] also changes [2][3].
     */
    private static String[][] mAnalysisMenuKeys = {
            {PrefKey.USE_HYDRATION, PrefKey.USE_SEBUM, PrefKey.USE_PORE, PrefKey.USE_MELANIN, PrefKey.USE_ACNE, PrefKey.USE_WRINKLE, PrefKey.USE_SENSITIVITY},
            {PrefKey.USE_HAIR_LOSS_202, PrefKey.USE_HAIR_SCALP_202, PrefKey.USE_HAIR_DENSITY_202, PrefKey.USE_KERATIN_202, PrefKey.USE_EXPOSURE_SCALP_202, PrefKey.USE_HAIR_THICKNESS_202, PrefKey.USE_HAIR_PORE_203, PrefKey.USE_CUTICLE_203},
            {PrefKey.USE_HAIR_LOSS_203, PrefKey.USE_HAIR_PORE_203, PrefKey.USE_HAIR_THICKNESS_203, PrefKey.USE_CUTICLE_203},
    };

    /**
     * Removes every key in this file, including the device records and all settings. commit writes
     * to disk before it returns.
     */
    public static void clear( Context context ) {
        SharedPreferences pref = context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor e = pref.edit();
        e.clear();
        e.commit();
        e.apply();
    }

    /**
     * Returns an empty list when nothing is stored. The exception is caught outside the loop, so
     * if one entry fails to parse, the devices decoded before it are still returned and the rest
     * are dropped.
     */
    public static ArrayList<DeviceInfo> getDeviceInfoList( Context context ) {
        ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();

        SharedPreferences pref =  context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
        String json = pref.getString( KEY_DEVICES, null );

        if( json == null ) {
            return devices;
        }

        try {
            final JSONArray arr = new JSONArray( json );
            for( int i = 0; i < arr.length(); ++ i ) {
                devices.add( new DeviceInfo( arr.getJSONObject( i ) ) );
            }

        } catch( Exception e ) {
            e.printStackTrace();
        }

        return devices;
    }

    /**
     * Replaces the stored list as a whole. A null list only removes the key, so the next read
     * returns an empty list, while an empty list stores "[]".
     */
    public static void setDeviceInfoList( Context context, ArrayList<DeviceInfo> deviceInfoList ) {
        SharedPreferences pref =  context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor e = pref.edit();
        e.remove( KEY_DEVICES );

        JSONArray arr = new JSONArray();
        if( deviceInfoList != null ) {
            for( int i = 0; i < deviceInfoList.size(); ++ i ) {
                arr.put( deviceInfoList.get( i ).toJSONObject() );
            }
            e.putString( KEY_DEVICES, arr.toString() );
        }

        e.commit();
        e.apply();
    }

    /**
     * Passing null removes the key, so getCurrentDevice then returns null.
     */
    public static void setCurrentDevice( Context context, DeviceInfo info ) {
        Log.v( "DEV", "setCurrent, info : " + info );
        SharedPreferences pref =  context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor e = pref.edit();

        if( info == null ) {
            e.remove( KEY_CURRENT_DEVICE );

        } else {
            e.putString( KEY_CURRENT_DEVICE, info.toJSONObject().toString() );
        }

        e.commit();
    }

    /**
     * Returns null when no device is stored and also when the stored text can't be parsed or
     * turned into a DeviceInfo; in that second case the error is logged.
     */
    public static DeviceInfo getCurrentDevice( Context context ) {
        SharedPreferences pref = context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
        Log.v( "DEV", "pref.contains(KEY_CURRENT_DEVICE) : " + pref.contains(KEY_CURRENT_DEVICE) );
        if( pref.contains( KEY_CURRENT_DEVICE ) ) {
            try {
                JSONObject json = new JSONObject( pref.getString( KEY_CURRENT_DEVICE, null ) );
                return new DeviceInfo( json );

            } catch( Exception e ) {
                Log.e( "DEVICE", e.toString(), e );
                return null;
            }

        } else {
            return null;
        }
    }

    /**
     * Works like setCurrentDevice but on its own key, so the two values never overwrite each
     * other.
     */
    public static void setNotNoticationedDevice( Context context, DeviceInfo info ) {
        Log.v( "DEV", "setNotNoticationedDevice, info : " + info );
        SharedPreferences pref =  context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor e = pref.edit();

        if( info == null ) {
            e.remove( KEY_NOT_NOTIFICATIONED_DEVICE );

        } else {
            e.putString( KEY_NOT_NOTIFICATIONED_DEVICE, info.toJSONObject().toString() );
        }

        e.commit();
    }

    /**
     * Returns null when the key is absent or its value fails to parse, just as getCurrentDevice
     * does.
     */
    public static DeviceInfo getNotNoticationedDevice( Context context ) {
        SharedPreferences pref = context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
        Log.v( "DEV", "pref.contains(KEY_NOT_NOTIFICATIONED_DEVICE) : " + pref.contains(KEY_NOT_NOTIFICATIONED_DEVICE) );
        if( pref.contains( KEY_NOT_NOTIFICATIONED_DEVICE ) ) {
            try {
                JSONObject json = new JSONObject( pref.getString( KEY_NOT_NOTIFICATIONED_DEVICE, null ) );
                return new DeviceInfo( json );

            } catch( Exception e ) {
                Log.e( "DEVICE", e.toString(), e );
                return null;
            }

        } else {
            return null;
        }
    }

    /**
     * No duplicate check is made, so adding the same device twice stores it twice.
     */
    public static void addDeviceInfo( Context context, DeviceInfo info ) {
        ArrayList<DeviceInfo> devices = getDeviceInfoList( context );
        devices.add( info );
        setDeviceInfoList( context, devices );
    }

    /**
     * An index out of range leaves the list unchanged, but the list is still written back. The
     * returned list is what was just stored: with three devices saved, index 1 returns the first
     * and third.
     */
    public static ArrayList<DeviceInfo> removeDeviceInfo( Context context, int index ) {
        ArrayList<DeviceInfo> devices = getDeviceInfoList( context );
        if( index >= 0 && index < devices.size() ) {
            devices.remove( index );
        }
        setDeviceInfoList( context, devices );
        return devices;
    }


    /**
     * Type 1 selects HAIR2_BG, and every other value, 2 included, selects SKIN_BG. Returns null
     * when the chosen key is unset.
     */
    public static String getBackground( Context context, int type ) {
        SharedPreferences pref = context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
        return pref.getString( type == 1 ? PrefKey.HAIR2_BG : PrefKey.SKIN_BG, null);
    }

    public static void setBackground( Context context, int type, String name) {
        SharedPreferences pref =  context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor e = pref.edit();

        // Uses the same type-to-key choice as getBackground, so a value set for a type is read
        // back for that same type.
        String key = type == 1 ? PrefKey.HAIR2_BG : PrefKey.SKIN_BG;
        e.remove( key );
        e.putString( key, name );

        e.commit();
        e.apply();
    }

    /**
     * Defaults to true, so an analysis counts as enabled until setUseAnalysis stores false for it.
     */
    public static boolean getUseAnalysis( Context context, int type, int index ) {
        return context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE).getBoolean( mAnalysisMenuKeys[type][index], true );
    }

    public static void setUseAnalysis( Context context, int type, int index, boolean value ) {
        SharedPreferences pref =  context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor pe = pref.edit();
        pe.remove( mAnalysisMenuKeys[type][index] );
        pe.putBoolean( mAnalysisMenuKeys[type][index], value );
        pe.commit();
        pe.apply();
    }

    /**
     * Like the other generic getters, this returns defVal when the key is absent.
     * SharedPreferences throws ClassCastException if the key holds a value of another type.
     */
    public static int getInt( Context context, String key, int defVal ) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, defVal);
    }

    public static void setInt( Context context, String key, int value) {
        SharedPreferences pref =  context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor pe = pref.edit();
        pe.remove( key );
        pe.putInt( key, value );
        pe.commit();
        pe.apply();
    }

    public static boolean getBoolean( Context context, String key, boolean defVal ) {
        return context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE).getBoolean(key, defVal);
    }

    public static void setBoolean( Context context, String key, boolean value ) {
        SharedPreferences pref =  context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor pe = pref.edit();
        pe.remove( key );
        pe.putBoolean( key, value );
        pe.commit();
        pe.apply();
    }

    public static String getString( Context context, String key, String defVal ) {
        return context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE).getString(key, defVal);
    }

    public static void setString( Context context, String key, String value ) {
        SharedPreferences pref =  context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor pe = pref.edit();
        pe.remove( key );
        pe.putString( key, value );
        pe.commit();
        pe.apply();
    }


    /**
     * Clears this file first, then sets AUTO_DOWNLOAD here, while AUTO_UPDATE and SHOW_REMOTE go
     * into the second file. The two sample devices are written last, after the clear, so they
     * survive; a later doPatchOldPreferenceData call would move the two flags into this file.
     */
    public static void doTestDummy( Context context ) {
        clear( context );

        ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        devices.add( new DeviceInfo( "E1AHAEFBC00002P", 1, -1 ) );
        devices.add( new DeviceInfo( "G1EKAEFBC000004", 1, -1 ) );

        setBoolean( context, PrefKey.AUTO_DOWNLOAD, true );

        SharedPreferences pref = context.getSharedPreferences("Solutionist", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();

        e.putBoolean(PrefKey.AUTO_UPDATE, true);                 //메인의 자동 업데이트
        e.putBoolean(PrefKey.SHOW_REMOTE, false);


        e.commit();
        e.apply();

        setDeviceInfoList( context, devices );
    }

    /**
     * Only String, Integer and Boolean values are copied. Long, Float and string-set entries are
     * lost when the old file is cleared at the end. Each copied value is written by its own commit
     * and overwrites any value already stored here under the same key.
     */
    public static void doPatchOldPreferenceData( Context context ) {
        SharedPreferences pref = context.getSharedPreferences("Solutionist", Context.MODE_PRIVATE);
        Map<String, ?> entries = pref.getAll();

        for( String key : entries.keySet() ) {

            Object value = entries.get( key );
            if( value == null ) {
                continue;
            }

            if( value instanceof String ) {
                setString( context, key, (String )value );

            } else if( value instanceof Integer ) {
                setInt( context, key, (int )value );

            } else if( value instanceof Boolean ) {
                setBoolean( context, key, (boolean )value );

            }
        }

        // The old file is emptied only after the copy loop has run, so a second call finds nothing
        // left to copy.
        SharedPreferences.Editor e = pref.edit();
        e.clear();
        e.commit();
        e.apply();
    }

    public static void setPrevDevice( Context context, DeviceInfo info ) {
        Log.v( "DEV", "setPrev, info : " + info );
        SharedPreferences pref =  context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor e = pref.edit();
        if( info == null ) {
            e.remove( KEY_PREV_DEVICE );

        } else {
            e.putString( KEY_PREV_DEVICE, info.toJSONObject().toString() );
        }
        e.commit();
    }

    public static DeviceInfo getPrevDevice( Context context ) {
        SharedPreferences pref = context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
        Log.v( "DEV", "pref.contains(KEY_PREV_DEVICE) : " + pref.contains(KEY_PREV_DEVICE) );
        if( pref.contains( KEY_PREV_DEVICE ) ) {
            try {
                JSONObject json = new JSONObject( pref.getString( KEY_PREV_DEVICE, null ) );
                return new DeviceInfo( json );

            } catch( Exception e ) {
                Log.e( "DEVICE", e.toString(), e );
                return null;
            }

        } else {
            return null;
        }
    }


}
