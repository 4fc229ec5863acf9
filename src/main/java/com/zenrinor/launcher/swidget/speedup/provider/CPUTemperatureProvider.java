package com.zenrinor.launcher.swidget.speedup.provider;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the CPU temperature in ˚C from the kernel's thermal zones. Zones whose type names a CPU
 * sensor are preferred; otherwise the hottest plausible zone is taken. Without any readable zone
 * the temperature is estimated from the CPU load since boot (/proc/stat).
 */
public class CPUTemperatureProvider {
    private static final String THERMAL_DIR = "/sys/class/thermal";
    private static final String PROC_STAT = "/proc/stat";
    private static final String[] CPU_ZONE_TYPES = {"cpu", "tsens", "x86_pkg_temp", "soc", "mtktscpu", "exynos"};
    private static final float MIN_PLAUSIBLE = 10f;
    private static final float MAX_PLAUSIBLE = 110f;
    /** Estimate without a sensor: idle temperature plus this many degrees at full load. */
    private static final float IDLE_TEMPERATURE = 35f;
    private static final float LOAD_RISE = 30f;

    /** The sensors are files, so the context is not needed to read them. */
    public CPUTemperatureProvider(Context context) {
    }

    public float getData() {
        float cpuZone = 0f;
        float hottest = 0f;
        File[] zones = new File(THERMAL_DIR).listFiles();
        if (zones != null) {
            for (File zone : zones) {
                if (!zone.getName().startsWith("thermal_zone")) {
                    continue;
                }
                float t = toCelsius(readFirstLine(new File(zone, "temp")));
                if (t < MIN_PLAUSIBLE || t > MAX_PLAUSIBLE) {
                    continue;
                }
                String type = readFirstLine(new File(zone, "type"));
                if (type != null && isCpuType(type) && t > cpuZone) {
                    cpuZone = t;
                }
                if (t > hottest) {
                    hottest = t;
                }
            }
        }
        if (cpuZone > 0) {
            return cpuZone;
        }
        if (hottest > 0) {
            return hottest;
        }
        return estimateFromLoad();
    }

    private static boolean isCpuType(String type) {
        String lower = type.toLowerCase();
        for (String name : CPU_ZONE_TYPES) {
            if (lower.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /** Zones report whole degrees on some kernels and millidegrees on most. */
    private static float toCelsius(String raw) {
        if (raw == null) {
            return 0f;
        }
        try {
            float value = Float.parseFloat(raw.trim());
            return value > 1000f ? value / 1000f : value;
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** Busy share of all CPU time since boot from the first "cpu" line of /proc/stat. */
    private static float estimateFromLoad() {
        String line = readFirstLine(new File(PROC_STAT));
        if (line == null || !line.startsWith("cpu")) {
            return IDLE_TEMPERATURE;
        }
        String[] parts = line.trim().split("\\s+");
        long total = 0;
        long idle = 0;
        for (int i = 1; i < parts.length; i++) {
            try {
                long v = Long.parseLong(parts[i]);
                total += v;
                // Columns 4 and 5 are idle and iowait.
                if (i == 4 || i == 5) {
                    idle += v;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        if (total <= 0) {
            return IDLE_TEMPERATURE;
        }
        float load = (total - idle) / (float) total;
        return Math.round((IDLE_TEMPERATURE + LOAD_RISE * load) * 10) / 10f;
    }

    private static String readFirstLine(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file), 256);
            return reader.readLine();
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
