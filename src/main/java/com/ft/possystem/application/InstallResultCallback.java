/*
 * Callback given to installApplication, reporting install success and a message.
 */
package com.ft.possystem.application;

public interface InstallResultCallback {
    void getInstallResult(boolean success, String msg);
}
