/*
 * Checks PosApplication, reached through PosSystemManager, against Robolectric's package manager
 * and activity manager and two recording fakes for the notification and device-policy services.
 * Each test installs com.example.shop, drives one package control and then asserts on what it
 * changed: the enabled state, a Settings.Secure string, a started activity, a written file, or the
 * "method[args]" strings the fakes recorded.
 */
package com.ft.possystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.INotificationManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.admin.IDevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.ft.possystem.application.PosApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PosApplicationTest {
    private static final String SHOP = "com.example.shop";
    @Rule
    public TerminalFiles files = new TerminalFiles();
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();
    private RecordingService notifications;
    private RecordingService policy;
    private PosApplication posApplication;

    @Before
    public void setUp() {
        // Answers for fake service calls are keyed by method name in answers, and every call is
        // logged in calls.
        notifications = RecordingService.register("notification", INotificationManager.class);
        policy = RecordingService.register("device_policy", IDevicePolicyManager.class);
        PackageInfo shop = new PackageInfo();
        shop.packageName = SHOP;
        shadowOf(pm).installPackage(shop);
        // Clearing the cached instance makes getInstance build a fresh one for each test, after
        // the fakes above are in place.
        PosSystemManager.mPosSystemManager = null;
        posApplication = PosSystemManager.getInstance(app).getPosApplication();
    }

    @Test
    public void signatureKeyReplacesTheCertificate() throws Exception {
        files.track("/system/oem/second.x509.pem");
        Files.createDirectories(Paths.get("/system/oem"));
        // An empty key is refused. A two-byte key must land byte for byte in the certificate file,
        // whose directory is created first so that the write can succeed.
        assertFalse(posApplication.setApplicationSignatureKey(new byte[0]));
        assertTrue(posApplication.setApplicationSignatureKey(new byte[] {1, 2}));
        assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(Paths.get("/system/oem/second.x509.pem")));
    }

    @Test
    public void notificationsSwitchForAPackageAndItsDefaultChannel() throws Exception {
        NotificationChannel channel = new NotificationChannel("miscellaneous", "Default", NotificationManager.IMPORTANCE_HIGH);
        // With only the default channel answering, disabling the package also sets that channel to
        // IMPORTANCE_NONE and pushes it back with the package's uid. The package-wide switch must
        // be the last call made.
        notifications.answers.put("onlyHasDefaultChannel", true);
        notifications.answers.put("getNotificationChannelForPackage", channel);
        assertTrue(posApplication.setNotificationsEnabledForPackage(SHOP, false));
        assertEquals(NotificationManager.IMPORTANCE_NONE, channel.getImportance());
        assertTrue(notifications.calls.contains("updateNotificationChannelForPackage[" + SHOP + ", " + pm.getPackageUid(SHOP, 0) + ", " + channel + "]"));
        assertTrue(notifications.calls.get(notifications.calls.size() - 1).startsWith("setNotificationsEnabledForPackage[" + SHOP));
    }

    @Test
    public void notificationsForAListStopAtTheFirstUnknownPackage() {
        assertFalse(posApplication.setNotificationsEnabledForPackage("", true));
        assertFalse(posApplication.setNotificationsEnabledForAllPackages(Collections.emptyList(), true));
        // The unknown name comes first and the call list stays empty, so no package in the list is
        // switched when one is unknown. The duplicate list below yields two switch calls, one per
        // entry.
        assertFalse(posApplication.setNotificationsEnabledForAllPackages(Arrays.asList("com.example.none", SHOP), true));
        assertTrue(notifications.calls.isEmpty());
        assertTrue(posApplication.setNotificationsEnabledForAllPackages(Arrays.asList(SHOP, SHOP), true));
        assertEquals(2, notifications.calls.stream().filter(c -> c.startsWith("setNotificationsEnabled")).count());
    }

    @Test
    public void hideAndDisableSetTheEnabledState() {
        assertTrue(posApplication.hideApplication(SHOP, true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getApplicationEnabledSetting(SHOP));
        // Unhiding returns the package to ENABLED, while re-enabling through disableApplication
        // returns it to DEFAULT, so the two switches are not interchangeable.
        posApplication.hideApplication(SHOP, false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getApplicationEnabledSetting(SHOP));
        posApplication.disableApplication(SHOP, true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getApplicationEnabledSetting(SHOP));
        posApplication.disableApplication(SHOP, false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getApplicationEnabledSetting(SHOP));
        assertFalse(posApplication.hideApplication("", true));
    }

    @Test
    public void forbiddenUninstallKeepsACommaListOfDistinctNames() {
        // The list is seeded with empty entries. After adding the shop and removing a, the split
        // list must equal the set {b, com.example.shop}, which shows that no blank names are left.
        Settings.Secure.putString(app.getContentResolver(), "forbidden_uninstall_pkg_list", ",a,,b");
        assertTrue(posApplication.forbiddenUninstallApplication(SHOP, true));
        assertTrue(posApplication.forbiddenUninstallApplication(SHOP, true));
        assertTrue(posApplication.forbiddenUninstallApplication("a", false));
        assertEquals(new HashSet<>(Arrays.asList("b", SHOP)), new HashSet<>(Arrays.asList(
                Settings.Secure.getString(app.getContentResolver(), "forbidden_uninstall_pkg_list").split(","))));
        assertFalse(posApplication.forbiddenUninstallApplication("", true));
    }

    @Test
    public void kioskModeLaunchesTheAppBeforePinningIt() {
        // Robolectric answers ActivityTaskManager with a fresh proxy, so the pinning can't be seen.
        ComponentName main = new ComponentName(SHOP, SHOP + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        shadowOf(pm).addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        // Only the launcher activity added above can be started. An unknown package starts
        // nothing, and turning kiosk mode off starts nothing either.
        posApplication.setApplicationInKioskMode("com.example.none", true);
        assertNull(shadowOf(app).getNextStartedActivity());
        posApplication.setApplicationInKioskMode(SHOP, true);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        posApplication.setApplicationInKioskMode(SHOP, false);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forceStopAndClearData() {
        posApplication.forceStopApplication(SHOP);
        assertTrue(shadowOf(app.getSystemService(ActivityManager.class)).isPackageForceStopped(SHOP));
        // Empty and unknown names are refused, and only an installed package clears successfully.
        assertFalse(posApplication.clearApplicationData(app, ""));
        assertFalse(posApplication.clearApplicationData(app, "com.example.none"));
        assertTrue(posApplication.clearApplicationData(app, SHOP));
    }

    @Test
    public void setActiveAdminReachesThePolicyService() {
        ComponentName admin = new ComponentName(SHOP, SHOP + ".Admin");
        assertTrue(posApplication.setActiveAdmin(admin));
        // The last policy call must be setActiveAdmin for this component with false as its second
        // argument. If it fails, the message prints every recorded call.
        assertTrue(policy.calls.toString(), policy.calls.get(policy.calls.size() - 1).startsWith("setActiveAdmin[" + admin + ", false"));
    }
}
