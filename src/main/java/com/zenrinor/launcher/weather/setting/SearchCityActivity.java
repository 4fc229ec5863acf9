/*
 * Screen for finding a city by name and adding it to the weather city list. Each edit of the text
 * field URL-encodes the text and stores it as the current search. Empty text clears the list; any
 * other text sends a geocoding query through LocaleUtils, which calls back setAdapterData,
 * setGeocodes, setCities and setTextViewVisible. The label, name and coordinate arrays are
 * parallel. Tapping row n adds name n, with latitude n and longitude n, to WeatherModel, makes it
 * the city WeatherActivity shows, and closes the screen.
 */
package com.zenrinor.launcher.weather.setting;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.weather.WeatherActivity;
import com.zenrinor.launcher.weather.WeatherModel;
import com.zenrinor.launcher.weather.api.model.City;
import com.themelauncher.pokemon.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchCityActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private EditText edittext;
    private ListView list_view;
    private TextView tv_no_such_city;
    private TextView tv_no_network;
    private ArrayList<City> mCities;
    private WeatherModel mWeatherModel;
    /**
     * These are the rows shown by MyAdapter; null means an empty list.
     */
    private String[] mLongCities;
    private String[] mShortCities;
    private MyAdapter myAdapter;
    private double mLats[];
    private double mLngs[];
    private String mGeocodes[];
    private String mSearchText;

    private Toolbar mSearchToolbar;

    /**
     * The full query URL is this prefix, then the encoded search text, then the suffix, then a
     * random "r" parameter.
     */
    private String CHECK_CITY_URL_FIRST = "https://maps.googleapis.com/maps/api/geocode/json?address=";
    private String CHECK_CITY_URL_LAST = "&key=YOUR_API_KEY&sensor=false";

    /**
     * LocaleUtils compares a response's text against this value to discard stale replies. It holds
     * the URL-encoded form.
     */
    public String getCurrentSearchText() {
        return mSearchText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.search_city_layout);
        mSearchToolbar = (Toolbar) findViewById(R.id.abc_weather_toolbar);
        setSupportActionBar(mSearchToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        edittext = (EditText) findViewById(R.id.edittext);

        list_view = (ListView) findViewById(R.id.list_view);
        tv_no_such_city = (TextView) findViewById(R.id.tv_no_such_city);
        tv_no_network = (TextView) findViewById(R.id.tv_no_network);

        mCities = new ArrayList<>();
        mWeatherModel = WeatherModel.getInstance();


        edittext.addTextChangedListener(new TextWatcher()

        {

            @Override
            public void beforeTextChanged(CharSequence
                                                  s, int start, int count, int
                                                  after) {

            }

            @Override
            public void onTextChanged(CharSequence
                                              s, int start, int before, int
                                              count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    // UTF-8 encoding turns, for example, "New York" into "New+York". This encoded
                    // text is both placed in the URL and used as the response tag.
                    SearchCityActivity.this.mSearchText = URLEncoder.encode(s.toString(), "UTF-8");
                    if (SearchCityActivity.this.mSearchText.equals("")) {
                        tv_no_network.setVisibility(View.INVISIBLE);
                        // Setting the rows to null makes getCount return 0, which empties the
                        // list.
                        mLongCities = null;
                        myAdapter.notifyDataSetChanged();
                    } else {
                        // The random value makes each URL differ, so a cached reply to the same
                        // text is not reused.
                        double r = Math.random();
                        String url = CHECK_CITY_URL_FIRST + SearchCityActivity.this.mSearchText + CHECK_CITY_URL_LAST +  "&r=" + r;

                        LocaleUtils.getExceptedCity(getApplicationContext(), SearchCityActivity.this.mSearchText, url, SearchCityActivity.this);
                        // the API key is left out of the log
                        Log.d("SearchCityActivity", CHECK_CITY_URL_FIRST + SearchCityActivity.this.mSearchText);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });


        myAdapter = new

                MyAdapter();

        list_view.setAdapter(myAdapter);
        list_view.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View
            view, int position, long id) {
        EventTracker.logEvent("weather_settings_action", "add_city");
        // This relies on mShortCities, mLats and mLngs coming from the same response as the row
        // just tapped.
        mWeatherModel.addCity(mShortCities[position], mLats[position],
                mLngs[position]);
        // WeatherActivity's static position is changed only when the model reports an index for
        // the city, which is 0 or more.
        int index = mWeatherModel.getCityIndex(mShortCities[position]);
        if (index >= 0) {
            WeatherActivity.mCurrentPos = index;
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * For zero results, the list is hidden, but the previous rows are kept in mLongCities.
     */
    public void setAdapterData(String[] longCities) {
        tv_no_network.setVisibility(View.INVISIBLE);
        if (longCities.length == 0) {
            tv_no_such_city.setVisibility(View.VISIBLE);
            tv_no_such_city.invalidate();
            tv_no_such_city.requestLayout();
            list_view.setVisibility(View.INVISIBLE);
        } else {
            this.mLongCities = longCities;
            // If the search text was cleared while the request was in flight, the results are
            // discarded.
            if (mSearchText.equals("")) {
                this.mLongCities = null;
            }
            tv_no_such_city.setVisibility(View.INVISIBLE);
            list_view.setVisibility(View.VISIBLE);
            myAdapter.notifyDataSetChanged();
        }
    }

    public void setCities(String[] shortCities) {
        this.mShortCities = shortCities;
    }

    public void setGeocodes(double[] lats, double[] lngs) {
        this.mLats = lats;
        this.mLngs = lngs;
    }

    /**
     * LocaleUtils passes true on a request error, and false once a reply has results.
     */
    public void setTextViewVisible(boolean visible) {
        if (visible) {
            tv_no_network.setVisibility(View.VISIBLE);
        } else {
            tv_no_network.setVisibility(View.INVISIBLE);
        }
    }

    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return SearchCityActivity.this.mLongCities != null ? SearchCityActivity.this.mLongCities.length : 0;
        }

        @Override
        public String getItem(int position) {

            return SearchCityActivity.this.mLongCities != null ? mLongCities[position] : null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup
                parent) {
            // A recycled row view is reused; a new one is inflated only when none is passed in.
            if (convertView == null) {
                convertView = View.inflate(SearchCityActivity.this, R.layout.search_city_result_item, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.textview);

            if (textView != null) {
                if (SearchCityActivity.this.mLongCities != null && SearchCityActivity.this.mLongCities.length > 0) {
                    textView.setText(mLongCities[position]);
                }

            }

            return convertView;
        }
    }
}
