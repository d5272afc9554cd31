/*
 * Text view that, outside the layout editor, picks its text colour and background from the running
 * type returned by ConnectActivity, replacing _skin resources with their _hair counterparts. The
 * two- and three-argument constructors first rewrite the XML background through checkImage, then
 * set the text colour; the one-argument constructor only sets the colour. checkImage either swaps
 * a drawable by name in setBitmapDrawable or rebuilds a selector from a same-named raw resource
 * via getStateListDrawable. setBackgroundResource sends later changes through the same name swap.
 */
package com.talvatia.lite.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.utils.Log;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 *
 * @description
 * 1. 상태리스트 드로어블을 갖고 있는 View를 생성할 때를 위한 것.
 * 2. 인라에어에서, 상태리스트 드로어블에 skin 어쩌고가 들어가면 이를 hair 를 달도록 구조 변경 처리한다.
 *
 */

@SuppressLint("AppCompatCustomView")
public class STextView extends TextView {

    public STextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
        init();
    }

    public STextView(Context context) {
        super(context);
        init();
    }

    public STextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        init();
    }

    /**
     * Type 1 gives the four main-menu text IDs their own colour list, separate from all other
     * views, and any type other than 0 or 1 falls to the none list. Edit mode returns early so the
     * layout preview never queries ConnectActivity.
     */
    private void init() {
        if (isInEditMode())
            return;
        int runningType = ConnectActivity.getRunningType(getContext());
        int colorResID = 0;
        // 0: skin, 1: hair
        switch (runningType) {
            case 0:
                colorResID = R.drawable.skin_main_menu_text_color;
                break;
            case 1:
                if (getId() == R.id.txt_menu_home ||
                        getId() == R.id.txt_menu_diagnosis ||
                        getId() == R.id.txt_menu_crm ||
                        getId() == R.id.txt_menu_view) {
                    colorResID = R.drawable.jpm_hair_main_menu_text_color;
                } else {
                    colorResID = R.drawable.hair_main_menu_text_color;
                }
                break;
            default:
                colorResID = R.drawable.none_main_menu_text_color;
                break;
        }
        // Although named as drawables, each resource is read as a ColorStateList, so it must be a
        // colour selector.
        setTextColor(getContext().getResources().getColorStateList(colorResID));
    }

    private void init(Context context, AttributeSet set) {
        if (isInEditMode())
            return;
        if (ConnectActivity.getRunningType(getContext()) == 0)
            return;
        checkBackground(context, set);
    }

    /**
     * Backgrounds set from code get the same name-based swap as XML ones; ID 0 or type 0 keep the
     * platform behaviour, where 0 removes the background.
     */
    @Override
    public void setBackgroundResource(int resId) {
        // Any non-zero type, not only 1, with a non-zero resource goes through setBitmapDrawable,
        // which maps a name ending in _skin to its _hair twin.
        if (resId != 0 && ConnectActivity.getRunningType(getContext()) != 0) {
            String name = getContext().getResources().getResourceEntryName(resId);
            setBitmapDrawable(getContext(), name);
        } else {
            super.setBackgroundResource(resId);
        }
    }

    /**
     * The branch is chosen from the already-inflated background, but the name comes from the
     * android:background attribute, because only its resource ID yields an entry name to rewrite;
     * an absent attribute gives -1 and skips everything. Bitmaps, nine-patches and any other kind
     * go to setBitmapDrawable, while a selector is rebuilt.
     */
    private void checkImage(Context context, AttributeSet set) {
        int bgResId = set.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);
        if (bgResId > 0) {
            Drawable d = getBackground();
            String name = context.getResources().getResourceEntryName(bgResId);

            Log.v("BBB", "name : " + name);

            if (d instanceof BitmapDrawable) {
                setBitmapDrawable(context, name);
            } else if (d instanceof StateListDrawable) {
                // The selector text is read from a res/raw resource with the same entry name; if
                // none exists, getIdentifier gives 0, openRawResource throws, and the catch below
                // leaves the inflated background in place.
                try {
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XmlPullParser parser = factory.newPullParser();

                    Resources res = getResources();
                    int raw = res.getIdentifier(name, "raw", context.getPackageName());
                    AssetManager.AssetInputStream in = (AssetManager.AssetInputStream) getResources().openRawResource(raw);

                    byte[] buf = new byte[in.available()];
                    while (in.read(buf) >= 0);
                    in.close();

                    String inputStr = new String(buf);
                    // Only type 1 changes the text; for other types the replacement equals the
                    // pattern. Example: drawable="@drawable/btn_skin" becomes
                    // drawable="@drawable/btn_hair".
                    inputStr = inputStr.replaceAll("_skin\"", ConnectActivity.getRunningType(getContext())==1?"_hair\"":"_skin\"");

                    parser.setInput(new StringReader(inputStr));

                    StateListDrawable stateDrawable = getStateListDrawable(parser);

                    // setBackground exists only from API 16 (JELLY_BEAN), so it is reached by
                    // reflection there and setBackgroundDrawable is used below that; a reflection
                    // failure is only printed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        try {
                            Class<?> clz = getClass();
                            Method method = clz.getMethod("setBackground", Drawable.class);
                            method.invoke(this, stateDrawable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        setBackgroundDrawable(stateDrawable);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if(d instanceof NinePatchDrawable){
                setBitmapDrawable(context, name);
            } else {
                // An unknown name makes getDrawable throw Resources.NotFoundException; only this
                // branch catches it.
                try {
                    setBitmapDrawable(context, name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a StateListDrawable from selector text, adding one state per item element in document
     * order, which matters because a StateListDrawable uses the first item whose states match. The
     * first next() steps past the start of the document; only item start tags do any work.
     */
    private StateListDrawable getStateListDrawable(XmlPullParser parser) throws XmlPullParserException, IOException {
        StateListDrawable res = new StateListDrawable();

        parser.next();

        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if ("item".equals(name)) {
                        int count = parser.getAttributeCount();
                        // A one-attribute item is looked up by its value as a drawable name and
                        // added with an empty state set, so it matches every state and shadows any
                        // later item.
                        if (count == 1) {
                            String val = parser.getAttributeValue(0);

                            Resources res2 = getResources();
                            int resID = res2.getIdentifier(val, "drawable", getContext().getPackageName());

                            if (resID != 0) {
                                Drawable d = getResources().getDrawable(resID);
                                res.addState(new int[]{}, d);
                            }
                        } else {
                            ArrayList<Integer> list = new ArrayList<Integer>();
                            Drawable d = null;
                            for (int i = 0; i < count; i++) {
                                String attrName = parser.getAttributeName(i);
                                String attrValue = parser.getAttributeValue(i);
                                if ("drawable".equals(attrName)) {
                                    // Drops the ten-character "@drawable/" prefix:
                                    // "@drawable/btn_hair" gives "btn_hair". A shorter value
                                    // throws, ending the parse, and the catch in checkImage keeps
                                    // the old background.
                                    String drawableName = attrValue.substring(10);
                                    Resources res2 = getResources();
                                    int resID = res2.getIdentifier(drawableName, "drawable", getContext().getPackageName());
                                    if (resID != 0) {
                                        d = getResources().getDrawable(resID);
                                    }
                                } else {
                                    // Because the parser is namespace aware, attrName is a bare
                                    // name such as state_pressed; its framework ID is stored
                                    // positive for "true" and negative otherwise, which
                                    // StateListDrawable reads as a state that must be off.
                                    boolean isTrue = "true".equals(attrValue);
                                    list.add(getAttr(attrName) * (isTrue ? 1 : -1));
                                }
                            }
                            if (list.size() != 0 && d != null) {
                                int[] arr = new int[list.size()];
                                for (int i = 0; i < list.size(); i++) {
                                    arr[i] = list.get(i);
                                }
                                res.addState(arr, d);
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            event = parser.next();
        }

        return res;
    }

    private void setBitmapDrawable(Context context, String name) {
        Drawable drawable = null;

        if (name.endsWith("_skin")) {
            // _skin 리소스는 같은 이름의 _hair 리소스로 대체
            drawable = getResourceDrawable(context, name);
        } else {
            Resources res = getResources();
            int resID = res.getIdentifier(name, "drawable", getContext().getPackageName());
            Drawable d = getResources().getDrawable(resID);
            drawable = d;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Class<?> clz = getClass();
                Method method = clz.getMethod("setBackground", Drawable.class);
                method.invoke(this, drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            setBackgroundDrawable(drawable);
    }

    /**
     * "_skin" 으로 끝나는 이름을 "_hair" 로 바꾼 드로어블을 반환한다.
     */
    private Drawable getResourceDrawable(Context context, String name) {
        // Removing five characters strips _skin: "menu_bg_skin" becomes "menu_bg" and then
        // "menu_bg_hair".
        String tempName = name.substring(0, name.length() - 5) + "_hair";
        int id = getResources().getIdentifier(tempName, "drawable", context.getPackageName());
        return getResources().getDrawable(id);
    }

    private void checkBackground(Context context, AttributeSet set) {
        checkImage(context, set);
    }

    /**
     * Reflects on android.R$attr, so "state_pressed" returns android.R.attr.state_pressed; any
     * failure prints the stack trace and returns -1, which the caller stores as 1 or -1.
     */
    private int getAttr(String name) {
        try {
            Class<?> c = Class.forName("android.R$attr");
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            Integer value = (Integer) f.get(null);
            return value.intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
