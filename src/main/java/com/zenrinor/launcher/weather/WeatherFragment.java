/*
 * Shows the weather for one city, chosen by an index argument, and keeps it in sync with the
 * shared WeatherModel singleton. onCreate reads the index and registers this fragment as a model
 * change listener. onCreateView builds a RecyclerView backed by WeatherListAdapter, plus a
 * swipe-refresh layout, a GPS error overlay, a location/network error overlay and a rotating
 * loading overlay. Each model change calls onChange, which reads this city's CityWeather and
 * switches the overlays, spinners and toasts on its status code. Swipe, the refresh button and the
 * adapter's refresh callback all set isManual, so the next success or failure shows a toast.
 */
package com.zenrinor.launcher.weather;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.weather.adapter.WeatherListAdapter;
import com.zenrinor.launcher.weather.api.model.CurrentWeather;
import com.zenrinor.launcher.weather.api.model.DayForecast;
import com.zenrinor.launcher.weather.setting.SearchCityActivity;
import com.themelauncher.pokemon.R;

import java.util.List;
import java.util.TimeZone;

public class WeatherFragment extends BaseFragment implements View.OnClickListener, WeatherModel.OnWeatherModelChangeListener, WeatherListAdapter.OnRefreshClicked {
    /**
     * Bundle key under which newInstance stores the city index and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "index";

    /**
     * Index read from the arguments; it is the key for every getWeather and updateWeather call
     * made here.
     */
    private int mCityId;

    private WeatherModel mWeatherModel;

    /**
     * Written by WeatherResultAdapter.getView each time that adapter renders.
     */
    private WeatherModel.CityWeather mWeather;

    private RecyclerView mWeatherList;

    private OnFragmentInteractionListener mListener;


    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Overlay shown for timed-out network or data errors; it holds the error_tips text and the
     * refresh button.
     */
    private View mLocation_error;
    /**
     * Overlay shown for location errors; it holds the open_gps button, whose label onChange sets.
     */
    private View mGps_error;
    private TextView mLocationErrorTips;
    private TextView open_gps;
    private TextView location_none;


    /**
     * Holds the loading_weather spinner; startRotateAnim shows it and endRotateAnim hides it.
     */
    private View mRoot_transparent;
    private ImageView mLoading_weather;
    private ValueAnimator mAnimator;
    private ImageView mBackgroundView;
    private WeatherResultAdapter mAdapter;
    private WeatherListAdapter mWeatherListAdapter;
    /**
     * True from a user-started refresh until the next success, data, network or location status,
     * so only those results produce a toast; each handler resets it.
     */
    private boolean isManual = false;
    /**
     * Holds android.R.attr.actionBarSize, obtained in onCreate and recycled in onDestroy; the
     * toasts read index 0 to sit below the action bar.
     */
    TypedArray actionbarSizeTypedArray = null;

    /**
     * Returns false when the fragment has no context instead of querying LocationManager; only the
     * GPS provider is checked.
     */
    private boolean isGPSOpen() {
        if (getContext() != null) {
            LocationManager alm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            return alm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return false;
    }

    public WeatherFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param index the index of the city to show.
     * @return A new instance of fragment WeatherFragment.
     */

    public static WeatherFragment newInstance(int index) {
        WeatherFragment fragment = new WeatherFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, index);
        // Storing the index in the arguments lets it survive when the framework re-creates the
        // fragment.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * end() jumps the animator to its final value rather than leaving it mid-turn, then hides the
     * overlay; mRoot_transparent is only set in onCreateView, so this must not run before the view
     * exists.
     */
    public void endRotateAnim() {
        if (mAnimator != null) {
            mAnimator.end();
        }
        mRoot_transparent.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails at attach time.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The change argument is not read; the state comes from the model entry for mCityId, and a
     * null entry does nothing.
     */
    @Override
    public void onChange(int change) {
        WeatherModel.CityWeather cityWeather = mWeatherModel.getWeather(mCityId);
        if (cityWeather != null) {
            Log.e("WeatherFragment", mCityId + "");
            // status 0: success
            if (cityWeather.status == 0) {
                // Toast y offset is the action bar height in pixels plus 6; for example, a 168 px
                // bar puts the toast at y = 174.
                if (isManual) {
                    Toast toast = Toast.makeText(getContext(), R.string.weather_refresh_success, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, (int) actionbarSizeTypedArray.getDimension(0, 0.0f) + 6);
                    toast.show();
                    isManual = false;
                }
                Log.e("WeatherFragment", "WEATHER_STATUS_SUCCESS");
                // onResume also goes through here, so a cached success on resume records the
                // current time as the update time too.
                mWeatherModel.setUpdateTime(System.currentTimeMillis());
                mWeatherListAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
                endRotateAnim();
                mLocation_error.setVisibility(View.INVISIBLE);
                mLocation_error.setEnabled(false);
                mGps_error.setVisibility(View.INVISIBLE);
                mGps_error.setEnabled(false);
            } else if (cityWeather.status == 2) {
                // status 2: location error
                try {
                    // With GPS on, locating failed anyway, so the button offers adding a city by
                    // hand; with GPS off, it offers opening the settings. onClick branches on
                    // isGPSOpen the same way, so label and action agree.
                    if (isGPSOpen()){
                        open_gps.setText(getContext().getResources().getString(R.string.weather_add_city));
                        location_none.setText(getContext().getResources().getString(R.string.weather_locate_failed));

                    }else{
                        open_gps.setText(getContext().getResources().getString(R.string.weather_open_gps));
                        location_none.setText(getContext().getResources().getString(R.string.weather_location_none));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                Log.e("WeatherFragment", "WEATHER_STATUS_LOCATION_ERROR");
                endRotateAnim();
                mGps_error.setVisibility(View.VISIBLE);
                mGps_error.setEnabled(true);
                mLocation_error.setVisibility(View.INVISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
                mLocation_error.setEnabled(false);
                // A location error clears isManual without showing a toast.
                isManual = false;
            } else if (cityWeather.status == 4) {
                // status 4: data error
                if (cityWeather.isTimeout()) {
                    Log.e("WeatherFragment", "WEATHER_STATUS_DATA_ERROR");
                    endRotateAnim();
                    mLocationErrorTips.setText(R.string.weather_information_not_available);
                    mLocation_error.setVisibility(View.VISIBLE);
                    mLocation_error.setEnabled(true);
                    mSwipeRefreshLayout.setRefreshing(false);
                    mGps_error.setVisibility(View.INVISIBLE);
                    mGps_error.setEnabled(false);
                }
                try {
                    // Shows the refresh-failed toast only for a user-started refresh, then clears
                    // the flag.
                    if (isManual) {
                        Toast toast = Toast.makeText(getContext(), R.string.weather_refresh_failed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP, 0, (int) actionbarSizeTypedArray.getDimension(0, 0.0f) + 6);
                        toast.show();
                        isManual = false;
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (cityWeather.status == 3) {
                // status 3: network error
                if (cityWeather.isTimeout()) {
                    Log.e("WeatherFragment", "WEATHER_STATUS_NETWORK_ERROR");

                    endRotateAnim();
                    mLocationErrorTips.setText(R.string.weather_error_network);
                    mLocation_error.setVisibility(View.VISIBLE);
                    mLocation_error.setEnabled(true);
                    mSwipeRefreshLayout.setRefreshing(false);
                    mGps_error.setVisibility(View.INVISIBLE);
                    mGps_error.setEnabled(false);
                }
                try {
                    if (isManual) {
                        Toast toast = Toast.makeText(getContext(), R.string.weather_refresh_failed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP, 0, (int) actionbarSizeTypedArray.getDimension(0, 0.0f) + 6);
                        toast.show();
                        isManual = false;
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (cityWeather.status == 1) {
                // status 1: loading
                Log.e("WeatherFragment", "WEATHER_STATUS_LOADING");
                // During loading the rotating overlay stands in for the swipe spinner, which is
                // turned off.
                startRotateAnim();
                mLocation_error.setVisibility(View.INVISIBLE);
                mLocation_error.setEnabled(false);
                mGps_error.setVisibility(View.INVISIBLE);
                mGps_error.setEnabled(false);
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // The list is refreshed for every status, and a second time on success.
            mWeatherListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // open_gps sits in the GPS overlay and refresh sits in the error overlay; both are wired
        // in onCreateView.
        switch (v.getId()) {
            case R.id.open_gps:
                if (isGPSOpen()) {
                    startActivity(new Intent(getContext(), SearchCityActivity.class));
                } else {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
                break;
            case R.id.refresh:
                // A button press does not show the swipe indicator on its own, so it is switched
                // on here before the update starts. Only the error overlay is hidden at once; the
                // GPS overlay waits for the next status.
                mSwipeRefreshLayout.setRefreshing(true);
                mWeatherModel.updateWeather(mCityId);
                isManual = true;
                mLocation_error.setVisibility(View.INVISIBLE);

                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Model, city and listener are set only when arguments exist; newInstance always
            // supplies them, and the rest of the class depends on these fields.
            mWeatherModel = WeatherModel.getInstance();
            mCityId = getArguments().getInt(ARG_PARAM1);
            mWeatherModel.addOnWeatherModelChangeListener(this);
            // Resolves actionBarSize against the current theme, so the toast offset follows the
            // theme's bar height.
            actionbarSizeTypedArray = getContext().obtainStyledAttributes(new int[]{
                    android.R.attr.actionBarSize
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.weather_fragment_details, container, false);
        mBackgroundView = (ImageView) rootView.findViewById(R.id.weather_background);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.weather_refresh);
        // The swipe indicator cycles through these four colors.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.weather_swipe_color_1,
                R.color.weather_swipe_color_2,
                R.color.weather_swipe_color_3,
                R.color.weather_swipe_color_4);

        mWeatherList = (RecyclerView) rootView.findViewById(R.id.list_weather);

        mWeatherList.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        // The adapter gets this city's current entry; later changes reach the list through
        // notifyDataSetChanged in onChange.
        WeatherModel.CityWeather cityWeather = mWeatherModel.getWeather(mCityId);
        mWeatherListAdapter = new WeatherListAdapter(getActivity().getApplicationContext(), cityWeather);

        mWeatherListAdapter.setOnRefreshClickedListener(this);
        mWeatherList.setAdapter(mWeatherListAdapter);
        mWeatherListAdapter.setRecyclerView(mWeatherList);
        // A swipe shows the refresh indicator by itself, so unlike the button path this does not
        // call setRefreshing(true).
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e("WeatherFragment", "onReFresh");
                isManual = true;
                mWeatherModel.updateWeather(mCityId);

            }
        });
        mGps_error = rootView.findViewById(R.id.gps_error);
        mLocation_error = rootView.findViewById(R.id.location_error);
        mLocationErrorTips = (TextView) mLocation_error.findViewById(R.id.error_tips);
        mRoot_transparent = rootView.findViewById(R.id.root_transparent);
        mLoading_weather = (ImageView) mRoot_transparent.findViewById(R.id.loading_weather);
        open_gps = (TextView) mGps_error.findViewById(R.id.open_gps);
        // location_none is looked up from the root view, not from the GPS overlay.
        location_none = (TextView) rootView.findViewById(R.id.location_none);
        ImageButton refresh = (ImageButton) mLocation_error.findViewById(R.id.refresh);
        open_gps.setOnClickListener(this);
        refresh.setOnClickListener(this);
        cityWeather = mWeatherModel.getWeather(mCityId);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the singleton model from calling onChange on a destroyed fragment.
        mWeatherModel.removeOnWeatherModelChangeListener(this);
        if (actionbarSizeTypedArray != null) {
            // A TypedArray must be recycled once; setting it to null prevents a second recycle.
            actionbarSizeTypedArray.recycle();
            actionbarSizeTypedArray = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, onButtonPressed does nothing.
        mListener = null;
    }

    @Override
    public void onRefreshClicked() {
        isManual = true;
        mWeatherModel.updateWeather(mCityId);
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the stored state whenever the fragment resumes, for example after returning from
        // location settings, so the GPS overlay's label is rechecked; the argument 1 is ignored by
        // onChange.
        onChange(1);
    }

    /**
     * Cancels any running animator first so two animators do not drive the same view. 0 to 5400
     * degrees over 10000 ms is 15 full turns, about 1.5 turns per second. The repeat count keeps
     * its default of zero, so the spin stops after 10 s, upright, with the overlay still visible.
     */
    public void startRotateAnim() {
        mRoot_transparent.setVisibility(View.VISIBLE);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0, 5400);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator value) {
                float rotation = (float) value.getAnimatedValue();
                mLoading_weather.setRotation(rotation);
                mLoading_weather.requestLayout();
            }
        });
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.setTarget(mLoading_weather);
        mAnimator.setDuration(10000);
        mAnimator.start();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Renders one full-size page with today's conditions and up to six forecast days into fields
     * it caches.
     */
    private class WeatherResultAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflate;

        private TextView mCurrentTempView;

        private View mCurrentView;

        /**
         * Slots for forecast entries 1 to 6; entry 0 supplies today's range instead.
         */
        private View[] mDailyView = new View[6];

        public WeatherResultAdapter(Context context) {
            mLayoutInflate = LayoutInflater.from(context);
        }

        /**
         * Entry 0 sets today's min/max text; entries 1 to 6 fill mDailyView[0..5]. For example, 8
         * entries fill all six slots and skip the last one; 3 entries fill day1 and day2 and leave
         * the other slots unchanged. The time zone comes from currentWeather.weather, which must
         * be non-null when a forecast exists.
         */
        private void render(WeatherModel.CityWeather cityWeather) {
            if (cityWeather != null) {
                render(cityWeather.currentWeather);
                if (cityWeather.weatherForecast != null) {
                    List<DayForecast> dayForecasts = cityWeather.weatherForecast.getForecast();
                    if (dayForecasts.size() > 0) {
                        mCurrentTempView.setText(WeatherUtils.getTemperatureStr(dayForecasts.get(0).forecastTemp.min, dayForecasts.get(0).forecastTemp.max));
                        TimeZone timeZone = TimeZone.getTimeZone(cityWeather.currentWeather.weather.timeZone);
                        for (int i = 1; i < dayForecasts.size() && i < 7; i++) {
                            render(mDailyView[i - 1], dayForecasts.get(i), timeZone);
                        }
                    }
                }

            }
        }

        @Override
        public int getCount() {
            // The whole page is one item.
            return 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView = convertView;

            // Views are looked up only when inflating; a reused convertView relies on the fields
            // cached from its first inflation.
            if (rootView == null) {
                rootView = mLayoutInflate.inflate(R.layout.weather_item_all, parent, false);

                mCurrentTempView = (TextView) rootView.findViewById(R.id.weather_temp_today);

                mCurrentView = rootView.findViewById(R.id.current);

                mDailyView[0] = rootView.findViewById(R.id.day1);
                mDailyView[1] = rootView.findViewById(R.id.day2);
                mDailyView[2] = rootView.findViewById(R.id.day3);
                mDailyView[3] = rootView.findViewById(R.id.day4);
                mDailyView[4] = rootView.findViewById(R.id.day5);
                mDailyView[5] = rootView.findViewById(R.id.day6);
            }
            // Sizes the single item to the parent's measured size so the page fills the list.
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            lp.width = parent.getMeasuredWidth();
            lp.height = parent.getMeasuredHeight();
            rootView.setLayoutParams(lp);
            mWeather = mWeatherModel.getWeather(mCityId);
            if (mWeather != null && mWeather.currentWeather != null) {
                render(mWeather);
                Log.e("WeatherFragment", "WEATHER_STATUS_SUCCESS");
                String url = mWeather.currentWeather.weather.currentCondition.getIcon();

                Log.d(getClass().getSimpleName(), url + "==" + WeatherUtils.getWeatherBgUrl(url));
            }
            return rootView;
        }

        public void render(View item, DayForecast forecast, TimeZone timeZone) {
            if (forecast != null && forecast.weather != null) {
                TextView temp = (TextView) item.findViewById(R.id.weather_temp);
                TextView week = (TextView) item.findViewById(R.id.weather_time);
                ImageView weather = (ImageView) item.findViewById(R.id.weather);
                temp.setText(WeatherUtils.getTemperatureStr(forecast.forecastTemp.min, forecast.forecastTemp.max));
                // Forecast timestamps are in seconds and getDay takes milliseconds, so 1700000000
                // becomes 1700000000000.
                week.setText(WeatherUtils.getDay(forecast.timestamp * 1000L, timeZone));
                weather.setImageResource(WeatherUtils.getWeatherIconResId(forecast.weather.currentCondition.getIcon()));
            }
        }

        /**
         * Fills the current-conditions block with temperature, unit, description and icon; it
         * skips the block when there is no current weather data.
         */
        public void render(CurrentWeather currentWeather) {
            if (currentWeather != null && currentWeather.weather != null) {
                TextView temp = (TextView) mCurrentView.findViewById(R.id.weather_temp);
                TextView tempUnit = (TextView) mCurrentView.findViewById(R.id.weather_unit);
                TextView weather = (TextView) mCurrentView.findViewById(R.id.weather);
                ImageView weatherIcon = (ImageView) mCurrentView.findViewById(R.id.weather_icon);
                temp.setText(Integer.toString(WeatherUtils.getTemperatureSafe(currentWeather)));
                weather.setText(currentWeather.weather.currentCondition.getDescr());
                weatherIcon.setImageResource(WeatherUtils.getWeatherIconResId(currentWeather.weather.currentCondition.getIcon()));
                tempUnit.setText(WeatherUtils.getTemperatureUnit());
            }
        }
    }
}
