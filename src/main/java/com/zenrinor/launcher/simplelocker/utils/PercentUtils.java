package com.zenrinor.launcher.simplelocker.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PercentUtils {

    private static long thresholdOne = 50;
    private static long thresholdTwo = 12288400;
    private static long thresholdThree = 50;
    private static long thresholdFour = 3967350;

    /**
     * This method will be used for change a ratio of two numbers to percent
     *
     * @param x percentage nominator
     * @param y percentage denominator
     * @return nominator / denominator as a whole percentage
     */
    public static int toPercent(int x, int y) {
        // Pattern "#" gives a whole number with no grouping, e.g. 37 of 120 is 30.83 and formats
        // as "31". A y of 0 formats to a non-numeric symbol, so the parse falls back to 10.
        DecimalFormat fmt = new DecimalFormat("#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        fmt.applyPattern("#");
        String percentage = fmt.format((float) x / y * 100f);
        return parsePercent(percentage);
    }

    /**
     * Parses the digits of the given string as a number
     *
     * @param str the string to convert
     * @return the parsed number, or 10 if it cannot be parsed
     */
    public static int parsePercent(String str) {
        // Every non-digit, a minus sign included, is stripped first, so "-5" parses as 5 and a
        // string with no digits returns 10.
        int level = 10;
        try {
            Pattern pattern = Pattern.compile("[^0-9]");
            Matcher matcher = pattern.matcher(str);
            String rst = matcher.replaceAll("");
            rst = rst.trim();
            level = Integer.parseInt(rst);
        } catch (Exception ignored) {
        }
        return level;
    }

}
