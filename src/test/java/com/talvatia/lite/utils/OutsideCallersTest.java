/*
 * Drives the app as an outside app would, under Robolectric with a tablet configuration. One test
 * sends the diagnosis launch intent, feeds a moisture reading from a device process, confirms
 * sending on Back, and checks that the reply service intent targets only the referring package.
 * The other test broadcasts a status request before and after a device connects and reads the
 * reply broadcast. A test that starts a device process keeps it in mDevice so the @After method
 * can drop the camera and destroy it, whether the test passed or failed.
 */
package com.talvatia.lite.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import com.talvatia.lite.AppRunner;
import com.talvatia.lite.StandIns;
import com.talvatia.lite.activity.DiagnosisHighVersionActivity;
import com.talvatia.lite.activity.MainActivity;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.ui.SharedData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Outside callers: the diagnosis launch action and DinoReceiver's status reply. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppRunner.TABLET)
public class OutsideCallersTest {
    /**
     * Device process from StandIns.device(); it stays null in a test that fails before starting
     * one.
     */
    private Process mDevice;

    @After
    public void stopDevice() {
        AppRunner.dropCamera();
        if (mDevice != null) mDevice.destroy();
    }

    @Test
    public void diagnosisActionOpensDiagnosisConnectedAndReplies() throws Exception {
        mDevice = StandIns.device();
        AppRunner.joinDeviceWifi();
        Application app = RuntimeEnvironment.getApplication();
        Intent call = new Intent("com.talvatia.activity.diagnosis").putExtra("firstName", "Ann").putExtra("caller", "dino")
                .putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.example.caller"));
        // The launch action resolves to MainActivity, yet the screen that AppRunner.start returns
        // must be the diagnosis activity.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(call, 0).activityInfo.name);
        IntentFilter replies = new IntentFilter("com.dinnoplus.service.diagnosis");
        replies.addCategory(Intent.CATEGORY_DEFAULT);
        replies.addDataType("text/plain");
        // Another installed app that takes the reply action must not get the customer's results.
        for (String pkg : new String[] {"com.example.another", "com.example.caller"}) {
            // Both packages register the same reply filter, so the reply's target package can only
            // come from EXTRA_REFERRER, not from a match on the action alone.
            ComponentName service = new ComponentName(pkg, pkg + ".ReplyService");
            Shadows.shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
            Shadows.shadowOf(app.getPackageManager()).addIntentFilterForService(service, replies);
        }

        Activity screen = AppRunner.start(call);
        assertEquals(DiagnosisHighVersionActivity.class, screen.getClass());
        assertEquals(View.GONE, screen.findViewById(R.id.main_menus).getVisibility());
        // A caller that gives no gender gets the screen's default, female.
        assertEquals("1", new JSONObject(screen.getIntent().getStringExtra("USER_INFO")).getString("gender"));
        // Waits for the WiFi connection and the moisture page's start view, so that the reading
        // sent next has a listener.
        assertTrue(AppRunner.waitFor(() -> LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI
                && screen.findViewById(R.id.moisture_diagnosis_start) != null));

        // A moisture reading once the moisture page listens; Back closes the menu, then asks to
        // send the result to the caller.
        StandIns.control("moisture 12000");
        assertTrue(AppRunner.waitFor(() -> SharedData.getInstance().hasDiagnosisData()));
        screen.onBackPressed();
        screen.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work, so the service start from the click is recorded before
        // getNextStartedService reads it.
        ShadowLooper.idleMainLooper();
        Intent reply = Shadows.shadowOf(app).getNextStartedService();
        assertEquals("com.dinnoplus.service.diagnosis", reply.getAction());
        assertEquals("com.example.caller", reply.getPackage());
        assertEquals("1", reply.getStringExtra("status"));
        assertEquals("dino", reply.getStringExtra("caller"));
        assertTrue(reply.getIntExtra("moisture", 0) > 0);
        assertFalse(reply.hasExtra("FROM_DINO"));

        // The end broadcast must finish the diagnosis screen.
        app.sendBroadcast(new Intent("com.talvatia.activity.diagnosis.end"));
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void statusRequestGetsTheDeviceState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the camera dropped and no device process running, the reply must report deviceConn
        // "0".
        AppRunner.dropCamera();
        assertEquals("0", requestStatus(app).getStringExtra("deviceConn"));

        mDevice = StandIns.device();
        AppRunner.joinDeviceWifi();
        AppRunner.start();
        assertTrue(AppRunner.waitFor(() -> LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI
                && LitePreference.getCurrentDevice(app) != null));
        Intent reply = requestStatus(app);
        assertEquals("1", reply.getStringExtra("deviceConn"));
        assertEquals("1", reply.getStringExtra("mode"));
        assertEquals(1, reply.getIntExtra("deviceId", -1)); // the number in the serial A1DLBDFAE000010
    }

    private static Intent requestStatus(Application app) {
        // Clears earlier broadcasts so that a status reply from a previous request cannot be
        // returned.
        Shadows.shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent("com.talvatia.service.req.status"));
        // Lets the receiver handle the request on the main looper, so its reply appears among the
        // broadcast intents.
        ShadowLooper.idleMainLooper();
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("com.dinnoplus.service.res.status".equals(sent.getAction())) return sent;
        }
        // Reached when no broadcast carried the reply action, which fails the calling test.
        throw new AssertionError("no status reply");
    }
}
