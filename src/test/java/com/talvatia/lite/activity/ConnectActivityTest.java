/*
 * Drives the tablet home screen's main menu and behaviour that all screens share: each menu view
 * is clicked, and AppRunner.follow builds whatever activity was started. The certification test
 * points the app at its own update server on port 8095 and registers one device. It also swaps the
 * activity's handler for one that queues every message, so the reply can be inspected afterwards.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.talvatia.lite.AppRunner;
import com.talvatia.lite.StandIns;
import com.talvatia.lite.activity.tablet.TabletHomeActivity;
import com.talvatia.lite.base.DeviceInfo;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.utils.LitePreference;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppRunner.TABLET)
public class ConnectActivityTest {

    /**
     * Clicks the view with the given id and follows any screens it starts; from is returned when
     * nothing was started.
     */
    private static Activity open(Activity from, int menuId) {
        from.findViewById(menuId).performClick();
        return AppRunner.follow(from);
    }

    @Test
    public void eachMainMenuEntryOpensItsScreen() {
        Activity home = AppRunner.start();
        assertEquals(CustomerListActivity.class, open(home, R.id.main_menu_crm).getClass());
        assertEquals(DiagnosisHighVersionActivity.class, open(home, R.id.main_menu_diagnosis).getClass());
        assertEquals(ViewActivity.class, open(home, R.id.main_menu_view).getClass());
        Activity settings = open(home, R.id.main_menu_settings);
        assertEquals(SettingActivity.class, settings.getClass());
        assertEquals(TabletHomeActivity.class, open(settings, R.id.main_menu_home).getClass());
    }

    @Test
    public void aScreenKeepsTheScreenOnWhileShownAndCanCloseTheOthers() {
        Activity home = AppRunner.start();
        // The test relies on the latest wake lock being the one the home screen holds.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing must release the lock, and resuming must take it again.
        instrumentation.callActivityOnPause(home);
        assertFalse(lock.isHeld());
        instrumentation.callActivityOnResume(home);
        assertTrue(lock.isHeld());

        CustomerListActivity customers = (CustomerListActivity) open(home, R.id.main_menu_crm);
        assertFalse(home.isFinishing());
        // The other screens' finishing is checked only after the main looper is idled, so anything
        // the call queued there has run.
        customers.destroyAllActivityWithoutMe();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
        assertFalse(customers.isFinishing());
    }

    @Test
    public void certificationRequestEndsRefused() throws Exception {
        // Port 8095 keeps this server apart from the one on 8090 that StartTest uses; it is
        // started with 7 as its newest version.
        Process server = StandIns.updateServer(7, 8095);
        try {
            ConnectActivity activity = (ConnectActivity) AppRunner.start();
            LitePreference.setString(activity, "UPDATE_SERVER", "http://" + StandIns.DEVICE_HOST + ":8095");
            ArrayList<DeviceInfo> devices = new ArrayList<>();
            devices.add(new DeviceInfo("ASL100A1234567890"));
            LitePreference.setDeviceInfoList(activity, devices);

            BlockingQueue<Message> replies = new ArrayBlockingQueue<>(4);
            // Message.obtain(msg) copies each message, because the looper recycles the original
            // once handleMessage returns.
            activity.setHandler(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    replies.add(Message.obtain(msg));
                }
            });
            activity.doCertification(new Integer[] { 0 });
            Message reply = null;
            // Up to 100 rounds of idling 100 ms of looper time and then polling for 100 ms, about
            // 20 seconds, stopping as soon as a reply arrives.
            for (int i = 0; i < 100 && reply == null; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                reply = replies.poll(100, TimeUnit.MILLISECONDS);
            }
            assertEquals(1001, reply.what);
            assertNull(reply.obj);
            // The refusal must also be recorded as the first device's certification state.
            assertEquals(DeviceInfo.CertificationState.CertificationFailed,
                    activity.getDeviceList().get(0).getCertificationState());
        } finally {
            // finally stops the server even when an assertion fails.
            server.destroy();
        }
    }
}
