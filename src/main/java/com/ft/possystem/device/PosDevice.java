/*
 * Wraps a Context to give a point-of-sale terminal device-level controls and readings. The
 * controls cover the boot logo and animation, wallpaper, default launcher, Bluetooth, OTG, SD,
 * Wi-Fi, power-key and nav-bar switches, system time and time zone, location, mobile data, reboot,
 * shutdown and factory reset. The readings cover storage, memory, CPU, battery, display, telephony
 * and version details. The constructor stores the context and package manager in static fields,
 * which the static helpers also read, so at least one instance must be built before they are
 * called. The constructor also registers a storage listener that unmounts a fixed public volume
 * again whenever a volume finishes mounting while disableOTGU last received true. Many readings
 * use reflection on hidden platform methods or read /proc, /sys and /dev files, and on failure
 * return a default such as 0, an empty string, null or "N/A" instead of throwing.
 */
package com.ft.possystem.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.app.usage.StorageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.os.storage.DiskInfo;
import android.os.storage.IStorageManager;
import android.os.storage.StorageEventListener;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.os.storage.VolumeRecord;
import android.provider.Settings;
import android.system.Os;
import android.system.StructUtsname;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.android.internal.os.PowerProfile;
import com.android.internal.util.ArrayUtils;
import com.ft.possystem.utils.FileUtils;
import com.ft.possystem.utils.ShellUtils;
import com.ft.possystem.utils.TopwisePropUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PosDevice {
    private static final String TAG = "PosDevice";
    private ShellUtils mShellUtils;
    private FileUtils mFileUtils;
    /**
     * Static so that the static helpers can reach it; each new instance overwrites it, so those
     * helpers use whichever context was passed in last.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;
    /**
     * Returned unchanged by getSdkVersion; it is a constant of this class, not a value read from
     * the device.
     */
    private static final String SDK_VERSION = "2.2.0";
    private TopwisePropUtils mTopwisePropUtils;
    /**
     * Directory that setDeviceAnimation copies the boot animation archive into, under the fixed
     * name bootanimation.zip.
     */
    private static String BOOTANIMATION_PATH = "/data/system/";
    private Handler mHandler = null;
    PowerManager.WakeLock wakeLock;

    public PosDevice(Context context) {
        // mContext and mPm are static, so from this call on every static method sees this context
        // and its package manager.
        mContext = context;
        mShellUtils = new ShellUtils(context);
        mFileUtils = FileUtils.getInstance();
        mTopwisePropUtils = new TopwisePropUtils(TopwisePropUtils.DEFAULT_SYSTEM_PROP_FILE_PATH);
        mPm = context.getPackageManager();

        mStorageManager = mContext.getSystemService(StorageManager.class);
        // Registering here means the listener reacts to volume changes from construction onward,
        // using whatever disableOTGU flag is set later.
        mStorageManager.registerListener(mListener);
    }

    // 自定义开机Logo
    public boolean setDeviceLogo(byte[] logoByte) {
        // Null or empty input returns false without touching any file. The bytes are written raw
        // to logo.raw on external storage, and then the "splash" command is run. Success is judged
        // only by the word "success" appearing in its standard output, so any other output gives
        // false; a null output throws inside the try and also ends in false.
        if (logoByte != null && logoByte.length > 0) {
            try {
                File file = new File("/sdcard/logo.raw");
                // try-with-resources closes the stream before the command runs, so the command
                // reads a fully written file.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(logoByte, 0, logoByte.length);
                    fos.flush();
                }
                ShellUtils.CommandResult result = mShellUtils.execCommand("splash", false);
                Log.i(TAG, "setDeviceLogo: 1=" + result.successMsg);
                Log.i(TAG, "setDeviceLogo: 2=" + result.errorMsg);
                if (result.successMsg.contains("success")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    //设置动画
    public boolean setDeviceAnimation(String zipPath) {
        // Returns false when the source zip is missing or the copy reports failure. On success the
        // copy is given mode 666, but that command's result is not checked, so true reflects only
        // the copy.
        File srcFile = new File(zipPath);
        File dstFile = new File(BOOTANIMATION_PATH, "bootanimation.zip");
        if (srcFile.exists()) {
            boolean flag = mFileUtils.nioTransferCopy(srcFile, dstFile);
            if (flag) {
                mShellUtils.execCommand("chmod 666 " + dstFile.getAbsolutePath(), false);
                return true;
            }
        }
        return false;
    }

    /**
     * 设置指定路径下的图片为壁纸
     *
     * @param path
     * @return
     */
    public boolean setDeviceWallpaper(String path) {
        // decodeFile returns null for a file that cannot be decoded as an image; that value goes
        // on to setBitmap unchanged, and only an IOException from setBitmap makes this method
        // return false.
        File file = new File(path);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
            try {
                wallpaperManager.setBitmap(bitmap);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * 设置默认Launcher
     *
     * @param packageName
     * @param className
     */
    public boolean setDefaultLauncher(String packageName, String className) {
        // Works in three passes: confirm that packageName offers a HOME activity, clear each
        // package that currently holds a preferred MAIN/HOME filter, then register the chosen
        // component as preferred for MAIN, HOME and DEFAULT. Only the package is checked up front;
        // className is compared later, and only to pick the match value.
        PackageManager pm = mContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        // Becomes true when any resolved HOME activity belongs to packageName; the loop still runs
        // to the end so that every candidate is logged.
        boolean homeActivityExists = false;
        if (list != null) {
            int size = list.size();
            for (int j = 0; j < size; j++) {
                ResolveInfo r = list.get(j);
                Log.d(TAG, "launcher activity" + j + " " + r.activityInfo.packageName);
                if (r.activityInfo.packageName.equals(packageName)) {
                    homeActivityExists = true;
                }
            }

        }
        if (!homeActivityExists) {
            return false;
        }
        ArrayList<IntentFilter> intentList = new ArrayList<>();
        ArrayList<ComponentName> cnList = new ArrayList<>();
        // getPreferredActivities fills the two lists in parallel, so index i of intentList pairs
        // with index i of cnList.
        pm.getPreferredActivities(intentList, cnList, null);
        IntentFilter dhIF = null;
        for (int i = 0; i < cnList.size(); i++) {
            dhIF = intentList.get(i);
            if (dhIF.hasAction(Intent.ACTION_MAIN) && dhIF.hasCategory(Intent.CATEGORY_HOME)) {
                Log.d(TAG, "remove defautl Launcher " + cnList.get(i).getPackageName());
                // clearPackagePreferredActivities drops every preferred entry of that package, not
                // only its HOME entry.
                pm.clearPackagePreferredActivities(cnList.get(i).getPackageName());
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        int N = list.size();
        ComponentName launcher = new ComponentName(packageName, className);
        // The set lists every HOME activity found by the first query, so the new preference is
        // recorded against all alternatives. For example, with three launchers installed, set
        // holds three components and launcher is one of them.
        ComponentName[] set = new ComponentName[N];
        int defaultMatch = 0;
        for (int i = 0; i < N; i++) {
            ResolveInfo r = list.get(i);
            set[i] = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
            if (launcher.getClassName().equals(r.activityInfo.name)) {
                // r.match is the match quality the resolver reported for the chosen class; if no
                // resolved activity has that class name, defaultMatch stays 0 when it is passed to
                // addPreferredActivity.
                defaultMatch = r.match;
            }
        }
        Log.d(TAG, "set defautl Launcher " + packageName);
        pm.addPreferredActivity(filter, defaultMatch, set, launcher);
        return true;
    }

    @SuppressLint("MissingPermission")
    public void getGpsInformation(LocationCallBack locationCallBack) {
        // A null callback is rejected before any setting is changed, so nothing is forced on when
        // there is nobody to report to.
        if (locationCallBack == null) {
            Log.e(TAG, "getGpsInformation: locationCallBack==null!");
            return;
        }
        // The secure location mode is forced to high accuracy before querying, which needs write
        // access to secure settings.
        Settings.Secure.putInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        CustomLocationListener locationListener = new CustomLocationListener(locationManager,locationCallBack);
        List<String> providers = locationManager.getProviders(true);
        String locationProvider;
        // GPS is preferred over the network provider; with neither enabled, the method logs and
        // returns without ever calling the callback.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            Log.i(TAG, "getGpsInformation: 没有可用的位置提供器!");
            return;
        }
        // A cached fix is delivered at once through the same listener, so the caller gets one
        // callback and no update request is registered.
        Location location = locationManager.getLastKnownLocation(locationProvider);
        if (location != null) {
            String locationStr = "维度：" + location.getLatitude() + "\n" + "经度：" + location.getLongitude();
            Log.i(TAG, "getGpsInformation: locationStr=" + locationStr);
            locationListener.onLocationChanged(location);
            return;
        }
        // Without a cached fix, updates are requested every 3000 ms or every 1 m of movement; the
        // listener holds locationManager and the callback and receives the later fixes.
        locationManager.requestLocationUpdates(locationProvider, 3000L, 1, locationListener);
    }

    private static final int DISABLE_NONE = 0x00000000;
    private static final int DISABLE_RECENT = 0x01000000;
    private static final int DISABLE_HOME = 0x00200000;
    private static final int DISABLE_BACK = 0x00400000;

    /**
     * 关闭蓝牙
     *
     * @return
     */
    public int setBluetoothDisabled(boolean isTrue) {
        // The setting is written first, so the request is recorded even when there is no adapter
        // and 0 is returned. Passing false never turns Bluetooth on; it only clears the flag and
        // returns 1.
        Settings.System.putInt(mContext.getContentResolver(), "disable_bluetooth_posapi", isTrue ? 1 : 0);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "--------------- 不支持蓝牙");
            return 0;
        }
        // Disabling happens only when the adapter is on and isTrue is set. For example, with the
        // adapter already off and isTrue true, nothing needs doing and the method falls through to
        // return 1.
        if (bluetoothAdapter.isEnabled() && isTrue) {
            boolean res = bluetoothAdapter.disable();
            if (res) {
                Log.d(TAG, "蓝牙关闭成功");
                return 1;
            } else {
                Log.e(TAG, "蓝牙关闭失败");
                return 0;
            }
        }
        return 1;
    }

    public boolean getBluetoothDisabled() {
        // Reports only the stored flag, not the adapter's real state; an unset key reads as 0,
        // which means not disabled.
        if (Settings.System.getInt(mContext.getContentResolver(), "disable_bluetooth_posapi", 0) == 1) {
            return true;
        } else {
            return false;
        }
    }

    // otg设备禁用
    private static final String OTG_DISABLE_FILE = "/dev/otg_disable";

    public int setOTGDisabled(boolean isTrue) {
        try {
            // The device file is written before the setting, so the setting changes only when
            // writeDevFile returned 1. Any other return value is passed straight back, and an
            // exception becomes 0; in both cases the setting is left unchanged.
            int ret = FileUtils.writeDevFile(OTG_DISABLE_FILE, isTrue ? 1 : 0);
            if (ret != 1) {
                return ret; // 等于0，表示打开失败，大于1表示返回值错误
            }
        } catch (Exception e) {
            Log.e(TAG, "setOTGDisabled Exception:" + e);
            return 0; // 保留无权限异常
        }

        Settings.System.putInt(mContext.getContentResolver(), "disable_usbotg_posapi", isTrue ? 1 : 0);
        return 1; // 设置成功
    }

    /**
     * Reads only the stored flag, not the device file, so it reflects the last successful
     * setOTGDisabled call.
     */
    public boolean getOTGDisabled() {
        boolean isDisable = false;
        try {
            if (Settings.System.getInt(mContext.getContentResolver(), "disable_usbotg_posapi", 0) == 1) {
                isDisable = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "getOTGDisabled Exception:" + e);
        }
        return isDisable;
    }

    public int setMicroSDDisabled(boolean isTrue) {
        StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);

        try {
            // disableSDCard is reached by reflection, so a platform without a declared method of
            // that name, or a throwing call, gives 0; a result of 1 only means the call did not
            // throw.
            Method disableSDCard = StorageManager.class.getDeclaredMethod("disableSDCard", boolean.class);
            disableSDCard.invoke(storageManager, isTrue);
            return 1;
        } catch (Exception e) {
            Log.e(TAG, "Exception: setMicroSDDisable " + e);
            return 0;
        }
    }

    public boolean getMicroSDDisabled() {
        boolean isDisable = false;
        StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        try {
            // Defaults to false when the reflective getter is missing or throws; a null result
            // would fail on unboxing and land in the same catch.
            Method getDisableSDCard = StorageManager.class.getDeclaredMethod("getDisableSDCard");
            isDisable = (Boolean) getDisableSDCard.invoke(storageManager);
        } catch (Exception e) {
            Log.e(TAG, "Exception: getMicroSDDisabled " + e);
        }
        return isDisable;
    }

    public String getDeviceState() {
        // Passes null as the default, so an unset property gives null, unlike the one-argument
        // getSystemProperty, which falls back to "unknown".
        return SystemProperties.get("device_state", null);
    }

    /**
     * 获取SDK版本号
     *
     * @return SDK版本
     */
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * 获取系统版本号
     *
     * @return 返回系统版本号
     */
    public String getOsVersion() {
        return Build.DISPLAY;
    }

    /**
     * 获取编译号
     *
     * @return Build.DISPLAY_客户名称_累加计数_编译类型
     */
    public String getBuildNumber() {
        // The counter is zero-padded to at least three digits, so 7 becomes "007" and the result
        // looks like DISPLAY_customer_007_type. If the property is unset, "unknown" reaches
        // Integer.valueOf and the NumberFormatException is not caught here.
        String count = String.format("%03d", Integer.valueOf(getSystemProperty("ro.ft.count")));
        StringBuilder builder = new StringBuilder();
        builder.append(Build.DISPLAY).append("_")
                .append(getSystemProperty("ro.ft.customer")).append("_")
                .append(count).append("_")
                .append(getSystemProperty("ro.build.type"));
        return builder.toString();
    }


    /**
     * 通过属性名获取属性值,未获取到返回 “unknown”
     *
     * @param key 属性名
     * @return 属性值
     */
    private static String getSystemProperty(String key) {
        // Private overload of the public two-argument getSystemProperty, with a fixed "unknown"
        // default.
        return SystemProperties.get(key, "unknown");
    }

    /**
     * 获取MAC地址
     *
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint("HardwareIds")
    public String getMacAddress() {
        // getFactoryMacAddresses is invoked by reflection and the first entry is returned. Null
        // comes back when the call throws, returns null or returns an empty array.
        WifiManager mWifiManager = mContext.getSystemService(WifiManager.class);
        String macAddress = null;
        try {
            Class clazz = Class.forName("android.net.wifi.WifiManager");
            Method getter = clazz.getDeclaredMethod("getFactoryMacAddresses");
            String[] macAddresses = (String[]) getter.invoke(mWifiManager);
            if (macAddresses != null && macAddresses.length > 0) {
                macAddress = macAddresses[0];
            }
        } catch (Exception e) {
            Log.e(TAG,  "getFactoryMacAddresses fail, exception: " + e.getMessage());
        }

        return macAddress;
    }

    public String getIpv4Address(WifiInfo info) {
        String ipAddress = "0.0.0.0";
        if (info != null) {
            int ipAsInt = info.getIpAddress();
            if (ipAsInt != 0) {
                ipAddress = intToIpv4(ipAsInt);
            }
        }
        return ipAddress;
    }

    public String getWifiSSID(WifiInfo info) {
        String routerName = "";
        if (info != null) {
            // getSSID wraps a known name in double quotes; removing every quote also strips any
            // quotes inside the name itself. A null info gives the empty string.
            routerName = info.getSSID().replace("\"", "");
        }
        return routerName;
    }

    public int getWifiSignalStrength(WifiInfo info) {
        int signalStrength = 0;
        if (info != null) {
            // RSSI is in dBm and normally negative, so the default of 0 for a null info cannot be
            // mistaken for a real reading.
            signalStrength = info.getRssi();
        }
        return signalStrength;
    }

    public int getWifiLinkSpeed(WifiInfo info) {
        int transmissionSpeed = 0;
        if (info != null) {
            // Link speed comes from WifiInfo in Mbps; 0 when info is null.
            transmissionSpeed = info.getLinkSpeed();
        }
        return transmissionSpeed;
    }

    private static String intToIpv4(int i) {
        // Bytes are read lowest first, so 0x0101A8C0 gives 192.168.1.1. Since >> binds tighter
        // than &, the last term is (i >> 24) & 0xFF; the mask is needed because >> copies the sign
        // bit, and a top byte of 0xC0 would otherwise print as a negative number.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    /**
     * 获取设备型号
     *
     * @return
     */
    public String getModelName() {
        return Build.MODEL;
    }

    /**
     * 获取设备平台
     *
     * @return
     */
    public String getDevicePlatform() {
        // Returns null when the property is unset, because null is passed as the default.
        return SystemProperties.get("ro.build.product",  null);
    }

    /**
     * 获取设备CPU型号
     *
     * @return
     */
    public String getDeviceCpuName() {
        // Scans every line and keeps the text between the first and second colon of the last line
        // containing "Hardware", trimmed. No such line gives the empty string, and only a read
        // error gives null. A matching line without a colon throws ArrayIndexOutOfBoundsException,
        // which is not caught.
        String cpuinfo = "/proc/cpuinfo";
        String text = "";
        String name = "";
        try {
            FileReader fr = new FileReader(cpuinfo);
            // 创建一个BufferedReader
            BufferedReader br = new BufferedReader(fr);
            while ((text = br.readLine()) != null) {
                if (text.contains("Hardware")) {
                    name = text.split(":")[1].trim();
                }
            }
            br.close();
            fr.close();
        } catch (IOException e) {
            Log.e(TAG, "getDeviceCpuName fail, exception: " + e.getMessage());
            return null;
        }
        return name;
    }

    /**
     * 获取SD卡可用大小
     *
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public long getDeviceSdAvailableSize() {
        // Lists volumes through the hidden getVolumes method and reads each volume's type field
        // and isMountedReadable by reflection. Only readable volumes whose type equals 0 are
        // counted, and their free space is summed on API 26 and above, so older platforms get 0. A
        // reflective failure stops the loop, but the bytes summed before it are still returned.
        long publicFreeBytes = 0;
        StorageManager storageManager = mContext.getSystemService(StorageManager.class);
        try {
            Method getVolumes = StorageManager.class.getDeclaredMethod("getVolumes");
            List<Object> volumes = (List) getVolumes.invoke(storageManager);
            int version = Build.VERSION.SDK_INT; //判断版本号

            for (Object volume : volumes) {
                Field typeField = volume.getClass().getField("type");
                int type = typeField.getInt(volume);

                Method isMountedReadable = volume.getClass().getDeclaredMethod("isMountedReadable");
                boolean readable = (boolean) isMountedReadable.invoke(volume);

                if (type == 0 && readable) {
                    if (version >= Build.VERSION_CODES.O) {
                        Method getPath = volume.getClass().getDeclaredMethod("getPath");
                        File f = (File) getPath.invoke(volume);
                        long freeBytes = f.getFreeSpace();
                        long totalBytes = f.getTotalSpace();
                        Log.d("MainActivity", "query: " + "totalBytes=" + totalBytes + ", freeBytes=" + freeBytes);
                        publicFreeBytes += freeBytes;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getDeviceSdAvailableSize fail, exception: " + e.getMessage());
        }
        return publicFreeBytes;
    }

    /**
     * 获取Rom(内部存储)总大小
     *
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public long getRomTotalSize() {
        // Uses the same volume walk, but selects readable VolumeInfo.TYPE_PRIVATE volumes and asks
        // StorageStatsManager for each one's total by filesystem UUID. For example, two private
        // volumes reporting 32 GB and 16 GB give 48 GB.
        long privateTotalBytes = 0;
        StorageManager storageManager = mContext.getSystemService(StorageManager.class);
        try {
            Method getVolumes = StorageManager.class.getDeclaredMethod("getVolumes");
            List<Object> volumes = (List) getVolumes.invoke(storageManager);
            int version = Build.VERSION.SDK_INT; //判断版本号

            for (Object volume : volumes) {
                Field typeField = volume.getClass().getField("type");
                int type = typeField.getInt(volume);

                Method isMountedReadable = volume.getClass().getDeclaredMethod("isMountedReadable");
                boolean readable = (boolean) isMountedReadable.invoke(volume);

                if (type == VolumeInfo.TYPE_PRIVATE && readable) {
                    if (version >= Build.VERSION_CODES.O) {
                        Method getFsUuid = volume.getClass().getDeclaredMethod("getFsUuid");
                        String fsUuid = (String) getFsUuid.invoke(volume);
                        privateTotalBytes += getTotalBytes(fsUuid);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getRomTotalSize fail, exception: " + e.getMessage());
        }
        return privateTotalBytes;
    }

    /**
     * 获取内部存储总空间大小
     *
     * @param fsUuid
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private long getTotalBytes(String fsUuid) {
        try {
            UUID id;
            // A null fsUuid maps to StorageManager.UUID_DEFAULT. A malformed string makes
            // UUID.fromString throw IllegalArgumentException, which this catch list does not
            // cover, so it reaches the caller's catch-all; the listed errors give 0.
            if (fsUuid == null) {
                id = StorageManager.UUID_DEFAULT;
            } else {
                id = UUID.fromString(fsUuid);
            }
            StorageStatsManager stats = mContext.getSystemService(StorageStatsManager.class);
            return stats.getTotalBytes(id);
        } catch (NoSuchFieldError | NoClassDefFoundError | NullPointerException | IOException e) {
        }
        return 0;
    }


    /**
     * 获取内部存储剩余空间大小
     *
     * @param fsUuid
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private long getFreeBytes(String fsUuid) {
        try {
            UUID id;
            // Mirrors getTotalBytes but asks for free bytes, with the same UUID mapping and the
            // same result of 0 on the caught errors.
            if (fsUuid == null) {
                id = StorageManager.UUID_DEFAULT;
            } else {
                id = UUID.fromString(fsUuid);
            }
            StorageStatsManager stats = mContext.getSystemService(StorageStatsManager.class);
            return stats.getFreeBytes(id);
        } catch (NoSuchFieldError | NoClassDefFoundError | NullPointerException | IOException e) {
        }
        return 0;
    }

    /**
     * 获取Rom可用大小
     *
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public long getRomAvailableSize() {
        // Sums free bytes over the same private readable volumes that getRomTotalSize totals, so
        // the two results describe the same set of volumes.
        long privateFreeBytes = 0;
        StorageManager storageManager = mContext.getSystemService(StorageManager.class);
        try {
            Method getVolumes = StorageManager.class.getDeclaredMethod("getVolumes");
            List<Object> volumes = (List) getVolumes.invoke(storageManager);
            int version = Build.VERSION.SDK_INT; //判断版本号

            for (Object volume : volumes) {
                Field typeField = volume.getClass().getField("type");
                int type = typeField.getInt(volume);

                Method isMountedReadable = volume.getClass().getDeclaredMethod("isMountedReadable");
                boolean readable = (boolean) isMountedReadable.invoke(volume);

                if (type == VolumeInfo.TYPE_PRIVATE && readable) {
                    if (version >= Build.VERSION_CODES.O) {
                        Method getFsUuid = volume.getClass().getDeclaredMethod("getFsUuid");
                        String fsUuid = (String) getFsUuid.invoke(volume);
                        privateFreeBytes += getFreeBytes(fsUuid);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getRomAvailableSize fail, exception: " + e.getMessage());
        }
        return privateFreeBytes;
    }

    /**
     * 获取内存信息
     *
     * @return
     */
    private static final String MEMORY_INFO_PATH = "/proc/meminfo";

    public String getMeminfo() {
        // Returns the whole of /proc/meminfo with each line ended by a newline; on a read error it
        // returns whatever was read so far, which may be the empty string.
        StringBuilder meminfo = new StringBuilder();
        String text = "";
        try {
            FileReader fr = new FileReader(MEMORY_INFO_PATH);
            BufferedReader br = new BufferedReader(fr);
            while ((text = br.readLine()) != null) {
                meminfo.append(text).append("\n");
            }
            br.close();
            fr.close();
        } catch (IOException e) {
            Log.e(TAG, "getMeminfo fail, exception: " + e.getMessage());
        }
        return meminfo.toString();
    }

    /**
     * 获取热敏打印机状态
     *
     * @return
     */
    private static final String THERMAL_PRINTER_STATUS_FILE = "/dev/thermal_printer_status";

    public int getThermalPrinterStatus() {
        // Returns the value FileUtils.getDevFile reads from the status node, without interpreting
        // it.
        return FileUtils.getDevFile(THERMAL_PRINTER_STATUS_FILE);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public double getStorageUsePercenTile() {
        // Collects total and free bytes over the private volumes in a single walk, so both figures
        // come from the same set of volumes.
        long privateFreeBytes = 0;
        long privateTotalBytes = 0;
        StorageManager storageManager = mContext.getSystemService(StorageManager.class);
        try {
            Method getVolumes = StorageManager.class.getDeclaredMethod("getVolumes");
            List<Object> volumes = (List) getVolumes.invoke(storageManager);
            int version = Build.VERSION.SDK_INT; //判断版本号

            for (Object volume : volumes) {
                Field typeField = volume.getClass().getField("type");
                int type = typeField.getInt(volume);

                Method isMountedReadable = volume.getClass().getDeclaredMethod("isMountedReadable");
                boolean readable = (boolean) isMountedReadable.invoke(volume);

                if (type == VolumeInfo.TYPE_PRIVATE && readable) {
                    if (version >= Build.VERSION_CODES.O) {
                        Method getFsUuid = volume.getClass().getDeclaredMethod("getFsUuid");
                        String fsUuid = (String) getFsUuid.invoke(volume);
                        privateTotalBytes += getTotalBytes(fsUuid);
                        privateFreeBytes += getFreeBytes(fsUuid);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getStorageUsePercenTile fail, exception: " + e.getMessage());
        }

        double privateUsedBytes = privateTotalBytes - privateFreeBytes;
        // Used space as a percentage. For example, 64e9 total and 16e9 free give 48e9*100/64e9 =
        // 75.0. If no private volume is counted, both sums are 0 and 0*100.0/0 evaluates to NaN in
        // double arithmetic instead of throwing.
        return privateUsedBytes*100.0 / privateTotalBytes;
    }

    /**
     * 获取CPU当前频率
     *
     * @return
     */
    public String getCPURate() {
        // Reads only cpu0's current scaling frequency, which the kernel reports in kHz. Integer
        // division by 1000 gives whole MHz, so 1804800 becomes "1804 MHz". A missing or unreadable
        // file keeps "N/A", but a non-numeric line throws NumberFormatException, which is not
        // caught.
        String result = "N/A";

        try {
            FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            int freq = Integer.parseInt(text.trim()) / 1000;
            result = freq + " MHz";
            br.close();
            fr.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        return result;
    }

    /**
     * 获取CPU最大频率
     *
     * @return
     */
    public String getCPUMaxRate() {
        // Same read for cpuinfo_max_freq, but returns the bare MHz number, and "0" when the file
        // cannot be read.
        String result = "0";
        try {
            FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            int freq = Integer.parseInt(text.trim()) / 1000;
            result = freq + "";
            br.close();
            fr.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public float getMemoryUsePercenTile() {
        // Mixes two sources: the total comes from the first line of /proc/meminfo and the
        // available figure from ActivityManager. For example, a total of 2,000,000,000 and
        // 500,000,000 available give 75.0. A total of 0 from a failed read makes the float
        // division non-finite instead of throwing.
        long totalMem = getMemoryTotalSize();
        long availMem = getMemoryAvailableSize();
        return (totalMem - availMem) * 100.0F / totalMem;
    }

    /**
     * 获取运行内存
     *
     * @return
     */
    public long getMemoryTotalSize() {
        // Takes the first line to be MemTotal in the form "MemTotal:  2048000 kB". Splitting on
        // whitespace puts the number at index 1, and multiplying by 1024L converts kB to bytes in
        // long arithmetic, so 2048000 becomes 2,097,152,000.
        long totalMemory = 0;
        try {
            FileReader fr = new FileReader(MEMORY_INFO_PATH);
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            String[] array = text.split("\\s+");
            totalMemory = (Integer.valueOf(array[1])) * 1024L;
            br.close();
            fr.close();
        } catch (IOException e) {
            Log.e(TAG, "getMeminfo fail, exception: " + e.getMessage());
        }

        return totalMemory;
    }


    /**
     * 获取运行内存可用大小
     *
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public long getMemoryAvailableSize() {
        // availMem is in bytes, the same unit as getMemoryTotalSize, so the two can be subtracted
        // directly in getMemoryUsePercenTile.
        ActivityManager am = mContext.getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * 获取电池电量
     *
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public int getBatteryLevel() {
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage from 0 to 100, not the
        // design capacity that getBatteryCapacity returns.
        BatteryManager batteryManager = mContext.getSystemService(BatteryManager.class);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * 获取电池容量
     *
     * @return
     */
    public double getBatteryCapacity() {
        // PowerProfile reads the device's power profile configuration; getBatteryCapacity returns
        // the configured capacity in mAh.
        final PowerProfile powerProfile = new PowerProfile(mContext);
        return powerProfile.getBatteryCapacity();
    }

    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint("MissingPermission")
    public String getDeviceImei(int card) {
        // card is the slot index passed straight to getImei. The permission lint is suppressed, so
        // a caller without the required phone-state permission gets the platform's
        // SecurityException.
        TelephonyManager tm = mContext.getSystemService(TelephonyManager.class);
        return tm.getImei(card);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public float getWindowDensity() {
        // density is the scale factor relative to 160 dpi, so a 320 dpi screen gives 2.0.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        return dm.density;
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    public String getWindowDensityDpi() {
        // Formats densityDpi with a unit suffix, for example "320 dpi".
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        return "" + densityDpi + " dpi";
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public double getWindowScreenSize() {
        // Converts each real pixel dimension to inches using the physical dpi of its axis, then
        // takes the diagonal. For example, 720 px at 320 xdpi and 1280 px at 320 ydpi give 2.25
        // and 4.0 inches, and sqrt(5.0625 + 16) ≈ 4.59. getRealSize includes the system bars.
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        manager.getDefaultDisplay().getRealSize(point);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        //  点数除以像素x得到的是多少英寸,再乘以 25.4就是多少毫米
        double x = Math.pow(point.x / dm.xdpi, 2);
        double y = Math.pow(point.y / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        // 屏幕尺寸 screenInches means  screen sizeyou need
        return screenInches;
    }

    /**
     * 获取密度
     *
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public String getWindowScaledDensity() {
        // Returns pixels per inch: the pixel diagonal divided by the inch diagonal computed as in
        // getWindowScreenSize.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        //  点数除以像素x得到的是多少英寸,再乘以 25.4就是多少毫米
        double x = Math.pow(point.x / dm.xdpi, 2);
        double y = Math.pow(point.y / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        // 屏幕尺寸 screenInches means  screen sizeyou need

        int screenWidth = point.x;
        int screenHeight = point.y;
        // For the same 720 x 1280 panel the pixel diagonal is sqrt(2,156,800) ≈ 1468.6, and 1468.6
        // / 4.59 ≈ 320, giving "320 ppi"; the int cast truncates, so a quotient of 319.99 reports
        // 319.
        int result = (int) (Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight) / screenInches);
        return String.format("%d", result) + " ppi";
    }

    public static String getWindowScreenResolution() {
        // Static, so it reads the context stored by the last constructor call. Height is printed
        // first in the current orientation, so a 720-wide portrait panel gives "1280 x 720".
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;

        return "" + screenHeight + " x " + screenWidth;
    }

    /**
     * 获取设备LCD信息
     *
     * @return
     */
    private static final String DEVICE_INFO_PATH = "/dev/device_info";

    public String getDeviceLcdInfo() {
        // Keeps the text after the first colon of the last line containing "LCD"; an unreadable
        // file leaves the empty string.
        String lcdStr = "";
        String text = "";
        try {
            FileReader fr = new FileReader(DEVICE_INFO_PATH);
            // 创建一个BufferedReader
            BufferedReader br = new BufferedReader(fr);
            while ((text = br.readLine()) != null) {
                if (text.contains("LCD")) {
                    lcdStr = text.split(":")[1].trim();
                }
            }
            br.close();
            fr.close();
        } catch (IOException e) {
            Log.e(TAG, "getDeviceLcdInfo fail, exception: " + e.getMessage());
        }
        return lcdStr;
    }

    /**
     * 获取设备TP信息
     *
     * @return
     */
    public String getDeviceTpInfo() {
        // Matching is by substring, so any line containing "TP" anywhere counts, and the last such
        // line wins.
        String tpStr = "";
        String text = "";
        try {
            FileReader fr = new FileReader(DEVICE_INFO_PATH);
            // 创建一个BufferedReader
            BufferedReader br = new BufferedReader(fr);
            while ((text = br.readLine()) != null) {
                if (text.contains("TP")) {
                    tpStr = text.split(":")[1].trim();
                }
            }
            br.close();
            fr.close();
        } catch (IOException e) {
            Log.e(TAG, "getDeviceTpInfo fail, exception: " + e.getMessage());
        }
        return tpStr;
    }

    /**
     * 获取设备前置摄像头信息
     *
     * @return
     */
    public String getDeviceFrontCameraInfo() {
        // FRONT_CAMERA and REAR_CAMERA do not contain each other, so the front and rear lookups
        // never pick up each other's line.
        String frontCameraStr = "";
        String text = "";
        try {
            FileReader fr = new FileReader(DEVICE_INFO_PATH);
            // 创建一个BufferedReader
            BufferedReader br = new BufferedReader(fr);
            while ((text = br.readLine()) != null) {
                if (text.contains("FRONT_CAMERA")) {
                    frontCameraStr = text.split(":")[1].trim();
                }
            }
            br.close();
            fr.close();
        } catch (IOException e) {
            Log.e(TAG, "getDeviceFrontCameraInfo fail, exception: " + e.getMessage());
        }
        return frontCameraStr;
    }

    /**
     * 获取设备后置摄像头信息
     *
     * @return
     */
    public String getDeviceRearCameraInfo() {
        // Same scan as the front camera lookup, keyed on "REAR_CAMERA"; the empty string means no
        // such line or a read error.
        String rearCameraStr = "";
        String text = "";
        try {
            FileReader fr = new FileReader(DEVICE_INFO_PATH);
            // 创建一个BufferedReader
            BufferedReader br = new BufferedReader(fr);
            while ((text = br.readLine()) != null) {
                if (text.contains("REAR_CAMERA")) {
                    rearCameraStr = text.split(":")[1].trim();
                }
            }
            br.close();
            fr.close();
        } catch (IOException e) {
            Log.e(TAG, "getDeviceRearCameraInfo fail, exception: " + e.getMessage());
        }
        return rearCameraStr;
    }

    /**
     * The Z is quoted literal text, so every formatter using this pattern must be set to UTC for
     * the suffix to be true.
     */
    public static final String DEFAULT_UTC_DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static String getUpdateTime() {
        // The current time in the UTC pattern, built through getDateTime.
        return getDateTime(System.currentTimeMillis());
    }

    public static String getDateTime(long timeStamp) {
        // A new formatter is built on each call, so concurrent callers never share
        // SimpleDateFormat state. A timeStamp of 0 gives "1970-01-01T00:00:00.000Z".
        Date date = new Date(timeStamp);
        SimpleDateFormat df = new SimpleDateFormat(DEFAULT_UTC_DATE_FORMAT_PATTERN);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(date);
    }

    /**
     * Static, set by the constructor and used by getApplicationName to resolve labels.
     */
    private static PackageManager mPm;

    /**
     * 获取包名
     *
     * @return
     */
    public String getApplicationPackageName(PackageInfo info) {
        // Each of these PackageInfo getters returns an empty value for a null info instead of
        // throwing.
        String packageName = "";
        if (info != null) {
            packageName = info.packageName;
        }
        return packageName;
    }

    /**
     * 获取应用程序名称
     */
    public String getApplicationName(PackageInfo info) {
        String applicationName = "";
        if (info != null) {
            // Uses the package manager saved by the last constructor call to resolve the label
            // from applicationInfo.
            applicationName = String.valueOf(mPm.getApplicationLabel(info.applicationInfo));

        }
        return applicationName;
    }

    /**
     * 获取版本名称
     *
     * @return
     */
    public String getApplicationVersionName(PackageInfo info) {
        String applicationVersion = "";
        if (info != null) {
            // versionName can itself be null, so this can return null even though the default is
            // "".
            applicationVersion = info.versionName;
        }
        return applicationVersion;
    }

    /**
     * 获取版本号
     *
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public long getApplicationVersionCode(PackageInfo info) {
        long applicationVersionCode = 0;
        if (info != null) {
            // getLongVersionCode combines the major and minor version codes into one long.
            applicationVersionCode = info.getLongVersionCode();
        }
        return applicationVersionCode;
    }

    public boolean rebootDevice() {
        try {
            // PowerManager.reboot needs the reboot permission. The reason passed is the
            // four-letter string "null", not a null reference, and true is returned only if the
            // call comes back without throwing.
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            pm.reboot("null");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean showdownDevice() {
        try {
            PowerManager pManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if (pManager != null) {
                // The hidden shutdown(boolean, String, boolean) is called by reflection with
                // false, null and false. A null PowerManager skips the call but still returns
                // true.
                Method method = pManager.getClass().getMethod("shutdown", boolean.class, String.class, boolean.class);
                method.invoke(pManager, false, null, false);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 推送通知栏消息
     */
    public void pushNotificationsMsg(String msg) {
        // An explicit-package broadcast to the system UI package carrying the text in the "msg"
        // extra; nothing comes back to the caller.
        Intent intent = new Intent();
        intent.setPackage("com.android.systemui");
        intent.setAction("android.systemui.message.notification");
        intent.putExtra("msg", msg);
        mContext.sendBroadcast(intent);
    }

    public boolean factoryReset() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("factory_test_mode_switch", "off");
        map.put("adb_enable", "off");
        // The property writes happen first, and the reset broadcast goes out only if setProperties
        // reports success, so a failed write returns false and no reset is requested.
        if (mTopwisePropUtils.setProperties(map)) {
            // The broadcast targets the android package and runs as a foreground receiver; its
            // extras ask for external storage and eSIM profiles to be wiped as well.
            Intent intent = new Intent(Intent.ACTION_FACTORY_RESET);
            intent.setPackage("android");
            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
            intent.putExtra(Intent.EXTRA_REASON, "MasterClearConfirm");
            intent.putExtra(Intent.EXTRA_WIPE_EXTERNAL_STORAGE, true);
            intent.putExtra("com.android.internal.intent.extra.WIPE_ESIMS", true);
            mContext.sendBroadcast(intent);
            return true;
        }
        return false;
    }


    //关闭电源键
    public boolean getPowerKeyDisabled() {
        int enablePower = 0;
        try {
            // Read without a default, so an unset key throws SettingNotFoundException, which is
            // logged and leaves 0 (enabled). Any non-zero value, including a timeout stored by
            // setPowerTimeout, counts as disabled.
            enablePower = Settings.System.getInt(mContext.getContentResolver(), "disable_power_key");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (enablePower == 0) {
            return false;
        } else {
            return true;
        }
    }

    public static final String EXTRA_KEY_CONFIRM = "android.intent.extra.KEY_CONFIRM";
    public static final String ACTION_REQUEST_SHUTDOWN = "com.android.internal.intent.action.REQUEST_SHUTDOWN";

    @Deprecated
    public int setPowerKeyDisabled(boolean isTrue) {
        // Writes enable_power_key, 0 for disabled and 1 for enabled; getPowerKeyDisabled reads
        // disable_power_key instead.
        boolean result;
        if (isTrue) {
            result = Settings.System.putInt(mContext.getContentResolver(), "enable_power_key", 0);
        } else {
            result = Settings.System.putInt(mContext.getContentResolver(), "enable_power_key", 1);
        }
        return result ? 1 : 0;
    }

    /**
     * 设置电源键disable
     *
     * @param timeout
     * @return
     */
    public int setPowerTimeout(int timeout) {
        boolean result;

        // A positive timeout is stored as it is; zero or a negative value stores 1, so every call
        // leaves the key non-zero. For example, setPowerTimeout(0) and setPowerTimeout(1) store
        // the same value.
        if (timeout > 0) {
            result = Settings.System.putInt(mContext.getContentResolver(), "disable_power_key", timeout);
        } else {
            result = Settings.System.putInt(mContext.getContentResolver(), "disable_power_key", 1);
        }

        return result ? 1 : 0;
    }

    public boolean getWifiDisabled() {
        int enableWifi = 0;
        try {
            // Only an exact 1, or an unset key through the default, means enabled; any other
            // stored value reads as disabled.
            enableWifi = Settings.System.getInt(mContext.getContentResolver(), "enable_wifi_entrance", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (enableWifi == 1) {
            return false;
        } else {
            return true;
        }
    }

    public int setWifiDisabled(boolean isTrue) {
        boolean res;
        // Stores the inverse of isTrue in enable_wifi_entrance. Only the setting changes, not the
        // Wi-Fi radio.
        if (isTrue) {
            res = Settings.System.putInt(mContext.getContentResolver(), "enable_wifi_entrance", 0);
        } else {
            res = Settings.System.putInt(mContext.getContentResolver(), "enable_wifi_entrance", 1);
        }

        return res ? 1 : 0;
    }

    /**
     * 获取FLAG_NAVBAR
     *
     * @return
     */
    public int getNavBarDisabled() {
        int navBarDisabled = 0;
        try {
            // Returns the raw value stored by setNavBarDisabled, or 0 when unset.
            navBarDisabled = Settings.System.getInt(mContext.getContentResolver(), "disable_nav_bar_flag", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return navBarDisabled;
    }

    /**
     * 设置FLAG_NAVBAR
     *
     * @param flag
     * @return
     */
    public int setNavBarDisabled(int flag) {
        // The flag is stored unchanged; the return value only says whether the settings write
        // succeeded.
        boolean res = Settings.System.putInt(mContext.getContentResolver(), "disable_nav_bar_flag", flag);
        return res ? 1 : 0;
    }

    /**
     * 获取系统时间
     *
     * @return
     */
    public String getSystemCurrentTime() {
        // Same UTC format as getUpdateTime, built here with its own formatter.
        SimpleDateFormat df = new SimpleDateFormat(DEFAULT_UTC_DATE_FORMAT_PATTERN);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date());
    }

    //设置系统时间
    public int setSystemCurrentTime(String timeInfo) {
        int year = 0;
        int month = 0;
        int day = 0;
        int hour = 0;
        int minute = 0;
        int second = 0;

        Date date = null;

        // Tries the millisecond pattern first and then the same pattern without the .SSS part; if
        // both fail, date stays null and the method returns 0.
        try {
            SimpleDateFormat df = new SimpleDateFormat(DEFAULT_UTC_DATE_FORMAT_PATTERN);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = df.parse(timeInfo);
        } catch (ParseException e) {
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                date = df.parse(timeInfo);
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
        }

        if (date != null) {
            // The parsed instant is split with the Date getters, which use the default zone, and
            // rebuilt in a default-zone Calendar, so the result equals the parsed instant with
            // milliseconds dropped. getMonth and Calendar.MONTH both count from 0, so no month
            // adjustment is needed.
            year = date.getYear() + 1900;
            month = date.getMonth();
            day = date.getDate();
            hour = date.getHours();
            minute = date.getMinutes();
            second = date.getSeconds();
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, second);
            c.set(Calendar.MILLISECOND, 0);
            long when = c.getTimeInMillis();
            // The epoch seconds must stay below Integer.MAX_VALUE, so later instants return 0
            // without touching the clock; setTime itself needs the set-time permission.
            if (when / 1000L < Integer.MAX_VALUE) {
                ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).setTime(when);
                return 1;
            }
        }
        return 0;
    }


    public int setAdbEnabled(boolean enabled) {
        boolean res;
        if (enabled) {
            // Settings.Global writes need secure-settings write access; the result is 1 or 0 from
            // the write alone.
            res = Settings.Global.putInt(mContext.getContentResolver(), "adb_enabled", 1);
        } else {
            res = Settings.Global.putInt(mContext.getContentResolver(), "adb_enabled", 0);
        }
        return res ? 1 : 0;
    }

    //adb状态查询 false,开关没打开 true开关已打开
    public boolean getAdbEnabled() {
        // Any non-zero value counts as on; an unset key reads as off.
        return Settings.Global.getInt(mContext.getContentResolver(), "adb_enabled", 0) != 0;
    }


    /**
     * Remembered so that the storage listener can unmount the volume again when it is re-mounted
     * after a check.
     */
    private boolean disableOTGU = false;

    /**
     * 禁用scr---TF卡读卡器
     */
    public void disableOTGU(boolean init) {
        try {
            // The flag is stored before the binder call, so the listener follows it even when the
            // mount or unmount call then throws.
            disableOTGU = init;
            // The mount service binder is fetched through the hidden ServiceManager.getService by
            // reflection, and the fixed volume id "public:8,1" is unmounted when init is true or
            // mounted otherwise.
            Method method = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            IBinder binder = (IBinder) method.invoke(null, "mount");
            IStorageManager storageManager = IStorageManager.Stub.asInterface(binder);
            if (init) {
                storageManager.unmount("public:8,1");
            } else {
                storageManager.mount("public:8,1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set once in the constructor, where the storage listener is registered with it.
     */
    private StorageManager mStorageManager;

    @RequiresApi(api = Build.VERSION_CODES.O)
    public String getSerialNumber() {
        // Build.getSerial throws SecurityException when the caller lacks the required phone-state
        // permission.
        return Build.getSerial();
    }

    public int getBatteryVoltage() {
        // voltage_now is in microvolts, so integer division by 1000 gives millivolts: 4012000
        // becomes 4012, and a missing or unparsable file gives 0.
        int voltage = readFile("/sys/class/power_supply/battery/voltage_now", 0);
        voltage = voltage / 1000;
        return voltage;
    }

    private int readFile(String path, int defaultValue) {
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(path));
            // Parses only the first line as a base-10 int, without trimming; a null line, extra
            // text or any read error returns defaultValue.
            int i = Integer.parseInt(bufferedReader.readLine(), 10);
            bufferedReader.close();
            return i;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Sim切换 移动网络
     *
     * @param sim 0：SIM1 1：SIM2
     */

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void setDefaultDataSim(int sim) {
        // The slot is resolved to a subscription id before the permission check, and the method
        // returns silently without READ_PHONE_STATE.
        SubscriptionManager subscriptionManager = (SubscriptionManager) mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        //获取默认数据的 SubscriptionId
        int dataSubIdInUse = SubscriptionManager.getDefaultDataSubscriptionId();
        //获取该卡槽的 SubscriptionId
        int prefSubId = getSubIdBySlot(subscriptionManager, sim);

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        //该卡槽已经插入SIM卡激活 并且 当前的使用卡槽不是操作的卡槽
        if (subscriptionManager.isActiveSubscriptionId(prefSubId) && dataSubIdInUse != prefSubId) {
            subscriptionManager.setDefaultDataSubId(prefSubId);
        }
    }

    /**
     * 通过卡槽获取subId
     *
     * @param mSubscriptionManager mSubscriptionManager
     * @param simSlotIndex         卡槽
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private int getSubIdBySlot(SubscriptionManager mSubscriptionManager, int simSlotIndex) {

        // Only slots 0 and 1 are accepted; the first subscription id of the slot is used, and -1
        // comes back for an empty slot or an out-of-range index.
        if (simSlotIndex < 0 || simSlotIndex > 1) {

            return -1;

        } else {
            int[] subIds = mSubscriptionManager.getSubscriptionIds(simSlotIndex);
            if (subIds != null && subIds.length >= 1) {

                return subIds[0];

            }
        }
        return -1;
    }

    /**
     * 获取当前的数据网络的开关状态
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public boolean isMobileDataEnabled() {

        int subId = SubscriptionManager.getDefaultDataSubscriptionId();
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephonyManager = getTelephonyManager(subId);
        boolean isMobileDataEnabled = telephonyManager.isDataEnabled();
        // True only when the data switch is on, the device supports mobile networking and the SIM
        // is READY; for example, data enabled with no SIM gives false.
        boolean isMobileDataSupported = (connectivityManager.isNetworkSupported(ConnectivityManager.TYPE_MOBILE)
                && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY);

        return isMobileDataSupported && isMobileDataEnabled;

    }

    /**
     * 设置当前数据网络的开关(ROOT需要adb shell settings put global mobile_data 1 的权限)
     */

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void setMobileDataEnabled(boolean isEnabled) {

        // Delegates with the current default data subscription; getTelephonyManager substitutes
        // another id if that one is invalid.
        int subId = SubscriptionManager.getDefaultDataSubscriptionId();
        setMobileDataEnabled(subId, isEnabled);

    }

    /**
     * 设置数据网络的开关(ROOT需要adb shell settings put global mobile_data 1 的权限)
     */

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void setMobileDataEnabled(int subId, boolean isEnabled) {

        // setDataEnabled needs phone-state modification rights and applies to the subscription
        // chosen by getTelephonyManager.
        TelephonyManager telephonyManager = getTelephonyManager(subId);
        telephonyManager.setDataEnabled(isEnabled);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public TelephonyManager getTelephonyManager(int subId) {

        // Falls back in order: the given id, then the default data id, then the first active id.
        // If all are invalid, the invalid default data id is passed on to createForSubscriptionId.
        if (!SubscriptionManager.isValidSubscriptionId(subId)) {

            subId = SubscriptionManager.getDefaultDataSubscriptionId();
        }
        if (!SubscriptionManager.isValidSubscriptionId(subId)) {
            SubscriptionManager subscriptionManager = (SubscriptionManager) mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            int[] activeSubIdList = subscriptionManager.getActiveSubscriptionIdList();

            if (!ArrayUtils.isEmpty(activeSubIdList)) {
                subId = activeSubIdList[0];
            }
        }

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager.createForSubscriptionId(subId);
    }

    /**
     * Values written to TIME_12_24, which the setting stores as strings.
     */
    static final String HOURS_12 = "12";
    static final String HOURS_24 = "24";

    public boolean is24Hour() {
        return android.text.format.DateFormat.is24HourFormat(mContext);
    }

    public static void update24HourFormat(boolean is24Hour) {
        // Static, using the stored context. The setting is written before the broadcast, so
        // receivers that re-read TIME_12_24 after the broadcast see the new value.
        set24Hour(mContext, is24Hour);
        timeUpdated(mContext, is24Hour);
    }

    static void set24Hour(Context context, final boolean is24Hour) {
        final String value = is24Hour ? HOURS_24 : HOURS_12;
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, value);
    }

    static void timeUpdated(Context context, final boolean is24Hour) {
        Intent timeChanged = new Intent(Intent.ACTION_TIME_CHANGED);
        // FLAG_RECEIVER_INCLUDE_BACKGROUND lets receivers in background apps get this system
        // broadcast too.
        timeChanged.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        // 1: 24小时制  0: 12小时制
        final int timeFormatPreference = is24Hour ? 1 : 0;

        timeChanged.putExtra(Intent.EXTRA_TIME_PREF_24_HOUR_FORMAT, timeFormatPreference);
        context.sendBroadcast(timeChanged);
    }

    public void setDeviceTimeZone(String timeZoneId) {
        final AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // setTimeZone changes the system zone and needs the time-zone permission; an unknown id
        // makes it throw before anything is broadcast.
        alarm.setTimeZone(timeZoneId);

        final Intent intent = new Intent("android.intent.action.NETWORK_SET_TIMEZONE");
        // FLAG_RECEIVER_REPLACE_PENDING replaces any undelivered copy, and the sticky broadcast to
        // all users keeps the last zone id under "time-zone".
        intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        intent.putExtra("time-zone", timeZoneId);
        mContext.sendStickyBroadcastAsUser(intent, UserHandle.ALL);
    }

    public void setScreenTimeout(int timeoutInSec) {
        try {
            // The setting is stored in milliseconds, so 30 seconds becomes 30000; timeouts above
            // about 2,147,483 seconds overflow the int product.
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeoutInSec * 1000);
        } catch (NumberFormatException exception) {
            Log.e(TAG, "could not persist screen timeout setting", exception);
        }
    }

    /**
     * Extra names for the old and new location modes in the mode-changing broadcast.
     */
    private static final String CURRENT_MODE_KEY = "CURRENT_MODE";
    private static final String NEW_MODE_KEY = "NEW_MODE";

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public boolean setLocationEnabled(boolean enabled) {
        // Returns false when the current user has DISALLOW_SHARE_LOCATION. Otherwise it updates
        // with the fixed source value 2 and returns true without checking the outcome.
        final int currentUserId = ActivityManager.getCurrentUser();
        if (isUserLocationRestricted(currentUserId)) {
            return false;
        }
        updateLocationEnabled(mContext, enabled, currentUserId, 2);

        return true;
    }

    private boolean isUserLocationRestricted(int userId) {
        final UserManager um = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        return um.hasUserRestriction(UserManager.DISALLOW_SHARE_LOCATION, UserHandle.of(userId));
    }

    public boolean isLocationEnabled() {
        final LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Reports the setting for the current foreground user, not the calling context's user.
        return locationManager.isLocationEnabledForUser(UserHandle.of(ActivityManager.getCurrentUser()));
    }


    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void updateLocationEnabled(
            Context context, boolean enabled, int userId, int source) {
        final LocationManager locationManager = context.getSystemService(LocationManager.class);

        // The changer is recorded first, then the old and new modes are broadcast to receivers
        // holding WRITE_SECURE_SETTINGS, and only then is the switch flipped, so the old mode is
        // read before the change.
        Settings.Secure.putIntForUser(context.getContentResolver(), Settings.Secure.LOCATION_CHANGER, source, userId);
        final Intent intent = new Intent("com.android.settings.location.MODE_CHANGING");
        final int oldMode;

        // Modes are reduced to HIGH_ACCURACY or OFF, so the broadcast never carries an
        // intermediate mode.
        if (locationManager.isLocationEnabled()) {
            oldMode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            oldMode = Settings.Secure.LOCATION_MODE_OFF;
        }

        int newMode = enabled ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF;
        intent.putExtra(CURRENT_MODE_KEY, oldMode);
        intent.putExtra(NEW_MODE_KEY, newMode);

        context.sendBroadcastAsUser(intent, UserHandle.of(userId), Manifest.permission.WRITE_SECURE_SETTINGS);

        locationManager.setLocationEnabledForUser(enabled, UserHandle.of(userId));

    }

    /**
     * Acts only on a CHECKING-to-MOUNTED transition: while disableOTGU is true, it unmounts the
     * fixed volume again, so a volume inserted after disableOTGU(true) does not stay mounted. The
     * transition is not filtered by volume, so any volume finishing its check triggers the unmount
     * of "public:8,1".
     */
    private StorageEventListener mListener = new StorageEventListener() {
        @Override
        public void onVolumeStateChanged(VolumeInfo vol, int oldState, int newState) {
            Log.i(TAG, "onVolumeStateChanged: oldState=" + oldState + "  newState=" + newState);
            if (oldState == VolumeInfo.STATE_CHECKING && newState == VolumeInfo.STATE_MOUNTED) {
                if (disableOTGU) {
                    try {
                        Method method = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
                        IBinder binder = (IBinder) method.invoke(null, "mount");
                        IStorageManager storageManager = IStorageManager.Stub.asInterface(binder);
                        storageManager.unmount("public:8,1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        @Override
        public void onVolumeRecordChanged(VolumeRecord rec) {
            // The remaining callbacks only log, so record, forget and disk events cause no action.
            Log.i(TAG, "onVolumeRecordChanged: ");
        }

        @Override
        public void onVolumeForgotten(String fsUuid) {
            Log.i(TAG, "onVolumeForgotten: ");
        }

        @Override
        public void onDiskDestroyed(DiskInfo disk) {
            Log.i(TAG, "onDiskDestroyed: ");
        }

        @Override
        public void onDiskScanned(DiskInfo disk, int volumeCount) {
            Log.i(TAG, "onDiskScanned: ");
        }

        public void onDiskScannedError(DiskInfo disk, int volumeCount) {
            Log.i(TAG, "onDiskScannedError: ");
        }

    };

    /**
     * Property read by getBasebandVersion; an unset value gives the empty string.
     */
    static final String BASEBAND_PROPERTY = "gsm.version.baseband";

    /**
     * Gets a system property
     *
     * @param property   Name of system property to query
     * @param defaultVal Default value
     * @return String containing the current value for property, or
     * defVal if it is not present.
     */
    public static String getSystemProperty(String property, String defaultVal) {
        return SystemProperties.get(property, defaultVal);
    }

    public static String getBasebandVersion() {
        return SystemProperties.get(BASEBAND_PROPERTY, "");
    }

    /**
     * Returns  Android Security Patch Level on the device.
     */
    public static String getSecurityPatch() {
        // Reformats a yyyy-MM-dd patch level for the default locale with a day, full month name
        // and year skeleton; an empty patch, or one that fails to parse, is returned as it is.
        String patch = android.os.Build.VERSION.SECURITY_PATCH;
        if (!"".equals(patch)) {
            try {
                SimpleDateFormat template = new SimpleDateFormat("yyyy-MM-dd");
                Date patchDate = template.parse(patch);
                String format = DateFormat.getBestDateTimePattern(Locale.getDefault(), "dMMMMyyyy");
                patch = DateFormat.format(format, patchDate).toString();
            } catch (ParseException e) {
                // parsing failed, use raw string
            }
        }
        return patch;
    }

    public static String getFormattedKernelVersion() {
        return formatKernelVersion(Os.uname());
    }


    /**
     * Combines the release with two regex groups from uname.version, which must match in full or
     * "" is returned. For a version "#1 SMP <weekday> ...", group 1 is "#1", the SMP part is
     * dropped, and group 2 runs from the weekday to the end.
     */
    static String formatKernelVersion(StructUtsname uname) {
        // Example:
        //
        //     3.0.31-g6fb96c9
        //     #1 SMP Wed Jan 9 10:52:22 PST 2013
        if (uname == null) {
            return "";
        }
        final String VERSION_REGEX = "(#\\d+) (?:.*?)?((Sun|Mon|Tue|Wed|Thu|Fri|Sat).+)";
        Matcher m = Pattern.compile(VERSION_REGEX).matcher(uname.version);
        if (!m.matches()) {
            Log.e(TAG, "Regex did not match on uname version " + uname.version);
            return "";
        }
        return uname.release + " " + m.group(1) + " " + m.group(2);
    }

    /**
     * Returns  Mainline modular system component version on the device.
     *
     * @return  version or an empty string if no
     * version info is returned.
     */
    public static String getMainlineModuleVersion() {

        // Static, using the stored context; returns the versionName of the module metadata
        // package, or "" when that package is not installed.
        String mModuleVersion = "";
        String moduleProvider = "com.android.modulemetadata";
        PackageManager mPackageManager = mContext.getPackageManager();
        if (!TextUtils.isEmpty(moduleProvider)) {
            try {
                mModuleVersion =
                        mPackageManager.getPackageInfo(moduleProvider, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Failed to get mainline version.", e);
            }
        }
        return mModuleVersion;
    }

    public void setOpenCITPwd(String pwd) {
        Settings.System.putString(mContext.getContentResolver(), "set_open_cit_pwd", pwd);
    }

}
