/*
 * Shows the current weather as a single condition line beside an animated icon, and opens
 * WeatherActivity when tapped. On inflation it joins the shared WeatherModel as a listener,
 * requests an update and draws any cached weather. Each onChange then runs through
 * setCurrentWeather, which sets the text and has resetAnimView swap in a matching animation. A
 * WeatherService binding and the listener are held only between attach and detach. Measuring
 * scales the text to the offered height and hides the widget when it is narrower than 56dp.
 */
package com.zenrinor.launcher.weather.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.analytics.Analytics;
import com.zenrinor.launcher.util.TextSizeUtils;
import com.zenrinor.launcher.weather.WeatherActivity;
import com.zenrinor.launcher.weather.WeatherModel;
import com.zenrinor.launcher.weather.WeatherService;
import com.zenrinor.launcher.weather.WeatherUtils;
import com.zenrinor.launcher.weather.view.widgetanims.BaseAnimView;
import com.zenrinor.launcher.weather.view.widgetanims.FogAnim;
import com.zenrinor.launcher.weather.view.widgetanims.HazyAnim;
import com.zenrinor.launcher.weather.view.widgetanims.MoonAnim;
import com.zenrinor.launcher.weather.view.widgetanims.NightPartlySunnyAnim;
import com.zenrinor.launcher.weather.view.widgetanims.PartlySunnyAnim;
import com.zenrinor.launcher.weather.view.widgetanims.RainAnim;
import com.zenrinor.launcher.weather.view.widgetanims.SleetAnim;
import com.zenrinor.launcher.weather.view.widgetanims.SnowAnim;
import com.zenrinor.launcher.weather.view.widgetanims.StormAnim;
import com.zenrinor.launcher.weather.view.widgetanims.SunnyAnim;
import com.zenrinor.launcher.weather.view.widgetanims.WeatherCloudyAnim;
import com.zenrinor.launcher.weather.view.widgetanims.WeatherLocationErrorAnim;
import com.zenrinor.launcher.weather.view.widgetanims.WeatherRefreshAnim;
import com.themelauncher.pokemon.R;

public class WeatherLinearLayoutTwo extends LinearLayout implements View.OnClickListener, WeatherModel.OnWeatherModelChangeListener {

    /**
     * Status from the most recent setCurrentWeather, used by onClick for analytics. It is static,
     * so all instances of this class share one value and the last update from any of them is the
     * one reported.
     */
    private static int mStatus = 0;
    private WeatherModel mWeatherModel;
    /**
     * The binding only keeps WeatherService alive while the widget is attached, since
     * BIND_AUTO_CREATE creates it on demand; neither callback uses the binder.
     */
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private FrameLayout mImageContainer;
    private TextView mConditionDes;

    private BaseAnimView mAnimView;

    public WeatherLinearLayoutTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int resId;

    private void bindService() {
        Intent intent = new Intent(getContext(), WeatherService.class);
        getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Clears the icon container and adds a new animation picked by layout id. Ids outside the
     * listed layouts get the location-error animation. The view is added without being started;
     * startAnim runs it.
     */
    private void resetAnimView(int resId) {
        mImageContainer.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        switch (resId) {
            case R.layout.weather_layout_cloudy:
                mAnimView = new WeatherCloudyAnim(getContext());
                break;
            case R.layout.weather_layout_fog:
                mAnimView = new FogAnim(getContext());
                break;
            case R.layout.weather_layout_hazy:
                mAnimView = new HazyAnim(getContext());
                break;
            case R.layout.weather_layout_location_error:
                mAnimView = new WeatherLocationErrorAnim(getContext());
                break;
            case R.layout.weather_layout_nt_partlysunny:
                mAnimView = new NightPartlySunnyAnim(getContext());
                break;
            case R.layout.weather_layout_nt_sunny:
                mAnimView = new MoonAnim(getContext());
                break;
            case R.layout.weather_layout_partlysunny:
                mAnimView = new PartlySunnyAnim(getContext());
                break;
            case R.layout.weather_layout_rain:
                mAnimView = new RainAnim(getContext());
                break;
            case R.layout.weather_layout_refresh:
                mAnimView = new WeatherRefreshAnim(getContext());
                break;
            case R.layout.weather_layout_sleet:
                mAnimView = new SleetAnim(getContext());
                break;
            case R.layout.weather_layout_snow:
                mAnimView = new SnowAnim(getContext());
                break;
            case R.layout.weather_layout_sunny:
                mAnimView = new SunnyAnim(getContext());
                break;
            case R.layout.weather_layout_tstorms:
                mAnimView = new StormAnim(getContext());
                break;
            default:
                mAnimView = new WeatherLocationErrorAnim(getContext());
                break;
        }

        mImageContainer.addView(mAnimView.getView(), layoutParams);
    }

    private void setCurrentWeather(WeatherModel.CityWeather currentWeather) {
        // Stored first so that onClick reports the status even when the switch below leaves the
        // display as it was.
        mStatus = currentWeather.status;
        // With data, statuses 0 and 1 show description and temperature. Without data, and for 3
        // and 4, the refresh prompt replaces the display only once the request has timed out;
        // until then the old content stays. Status 2 shows the location prompt, and other values
        // only update the stored status.
        switch (mStatus) {
            case 0:
            case 1:
                if (currentWeather.currentWeather != null) {
                    mConditionDes.setText(currentWeather.currentWeather.weather.currentCondition.getDescr() + " " + WeatherUtils.getTemperatureStrSafe(currentWeather.currentWeather));
                    resetAnimView(WeatherUtils.getWeatherLayoutId(currentWeather.currentWeather.weather.currentCondition.getIcon()));
                    break;
                }
                // no weather data yet: fall through and handle like an error status
            case 3:
            case 4:
                if (currentWeather.isTimeout()) {
                    // Passing 0 for all four sides removes any compound drawables, so the refresh
                    // prompt is shown as plain text.
                    mConditionDes.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mConditionDes.setText(getContext().getResources().getString(R.string.weather_refresh));
                    resetAnimView(R.layout.weather_layout_refresh);
                }
                break;
            case 2:
                mConditionDes.setText(getContext().getResources().getString(R.string.weather_location));
                resetAnimView(R.layout.weather_layout_location_error);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindService();
        // Dropping the listener before adding it again keeps a single registration, since
        // onFinishInflate already added this view.
        mWeatherModel.removeOnWeatherModelChangeListener(this);
        mWeatherModel.addOnWeatherModelChangeListener(this);
    }

    @Override
    public void onChange(int reason) {
        // The reason is not used; each change re-reads the model's current city weather and
        // redraws everything.
        WeatherModel.CityWeather currentWeather = mWeatherModel.getCurrentWeather();
        Log.d("WeatherLinearLayout", currentWeather.city.getId());
        setCurrentWeather(currentWeather);
    }

    @Override
    public void onClick(View v) {
        String statusStr;
        // Only statuses 0 to 3 have labels; status 4 and any other value are logged as unknown.
        switch (mStatus) {
            case 0:
                statusStr = "normal";
                break;
            case 1:
                statusStr = "network_loading";
                break;
            case 2:
                statusStr = "location_error";
                break;
            case 3:
                statusStr = "network_error";
                break;
            default:
                statusStr = "unknown";
                break;
        }
        Intent intent = new Intent(getContext(), WeatherActivity.class);
        // NEW_TASK allows the launch even if the view's context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        Analytics.logEvent("weather", "weather_details", statusStr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the binding from onAttachedToWindow. Together with the listener removal, this
        // stops updates for the detached widget.
        getContext().unbindService(connection);
        mWeatherModel.removeOnWeatherModelChangeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        Log.d("onFinishInflate", "init view will come in!");
        super.onFinishInflate();

        mImageContainer = (FrameLayout) findViewById(R.id.image_container);
        mConditionDes = (TextView) findViewById(R.id.condition_des);

        setOnClickListener(this);

        mWeatherModel = WeatherModel.getInstance();
        mWeatherModel.initClient(getContext());
        mWeatherModel.addOnWeatherModelChangeListener(this);

        // The cached weather is taken before updateWeather(0) starts a refresh, so something shows
        // immediately; new data comes back later through onChange.
        WeatherModel.CityWeather currentWeather = mWeatherModel.getCurrentWeather();
        mWeatherModel.updateWeather(0);
        if (currentWeather != null) {
            setCurrentWeather(currentWeather);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The text is fitted to one fifth of the offered height. For example, a 300px height gives
        // a 60px target.
        float textSize = TextSizeUtils.fitTextSize(mConditionDes, (float) MeasureSpec.getSize(heightMeasureSpec) / 5);
        mConditionDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        //56dp;
        float minWidth = 56 * getResources().getDisplayMetrics().density;
        if (MeasureSpec.getSize(widthMeasureSpec) < minWidth) {
            setVisibility(INVISIBLE);
            setOnClickListener(null);
        } else {
            setVisibility(VISIBLE);
            setOnClickListener(this);
        }

        // Text size and visibility are changed before the parent measures, so the children are
        // measured with the new text size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Runs the animation built by the last resetAnimView; with no weather shown yet there is none,
     * and nothing happens.
     */
    public void startAnim() {
        if (mAnimView != null) {
            mAnimView.startAnim();
        }
    }
}
