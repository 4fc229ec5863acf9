/*
 * Settings screen for reordering and deleting saved weather cities and for choosing Celsius or
 * Fahrenheit. A DragSortListView shows the cities through SettingCityAdapter. Its drop and remove
 * listeners edit the adapter's list and then write it back with WeatherModel.setCities. The two
 * unit labels are tinted to mark the active unit: the unit is read from WeatherModel when the
 * screen is created and stored back on each tap. This screen never deletes the last remaining
 * city.
 */
package com.zenrinor.launcher.weather.setting;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.weather.WeatherModel;
import com.zenrinor.launcher.weather.api.model.City;
import com.mobeta.android.dslv.DragSortListView;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;

public class WeatherSettingActivity extends AppCompatActivity implements View.OnClickListener {

    private DragSortListView dslv;
    private SettingCityAdapter mSettingCityAdapter;
    private TextView mCentidrade;
    private TextView mFahrenheit;
    private WeatherModel mWeatherModel;
    /**
     * A drag moves one city by removing it at from and inserting it at to. For example, [A,B,C]
     * dragged from 0 to 2 becomes [B,C] and then [B,C,A].
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                DragSortListView list = dslv;
                // The item is read before the removal, because the removal shifts the later
                // indices.
                City item = mSettingCityAdapter.getItem(from);
                mSettingCityAdapter.remove(from);
                mSettingCityAdapter.insert(item, to);
                // Writes the reordered list to the model, so the new order outlasts this screen.
                mWeatherModel.setCities(mSettingCityAdapter.getCities());
                EventTracker.logEvent("weather", "weather_settings_action", "reorder");
                Log.d("DSLV", "Selected item is " + list.getCheckedItemPosition());
            }
        }
    };
    private DragSortListView.RemoveListener remove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {

            // With one city left, nothing is removed; the list is redrawn unchanged and a message
            // explains why.
            if (mSettingCityAdapter.getCount() <= 1) {
                //最后一个城市不能删除
                Toast.makeText(WeatherSettingActivity.this, R.string.weather_delete_lastcity, Toast.LENGTH_SHORT).show();
                mSettingCityAdapter.notifyDataSetChanged();
                EventTracker.logEvent("weather", "weather_settings_action", "remove_last");
            } else {
                mSettingCityAdapter.remove(which);
                mWeatherModel.setCities(mSettingCityAdapter.getCities());
                EventTracker.logEvent("weather", "weather_settings_action", "remove");
            }

        }
    };


    /**
     * Only tints the labels. The bright alpha 0xcc is about 80% opaque white and the dim 0x33
     * about 20%. Nothing is written to the model.
     */
    private void readTempUnit(boolean isCelsius) {
        mCentidrade.setTextColor(isCelsius ? 0xccffffff : 0x33ffffff);
        mFahrenheit.setTextColor(!isCelsius ? 0xccffffff : 0x33ffffff);
    }

    /**
     * Same tinting as readTempUnit, but it also stores the chosen unit in WeatherModel.
     */
    private void setTemperatureUnitStatus(boolean isCelsius) {
        mCentidrade.setTextColor(isCelsius ? 0xccffffff : 0x33ffffff);
        mFahrenheit.setTextColor(!isCelsius ? 0xccffffff : 0x33ffffff);
        mWeatherModel.setTempUnit(isCelsius);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.weather_centigrade:
                EventTracker.logEvent("weather", "weather_settings_action", "unit_c");
                setTemperatureUnitStatus(true);
                break;
            case R.id.weather_fahrenheit:
                EventTracker.logEvent("weather", "weather_settings_action", "unit_f");
                setTemperatureUnitStatus(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_setting_layout);
        mWeatherModel = WeatherModel.getInstance();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 城市列表管理
         */
        dslv = (DragSortListView) findViewById(R.id.dslv);
        mSettingCityAdapter = new SettingCityAdapter();
        dslv.setAdapter(mSettingCityAdapter);
        dslv.setDropListener(onDrop);
        dslv.setRemoveListener(remove);

        mCentidrade = (TextView) findViewById(R.id.weather_centigrade);
        mFahrenheit = (TextView) findViewById(R.id.weather_fahrenheit);

        mCentidrade.setOnClickListener(this);
        mFahrenheit.setOnClickListener(this);

        // Tints the labels to match the unit the model reports for this context.
        readTempUnit(mWeatherModel.isCelsius(this));
    }

    class SettingCityAdapter extends BaseAdapter {

        /**
         * The list is captured from the model once at construction, and insert and remove edit it.
         * getCount, getItem and getView read WeatherModel.getCities() on every call.
         */
        private ArrayList<City> mCities;

        private SettingCityAdapter() {
            mCities = mWeatherModel.getCities();
        }

        public ArrayList<City> getCities() {
            return mCities;
        }

        @Override
        public int getCount() {
            return mWeatherModel.getCities().size();
        }

        @Override
        public City getItem(int i) {
            return mWeatherModel.getCities().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The view holder caches the row's child views in the view's tag, so recycled rows
            // skip findViewById. Only the city name is set per row.
            CityViewHolder holder = null;
            if (view == null) {
                view = View.inflate(WeatherSettingActivity.this, R.layout.weather_setting_item_city, null);
                holder = new CityViewHolder();
                holder.cityName = (TextView) view.findViewById(R.id.city_name);
                holder.delete = (ImageView) view.findViewById(R.id.click_remove);
                holder.draghandle = (ImageView) view.findViewById(R.id.drag_handle);
                view.setTag(holder);
            } else {
                holder = (CityViewHolder) view.getTag();
            }

            holder.cityName.setText(mWeatherModel.getCities().get(i).getName());

            return view;
        }

        public void insert(City city, int to) {
            mCities.add(to, city);
            notifyDataSetChanged();
        }

        public void remove(int which) {
            // Refuses to remove when one city or fewer is left, matching the guard in the remove
            // listener.
            if (getCount() > 1) {
                mCities.remove(which);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the row's child views for reuse through the view tag.
     */
    public class CityViewHolder {
        TextView cityName;
        ImageView delete;
        ImageView draghandle;
    }

}
