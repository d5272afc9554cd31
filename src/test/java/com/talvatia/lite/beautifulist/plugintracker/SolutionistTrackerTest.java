package com.talvatia.lite.beautifulist.plugintracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.samsung.android.sdk.shealth.tracker.TrackerHost;
import com.samsung.android.sdk.shealth.tracker.TrackerTile;
import com.samsung.android.sdk.shealth.tracker.TrackerTileManager;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.beautifulist.plugintracker.service.SolutionistTrackerService;
import com.talvatia.lite.db.DBHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The health-tracker plug-in, run by the stand-in host: the tile and its NEXT button. */
@RunWith(RobolectricTestRunner.class)
public class SolutionistTrackerTest {
    private static final String TILE = "solutionist_tile";

    @Test
    public void tileShowsTheLastDiagnosisAndTheServiceMovesItOn() throws Exception {
        TrackerHost host = hostWith(true, "[{DisplayName:Hydration,Name:Hydration,Result:52},"
                + "{DisplayName:Sebum,Name:Sebum_T,Result:40}]");
        host.show();
        assertEquals("START", tile().getButtonText());
        assertEquals(SolutionistTrackerService.class.getName(), tile().getButtonIntent().getComponent().getClassName());

        pressNext(host);
        assertEquals(R.string.shealth_moisture, tile().getTitle());
        assertEquals("52", tile().getContentValue());
        pressNext(host);
        assertEquals(R.string.shealth_sebumt, tile().getTitle());
        assertEquals("40", tile().getContentValue());
        pressNext(host); // past the last result, back to the first
        assertEquals("52", tile().getContentValue());

        // A button intent without the stored key moves nothing.
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(SolutionistTrackerService.class, new Intent(app, SolutionistTrackerService.class))
                .create().startCommand(0, 1);
        assertEquals("52", tile().getContentValue());
    }

    @Test
    public void hairLossTileNamesItsClass() throws Exception {
        TrackerHost host = hostWith(false, "[{DisplayName:HairLoss,Name:HairLoss,Result:5014},"
                + "{DisplayName:HairLoss,Name:HairLoss,Result:100}]");
        String label = RuntimeEnvironment.getApplication().getString(R.string.Class);
        pressNext(host);
        assertEquals(label + " Ⅰ", tile().getContentValue()); // woman's type, class I
        pressNext(host);
        assertEquals(label + " Ⅶ", tile().getContentValue());
    }

    /** Saves the results as Ann Lee's last skin or hair diagnosis; the stand-in host then requests the tile. */
    private static TrackerHost hostWith(boolean skin, String results) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int user = (int) DBHelper.addUser(app, "", "Ann", "Lee", "Ann Lee", 31, 1, "", "", 0, "", 0, "2026-01-05 10:00:00");
        if (skin) DBHelper.addSkinDiagnosis(app, user, new JSONArray(results));
        else DBHelper.addHair2Diagnosis(app, user, new JSONArray(results));
        TrackerHost host = new TrackerHost(app, SolutionistTracker.class.getName(), "provider");
        host.requestTile(TILE);
        return host;
    }

    private static TrackerTile tile() {
        return TrackerTileManager.getPostedTiles().get(TILE);
    }

    /** Presses the tile's button and runs the service it starts, as the system would. */
    private static void pressNext(TrackerHost host) {
        host.pressButton(TILE);
        Application app = RuntimeEnvironment.getApplication();
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        // The health app, another package, starts it: the service must be exported.
        assertTrue(app.getPackageManager().resolveService(started, 0).serviceInfo.exported);
        Robolectric.buildService(SolutionistTrackerService.class, started).create().startCommand(0, 1);
        host.show();
    }
}
