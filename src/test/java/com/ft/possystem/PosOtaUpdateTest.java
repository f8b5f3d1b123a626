/*
 * Checks that an OTA update hands a package to recovery only when its path lies under
 * /data/ota_package, by watching the uncrypt file that recovery reads.
 */
package com.ft.possystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ft.possystem.update.PosOtaUpdate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class PosOtaUpdateTest {
    @Rule
    public TerminalFiles files = new TerminalFiles();

    @Test
    public void updateSystemHandsOnlyPackagesUnderOtaPackageToRecovery() throws Exception {
        PosOtaUpdate update = PosSystemManager.getInstance(RuntimeEnvironment.getApplication()).getPosOtaUpdate();
        Path uncrypt = files.write("/cache/recovery/uncrypt_file", new byte[0]);
        files.write("/tmp/ota_test/update.zip", new byte[] {1});
        // The path normalizes to /tmp/ota_test/update.zip, outside the allowed folder, so it is
        // refused before anything is noted and the uncrypt file stays empty.
        assertFalse(update.updateSystem("/tmp/ota_test/../ota_test/update.zip"));
        assertEquals(0, Files.size(uncrypt));
        // RecoverySystem.installPackage notes the package for recovery first, then fails here on
        // the missing recovery service.
        files.write("/data/ota_package/update.zip", new byte[] {1});
        assertFalse(update.updateSystem("/data/ota_package/update.zip"));
        // The note is the package path followed by one newline.
        assertEquals("/data/ota_package/update.zip\n", Files.readString(uncrypt));
    }
}
