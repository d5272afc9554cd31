/*
 * Robolectric tests that drive view mode end to end against a device process started before each
 * test and killed after it. Every test first reaches a home screen through hairHome, which starts
 * the app twice so the device is remembered and waits for the WiFi connection and a lens report;
 * openView then enters view mode and picks the LED. The helpers turn clicks, dialog picks and
 * multi-pointer touches into real view events, and shoot waits on the path tag a slot's image
 * gets. The CameraData singleton keeps the camera between tests, so stopDevice empties it.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.talvatia.lite.AppRunner;
import com.talvatia.lite.StandIns;
import com.talvatia.lite.activity.phone.PhoneViewActivity;
import com.talvatia.lite.base.ACamera;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.ui.CustomerLayout;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.LitePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** View mode from the app's start with the device stand-in: shots, retake, pen drawing, save, zoom. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppRunner.TABLET)
public class ViewActivityTest {
    /**
     * Device process, created in startDevice and destroyed in stopDevice, so each test gets its
     * own.
     */
    private Process mDevice;

    @Before
    public void startDevice() throws Exception {
        // Started before any app start, so the first AppRunner.start in hairHome can already find
        // and store the device.
        mDevice = StandIns.device();
        AppRunner.joinDeviceWifi();
    }

    @After
    public void stopDevice() {
        // CameraData outlives the test; clearing and dropping its camera instance keeps the next
        // test from inheriting this connection, and the null check covers a test that never
        // connected.
        CameraData cd = CameraData.getInstance();
        if (cd.getCameraInstance() != null) cd.getCameraInstance().clear();
        cd.setCameraInstance(null);
        mDevice.destroy();
    }

    /** The app started a second time, the device known from the first (home opens in hair mode), with its scalp lens. */
    private static Activity hairHome() throws Exception {
        // The first start only has to store the device; the wait ends once the device info list is
        // not empty.
        Activity first = AppRunner.start();
        assertTrue(AppRunner.waitFor(() -> !LitePreference.getDeviceInfoList(first).isEmpty()));
        Activity home = AppRunner.start();
        assertTrue(AppRunner.waitFor(() -> ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI));
        // Tells the device to report lens 202, then waits until CameraData holds that string so no
        // later step runs ahead of the report.
        StandIns.control("lens 202");
        assertTrue(AppRunner.waitFor(() -> "202".equals(CameraData.getInstance().getLenseInfo())));
        return home;
    }

    /** Home's view menu; picks Scalp status (LED 10). */
    private static ViewActivity openView() throws Exception {
        Activity home = hairHome();
        home.findViewById(R.id.main_menu_view).performClick();
        // follow returns the activity home started; on the phone configuration it is the
        // PhoneViewActivity subclass, so the cast holds in both layouts.
        ViewActivity view = (ViewActivity) AppRunner.follow(home);
        // Robolectric gives the window no focus; the split layouts are built on the first focus.
        view.onWindowFocusChanged(true);
        // The LED button opens a list dialog through AramDialog; item 1 is the one that sets LED
        // 10, as the assertion checks.
        view.findViewById(R.id.btn_viewer_led).performClick();
        pick(1);
        assertEquals(10, view.getLED());
        return view;
    }

    private static void pick(int item) {
        // Clicks the item at the given index of the dialog AramDialog currently holds; throws
        // ClassCastException if that dialog is not an AlertDialog.
        Shadows.shadowOf((AlertDialog) AramDialog.getInstance().getCurrentDialog()).clickOnItem(item);
    }

    private static String tag(View slot) {
        // A slot's shot is known only by the file path set as the tag of its shot_image view; it
        // is null until the slot holds a shot.
        return (String) slot.findViewById(R.id.shot_image).getTag();
    }

    /**
     * Taps a slot for the live preview (tapId 0: a retake started it), then taps the slot it shows
     * in for the shot; returns that slot.
     */
    private static View shoot(Activity view, int tapId, int filledId) throws Exception {
        View filled = view.findViewById(filledId);
        // The old path is kept so the wait below ends only on a new file; a retaken slot already
        // has a tag, so a plain non-null check would pass at once.
        String before = tag(filled);
        if (tapId != 0) view.findViewById(tapId).performClick();
        // The preview may open in another slot than the one tapped: the phone test taps view_2_2
        // and the first shot lands in view_2_1.
        assertTrue(AppRunner.waitFor(() -> filled.findViewById(R.id.preview_cancel_button).isShown()));
        assertTrue(filled.findViewById(R.id.camera_image).isShown());
        // Tapping the slot that shows the preview takes the shot.
        filled.performClick();
        assertTrue(AppRunner.waitFor(() -> tag(filled) != null && !tag(filled).equals(before)));
        return filled;
    }

    private static void touch(View v, int action, float... xy) {
        // xy holds one x,y pair per pointer; with an odd length the last value is dropped. Pointer
        // ids run 0 to n-1 in argument order.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool after dispatch and must not be used again.
        e.recycle();
    }

    /** The composite is RGB_565: each channel within 8 of the shot's. */
    private static void assertNear(int expected, int actual) {
        // Compares bits 0-7, 8-15 and 16-23, the blue, green and red channels, leaving alpha out.
        // Example: 0x123456 against 0x183456 differs only in red, 18 versus 24, within 8, so it
        // passes.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals((expected >> shift) & 0xff, (actual >> shift) & 0xff, 8);
        }
    }


    @Test
    public void shotWithPenStrokeIsSavedAsCompositeWithNotification() throws Exception {
        ViewActivity view = openView();
        View slot = shoot(view, R.id.view_1, R.id.view_1);
        Bitmap shot = BitmapFactory.decodeFile(tag(slot));

        // In pen mode touches on gestures_group draw; the stroke crosses the slot at half its
        // height from a quarter to three quarters of its width.
        view.findViewById(R.id.btn_penmode).performClick();
        View gestures = view.findViewById(R.id.gestures_group);
        float y = slot.getHeight() / 2f;
        touch(gestures, MotionEvent.ACTION_DOWN, slot.getWidth() / 4f, y);
        touch(gestures, MotionEvent.ACTION_MOVE, slot.getWidth() * 3 / 4f, y);
        touch(gestures, MotionEvent.ACTION_UP, slot.getWidth() * 3 / 4f, y);
        view.findViewById(R.id.save).performClick();

        File[] saved = view.getViewParentFolder(true).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("HAIRVIEW_II_Split1_"));
        Bitmap composite = BitmapFactory.decodeFile(saved[0].getPath());
        // A single-split composite keeps the 640 by 480 size; the centre (320, 240) lies on the
        // stroke and must be opaque red, while (320, 400), below it, keeps the shot's colour
        // within the RGB_565 tolerance.
        assertEquals(640, composite.getWidth());
        assertEquals(480, composite.getHeight());
        assertEquals(0xffff0000, composite.getPixel(320, 240));
        assertNear(shot.getPixel(320, 400), composite.getPixel(320, 400));
        NotificationManager nm = (NotificationManager) view.getSystemService(Context.NOTIFICATION_SERVICE);
        // The save notification, id 500, starts its text with the saved file's path.
        assertTrue(Shadows.shadowOf(nm).getNotification(500).extras.getString("android.text").startsWith(saved[0].getPath()));
    }

    @Test
    @Config(qualifiers = AppRunner.PHONE)
    public void phoneTwoSplitRetakesInPlaceAndSavesShotsStacked() throws Exception {
        ViewActivity view = openView();
        assertEquals(PhoneViewActivity.class, view.getClass());
        assertEquals(View.GONE, view.findViewById(R.id.btn_viewer_4).getVisibility());
        view.findViewById(R.id.btn_viewer_2).performClick();
        // The tap on view_2_2 fills the empty view_2_1 first; the second tap on view_2_2 fills
        // that slot itself.
        View first = shoot(view, R.id.view_2_2, R.id.view_2_1);
        Thread.sleep(1000); // shot files are named by the second
        View second = shoot(view, R.id.view_2_2, R.id.view_2_2);
        String kept = tag(second);
        Thread.sleep(1000);

        // Item 0 of the long-press menu restarts the preview in the same slot, so shoot is called
        // with tapId 0.
        assertTrue(first.performLongClick());
        pick(0); // Retake
        shoot(view, 0, R.id.view_2_1);
        assertEquals(kept, tag(second));
        view.findViewById(R.id.save).performClick();

        // Two 640 by 480 shots stacked give 640 by 960; (5, 485) is the second shot's (5, 5) moved
        // down by 480.
        Bitmap composite = BitmapFactory.decodeFile(view.getViewParentFolder(true).listFiles()[0].getPath());
        assertEquals(640, composite.getWidth());
        assertEquals(960, composite.getHeight());
        assertNear(BitmapFactory.decodeFile(kept).getPixel(5, 5), composite.getPixel(5, 485));
    }

    @Test
    public void longPressedShotOpensZoomScreenThatPinchZoomsAndPans() throws Exception {
        ViewActivity view = openView();
        view.findViewById(R.id.btn_viewer_4).performClick();
        // In the four-split layout, tapping view_4_3 fills view_4_1 first.
        View slot = shoot(view, R.id.view_4_3, R.id.view_4_1);

        assertTrue(slot.performLongClick());
        pick(1); // Zoom
        Activity zoom = AppRunner.follow(view);
        assertEquals(ZoomImageActivity.class, zoom.getClass());
        ImageView image = zoom.findViewById(R.id.zoom_image_view);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Compared exactly, unlike the RGB_565 composites: the zoom screen shows the file's pixels
        // as they are.
        assertEquals(BitmapFactory.decodeFile(tag(slot)).getPixel(5, 5), shown.getPixel(5, 5));

        float[] fit = new float[9], zoomed = new float[9], panned = new float[9];
        image.getImageMatrix().getValues(fit);
        float cx = image.getWidth() / 2f, cy = image.getHeight() / 2f;
        touch(image, MotionEvent.ACTION_DOWN, cx - 50, cy);
        // The second pointer's index goes into the action bits: ACTION_POINTER_DOWN 5 plus 1 << 8
        // gives 261, and POINTER_UP below gives 262.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50, cy, cx + 50, cy);
        // The fingers spread from 100 to 300 and then 600 pixels apart, yet the test expects
        // exactly twice the fitted scale, not six times.
        touch(image, MotionEvent.ACTION_MOVE, cx - 150, cy, cx + 150, cy);
        touch(image, MotionEvent.ACTION_MOVE, cx - 300, cy, cx + 300, cy);
        touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 300, cy, cx + 300, cy);
        touch(image, MotionEvent.ACTION_UP, cx - 300, cy);
        image.getImageMatrix().getValues(zoomed);
        assertEquals(fit[Matrix.MSCALE_X] * 2, zoomed[Matrix.MSCALE_X], 0.01);

        // One finger dragged by 100 in x and y moves both translations by 100; the matrix is read
        // mid-gesture, with no ACTION_UP.
        touch(image, MotionEvent.ACTION_DOWN, cx, cy);
        touch(image, MotionEvent.ACTION_MOVE, cx + 100, cy + 100);
        image.getImageMatrix().getValues(panned);
        assertEquals(zoomed[Matrix.MTRANS_X] + 100, panned[Matrix.MTRANS_X], 0.5);
        assertEquals(zoomed[Matrix.MTRANS_Y] + 100, panned[Matrix.MTRANS_Y], 0.5);
    }

    /** Customers, a customer's image management, the device's camera key shoots, OK keeps the shot. */
    @Test
    public void customerPanelShotTakenWithTheDeviceKeyLandsAsImageRow() throws Exception {
        Activity home = hairHome();
        int ann = (int) DBHelper.addUser(home, "", "Ann", "Lee", "Ann Lee", 30, 1, "", "", 0, "", 0, "2026-01-01 10:00:00");
        home.findViewById(R.id.main_menu_crm).performClick();
        CustomerListActivity list = (CustomerListActivity) AppRunner.follow(home);
        ListView customers = (ListView) list.findViewById(R.id.customer_list);
        // A row view is built from the adapter and clicked directly, so the row's own click
        // handling opens the customer, not the ListView's item click.
        customers.getAdapter().getView(0, null, customers).performClick();
        CustomerLayout panel = list.getCustomerLayout();
        panel.findViewById(R.id.img_crm_img_management).performClick();
        panel.findViewById(R.id.btn_viewer_led).performClick();
        // In this panel's LED dialog the scalp status choice is item 3, not item 1 as in view
        // mode.
        pick(3); // Scalp status
        panel.findViewById(R.id.btn_take_picture).performClick();
        assertTrue(AppRunner.waitFor(() -> CameraData.getInstance().isPreviewVisible()));
        // The device's camera key, not a screen button, takes the shot; the wait ends when the
        // confirm dialog shows.
        StandIns.control("key CAMERA");
        assertTrue(AppRunner.waitFor(() -> AramDialog.getInstance().getCurrentDialog() instanceof AlertDialog
                && AramDialog.getInstance().getCurrentDialog().isShowing()));
        ((AlertDialog) AramDialog.getInstance().getCurrentDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the OK click before the database is read.
        ShadowLooper.idleMainLooper();

        assertEquals(1, DBHelper.getImageList(list, ann, "ScalpStatus").size());
        String path = DBHelper.getImageList(list, ann, "ScalpStatus").get(0).getString("ImagePath");
        // ImagePath is relative to the customer directory; the full image is 640 wide and a
        // thumbnail sits at the same path with ImageManagementThumb in place of ImageManagement.
        assertEquals(640, BitmapFactory.decodeFile(new File(panel.getCustomerDirPath(), path).getPath()).getWidth());
        assertTrue(new File(panel.getCustomerDirPath(), path.replace("ImageManagement", "ImageManagementThumb")).isFile());
    }
}
