/*
 * Reads typed settings from a key/value properties file whose path is given at construction, and
 * can rewrite that file from a map. The first getter call loads the file into the properties
 * cache. Every typed getter goes through getDefaultSettingString, which returns the trimmed value
 * or the caller's default, and then parses that value, falling back to the default on any parse
 * failure. DEFAULT_SYSTEM_PROP_FILE_PATH picks one of two file locations from Build.HARDWARE when
 * the class initializes.
 */
package com.ft.possystem.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;

public class TopwisePropUtils {

    /**
     * A hardware name such as mt6765 selects the first path; any other name, qcom included,
     * selects the second.
     */
    public static final String DEFAULT_SYSTEM_PROP_FILE_PATH = isHardWareVendorMediaTek()
            ? "/mnt/vendor/nvcfg/system_prop.txt"
            : "/mnt/vendor/persist/system_prop.txt";
    /**
     * Null means the file has not been loaded yet or the last load failed. A failed load is
     * retried on the next call, but a successful one is never repeated, so later changes to the
     * file, including writes by setProperties, are not seen by this instance.
     */
    private Properties properties = null;
    private String mSettingPath;

    public TopwisePropUtils(String settingFilePath) {
        mSettingPath = settingFilePath;
    }

    public String getDefaultSettingString(String key, String defvalue) {
        String p = null;
        if (properties == null) {
            File oemFile = new File(mSettingPath);
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(oemFile);
                InputStreamReader in = new InputStreamReader(stream, "utf-8");
                BufferedReader br = new BufferedReader(in);
                // Loading through a UTF-8 reader keeps non-ASCII values as written, instead of the
                // ISO-8859-1 decoding that Properties.load(InputStream) applies.
                properties = new Properties();
                properties.load(br);
            } catch (Exception e) {
                properties = null;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (properties != null) {
            p = properties.getProperty(key);
            // A present key yields its value with surrounding whitespace removed; an empty value
            // stays empty rather than falling back to defvalue.
            if (p != null) {
                p = p.trim();
                return p;
            }
        }

        return defvalue;
    }
    /**
     * 获取系统标记字符串
     *
     * @return 如果读取失败，则返回null
     */
    public String getDefaultSettingString(String key) {
        return getDefaultSettingString(key, null);
    }

    /**
     * 获取系统标记Boolean值。 字符串按Boolean.parseBoolean处理，如
     * <br>
     * “true”:true<br>
     * “TRUE”:true<br>
     * “false”:false<br>
     * “abc”:false<br>
     * 读取不到时返回缺省值def。
     */
    public boolean getDefaultSettingBoolean(String key, boolean def) {
        Boolean temp = null;
        boolean val = def;
        try {
            String ret = getDefaultSettingString(key, null);
            // Boolean.parseBoolean never throws, so def is kept only for a missing key or an
            // unreadable file.
            if (ret != null) {
                temp = Boolean.parseBoolean(ret);
            }
        } catch (Exception e) {

        }

        if (temp != null) {
            val = temp;
        }
        return val;
    }

    /**
     * 获取系统标记Boolean值，读取不到时返回false。
     */
    public boolean getDefaultSettingBoolean(String key) {
        return getDefaultSettingBoolean(key, false);
    }

    /**
     * 将16进制的字符串转为成十进制的int型。
     *
     * @param input 由0～9、a～f、A～F组成的字符串
     * @return 解析出的int值
     * @throws NumberFormatException
     */
    private int parseHexInt(String input) throws NumberFormatException {
        int i;
        if( input != null ) {
            int ret = 0;
            boolean ok = true;
            // Each accepted digit shifts the total left four bits and adds its value, so 1A gives
            // 1*16 + 10 = 26. More than eight digits push high bits out of the int. The loop stops
            // after the first invalid character with i already past it, hence i - 1 in the
            // message: 12G reports bit:2 is G. An empty string returns 0.
            for( i = 0; ok && i < input.length(); i++ ) {
                char digit = input.charAt(i);
                if( digit >= '0' && digit <= '9' ) {
                    ret <<= 4;
                    ret += digit - '0';
                } else if( digit >= 'A' && digit <= 'F' ) {
                    ret <<= 4;
                    ret += digit - 'A' + 10;
                } else if( digit >= 'a' && digit <= 'f' ) {
                    ret <<= 4;
                    ret += digit - 'a' + 10;
                } else {
                    ok = false;
                }
            }
            if( ok )
                return ret;
            else
                throw new NumberFormatException("bit:" + (i - 1) + " is " + input.charAt(i - 1));
        }
        throw new NumberFormatException("input == null");
    }

    /**
     * 获取系统标记Integer值。 <br>
     * 这里只处理十进制和16进制的数字，以0x或0X开头的按16进制处理。<br>
     * “65535”:65535<br>
     * “-1”:-1<br>
     * “0xFFFF0000”:由于Integer的最大值为0x7FFFFFFF，因此超过最大值时，得到的是int的负数
     * -65536<br>
     * 无效数字（如“1e5”、“1.6”）和读取失败时返回缺省值defvalue。
     */
    public int getDefaultSettingInt(String key, int defvalue) {
        Integer temp = null;
        int val = defvalue;
        try {
            String value = getDefaultSettingString(key, null);
            // A missing key sets temp to defvalue directly. Only a leading 0x or 0X selects hex,
            // so 0x alone yields 0. Input such as -0x10, or a decimal outside int range, makes
            // parseInt throw and falls back to defvalue.
            if (value == null) {
                temp = defvalue;
            } else if (value.startsWith("0x") || value.startsWith("0X")) {
                temp = parseHexInt(value.substring(2));
            } else {
                temp = Integer.parseInt(value);
            }
        } catch (Exception e) {

        }

        if (temp != null) {
            val = temp;
        }
        return val;
    }

    /**
     * 获取系统标记Integer值，无效或读取失败时返回0。
     */
    public int getDefaultSettingInt(String key) {
        return getDefaultSettingInt(key, 0);
    }

    /**
     * 获取系统标记Long值。 只处理十进制整数，无效数字（如“1e5”、“1.6”）和读取失败时返回缺省值defvalue。
     */
    public long getDefaultSettingLong(String key, long defvalue) {
        Long temp = null;
        long val = defvalue;
        try {
            // A missing key passes null to Long.parseLong, which throws NumberFormatException, so
            // the default is returned; only plain decimal text within long range is accepted.
            temp = Long.parseLong(getDefaultSettingString(key, null));
        } catch (Exception e) {

        }
        if (temp != null) {
            val = temp;
        }
        return val;
    }

    /**
     * 获取系统标记Long值，无效或读取失败时返回0。
     */
    public long getDefaultSettingLong(String key) {
        return getDefaultSettingLong(key, 0L);
    }

    /**
     * 获取系统标记Float值。 按Float.parseFloat处理，无效数字和读取失败时返回缺省值defvalue。
     */
    public float getDefaultSettingFloat(String key, float defvalue) {
        Float temp = null;
        float val = defvalue;
        try {
            // Float.parseFloat(null) throws NullPointerException, which is caught here like any
            // parse error. Unlike the int and long getters, this accepts forms such as 1e5 and
            // 1.6.
            temp = Float.parseFloat(getDefaultSettingString(key, null));
        } catch (Exception e) {

        }

        if (temp != null) {
            val = temp;
        }
        return val;
    }

    /**
     * 获取系统标记Float值，无效或读取失败时返回0。
     */
    public float getDefaultSettingFloat(String key) {
        return getDefaultSettingFloat(key, 0.00f);
    }

    public boolean setProperties(Map<String, String> propMap) {
        boolean result = true;
        try {
            Properties p = new Properties();
            // Only the given entries are written: the file is replaced rather than merged, so keys
            // absent from propMap are lost. Properties rejects a null key or value with an
            // exception, which makes the method return false.
            for (Map.Entry<String, String> entry : propMap.entrySet()){
                p.put(entry.getKey(), entry.getValue());
            }

            try (FileOutputStream out = new FileOutputStream(new File(mSettingPath))) {
                p.store(out, "file comments");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * 判断硬件厂商是否为mediatek
     */
    public static boolean isHardWareVendorMediaTek() {
        String hardware = Build.HARDWARE;
        // matches requires the whole string to fit mt followed by any digits, so mt6765 and bare
        // mt pass while mt6765a does not.
        if (hardware.matches("mt[0-9]*"))
            return true;
        return false;
    }

    /**
     * 判断硬件厂商是否为qualcomm
     */
    public static boolean isHardWareVendorQualcomm() {
        String hardware = Build.HARDWARE;
        // An exact match, so only the string qcom qualifies.
        if (hardware.matches("qcom"))
            return true;
        return false;
    }
}
