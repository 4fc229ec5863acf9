/*
 * Weather panel showing a condition-and-temperature line and an animated icon for the model's
 * current city. After inflation it finds its two child views and registers with the shared
 * WeatherModel. It then asks for an update and renders whatever weather the model already holds.
 * Every later model change re-renders through setCurrentWeather, which chooses an animation via
 * resetAnimView. While attached it stays bound to WeatherService. A tap on either child view opens
 * WeatherActivity and sends an analytics event labelled from the last status.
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

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.util.TextSizeUtils;
import com.zenrinor.launcher.weather.WeatherActivity;
import com.zenrinor.launcher.weather.WeatherModel;
import com.zenrinor.launcher.weather.WeatherModel.CityWeather;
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

public class WeatherLinearLayout extends LinearLayout implements android.view.View.OnClickListener, WeatherModel.OnWeatherModelChangeListener {

	private WeatherModel mWeatherModel;
	private TextView mConditionDes;
	private BaseAnimView mAnimView;
	private FrameLayout mImageContainer;
	/**
	 * Static, so the last status written by any instance is the one onClick reports. 0 to 4 are
	 * the codes handled in setCurrentWeather.
	 */
	private static int mStatus = 0;

	public WeatherLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Both callbacks are empty. The binding exists only so BIND_AUTO_CREATE creates the service
	 * and keeps it running while this view is attached.
	 */
	ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	private void bindService() {
		Intent i = new Intent(getContext(), WeatherService.class);
		getContext().bindService(i, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Replaces the single child of the image container with a fresh animation view, centred and
	 * full width, chosen by layout resource id. The id only selects a class and is not inflated
	 * here.
	 */
	private void resetAnimView(int layoutId) {
		mImageContainer.removeAllViews();

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		switch (layoutId) {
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
			// Any id not listed, such as one the icon lookup returns for an unmapped icon, falls
			// back to the location-error animation.
			default:
				mAnimView = new WeatherLocationErrorAnim(getContext());
				break;
		}
		mImageContainer.addView(mAnimView.getView(), lp);
	}

	/**
	 * Status 0 and 1 show the current condition when one exists. Otherwise, like 3 and 4, they
	 * switch to the refresh prompt only after the data has timed out, and before that they leave
	 * the display untouched. Status 2 always shows the location message.
	 */
	private void setCurrentWeather(CityWeather mWeather) {

		mStatus = mWeather.status;
		switch (mStatus) {
			case 0:
			case 1:
				if (mWeather.currentWeather != null) {
					mConditionDes
							.setText(mWeather.currentWeather.weather.currentCondition.getDescr()
									+ " "
									+ WeatherUtils.getTemperatureStrSafe(mWeather.currentWeather));
					resetAnimView(WeatherUtils.getWeatherLayoutId(
							mWeather.currentWeather.weather.currentCondition.getIcon()
					));
				} else {
					// Clears any compound drawable on the text so the refresh prompt shows without
					// an icon.
					if (mWeather.isTimeout()) {
						mConditionDes.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						mConditionDes
								.setText(getContext().getResources().getString(R.string.weather_refresh));
						resetAnimView(R.layout.weather_layout_refresh);
					}
				}
				break;
			case 2:
				mConditionDes.setText(getContext().getResources().getString(R.string.weather_location));
				resetAnimView(R.layout.weather_layout_location_error);
				break;
			case 3:
			case 4:
				if (mWeather.isTimeout()) {
					mConditionDes.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					mConditionDes
							.setText(getContext().getResources().getString(R.string.weather_refresh));
					resetAnimView(R.layout.weather_layout_refresh);
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		bindService();
		// onFinishInflate has already registered this listener, so removing first keeps the view
		// from being registered twice after re-attachment.
		mWeatherModel.removeOnWeatherModelChangeListener(this);
		mWeatherModel.addOnWeatherModelChangeListener(this);
	}

	@Override
	public void onChange(int changeType) {
		// Logs the city id for debugging, then renders the model's current city.
		CityWeather mCityWeather = mWeatherModel.getCurrentWeather();
		Log.d("WeatherLinearLayout", mCityWeather.city.getId());
		setCurrentWeather(mCityWeather);
	}

	@Override
	public void onClick(View v) {
		// Status 4 has no case here, so it, like any unknown code, is reported as "unknown".
		String weatherStatus = "unknown";
		switch(mStatus) {
			case 0:
				weatherStatus = "normal";
				break;
			case 1:
				weatherStatus = "network_loading";
				break;
			case 2:
				weatherStatus = "location_error";
				break;
			case 3:
				weatherStatus = "network_error";
				break;
		}
		Intent i = new Intent(getContext(), WeatherActivity.class);
		// Required when starting an activity from a context that may not be an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(i);
		EventTracker.sendEvent("weather", "weather_details", weatherStatus);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the bind in onAttachedToWindow, and removes the listener so model changes
		// stop reaching a detached view.
		getContext().unbindService(connection);
		mWeatherModel.removeOnWeatherModelChangeListener(this);
	}

	@Override
	protected void onFinishInflate() {
		Log.d("onFinishInflate", "init view will come in!");
		super.onFinishInflate();
		mImageContainer = (FrameLayout) findViewById(R.id.image_container);
		mConditionDes = (TextView) findViewById(R.id.condition_des);
		mImageContainer.setOnClickListener(this);
		mConditionDes.setOnClickListener(this);
		mWeatherModel = WeatherModel.getInstance();
		mWeatherModel.initClient(getContext());
		mWeatherModel.addOnWeatherModelChangeListener(this);
		// The current weather is read before the update request, so the cached data is shown
		// straight away. The listener added above handles any later change.
		CityWeather mCityWeather = mWeatherModel.getCurrentWeather();
		mWeatherModel.updateWeather(0);
		if (mCityWeather != null) {
			setCurrentWeather(mCityWeather);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The text size is fitted to one fifth of the height offered. For a 500 px height,
		// fitTextSize gets a 100 px box and its result is applied in pixels before the normal
		// measure pass.
		float height = MeasureSpec.getSize(heightMeasureSpec);
		float weatherHeight = height / 5.0F;
		float textSize = TextSizeUtils.fitTextSize(mConditionDes, weatherHeight);
		mConditionDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void startAnim() {
		// mAnimView stays null until the first setCurrentWeather call that reaches resetAnimView,
		// so a start request before then does nothing.
		if (mAnimView != null) {
			mAnimView.startAnim();
		}
	}
	
}
