/*
 * Shows a full-screen page over the keyguard with the clock, date, battery level, a CPU gauge and
 * a temperature gauge, plus an optional native ad, and finishes when the home key is reported. A
 * SystemEventMonitor created in initViews calls back into the EventListener methods. Each
 * onBatteryChanged call updates the battery gauge, posts a temperature refresh and starts a
 * background CPU sample, and that sample's result returns through the shared main-thread Handler.
 * CPU and temperature readings are saved in shared preferences. Within a minute of the stored
 * clear_time value, the gauges show lowered values derived from the previous reading instead of
 * the new one.
 */
package com.zenrinor.launcher.simplelocker;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.battery.util.BatteryHelper;
import com.zenrinor.launcher.battery.util.BatteryPrefs;
import com.zenrinor.launcher.battery.view.DragAdViewLayout;
import com.zenrinor.launcher.battery.view.SwipeBackActivity;
import com.zenrinor.launcher.battery.view.SwipeConstants;
import com.zenrinor.launcher.simplelocker.event.EventListener;
import com.zenrinor.launcher.simplelocker.event.SystemEventMonitor;
import com.zenrinor.launcher.simplelocker.utils.PercentUtils;
import com.zenrinor.launcher.simplelocker.view.CircularProgress;
import com.zenrinor.launcher.swidget.speedup.TemperatureManager;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.nativead.AdLoader;
import com.zenrinor.launcher.theme.nativead.NativeAdListener2;
import com.zenrinor.launcher.tools.cpucooler.CpuScanActivity;
import com.zenrinor.launcher.tools.cpucooler.launcher.CpuStatsUtils;
import com.zenrinor.launcher.util.NetworkUtils;
import com.facebook.ads.m;
import com.romainpiel.shimmer.ShimmerTextView;
import com.themelauncher.pokemon.R;

public class SimpleLockerActivity extends SwipeBackActivity implements SwipeConstants.OnSwipeBackToRightListener, EventListener {

   private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before widening. The ad path in
     * setupAds runs only once more than this has passed since the time stored when the ad was last
     * dragged.
     */
    private static long ADS_INTERVAL_MS = 24 * 60 * 60 * 1000;			// ads loading interval

    /**
     * Created in initViews with this activity as its listener and unregistered in onDestroy, so it
     * is null until initViews runs.
     */
    private SystemEventMonitor presenter;

    private TextView timeText;
    private TextView dateText;
    private CircularProgress cpuProgress;
    private CircularProgress batteryProgress;
    private CircularProgress temperatureProgress;
    private TextView cpuText;
    private TextView batteryText;
    private TextView temperatureText;

    private ShimmerTextView unlockTipsText;
    private FrameLayout contentLayout;
    private FrameLayout slideLayout;
    private String unlockTips;
    private DragAdViewLayout dragAdLayout;

    private TextView adActionText;
    private ImageView adCoverImage;
    private ImageView adIconImage;
    private TextView adTitleText;
    private TextView adSummaryText;
    private LinearLayout adLayout;

    private PercentRelativeLayout lockLayout;
    private com.romainpiel.shimmer.Shimmer shimmer;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * runnables posted from the CPU sampling thread run on the UI thread where views may be
     * touched.
     */
    private Handler handler = new Handler();
    /**
     * Holds the most recently loaded ad object so that t() can be called on it before it is
     * replaced and again in onDestroy.
     */
    private m nativeAd;

    /**
     * Starts only when the simple-locker preference is on and the package com.zenrinor.locker
     * is not installed. FLAG_ACTIVITY_NEW_TASK is required because the context may not be an
     * Activity.
     */
    public static void launchIfNeeded(Context context) {

        if (!BatteryPrefs.isSimpleLockerOpen(context)) {
            return;
        }

        if (ActivityLauncher.isPackageInstalled(context, "com.zenrinor.locker")) {
            return;
        }

        Intent intent = new Intent(context, SimpleLockerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Reads the previous sample (default 10 when absent) and then overwrites it with the new one,
     * so the next call always compares against the raw reading, not against what was displayed.
     * More than a minute after clear_time, the new value is shown as is. Otherwise the previous
     * value is shown, lowered by one. For example, a previous 25 displays 24 while 25 is replaced
     * in storage by the current cpu.
     */
    private void updateCpuProgress(int cpu) {
        final long ONE_MINUTE = 60 * 1000;
        long clearTime = NetworkUtils.getLong(getApplicationContext(), LauncherApp.getPreferencesName(), "clear_time", 0l);
        int lastCpu = NetworkUtils.getInt(getApplicationContext(), LauncherApp.getPreferencesName(), "last_cpu", 10);
        NetworkUtils.putValue(getApplicationContext(), LauncherApp.getPreferencesName(), "last_cpu", cpu);

        if ((System.currentTimeMillis() - clearTime) > ONE_MINUTE) {
            cpuProgress.setCircularProgress(cpu);
            cpuText.setText(cpu + "%");
        } else {
            // Values of 10 or less are shown unchanged, so the lowered display never drops below
            // 10 through this step.
            if (lastCpu > 10) {
                --lastCpu;
            }
            cpuProgress.setCircularProgress(lastCpu);
            cpuText.setText(lastCpu + "%");
        }
    }

    /**
     * A key that was never written reads as 0, so the first check is always due.
     */
    private boolean isAdDue(String key) {
        long lastShowTime = BatteryPrefs.getLongPref(getApplicationContext(), key, 0L);
        return (System.currentTimeMillis() - lastShowTime) > ADS_INTERVAL_MS;
    }

    /**
     * Looks up every view the callbacks and the ad binding use, so it has to run before any of
     * them. All three gauges open the same CPU scan screen; only the logged event name differs.
     */
    private void bindViews(){
        timeText = (TextView) findViewById(R.id.simple_locker_time);
        dateText = (TextView) findViewById(R.id.simple_locker_date);
        cpuProgress = (CircularProgress) findViewById(R.id.simple_locker_cup_pb);
        batteryProgress = (CircularProgress) findViewById(R.id.simple_locker_battery_pb);
        temperatureProgress = (CircularProgress)findViewById(R.id.simple_locker_temp_pb);
        cpuProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.logEvent("simple_locker_category", "click_cpu");
                openCpuScan();
            }
        });
        batteryProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.logEvent("simple_locker_category", "click_battery");
                openCpuScan();
            }
        });
        temperatureProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.logEvent("simple_locker_category", "click_temperature");
                openCpuScan();

            }
        });

        cpuText = (TextView) findViewById(R.id.simple_locker_cup_pb_tv);
        batteryText = (TextView) findViewById(R.id.simple_locker_cup_battery_pb_tv);
        temperatureText = (TextView)findViewById(R.id.simple_locker_temp_pb_tv);
        unlockTipsText = (ShimmerTextView) findViewById(R.id.unlock_tips_text);
        slideLayout = (FrameLayout)findViewById(R.id.slide_layout);

        dragAdLayout = (DragAdViewLayout) findViewById(R.id.lock_drag_view);
        adLayout = (LinearLayout) findViewById(R.id.battery_ad_main_rl);
        adCoverImage = (ImageView) findViewById(R.id.battery_ad_iv);
        adIconImage = (ImageView) findViewById(R.id.simple_locker_ad_icon);
        adTitleText = (TextView) findViewById(R.id.simple_locker_ad_title);
        adActionText = (TextView) findViewById(R.id.simple_locker_ad_action_tv);
        adSummaryText = (TextView) findViewById(R.id.battery_ad_summary);
        unlockTips = getResources().getString(R.string.lc_unlock_tips);
    }

    /**
     * FLAG_SHOW_WHEN_LOCKED and FLAG_DISMISS_KEYGUARD let the page appear above the lock screen.
     * On Lollipop and later, the layout also extends under transparent status and navigation bars,
     * which initViews compensates for with a bottom offset.
     */
    private void setupWindowFlags(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * When the ad is due, onDragged stores the current time under the same key isAdDue reads, so
     * one drag suppresses the ad for the next ADS_INTERVAL_MS. onTap forwards a tap as a click on
     * dragAdLayout, the view handed to the ad object once it loads.
     */
    private void setupAds() {
        if (isAdDue("SHOW_SIMPLE_LOCKER_ADS_KEY")) {
            getSwipeBackLayout().setRangeView(adLayout);
            dragAdLayout.setOnDragListener(new DragAdViewLayout.OnDragListener() {
                @Override
                public void onTap() {
                    dragAdLayout.performClick();
                }

                @Override
                public void onDragged() {
                    BatteryPrefs.setLongPref(getApplicationContext(), "SHOW_SIMPLE_LOCKER_ADS_KEY", System.currentTimeMillis());
                }
            });

            loadNativeAd();
        }
    }

    private void loadNativeAd() {
        // A load error is ignored, so adLayout keeps whatever visibility it already has.
        AdLoader.loadAdBean(this, AdLoader.SIMPLE_LOCKER_PLACEMENT, new NativeAdListener2() {

            @Override
            public void onNativeAdLoadError() {

            }

            @Override
            public void onNativeAdLoaded(FacebookNativeAdBean adBean) {
                try {
                    // Calls t() on any earlier ad before the field is overwritten, so a second
                    // load does not leave the old one held.
                    if (nativeAd != null) {
                        nativeAd.t();
                    }
                    Log.d("SimpleLockerActivity", "onNativeAdLoaded: ");
                    adLayout.setVisibility(View.VISIBLE);

					String adTitle = adBean.title;
					String adCoverImgUrl = adBean.coverImgUrl;
					String adIconUrl = adBean.iconForAdUrl;
					String adSummary = adBean.textForAdBody;
					// This local shadows the adActionText field, which is why the view is reached
					// through SimpleLockerActivity.this below.
					String adActionText = adBean.actionBtnText;

                    nativeAd = adBean.nativeAd;


                    SimpleLockerActivity.this.adTitleText.setText(adTitle);

                    // TextUtils.isEmpty is true for both null and "", and either one hides the
                    // action button instead of showing blank text.
                    if (TextUtils.isEmpty(adActionText)) {
                        SimpleLockerActivity.this.adActionText.setVisibility(View.GONE);
                    } else {
                        SimpleLockerActivity.this.adActionText.setText(adActionText);
                    }

                    adSummaryText.setText(adSummary);
                    Glide.with(getApplicationContext()).load(adCoverImgUrl).into(adCoverImage);
                    Glide.with(getApplicationContext()).load(adIconUrl).into(adIconImage);
                    // Binds the ad object to the same view whose taps onTap turns into clicks.
                    adBean.nativeAd.a(dragAdLayout);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNativeAdClick(com.facebook.ads.a_2 ad) {

            }
        });
    }

    /**
     * Samples CPU usage off the UI thread. The result is multiplied by 100 and truncated, so 0.376
     * becomes 37. Each call starts a new thread, one per onBatteryChanged.
     */
    private void startCpuRefresh() {
        new Thread() {
            public void run() {
                final int cpu = (int) (CpuStatsUtils.getCpuUsage() * 100);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCpuProgress(cpu);
                    }
                });
            }
        }.start();
    }

    /**
     * Posting defers the update until the current callback returns. The isFinishing check drops it
     * if the activity is closing by then.
     */
    private void scheduleTemperatureUpdate() {
        Runnable runnable = new Runnable() {
            public void run() {
                if (isFinishing()) {
                    return;
                }

                updateTemperature();
            }
        };
        handler.post(runnable);
    }

    /**
     * Within one minute of clear_time, the shown value is min(temperature, last_temperature) - 1.
     * For example, 42 and 37 give 36, and a missing last_temperature reads as 37.
     */
    private void updateTemperature() {
        // lastCpu here holds the stored last_temperature, not a CPU value.
        long clearTime = NetworkUtils.getLong(getApplicationContext(), LauncherApp.getPreferencesName(), "clear_time", 0l);
        int lastCpu = NetworkUtils.getInt(getApplicationContext(), LauncherApp.getPreferencesName(), "last_temperature", 37);
        int temperature = (int)TemperatureManager.getInstance(getApplicationContext()).getCurrentTemperature();
        // The raw reading is stored before any adjustment, so the next comparison uses the sensor
        // value rather than the displayed one.
        NetworkUtils.putValue(getApplicationContext(), LauncherApp.getPreferencesName(), "last_temperature", temperature);
        final long ONE_MINUTE = 60 * 1000;
        if ((System.currentTimeMillis() - clearTime) < ONE_MINUTE) {
            int targetTemperature = Math.min(temperature, lastCpu) - 1;
            temperature = targetTemperature;
        }
        temperatureProgress.setCircularProgress(temperature);
        temperatureText.setText(temperature + "˚C");
        // Only readings above 38 turn red: 39 shows red, while 38 stays white.
        if (temperature > 38) {
            temperatureText.setTextColor(getResources().getColor(R.color.main_page_warning_red));
        } else {
            temperatureText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void openCpuScan() {
        Intent cpuScanIntent = new Intent(this, CpuScanActivity.class);
        // The current temperature is passed as a float extra named "temperature".
        float temperature = TemperatureManager.getInstance(getApplicationContext()).getCurrentTemperature();
        cpuScanIntent.putExtra("temperature", temperature);
        startActivity(cpuScanIntent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_locker;
    }

    @Override
    public void onBatteryLevel(int batteryLevel) {
        updateCpuProgress(batteryLevel);
    }

    @Override
    public void onBatteryChanged(Intent intent) {
        Log.d("SimpleLockerActivity", "receiveBatteryData: ------------->");
        // Both extras default to 0 when absent, and PercentUtils decides how level and scale
        // become a percent.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        int progress = PercentUtils.toPercent(level, scale);
        batteryProgress.setCircularProgress(progress);
        batteryText.setText(progress + "%");
        // Temperature and CPU are refreshed only from here and from their own callbacks, so the
        // gauges update at the pace of battery broadcasts.
        scheduleTemperatureUpdate();
        startCpuRefresh();
    }

    @Override
    public void onTimeChanged(String times) {
        Log.d("SimpleLockerActivity", "receiveTime: ---------------->");
        timeText.setText(times);
    }

    @Override
    public void initViews() {
        // Window flags are applied first so that the page is configured for the lock screen before
        // its views are set up.
        setupWindowFlags();

        getSwipeBackLayout().setEnablePullToBack(true);
        // Swipe-back is limited to one direction, and this activity handles the swipe-back
        // listener callbacks itself.
        setSwipeDirection(SwipeConstants.SwipeDirection.LEFT);
        getSwipeBackLayout().setOnSwipeBackToRightListener(this);

        // Views are bound before the monitor is created, so the fields its callbacks write to are
        // already assigned.
        bindViews();
        presenter = new SystemEventMonitor(this,this);
        unlockTipsText.setText(unlockTips);

        // The shimmer runs for 2800 ms per cycle on the unlock hint. onDestroy cancels it, and the
        // field must be set before that happens.
        shimmer = new com.romainpiel.shimmer.Shimmer();

        //Sets the animation duration
        shimmer.setDuration(2800L);
        //Sets the text being animated
        shimmer.start(unlockTipsText);
        lockLayout = (PercentRelativeLayout) findViewById(R.id.lock_layout);
        getCameraView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the camera view calls swipeTo(0) on the swipe layout.
                getSwipeBackLayout().swipeTo(0);
            }
        });

        // contentLayout and slideLayout both look up R.id.slide_layout, so they refer to the same
        // view.
        contentLayout = (FrameLayout)findViewById(R.id.slide_layout);
        WallpaperManager manager = WallpaperManager.getInstance(getApplication());
        // The blurred system wallpaper becomes the page background.
        lockLayout.setBackground(new BitmapDrawable(BatteryHelper.getBlurredWallpaper(manager)));

        // With the layout drawn under the navigation bar, the content gets a bottom offset equal
        // to the bar's height so that it is not covered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ActivityLauncher.hasNavigationBar(this)) {
            ActivityLauncher.setOffsets(contentLayout, 0, 0, 0, ActivityLauncher.getNavigationBarHeight(this));
        }

        // Runs last because it uses adLayout and dragAdLayout, which bindViews has already set.
        setupAds();
    }

    @Override
    public void onBatteryTemperature(int temperature) {
        // The temperature argument is ignored, and updateTemperature reads its own value from
        // TemperatureManager.
        updateTemperature();
    }

    @Override
    public void onDateChanged(String date) {
        Log.d("SimpleLockerActivity", "receiveDate: --------------->");
        dateText.setText(date);
    }

    @Override
    public void onHomeKeyPressed() {
        finish();
    }

    @Override
    public void hideCameraBackground() {
        // Camera background toggles come from the swipe layer. This one swaps in a transparent
        // drawable, and showCameraBackground restores the camera one.
        getCameraView().setBackgroundResource(R.drawable.transparent_bg);
    }

    @Override
    public void showCameraBackground() {
        getCameraView().setBackgroundResource(R.drawable.simple_locker_camera_bg);
    }

    @Override
    public void onCameraReleased() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this listener from the monitor so that it stops delivering callbacks to a
        // destroyed activity.
        presenter.unregister(this);
        shimmer.cancel();
        // Releasing the ad is wrapped so that an exception from t() is only printed and does not
        // interrupt destruction.
        try{
            if (nativeAd != null) {
                nativeAd.t();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A page view is logged on every resume, not only on the first launch.
        EventTracker.logPageView("SimpleLockerActivity");
    }
}
