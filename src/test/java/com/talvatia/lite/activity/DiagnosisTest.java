/*
 * End-to-end Robolectric tests of skin and hair diagnoses, driving the app the way a connected
 * device would. An external process from `StandIns.device()` receives `StandIns.control` commands
 * such as keys, lens changes, moisture readings and variables, while the `ShotCamera` shadow
 * supplies the picture bytes. Setup resets the static camera state, starts the process and joins
 * its Wi‑Fi; teardown ends the process first, then clears the camera. Helpers start the app, add
 * the customer Ann Lee and open a diagnosis. They then select, shoot and analyse each item, open
 * the result and its shared HTML report, and answer the customer list. Finally they check the JSON
 * saved in the database and the image files in the customer's folder.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.AppRunner;
import com.talvatia.lite.StandIns;
import com.talvatia.lite.base.ACamera;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.utils.HairResult2Layout;
import com.talvatia.lite.utils.SkinResultLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Skin and hair diagnoses with the device stand-in, from the app's start to the database and the report. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DiagnosisTest.ShotCamera.class)
public class DiagnosisTest {
    private Process mDevice;
    /**
     * Ann Lee's id, set in `diagnosis()`; it is used both for database lookups and as the name of
     * her image folder.
     */
    private int mUser;

    /** Robolectric's camera hands over an empty picture; this one hands over the stand-in's frame. */
    @Implements(Camera.class)
    public static class ShotCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                // The JPEG is read again on every shot, and only the jpeg callback is called, with
                // a null camera.
                jpeg.onPictureTaken(Files.readAllBytes(new File("target/device-frame.jpg").toPath()), null);
            } catch (java.io.IOException e) {
                // `takePicture` cannot throw a checked exception, so a missing frame file surfaces
                // as an unchecked one.
                throw new IllegalStateException(e);
            }
        }
    }

    @Before
    public void startDevice() throws Exception {
        // Camera state is static: each test starts as a fresh app would, whatever ran before.
        if (CameraData.getInstance().getCameraInstance() != null) CameraData.getInstance().getCameraInstance().clear();
        ReflectionHelpers.setStaticField(CameraData.class, "mInstance", null);
        // The connection state is forced to disconnected so that each test goes through the
        // device's arrival from the start.
        ReflectionHelpers.setStaticField(ACamera.class, "mConnectionState", CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED);
        mDevice = StandIns.device();
        AppRunner.joinDeviceWifi();
    }

    @After
    public void stopDevice() throws Exception {
        // The device goes first, so that the camera's last ping finds nothing to connect to.
        mDevice.destroy();
        // Waiting for the exit means the camera is only cleared once the process is gone.
        mDevice.waitFor();
        // Unlike `@Before`, this does not check for null: each test must leave a camera instance
        // behind.
        CameraData.getInstance().getCameraInstance().clear();
        CameraData.getInstance().setCameraInstance(null);
    }

    @Test
    @Config(qualifiers = AppRunner.PHONE)
    public void skinDiagnosisOfAChosenCustomerMakesTheReportAndIsSaved() throws Exception {
        DiagnosisActivity d = diagnosis(true);
        d.findViewById(R.id.user_info_picture).performClick();
        chooseCustomer(d);
        assertEquals("Ann Lee", ((TextView) d.findViewById(R.id.user_info_name)).getText().toString());

        measureMoisture(d, 12000);
        // Item 0 is moisture, handled above; every later item is selected, shot and analysed in
        // turn.
        for (int i = 1; i < d.mItems.length; i++) {
            select(d, i);
            shoot();
            if (i == 1) shoot(); // sebum: U zone, then T zone
            analyse(d.mItems[i]);
        }
        View result = showResult(d);
        // The first child's type tells the skin result layout apart from the hair one.
        assertTrue(((ViewGroup) result).getChildAt(0) instanceof SkinResultLayout);

        String html = report(d, result);
        assertTrue(html.contains("Ann Lee"));
        assertTrue(html.contains(text(d.mItems[0].getView(), R.id.diagnosis_result_sub_title))); // e.g. "Moist / High"
        assertTrue(html.contains("U-zone : " + d.mItems[1].getResultValue()));
        // The report's bars are in item order: `modes[i]` belongs to `mItems[i + 2]`, after
        // moisture and sebum.
        String[] modes = { "PORE", "MELANIN", "ACNE", "WRINKLE", "HEMOGLOBIN" };
        for (int i = 0; i < modes.length; i++) {
            assertTrue(modes[i], html.contains("#MODE_SKIN_" + modes[i] + " .bar-graph2-bottom {width:" + d.mItems[i + 2].getResultValue() + "%;}"));
        }

        result.findViewById(R.id.btn_close).performClick();
        d.findViewById(R.id.main_menu_home).performClick();
        // `ok` confirms whichever dialog is latest, here the one raised by leaving for home.
        ok(ShadowDialog.getLatestDialog());
        JSONArray saved = savedItems(DBHelper.getSkinDiagList(d, mUser));
        assertEquals(8, saved.length()); // hydration, sebum U and T, pore, melanin, acne, wrinkle, sensitivity
        assertEquals(69, saved.getJSONObject(0).getInt("Result")); // idle 30000, touch 12000
        // Item 0, the moisture reading, is not checked for images.
        for (int i = 1; i < saved.length(); i++) assertImagesSaved(saved.getJSONObject(i));
    }

    @Test
    @Config(qualifiers = AppRunner.TABLET)
    public void hairDiagnosisOfAGuestIsSavedToAChosenCustomer() throws Exception {
        DiagnosisActivity d = diagnosis(false);

        Camera.CameraInfo back = new Camera.CameraInfo();
        // A camera entry is registered at id 0 so that the tablet's own camera can be opened under
        // Robolectric.
        ShadowCamera.addCameraInfo(0, back);
        for (int k = 0; k < 2; k++) { // hair loss: the tablet's own camera, front then temporal
            StandIns.control("key CAMERA");
            assertTrue(AppRunner.waitFor(() -> CameraData.getInstance().isPreviewVisible()));
            // The preview `SurfaceView` is the first child of `camera_image` inside item 0's
            // preview layout.
            SurfaceView preview = (SurfaceView) ((ViewGroup) d.mItems[0].getPreviewLayout().findViewById(R.id.camera_image)).getChildAt(0);
            ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(preview).getFakeSurfaceHolder();
            // Robolectric's holder never creates a surface by itself, so the registered callbacks
            // are called by hand with a 640×480 size.
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, 0, 640, 480);
            }
            StandIns.control("key CAMERA");
            assertTrue(AppRunner.waitFor(() -> !CameraData.getInstance().isPreviewVisible()));
        }
        analyse(d.mItems[0]);

        // Lens 202 serves items 1 to 5; from item 6 the lens becomes 203, and the test waits until
        // `CameraData` reports it.
        StandIns.control("lens 202");
        for (int i = 1; i < d.mItems.length; i++) {
            if (i == 6) {
                StandIns.control("lens 203");
                assertTrue(AppRunner.waitFor(() -> "203".equals(CameraData.getInstance().getLenseInfo())));
            }
            select(d, i);
            DiagnosisBundle b = d.mItems[i];
            // Every item except 5 goes through the plain shoot-then-analyse path.
            if (i != 5) {
                shoot();
                analyse(b);
                continue;
            }
            // thickness, measured by hand over 50 image pixels with the device's calibration
            b.getView().findViewById(R.id.toggle_effect).performClick();
            StandIns.control("key CAMERA");
            assertTrue(AppRunner.waitFor(() -> CameraData.getInstance().isPreviewVisible()));
            // The calibration sets 0.002 per image pixel, and the wait below confirms that
            // `CameraData` picked it up.
            StandIns.control("send RSP_VAR:HAIR202_MAGCAL,0.002");
            assertTrue(AppRunner.waitFor(() -> CameraData.getInstance().getHair202ThicknessRatio() == 0.002));
            StandIns.control("key CAMERA");
            // The second camera key takes the shot; the measurement can only start once the
            // original image exists.
            assertTrue(AppRunner.waitFor(() -> b.isOrgImageExist()));
            StandIns.control("key MODE");
            assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().findViewById(R.id.thickness_view) != null));
            View hair = ShadowDialog.getLatestDialog().findViewById(R.id.thickness_view);
            long t = SystemClock.uptimeMillis();
            // A drag from x=100 to x=150 at y=100 spans 50 pixels; at 0.002 each, that gives the
            // 0.1 checked as `ExValue` below.
            hair.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            hair.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 100, 0));
            hair.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 100, 0));
            ok(ShadowDialog.getLatestDialog());
        }

        View result = showResult(d);
        assertTrue(((ViewGroup) result).getChildAt(0) instanceof HairResult2Layout);
        // A guest diagnosis shows the unregistered-user label in place of a name.
        assertEquals(d.getString(R.string.UnregisteredUser), text(result, R.id.result_layout_name_info));
        // hair loss class I, the mildest, with its words on the screen and in the report
        assertTrue(text(result, R.id.result_hairloss_result_text).contains(d.getString(R.string.Class) + " I ("));
        assertEquals("No sign of hair loss.", text(result, R.id.result_hairloss_status));
        assertTrue(report(d, result).contains("No sign of hair loss."));
        result.findViewById(R.id.btn_close).performClick();

        // The hair result is saved to Ann Lee only after the result screen is closed.
        saveToCustomer(d);
        JSONArray saved = savedItems(DBHelper.getHair2DiagList(d, mUser));
        assertEquals(8, saved.length());
        for (int i = 0; i < saved.length(); i++) {
            JSONObject item = saved.getJSONObject(i);
            // Every one of the eight items must carry a positive result and both of its images.
            assertTrue(item.getInt("Result") > 0);
            assertImagesSaved(item);
            // Thickness: 50 pixels × 0.002 = 0.1.
            if (item.getString("Name").equals("HairThickness")) assertEquals(0.1, item.getDouble("ExValue"), 1e-9);
        }
    }

    @Test
    @Config(qualifiers = AppRunner.TABLET)
    public void aGuestsChoicesShowOnTheResultAndTheShotsSaveAsGuest() throws Exception {
        DiagnosisActivity d = diagnosis(true);
        d.findViewById(R.id.select_age).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // The gender selector is only clicked, with no dialog answered; the result is expected to
        // show male.
        d.findViewById(R.id.select_gender).performClick();
        // Only item 2, whose report mode is PORE, is measured.
        select(d, 2);
        shoot();
        analyse(d.mItems[2]);
        View result = showResult(d);
        assertEquals(d.getString(R.string.GenderMale), text(result, R.id.result_layout_gender_info));
        assertEquals(d.getString(R.string.Age40), text(result, R.id.result_layout_age_info));
        result.findViewById(R.id.btn_close).performClick();

        d.findViewById(R.id.main_menu_home).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_as_guest).performClick();
        // Saving as a guest writes to a folder prefixed `Guest_`; exactly one is expected, holding
        // `pore.png` and `pore_diag.png`.
        File[] guests = new File(Define.USER_IMAGE_DIR()).listFiles((dir, name) -> name.startsWith("Guest_"));
        assertEquals(1, guests.length);
        assertTrue(new File(guests[0], "pore.png").length() > 0);
        assertTrue(new File(guests[0], "pore_diag.png").length() > 0);
        // Nothing is saved in the database for Ann Lee when the diagnosis is saved as a guest.
        assertEquals(0, DBHelper.getSkinDiagList(d, mUser).length());
    }

    @Test
    @Config(qualifiers = AppRunner.TABLET)
    public void savedDiagnosesOpenFromTheCustomerPanelAndCompare() throws Exception {
        DiagnosisActivity d = diagnosis(true);
        measureMoisture(d, 12000);
        saveToCustomer(d);
        Activity home = AppRunner.follow(d);
        home.findViewById(R.id.home_skin_icon).performClick();
        home.findViewById(R.id.main_menu_diagnosis).performClick();
        d = (DiagnosisActivity) AppRunner.follow(home);
        // `d` is reassigned, so the lambda below needs this effectively-final copy.
        DiagnosisActivity second = d;
        assertTrue(AppRunner.waitFor(() -> second.mItems != null));
        Thread.sleep(1100); // diagnosis dates count seconds: the second one is the newer
        measureMoisture(d, 20000);
        saveToCustomer(d);
        assertEquals(2, DBHelper.getSkinDiagList(d, mUser).length());

        home = AppRunner.follow(d);
        home.findViewById(R.id.home_skin_icon).performClick();
        home.findViewById(R.id.main_menu_crm).performClick();
        Activity list = AppRunner.follow(home);
        ListView customers = list.findViewById(R.id.customer_list);
        // Ann Lee is the only customer, so row 0 is hers.
        customers.getAdapter().getView(0, null, customers).performClick();
        ListView diagnoses = list.findViewById(R.id.diagnosis_list);
        assertEquals(2, diagnoses.getAdapter().getCount());
        // The first row's view is kept so that it can be tapped again later to open the diagnosis.
        View first = diagnoses.getAdapter().getView(0, null, diagnoses);
        first.findViewById(R.id.diagnosis_check).performClick();
        diagnoses.getAdapter().getView(1, null, diagnoses).findViewById(R.id.diagnosis_check).performClick();
        list.findViewById(R.id.btn_customer_compare_diagnosis).performClick();
        CompareActivity compare = (CompareActivity) AppRunner.follow(list);
        assertTrue(AppRunner.waitFor(() -> compare.mItems != null));
        // Only moisture was measured in either diagnosis, so the comparison has a single item.
        assertEquals(1, compare.mItems.length);
        assertEquals("Moisture", compare.mItems[0].getModeName());
        ViewGroup sides = compare.mItems[0].getView().findViewById(R.id.layout_container);
        assertEquals(2, sides.getChildCount());
        // each side shows its own diagnosis: touches 20000 and 12000
        assertEquals("Normal / Normal", text(sides.getChildAt(0), R.id.diagnosis_result_sub_title));
        assertEquals("Moist / High", text(sides.getChildAt(1), R.id.diagnosis_result_sub_title));

        first.performClick(); // a saved diagnosis opens in history mode
        DiagnosisActivity history = (DiagnosisActivity) AppRunner.follow(list);
        assertTrue(AppRunner.waitFor(() -> history.mItems != null));
        assertTrue(CameraData.getInstance().isHistoryMode());
        assertEquals(46, history.mItems[0].getResultValue()); // the newer one, touch 20000
    }

    /** Starts the app, waits for the device, adds the customer Ann Lee and opens the skin or hair diagnosis. */
    private DiagnosisActivity diagnosis(boolean skin) throws Exception {
        AppRunner.start();
        // A one-element array lets the polling lambda hand back the activity it found.
        Activity[] shown = new Activity[1];
        // The device's arrival rebuilds the home screen with the mode icons, in place or as a new instance.
        assertTrue(AppRunner.waitFor(() -> {
            // All resumed activities are scanned on each poll, because the home screen may be
            // replaced by a new instance.
            for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
                if (a instanceof HomeActivity && a.findViewById(R.id.home_skin_icon) != null) shown[0] = a;
            }
            return shown[0] != null;
        }));
        Activity home = shown[0];
        // Ann Lee is added with group -1 and a fixed date; every test's helpers choose her as row
        // 0.
        mUser = (int) DBHelper.addUser(home, "", "Ann", "Lee", "Ann Lee", 30, 1, "ann@example.com", "", -1, "", 0,
                "2024-01-01 10:00:00");
        if (skin) home.findViewById(R.id.home_skin_icon).performClick(); // the hidden mode icon; a device starts in hair mode
        home.findViewById(R.id.main_menu_diagnosis).performClick();
        DiagnosisActivity d = (DiagnosisActivity) AppRunner.follow(home);
        // `mItems` is filled after the activity starts, so tests wait for it before touching
        // items.
        assertTrue(AppRunner.waitFor(() -> d.mItems != null));
        return d;
    }

    /** Takes the moisture reading: the device's idle value, then its touch value. */
    private void measureMoisture(DiagnosisActivity d, int touch) throws Exception {
        DiagnosisBundle moisture = d.mItems[0];
        moisture.getView().findViewById(R.id.moisture_diagnosis_start).performClick();
        String touchSkin = d.getString(R.string.TouchToSkin);
        // The reading is sent only once the progress dialog asks for a touch, so it is not sent
        // before the screen waits for it.
        assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && touchSkin.equals(Shadows.shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())));
        StandIns.control("moisture " + touch);
        assertTrue(AppRunner.waitFor(() -> moisture.getResultValue() > 0));
    }

    /** Picks an item in the diagnosis menu (opening it first on a phone) and lets the pager settle on it. */
    private static void select(DiagnosisActivity d, int index) throws Exception {
        // On a phone the menu is hidden and must be opened first; on a tablet it is already shown.
        if (!d.findViewById(R.id.diagnosis_menus).isShown()) d.findViewById(R.id.ic_action_diagnosis_menu_toggle).performClick();
        d.mItems[index].getDiagnosisLabel().performClick();
        ViewPager pager = d.findViewById(R.id.diagnosis_pager);
        // Robolectric draws no frames, so the pager's scroll is advanced here.
        assertTrue(AppRunner.waitFor(() -> {
            pager.computeScroll();
            // The poll ends when the selected item's bundle reports that it is resumed.
            return d.mItems[index].isResumed();
        }));
    }

    /** The device's camera key: the preview, then the shot. */
    private static void shoot() throws Exception {
        StandIns.control("key CAMERA");
        assertTrue(AppRunner.waitFor(() -> CameraData.getInstance().isPreviewVisible()));
        StandIns.control("key CAMERA");
        assertTrue(AppRunner.waitFor(() -> !CameraData.getInstance().isPreviewVisible()));
    }

    /** The device's mode key runs the analysis; the sample comparisons of the hair items are taken as offered. */
    private static void analyse(DiagnosisBundle b) throws Exception {
        StandIns.control("key MODE");
        // Either a result appears or `CameraData` reports a dialog, which the hair items' sample
        // comparison raises.
        assertTrue(AppRunner.waitFor(() -> b.getResultValue() > 0 || CameraData.getInstance().isDialog()));
        // A zero result at this point means the comparison dialog is open; it is confirmed so that
        // the analysis can finish.
        if (b.getResultValue() == 0) ok(ShadowDialog.getLatestDialog());
        // The mode name is the failure message, so a timeout names the item that did not finish.
        assertTrue(b.getMode(), AppRunner.waitFor(() -> b.getResultValue() > 0));
    }

    private static void ok(Dialog dialog) {
        // An `AlertDialog` is confirmed with its positive button; any other dialog must have a
        // `btn_ok` view. Idling the looper then runs the work the click posted.
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else dialog.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the result screen: on a phone through the Options menu, on a tablet by its inline button. */
    private static View showResult(DiagnosisActivity d) {
        View options = d.findViewById(R.id.ic_action_results_option);
        // On a tablet the options icon must not exist, so its absence is asserted before the
        // inline button is used.
        if (WakeLockActivity.isPhone(d)) {
            AppRunner.tap(AppRunner.options(options), d.getString(R.string.Results));
        } else {
            assertNull(options);
            d.findViewById(R.id.btn_show_result).performClick();
            ShadowLooper.idleMainLooper();
        }
        View result = d.findViewById(R.id.result_layout);
        assertTrue(result.isShown());
        return result;
    }

    /** Sends the result screen's report and reads the HTML file it shares. */
    private static String report(DiagnosisActivity d, View result) throws Exception {
        result.findViewById(R.id.send_email).performClick();
        // Peeking does not consume the intent, so `getNextStartedActivity` below still receives
        // it.
        assertTrue(AppRunner.waitFor(() -> Shadows.shadowOf(d).peekNextStartedActivity() != null));
        Intent send = Shadows.shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri report = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The report must be shared through the app's FileProvider authority.
        assertEquals("com.talvatia.lite.beautifulist.provider", report.getAuthority());
        // Read through the FileProvider; the stream is left open, as Robolectric can't close it on Java 17.
        InputStream in = d.getContentResolver().openInputStream(report);
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Leaves for home, and saves the diagnosis to a customer chosen in the customer list. */
    private static void saveToCustomer(DiagnosisActivity d) throws Exception {
        d.findViewById(R.id.main_menu_home).performClick();
        // Choosing "save as register" makes the diagnosis screen start the customer list in choose
        // mode.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_as_register).performClick();
        chooseCustomer(d);
    }

    /** Answers the customer list that the diagnosis screen opened in choose mode by tapping Ann Lee. */
    @SuppressWarnings("unchecked")
    private static void chooseCustomer(Activity d) throws Exception {
        Intent choose = Shadows.shadowOf(d).getNextStartedActivity();
        assertTrue(choose.getBooleanExtra("CHOOSE_CUSTOMER", false));
        // The list activity is built from the started intent's own class and extras, so it runs in
        // the same choose mode the app requested.
        Activity list = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(choose.getComponent().getClassName()), choose)
                .setup().get();
        ListView customers = list.findViewById(R.id.customer_list);
        customers.getAdapter().getView(0, null, customers).performClick();
        // The list's result code and intent are passed back to the diagnosis screen as its
        // activity result, and the looper is idled so that it handles them.
        Shadows.shadowOf(d).receiveResult(choose, Shadows.shadowOf(list).getResultCode(), Shadows.shadowOf(list).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static JSONArray savedItems(JSONArray diagnoses) throws Exception {
        // Exactly one saved diagnosis is expected; its `diagnosis_data` text is returned parsed
        // into its items.
        assertEquals(1, diagnoses.length());
        return new JSONArray(diagnoses.getJSONObject(0).getString("diagnosis_data"));
    }

    private void assertImagesSaved(JSONObject item) throws Exception {
        // Image paths in the saved items are relative to a folder named by the customer's id.
        File folder = new File(Define.USER_IMAGE_DIR(), String.valueOf(mUser));
        assertTrue(item.toString(), new File(folder, item.getString("ImagePath")).length() > 0);
        assertTrue(item.toString(), new File(folder, item.getString("Result_Ext")).length() > 0);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
