/*
 * Serves as the base class for the app's screens. On create it fixes the orientation from the
 * device class, takes a wake lock and registers for an in-app broadcast. On resume it applies the
 * stored language and a fixed font scale. Language choice comes from the static mLanguageSets
 * table: setLanguage() reads the LANGUAGE preference, detects a matching set from the system
 * locale when none is stored, then writes the locale into the base resources. isPhone decides the
 * device class from a ROTATE preference or the screen diagonal, and getMyClass and
 * overridePendingTransition use it to choose phone or tablet behaviour.
 */
package com.talvatia.lite.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talvatia.lite.activity.phone.PhoneCompareActivity;
import com.talvatia.lite.activity.phone.PhoneCustomerListActivity;
import com.talvatia.lite.activity.phone.PhoneDiagnosisActivity;
import com.talvatia.lite.activity.phone.PhoneGroupListActivity;
import com.talvatia.lite.activity.phone.PhoneNewCustomerActivity;
import com.talvatia.lite.activity.phone.PhoneSettingActivity;
import com.talvatia.lite.activity.phone.PhoneViewActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Base activity: each instance holds a screen-dim wake lock while it is shown, applies
 * the stored language on every resume, and pins orientation by device class.
 */
public class WakeLockActivity extends FragmentActivity {

	/**
	 * Shared by the broadcast sent from destroyAllActivityWithoutMe and the filter registered in
	 * onCreate, so only this action reaches mDestroyReceiver.
	 */
	private static final String ACTION_DESTROY_ACTIVITY = "ACTION_DESTROY_ACTIVITY";
	/**
	 * Process-wide counter; each onCreate takes its current value as the instance id and then
	 * increments it, so instances created in one process get distinct ids.
	 */
	private static int mHashCode = 0;

	/**
	 * Created and first acquired in onCreate; it is not reference counted, so repeated acquire
	 * calls from onResume still need only one release.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	
	/**
	 * One selectable language: a display string resource, a stored index, an optional country, and
	 * one or more language codes accepted when matching the system locale.
	 */
	public static class LanguageSet {
		private int mResId = -1;
		private int mIndex = -1;
		private Locale mLocale = null;
		private String[] mContainsLocales = null;
		private String mCountry = null;

		/**
		 * Builds the Locale from the first code, adding the country when one is given; at least
		 * one code must be passed, because element 0 is read.
		 */
		public LanguageSet(Context context, int resId, int index, String country, String... locales) {
			mResId = resId;
			mIndex = index;
			mContainsLocales = locales;
			mCountry = country;
			if (TextUtils.isEmpty(mCountry)) {
				mLocale = new Locale(mContainsLocales[0]);
			} else {
				mLocale = new Locale(mContainsLocales[0], mCountry);
			}
		}

		public int getResId() {
			return mResId;
		}

		public int getIndex() {
			return mIndex;
		}
		
		public Locale getLocale() {
			return mLocale;
		}

		public String getCountry() {
			return mCountry;
		}

		/**
		 * Language codes must match a listed code exactly; when a country is set, the country must
		 * match first. E.g. the set ("TW", "zh") accepts country "TW" with language "zh" but
		 * rejects "HK" with "zh".
		 */
		public boolean isAccept(String country, String lanage) {
			Log.v("LAN", "isAccept, country  ; " + country + ", locale : " + lanage
					+ ", mCountry : " + mCountry + ", mContainsLocale : " + mContainsLocales[0]);
			if (TextUtils.isEmpty(mCountry)) {
				for (String locale : mContainsLocales) {
					if (lanage.equals(locale)) {
						return true;
					}
				}
			} else {
				if (mCountry.equals(country)) {
					for (String locale : mContainsLocales) {
						if (lanage.equals(locale)) {
							return true;
						}
					}
				}
			}
			return false;
		}
	}
	/**
	 * Shared by all instances and filled once per process by the first onCreate; setLanguage()
	 * uses a stored LANGUAGE value directly as a list position, so each entry's index must equal
	 * its position.
	 */
	public static ArrayList<LanguageSet> mLanguageSets = null;				
	
	/**
	 * Finishes this activity for any destroy broadcast whose ID differs from its own, so the
	 * sender stays alive.
	 */
	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_DESTROY_ACTIVITY.equals(intent.getAction())) {
				int id = intent.getIntExtra("ID", -1);
				if (id != mMyHashCode) {
					finish();
				}
			}
		}
	};
	
	private int mMyHashCode = 0;
	/**
	 * Asks every other live instance to finish; the receiver in each one compares the ID extra
	 * with its own mMyHashCode.
	 */
	protected void destroyAllActivityWithoutMe() {
		Intent intent = new Intent();
		intent.setAction(ACTION_DESTROY_ACTIVITY);
		intent.putExtra("ID", mMyHashCode);
		sendBroadcast(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Built only while still null, so later activities reuse the same table.
		if (mLanguageSets == null) {
			mLanguageSets = new ArrayList<LanguageSet>();
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.English, 0, "US", Locale.ENGLISH.toString()));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Korean, 1, null, Locale.KOREAN.toString()));
	
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Italian, 2, null, Locale.ITALIAN.toString()));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Deutsch, 3, null, Locale.GERMAN.toString()));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.TraditionalChinese, 4, "TW", "zh"));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.SimplifiedChinese, 5, "CN", "zh"));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Polish, 6, null, "pl", "pl_PL"));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Turkish, 7, null, "tr"));
			
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Russian, 8, null, "ru"));
	
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Japanese, 9, null, Locale.JAPANESE.toString()));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Spanish, 10, null, "es"));
			
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Dutch, 11, null, "nl"));

			mLanguageSets.add(new LanguageSet(getActivity(), R.string.PortugalPortuguese, 12, "PT", "pt"));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.BrazilianPortuguese, 13, "BR", "pt"));
	
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Vietnamese, 14, null, "vi"));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Lithuanian, 15, null, "lt"));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Estonian, 16, null, "et"));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Latvian, 17, null, "lv"));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Romanian, 18, null, "ro"));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Czech, 19, null, "cs"));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Slovakian, 20, null, "sk"));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Hungarian, 21, null, "hu"));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Bosnian, 22, null, "bs"));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Bulgarian, 23, null, "bg"));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Croatian, 24, null, "hr"));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Macedonian, 25, null, "mk"));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Serbian, 26, null, "sr"));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Slovenian, 27, null, "sl"));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.French, 28, null, Locale.FRENCH.toString()));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.Thai, 29, null, "th"));
			mLanguageSets.add(new LanguageSet(getActivity(), R.string.ThaiEng, 30, "TH", "en"));

		}
		
		mMyHashCode = mHashCode;
		mHashCode++;
		
		// MainActivity keeps its own orientation; other screens are fixed to portrait on phones
		// and landscape otherwise, and the request is made before super.onCreate.
		if (!(this instanceof MainActivity)) {
			if (isPhone()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}			
		}
		super.onCreate(savedInstanceState);
		 		 		 
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Acquired with no timeout while the screen is shown: onPause releases it and onResume
		// takes it again. Every instance holds its own lock.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Tag");
		mWakeLock.setReferenceCounted(false);

		mWakeLock.acquire();
		Log.v("FMF", "WakeLock, onCreate");		
		// RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from within the app; onDestroy
		// unregisters it.
		ContextCompat.registerReceiver(this, mDestroyReceiver, new IntentFilter(ACTION_DESTROY_ACTIVITY), ContextCompat.RECEIVER_NOT_EXPORTED);
		
	}

	@Override
	protected void onResume() {

		Log.v("CALL", "onResume");
		// Takes back the lock that onPause released.
		mWakeLock.acquire();
		setLanguage();
		 
		// Forces a font scale of 1.0 into the base resources on each resume, so text is not scaled
		// by the system font size setting.
		Configuration config = getBaseContext().getResources().getConfiguration();
		config.fontScale = 1.0f;
		getBaseContext().getResources().updateConfiguration(config, null);		
		super.onResume();
	}
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		Log.v("CALL", "onAttachFragment");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	
		Log.v("CALL", "onConfigurationChanged");
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		Log.v("CALL", "onPostResume");
		
	}
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		Log.v("CALL", "onResumeFragments");
	}
	
	public void onAttachFragment(android.app.Fragment fragment) {
		super.onAttachFragment(fragment);
		Log.v("CALL", "onAttachFragment");
	}
	
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.v("CALL", "onAttachedToWindow");
	}	
	
	/**
	 * Returns -1 when no language has been chosen yet, which setLanguage() treats as a request to
	 * detect one.
	 */
	public int getLanguage() {
		return LitePreference.getInt(this, "LANGUAGE", -1);
	}

	/**
	 * Stores the index and applies it at once, then sets USE_ALGORITHM to true only for index 1
	 * and to false for every other index.
	 */
	public void setLanguage(int language) {
		LitePreference.setInt(this, "LANGUAGE", language);
		setLanguage();
		Log.v("LAN", "language : " + language);
		
		//KOREAN
		if (language != 1) {
			LitePreference.setBoolean(this, "USE_ALGORITHM", false);
		} else {
			LitePreference.setBoolean(this, "USE_ALGORITHM", true);
		}
		
		
	}	
	
	/**
	 * With no stored language, scans mLanguageSets in order for the first set that accepts the
	 * system locale, falling back to 0, and stores the result through setLanguage(int), which
	 * calls back here to apply it. E.g. system zh_TW matches index 4; en_GB matches no set (index
	 * 0 requires "US") and also ends at 0.
	 */
	public void setLanguage() {
		Configuration config = getBaseContext().getResources().getConfiguration();
		
		Locale lc = config.locale;
		int lan = getLanguage();
		Log.v("LAN", "lan : " + lan + ", locale : " + lc);
		if (lan == -1) {
			int lanCode = 0;
			for (LanguageSet languageSet : mLanguageSets) {
				if (languageSet.isAccept(lc.getCountry(), lc.getLanguage())) {
					lanCode = languageSet.getIndex();
					break;
				}
			}
			setLanguage(lanCode);
			return;
		}
		
		// Applies the stored language both to the base resources and as the JVM default Locale.
		Locale locale = mLanguageSets.get(lan).getLocale();
		config.locale = locale;
		Log.v("LAN", "config.locale : " + config.locale);
		Locale.setDefault(locale);

		getBaseContext().getResources().updateConfiguration(config, null);
	}
	
	/**
	 * Creates the directory with any missing parents. With noImg it also adds an empty .nomedia
	 * file, which tells the Android media scanner to skip the folder. An existing file makes
	 * createNewFile return false, and an IOException is only logged.
	 */
	public static void mkdirs(File fpath, boolean noImg) {
		fpath.mkdirs();

		if (noImg) {
			File noImage = new File(fpath, ".nomedia");
			boolean createnoImage = false;
			try {
				createnoImage = noImage.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.v("NOI", "noImage : " + noImage + ", createnoImage : " + createnoImage);
		}
	}	
	
	/**
	 * Maps a base screen name to the phone or tablet activity class; on non-phones, Diagnosis and
	 * Compare also split on API level 13 and below. Any other name returns null.
	 */
	public static Class<?> getMyClass(Context context, String simpleCName) {
		if ("NewCustomerActivity".equals(simpleCName)) {
			if (isPhone(context)) {
				return PhoneNewCustomerActivity.class;
			} else {
				return NewCustomerActivity.class;
			}
		} else if ("GroupListActivity".equals(simpleCName)) {
			if (isPhone(context)) {
				return PhoneGroupListActivity.class;
			} else {
				return GroupListActivity.class;
			}
		} else if ("CustomerListActivity".equals(simpleCName)) {
			if (isPhone(context)) {
				return PhoneCustomerListActivity.class;
			} else {
				return CustomerListActivity.class;
			}
		} else if ("SettingActivity".equals(simpleCName)) {
			if (isPhone(context)) {
				return PhoneSettingActivity.class;
			} else {
				return SettingActivity.class;
			}
		} else if ("ViewActivity".equals(simpleCName)) {
			if (isPhone(context)) {
				return PhoneViewActivity.class;
			} else {
				return ViewActivity.class;
			}
		} else if ("DiagnosisActivity".equals(simpleCName)) {
			if (isPhone(context)) {
				return PhoneDiagnosisActivity.class;
			} else {
				if (android.os.Build.VERSION.SDK_INT <= 13) {
					return DiagnosisLowVersionActivity.class;
				} else {
					return DiagnosisHighVersionActivity.class;
				}
			}
		} else if ("CompareActivity".equals(simpleCName)) {
			if (isPhone(context)) {
				return PhoneCompareActivity.class;
			} else {
				if (android.os.Build.VERSION.SDK_INT <= 13) {
					return CompareLowVersionActivity.class;
				} else {
					return CompareHighVersionActivity.class;
				}
			}
		}
		return null;
	}
	
	/**
	 * Only transitions whose enter animation is topdownin reach the platform, and on phones both
	 * arguments are replaced with -1; calls with any other enter animation do nothing.
	 */
	public void overridePendingTransition(int in,int out){
    	if(in == R.anim.topdownin){
            if(isPhone()){
                in=-1;
                out=-1;
                super.overridePendingTransition(in, out);
            }else{
                super.overridePendingTransition(in, out);
            }	
    	}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the acquire in onResume, so the lock is held only while the screen is in the
		// foreground.
		mWakeLock.release();
	}
	@Override
	protected void onDestroy() {
		// Ends what onCreate started: the receiver registration and the wake lock.
		unregisterReceiver(mDestroyReceiver);
		mWakeLock.release();
		super.onDestroy();
		
	}
	public boolean isPhone() {
		return isPhone(this);
	}
	
	/**
	 * A stored ROTATE of 0, or no stored value, defers to screen size; 2 means phone and any other
	 * value means tablet. If reading the preference throws, the device is treated as a phone.
	 */
	public static boolean isPhone(Context context) {
		try {
			int rotate = context.getSharedPreferences("ROTATE", MODE_PRIVATE).getInt("ROTATE", 0);
			if (rotate == 0) {
				return isRealPhone(context);
			}
			return rotate == 2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Estimates the diagonal in inches, taking 160 × density pixels per inch. E.g. 1080 × 1920 at
	 * density 3 gives 480 px/in, so 2.25 by 4 in and about 4.59 in, a phone; 1600 × 2560 at
	 * density 2 gives 5 by 8 in, about 9.43 in, not a phone.
	 */
	public static boolean isRealPhone(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    double x = Math.pow(metrics.widthPixels / (double) (160 * metrics.density), 2);
	    double y = Math.pow(metrics.heightPixels / (double) (160 * metrics.density), 2);
	    double screenInches = Math.sqrt(x + y);

	    return screenInches < 6.8;
	}
	
	/**
	 * Returns this activity as a Context; onCreate passes it to each LanguageSet.
	 */
	protected Activity getActivity() {
		return this;
	}	
	
}
