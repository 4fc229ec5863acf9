/*
 * Reports whether a non-empty int array holds only zeros; an empty array gives false.
 */
package com.zenrinor.launcher.share;

public abstract class ShareUtils {

    public static boolean isAllZero(int[] adShowData) {
        if (adShowData.length < 1) return false;
        for (int aData : adShowData) {
            if (aData != 0)
                return false;
        }
        return true;
    }

}
