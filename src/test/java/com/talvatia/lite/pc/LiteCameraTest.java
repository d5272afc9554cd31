package com.talvatia.lite.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talvatia.lite.AppRunner;
import com.talvatia.lite.StandIns;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CameraListener;
import com.talvatia.lite.utils.LitePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppRunner.TABLET)
public class LiteCameraTest {
    private Process mDevice;

    @Before
    public void startDevice() throws Exception {
        stopCamera();
        mDevice = StandIns.device();
        AppRunner.joinDeviceWifi();
    }

    @After
    public void stopDevice() {
        stopCamera();
        mDevice.destroy();
    }

    /** Drops the camera, which an earlier test's screens may have left bound to that test's WiFi. */
    private static void stopCamera() {
        CameraData cd = CameraData.getInstance();
        if (cd.getCameraInstance() != null) cd.getCameraInstance().clear();
        cd.setCameraInstance(null);
    }

    @Test
    public void deviceConnectsAndTakesAShot() throws Exception {
        Activity home = AppRunner.start();
        assertTrue(AppRunner.waitFor(() -> !LitePreference.getDeviceInfoList(home).isEmpty()));
        assertEquals(CONNECTION_STATE.CONNECTION_STATE_WIFI, LiteCamera.getConnectionState());
        assertEquals("1.0.0", CameraData.getInstance().getCameraVersion());
        assertEquals("A1DLBDFAE000010", LitePreference.getCurrentDevice(home).getOrgSerialNumber());

        AtomicReference<byte[]> shot = new AtomicReference<>();
        CameraData.getInstance().setCameraListener(new CameraListener() {
            @Override public boolean onPreview(byte[] data) { return false; }
            @Override public boolean onShot(byte[] data) { shot.set(data); return true; }
            @Override public boolean onMessageReceived(String message) { return false; }
            @Override public boolean onPreviewReady() { return false; }
            @Override public boolean onPreviewFailed() { return false; }
        });
        CameraData.getInstance().getCameraInstance().takeShot(false);
        assertTrue(AppRunner.waitFor(() -> shot.get() != null));
        Bitmap bitmap = BitmapFactory.decodeByteArray(shot.get(), 0, shot.get().length);
        assertEquals(640, bitmap.getWidth());
        assertEquals(480, bitmap.getHeight());
    }
}
