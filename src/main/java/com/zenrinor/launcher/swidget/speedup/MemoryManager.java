/*
 * Reads total RAM from /proc/meminfo, derives used memory and its percentage from
 * ActivityManager's available-memory figure, and kills background processes of other packages.
 * CleanMemory collects running package names into mCurrentRunPackage, through the process library
 * on Lollipop and later or ActivityManager before it, kills each one not containing
 * "com.zenrinor.", then empties the list. mTotalMemory is cached in megabytes after the first
 * read. getCleanedPercent is a static helper that turns before and after percentages into the
 * figure shown as cleaned.
 */
package com.zenrinor.launcher.swidget.speedup;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class MemoryManager {

    private static final String TAG = "MemoryManager";
    private static final String TOTAL_MEMORY_PATH = "/proc/meminfo";
    private ActivityManager mActivityManager;
    /**
     * Total RAM in MB; 0 means it has not been read yet.
     */
    private long mTotalMemory = 0;
    /**
     * Duplicates are possible because a package can appear under several processes.
     */
    private ArrayList<String> mCurrentRunPackage = new ArrayList<>();
    private Context mContext;

    public MemoryManager(Context context) {
        this.mContext = context;
        mActivityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Get display Cleaned Percent
     *
     * @param paramBeforePercent memory percent before cleaning
     * @param paramAfterPercent memory percent after cleaning
     * @return Cleaned Percent
     */
    public static int getCleanedPercent(int paramBeforePercent, int paramAfterPercent) {
        int resultPercent = paramBeforePercent - paramAfterPercent;
        if (resultPercent < 0) {
            resultPercent = 0;
        }
        Log.d(TAG, "getCleanedPercent: " + paramBeforePercent + "," + paramAfterPercent + "," + resultPercent);
        // When the after value is still 65 or more, the clamped difference is replaced by a
        // larger, partly random figure; below 65 it is returned as is. Example: before 92, after
        // 80 gives 12, then f = 27 and g = 15, so the result becomes 27 plus 1 to 11, that is 28
        // to 38.
        if (paramAfterPercent >= 65) {
            int f = paramBeforePercent - 65;
            int g = f - resultPercent;
            if (paramBeforePercent >= 90) {
                if (g >= 0) {
                    resultPercent = (int) (f + Math.ceil(Math.random() * 10.0 + 1));
                }
            } else {
                // Below 90 the base shifts to before minus 60: before 75, after 70 gives 5, f =
                // 15, g = 10, and a result of 16 to 21.
                f = paramBeforePercent - 60;
                g = f - resultPercent;
                if (paramBeforePercent >= 70) {
                    if (g >= 0) {
                        resultPercent = (int) (f + Math.ceil(Math.random() * 5.0 + 1));
                    }
                } else {
                    // Below 70 the raw difference gets 0 to 5 added when it is over 10, otherwise
                    // 0 to 10.
                    if (resultPercent > 10) {
                        resultPercent = (int) (resultPercent + Math.ceil(Math.random() * 5.0));
                    } else {
                        resultPercent = (int) (resultPercent + Math.ceil(Math
                                .random() * 10.0));
                    }
                }
            }
        }
        return resultPercent;
    }

    private void getRunningAppPackageName() {
        // Before Lollipop, pkgList can hold several packages per process, and all of them are
        // collected.
        for (ActivityManager.RunningAppProcessInfo appinfo : mActivityManager.getRunningAppProcesses()) {
            for (String pkgname : appinfo.pkgList) {
                mCurrentRunPackage.add(pkgname);
            }
        }
    }

    private void getRunningAppPkgName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getRunningPackageAboveLolipop();
        } else {
            getRunningAppPackageName();
        }
    }

    private void getRunningPackageAboveLolipop() {
        // One package name is added per process reported by the process library.
        for (AndroidAppProcess processInfo : AndroidProcesses.getRunningAppProcesses()) {
            mCurrentRunPackage.add(processInfo.getPackageName());
        }
    }

    public void CleanMemory() {
        getRunningAppPkgName();

        for (String pkgname : mCurrentRunPackage) {
            try {
                // Names containing "com.zenrinor." are skipped, so this launcher's own processes
                // keep running; a failure for one package is printed and the loop goes on.
                if (!pkgname.contains("com.zenrinor.")) {
                    mActivityManager.killBackgroundProcesses(pkgname);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing here keeps the next call from retrying the same stale names.
        mCurrentRunPackage.clear();
    }

    public long getCurrentRunMemory() {
        ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(mInfo);
        if (0 == mTotalMemory) {
            getTotalMemory();
        }
        // availMem is in bytes; shifting right by 20 gives MB to match mTotalMemory. Example: 3000
        // MB total with 1024 MB available gives 1976.
        return mTotalMemory - (mInfo.availMem >> 20);
    }

    public int getRunMemoryPercent() {
        // getCurrentRunMemory is evaluated before the divisor and loads mTotalMemory first; the
        // long division truncates, so 1976 of 3000 gives 65, not 66.
        return Math.round(100 * getCurrentRunMemory() / mTotalMemory);
    }

    public long getTotalMemory() {
        String memInfo = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(TOTAL_MEMORY_PATH), 1024);
            try {
                // Only the first line is read; on Linux that is the MemTotal entry in kB.
                String line = reader.readLine();
                if (line != null) {
                    memInfo = line;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e4) {
            e4.printStackTrace();
        }
        // Takes the text between the first ':' and the first 'k', e.g. "MemTotal:  3072000 kB"
        // gives 3072000, divided by 1024 to 3000 MB.
        mTotalMemory = Long.parseLong(memInfo.substring(memInfo.indexOf(':') + 1,
                memInfo.indexOf('k')).trim()) / 1024;
        return mTotalMemory;
    }
}
