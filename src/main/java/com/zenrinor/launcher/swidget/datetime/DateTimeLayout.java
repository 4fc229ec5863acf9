/*
 * Shows the current time and date in two child text views and refreshes them once per second.
 * onFinishInflate finds the two views, makes this class their click listener and starts the update
 * loop. update() reads the system 12/24-hour setting on every tick, formats both strings and posts
 * itself again after 1000 ms. Tapping the time walks the clock package/class table, and tapping
 * the date walks the calendar table, to find an installed activity to open. onMeasure splits the
 * available height between the two text sizes before normal measuring.
 */
package com.zenrinor.launcher.swidget.datetime;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.util.TextSizeUtils;
import com.themelauncher.pokemon.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeLayout extends LinearLayout implements View.OnClickListener{

    private static final boolean DEBUG = false;

    /**
     * Full weekday name, two spaces, then month/day/year with zero-padded month and day.
     */
    private static final String DATE_FORMAT = "EEEE  MM/dd/yyyy";

    /**
     * Index 0 is the 12-hour pattern, which carries no am/pm marker; index 1 is the 24-hour
     * pattern. update() chooses by DateFormat.is24HourFormat.
     */
    private static final String[] TIME_FORMAT = {
            "h:mm",
            "HH:mm",
    };

    /**
     * The leading space stays in the formatted output, and update() also joins with " ", so the
     * date line ends in two spaces plus the upper-cased marker, e.g. "  PM" in an English locale.
     */
    private static final String HAS_AM_PM = " a";

    private TextView mTime;

    private TextView mDate;

    private boolean is24HourFormat;
    private String timeFormat;

    /**
     * Last text written to each view, so setText runs only when the formatted string actually
     * changes.
     */
    private String mTimeStr;
    private String mDateStr;

    /**
     * Parallel to clockcls: entry i of each array forms one component name, and showTimeActivity
     * indexes clockcls by this array's length. Both hold 26 entries and must stay the same length.
     * Earlier pairs are tried first.
     */
    public static final String[] clockpkg = {
            "com.lenovo.deskclock",
            "com.android.alarmclock",
            "com.android.deskclock",
            "com.android.deskclock",
            "com.android.deskclock",
            "com.digitalaria.clock",
            "com.htc.android.worldclock",
            "com.iworks.clock",
            "com.sec.android.app.clockpackage",
            "jp.co.sharp.android.timerapps",
            "zte.com.cn.alarmclock",
            "com.google.android.deskclock",
            "com.motorola.blur.alarmclock",
            "com.android.deskclock",
            "com.lenovomobile.deskclock",
            "com.ontim.clock",
            "com.android.deskclock",
            "com.oppo.alarmclock",
            "com.lenovo.deskclock",
            "com.android.deskclock",
            "com.sonyericsson.organizer",
            "cn.nubia.deskclock.preset",
            "com.android.BBKClock",
            "com.lenovo.deskclock",
            "com.yulong.android.xtime",
            "com.lge.clock"};
    public static final String[] clockcls = {
            "com.lenovo.deskclock.DeskClock",
            "com.android.alarmclock.AlarmClock",
            "com.android.deskclock.AlarmClock",
            "com.android.deskclock.DeskClock",
            "com.android.deskclock.DeskClockTabActivity",
            "com.digitalaria.clock.MainActivity",
            "com.htc.android.worldclock.WorldClockTabControl",
            "com.iworks.clock.tabwidget.ClockTabWidget",
            "com.sec.android.app.clockpackage.ClockPackage",
            "jp.co.sharp.android.timerapps.TimerAppsActivity",
            "zte.com.cn.alarmclock.AlarmClock",
            "com.android.deskclock.DeskClock",
            "com.motorola.blur.alarmclock.AlarmClock",
            "com.android.clock.Clock",
            "com.lenovomobile.clock.Clock",
            "com.ontim.clock.ClockApp",
            "com.android.deskclock.AlarmClock",
            "com.oppo.alarmclock.AlarmClock",
            "com.lenovo.clock.Clock",
            "com.android.deskclock.AlarmsMainActivity",
            "com.sonyericsson.organizer.Organizer",
            "cn.nubia.deskclock.DeskClock",
            "com.android.BBKClock.Timer",
            "com.lenovo.deskclock.DeskClock",
            "yulong.xtime.ui.theme_online_menu.XTimeActivity",
            "com.lge.clock.AlarmClockActivity"
    };
    /**
     * Parallel to calendarcls, with 17 entries each, and used by showDateActivity in the same way
     * as the clock arrays.
     */
    public static final String[] calendarpkg = {
            "com.android.calendar",
            "com.android.calendar",
            "com.google.android.calendar",
            "com.google.android.calendar",
            "com.htc.calendar",
            "com.htc.calendar",
            "com.wwdev.ldclock",
            "com.lenovo.app.Calendar",
            "com.bbk.calendar",
            "com.bbk.calendar",
            "com.motorola.calendar",
            "com.android.calendar",
            "com.htc.calendar",
            "com.lenovo.app.Calendar",
            "com.lenovo.calendar",
            "cn.nubia.calendar.preset",
            "com.yulong.android.calendar"};

    public static final String[] calendarcls = {
            "com.android.calendar.LaunchActivity",
            "com.android.calendar.AllInOneActivity",
            "com.android.calendar.LaunchActivity",
            "com.android.calendar.AllInOneActivity",
            "com.htc.calendar.CalendarActivityMain",
            "com.htc.calendar.LaunchActivity",
            "com.wwdev.ldclock.CalendarActivity",
            "com.lenovo.app.Calendar.MonthUI",
            "com.bbk.calendar.MainActivity",
            "com.bbk.calendar.LaunchActivity",
            "com.android.calendar.AllInOneActivity",
            "com.android.calendar.activity.CalendarActivity",
            "com.htc.calendar.CalendarActivityMain",
            "com.lenovo.app.Calendar.MonthActivityNew",
            "com.lenovo.calendar.AllInOneActivity",
            "cn.nubia.calendar.AllInOneActivity",
            "com.yulong.android.calendar.ui.base.LaunchActivity"};

    public DateTimeLayout(Context context) {
        super(context);
    }

    public DateTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tries each calendar package/class pair in order. getActivityInfo throws
     * NameNotFoundException when the pair is not installed; the exception is printed and the loop
     * moves on. The first pair that resolves stops the loop.
     */
    private void showDateActivity() {
        ComponentName componentName = null;
        Intent intent = new Intent();
        int i;
        Boolean flag = false;
        for (i = 0; i < calendarpkg.length; i++) {
            try {
                componentName = new ComponentName(calendarpkg[i], calendarcls[i]);
                if (getContext().getPackageManager().getActivityInfo(componentName, 0) != null) {
                    getContext().getPackageManager().getActivityInfo(componentName, 0);
                    flag = true;
                    break;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (flag == true) {
                break;
            }
        }
        // componentName is non-null after the loop whenever the array is non-empty. If no pair
        // resolved, it still holds the last pair tried, and that pair is what gets launched.
        if (componentName != null) {
            intent.setComponent(componentName);
            ActivityLauncher.startActivitySafely(getContext(), intent);
        }
    }

    /**
     * Same search as showDateActivity, over the clock arrays; it runs when the time view is
     * tapped.
     */
    private void showTimeActivity() {
        ComponentName componentName = null;
        Intent intent = new Intent();
        int i;
        Boolean flag = false;
        for (i = 0; i < clockpkg.length; i++) {
            try {
                componentName = new ComponentName(clockpkg[i], clockcls[i]);
                if (getContext().getPackageManager().getActivityInfo(componentName, 0) != null) {
                    getContext().getPackageManager().getActivityInfo(componentName, 0);
                    flag = true;
                    break;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (flag == true) {
                break;
            }
        }
        if (componentName != null) {
            intent.setComponent(componentName);
            ActivityLauncher.startActivitySafely(getContext(), intent);
        }
    }


    /**
     * The null check covers calls made before onFinishInflate assigns the views. Rescheduling
     * happens outside that check, so each call posts exactly one follow-up. The single call from
     * onFinishInflate therefore starts one chain that runs once per second.
     */
    private void update() {

        if (mDate != null && mTime != null) {
            // Read on every tick, so a change to the system 12/24-hour setting shows within about
            // a second.
            is24HourFormat = DateFormat.is24HourFormat(getContext());
            timeFormat = is24HourFormat ? TIME_FORMAT[1] : TIME_FORMAT[0];

            SimpleDateFormat s = new SimpleDateFormat(timeFormat);
            String str = s.format(new Date());
            if (mTimeStr == null || !str.equals(mTimeStr)) {
                mTimeStr = str;
                mTime.setText(mTimeStr);
            }

            // In 12-hour mode the am/pm marker goes on the date line, because the "h:mm" time
            // pattern has none.
            if (!is24HourFormat) {
                str = new SimpleDateFormat(DATE_FORMAT).format(new Date()) + " "
                        + new SimpleDateFormat(HAS_AM_PM).format(new Date()).toUpperCase();
            } else {
                str = new SimpleDateFormat(DATE_FORMAT).format(new Date());
            }
            if (mDateStr == null || !str.equals(mDateStr)) {
                mDateStr = str;
                mDate.setText(mDateStr);
            }
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                update();
            }
        }, 1000);
    }

    /**
     * Both text views share this listener, so the view id picks the action; clicks from any other
     * id are ignored.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.swidget_datetime_time: {
                showTimeActivity();
                break;
            }
            case R.id.swidget_datetime_date: {
                showDateActivity();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both ids must exist in the inflated layout; the setOnClickListener calls below
        // dereference the results directly.
        mDate = (TextView) findViewById(R.id.swidget_datetime_date);
        mTime = (TextView) findViewById(R.id.swidget_datetime_time);

        mDate.setOnClickListener(this);
        mTime.setOnClickListener(this);

        update();

        // Loads the thin font from a fixed system path for the time only. On any failure the error
        // is logged and the view keeps its current typeface.
        try {
            Typeface font = Typeface.createFromFile("/system/fonts/Roboto-Thin.ttf");
            mTime.setTypeface(font);
        } catch (Exception e) {
            Log.e("DateTimeLayout","onFinishInflate: init typeface failed");
        }

    }

    /**
     * Sizes the text from the height before super.onMeasure, so the children are measured with the
     * new sizes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float h = View.MeasureSpec.getSize(heightMeasureSpec);

        // A height of 0 skips resizing. Otherwise 4/5 of the height goes to the time and 1/5 to
        // the date; with h = 100 px, the time is fitted to 80 px and the date to 20 px. Results
        // are applied in pixels.
        if (h > 0) {
            float sp = TextSizeUtils.fitTextSize(mTime, h * 4.0f / 5);
            mTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
            float dateSpanX = TextSizeUtils.fitTextSize(mDate, h * 1.0f / 5);
            mDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateSpanX);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
