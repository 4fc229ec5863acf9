/*
 * Scans running processes on a worker thread, lists the user-installed ones sorted by CPU share,
 * and lets the user stop the checked ones before moving on to CoolResultActivity. onCreate reads
 * the temperature from the launching intent, builds the views and calls startScan, which starts
 * the scanning animation and a thread that fills scanResults. A Handler message brings the results
 * back to the main thread. onScanCompleted either shows the sorted list or goes straight to the
 * result screen when it is empty. The clear button kills the checked packages and empties the
 * adapter. Once the item animator reports that its animations are done, the activity finishes and
 * opens the result screen.
 */
package com.zenrinor.launcher.tools.cpucooler;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.tools.cpucooler.adapter.CoolerItemAdapter;
import com.zenrinor.launcher.tools.cpucooler.launcher.CoolerStarter;
import com.zenrinor.launcher.tools.cpucooler.launcher.CpuStatsUtils;
import com.zenrinor.launcher.tools.cpucooler.model.CleanItem;
import com.zenrinor.launcher.tools.cpucooler.ui.CpuScanningDrawable;
import com.zenrinor.launcher.tools.cpucooler.ui.CustomItemAnimator;
import com.zenrinor.launcher.tools.cpucooler.ui.MainTitle;
import com.zenrinor.launcher.tools.cpucooler.ui.RippleBackground;
import com.zenrinor.launcher.tools.cpucooler.ui.waveview.WaveView;
import com.zenrinor.launcher.util.DebouncedClickListener;
import com.zenrinor.launcher.util.NetworkUtils;
import com.themelauncher.pokemon.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the adapter's selection listener, so checkbox changes can toggle the clear button, and
 * as the item animator's listener, so the screen can end after the list animates away.
 */
public class CpuScanActivity extends AppCompatActivity implements CoolerItemAdapter.SelectionListener,
        CustomItemAnimator.OnAnimationsDoneListener {
    private RecyclerView recyclerView;
    private WaveView waveView;
    private RippleBackground rippleBackground;
    private AppBarLayout appBarLayout;
    private TextView temperatureText;
    private Button clearButton;
    private CoolerItemAdapter adapter;
    private CpuScanningDrawable scanDrawable;
    private MainTitle mainTitle;


    private ValueAnimator progressAnimator;
    private List<CleanItem> scanResults;
    /**
     * Guards onAnimationsDone so that the result activity is started only once, even if the
     * animator reports completion more than once.
     */
    private boolean finishing;
    /**
     * Set in onDestroy; the handler checks it so that scan results arriving after the activity is
     * gone are dropped.
     */
    private boolean destroyed;
    private boolean useFahrenheit;
    private float temperature;
    /**
     * Boundary above which the temperature counts as abnormal. It is reassigned on every
     * updateTemperatureText call.
     */
    private float threshold = 40;

    public CpuScanActivity() {
        finishing = false;
    }

    /**
     * Passing true shows and starts the ripple. Passing false hides the ripple only while
     * progressAnimator is still running, and cancels that animator at the same time.
     */
    private void updateRipple(boolean active) {
        if (active) {
            rippleBackground.setVisibility(View.VISIBLE);
            rippleBackground.startRipple();
        } else {
            if (progressAnimator != null && progressAnimator.isRunning()) {
                progressAnimator.cancel();
                rippleBackground.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initViews() {
        scanDrawable = new CpuScanningDrawable();
        scanDrawable.initParam(this);

        rippleBackground = (RippleBackground) findViewById(R.id.scan_anim_layout);
        TextView textView = (TextView) rippleBackground.findViewById(R.id.text);
        textView.setCompoundDrawables(null, scanDrawable, null, null);

        adapter = new CoolerItemAdapter(new ArrayList<CleanItem>(), this, this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        CustomItemAnimator animator = new CustomItemAnimator(this);
        recyclerView.setItemAnimator(animator);
        // Gives every row except the first a top gap equal to this dimension (see
        // SpacingDecoration).
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.appicon_grid_padding_left_right)));

        temperatureText = (TextView) findViewById(R.id.temperature_text);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The text is made visible on any offset change; the offset value itself is not
                // used.
                temperatureText.setVisibility(View.VISIBLE);
            }
        });

        clearButton = (Button) findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // Records when the user pressed clear. clearApps records its own separate
                // "clear_time" value as well.
                LauncherPreference.getInstance().putLongKey("last_cooler_clean_app",
                        System.currentTimeMillis());
                clearApps();
            }
        });

        waveView = (WaveView) findViewById(R.id.wave_view);

        mainTitle = (MainTitle) findViewById(R.id.main_title);
        mainTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CleanActivity", "Main title : "+v+(v.getId() == R.id.main_title_left_button));
                // Only a click whose view carries the left-button id closes the screen. The
                // isFinishing check avoids calling finish twice.
                if (v.getId() == R.id.main_title_left_button) {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Drives the scan drawable from 0 to 1 each second, repeated 1000 times. Above 40 degrees, the
     * ripple background also fades to the warning red over 4 s while the progress animation plays.
     */
    private void startTemperatureAnimation() {
        progressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                scanDrawable.setAnimProcess(value);
            }
        });

        progressAnimator.setInterpolator(new AccelerateInterpolator());
        progressAnimator.setRepeatCount(1000);
        progressAnimator.setDuration(1000);

        // This compares the raw temperature from the intent, not the threshold field. A missing
        // extra leaves temperature at 0, so no red fade plays.
        if (temperature > 40) {
            AnimatorSet set = new AnimatorSet();
            int startColor = getResources().getColor(R.color.scan_bg_color);
            int endColor = getResources().getColor(R.color.main_page_warning_red);

            ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            colorAnimator.setDuration(4000);
            colorAnimator.setInterpolator(new AccelerateInterpolator(0.8f));
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    rippleBackground.setBackgroundColor(value);
                }
            });
            set.play(colorAnimator).with(progressAnimator);
            set.start();
        } else {
            progressAnimator.start();
        }
    }

    /**
     * Builds a label such as "37.0˚C  " followed by the normal or abnormal description.
     * useFahrenheit is cleared first, so the Celsius branch is the one that runs.
     */
    private void updateTemperatureText() {
        float t = temperature;
        useFahrenheit = false;
        String label = null;
        if (useFahrenheit) {
            threshold = CpuStatsUtils.convertToFahrenheit(40);
            if (temperature == 0) {
                t = CpuStatsUtils.convertToFahrenheit(37);
            } else {
                t = CpuStatsUtils.convertToFahrenheit(t);
            }
            label = t + "˚F  ";
        } else {
            threshold = 40;
            // A temperature of 0 is shown as 37. For example, 0 becomes "37.0˚C  " plus the normal
            // text, since 37 is not above 40.
            if (temperature == 0) {
                t = 37;
            }
            label = t + "˚C  ";
        }

        // Used only for its length, so the small text style covers just the number. For 37.0 that
        // is the first 4 characters.
        String spannedText = "" + t;
        if (t > threshold) {
            label += getResources().getString(R.string.cpu_main_unnormal_des);
        } else {
            label += getResources().getString(R.string.cpu_main_normal_des);
        }
        Spannable spannable = new SpannableString(label);
        spannable.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.temperature_text_small), 0, spannedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        temperatureText.setText(spannable);

        if (t > threshold) {
            Log.d("CleanActivity", "initFont: 红");
            waveView.setBackgroundColor(getResources().getColor(R.color.main_page_warning_red));
        } else {
            Log.d("CleanActivity", "initFont: 白");
        }
    }


    @Override
    public void onAnimationsDone() {
        if (!finishing) {
            finishing = true;
            finish();

            Intent intent = new Intent(this, CoolResultActivity.class);
            startActivity(new Intent(intent));
        }
    }

    /**
     * Both stay null until onCreate fills them, which happens before startScan, so the scan thread
     * and killProcess can rely on them.
     */
    PackageManager packageManager = null;
    ActivityManager activityManager = null;

    /**
     * Strips a process suffix, so "com.example:remote" becomes "com.example". It then asks the
     * system to kill the package's background processes and also calls forceStopPackage by
     * reflection. Any exception from either step is swallowed, so a failed stop is silent.
     */
    public void killProcess(String packageName) {
        if (packageName.indexOf(":") != -1)
            packageName = packageName.split(":")[0];
        try {
            activityManager.killBackgroundProcesses(packageName);
            Method method = activityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);
            method.setAccessible(true);
            method.invoke(activityManager, packageName);
        } catch (Exception e) {
        }
    }


    /**
     * Bound to the main thread's looper when the activity is created. Message 1 is sent by the
     * scan thread once scanResults is set, which moves onScanCompleted onto the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!destroyed) {
                        onScanCompleted(scanResults);
                    }
                    break;
            }
        }
    };

    /**
     * appList holds what the adapter shows, and clearApps walks it. processList and rawProcessRows
     * are rebuilt by each scan on the worker thread.
     */
    List<CleanItem> appList = new ArrayList<>();
    List<CleanItem> processList = null;
    List<String[]> rawProcessRows = null;

    /**
     * Sorts by heatLevel from high to low. For example, comparing 5 with 12 returns 1, so the 12
     * item comes first.
     */
    private class CpuDescComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            CleanItem r1 = (CleanItem) lhs;
            CleanItem r2 = (CleanItem) rhs;
            if (r1.heatLevel < r2.heatLevel) {
                return 1;
            } else if (r1.heatLevel == r2.heatLevel) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * An empty result skips the list and opens the result screen directly, with the "animAction"
     * extra set to 97. Otherwise the items are copied into appList, the scanning animation is
     * stopped and the sorted list goes to the adapter.
     */
    public void onScanCompleted(List<CleanItem> items) {
        Log.d("CleanActivity", "onScanCompleted: --->");

        appList.clear();
        if (items.size() == 0) {
            finish();
            Intent intent = new Intent(this, CoolResultActivity.class);
            intent.putExtra("animAction", 97);
            startActivity(new Intent(intent));
        } else {
            appList.addAll(items);
            updateRipple(false);
            Collections.sort(appList, new CpuDescComparator());
            adapter.addItems(appList);
        }
    }

    @Override
    public void onSelectionChanged(boolean anySelected) {
        if (anySelected) {
            clearButton.setEnabled(true);
        } else {
            clearButton.setEnabled(false);
        }
    }

    /**
     * The worker thread hands its list over through the scanResults field. The handler message is
     * sent only after the assignment, so the main thread reads the finished list.
     */
    public void startScan() {
        startTemperatureAnimation();
        Thread scanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                scanResults = loadProcessList();
                handler.sendEmptyMessage(1);
            }
        });
        scanThread.start();
    }

    /**
     * Each parsed row is read by position: 0 is the pid, 2 the CPU percentage, 3 and 4 become
     * category and tag, 6 is the memory with a unit suffix, 8 the user and 9 the package name.
     * Rows owned by root, radio, system or shell are skipped, as are system apps and processes
     * belonging to this launcher.
     */
    private List<CleanItem> loadProcessList() {
        processList = new ArrayList<>();

        Log.d("CleanActivity", "doInBackground: ");
        String ret = CpuStatsUtils.readProcessRows();
        rawProcessRows = CpuStatsUtils.parseProcessRows(ret);
        ApplicationInfo info;

        for (int i = 0; i < rawProcessRows.size(); i++) {
            String[] rawProcessInfo = rawProcessRows.get(i);
            // A row with no pid is skipped before any column is read.
            if (rawProcessInfo[0] == null) {
                continue;
            }


            String user = rawProcessInfo[8];
            if (user.equals("root") || user.equals("radio") || user.equals("system") || user.equals("shell")) {
                continue;
            }
            String packageName = rawProcessInfo[9];
            try {
                info = packageManager.getApplicationInfo(packageName, 0);
                if (info != null) {
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        Log.d("CleanActivity", "checkCpu: isSystem App" + info.processName + info.loadLabel(packageManager));
                    } else if (!info.processName.contains("com.zenrinor.") && !info.processName.equals(getPackageName())) {
                        CleanItem item = new CleanItem();
                        item.packageName = rawProcessInfo[9];
                        item.processId = Integer.parseInt(rawProcessInfo[0]);
                        item.heatLevel = Integer.valueOf(rawProcessInfo[2].replace("%", ""));
                        item.category = rawProcessInfo[3];
                        item.tag = rawProcessInfo[4];
                        long memoryKb = 0L;
                        // The unit suffix is stripped and the number scaled. For example, "12M"
                        // gives 12 × 1000 × 1024 = 12,288,000 and "512K" gives 512,000. A value
                        // with none of the M, K or G suffixes leaves memorySize at 0.
                        if (rawProcessInfo[6].indexOf("M") != -1) {
                            memoryKb = Long.parseLong(rawProcessInfo[6].replace("M", "")) * 1000L * 1024L;
                        } else if(rawProcessInfo[6].indexOf("K") != -1){
                            memoryKb = Long.parseLong(rawProcessInfo[6].replace("K", ""))* 1000L;
                        } else if(rawProcessInfo[6].indexOf("G") != -1) {
                            memoryKb = Long.parseLong(rawProcessInfo[6].replace("G", "")) * 1000L * 1024L * 1024L;
                        }
                        item.memorySize = memoryKb;
                        item.description = rawProcessInfo[8];
                        Drawable icon = info.loadIcon(packageManager);
                        String appName = info.loadLabel(packageManager).toString();
                        item.icon = icon;
                        item.name = appName;
                        processList.add(item);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {

                // Not an installed package: add its CPU usage to a matching item already found
                for (int j = 0; j < processList.size(); j++) {


                    // Only the first earlier item with the same user or package receives this
                    // row's share. A 0% row still adds 2, so an item at 5 goes to 7, while a "3%"
                    // row takes it to 8. A row whose package has no item yet is not counted at
                    // all.
                    if (processList.get(j).description.equals(rawProcessInfo[8]) || processList.get(j).packageName.equals(rawProcessInfo[9])) {
                        if (rawProcessInfo[2].replace("%", "").equals("0")) {
                            processList.get(j).heatLevel += 2;
                            Log.d("CleanActivity", "doInBackground: list.get(j      ).cpu" + processList.get(j).heatLevel);
                        } else {
                            processList.get(j).heatLevel += Integer.valueOf(rawProcessInfo[2].replace("%", ""));
                            Log.d("CleanActivity", "doInBackground: list.get(j).cpu" + processList.get(j).heatLevel);
                        }
                        Log.d("CleanActivity", "doInBackground: list.get(j).cpu" + processList.get(j).heatLevel + "name" + processList.get(j).name);
                        break;
                    }
                }
            }
        }
        return processList;
    }

    /**
     * Saves the clear time, then kills each checked package from the end of the list backwards.
     * The adapter is emptied afterwards whatever each item's checked state was.
     */
    void clearApps() {
        Log.d("CleanActivity", "clearApp: ");
        long clearApp = System.currentTimeMillis();
        NetworkUtils.putValue(getApplicationContext(), LauncherApp.getPreferencesName(), "clear_time", Long.valueOf(clearApp));
        for (int i = appList.size() - 1; i >= 0; i--) {
            if (appList.get(i).checked) {
                killProcess(appList.get(i).packageName);
                Log.d("CleanActivity", "clearApp:   " + i);
            }
        }
        adapter.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.logEvent("clean_screen_visit");
        CoolerStarter.setFullScreen(this);
        setContentView(R.layout.activity_clean);

        // Both handles must be set before startScan, because the scan thread queries
        // packageManager for every row.
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        packageManager = getApplicationContext().getPackageManager();

        // The temperature must be known before the scan animation starts
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            temperature = bundle.getFloat("temperature");
        }

        initViews();
        startScan();
    }

    @Override
    protected void onDestroy() {
        // Set before the pending handler message is removed, so a result already being delivered
        // is still ignored. Cancelling progressAnimator stops its 1000 repeats from outliving the
        // screen.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the label on every resume, using the temperature that onCreate read from the
        // intent.
        updateTemperatureText();
    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Position 0 gets no top offset, so spacing appears only between rows and not above
            // the first one.
            int pos = parent.getChildPosition(view);
            if (0 != pos) {
                outRect.top = spacing;
            }
        }
    }
}
