/*
 * Tests drive SettingActivity the way a user would. openSettings starts the app through AppRunner
 * and points UPDATE_SERVER at StandIns' host on port 8110. It then clicks the main menu's settings
 * item and follows to the screen that opens. One update-server process lives for the whole class.
 * Tests that need the device start StandIns.device() and join its Wi-Fi, and stopDevice tears both
 * down after each test. Device traffic is checked by polling the log file the device process
 * writes, and dialogs are reached through AramDialog's current dialog; the static helpers are
 * shared with MigrationTest.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatia.lite.AppRunner;
import com.talvatia.lite.StandIns;
import com.talvatia.lite.activity.phone.PhoneSettingActivity;
import com.talvatia.lite.base.DeviceInfo;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.LitePreference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

/** The settings jobs, from the app's start through the main menu's Settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppRunner.TABLET)
public class SettingActivityTest {
    /**
     * Made current in tests that run without the device process, and expected as the one device
     * left after a deletion.
     */
    static final String SERIAL = "A1DLBDFAE000010"; // the device stand-in's serial
    /**
     * Started once in startUpdateServer; its port, 8110, is the one openSettings writes into
     * UPDATE_SERVER.
     */
    private static Process sUpdateServer;
    /**
     * Stays null in tests that never call startDevice, hence the null check when stopping.
     */
    private Process mDevice;

    @BeforeClass
    public static void startUpdateServer() throws Exception {
        sUpdateServer = StandIns.updateServer(99, 8110);
    }

    @AfterClass
    public static void stopUpdateServer() {
        sUpdateServer.destroy();
    }

    @After
    public void stopDevice() {
        // Runs after every test, including those that never started the device.
        AppRunner.dropCamera();
        if (mDevice != null) mDevice.destroy();
    }

    /** Starts the app, opens Settings from the main menu and returns the settings screen. */
    static SettingActivity openSettings() {
        Activity home = AppRunner.start();
        // Set after start but before Settings opens, so the About check further on asks the local
        // server.
        LitePreference.setString(home, "UPDATE_SERVER", "http://" + StandIns.DEVICE_HOST + ":8110");
        home.findViewById(R.id.main_menu_settings).performClick();
        // follow returns the activity that home started; the cast holds on phones too, where
        // PhoneSettingActivity opens.
        return (SettingActivity) AppRunner.follow(home);
    }

    static AlertDialog dialog() {
        // Returns whatever dialog AramDialog holds now, so call it right after the action that
        // shows one; the cast fails if that dialog is not an AlertDialog.
        return (AlertDialog) AramDialog.getInstance().getCurrentDialog();
    }

    static String message(AlertDialog dialog) {
        // String.valueOf turns a missing message into "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Presses a dialog button; its listener runs from the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the listener posted, so its effects are visible
        // once press returns.
        ShadowLooper.idleMainLooper();
    }

    static File png(File file) throws Exception {
        // mkdirs lets callers target folders that do not exist yet, such as a product root path.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 20x10 ARGB bitmap; PNG is lossless, so the quality value has no effect.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void startDevice() throws Exception {
        mDevice = StandIns.device();
        // The Wi-Fi join happens only after the device process is running.
        AppRunner.joinDeviceWifi();
    }

    /** Whether the device stand-in received or sent a line containing text, within ten seconds. */
    private static boolean device(String text) throws InterruptedException {
        // Matches the text anywhere in the log, polling until waitFor gives up.
        return AppRunner.waitFor(() -> deviceLog().contains(text));
    }

    private static String deviceLog() {
        try {
            // The path is relative to the working directory; any read failure, such as the file
            // not existing yet, yields an empty string, so waitFor keeps polling instead of
            // failing.
            return Files.readString(new File("target/DeviceStandIn.java.log").toPath());
        } catch (Exception e) {
            return "";
        }
    }

    private static String apName(ViewGroup list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.ap_list_item_wifi_name)).getText().toString();
    }

    @Test
    public void wifiSearchListsTheDeviceApsAndSettingOneSendsItToTheDevice() throws Exception {
        startDevice();
        SettingActivity settings = openSettings();
        // The Wi-Fi search is started only once the app lists the connected device.
        assertTrue(AppRunner.waitFor(() -> !settings.getDeviceList().isEmpty()));
        settings.findViewById(R.id.setting_search_wifi).performClick();
        ViewGroup list = settings.findViewById(R.id.setting_wifi_searched_list);
        // The device reports exactly two access points, and the rows keep its order.
        assertTrue(AppRunner.waitFor(() -> list.getChildCount() == 2));
        assertEquals("StandInHome", apName(list, 0));
        assertEquals("Stand In Open", apName(list, 1));
        View homeConnected = list.getChildAt(0).findViewById(R.id.ap_list_item_wifi_connected);
        // The connected marker on the first row is shown later, so the test waits for it.
        assertTrue(AppRunner.waitFor(() -> homeConnected.getVisibility() == View.VISIBLE));

        // Reflection reads LiteCamera's private ping thread before switching access point, so the
        // test can later check that the thread ended.
        Field ping = LiteCamera.class.getDeclaredField("mCameraPingThread");
        ping.setAccessible(true);
        Thread firstPing = (Thread) ping.get(CameraData.getInstance().getCameraInstance());
        list.getChildAt(1).performClick(); // an open AP asks no password
        // Confirms the dialog that the row click opens.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // An open access point is sent with security "none".
        assertTrue(device("SET_APINFO:Stand In Open,none,1"));
        // More than two pieces means "app connected" appears at least twice: for example, "a app
        // connected b app connected c" splits into three.
        assertTrue(AppRunner.waitFor(() -> deviceLog().split("app connected").length > 2)); // reconnected
        // The ping thread captured before the switch must end once the reconnect starts a new one.
        assertTrue(AppRunner.waitFor(() -> !firstPing.isAlive())); // the new ping loop replaced it

        settings.findViewById(R.id.setting_add_wifi).performClick();
        AlertDialog add = dialog();
        ((EditText) add.findViewById(R.id.setting_wifi_add_ssid)).setText("Shop");
        ((EditText) add.findViewById(R.id.setting_wifi_add_password)).setText("secret12");
        press(add, AlertDialog.BUTTON_POSITIVE);
        // The first press saves the added network's fields; this second press confirms the dialog
        // that follows.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // A network entered with a password is sent with security "psk2".
        assertTrue(device("SET_APINFO:Shop,psk2,secret12"));
    }

    @Test
    @Config(qualifiers = AppRunner.PHONE)
    public void sleepTimerShowsAndSetsTheDevicePowerOffTimer() throws Exception {
        startDevice();
        SettingActivity settings = openSettings();
        // The PHONE qualifier makes the app open PhoneSettingActivity.
        assertEquals(PhoneSettingActivity.class, settings.getClass());
        assertTrue(AppRunner.waitFor(() -> !settings.getDeviceList().isEmpty()));
        settings.findViewById(R.id.setting_general).performClick();
        TextView timer = settings.findViewById(R.id.setting_device_sleep_timer);
        assertTrue(AppRunner.waitFor(timer::isEnabled));
        // The label is enabled once the timer has been read from the device.
        assertEquals("20 minutes", timer.getText().toString());

        timer.performClick();
        // List item 2 sends 120 to the device and shows "2 hours".
        shadowOf(dialog()).clickOnItem(2);
        assertTrue(device("SET_VAR:poweroff_timer,120"));
        assertTrue(AppRunner.waitFor(() -> timer.getText().toString().equals("2 hours")));
    }

    @Test
    @Config(qualifiers = AppRunner.PHONE)
    public void languageChangeChangesTheShownText() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_general).performClick();
        TextView language = settings.findViewById(R.id.setting_language);
        assertEquals("English", language.getText().toString());

        language.performClick();
        shadowOf(dialog()).clickOnItem(1);
        // Picking a language finishes this screen and starts a new one, which follow returns.
        Activity reloaded = AppRunner.follow(settings);
        assertTrue(settings.isFinishing());
        assertEquals(PhoneSettingActivity.class, reloaded.getClass());
        // List item 1 switches the text to Korean.
        assertEquals("한국어", ((TextView) reloaded.findViewById(R.id.setting_language)).getText().toString());
    }

    @Test
    public void homeBackgroundChosenInSettingsShowsOnHome() throws Exception {
        LitePreference.setCurrentDevice(RuntimeEnvironment.getApplication(), new DeviceInfo(SERIAL));
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.img_background_hair202).performClick();
        // The click starts an ACTION_PICK intent; the test answers it directly with receiveResult,
        // passing a file URI.
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File image = png(new File(settings.getCacheDir(), "bg.png"));
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertTrue(LitePreference.getBackground(settings, 1).startsWith("content://"));

        settings.findViewById(R.id.main_menu_home).performClick();
        Activity home = AppRunner.follow(settings);
        // Home shows the chosen image as a bitmap.
        assertTrue(((ImageView) home.findViewById(R.id.home_bg_image)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void analysisSettingsAreSavedAndTheLastItemStaysOn() {
        LitePreference.setCurrentDevice(RuntimeEnvironment.getApplication(), new DeviceInfo(SERIAL));
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_analysis).performClick();
        ViewGroup items = settings.findViewById(R.id.analysis_setting_hair2);
        int last = items.getChildCount() - 1;
        // Clicking every item turns each one off, except the last, which stays on.
        for (int i = 0; i <= last; i++) items.getChildAt(i).performClick();
        // Every earlier item is saved as off for slot 1, while the last is both checked and saved
        // as on.
        for (int i = 0; i < last; i++) assertFalse(LitePreference.getUseAnalysis(settings, 1, i));
        assertTrue(((CheckBox) items.getChildAt(last)).isChecked());
        assertTrue(LitePreference.getUseAnalysis(settings, 1, last));

        // The algorithm radio and auto-analysis switch each save a boolean at once.
        settings.findViewById(R.id.radio_algorithm).performClick();
        settings.findViewById(R.id.setting_auto_on).performClick();
        assertTrue(LitePreference.getBoolean(settings, "USE_ALGORITHM", false));
        assertTrue(LitePreference.getBoolean(settings, "USE_AUTO_ANALYSIS", false));
    }

    @Test
    public void productImagesOfAnUnknownDeviceShowAndOpen() throws Exception {
        LitePreference.setCurrentDevice(RuntimeEnvironment.getApplication(), new DeviceInfo("00DLBDFAE000077"));
        SettingActivity settings = openSettings();
        // The file is named .jpg but holds PNG bytes; it is placed in this device's product root
        // before the product screen opens.
        png(new File(settings.getProductRootPath(), "product_hair_loss_0.jpg"));
        View product = settings.findViewById(R.id.setting_product);
        assertTrue(product.isEnabled());
        product.performClick();
        ImageView first = settings.findViewById(R.id.hair_hairlossstatus_good);
        ImageView placeholder = settings.findViewById(R.id.hair_cuticlestatus_intensivecare);
        // Images load in the background, so the test waits for one before checking the first.
        assertTrue(AppRunner.waitFor(() -> placeholder.getDrawable() != null));
        assertTrue(first.getDrawable() != null);

        first.performClick();
        // Clicking a product image shows the popup layout.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_popup).getVisibility());
    }

    @Test
    public void deviceActivationIsRefusedAndAnotherDeviceCanBeDeleted() throws Exception {
        // A second serial is saved before start, so once the device connects the list holds two
        // entries.
        ArrayList<DeviceInfo> known = new ArrayList<>();
        known.add(new DeviceInfo("A1DLBDFAE000099"));
        LitePreference.setDeviceInfoList(RuntimeEnvironment.getApplication(), known);
        startDevice();
        SettingActivity settings = openSettings();
        // The known device's product folder is created so that its removal on delete can be
        // checked.
        File products = new File(ConnectActivity.getProductRootPath("A1DLBDFAE000099"));
        products.mkdirs();
        // the device joins the list, then becomes the current one
        assertTrue(AppRunner.waitFor(() -> settings.getDeviceList().size() == 2 && LitePreference.getCurrentDevice(settings) != null));
        settings.findViewById(R.id.setting_device_activation).performClick();
        ViewGroup rows = settings.findViewById(R.id.layout_device_list);
        View connected = rows.getChildAt(1);
        // The connected device's row cannot be checked for deletion.
        assertFalse(connected.findViewById(R.id.check).isEnabled());

        connected.findViewById(R.id.btn_action).performClick();
        // Activation is refused, and afterwards the product item is disabled.
        assertTrue(AppRunner.waitFor(() -> settings.getDeviceList().get(1).getCertificationState()
                == DeviceInfo.CertificationState.CertificationFailed));
        assertFalse(settings.findViewById(R.id.setting_product).isEnabled());

        // Row 0, the other device, is checked, deleted and confirmed; only the SERIAL device
        // remains, and its partner's product folder is removed.
        rows.getChildAt(0).findViewById(R.id.check).performClick();
        settings.findViewById(R.id.setting_delete).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, rows.getChildCount());
        assertEquals(1, settings.getDeviceList().size());
        assertEquals(SERIAL, settings.getDeviceList().get(0).getOrgSerialNumber());
        assertFalse(products.exists());
    }

    @Test
    public void aboutChecksForANewerVersionOnRequest() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_about).performClick();
        TextView check = settings.findViewById(R.id.setting_check_update);
        check.performClick();
        // The server reports a newer version, so the button turns into Download and the version
        // text says an update exists.
        assertTrue(AppRunner.waitFor(() -> check.getText().toString().equals(settings.getString(R.string.Download))));
        assertEquals(settings.getString(R.string.ExistUpdate),
                ((TextView) settings.findViewById(R.id.txt_version_info)).getText().toString());

        check.performClick();
        // The second click opens the store page for this package.
        assertEquals("market://details?id=" + settings.getPackageName(),
                shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = AppRunner.PHONE)
    public void colourFilterTintsTheScreens() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_color_filter).performClick();
        settings.findViewById(R.id.color_filter_red).performClick();
        // Red with alpha 10 is the tint the red filter applies as the window foreground.
        int red = Color.argb(10, 255, 0, 0);
        assertEquals(red, ((ColorDrawable) settings.getWindow().getDecorView().getForeground()).getColor());

        settings.findViewById(R.id.main_menu_home).performClick();
        Activity home = AppRunner.follow(settings);
        // The tint carries over to the home screen.
        assertEquals(red, ((ColorDrawable) home.getWindow().getDecorView().getForeground()).getColor());
    }
}
