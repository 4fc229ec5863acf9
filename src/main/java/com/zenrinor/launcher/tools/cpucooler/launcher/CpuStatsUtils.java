package com.zenrinor.launcher.tools.cpucooler.launcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * CPU figures read from /proc. The process table is written in the column order of the classic
 * toolbox "top": PID PR CPU% S #THR VSS RSS PCY UID Name.
 */
public final class CpuStatsUtils {
    private static final String PROC = "/proc";
    private static final long SAMPLE_INTERVAL_MS = 500;
    private static final int COLUMNS = 10;
    /** Page size used by /proc/[pid]/stat's rss field. */
    private static final long PAGE_KB = 4;

    private CpuStatsUtils() {
    }

    /**
     * Samples every readable process twice, SAMPLE_INTERVAL_MS apart, and returns one header line
     * plus one line per process. CPU% is the process's share of all CPU time between the samples.
     * Blocks for the interval, so it must not run on the UI thread.
     */
    public static String readProcessRows() {
        Map<Integer, Long> before = readProcessTimes();
        long totalBefore = readTotalCpuTime();
        sleep();
        Map<Integer, Long> after = readProcessTimes();
        long totalAfter = readTotalCpuTime();
        long totalDelta = Math.max(1, totalAfter - totalBefore);

        StringBuilder out = new StringBuilder("  PID PR CPU% S  #THR     VSS     RSS PCY UID      Name\n");
        for (Map.Entry<Integer, Long> entry : after.entrySet()) {
            int pid = entry.getKey();
            String[] stat = readStatFields(pid);
            if (stat == null) {
                continue;
            }
            Long start = before.get(pid);
            long used = start == null ? 0 : Math.max(0, entry.getValue() - start);
            int cpu = (int) (used * 100 / totalDelta);
            String state = stat[2];
            String threads = stat[19];
            long vssKb = parseLong(stat[22]) / 1024;
            long rssKb = parseLong(stat[23]) * PAGE_KB;
            String processor = stat.length > 38 ? stat[38] : "0";
            out.append(String.format(Locale.US, "%5d %2s %3d%% %s %5s %7dK %7dK %s %-8s %s\n",
                    pid, processor, cpu, state, threads, vssKb, rssKb, readPolicy(pid),
                    userName(readUid(pid)), readName(pid, stat[1])));
        }
        return out.toString();
    }

    /**
     * Splits the table into rows of COLUMNS fields. The last field (the name) keeps any spaces.
     * Lines that are not process rows (header, blank) are left out.
     */
    public static List<String[]> parseProcessRows(String table) {
        List<String[]> rows = new ArrayList<>();
        if (table == null) {
            return rows;
        }
        for (String line : table.split("\n")) {
            String[] fields = line.trim().split("\\s+", COLUMNS);
            if (fields.length < COLUMNS || !fields[0].matches("\\d+")) {
                continue;
            }
            rows.add(fields);
        }
        return rows;
    }

    public static float convertToFahrenheit(float celsius) {
        return Math.round((celsius * 9f / 5f + 32f) * 10) / 10f;
    }

    /**
     * Share of CPU time spent busy (0 to 1) over SAMPLE_INTERVAL_MS. Blocks for the interval.
     */
    public static float getCpuUsage() {
        long[] first = readCpuLine();
        sleep();
        long[] second = readCpuLine();
        if (first == null || second == null) {
            return 0f;
        }
        long total = second[0] - first[0];
        long idle = second[1] - first[1];
        if (total <= 0) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, (total - idle) / (float) total));
    }

    /** {total, idle+iowait} jiffies from the first line of /proc/stat. */
    private static long[] readCpuLine() {
        String line = readFirstLine(new File(PROC, "stat"));
        if (line == null || !line.startsWith("cpu")) {
            return null;
        }
        String[] parts = line.trim().split("\\s+");
        long total = 0;
        long idle = 0;
        for (int i = 1; i < parts.length; i++) {
            long v = parseLong(parts[i]);
            total += v;
            if (i == 4 || i == 5) {
                idle += v;
            }
        }
        return new long[]{total, idle};
    }

    private static long readTotalCpuTime() {
        long[] cpu = readCpuLine();
        return cpu == null ? 0 : cpu[0];
    }

    /** utime + stime of every readable process, by pid. */
    private static Map<Integer, Long> readProcessTimes() {
        Map<Integer, Long> times = new HashMap<>();
        String[] names = new File(PROC).list();
        if (names == null) {
            return times;
        }
        for (String name : names) {
            if (!name.matches("\\d+")) {
                continue;
            }
            int pid = Integer.parseInt(name);
            String[] stat = readStatFields(pid);
            if (stat != null) {
                times.put(pid, parseLong(stat[13]) + parseLong(stat[14]));
            }
        }
        return times;
    }

    /**
     * Fields of /proc/[pid]/stat, indexed as in proc(5) minus one. The command name in field 2 is
     * in parentheses and may hold spaces, so it is cut out by the last ')'.
     */
    private static String[] readStatFields(int pid) {
        String line = readFirstLine(new File(PROC + "/" + pid + "/stat"));
        if (line == null) {
            return null;
        }
        int open = line.indexOf('(');
        int close = line.lastIndexOf(')');
        if (open < 0 || close < open) {
            return null;
        }
        String[] rest = line.substring(close + 1).trim().split("\\s+");
        if (rest.length < 22) {
            return null;
        }
        String[] fields = new String[rest.length + 2];
        fields[0] = line.substring(0, open).trim();
        fields[1] = line.substring(open + 1, close);
        System.arraycopy(rest, 0, fields, 2, rest.length);
        return fields;
    }

    /** Process name: the first argument of the command line (an app's package), else comm. */
    private static String readName(int pid, String comm) {
        byte[] data = readBytes(new File(PROC + "/" + pid + "/cmdline"));
        if (data != null && data.length > 0) {
            int end = 0;
            while (end < data.length && data[end] != 0) {
                end++;
            }
            String name = new String(data, 0, end).trim();
            if (name.length() > 0) {
                return name;
            }
        }
        return comm;
    }

    private static int readUid(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(PROC + "/" + pid + "/status"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Uid:")) {
                    return (int) parseLong(line.substring(4).trim().split("\\s+")[0]);
                }
            }
        } catch (IOException | RuntimeException ignored) {
        } finally {
            close(reader);
        }
        return -1;
    }

    /** "bg" for processes in a background cgroup, "fg" otherwise. */
    private static String readPolicy(int pid) {
        byte[] data = readBytes(new File(PROC + "/" + pid + "/cgroup"));
        if (data != null) {
            String groups = new String(data);
            if (groups.contains("bg_non_interactive") || groups.contains("background")) {
                return "bg";
            }
        }
        return "fg";
    }

    /** Android user names: root, system, radio, shell, and u<user>_a<app> for apps. */
    private static String userName(int uid) {
        if (uid < 0) {
            return "?";
        }
        int userId = uid / 100000;
        int appId = uid % 100000;
        if (appId >= 10000 && appId < 20000) {
            return "u" + userId + "_a" + (appId - 10000);
        }
        switch (appId) {
            case 0:
                return "root";
            case 1000:
                return "system";
            case 1001:
                return "radio";
            case 2000:
                return "shell";
            default:
                return String.valueOf(uid);
        }
    }

    private static String readFirstLine(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file), 512);
            return reader.readLine();
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            close(reader);
        }
    }

    private static byte[] readBytes(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int n = in.read(buffer);
            if (n <= 0) {
                return null;
            }
            byte[] data = new byte[n];
            System.arraycopy(buffer, 0, data, 0, n);
            return data;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(SAMPLE_INTERVAL_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
