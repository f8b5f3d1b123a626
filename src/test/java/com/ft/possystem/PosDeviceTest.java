/*
 * Checks the settings and actions of PosDevice under Robolectric. Each test drives one control and
 * then reads the effect where it lands: files under /sdcard, /data and /dev and the properties
 * file, Settings.System and Settings.Secure, shadow managers, broadcasts sent by the application,
 * or calls recorded by a fake mount, alarm or connectivity service. A test that needs a fake
 * service other than the mount one registers it and then rebuilds the PosSystemManager instance,
 * so the device is created after the fake exists. Bad inputs are checked both for a false or zero
 * result and for the side effect not happening.
 */
package com.ft.possystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.IAlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.IConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.os.storage.IStorageEventListener;
import android.os.storage.IStorageManager;
import android.os.storage.VolumeInfo;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;


import com.ft.possystem.device.LocationCallBack;
import com.ft.possystem.device.PosDevice;
import com.ft.possystem.utils.TopwisePropUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PosDeviceTest {
    @Rule
    public TerminalFiles files = new TerminalFiles();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private RecordingService storage;
    private PosDevice device;

    @Before
    public void setUp() {
        // Registered before the cached instance is cleared and rebuilt, the same order that
        // timeIsReadAndSetInUtc and mobileDataAndSim follow for their own fakes.
        storage = RecordingService.register("mount", IStorageManager.class);
        PosSystemManager.mPosSystemManager = null;
        device = PosSystemManager.getInstance(app).getPosDevice();
    }

    @Test
    public void bootLogoGoesThroughSplashAndAnimationIsCopied() throws Exception {
        Files.createDirectories(files.track("/sdcard/logo.raw").getParent());
        // An empty logo is refused. A non-empty logo must be accepted once the /sdcard directory
        // exists.
        assertFalse(device.setDeviceLogo(new byte[0]));
        assertTrue(device.setDeviceLogo(new byte[] {1, 2, 3}));
        Files.createDirectories(files.track("/data/system/bootanimation.zip").getParent());
        Path zip = files.write("/tmp/possystem_test/bootanimation.zip", new byte[] {'P', 'K'});
        // A missing source zip fails. The real one is copied byte for byte to /data/system and
        // left writable by others.
        assertFalse(device.setDeviceAnimation("/tmp/possystem_test/none.zip"));
        assertTrue(device.setDeviceAnimation(zip.toString()));
        Path copy = Paths.get("/data/system/bootanimation.zip");
        assertArrayEquals(new byte[] {'P', 'K'}, Files.readAllBytes(copy));
        assertTrue(Files.getPosixFilePermissions(copy).contains(PosixFilePermission.OTHERS_WRITE));
    }

    @Test
    public void defaultLauncherReplacesEveryHomePreference() {
        PackageManager pm = app.getPackageManager();
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName old = new ComponentName("com.example.old", "com.example.old.Home");
        ComponentName shop = new ComponentName("com.example.shop", "com.example.shop.Home");
        for (ComponentName cn : new ComponentName[] {old, shop}) {
            shadowOf(pm).addActivityIfNotPresent(cn);
            shadowOf(pm).addIntentFilterForActivity(cn, home);
        }
        // The old home activity is the starting preference. After the call, the preferred list
        // must hold only the shop, and a component that isn't installed is refused.
        pm.addPreferredActivity(home, 0, new ComponentName[] {old, shop}, old);
        assertFalse(device.setDefaultLauncher("com.example.none", "com.example.none.Home"));
        assertTrue(device.setDefaultLauncher("com.example.shop", "com.example.shop.Home"));
        List<ComponentName> preferred = new ArrayList<>();
        pm.getPreferredActivities(new ArrayList<>(), preferred, null);
        assertEquals(List.of(shop), preferred);
    }

    @Test
    public void gpsInformationTakesTheCachedFixOrWaitsForOne() {
        LocationManager lm = app.getSystemService(LocationManager.class);
        List<Double> fix = new ArrayList<>();
        LocationCallBack callBack = new LocationCallBack() {
            public void onSuccess(double longitude, double latitude) { fix.add(longitude); fix.add(latitude); }
            public void onFail(String info) { }
        };
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, no location listener is registered at all.
        device.getGpsInformation(callBack);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        device.getGpsInformation(callBack);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLongitude(113.9);
        location.setLatitude(22.5);
        // With only the network provider on, the call waits for a fix. The simulated fix reaches
        // the callback once the main looper runs, and the listener is removed after it has
        // reported.
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(113.9, 22.5), fix);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // A cached GPS fix is answered at once, with no looper run, and adds a second longitude
        // and latitude pair. Location mode is left at high accuracy.
        device.getGpsInformation(callBack);
        assertEquals(4, fix.size());
        assertEquals(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY, Settings.Secure.getInt(resolver, Settings.Secure.LOCATION_MODE, 0));
    }

    @Test
    public void peripheralSwitches() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The switch returns 1 here, and Bluetooth must end up off and read back as disabled.
        assertEquals(1, device.setBluetoothDisabled(true));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(device.getBluetoothDisabled());
        files.write("/dev/otg_disable", new byte[] {0});
        assertEquals(1, device.setOTGDisabled(true));
        // Disabling OTG writes the byte 1 into /dev/otg_disable, and the getter then reports it as
        // disabled.
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(Paths.get("/dev/otg_disable")));
        assertTrue(device.getOTGDisabled());
        // The microSD switch returns 0, and its getter still reports it as not disabled.
        assertEquals(0, device.setMicroSDDisabled(true));
        assertFalse(device.getMicroSDDisabled());
    }

    @Test
    public void disableOtguUnmountsTheReaderAndKeepsItOut() throws Exception {
        device.disableOTGU(true);
        // Disabling unmounts volume public:8,1 and registers a storage listener. The listener is
        // taken from the first argument of the recorded registerListener call.
        assertEquals("unmount[public:8,1]", storage.calls.get(storage.calls.size() - 1));
        IStorageEventListener listener = (IStorageEventListener) storage.args.get(storage.calls.indexOf(
                storage.calls.stream().filter(c -> c.startsWith("registerListener")).findFirst().get()))[0];
        storage.calls.clear();
        // When that volume changes state to mounted and the main looper runs, exactly one more
        // unmount follows, so the volume is kept out while disabled. Enabling ends with a mount.
        listener.onVolumeStateChanged(new VolumeInfo("public:8,1", VolumeInfo.TYPE_PUBLIC, null, null),
                VolumeInfo.STATE_CHECKING, VolumeInfo.STATE_MOUNTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("unmount[public:8,1]"), storage.calls);
        device.disableOTGU(false);
        assertEquals("mount[public:8,1]", storage.calls.get(storage.calls.size() - 1));
    }

    @Test
    public void systemSwitchesKeepTheirSettings() {
        assertFalse(device.getPowerKeyDisabled());
        // A power timeout of 0 reads back as the power key being disabled. A timeout of 30 is
        // stored under disable_power_key, and disabling the key writes 0 to enable_power_key.
        assertEquals(1, device.setPowerTimeout(0));
        assertTrue(device.getPowerKeyDisabled());
        device.setPowerTimeout(30);
        assertEquals(30, Settings.System.getInt(resolver, "disable_power_key", 0));
        device.setPowerKeyDisabled(true);
        assertEquals(0, Settings.System.getInt(resolver, "enable_power_key", -1));
        assertFalse(device.getWifiDisabled());
        device.setWifiDisabled(true);
        assertTrue(device.getWifiDisabled());
        device.setNavBarDisabled(0x00600000);
        assertEquals(0x00600000, device.getNavBarDisabled());
        assertFalse(device.getAdbEnabled());
        device.setAdbEnabled(true);
        assertTrue(device.getAdbEnabled());
        device.setScreenTimeout(30);
        // The screen timeout is given in seconds and stored in milliseconds, so 30 becomes 30000.
        assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        device.setOpenCITPwd("1234");
        assertEquals("1234", Settings.System.getString(resolver, "set_open_cit_pwd"));
    }

    private Intent lastBroadcast() {
        // Returns the newest broadcast the application sent, which is used to check what the
        // preceding call broadcast.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void timeIsReadAndSetInUtc() {
        RecordingService alarm = RecordingService.register("alarm", IAlarmManager.class);
        // Cleared again after registering the alarm fake, so the rebuilt device sends setTime to
        // it.
        PosSystemManager.mPosSystemManager = null;
        device = PosSystemManager.getInstance(app).getPosDevice();
        assertEquals("1970-01-01T00:00:00.000Z", PosDevice.getDateTime(0));
        assertTrue(PosDevice.getUpdateTime().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
        assertTrue(device.getSystemCurrentTime().endsWith("Z"));
        // Both forms parse as UTC and the half second is dropped, so each records the same
        // whole-second setTime value.
        assertEquals(1, device.setSystemCurrentTime("2024-05-01T10:20:30.500Z"));
        assertEquals(1, device.setSystemCurrentTime("2024-05-01T10:20:30Z"));
        assertEquals(List.of("setTime[1714558830000]", "setTime[1714558830000]"), alarm.calls);
        // This instant and a string without the T and Z are both rejected with 0, and the alarm
        // fake still holds only the two earlier calls.
        assertEquals(0, device.setSystemCurrentTime("2038-01-19T03:14:08Z"));
        assertEquals(0, device.setSystemCurrentTime("2024-05-01 10:20:30"));
        assertEquals(2, alarm.calls.size());
    }

    @Test
    public void hourFormatAndTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        PosDevice.update24HourFormat(true);
        assertTrue(device.is24Hour());
        // Switching to 24-hour time broadcasts the choice as 1 in EXTRA_TIME_PREF_24_HOUR_FORMAT.
        assertEquals(1, lastBroadcast().getIntExtra(Intent.EXTRA_TIME_PREF_24_HOUR_FORMAT, -1));
        PosDevice.update24HourFormat(false);
        assertFalse(device.is24Hour());
        // The default time zone is shared across the whole process, so it is restored in finally
        // for later tests.
        try {
            device.setDeviceTimeZone("Asia/Shanghai");
            assertEquals("Asia/Shanghai", TimeZone.getDefault().getID());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void rebootAndShutdown() {
        assertTrue(device.rebootDevice());
        // Reboot passes no reason, and the shadow records that as the string null.
        assertEquals(List.of("null"), shadowOf(app.getSystemService(PowerManager.class)).getRebootReasons());
        assertTrue(device.showdownDevice());
    }

    @Test
    public void factoryResetWritesThePropertiesBeforeWiping() throws Exception {
        Path props = files.track(TopwisePropUtils.DEFAULT_SYSTEM_PROP_FILE_PATH);
        // Without the properties directory, the reset returns false and sends nothing. Once the
        // directory exists, the file holds both switches as off and the last broadcast is
        // ACTION_FACTORY_RESET for the android package.
        assertFalse(device.factoryReset());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        Files.createDirectories(props.getParent());
        assertTrue(device.factoryReset());
        TopwisePropUtils written = new TopwisePropUtils(props.toString());
        assertEquals("off", written.getDefaultSettingString("factory_test_mode_switch"));
        assertEquals("off", written.getDefaultSettingString("adb_enable"));
        assertEquals(Intent.ACTION_FACTORY_RESET, lastBroadcast().getAction());
        assertEquals("android", lastBroadcast().getPackage());
    }

    @Test
    public void statusBarMessageGoesToSystemUi() {
        device.pushNotificationsMsg("paper low");
        // The message travels as the msg extra of a broadcast aimed at the system UI package.
        assertEquals("com.android.systemui", lastBroadcast().getPackage());
        assertEquals("paper low", lastBroadcast().getStringExtra("msg"));
    }

    @Test
    public void mobileDataAndSim() {
        RecordingService connectivity = RecordingService.register("connectivity", IConnectivityManager.class);
        // The connectivity fake answers true to isNetworkSupported, and the device is rebuilt
        // after the fake is registered.
        connectivity.answers.put("isNetworkSupported", true);
        PosSystemManager.mPosSystemManager = null;
        device = PosSystemManager.getInstance(app).getPosDevice();
        TelephonyManager data = new TelephonyManager(app, 3);
        shadowOf(app.getSystemService(TelephonyManager.class)).setTelephonyManagerForSubscriptionId(3, data);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(3);
        // A subscription id of -1 selects the manager of the default data subscription, here 3.
        assertSame(data, device.getTelephonyManager(-1));
        // The SIM is marked ready before mobile data is switched. The two-argument form targets
        // subscription 3 directly.
        shadowOf(data).setSimState(TelephonyManager.SIM_STATE_READY);
        device.setMobileDataEnabled(true);
        assertTrue(device.isMobileDataEnabled());
        device.setMobileDataEnabled(3, false);
        assertFalse(device.isMobileDataEnabled());
        // Robolectric has no active subscription, so the default data SIM stays.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        device.setDefaultDataSim(0);
        assertEquals(3, SubscriptionManager.getDefaultDataSubscriptionId());
    }

    @Test
    public void locationSwitchHonoursTheUserRestriction() {
        assertTrue(device.setLocationEnabled(false));
        assertFalse(device.isLocationEnabled());
        // Turning location off first broadcasts MODE_CHANGING, with NEW_MODE set to
        // LOCATION_MODE_OFF.
        Intent changing = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.settings.location.MODE_CHANGING", changing.getAction());
        assertEquals(Settings.Secure.LOCATION_MODE_OFF, changing.getIntExtra("NEW_MODE", -1));
        assertTrue(device.setLocationEnabled(true));
        assertTrue(device.isLocationEnabled());
        shadowOf(app.getSystemService(UserManager.class)).setUserRestriction(UserHandle.of(0), UserManager.DISALLOW_SHARE_LOCATION, true);
        // With DISALLOW_SHARE_LOCATION set for user 0, the switch returns false and location stays
        // on.
        assertFalse(device.setLocationEnabled(false));
        assertTrue(device.isLocationEnabled());
    }
}
