/*
 * One update server process serves the whole class on port 8090, the port that AppRunner.start
 * writes into the UPDATE_SERVER preference. Each test launches the app under the phone or tablet
 * qualifiers and asserts which home screen AppRunner.follow ended on.
 */
package com.talvatia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talvatia.lite.activity.phone.PhoneHomeActivity;
import com.talvatia.lite.activity.tablet.TabletHomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app's start, on a phone and on a tablet; each writes a PNG of the screen shown under target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private static Process sUpdateServer;

    @BeforeClass
    public static void startStandIns() throws Exception {
        sUpdateServer = StandIns.updateServer(1, 8090);
    }

    @AfterClass
    public static void stopStandIns() {
        // Stops the server process after the last test, so port 8090 is free for classes that run
        // later.
        sUpdateServer.destroy();
    }

    @Test
    @Config(qualifiers = AppRunner.PHONE)
    public void phoneStartShowsPhoneHome() throws Exception {
        Activity shown = AppRunner.start();
        assertEquals(PhoneHomeActivity.class, shown.getClass());
        // A nonzero file length shows that the screenshot was written.
        assertTrue(AppRunner.screenshot(shown, "start-phone").length() > 0);
    }

    @Test
    @Config(qualifiers = AppRunner.TABLET)
    public void tabletStartShowsTabletHome() throws Exception {
        Activity shown = AppRunner.start();
        assertEquals(TabletHomeActivity.class, shown.getClass());
        assertTrue(AppRunner.screenshot(shown, "start-tablet").length() > 0);
    }
}
