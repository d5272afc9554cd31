package com.talvatia.lite;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MenuItem;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import androidx.core.content.FileProvider;

import com.talvatia.lite.activity.MainActivity;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.utils.LitePreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Starts the app in Robolectric as a launcher would and follows the screens it opens. */
public final class AppRunner {
    public static final String PHONE = "w411dp-h891dp-port-xxhdpi";
    public static final String TABLET = "w1280dp-h800dp-land-mdpi";

    private AppRunner() {}

    /** Launches MainActivity with the launcher intent, permissions granted; returns the screen shown. */
    public static Activity start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Launches MainActivity with the given intent (e.g. an outside caller's action), as start() does. */
    public static Activity start(Intent intent) {
        dropCamera();
        Application app = RuntimeEnvironment.getApplication();
        LitePreference.setString(app, "DEVICE_HOST", StandIns.DEVICE_HOST);
        LitePreference.setString(app, "UPDATE_SERVER", "http://" + StandIns.DEVICE_HOST + ":8090");
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_MEDIA_LOCATION);
        intent.setClass(app, MainActivity.class);
        return follow(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    /** Drops the camera an earlier test left in CameraData: each start begins without one, as a new process. */
    public static void dropCamera() {
        CameraData cd = CameraData.getInstance();
        if (cd.getCameraInstance() != null) cd.getCameraInstance().clear();
        cd.setCameraInstance(null);
        // FileProvider keeps its roots in a static cache, which would still name an earlier test's folders.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Joins the device's WiFi, as LiteCamera's ping checks it: enabled, linked, SSID of the device's kind. */
    public static void joinDeviceWifi() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID("ASL_STANDIN");
        Shadows.shadowOf(info).setLinkSpeed(72);
        Shadows.shadowOf(wifi).setConnectionInfo(info);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Opens each screen that the given one starts, in turn; returns the last. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity activity) {
        Intent next;
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activity = Robolectric.buildActivity(cls, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    /** Presses a phone screen's Options button; returns the popup's menu. */
    public static Menu options(View button) {
        button.performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    /** The menu's entries in order, a greyed one in brackets: "New, [Delete]". */
    public static String entries(Menu menu) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            s.append(i > 0 ? ", " : "").append(item.isEnabled() ? item.getTitle() : "[" + item.getTitle() + "]");
        }
        return s.toString();
    }

    /** Taps the menu's entry with the given title as a user does: a greyed one does nothing. */
    public static void tap(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                ReflectionHelpers.callInstanceMethod(menu, "performItemAction",
                        ClassParameter.from(MenuItem.class, menu.getItem(i)), ClassParameter.from(int.class, 0));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no entry " + title + " in " + entries(menu));
    }

    /** Writes a PNG of the screen under target/. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
