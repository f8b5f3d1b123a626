/*
 * Checks the utility classes against real files under /tmp and sdcard. TopwisePropUtils reads and
 * rewrites a key=value file and matches the hardware name. LogUtils runs blocking captures on
 * threads until stopCatchLogNow, and it measures, finds and deletes log files. FileUtils copies,
 * deletes and reads device-node values. TerminalFiles removes what each test makes.
 */
package com.ft.possystem.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.ft.possystem.PosLogTest;
import com.ft.possystem.TerminalFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TerminalFiles files = new TerminalFiles();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built once per test instance, with LogUtils sharing a ShellUtils on the same application.
     */
    private final LogUtils logUtils = new LogUtils(new ShellUtils(app), app);

    @Test
    public void propertiesAreReadByType() throws Exception {
        // Each line is one parsing case: spaces around key and value, upper-case TRUE, negative,
        // hex with either prefix case, exponent, bad hex digit, negative hex, a value beyond int,
        // and a fraction.
        Path file = files.write("/tmp/possystem_test/system_prop.txt", String.join("\n", "s = text ", "b=TRUE",
                "i=-1", "h=0xFFFF0000", "x=0Xff", "bad=1e5", "badhex=0x1g", "neghex=-0x1", "l=9000000000", "f=1.5").getBytes());
        TopwisePropUtils props = new TopwisePropUtils(file.toString());
        assertEquals("text", props.getDefaultSettingString("s"));
        assertNull(props.getDefaultSettingString("none"));
        assertTrue(props.getDefaultSettingBoolean("b"));
        assertTrue(props.getDefaultSettingBoolean("none", true));
        // A present value other than true gives false rather than the default; the default applies
        // only to a missing key.
        assertFalse(props.getDefaultSettingBoolean("s", true));
        assertEquals(-1, props.getDefaultSettingInt("i"));
        // The hex digits are taken as a 32-bit pattern, so 0xFFFF0000 = 4294901760 wraps to
        // 4294901760 − 2^32 = −65536.
        assertEquals(-65536, props.getDefaultSettingInt("h"));
        assertEquals(255, props.getDefaultSettingInt("x"));
        // Exponent notation, a bad hex digit and a minus before 0x all fall back to the given
        // default.
        assertEquals(7, props.getDefaultSettingInt("bad", 7));
        assertEquals(7, props.getDefaultSettingInt("badhex", 7));
        assertEquals(7, props.getDefaultSettingInt("neghex", 7));
        assertEquals(7, props.getDefaultSettingInt("none", 7));
        assertEquals(9000000000L, props.getDefaultSettingLong("l"));
        // 1.5 is not a valid long, so the one-argument form gives 0.
        assertEquals(0L, props.getDefaultSettingLong("f"));
        assertEquals(1.5f, props.getDefaultSettingFloat("f"), 0);
        assertEquals(2.5f, props.getDefaultSettingFloat("none", 2.5f), 0);
        // A missing file behaves like a file without the key.
        assertEquals(3, new TopwisePropUtils("/tmp/possystem_test/none.txt").getDefaultSettingInt("i", 3));
    }

    @Test
    public void setPropertiesReplacesTheFile() throws Exception {
        Path file = files.write("/tmp/possystem_test/system_prop.txt", "old=1".getBytes());
        // Re-reading shows old=1 gone, so the file holds only the map that was passed.
        assertTrue(new TopwisePropUtils(file.toString()).setProperties(Map.of("adb_enable", "off")));
        TopwisePropUtils props = new TopwisePropUtils(file.toString());
        assertEquals("off", props.getDefaultSettingString("adb_enable"));
        assertNull(props.getDefaultSettingString("old"));
        // A missing parent folder makes setProperties return false instead of throwing.
        assertFalse(new TopwisePropUtils("/tmp/possystem_test/no/dir.txt").setProperties(Map.of("a", "b")));
    }

    @Test
    public void vendorChecksMatchTheWholeHardwareName() {
        ShadowBuild.setHardware("mt6765");
        assertTrue(TopwisePropUtils.isHardWareVendorMediaTek());
        ShadowBuild.setHardware("qcom");
        assertTrue(TopwisePropUtils.isHardWareVendorQualcomm());
        assertFalse(TopwisePropUtils.isHardWareVendorMediaTek());
        ShadowBuild.setHardware("qcom8");
        // qcom8 fails, so the hardware name must equal the vendor's name, not just start with it.
        assertFalse(TopwisePropUtils.isHardWareVendorQualcomm());
    }

    @Test
    public void logCapturesRunUntilStopped() throws Exception {
        Path dir = Files.createDirectories(files.track("/tmp/possystem_test/radio"));
        // catchRadioLog blocks until stopped, so it runs on its own thread.
        Thread radio = new Thread(() -> logUtils.catchRadioLog(dir.toString(), 1, 2));
        radio.start();
        PosLogTest.awaitText(dir.resolve("radiolog.txt"));
        // The same stop call ends whichever capture is running; it is used again for the events
        // capture.
        logUtils.stopCatchLogNow();
        radio.join(5000);
        assertTrue(Files.readString(dir.resolve("radiolog.txt")).contains("radio"));
        Thread events = new Thread(() -> logUtils.catchEventLog(dir + "/events.txt"));
        events.start();
        PosLogTest.awaitText(dir.resolve("events.txt"));
        logUtils.stopCatchLogNow();
        events.join(5000);
        assertFalse(radio.isAlive() || events.isAlive());
        PosLogTest.assertNoLogcat();
        assertTrue(Files.readString(dir.resolve("events.txt")).contains("events"));
        // The bugreport capture returns by itself with 0, so it needs no thread.
        assertEquals(0, logUtils.catchBugreportLog(dir + "/bugreport.txt"));
        assertTrue(Files.readString(dir.resolve("bugreport.txt")).contains("bugreport"));
        logUtils.clearLogCache();
        logUtils.clearMLogCache();
    }

    @Test
    public void logFilesAreRecordedMeasuredAndDeleted() throws Exception {
        // Null while external storage is not mounted.
        assertNull(logUtils.getFileSavePath("main", false));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String saved = logUtils.getFileSavePath("main", false);
        assertTrue(saved.endsWith("/Logcat/main") && new File(saved).isDirectory());
        // With true, the call returns the Logcat folder rather than its main subfolder.
        assertEquals(new File(saved).getParent(), logUtils.getFileSavePath("main", true));
        Path dir = Files.createDirectories(files.track("/tmp/possystem_test/logs/sub"));
        LogUtils.recordLog(dir + "/record.txt", "started", false, true);
        // The empty text with the flags swapped writes a second line ending in the call's fixed
        // label and false.
        LogUtils.recordLog(dir + "/record.txt", "", true, false);
        String[] lines = Files.readString(dir.resolve("record.txt")).split("\n");
        assertTrue(lines[0].endsWith(":started") && lines[1].endsWith("日志服务是否存在：false"));
        Files.write(dir.resolve("more.txt"), new byte[10]);
        // Sizes are summed through subfolders: both record lines, their 2 newlines, and the
        // 10-byte file.
        assertEquals(10 + lines[0].getBytes().length + lines[1].getBytes().length + 2,
                logUtils.getAllFiles(dir.getParent().toFile()));
        // A missing folder gives −1 rather than 0.
        assertEquals(-1, logUtils.getAllFiles(new File("/tmp/possystem_test/none")));
        logUtils.deleAllLogFiles(dir.getParent().toFile());
        // The subfolder still exists but is empty, so only files are deleted.
        assertEquals(0, dir.toFile().list().length);
    }

    @Test
    public void oldestLogFileIsFoundByItsNumber() throws Exception {
        // The relative path resolves under the working directory, where getOldFile(new
        // File("main")) is expected to look.
        files.write("sdcard/Logcat/main/log_12.txt", new byte[0]);
        // A single log file gives null.
        assertNull(logUtils.getOldFile(new File("main")));
        files.write("sdcard/Logcat/main/log_3.txt", new byte[0]);
        // log_3 wins over log_12, so the numbers compare as numbers; as text, 12 would sort first.
        assertEquals(new File("sdcard/Logcat/main/log_3.txt").getAbsoluteFile(), logUtils.getOldFile(new File("main")));
        assertEquals(2, logUtils.getFileDirSize("main"));
        assertEquals(-1, logUtils.getFileDirSize("none"));
        HashMap<String, Integer> map = new HashMap<>(Map.of("a", 5, "b", -2, "c", 9));
        // true picks the key with the largest value (c, 9), false the smallest (b, −2).
        assertEquals("c", logUtils.getMaxDir(map, true));
        assertEquals("b", logUtils.getMaxDir(map, false));
    }

    @Test
    public void fileHelpers() throws Exception {
        Path dir = Files.createDirectories(files.track("/tmp/possystem_test/files/a/b"));
        Path source = Files.write(dir.resolve("source.bin"), new byte[] {1, 2, 3});
        FileUtils fileUtils = FileUtils.getInstance();
        File target = dir.getParent().resolve("target.bin").toFile();
        assertTrue(fileUtils.nioTransferCopy(source.toFile(), target));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(target.toPath()));
        assertFalse(fileUtils.nioTransferCopy(new File("/tmp/possystem_test/none"), target));
        // Everything below the files folder goes, subfolders included.
        fileUtils.deleteAllFiles(dir.getParent().getParent().toString());
        assertEquals(0, dir.getParent().getParent().toFile().list().length);
        String node = dir.getParent().getParent() + "/node";
        // The test expects 257 to read back as 1, its low byte (257 & 0xFF).
        assertEquals(1, FileUtils.writeDevFile(node, 257));
        assertEquals(1, FileUtils.getDevFile(node));
        Files.write(Path.of(node), "1".getBytes());
        // The character 1 reads back as 0, so getDevFile does not parse a text digit.
        assertEquals(0, FileUtils.getDevFile(node));
        // A missing node reads as 0, and writing under a missing folder returns 0.
        assertEquals(0, FileUtils.getDevFile(node + ".none"));
        assertEquals(0, FileUtils.writeDevFile(dir + "/none/node", 1));
    }
}
