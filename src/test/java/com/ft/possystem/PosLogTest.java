/*
 * Exercises the terminal's log calls from PosSystemManager against real paths under /sdcard, with
 * TerminalFiles removing the folders a test creates. Captures that block until stopped run on
 * their own threads. awaitText waits for their output, and the stop call ends them. Each capture
 * test then checks that the thread ended, that no logcat process is left, and that the resulting
 * zip holds a non-empty entry. UtilsTest reuses the two static helpers.
 */
package com.ft.possystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.ft.possystem.log.PosLog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class PosLogTest {
    @Rule
    public TerminalFiles files = new TerminalFiles();
    private PosLog posLog;

    @Before
    public void setUp() {
        // The log root is tracked before anything runs, so if it was missing, the whole tree the
        // captures build under it is removed after the test.
        files.track("/sdcard/LocalLogcat/");
        posLog = PosSystemManager.getInstance(RuntimeEnvironment.getApplication()).getPosLog();
    }

    /** Waits until the file has text, as a capture that is running writes it. */
    public static void awaitText(Path file) throws InterruptedException {
        // Polls at most 100 times with 50 ms sleeps, about 5 seconds, then returns without
        // failing; a later assertion reports a file that never filled.
        for (int i = 0; i < 100 && !(Files.exists(file) && file.toFile().length() > 0); i++) {
            Thread.sleep(50);
        }
    }

    /** No stand-in logcat is left running. */
    public static void assertNoLogcat() {
        // Scans every process on the machine, so a stop call that left its logcat child running
        // fails here.
        assertFalse(ProcessHandle.allProcesses().anyMatch(
                p -> p.info().commandLine().orElse("").contains("stubs/bin/logcat")));
    }

    @Test
    public void screenshotWritesAPng() throws Exception {
        files.track("/sdcard/sreenshot/sreenshot.png");
        String path = posLog.getScreenshot();
        assertEquals("/sdcard/sreenshot/sreenshot.png", path);
        byte[] head = Arrays.copyOf(Files.readAllBytes(Paths.get(path)), 4);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head);
    }

    @Test
    public void mainLogIsCapturedUntilStoppedThenZipped() throws Exception {
        assertNull(posLog.getMainLog());
        // startCaptureMainLog does not return until stopCaptureMainLog is called, so it needs its
        // own thread.
        Thread capture = new Thread(posLog::startCaptureMainLog);
        capture.start();
        awaitText(Paths.get("/sdcard/LocalLogcat/mainlog/mainlog.txt"));
        files.track("/sdcard/sreenshot/sreenshot.png");
        posLog.getScreenshot();
        posLog.stopCaptureMainLog();
        // The join waits at most 5 seconds, and the next assertion turns a hung capture into a
        // failure rather than a stuck run.
        capture.join(5000);
        assertFalse(capture.isAlive());
        assertNoLogcat();
        String zip = posLog.getMainLog();
        assertEquals("/sdcard/LocalLogcat/mainlog.zip", zip);
        try (ZipFile zipFile = new ZipFile(zip)) {
            assertTrue(zipFile.getEntry("mainlog.txt").getSize() > 0);
        }
    }

    @Test
    public void kernelLogIsZippedAndAllLogsAreCleaned() throws Exception {
        assertNull(posLog.getKernelLog());
        posLog.startCaptureKernelLog();
        String zip = posLog.getKernelLog();
        assertEquals("/sdcard/LocalLogcat/kernellog.zip", zip);
        try (ZipFile zipFile = new ZipFile(zip)) {
            assertTrue(zipFile.getEntry("kernellog.txt").getSize() > 0);
        }
        posLog.cleanAllLogs();
        // Everything directly under the log root must be gone, not only the zip files.
        assertEquals(0, new File("/sdcard/LocalLogcat/").list().length);
    }

    @Test
    public void wifiAndBluetoothLogsSwitch() {
        posLog.enableWifiLogs(true);
        posLog.enableBluetoothLogs(true);
        // Only the Bluetooth snoop-log property is read back; the Wi-Fi calls are checked only for
        // finishing without an exception.
        assertEquals("full", SystemProperties.get("persist.bluetooth.btsnooplogmode"));
        posLog.enableWifiLogs(false);
        posLog.enableBluetoothLogs(false);
        assertEquals("", SystemProperties.get("persist.bluetooth.btsnooplogmode"));
    }
}
