/*
 * Callback given to unInstallApplication, reporting only whether the uninstall succeeded.
 */
package com.ft.possystem.application;

public interface UnInstallResultCallback {
    void getUnInstallResult(boolean success);
}
