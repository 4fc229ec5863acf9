/*
 * Feeds the left screen's RecyclerView with cards chosen by each LeftScreenItem's type: 0 head, 1
 * weather, 2 speed-up, 3 battery, 4 app storage. onCreateViewHolder inflates a layout and holder
 * for each type, and onBindViewHolder sends each holder to its bind method. It keeps the speed-up
 * and app-storage holders in fields so animateSpeedUpIn and animateAppUsage can reach them later.
 * Clicks on the boost and app buttons arrive in onClick, and any weather change rebinds every
 * card.
 */
package com.zenrinor.launcher.leftscreen;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.battery.util.BatteryHelper;
import com.zenrinor.launcher.battery.view.CircularProgress;
import com.zenrinor.launcher.leftscreen.activity.AppManageActivity;
import com.zenrinor.launcher.leftscreen.util.StorageUtil;
import com.zenrinor.launcher.leftscreen.util.WeekdayLabels;
import com.zenrinor.launcher.leftscreen.view.CircleProgress;
import com.zenrinor.launcher.swidget.speedup.MemoryManager;
import com.zenrinor.launcher.weather.WeatherModel;
import com.zenrinor.launcher.weather.WeatherUtils;
import com.zenrinor.launcher.weather.api.model.DayForecast;
import com.themelauncher.pokemon.R;

import java.util.Date;
import java.util.List;

public class LeftScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, WeatherModel.OnWeatherModelChangeListener {

    /**
     * Holds the holders from the latest bind of types 2 and 4. They stay null until such a card is
     * bound, and the animations and the boost result read them.
     */
    private SpeedUpViewHolder speedUpHolder;
    private AppManageViewHolder appManageHolder;

    /**
     * The list is used as given, not copied, so insertItem and removeItem change the caller's list
     * too. A null list counts as empty only in getItemCount.
     */
    private List<LeftScreenItem> items;
    private final Context context;
    private final WeatherModel weatherModel;
    private final MemoryManager memoryManager;

    /**
     * Registers this adapter for weather changes so that onChange runs on updates. The
     * MemoryManager made here serves both the head's memory text and the speed-up ring.
     */
    public LeftScreenAdapter(Context context, List<LeftScreenItem> items) {
        this.context = context;
        this.items = items;
        weatherModel = WeatherModel.getInstance();
        weatherModel.addOnWeatherModelChangeListener(this);
        memoryManager = new MemoryManager(context);
    }

    public class BatteryViewHolder extends RecyclerView.ViewHolder {
        public BatteryViewHolder(View batteryView) {
            super(batteryView);

        }
    }

    public class SpeedUpViewHolder extends RecyclerView.ViewHolder {

        public CircularProgress memoryProgress;
        public View animView;
        public TextView boostButton;

        public SpeedUpViewHolder(View headView) {
            super(headView);

            memoryProgress = (CircularProgress) headView.findViewById(R.id.memory_progress);
            animView = headView.findViewById(R.id.anim_view);

            memoryProgress.setCenterTextSize(22);
            memoryProgress.setCenterTextColor(Color.parseColor("#1C1D1D"));
            memoryProgress.setProgressColor(Color.parseColor("#fd961722"));

            boostButton = (TextView) headView.findViewById(R.id.boost_btn);

            animView.setTranslationX(animView.getWidth());

        }
    }

    public class WeatherViewHolder extends RecyclerView.ViewHolder {

        public TextView currTempText;
        public TextView currCityText;
        public TextView weatherDesText;
        public ImageView weatherIcon;

        /**
         * Five daily forecast rows; bindWeather fills row i with the label and forecast for day i.
         */
        public View[] dailyViews = new View[5];

        public WeatherViewHolder(View weatherView) {
            super(weatherView);

            currTempText = (TextView) weatherView.findViewById(R.id.curr_temp);
            currCityText = (TextView) weatherView.findViewById(R.id.curr_city);
            weatherDesText = (TextView) weatherView.findViewById(R.id.weather_des);
            weatherIcon = (ImageView) weatherView.findViewById(R.id.weather_icon);

            dailyViews[0] = weatherView.findViewById(R.id.daily_one);
            dailyViews[1] = weatherView.findViewById(R.id.daily_two);
            dailyViews[2] = weatherView.findViewById(R.id.daily_three);
            dailyViews[3] = weatherView.findViewById(R.id.daily_four);
            dailyViews[4] = weatherView.findViewById(R.id.daily_five);

        }
    }

    public class AppManageViewHolder extends RecyclerView.ViewHolder {

        public CircleProgress progressView;
        public TextView appUseSpaceText;
        public TextView appButton;

        public AppManageViewHolder(View appManageView) {
            super(appManageView);

            progressView = (CircleProgress) appManageView.findViewById(R.id.progress);
            appUseSpaceText = (TextView) appManageView.findViewById(R.id.app_use_space);
            appButton = (TextView) appManageView.findViewById(R.id.app_btn);

        }
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {

        public TextView batteryFullTimeText;
        public TextView memoryText;

        public HeadViewHolder(View headView) {
            super(headView);

            batteryFullTimeText = (TextView) headView.findViewById(R.id.battery_full_time_value);
            memoryText = (TextView) headView.findViewById(R.id.memory_value);
        }
    }

    /**
     * Rebinding rereads both values, so each notifyItemChanged on this card shows the current
     * battery line and memory in use; a reading of 63 becomes "63%".
     */
    private void bindHead(final HeadViewHolder head) {
        // The battery lock's charging line, from the sticky battery broadcast (null before the first one).
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int percent = BatteryHelper.computePercent(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
                    battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0));
            head.batteryFullTimeText.setText(BatteryHelper.buildFullTimeText(context, battery, percent));
        }
        head.memoryText.setText(memoryManager.getRunMemoryPercent() + "%");
    }

    /**
     * Day labels are set first, for all five rows, so they appear even when no weather is loaded
     * and the method returns early. Every other field keeps its old text when its part of the
     * weather is null.
     */
    private void bindWeather(final WeatherViewHolder holder) {
        String[] weekDayLabels = WeekdayLabels.getWeekdayLabels(new Date(), context);
        final int dailySize = 5;
        for (int i = 0; i < dailySize; i++) {
            TextView dayText = (TextView) holder.dailyViews[i].findViewById(R.id.daily_forecast_date);
            dayText.setText(weekDayLabels[i]);
        }

        final WeatherModel.CityWeather cityWeather = weatherModel.getCurrentWeather();
        if (cityWeather == null) {
            return;
        }

        if (cityWeather.currentWeather != null) {
            holder.currTempText.setText(WeatherUtils.getTemperatureSafe(cityWeather.currentWeather) + "°");
            holder.weatherDesText.setText(cityWeather.currentWeather.weather.currentCondition.getDescr());
            int resId = WeatherUtils.getWeatherIconResId(cityWeather.currentWeather.weather.currentCondition.getIcon());
            holder.weatherIcon.setImageResource(resId);
        }

        if (cityWeather.city != null) {
            holder.currCityText.setText(cityWeather.city.getName());
        }

        if (cityWeather.weatherForecast != null) {
            List<DayForecast> forecastList = cityWeather.weatherForecast.getForecast();
            if (forecastList != null) {
                int size = forecastList.size();
                // Caps the loop at the five rows. With three forecasts, rows 3 and 4 keep their
                // day labels but get no icon or range.
                int maxSize = size > 5 ? 5 : size;
                for (int i = 0; i < maxSize; i++) {
                    DayForecast dayForecast = forecastList.get(i);
                    ImageView icon = (ImageView) holder.dailyViews[i].findViewById(R.id.daily_weather_des);
                    int iconResId = WeatherUtils.getWeatherIconResId(dayForecast.weather.currentCondition.getIcon());
                    icon.setImageResource(iconResId);
                    TextView tempRange = (TextView) holder.dailyViews[i].findViewById(R.id.daily_temp_range);
                    // The (int) casts drop the fraction toward zero: a min of 12.7 and a max of
                    // 20.3 show as "12°~20°", and -3.6 shows as -3.
                    tempRange.setText((int) dayForecast.forecastTemp.min + "°" + "~" + (int) dayForecast.forecastTemp.max + "°");
                }
            }
        }

    }

    private void bindSpeedUp(final SpeedUpViewHolder holder) {
        holder.memoryProgress.setCircularProgress(memoryManager.getRunMemoryPercent());
        holder.boostButton.setOnClickListener(this);
    }

    /**
     * Needs a bound speed-up card, since it reads speedUpHolder. The translation runs from the
     * view's width down to 0 and back over 800 ms, so the view slides in from the right and out
     * again.
     */
    public void animateSpeedUpIn() {
        speedUpHolder.animView.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(
                speedUpHolder.animView.getWidth(), 0, speedUpHolder.animView.getWidth());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                speedUpHolder.animView.setTranslationX(value);
            }
        });
        valueAnimator.setDuration(800);
        valueAnimator.start();
    }

    /**
     * pos is a list index, not a view type. The notify call lets the item animator play instead of
     * rebuilding the whole list.
     */
    public void removeItem(int pos) {
        this.items.remove(pos);
        notifyItemRemoved(pos);
    }

    public void insertItem(LeftScreenItem item, int pos) {
        this.items.add(pos, item);
        notifyItemInserted(pos);
    }

    private void bindAppManage(final AppManageViewHolder holder) {

        // Computes the percent of storage still free, in float so the long sizes do not divide to
        // 0: 16 GB free of 64 GB gives 25. The text shows the free size as StorageUtil formats it.
        int progress = (int) (StorageUtil.getAvailableSize() * 100f / StorageUtil.getTotalSize());
        holder.progressView.setProgress(progress);

        holder.appUseSpaceText.setText(StorageUtil.formatSize(StorageUtil.getAvailableSize(), true));

        holder.appButton.setOnClickListener(this);
    }

    /**
     * Does nothing until an app-storage card has been bound. It takes the free size and percent
     * once, then scales both by a value that goes 1, 0, 1. The ring and text therefore count down
     * to zero and back up to the current numbers.
     */
    public void animateAppUsage() {
        if (appManageHolder != null) {
            final long startSize = StorageUtil.getAvailableSize();
            final int progress = (int) (StorageUtil.getAvailableSize() * 100f / StorageUtil.getTotalSize());
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0, 1);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    int progressValue = (int)(progress * value);
                    appManageHolder.progressView.setProgress(progressValue);
                    appManageHolder.appUseSpaceText.setText(StorageUtil.formatSize((long)(value * startSize), true));
                }
            });
            // The length grows with the percent, 20 ms per point: 25% runs for 500 ms, after an
            // 800 ms delay. At 0% the animation has no length.
            valueAnimator.setDuration(progress * 20);
            valueAnimator.setStartDelay(800);
            valueAnimator.start();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type doubles as the view type, so RecyclerView only reuses a holder for items
        // of the same type.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Type 3 and unknown types get no binding. Binding types 2 and 4 also stores the holder,
        // so these fields point to the holder most recently bound.
        switch (getItemViewType(position)) {
            case 0:
                bindHead((HeadViewHolder) holder);
                break;
            case 1:
                bindWeather((WeatherViewHolder) holder);
                break;
            case 2:
                speedUpHolder = (SpeedUpViewHolder) holder;
                bindSpeedUp(speedUpHolder);
                break;
            case 4:
                appManageHolder = (AppManageViewHolder) holder;
                bindAppManage(appManageHolder);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // Each layout is inflated without a parent, and a type outside 0 to 4 leaves holder null.
        switch (viewType) {
            case 0:
                View headView = LayoutInflater.from(context)
                        .inflate(R.layout.left_screen_head_item, null);
                holder = new HeadViewHolder(headView);
                break;
            case 1:
                View weatherView = LayoutInflater.from(context)
                        .inflate(R.layout.left_screen_weather_item, null);
                holder = new WeatherViewHolder(weatherView);
                break;
            case 2:
                View speedUpView = LayoutInflater.from(context)
                        .inflate(R.layout.left_screen_speed_up_item, null);
                holder = new SpeedUpViewHolder(speedUpView);
                break;
            case 3:
                View batteryView = LayoutInflater.from(context)
                        .inflate(R.layout.left_screen_battery_item, null);
                holder = new BatteryViewHolder(batteryView);
                break;
            case 4:
                View appManageView = LayoutInflater.from(context)
                        .inflate(R.layout.left_screen_app_manage_item, null);
                holder = new AppManageViewHolder(appManageView);
                break;
            default:
                break;
        }

        return holder;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.boost_btn:
                // As the speed-up widget's tap: the background apps are cleaned off the UI thread, one
                // boost at a time, then the ring shows the memory still in use.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        memoryManager.CleanMemory();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Reads speedUpHolder when the cleanup ends, so the ring that updates
                        // belongs to the most recently bound speed-up card.
                        speedUpHolder.memoryProgress.setCircularProgress(memoryManager.getRunMemoryPercent());
                    }
                }.execute();
                // The next show of the left screen takes the speed-up card away.
                LauncherApp.getInstance().getLauncher().getLeftScreenCallback().setSpeedUpItemHidden(true);
                // Starts right away, not after the cleanup, so the slide runs while memory is
                // still being freed.
                animateSpeedUpIn();
                break;
            case R.id.app_btn:
                Intent intent = new Intent(context, AppManageActivity.class);
                context.startActivity(intent);
                break;
            default:

                break;
        }
    }

    @Override
    public void onChange(int changeType) {
        // Every change type rebinds all cards, so the head and speed-up cards also reread battery
        // and memory.
        notifyDataSetChanged();
    }
}
