/*
 * Checks the PosSystemManager singleton and its application installer. Each test clears the static
 * instance first, so parts built in one test don't carry into the next. Install and uninstall
 * results arrive asynchronously. The tests drive them by idling Robolectric's main looper and by
 * sending the status Intent the platform would send. They then read what the callback stored in
 * the fields.
 */
package com.ft.possystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import com.ft.possystem.application.PosApplication;
import com.ft.possystem.utils.InstallUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PosSystemManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PosApplication posApplication;
    /**
     * Boxed, so it stays null until a callback runs; if none runs, unboxing in assertTrue or
     * assertFalse throws and the test fails.
     */
    private Boolean success;
    private String message;

    @Before
    public void setUp() {
        PosSystemManager.mPosSystemManager = null;
        posApplication = PosSystemManager.getInstance(app).getPosApplication();
    }

    @Test
    public void handsOutEachPartOnceWithTheLatestContext() {
        PosSystemManager manager = PosSystemManager.getInstance(app);
        Context later = app.getBaseContext();
        // A second getInstance with another context returns the same manager and parts, but the
        // parts now hold the newer context, as the OTA part's mContext shows.
        assertSame(manager, PosSystemManager.getInstance(later));
        assertSame(posApplication, manager.getPosApplication());
        assertSame(manager.getPosDevice(), manager.getPosDevice());
        assertSame(manager.getPosLog(), manager.getPosLog());
        assertSame(manager.getPosOtaUpdate(), manager.getPosOtaUpdate());
        assertSame(later, manager.getPosOtaUpdate().mContext);
    }

    @Test
    public void installReportsThePlatformStatusAndMessage() throws Exception {
        File apk = File.createTempFile("app", ".apk");
        // The file gets only a zip header, the format an APK uses, which is enough for a session
        // to be created.
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
        List<Integer> finished = new ArrayList<>();
        // The session callback shows that installApplication created and committed a platform
        // install session; only onFinished is recorded.
        app.getPackageManager().getPackageInstaller().registerSessionCallback(new PackageInstaller.SessionCallback() {
            @Override public void onCreated(int sessionId) { }
            @Override public void onBadgingChanged(int sessionId) { }
            @Override public void onActiveChanged(int sessionId, boolean active) { }
            @Override public void onProgressChanged(int sessionId, float progress) { }
            @Override public void onFinished(int sessionId, boolean ok) { finished.add(sessionId); }
        });
        posApplication.installApplication(apk.getPath(), (ok, msg) -> { success = ok; message = msg; });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finished.size());
        // Sends the result the platform would deliver to the receiver; it passes the status and
        // message on to the install callback.
        app.sendBroadcast(new Intent(app, InstallUtils.InstallResultReceiver.class)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_SUCCEEDED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(success);
        assertEquals("INSTALL_SUCCEEDED", message);
        apk.delete();
    }

    @Test
    public void installOfAnUnreadableFileFailsAtOnce() {
        posApplication.installApplication("/no/such.apk", (ok, msg) -> { success = ok; message = msg; });
        // No looper idling is needed: an unreadable file makes installApplication call back with
        // false before it returns.
        assertFalse(success);
    }

    @Test
    public void uninstallReportsThePlatformStatus() throws Exception {
        posApplication.unInstallApplication("com.example.app", ok -> success = ok);
        // The shadow keeps the IntentSender the uninstall passed for this package, and sending it
        // a success status plays the platform's answer.
        shadowOf(app.getPackageManager().getPackageInstaller())
                .getLastUninstalledStatusReceiver("com.example.app")
                .sendIntent(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS,
                        PackageInstaller.STATUS_SUCCESS), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(success);
    }
}
