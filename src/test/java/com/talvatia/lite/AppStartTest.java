/*
 * Writes values into the old "Solutionist" preference file, runs the Application's onCreate again,
 * and checks that the values moved into LitePreference and that Define's folders exist.
 */
package com.talvatia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.talvatia.lite.beautifulist.plugintracker.SolutionistTrackerProvider;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.LitePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The Application's start: the preference patch and Define's folders. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startPatchesOldPreferencesAndResolvesFolders() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SolutionistTrackerProvider);

        // commit writes synchronously, so the values are stored before onCreate reads them.
        app.getSharedPreferences("Solutionist", Context.MODE_PRIVATE).edit()
                .putString("DEVICE_SLEEP", "10").putInt("LANGUAGE", 3).putBoolean("AUTO_UPDATE", false).commit();
        app.onCreate();

        assertEquals("10", LitePreference.getString(app, "DEVICE_SLEEP", null));
        assertEquals(3, LitePreference.getInt(app, "LANGUAGE", -1));
        assertFalse(LitePreference.getBoolean(app, "AUTO_UPDATE", true));
        // After the move, the old preference file must hold no keys at all.
        assertTrue(app.getSharedPreferences("Solutionist", Context.MODE_PRIVATE).getAll().isEmpty());
        // A key that was never written comes back as the given default, here null.
        assertNull(LitePreference.getString(app, "NOT_THERE", null));

        File root = new File(Define.ROOT_DIR());
        assertTrue(root.isDirectory());
        // The user image folder must sit directly under the root folder.
        assertTrue(new File(Define.USER_IMAGE_DIR()).getParentFile().equals(root));
        assertTrue(new File(Define.TEMP_DIR()).isDirectory());
    }
}
