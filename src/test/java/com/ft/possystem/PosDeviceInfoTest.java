/*
 * Checks the read-only device information of PosDevice under Robolectric. Identity comes from
 * system properties and Build fields, hardware parts from files under /dev, storage, memory and
 * battery from fake services and shadow managers, display values from a screen fixed by
 * qualifiers, and per-object values from hand-built WifiInfo and PackageInfo objects. Each fact is
 * planted first and then read back. Several tests also check the empty or zero answer given before
 * anything is planted.
 */
package com.ft.possystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.StorageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.storage.IStorageManager;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.telephony.TelephonyManager;

import com.ft.possystem.device.PosDevice;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PosDeviceInfoTest {
    @Rule
    public TerminalFiles files = new TerminalFiles();
    private final Application app = RuntimeEnvironment.getApplication();
    private RecordingService storage;
    private RecordingService wifi;
    private PosDevice device;

    @Before
    public void setUp() {
        // The fake mount service answers getVolumes and the fake wifi service answers
        // getFactoryMacAddresses from the answers map.
        storage = RecordingService.register("mount", IStorageManager.class);
        wifi = RecordingService.register("wifi", IWifiManager.class);
        PosSystemManager.mPosSystemManager = null;
        device = PosSystemManager.getInstance(app).getPosDevice();
    }

    @Test
    public void identityAndVersions() {
        // The build number joins Build.DISPLAY, the customer, the count padded to three digits and
        // the build type with underscores, so a count of 7 here becomes _ft_007_user.
        ShadowSystemProperties.override("ro.ft.count", "7");
        ShadowSystemProperties.override("ro.ft.customer", "ft");
        ShadowSystemProperties.override("ro.build.type", "user");
        ShadowSystemProperties.override("ro.build.product", "t1");
        ShadowSystemProperties.override("gsm.version.baseband", "MOLY.1");
        ShadowBuild.setSerial("SN0001");
        ShadowBuild.setVersionSecurityPatch("2024-05-05");
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(1, "861234567890123");
        wifi.answers.put("getFactoryMacAddresses", new String[] {"00:11:22:33:44:55"});
        PackageInfo module = new PackageInfo();
        module.packageName = "com.android.modulemetadata";
        module.versionName = "350000";
        // Read before the module package is installed, so an absent package must give an empty
        // string.
        assertEquals("", PosDevice.getMainlineModuleVersion());
        shadowOf(app.getPackageManager()).installPackage(module);
        ShadowSystemProperties.override("device_state", "normal");
        ShadowBuild.setModel("T1");
        assertEquals("normal", device.getDeviceState());
        assertEquals("2.2.0", device.getSdkVersion());
        assertEquals(Build.DISPLAY, device.getOsVersion());
        assertEquals(Build.DISPLAY + "_ft_007_user", device.getBuildNumber());
        assertEquals("T1", device.getModelName());
        // The platform comes from ro.build.product (lower-case t1), while the model name comes
        // from Build.MODEL (T1).
        assertEquals("t1", device.getDevicePlatform());
        assertEquals("SN0001", device.getSerialNumber());
        assertEquals("00:11:22:33:44:55", device.getMacAddress());
        assertEquals("861234567890123", device.getDeviceImei(1));
        assertEquals("MOLY.1", PosDevice.getBasebandVersion());
        // The patch-level string set on Build is returned reformatted with a month name, not as it
        // was set.
        assertEquals("May 5, 2024", PosDevice.getSecurityPatch());
        assertEquals("350000", PosDevice.getMainlineModuleVersion());
        assertEquals("none", PosDevice.getSystemProperty("ro.ft.none", "none"));
    }

    @Test
    public void hardwareFromTheTerminalsFiles() throws Exception {
        // Before /dev/device_info and /dev/thermal_printer_status exist, the LCD name is empty and
        // the printer status is 0.
        assertEquals("", device.getDeviceLcdInfo());
        assertEquals(0, device.getThermalPrinterStatus());
        // Each line of device_info reads KEY: value, and each getter returns the text after the
        // colon and space for its key.
        files.write("/dev/device_info", "LCD: ili9881c\nTP: gt911\nFRONT_CAMERA: gc030a\nREAR_CAMERA: ov8856\n".getBytes());
        files.write("/dev/thermal_printer_status", new byte[] {1});
        assertEquals("ili9881c", device.getDeviceLcdInfo());
        assertEquals("gt911", device.getDeviceTpInfo());
        assertEquals("gc030a", device.getDeviceFrontCameraInfo());
        assertEquals("ov8856", device.getDeviceRearCameraInfo());
        assertEquals(1, device.getThermalPrinterStatus());
        boolean cpufreq = new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq").exists();
        // The CPU rate depends on the host: without a cpufreq file it falls back to N/A, otherwise
        // it is a whole number followed by MHz.
        assertTrue(device.getCPURate().matches(cpufreq ? "\\d+ MHz" : "N/A"));
        assertTrue(device.getCPUMaxRate().matches("\\d+"));
    }

    @Test
    public void storageSumsTheMountedVolumes() {
        VolumeInfo internal = new VolumeInfo("private", VolumeInfo.TYPE_PRIVATE, null, null);
        internal.state = VolumeInfo.STATE_MOUNTED;
        // The SD card is the mounted public volume. It is pointed at /tmp, so its free space is
        // real host disk space bounded by the total size of /tmp.
        VolumeInfo sd = new VolumeInfo("public:179,1", VolumeInfo.TYPE_PUBLIC, null, null);
        sd.state = VolumeInfo.STATE_MOUNTED;
        sd.path = "/tmp";
        storage.answers.put("getVolumes", new VolumeInfo[] {internal, sd});
        shadowOf(app.getSystemService(StorageStatsManager.class))
                .setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 8000000000L, 32000000000L);
        // Totals come from StorageStatsManager for the default UUID: 32e9 bytes total and 8e9 free
        // give 24e9 used, which is 75 percent.
        assertEquals(32000000000L, device.getRomTotalSize());
        assertEquals(8000000000L, device.getRomAvailableSize());
        assertEquals(75.0, device.getStorageUsePercenTile(), 0.001);
        long sdFree = device.getDeviceSdAvailableSize();
        assertTrue(sdFree > 0 && sdFree <= new File("/tmp").getTotalSpace());
    }

    @Test
    public void memoryFromProcMeminfoAndActivityManager() throws Exception {
        String meminfo = device.getMeminfo();
        assertTrue(meminfo.startsWith("MemTotal:"));
        // The meminfo text keeps every line of /proc/meminfo.
        assertEquals(Files.readAllLines(Paths.get("/proc/meminfo")).size(), meminfo.split("\n").length);
        // The first number in /proc/meminfo is MemTotal in kB, and times 1024 it must equal the
        // byte total. An availMem of a quarter of that total makes the use 75 percent.
        long total = Long.parseLong(meminfo.split("\\s+")[1]) * 1024;
        assertEquals(total, device.getMemoryTotalSize());
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = total / 4;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        assertEquals(total / 4, device.getMemoryAvailableSize());
        assertEquals(75.0, device.getMemoryUsePercenTile(), 0.001);
    }

    @Test
    public void battery() {
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        assertEquals(80, device.getBatteryLevel());
        assertTrue(device.getBatteryCapacity() > 0);
        boolean voltage = new File("/sys/class/power_supply/battery/voltage_now").exists();
        // Voltage is checked to be 0 only when the host has no voltage_now file.
        assertTrue(voltage || device.getBatteryVoltage() == 0);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void display() {
        // The xhdpi qualifier gives density 2.0 and 320 dpi at 720 by 1280 pixels. The diagonal is
        // sqrt(720^2 + 1280^2), about 1468.6 pixels, and divided by 320 that is 4.589 inches. The
        // resolution string puts the height first.
        assertEquals(2.0, device.getWindowDensity(), 0.001);
        assertEquals("320 dpi", device.getWindowDensityDpi());
        assertEquals(4.589, device.getWindowScreenSize(), 0.001);
        assertEquals("320 ppi", device.getWindowScaledDensity());
        assertEquals("1280 x 720", PosDevice.getWindowScreenResolution());
    }

    @Test
    public void wifiDetails() throws Exception {
        WifiInfo info = new WifiInfo.Builder().setSsid("Shop".getBytes()).setRssi(-55).build();
        info.setLinkSpeed(72);
        info.setInetAddress(InetAddress.getByName("192.168.1.20"));
        assertEquals("192.168.1.20", device.getIpv4Address(info));
        assertEquals("Shop", device.getWifiSSID(info));
        assertEquals(-55, device.getWifiSignalStrength(info));
        assertEquals(72, device.getWifiLinkSpeed(info));
        assertEquals("0.0.0.0", device.getIpv4Address(null));
        assertEquals("", device.getWifiSSID(null));
    }

    @Test
    public void applicationDetails() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.shop";
        info.versionName = "1.2";
        // The version code has 5 in its high 32 bits, so the getter must return the full 64-bit
        // value.
        info.setLongVersionCode((5L << 32) | 3);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.nonLocalizedLabel = "Shop";
        assertEquals("com.example.shop", device.getApplicationPackageName(info));
        assertEquals("Shop", device.getApplicationName(info));
        assertEquals("1.2", device.getApplicationVersionName(info));
        assertEquals((5L << 32) | 3, device.getApplicationVersionCode(info));
        // A null PackageInfo yields an empty name and a zero version code.
        assertEquals("", device.getApplicationName(null));
        assertEquals(0, device.getApplicationVersionCode(null));
    }
}
