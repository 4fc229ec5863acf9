/*
 * Builds five labels for a forecast row: the word for today, then the next four weekdays. Names
 * are read from a string array indexed by DAY_OF_WEEK - 1, where Sunday is 1.
 */
package com.zenrinor.launcher.leftscreen.util;

import android.content.Context;

import com.themelauncher.pokemon.R;

import java.util.Calendar;
import java.util.Date;

public class WeekdayLabels
{
    public static String[] getWeekdayLabels(Date date, Context context)
    {
        String[] weekDayArray = context.getResources().getStringArray(R.array.left_screen_weather_weekdays);
        String[] result = new String[5];
        Calendar calSpecific = Calendar.getInstance();
        calSpecific.setTime(date);
        int dayOfWeek = calSpecific.get(Calendar.DAY_OF_WEEK);
        result[0] = context.getResources().getString(R.string.today);
        dayOfWeek = dayOfWeek + 1;
        for (int i = 1; i < 5; i++)
        {
            // Wraps past Saturday (7) back to Sunday (1). For a Friday (6), the labels after today
            // use days 7, 1, 2 and 3.
            if (dayOfWeek > 7) dayOfWeek = 1;
            result[i] = weekDayArray[dayOfWeek - 1];
            dayOfWeek++;
        }
        return result;
    }
}
