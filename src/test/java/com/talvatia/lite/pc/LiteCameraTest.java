/*
 * Robolectric tests of the camera connection, driven by a device process that each test starts
 * only after the app is running and trying to connect. startWithoutDevice joins the WiFi, starts
 * the app and waits for the connecting state; deviceAppears then starts the device and returns the
 * first activity resumed afterwards, which a lifecycle callback stores in mResumed. The Received
 * listener keeps shots, frames and moisture values in atomic or volatile fields that the tests
 * poll with AppRunner.waitFor. reset runs before and after every test because CameraData keeps its
 * camera, listeners and preview flag across tests.
 */
package com.talvatia.lite.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import com.talvatia.lite.AppRunner;
import com.talvatia.lite.StandIns;
import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.activity.DiagnosisHighVersionActivity;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CameraListener;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.utils.LitePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppRunner.TABLET)
public class LiteCameraTest {
    private Process mDevice;
    /**
     * Latest activity resumed after the callback was registered; the home screen already open at
     * that point never sets it.
     */
    private Activity mResumed;

    /** What the device hands the screen's camera listener. */
    private static class Received extends CameraListener {
        /**
         * Written by the listener callbacks and polled by the test thread, hence atomic references
         * and volatile flags.
         */
        final AtomicReference<byte[]> frame = new AtomicReference<>(), shot = new AtomicReference<>();
        volatile boolean ready, failed;
        volatile int moisture;
        @Override public boolean onPreview(byte[] data) { frame.set(data); return true; }
        @Override public boolean onShot(byte[] data) { shot.set(data); return true; }
        @Override public boolean onMessageReceived(String message) { return false; }
        @Override public boolean onPreviewReady() { ready = true; return true; }
        @Override public boolean onPreviewFailed() { failed = true; return true; }
        @Override public boolean onMoisture(int value) { moisture = value; return true; }
    }

    /** The camera, its listeners and the preview flag outlive a test: each starts without them. */
    @Before
    @After
    public void reset() {
        CameraData cd = CameraData.getInstance();
        if (cd.getCameraInstance() != null) cd.getCameraInstance().clear();
        cd.setCameraInstance(null);
        cd.setCameraListener(null);
        cd.getKeyListeners().clear();
        cd.setPreviewVisible(false);
        // JUnit makes a new instance per test, so mDevice is still null when this runs before a
        // test; only the run after a test kills a device.
        if (mDevice != null) mDevice.destroy();
    }

    /** Starts the app on the device's WiFi while the device is not there yet: the app keeps trying to connect. */
    private Activity startWithoutDevice() throws Exception {
        AppRunner.joinDeviceWifi();
        Activity home = AppRunner.start();
        // Registered after start so that only a later resume, the one after the device attaches,
        // is recorded.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity a) { mResumed = a; }
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
        // No device answers yet, so the state has to stay at connecting.
        assertTrue(AppRunner.waitFor(() -> LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI_CONNECTING));
        return home;
    }

    /** Starts the device; returns the home screen that the app rebuilt once the device attached. */
    private Activity deviceAppears() throws Exception {
        mDevice = StandIns.device();
        assertTrue(AppRunner.waitFor(() -> mResumed != null));
        return mResumed;
    }

    /**
     * Returns null, as BitmapFactory does, when the bytes are not a decodable image.
     */
    private static Bitmap decode(byte[] jpeg) {
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static int iconOf(TextView view) {
        // Index 0 of getCompoundDrawables is the left drawable, and the shadow gives the resource
        // it came from; a view without a left drawable throws NullPointerException.
        return Shadows.shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void deviceConnectsTakesAShotAndDisconnects() throws Exception {
        Activity first = startWithoutDevice();
        // Before the device appears nothing is stored and the home screen has no hair2 icon.
        assertTrue(LitePreference.getDeviceInfoList(first).isEmpty());
        assertNull(first.findViewById(R.id.home_hair2_icon));

        Activity home = deviceAppears();
        assertEquals(CONNECTION_STATE.CONNECTION_STATE_WIFI, LiteCamera.getConnectionState());
        assertEquals("1.0.0", CameraData.getInstance().getCameraVersion());
        // Connecting writes whitecal.jpg into the root directory; the test needs it 640 wide.
        Bitmap white = BitmapFactory.decodeFile(new File(Define.ROOT_DIR(), "whitecal.jpg").getPath());
        assertEquals(640, white.getWidth());
        // The serial is stored both in the device list and as the current device.
        assertEquals("A1DLBDFAE000010", LitePreference.getDeviceInfoList(home).get(0).getOrgSerialNumber());
        assertEquals("A1DLBDFAE000010", LitePreference.getCurrentDevice(home).getOrgSerialNumber());
        assertNotNull(home.findViewById(R.id.home_hair2_icon));
        TextView lens = home.findViewById(R.id.lense_info_view);
        assertEquals("100", lens.getText().toString());
        assertEquals(R.drawable.setting_wifi_four, iconOf(lens));

        Received received = new Received();
        CameraData.getInstance().setCameraListener(received);
        // The shot reaches onShot as JPEG bytes, decoded to 640 by 480.
        CameraData.getInstance().getCameraInstance().takeShot(false);
        assertTrue(AppRunner.waitFor(() -> received.shot.get() != null));
        Bitmap bitmap = decode(received.shot.get());
        assertEquals(640, bitmap.getWidth());
        assertEquals(480, bitmap.getHeight());

        ((ConnectActivity) home).disconnectCamera();
        // Runs the posted disconnect work, after which the state is disconnected, the camera
        // instance gone and the icon back to one bar.
        ShadowLooper.idleMainLooper();
        assertEquals(CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED, LiteCamera.getConnectionState());
        assertNull(CameraData.getInstance().getCameraInstance());
        assertEquals(R.drawable.setting_wifi_one, iconOf(home.findViewById(R.id.lense_info_view)));
    }

    @Test
    public void modeKeyOpensDiagnosisWhereMoistureIsMeasured() throws Exception {
        startWithoutDevice();
        Activity home = deviceAppears();
        // With skin chosen on home, the device's MODE key starts DiagnosisHighVersionActivity; the
        // wait ends once home has started an activity.
        home.findViewById(R.id.home_skin_icon).performClick();
        StandIns.control("key MODE");
        assertTrue(AppRunner.waitFor(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null));
        Activity diagnosis = AppRunner.follow(home);
        assertEquals(DiagnosisHighVersionActivity.class, diagnosis.getClass());

        // The start button may not exist right after the activity starts, hence the wait.
        assertTrue(AppRunner.waitFor(() -> diagnosis.findViewById(R.id.moisture_diagnosis_start) != null));
        diagnosis.findViewById(R.id.moisture_diagnosis_start).performClick();
        // The progress dialog asking to touch the skin must show before the device sends a
        // reading.
        String touch = diagnosis.getString(R.string.TouchToSkin);
        assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && touch.equals(Shadows.shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())));
        StandIns.control("moisture 12000");
        // idle 30000, touch 12000: (30 - 12) * 1.6875 = 30.375, scored 69
        assertTrue(AppRunner.waitFor(() -> SharedData.getInstance().getHydrationResultValue() == 69));
    }

    @Test
    public void previewFramesAndInvalidOrMissingRepliesTakeTheirPaths() throws Exception {
        startWithoutDevice();
        Activity home = deviceAppears();
        Received received = new Received();
        CameraData.getInstance().setCameraListener(received);
        CameraData.getInstance().startPreview(1);
        // The preview has to report ready and also deliver a frame; frames are JPEG images 480
        // high.
        assertTrue(AppRunner.waitFor(() -> received.ready && received.frame.get() != null));
        assertEquals(480, decode(received.frame.get()).getHeight());

        StandIns.control("send INVALID_PACKET");
        // An invalid packet reaches the listener as onPreviewFailed.
        assertTrue(AppRunner.waitFor(() -> received.failed));
        // a malformed report is skipped and the next one still read
        StandIns.control("send CB:x,AC:0,MU:0,MD:0,MS:0");
        StandIns.control("moisture 12000");
        // Here the listener gets the raw reading, 12000, not the score of 69 the diagnosis screen
        // computes from it.
        assertTrue(AppRunner.waitFor(() -> received.moisture == 12000));
        // no serial: the WiFi serial is asked for, and without it the device is filed under zeros
        StandIns.control("send RSP_ERR:SERIAL");
        assertTrue(AppRunner.waitFor(() -> "000000000000000".equals(LitePreference.getCurrentDevice(home).getOrgSerialNumber())));

        // a snapshot the device no longer answers falls back to the last preview frame
        CameraData.getInstance().stopPreview();
        // Blocks until the device process has exited, so the shot request below gets no reply.
        mDevice.destroyForcibly().waitFor();
        CameraData.getInstance().getCameraInstance().takeShot(false);
        assertTrue(AppRunner.waitFor(() -> received.shot.get() != null));
        // The 640 width matches the last preview frame, which stands in as the shot.
        assertEquals(640, decode(received.shot.get()).getWidth());
    }
}
