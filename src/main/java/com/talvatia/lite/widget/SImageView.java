/*
 * Image view that, unless the running type from ConnectActivity is 0, replaces drawables whose
 * names end in "_skin" with a variant whose suffix depends on that type. At inflation, init reads
 * the android:src and android:background resource ids and checkImage rebuilds each one. A state
 * list is reparsed from a raw XML copy of the same name with its suffixes rewritten, a color
 * drawable is set again, and anything else is reloaded by name. setImageResource and
 * setBackgroundResource take the same name-based path at runtime. Layout previews and type 0 keep
 * the platform behaviour.
 */
package com.talvatia.lite.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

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

public class SImageView extends ImageView {
	public SImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * With no attribute set nothing is swapped at construction; only later setImageResource or
	 * setBackgroundResource calls substitute drawables.
	 */
	public SImageView(Context context) {
		super(context);
	}

	private void init(Context context, AttributeSet attrs) {
		// In a layout preview this returns before ConnectActivity is consulted.
		if (isInEditMode()) {
			return;
		}
		if (ConnectActivity.getRunningType(getContext()) == 0) {
			return;
		}

		checkSource(context, attrs);
		checkBackground(context, attrs);
	}

	@Override
	public void setImageResource(int resId) {
		if (isInEditMode()) {
			super.setImageResource(resId);
			return;
		}
		if (resId != 0 && ConnectActivity.getRunningType(getContext()) != 0) {
			// The entry name, for example "button_skin" for R.drawable.button_skin, is what
			// setBitmapDrawable matches on to pick the variant.
			String name = getContext().getResources().getResourceEntryName(resId);
			Log.v("WID", "setImageResource, name : " + name);
			setBitmapDrawable(getContext(), name, true);
		} else {
			super.setImageResource(resId);
		}
	}

	@Override
	public void setBackgroundResource(int resId) {
		if (isInEditMode()) {
			super.setBackgroundResource(resId);
			return;
		}
		if (resId != 0 && ConnectActivity.getRunningType(getContext()) != 0) {
			String name = getContext().getResources().getResourceEntryName(resId);
			setBitmapDrawable(getContext(), name, false);
		} else {
			super.setBackgroundResource(resId);
		}
	}

	private void checkImage(Context context, AttributeSet attrs, boolean isSrc) {
		// When the attribute is absent or is not a resource reference, -1 comes back and the view
		// is left as inflated.
		int imageResourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
				isSrc ? "src" : "background", -1);
		if (imageResourceId > 0) {
			Drawable d = null;
			// The drawable the superclass already inflated only decides which branch runs; its
			// type is used, not its content.
			if (isSrc) {
				d = getDrawable();
			} else {
				d = getBackground();
			}
			String name = context.getResources().getResourceEntryName(imageResourceId);

			if (d instanceof StateListDrawable) {
				try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser parser = factory.newPullParser();
					
                    // The state list is rebuilt from a raw resource with the drawable's own name;
                    // when none exists getIdentifier returns 0, openRawResource throws
                    // Resources.NotFoundException, and the catch below logs it.
                    int xmlId = getResources().getIdentifier(name, "raw", context.getPackageName());
					
					AssetManager.AssetInputStream in_s = (AssetManager.AssetInputStream) getResources()
							.openRawResource(xmlId);

					byte[] b = new byte[in_s.available()];
					while (in_s.read(b) >= 0)
						;
					in_s.close();
					
					// Bytes are decoded with the platform default charset.
					String str = new String(b);
					
					// swap the "_skin" drawable suffixes for the running type
					int type = ConnectActivity.getRunningType(getContext());
					String suffix = "_skin";
					if (type == 1) {
						suffix = "_hair";
					} else if (type == 3) { 
						suffix = "_inactive";
					}
					
					// Only names ending in _skin followed by a closing quote change; for example
					// @drawable/btn_skin" becomes @drawable/btn_hair" when the type is 1. Types
					// other than 1 and 3 keep _skin.
					str = str.replaceAll("_skin\"", suffix + "\"");
					
					parser.setInput(new StringReader(str));
					StateListDrawable stateList = getStateListDrawable(parser);
					if (isSrc) {
						setImageDrawable(stateList);
					} else {
						// setBackground exists from API 16 and is looked up reflectively, so the
						// code holds no direct reference to it; older releases use
						// setBackgroundDrawable.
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
					}
				} catch (Exception e) {
					Log.e("CR", e.toString(), e);
				}
			} else if (d instanceof ColorDrawable) {
				try {
					// A color drawable has no name to remap, so the inflated drawable is set again
					// through super.
					if (isSrc) {
						super.setImageDrawable(d);
					} else {
						super.setBackgroundDrawable(d);
					}
				} catch (Exception e) {
					Log.e("CR", e.toString(), e);
				}
			} else {
				Log.v("WID", "other, d : " + d + ", class : " + d.getClass().getName());
				try {
					// Any other drawable, such as a bitmap, is reloaded by resource name so that
					// the _skin variant lookup applies.
					setBitmapDrawable(context, name, isSrc);
				} catch (Exception e) {
					Log.e("CR", e.toString(), e);
				}
			}
		}
	}

	/**
	 * Builds a StateListDrawable from selector XML by visiting start tags named item. Each
	 * non-drawable attribute becomes an android.R.attr state id, positive when its value is "true"
	 * and negated otherwise, and the drawable attribute supplies the image.
	 */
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
					// An item with exactly one attribute is added under an empty state set, which
					// matches any state.
					if (length == 1) {
						String value = parser.getAttributeValue(0);
						int id = getResources().getIdentifier(value, "drawable", getContext().getPackageName());
						if (id > 0) {
							Drawable d = getResources().getDrawable(id);
							stateList.addState(new int[] {}, d);
						}
						// continue skips the break, but the loop header still calls parser.next(),
						// so parsing advances.
						continue;
					}

					Drawable d = null;
					ArrayList<Integer> stateSrc = new ArrayList<Integer>();
					for (int i = 0; i < length; i++) {
						String name = parser.getAttributeName(i);
						String value = parser.getAttributeValue(i);

						if ("drawable".equals(name)) {
							// The "@drawable/" prefix, ten characters, is cut off before looking
							// the name up.
							value = value.substring("@drawable/".length());
							int id = getResources().getIdentifier(value, "drawable", getContext().getPackageName());
							Log.v("RES", "value : " + value + ", id : " + id);
							if (id > 0) {
								d = getResources().getDrawable(id);
							}
						} else {
							boolean in = "true".equals(value);
							// Example: state_pressed="true" adds android.R.attr.state_pressed,
							// while "false" adds its negation, which StateListDrawable treats as a
							// state that must be absent.
							int state = getAttr(name) * (in ? 1 : -1);
							stateSrc.add(state);
						}
					}

					// Items with no state attribute or with no resolvable drawable are dropped.
					if (stateSrc.size() == 0 || d == null) {
						continue;
					}

					int[] states = new int[stateSrc.size()];
					for (int i = 0; i < stateSrc.size(); i++) {
						states[i] = stateSrc.get(i);
					}

					// Entries keep document order, and StateListDrawable uses the first entry
					// whose states match, so the XML order sets priority.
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
	 * Names ending in _skin go through getResourceDrawable for the type-specific variant, and
	 * other names resolve directly. A failed lookup is logged and leaves d null; an image is then
	 * left unchanged, while a background is set to null.
	 */
	private void setBitmapDrawable(Context context, String name, boolean isImage) {
		Log.v("RES", "setBitmapDrawable, name : " + name);
		Drawable d = null;
		try {
			if (name.endsWith("_skin")) {
				d = getResourceDrawable(context, name);
			} else {
				int id = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
				if (id > 0) {
					d = getResources().getDrawable(id);
				}
			}
		} catch (Exception e) {
			Log.e("RES", e.toString(), e);
		}

		if (isImage) {
			if(d != null) {
				setImageDrawable(d);
			}
		} else {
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
	}

	/**
	 * Cuts the five-character "_skin" suffix and appends one for the running type: 0 keeps _skin,
	 * 3 uses _inactive, and 1 or any unlisted type uses _hair. Example: button_skin with type 3
	 * looks up button_inactive, and if that drawable does not exist, button_skin itself is used.
	 */
	private Drawable getResourceDrawable(Context context, String name) {
		Log.v("RES", "getResourceDrawable, name : " + name);
		String generatedName = name.substring(0, name.length() - 5); // strip "_skin"
		String suffix = "_hair";
		int type = ConnectActivity.getRunningType(getContext());
		switch (type) {
		case 0:
			suffix = "_skin";
			break;
		case 1:
			suffix = "_hair";
			break;
		case 3:
			suffix = "_inactive";
			break;
		}
		String newName = generatedName + suffix;
		Log.v("RES", "newName : " + newName);
		int id = getResources().getIdentifier(newName, "drawable", context.getPackageName());
		if (id <= 0) {
			id = getResources().getIdentifier(name, "drawable", context.getPackageName());
		}
		return getResources().getDrawable(id);
	}

	private void checkSource(Context context, AttributeSet attrs) {
		checkImage(context, attrs, true);
	}

	private void checkBackground(Context context, AttributeSet attrs) {
		checkImage(context, attrs, false);
	}

	/**
	 * Reads the public android.R.attr constant with the given attribute name by reflection; an
	 * unknown name prints the stack trace and yields -1.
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
	 * Reads an int[] field of the platform's internal R.styleable class by reflection, returning
	 * null on any failure.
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
