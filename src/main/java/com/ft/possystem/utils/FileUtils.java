/*
 * Static and instance file helpers: recursive emptying of a directory, whole-file copy through NIO
 * channels, and single-byte reads and writes of flag files, where only a stored byte value of 1
 * reads back as 1. getInstance hands out a lazily created shared instance, but the constructor is
 * still public, so callers can also make their own.
 */
package com.ft.possystem.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {

    private static final String TAG = "FileUtils";
    private static FileUtils fileUtils;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static FileUtils getInstance() {
        if(fileUtils == null) {
            synchronized (FileUtils.class) {
                if(fileUtils == null) {
                    fileUtils = new FileUtils();
                }
            }
        }
        return fileUtils;
    }

    //删除指定路径下的所有文件及文件夹
    public void deleteAllFiles(String path) {
        File file = new File(path);
        if(file.exists()) {
            File[] files = file.listFiles();
            for(File mFile : files) {
                if(mFile.isFile()) {
                    mFile.delete();
                }
                if(mFile.isDirectory()) {
                    String mFilePath = mFile.getPath();
                    deleteAllFiles(mFilePath);
                    mFile.delete();
                }
            }
        }
    }

    /**
     * Copies the source from offset 0 into target, which FileOutputStream creates or truncates. It
     * returns false on an IO error, and the finally block also returns false if closing fails,
     * replacing an earlier true.
     */
    public boolean nioTransferCopy(File source, File target) {
        FileChannel in = null;
        FileChannel out = null;
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(source);
            outStream = new FileOutputStream(target);
            in = inStream.getChannel();
            out = outStream.getChannel();
            in.transferTo(0, in.size(), out);
            outStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                inStream.close();
                outStream.close();
                in.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public static int writeDevFile(String filepath, int value) {
        try (FileOutputStream fileout = new FileOutputStream(new File(filepath))) {
            if(fileout != null) {
                // Only the low eight bits are written, so a value of 1 writes byte 1 and 257 also
                // writes byte 1.
                byte[] data = {(byte)value};
                fileout.write(data);
                Log.d(TAG, "writeDevFile " + filepath + " value = " + value);
                return 1;
            }else{
                return -1;
            }

        }catch (Exception e) {
            Log.e(TAG, "writeDevFile " + filepath + " error: " + e);
        }
        // 0 signals an exception, such as a path that cannot be opened.
        return 0;
    }

    public static int getDevFile(String filepath) {
        int ret = 0;
        byte[] data = new byte[1];
        try {
            File file = new File(filepath);
            FileInputStream readin = new FileInputStream(file);
            if(readin != null) {
                int size = readin.read(data);
                Log.d(TAG, "getDevFile read len:" + size);
                if(size > 0) {
                    Log.d(TAG, "getDevFile " + filepath + " " + data[0]);
                    // Compares against the raw byte 1, so a file holding the text character '1'
                    // (byte 49) still returns 0.
                    if(data[0] == 1) {
                        ret = 1;
                    }
                }
                readin.close();
            }else{
                ret = 0;
                Log.e(TAG, "getDevFile " + filepath + " is null");
            }

        }catch (Exception e) {
            Log.e(TAG, "getDevFile " + filepath + " error: " + e);
        }
        return ret;
    }

}
