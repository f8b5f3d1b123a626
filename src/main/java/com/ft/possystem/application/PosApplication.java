/*
 * Manages other apps on the device through system services. Install and uninstall go to
 * InstallUtils, and notifications go through the notification service binder fetched from
 * ServiceManager. Enable and disable calls go to PackageManager, an uninstall block list lives in
 * a comma-separated secure setting, and kiosk mode starts or stops system lock task mode through
 * ActivityTaskManager. The constructor fetches each service handle once, and later methods reuse
 * them. Most methods catch any failure and return false; the install paths answer only through
 * callbacks, and kiosk mode and force-stop only log.
 */
package com.ft.possystem.application;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.INotificationManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.WindowConfiguration;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;
import android.view.Display;

import androidx.annotation.RequiresApi;

import com.ft.possystem.utils.Constant;
import com.ft.possystem.utils.InstallUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;

public class PosApplication {

    public static final String TAG = "PosApplication";
    public static final String APP_SIGNATURE_FILE_PATH = "/system/oem/second.x509.pem";
    /**
     * Static, so each new PosApplication replaces the context used by every instance.
     */
    private static Context mContext;
    private PackageManager mPm;
    /**
     * Binder proxy to the notification service, also static and replaced by each construction.
     */
    private static INotificationManager sINM;
    private DevicePolicyManager mDPM;

    InstallUtils installUtils;

    public PosApplication(Context context) {
        mContext = context;
        installUtils = InstallUtils.getInstance(context);
        sINM = INotificationManager.Stub.asInterface(ServiceManager.getService("notification"));
        mDPM = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mPm = mContext.getPackageManager();
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void installApplication(String apkFilePath, InstallResultCallback callback){
        // The method returns nothing, so the caller learns the outcome only through the callback
        // handed to InstallUtils.
        installUtils.install(apkFilePath, callback, InstallUtils.InstallResultReceiver.class);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void unInstallApplication(String packageName, UnInstallResultCallback unInstallResultCallback){
        installUtils.uninstall(packageName, InstallUtils.UnInstallResultReceiver.class, unInstallResultCallback);
    }

    public boolean setApplicationSignatureKey(byte[] appCerBytes) {

        // Null or empty input returns false without touching the file; otherwise the file at
        // APP_SIGNATURE_FILE_PATH is overwritten with exactly the given bytes.
        if(appCerBytes != null && appCerBytes.length > 0) {
            try {
                File file = new File(APP_SIGNATURE_FILE_PATH);
                // try-with-resources closes the stream before true is returned; any failure to
                // open, write or close goes to the catch and yields false.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(appCerBytes, 0, appCerBytes.length);
                    fos.flush();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean setNotificationsEnabledForPackage(String pkg, boolean enabled) {
        if(TextUtils.isEmpty(pkg))
        {
            return false;
        }

        try {
            // MATCH_UNINSTALLED_PACKAGES lets the lookup also find packages that were uninstalled
            // with their data kept; the uid is needed by every notification service call below.
            ApplicationInfo app = mPm.getApplicationInfo(pkg, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            int uid = app.uid;
            // When the app has only the default channel, that channel's importance is set too:
            // UNSPECIFIED when enabling, NONE when disabling. If getChannel returns null,
            // setImportance throws and the outer catch returns false before the package flag
            // changes.
            if (onlyHasDefaultChannel(pkg, uid)){
                NotificationChannel defaultChannel = getChannel(pkg, uid, "miscellaneous");
                defaultChannel.setImportance(enabled ? NotificationManager.IMPORTANCE_UNSPECIFIED : NotificationManager.IMPORTANCE_NONE);
                updateChannel(pkg, uid, defaultChannel);
            }
            // Set last; a failed updateChannel is only logged, so this line still runs.
            sINM.setNotificationsEnabledForPackage(pkg, uid, enabled);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Error calling NoMan", e);
            return false;
        }
    }

    public boolean setNotificationsEnabledForAllPackages(List<String> packages, boolean enabled) {
        if(packages == null || packages.isEmpty())
        {
            return false;
        }

        // Stops at the first failing package and returns false, and packages handled before it
        // keep their new setting. Example: [a, b, c] with b failing leaves a changed and c
        // untouched.
        for (String pkg:packages) {
            if(!setNotificationsEnabledForPackage(pkg, enabled))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Errors are logged and swallowed, so the caller cannot tell whether the channel update took
     * effect.
     */
    private void updateChannel(String pkg, int uid, NotificationChannel channel) {
        try {
            sINM.updateNotificationChannelForPackage(pkg, uid, channel);
        } catch (Exception e) {
            Log.w(TAG, "Error calling NoMan", e);
        }
    }

    /**
     * A failed query reads as false, which makes the caller skip the channel step.
     */
    private boolean onlyHasDefaultChannel(String pkg, int uid) {
        try {
            return sINM.onlyHasDefaultChannel(pkg, uid);
        } catch (Exception e) {
            Log.w(TAG, "Error calling NoMan", e);
        }
        return false;
    }

    /**
     * includeDeleted is true, so a deleted channel is still returned; null comes back for a null
     * id or a failed call.
     */
    private NotificationChannel getChannel(String pkg, int uid, String channelId) {
        if (channelId == null) {
            return null;
        }
        try {
            return sINM.getNotificationChannelForPackage(pkg, uid, channelId, null /* conversationId */, true /* includeDeleted */);
        } catch (Exception e) {
            Log.w(TAG, "Error calling NoMan", e);
        }
        return null;
    }

    public boolean hideApplication(String pkgName, boolean hide)
    {
        if(TextUtils.isEmpty(pkgName))
        {
            return false;
        }

        try{
            // Flags of 0 leave out DONT_KILL_APP, so the package's processes are killed on the
            // change. Showing again forces ENABLED, unlike disableApplication, which restores the
            // manifest default.
            mPm.setApplicationEnabledSetting(
                    pkgName,
                    hide? PackageManager.COMPONENT_ENABLED_STATE_DISABLED :
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    0);
        } catch (Exception e) {
            Log.e(TAG, "hideApplication", e);
            return false;
        }

        return true;
    }

    /**
     * Settings.Secure forbidden_uninstall_pkg_list
     */
    public boolean forbiddenUninstallApplication(String pkgName, boolean enabled) {
        if(TextUtils.isEmpty(pkgName))
        {
            return false;
        }

        try{
            ContentResolver cr = mContext.getContentResolver();
            // Read, modify, write: parse into a set, add or remove, then join back. Example:
            // "com.a,,com.b" with enabled false for com.a writes "com.b". Adding a name already
            // present changes nothing, and the joined order may differ from insertion order.
            String blacklistStr = Settings.Secure.getString(cr, Constant.FORBIDDEN_UNINSTALL_PKG_LIST);
            ArraySet<String> appBlacklist = getForbiddenUninstallAppList(blacklistStr);
            if(enabled) {
                appBlacklist.add(pkgName);
            } else {
                appBlacklist.remove(pkgName);
            }
            // Writing a secure setting needs WRITE_SECURE_SETTINGS; a refusal is caught and
            // returns false.
            Settings.Secure.putString(cr, Constant.FORBIDDEN_UNINSTALL_PKG_LIST, TextUtils.join(",", appBlacklist));
        } catch (Exception e) {
            Log.e(TAG, "forbiddenUninstallApplication", e);
            return false;
        }

        return true;
    }

    private static ArraySet<String> getForbiddenUninstallAppList(String blackListStr) {
        ArraySet<String> ret = new ArraySet<String>();
        // Null becomes empty. Splitting an empty string yields one empty token, which the isEmpty
        // check drops, so the result is an empty set.
        if(blackListStr == null) {
            blackListStr = "";
        }
        String[] blacklist = blackListStr.split(",");
        for (String pkg:blacklist) {
            if(!TextUtils.isEmpty(pkg)) {
                ret.add(pkg);
            }
        }
        return ret;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void setApplicationInKioskMode(String pkgName, boolean enabled) {
        boolean isInLockTaskMode = isInLockTaskMode();
        if (enabled) {
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }
            // Enabling launches the app and at once pins the task that is on top, but only if that
            // task's base activity belongs to pkgName. If the launched app has not reached the top
            // yet, nothing is pinned and only an error is logged.
            if (!isInLockTaskMode) {
                boolean launchAppResult = startApplication(pkgName);
                if(!launchAppResult)
                {
                    Log.e(TAG, "setApplicationInKioskMode: startApplication fail, return");
                    return;
                }
                ActivityManager.RunningTaskInfo runningTaskInfo = getRunningTask();
                if (runningTaskInfo != null) {
                    String runningPackageName = null;
                    if (runningTaskInfo.baseActivity != null) {
                        runningPackageName = runningTaskInfo.baseActivity.getPackageName();
                    }
                    if (!TextUtils.isEmpty(runningPackageName) && runningPackageName.equals(pkgName)) {
                        try {
                            // Pins by task id, using the same RunningTaskInfo that passed the
                            // package check.
                            ActivityTaskManager.getService().startSystemLockTaskMode(runningTaskInfo.taskId);
                        } catch (RemoteException e) {
                            Log.e(TAG, "startSystemLockTaskMode", e);
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, "startSystemLockTaskMode", e);
                        }
                    } else {
                        Log.e(TAG, "startSystemLockTaskMode: TopRunningTask is not " + pkgName);
                    }
                } else {
                    Log.e(TAG, "startSystemLockTaskMode: can not getTopRunningTaskInfo");
                }
            } else {
                Log.e(TAG, "startSystemLockTaskMode: has been in SystemLockTaskMode");
            }
        } else {
            // Disabling leaves lock task mode whichever app is pinned; pkgName is not used on this
            // path.
            if (isInLockTaskMode) {
                try {
                    ActivityTaskManager.getService().stopSystemLockTaskMode();
                } catch (RemoteException e) {
                    Log.e(TAG, "stopSystemLockTaskMode", e);
                }
            } else {
                Log.e(TAG, "stopSystemLockTaskMode: is not in SystemLockTaskMode");
            }
        }
    }

    private boolean isInLockTaskMode() {
        try {
            // A RemoteException reads as not pinned, so an enable request would then try to launch
            // and pin.
            return ActivityTaskManager.getService().isInLockTaskMode();
        } catch (RemoteException e) {
            return false;
        }
    }

    private boolean startApplication(String pkgName)
    {
        try{
            // getLaunchIntentForPackage returns null when there is no launcher activity;
            // startActivity then throws, and this returns false.
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(pkgName);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "startApplication", e);
            return false;
        }

        return true;
    }


    private ActivityManager.RunningTaskInfo getRunningTask() {
        return getRunningTask(WindowConfiguration.ACTIVITY_TYPE_RECENTS);
    }

    private ActivityManager.RunningTaskInfo getRunningTask(@WindowConfiguration.ActivityType int ignoreActivityType) {
        try {
            List<ActivityManager.RunningTaskInfo> tasks =
                    ActivityTaskManager.getService().getTasks(1, false, false, Display.INVALID_DISPLAY);
            if (tasks.isEmpty()) {
                return null;
            }
            return tasks.get(0);
        } catch (RemoteException e) {
            return null;
        }
    }

    public void forceStopApplication(String pkgName)
    {
        ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // forceStopPackage is not in the public SDK, so it is looked up by reflection. Any
            // failure is printed and swallowed, and the caller gets no result.
            Method method = Class.forName("android.app.ActivityManager").getMethod("forceStopPackage", String.class);
            method.invoke(am, pkgName);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean clearApplicationData(Context context, String pkgName)
    {
        if(TextUtils.isEmpty(pkgName)) {
            return false;
        }

        try {
            // The ActivityManager comes from a context created for pkgName, so
            // clearApplicationUserData, which clears its context's own package, acts on pkgName.
            Context c = context.createPackageContext(pkgName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
            return am.clearApplicationUserData();
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public boolean setActiveAdmin(ComponentName componentName)
    {
        try {
            // An admin that is already active returns true without registering again.
            boolean isAdminActive = mDPM.isAdminActive(componentName);
            if (isAdminActive) {
                return true;
            }
            mDPM.setActiveAdmin(componentName, false /* refreshing */);
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean setDeviceOwner(ComponentName cn) {

        try {
            // The component must be an active admin first; a package that is already device owner
            // returns true, otherwise ownership is requested for the calling process's user.
            if (!setActiveAdmin(cn)) {
                return false;
            }
            if (mDPM.isDeviceOwnerApp(cn.getPackageName())) {
                return true;
            }
            return mDPM.setDeviceOwner(cn, UserHandle.myUserId());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean setProfileOwner(ComponentName cn) {

        try {
            // Same order as setDeviceOwner, but profile ownership is requested for user 0.
            if (!setActiveAdmin(cn)) {
                return false;
            }
            if (mDPM.isProfileOwnerApp(cn.getPackageName())) {
                return true;
            }
            return mDPM.setProfileOwner(cn, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean disableApplication(String pkgName, boolean enable)
    {
        try{
            // A true enable argument disables the package; false resets it to its manifest default
            // rather than forcing ENABLED. DONT_KILL_APP keeps its processes running either way.
            if(enable){
                mPm.setApplicationEnabledSetting(pkgName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }else{
                mPm.setApplicationEnabledSetting(pkgName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
