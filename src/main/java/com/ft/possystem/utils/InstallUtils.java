/*
 * Copies an APK into a PackageInstaller session and commits it, or asks the installer to remove a
 * package, and in both cases hands the platform a broadcast aimed at the receiver class the caller
 * names. A read failure or an exception is reported at once on the calling thread. Otherwise the
 * result arrives later, and it reaches a callback only when that broadcast lands in
 * InstallResultReceiver or UnInstallResultReceiver, which read the status through isSuccess.
 * getInstance must have run before install or uninstall, because both use the shared context.
 */
package com.ft.possystem.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import com.ft.possystem.application.InstallResultCallback;
import com.ft.possystem.application.UnInstallResultCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs and uninstalls through PackageInstaller. The platform reports each result to a receiver
 * by component, which hands it to the callback of the latest call.
 */
public class InstallUtils {

    private static InstallUtils sInstallUtils;
    /**
     * Static so that the receivers, which the platform creates itself, can reach them. Each new
     * call overwrites the previous callback, so overlapping installs all report to the last one.
     */
    private static InstallResultCallback sInstallResultCallback;
    private static UnInstallResultCallback sUnInstallResultCallback;
    private static Context mContext;

    /**
     * Like PosSystemManager.getInstance, every call replaces the shared context.
     */
    public static synchronized InstallUtils getInstance(Context context) {
        mContext = context;
        if (sInstallUtils == null) {
            sInstallUtils = new InstallUtils();
        }
        return sInstallUtils;
    }

    /**
     * Writes the APK into a new session and commits it. A file that can't be read is reported
     * false at once.
     */
    public void install(String apkFilePath, InstallResultCallback callback, Class<?> receiverClass) {
        File apkFile = new File(apkFilePath);
        // Checked before the callback is stored, so an unreadable path leaves the earlier callback
        // in place.
        if (!apkFile.canRead()) {
            callback.getInstallResult(false, "can not read " + apkFilePath);
            return;
        }
        sInstallResultCallback = callback;
        PackageInstaller installer = mContext.getPackageManager().getPackageInstaller();
        try {
            int sessionId = installer.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                try (InputStream in = new FileInputStream(apkFile);
                     OutputStream out = session.openWrite(apkFile.getName(), 0, apkFile.length())) {
                    in.transferTo(out);
                    // fsync runs before the stream closes, so the written bytes are on disk when
                    // the session is committed.
                    session.fsync(out);
                }
                // commit returns at once, and the outcome comes back through the IntentSender. The
                // session id is used as the PendingIntent request code, so pending intents of
                // different sessions stay distinct.
                session.commit(getIntentSender(receiverClass, sessionId));
            }
        } catch (Exception e) {
            callback.getInstallResult(false, String.valueOf(e));
        }
    }

    public void uninstall(String packageName, Class<?> receiverClass, UnInstallResultCallback callback) {
        sUnInstallResultCallback = callback;
        mContext.getPackageManager().getPackageInstaller()
                .uninstall(packageName, getIntentSender(receiverClass, 0));
    }

    private IntentSender getIntentSender(Class<?> receiverClass, int requestCode) {
        // Mutable, so that the platform can fill in the status extras.
        return PendingIntent.getBroadcast(mContext, requestCode, new Intent(mContext, receiverClass),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender();
    }

    /**
     * A missing status extra counts as failure, because the default is STATUS_FAILURE.
     */
    private static boolean isSuccess(Intent intent) {
        return intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                == PackageInstaller.STATUS_SUCCESS;
    }

    public static class InstallResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives before any call has stored a callback is dropped.
            if (sInstallResultCallback != null) {
                sInstallResultCallback.getInstallResult(isSuccess(intent),
                        intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
            }
        }
    }

    public static class UnInstallResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sUnInstallResultCallback != null) {
                sUnInstallResultCallback.getUnInstallResult(isSuccess(intent));
            }
        }
    }
}
