/*
 * Wraps shell commands, LogUtils and ZipUtils so callers can take a screenshot, start and stop
 * main and kernel log capture into fixed folders, and collect each folder as a zip archive placed
 * in the log root. The capture methods fill the mainlog and kernellog folders, and getMainLog and
 * getKernelLog read those folders back, so they only return a path once something has been
 * captured there. cleanAllLogs empties the whole root, including earlier archives, while the Wi-Fi
 * and Bluetooth toggles change system logging settings directly.
 */
package com.ft.possystem.log;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemProperties;
import android.util.Log;

import com.ft.possystem.utils.FileUtils;
import com.ft.possystem.utils.LogUtils;
import com.ft.possystem.utils.ShellUtils;
import com.ft.possystem.utils.ZipUtils;

import java.io.File;

/**
 * Diagnostics helper covering screenshots, main and kernel log capture under /sdcard/LocalLogcat,
 * zipping, and Wi-Fi or Bluetooth logging. PosSystemManager.getPosLog creates the instance.
 */
public class PosLog {
    private static final String TAG = "PosLog";
    private Context mContext;
    private ShellUtils mShellUtils;

    /**
     * Android Bluetooth snoop log mode property; enableBluetoothLogs writes it, and as a persist.
     * property its value survives reboots.
     */
    static final String BLUETOOTH_BTSNOOP_LOG_MODE_PROPERTY =
            "persist.bluetooth.btsnooplogmode";

    //screen screenshot file path
    private static final String SCREENCAP_FILE_PATH = "/sdcard/sreenshot/sreenshot.png";

    //main log path
    private static final String MAIN_LOG_PATH = "/sdcard/LocalLogcat/mainlog/";

    //kernel log path
    private static final String KERNEL_LOG_PATH = "/sdcard/LocalLogcat/kernellog/";

    //root path
    private static final String LOG_ROOT_PATH = "/sdcard/LocalLogcat/";
    private static final String MAIN_LOG_ZIP_FILE_NAME = "mainlog.zip";
    private static final String KERNEL_LOG_ZIP_FILE_NAME = "kernellog.zip";
    private LogUtils logUtils;
    private FileUtils fileUtils;

    public PosLog(Context context) {
        this.mContext = context;
        mShellUtils = new ShellUtils(context); //shell command utils
        logUtils = new LogUtils(mShellUtils, this.mContext);
        fileUtils = new FileUtils();
    }

    /**
     * Returns the PNG path only if screencap left a file behind; the shell output is logged but
     * does not decide success.
     */
    public String getScreenshot() {
        File file = new File("/sdcard/sreenshot/");
        if(!file.exists()) {
            file.mkdirs();
        }
        // An earlier screenshot is removed first, so a failed capture cannot return its path.
        new File(SCREENCAP_FILE_PATH).delete();
        ShellUtils.CommandResult result =  mShellUtils.execCommand("screencap -p "+SCREENCAP_FILE_PATH ,false);
         Log.i(TAG, "getScreenshot:result1= " + result.successMsg);
         Log.i(TAG, "getScreenshot: result2="+result.errorMsg);
        if(new File(SCREENCAP_FILE_PATH).exists()) {
            return new File(SCREENCAP_FILE_PATH).getAbsolutePath();
        }
        return null;
    }

    //开始抓取位于/sdcard/LocalLogcat/mainlog文件夹下面的mainlog日志
    public void startCaptureMainLog() {
        // The return code from LogUtils is only logged, so callers get no indication of failure.
        int result = logUtils.catchMainLogcat(MAIN_LOG_PATH, 100, 5);
        Log.i(TAG, "startCaptureMainLog: result="+result);
    }

    //开始捕获位于/sdcard/LocalLogcat/kernellog文件夹下面的kernel日志
    public void  startCaptureKernelLog() {
        logUtils.catchKernelLog(KERNEL_LOG_PATH);
    }

    //停止抓取mainlog
    public boolean stopCaptureMainLog() {
        return logUtils.stopCatchLogNow();
    }

    //获取抓取的mainlog日志,并且返回压缩包的路径
    public String getMainLog() {
        // Capture is stopped first so the folder is not still being written while it is zipped;
        // this stop result is then overwritten by the zip result.
        boolean result = logUtils.stopCatchLogNow();
        File file = new File(MAIN_LOG_PATH);
        try {
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                // An empty folder yields null rather than an empty archive.
                if(files.length <=0 ) {
                    return  null;
                }
                File destFile = new File(LOG_ROOT_PATH+MAIN_LOG_ZIP_FILE_NAME);
                if(destFile.exists()) {
                    // The old archive is removed so that a successful zip reflects only the
                    // current folder contents.
                    destFile.delete();
                }
                result = ZipUtils.zipFile(MAIN_LOG_PATH, LOG_ROOT_PATH+MAIN_LOG_ZIP_FILE_NAME);
                if(!result) {
                    return null;
                }
               return new File(LOG_ROOT_PATH+MAIN_LOG_ZIP_FILE_NAME).getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    //获取抓取的kernel日志,并且返回压缩包的路径
    public String getKernelLog() {
        // Same flow as getMainLog, except that kernel capture is not stopped before zipping.
        try {
            File file = new File(KERNEL_LOG_PATH);
            if (file.exists() && file.isDirectory()) {
               File[] files = file.listFiles();
               if(files.length <= 0) {
                   return null;
               }
               File kernelFile = new File(LOG_ROOT_PATH+KERNEL_LOG_ZIP_FILE_NAME);
               if(kernelFile.exists()) {
                   kernelFile.delete();
               }
                boolean result = ZipUtils.zipFile(KERNEL_LOG_PATH, LOG_ROOT_PATH+KERNEL_LOG_ZIP_FILE_NAME);
               if(!result) {
                   return null;
               }
               return new File(LOG_ROOT_PATH+KERNEL_LOG_ZIP_FILE_NAME).getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //清除所有日志
    public void cleanAllLogs() {
        // The screenshot folder lies outside LOG_ROOT_PATH, so screenshots are not removed here.
        fileUtils.deleteAllFiles(LOG_ROOT_PATH);
    }

    public void enableWifiLogs(boolean enable) {
        // Maps the flag to WifiManager's verbose level, 1 for on and 0 for off.
        WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if(enable) {
            mWifiManager.enableVerboseLogging(1);
        } else {
            mWifiManager.enableVerboseLogging(0);
        }
    }

    public void enableBluetoothLogs(boolean enable) {
        if(enable) {
            // Enabling selects the full snoop mode, and disabling writes null instead of naming
            // another mode.
            SystemProperties.set(BLUETOOTH_BTSNOOP_LOG_MODE_PROPERTY, "full");
        } else {
            SystemProperties.set(BLUETOOTH_BTSNOOP_LOG_MODE_PROPERTY, null);
        }
    }
}
