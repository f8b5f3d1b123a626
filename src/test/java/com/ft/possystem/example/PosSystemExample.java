package com.ft.possystem.example;

import com.ft.possystem.PosSystemManager;
import com.ft.possystem.device.PosDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README's example: an app's calls on the terminal, with Robolectric standing in for it. The test
 * run leaves it out; README's example command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class PosSystemExample {
    @Test
    public void run() {
        PosSystemManager manager = PosSystemManager.getInstance(RuntimeEnvironment.getApplication());
        PosDevice device = manager.getPosDevice();
        System.out.println("SDK version: " + device.getSdkVersion());
        System.out.println("Memory total: " + device.getMemoryTotalSize() + " bytes");
        System.out.println("Disable Wi-Fi: " + device.setWifiDisabled(true) + ", disabled: " + device.getWifiDisabled());
        System.out.println("Forbid uninstalling com.example.shop: "
                + manager.getPosApplication().forbiddenUninstallApplication("com.example.shop", true));
        System.out.println("Stop main log capture: " + manager.getPosLog().stopCaptureMainLog());
        System.out.println("Update from /tmp/update.zip: " + manager.getPosOtaUpdate().updateSystem("/tmp/update.zip"));
    }
}
