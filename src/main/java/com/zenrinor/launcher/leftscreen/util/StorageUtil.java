/*
 * Reports free and total bytes on the data partition and turns byte counts into short labels with
 * a B, K, M or G suffix. Both size methods multiply a block count by the block size that StatFs
 * reports. formatSize picks a unit by comparing the count against powers of 1024.
 */
package com.zenrinor.launcher.leftscreen.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class StorageUtil
{

    public static long getAvailableSize()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both operands are long, so the product does not overflow int on large partitions.
        return availableBlocks * blockSize;
    }

    public static long getTotalSize()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    private static DecimalFormat integerFormat = new DecimalFormat("#0");
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.#");

    public static String formatTwoDecimals(double value)
    {
        // Uses the default locale, so the separator may be a comma. The value keeps at most two
        // fraction digits, rounds half up and has no grouping, so 1536.0 / 1024 gives "1.5".
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        nf.setGroupingUsed(false);
        return nf.format(value);
    }

    public static String formatSize(long size, boolean intValueOnly)
    {
        String result;
        DecimalFormat df;
        if (intValueOnly)
        {
            df = integerFormat;
        } else
        {
            df = decimalFormat;
        }

        // Zero and negative sizes fail this test and fall into the K branch, so 0 gives "0K".
        if (size < 1024 && size > 0)
        {
            result = df.format((double) size) + "B";
        } else if (size < 1024 * 1024)
        {
            result = df.format(((double) size) / 1024) + "K";
        } else if (size < 1024 * 1024 * 1024)
        {
            // 5,500,000 bytes is about 5.245 MB. With intValueOnly it prints "5M", otherwise it
            // rounds half up to "5.25M".
            if (intValueOnly)
            {
                result = df.format((size * 1.0) / (1024 * 1024)) + "M";
            } else
            {
                result = formatTwoDecimals((size * 1.0) / (1024 * 1024)) + "M";
            }
        } else
        {
            // Gigabytes ignore intValueOnly and always allow two decimals.
            result = formatTwoDecimals((size * 1.0) / (1024 * 1024 * 1024)) + "G";
        }
        return result;
    }


}
