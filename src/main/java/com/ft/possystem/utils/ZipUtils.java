package com.ft.possystem.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    private static final String TAG = "ZipUtils";

    /**
     * Zips the files of srcDirPath into zipFilePath, each under its own name. Returns false when
     * the folder can't be listed or the archive can't be written.
     */
    public static boolean zipFile(String srcDirPath, String zipFilePath) {
        File[] files = new File(srcDirPath).listFiles();
        if (files == null) {
            return false;
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            for (File file : files) {
                if (file.isFile()) {
                    zos.putNextEntry(new ZipEntry(file.getName()));
                    Files.copy(file.toPath(), zos);
                    zos.closeEntry();
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "zipFile " + srcDirPath + " error: " + e);
            return false;
        }
    }
}
