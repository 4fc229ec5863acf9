/*
 * Draws a list of distinct random integers.
 */
package com.zenrinor.launcher.theme.nativead;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

public class RandomUtil {
    private static final String TAG = "RandomUtil";

    /**
     * count is capped at range so the loop can finish. Draws repeat until enough distinct values
     * are found. For example, range 5 and count 8 yield some ordering of 0 to 4.
     */
    public static ArrayList<Integer> getRandomDistinctIntegers(int range, int count) {
        ArrayList<Integer> destIntegerList = new ArrayList<Integer>();
        Random rm = new Random();
        count = range < count ? range : count;
        while (destIntegerList.size() < count) {
            int next = rm.nextInt(range);
            if (!destIntegerList.contains(next)) {
                destIntegerList.add(next);
            }
        }
        Log.d(TAG, "getSomeDiffIntegerList: " + destIntegerList);
        return destIntegerList;
    }
}
