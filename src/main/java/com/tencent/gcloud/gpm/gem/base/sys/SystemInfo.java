/*
 * Static reads of device facts that return failure values instead of throwing: storage totals and
 * free space via StatFs, total RAM via ActivityManager, screen size via DisplayMetrics, and CPU
 * facts from sysfs and /proc/cpuinfo. Sizes are whole megabytes. Failed storage reads give -1, an
 * unreadable screen gives "0x0", and failed CPU reads give "-1" or an empty map.
 */
package com.tencent.gcloud.gpm.gem.base.sys;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Device facts read from the system: storage and memory in MB, screen size, CPU.
 */
public final class SystemInfo {
    private SystemInfo() {
    }

    /**
     * Returns {total, free} in MB, each truncated by shifting right 20 bits: 3,221,225,472 bytes
     * gives 3072. Any failure, such as a missing path, gives {-1, -1}.
     */
    private static long[] statMb(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            return new long[]{stat.getTotalBytes() >> 20, stat.getAvailableBytes() >> 20};
        } catch (Exception e) {
            return new long[]{-1, -1};
        }
    }

    public static long getFreeExternalStorage(Context context) {
        return statMb(Environment.getExternalStorageDirectory())[1];
    }

    public static long getTotalExternalStorage(Context context) {
        return statMb(Environment.getExternalStorageDirectory())[0];
    }

    public static long getFreeInternalStorage() {
        return statMb(Environment.getDataDirectory())[1];
    }

    public static long getTotalInternalStorage() {
        return statMb(Environment.getDataDirectory())[0];
    }

    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return -1;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem is in bytes, and the shift by 20 turns it into whole MB.
        return info.totalMem >> 20;
    }

    public static String getScreenResolution(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return dm.widthPixels + "x" + dm.heightPixels;
        } catch (Exception e) {
            return "0x0";
        }
    }

    /** Highest CPU frequency in kHz, "-1" when it can't be read. */
    public static String getMaxCpuFreq() {
        long max = -1;
        // Each core's file is read separately. Files that are missing, empty or not a number leave
        // max unchanged, so "-1" comes back only when no core could be read.
        for (int i = 0; i < getNumberOfCores(); i++) {
            String value = readLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            try {
                max = Math.max(max, Long.parseLong(value.trim()));
            } catch (Exception ignored) {
            }
        }
        return String.valueOf(max);
    }

    /** The "key : value" lines of /proc/cpuinfo. */
    public static Map<String, String> getCpuInfo() {
        Map<String, String> map = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Splits at the first colon and skips lines with no colon or with one in first
                // position. Keys such as "processor" repeat once per core, so the map keeps the
                // last core's value.
                int pos = line.indexOf(':');
                if (pos > 0) {
                    map.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
                }
            }
        } catch (IOException ignored) {
        }
        return map;
    }

    public static int getNumberOfCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Returns only the first line, or "" for an empty or unreadable file.
     */
    private static String readLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? "" : line;
        } catch (IOException e) {
            return "";
        }
    }
}
