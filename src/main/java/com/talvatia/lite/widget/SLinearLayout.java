/*
 * LinearLayout whose background, unless the running type from ConnectActivity is 0, is swapped for
 * a variant chosen by that type. At inflation, init reads android:background and checkImage
 * rebuilds it. A state list is reparsed from a raw XML copy with its "_skin" drawable names
 * rewritten, and any other drawable is reloaded by name through setBitmapDrawable.
 * setBackgroundResource takes the same name-based path at runtime, while layout previews and type
 * 0 use the platform behaviour.
 */
package com.talvatia.lite.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.utils.Log;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SLinearLayout extends LinearLayout {

	public SLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Without an attribute set no background is swapped at construction; only later
	 * setBackgroundResource calls substitute one.
	 */
	public SLinearLayout(Context context) {
		super(context);
	}	
	
	private void init(Context context, AttributeSet attrs) {
		if (isInEditMode()) {
			return;
		}
		if (ConnectActivity.getRunningType(getContext()) == 0) {
			return;
		}

		checkBackground(context, attrs);
	}
	
	@Override
	public void setBackgroundResource(int resId) {
		if (isInEditMode()) {
			super.setBackgroundResource(resId);
			return;
		}
		if (resId != 0 && ConnectActivity.getRunningType(getContext()) != 0) {
			// The resource entry name drives the lookup; names ending in _skin get the
			// type-specific variant.
			String name = getContext().getResources().getResourceEntryName(resId);
			setBitmapDrawable(getContext(), name);
		} else {
			super.setBackgroundResource(resId);
		}
	}
	
	private void checkImage(Context context, AttributeSet attrs) {
		// A missing or non-reference background attribute yields -1, and the layout keeps its
		// inflated background.
		int imageResourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
				"background", -1);
		if (imageResourceId > 0) {
			Drawable d = getBackground();
			String name = context.getResources().getResourceEntryName(imageResourceId);

			// Bitmap, nine-patch and other drawables all end in setBitmapDrawable, but only the
			// last branch catches what it throws.
			if (d instanceof BitmapDrawable) {
				setBitmapDrawable(context, name);
			} else if(d instanceof StateListDrawable) {
					try {
						XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
						factory.setNamespaceAware(true);
						XmlPullParser parser = factory.newPullParser();
						
						Log.v("RES", "name : " + name);
	                    // The selector is re-read from a raw resource with the drawable's own
	                    // name; if none exists the id is 0 and openRawResource throws into the
	                    // outer catch.
	                    int xmlId = getResources().getIdentifier(name, "raw", context.getPackageName());
						
						AssetManager.AssetInputStream in_s = (AssetManager.AssetInputStream) getResources()
								.openRawResource(xmlId);

						byte[] b = new byte[in_s.available()];
						while (in_s.read(b) >= 0)
							;
						in_s.close();
						
						String str = new String(b);
						
						// swap the "_skin" drawable suffixes for the running type
						int type = ConnectActivity.getRunningType(getContext());
						String suffix = "_skin";
						if (type == 1) {
							suffix = "_hair";
						} else if (type == 3) { 
							suffix = "_inactive";
						}
						
						// For example @drawable/bg_skin" becomes @drawable/bg_inactive" when the
						// type is 3; types other than 1 and 3 keep _skin.
						str = str.replaceAll("_skin\"", suffix + "\"");
						
						parser.setInput(new StringReader(str));
						
						StateListDrawable stateList = getStateListDrawable(parser);
						
						// setBackground exists from API 16 and is called reflectively; older
						// releases use setBackgroundDrawable.
						if (Build.VERSION.SDK_INT >= 16) {
							
							try {
								Method m = this.getClass().getMethod("setBackground", Drawable.class);
								m.invoke(this, stateList);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						} else {
							setBackgroundDrawable(stateList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
			} else if (d instanceof NinePatchDrawable) {
				setBitmapDrawable(context,name);
			} else {
				try {
					setBitmapDrawable(context, name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private StateListDrawable getStateListDrawable(XmlPullParser parser) throws XmlPullParserException, IOException {
		StateListDrawable stateList = new StateListDrawable();

		parser.next(); // move past the document start
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("item".equals(parser.getName())) {
					int length = parser.getAttributeCount();
					// A single-attribute item becomes the default entry under an empty state set.
					if (length == 1) {
						String value = parser.getAttributeValue(0);
						int id = getResources().getIdentifier(value, "drawable", getContext().getPackageName());
						if (id > 0) {
							Drawable d = getResources().getDrawable(id);
							stateList.addState(new int[] {}, d);
						}
						// The loop header's parser.next() still runs after continue, so parsing
						// moves on.
						continue;
					}

					Drawable d = null;
					ArrayList<Integer> stateSrc = new ArrayList<Integer>();
					for (int i = 0; i < length; i++) {
						String name = parser.getAttributeName(i);
						String value = parser.getAttributeValue(i);

						if ("drawable".equals(name)) {
							value = value.substring("@drawable/".length());
							int id = getResources().getIdentifier(value, "drawable", getContext().getPackageName());
							if (id > 0) {
								d = getResources().getDrawable(id);
							}
						} else {
							boolean in = "true".equals(value);
							int state = getAttr(name) * (in ? 1 : -1);
							stateSrc.add(state);
						}
					}

					// Items without states or without a resolvable drawable are skipped.
					if (stateSrc.size() == 0 || d == null) {
						continue;
					}

					int[] states = new int[stateSrc.size()];
					for (int i = 0; i < stateSrc.size(); i++) {
						states[i] = stateSrc.get(i);
					}

					// StateListDrawable matches entries in the order added, so earlier items take
					// priority.
					stateList.addState(states, d);
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
		}

		return stateList;
	}

	/**
	 * No lookup result is checked here: a name with no drawable makes getDrawable throw
	 * Resources.NotFoundException, which propagates to the caller.
	 */
	private void setBitmapDrawable(Context context, String name) {
		Drawable d;
		if(name.endsWith("_skin")) {
			d = getResourceDrawable(context, name);
		} else {
			d = getResources().getDrawable(getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
		}
		if (Build.VERSION.SDK_INT >= 16) {

			try {
				Method m = this.getClass().getMethod("setBackground", Drawable.class);
				m.invoke(this, d);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			setBackgroundDrawable(d);
		}
	}

	/**
	 * Cuts the five-character "_skin" suffix and appends _skin, _hair or _inactive for types 0, 1
	 * and 3. Any other type appends nothing, so bg_skin becomes bg. No fallback to the original
	 * name is tried.
	 */
	private Drawable getResourceDrawable(Context context, String name) {
		String generatedName = name.substring(0, name.length() - 5); // strip "_skin"
		int type = ConnectActivity.getRunningType(getContext());
		switch (type) {
		case 0:
			generatedName += "_skin";
			break;
		case 1:
			generatedName += "_hair";
			break;
		case 3:
			generatedName += "_inactive";
			break;
		}
		Log.v("RES", "newName : " + generatedName);
		int id = getResources().getIdentifier(generatedName, "drawable", context.getPackageName());
		return getResources().getDrawable(id);
	}
	
	private void checkBackground(Context context, AttributeSet attrs) {
		checkImage(context, attrs);
	}
	
	/**
	 * Reads the android.R.attr constant with this name by reflection, or returns -1 after printing
	 * the stack trace.
	 */
	private int getAttr(String attriName) {
		try {
			Class<?> attribute = Class.forName("android.R$attr");
			Field field = attribute.getDeclaredField(attriName);
			field.setAccessible(true);
			return (Integer) field.get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Reflectively reads an int[] field of the platform's internal R.styleable class, returning
	 * null on failure.
	 */
	private int[] getStyleables(String attriName) {
		try {
			Class<?> attribute = Class.forName("com.android.internal.R$styleable");
			Field field = attribute.getDeclaredField(attriName);
			field.setAccessible(true);
			return (int[]) field.get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same reflective lookup for a single int field, returning -1 on failure.
	 */
	private int getStyleable(String attriName) {
		try {
			Class<?> attribute = Class.forName("com.android.internal.R$styleable");
			Field field = attribute.getDeclaredField(attriName);
			field.setAccessible(true);
			return (Integer) field.get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
}
