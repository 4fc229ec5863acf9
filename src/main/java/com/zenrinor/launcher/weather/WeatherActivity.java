/*
 * Displays the weather for each city held by the shared WeatherModel as pages of a ViewPager, with
 * the current city's name in the toolbar and a drawer holding the city list, a temperature-unit
 * toggle and an animation toggle. onCreate registers with the model, binds WeatherService and
 * starts a one-second title refresh. The pager and drawer are built right away if cities exist, or
 * later in onChange. The static mCurrentPos links swipes, drawer taps, model changes and the
 * timer, and onDestroy undoes what onCreate set up.
 */
package com.zenrinor.launcher.weather;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.weather.adapter.WeatherDrawerAdapter;
import com.zenrinor.launcher.weather.api.model.City;
import com.zenrinor.launcher.weather.bean.DrawerExpandableBean;
import com.zenrinor.launcher.weather.setting.SearchCityActivity;
import com.zenrinor.launcher.weather.setting.WeatherSettingActivity;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.List;

public class WeatherActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        OnCityListChangedListener,
        WeatherFragment.OnFragmentInteractionListener,
        WeatherModel.OnWeatherModelChangeListener{

    private static final String TAG = "WeatherActivity";

    private WeatherModel mWeatherModel;
    private ViewPager mPager;
    private CityFragmentAdapter mCityFragmentAdapter;
    private TextView mCityNameView;
    private static final int MSG_REFRESH = 0;
    /**
     * Created on the main thread, so it uses the main looper and the repeating runnable runs where
     * views may be updated.
     */
    private Handler mHandler = new Handler();
    /**
     * Kept so onDestroy can remove the exact runnable that keeps reposting itself.
     */
    private SendDataRunnable mSendDataRunnable;

    /**
     * Index of the displayed city, static so it is shared by all instances; onCreate resets it to
     * 0, and updateTitle and onChange clamp it to the city count.
     */
    public static int mCurrentPos = 0;

    public class SendDataRunnable implements Runnable {

        @Override
        public void run() {
            updateTitle();
            // Reposting itself makes a one-second loop that refreshes the title until onDestroy
            // removes the callback.
            mHandler.postDelayed(this, 1000);
        }
    }

    NavigationView mNavigationView;

    /**
     * Requires mPager and mRecyclerView to be looked up first and at least one city in the model;
     * once it runs, mCityFragmentAdapter is non-null, which tells onChange that setup is done.
     */
    private void initialzeView() {
        FragmentManager fm = getSupportFragmentManager();
        mPager.addOnPageChangeListener(this);
        updateTitle();
        mPager.setPageTransformer(false, new ParallaxPageTransformer());
        mCityFragmentAdapter = new CityFragmentAdapter(fm);
        mPager.setAdapter(mCityFragmentAdapter);
        setDrawerMenu();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupTransparentSystemBarsForLmp() {
        // Only API 21 and above offer the transparent bar colours used here; older devices keep
        // their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // These layout flags let content extend under the status and navigation bars.
            window.getAttributes().systemUiVisibility |= (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // The translucent flags must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set,
            // otherwise the bar colours set below have no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }
    private void updateMenuChecked() {
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer is closed first; only a second Back press leaves the activity.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onChange(int type) {
        // Only type 1 touches the pager; every change type refreshes the title below.
        if (type == 1) {
            // Set up now when the pager was never set up because there were no cities at creation.
            if (mCityFragmentAdapter == null && mWeatherModel.getCities().size() != 0) {
                initialzeView();
            } else if (mCityFragmentAdapter != null && mPager != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // A new adapter is installed so the pager re-reads the page count and pages for
                // the changed city list.
                mCityFragmentAdapter = new CityFragmentAdapter(fragmentManager);
                mCityFragmentAdapter.notifyDataSetChanged();
                mPager.setAdapter(mCityFragmentAdapter);
                // Clamps the saved index: for example, three cities at index 2 with one removed
                // leaves two cities, so the index becomes 1.
                if (mCurrentPos >= mWeatherModel.getCities().size()) {
                    mCurrentPos = mWeatherModel.getCities().size() - 1;
                }
                if (mCurrentPos != mPager.getCurrentItem()) {
                    mPager.setCurrentItem(mCurrentPos);
                }
            }

            Log.d(TAG, "mWeatherModel.getCities().size=" + mWeatherModel.getCities().size() +  "mCityFragmentAdapter.size=" + (mCityFragmentAdapter != null ? mCityFragmentAdapter.getCount() : 0));
        }
        updateTitle();
    }

    @Override
    public void onCityAdded() {
        Log.d(TAG, "onCityAdded: ");
        // If the drawer was never built because there were no cities at creation, it is built
        // whole instead of notified.
        if (mWeatherDrawerAdapter == null) {
            setDrawerMenu();
            return;
        }
        mCityList = mWeatherModel.getCities();

        // The new city is taken to be last in the list: with four cities this notifies child 3 of
        // parent 0, the My cities group.
        mWeatherDrawerAdapter.notifyChildItemInserted(0, mCityList.size() - 1);
        mWeatherDrawerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCityRemoved(int position) {
        // Refreshes the list reference; position is the removed city's index inside parent 0.
        mCityList = mWeatherModel.getCities();
        Log.d(TAG, "onCityRemoved: " + position);
        mWeatherDrawerAdapter.notifyChildItemRemoved(0, position);
        mWeatherDrawerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()) {
           case R.id.edit_city: {
               EventTracker.logLabeledEvent("weather", "weather_settings", "edit");
               startActivity(new Intent(WeatherActivity.this, WeatherSettingActivity.class));

               // The drawer is closed so the pager is visible on return from settings.
               DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
               if (drawer.isDrawerOpen(Gravity.START)) {
                   drawer.closeDrawer(Gravity.START);
               }

               break;
           }
           default:
               break;
       }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static index would otherwise carry over from an earlier instance of this activity.
        mCurrentPos = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_activity_details);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden because the city name shows in mCityNameView.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mCityNameView = (TextView) findViewById(R.id.city_name);


        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
            };
        };
        mDrawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        // Must be found before initialzeView, whose setDrawerMenu sets the adapter on it.
        mRecyclerView = (RecyclerView) findViewById(R.id.abc_weather_rv);

        mDrawerLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The shared model must be ready before registering listeners and reading the city count.
        mWeatherModel = WeatherModel.getInstance().initClient(getApplicationContext());
        mWeatherModel.addOnWeatherModelChangeListener(this);
        mWeatherModel.addOnCityListChangedListener(this);

        mPager = (ViewPager)findViewById(R.id.weather_pager);
        // With no cities, setup waits until onChange reports type 1 with a non-empty list.
        if (mWeatherModel.getCities().size() != 0) {
            initialzeView();
        }
        // BIND_AUTO_CREATE starts WeatherService if needed; the connection's callbacks are empty,
        // so the binding only keeps the service running while this activity holds it.
        bindService(new Intent(this, WeatherService.class), mConnection, Context.BIND_AUTO_CREATE);
        mSendDataRunnable = new SendDataRunnable();
        // The first title refresh comes after one second, and the runnable then repeats itself.
        mHandler.postDelayed(mSendDataRunnable, 1000);

        WeatherService weatherService = WeatherService.getInstance();

        // getInstance can return null, and because binding completes asynchronously the service
        // may not be up yet; the location check is then skipped.
        if (weatherService != null){
            weatherService.checkLocation();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.weather, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each registration, the binding and the timer from onCreate are undone; without
        // removeCallbacks the runnable would keep reposting and keep this activity referenced.
        mWeatherModel.removeOnWeatherModelChangeListener(this);
        mWeatherModel.removeOnCityListChangedListener(this);
        unbindService(mConnection);
        mHandler.removeCallbacks(mSendDataRunnable);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        //you can leave it empty
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id) {
            case R.id.action_search: {
                EventTracker.logEvent("weather", "weather_add_city");
                Intent intent = new Intent(WeatherActivity.this, SearchCityActivity.class);
                startActivityForResult(intent, 0);

                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Stored before updateTitle, so updateTitle finds the pager already on this page and only
        // changes the name.
        mCurrentPos = position;
        updateTitle();
        updateMenuChecked();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Does nothing while there are no cities; otherwise it clamps mCurrentPos, moves the pager to
     * it if they differ, and shows that city's name, so two cities with mCurrentPos 5 gives index
     * 1.
     */
    public void updateTitle() {
        if(mWeatherModel.getCities().size() > 0) {
            if (mCurrentPos >= mWeatherModel.getCities().size()) {
                mCurrentPos = mWeatherModel.getCities().size() - 1;
            }
            if (mCurrentPos != mPager.getCurrentItem()) {
                mPager.setCurrentItem(mCurrentPos);
            }
            City city = mWeatherModel.getCities().get(mCurrentPos);
            mCityNameView.setText(city.getName());
        }
    }

    /**
     * Both callbacks are empty; the connection exists so bindService and unbindService have a
     * matching handle.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    private DrawerLayout mDrawerLayout;
    private RecyclerView mRecyclerView;
    /**
     * Replaced by the model's getCities() result in setDrawerMenu, onCityAdded and onCityRemoved.
     */
    private List<City> mCityList = new ArrayList<>();
    /**
     * Holds three parent groups in fixed order: cities at 0, unit at 1, animation at 2; the parent
     * click handler relies on these indices.
     */
    private List<DrawerExpandableBean> mDrawerList = new ArrayList<>();
    private WeatherDrawerAdapter mWeatherDrawerAdapter;

    @Override
    public void onPause() {
        super.onPause();
        WeatherService weatherService = WeatherService.getInstance();
        if (weatherService != null){
            // Location lookup stops whenever the activity leaves the foreground.
            weatherService.cancelLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.logPage("weather_detail_page");
    }

    /**
     * Rebuilds the drawer from scratch: three parent groups, a new WeatherDrawerAdapter on
     * mRecyclerView, and click listeners for parents and children; mRecyclerView must already be
     * set.
     */
    public void setDrawerMenu() {

        Log.e("setDrawerMenu", "setDrawerMenu: start");
        mCityList.clear();
        mDrawerList.clear();
        mCityList = mWeatherModel.getCities();

        // The cities group uses the model's city list as its children, while the unit and
        // animation groups have none.
        DrawerExpandableBean myCity = new DrawerExpandableBean(getResources().getString(R.string.weather_setting_my_cities), mCityList);
        DrawerExpandableBean unit = new DrawerExpandableBean(getResources().getString(R.string.weather_settings_unit_desc), null);
        DrawerExpandableBean anim = new DrawerExpandableBean(getResources().getString(R.string.weather_settings_anim_desc), null);

        mDrawerList.add(myCity);
        mDrawerList.add(unit);
        mDrawerList.add(anim);
        mWeatherDrawerAdapter = new WeatherDrawerAdapter(this, mDrawerList);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mWeatherDrawerAdapter);

        mWeatherDrawerAdapter.setOnParentItemClickListener(new WeatherDrawerAdapter.OnParentItemClickListener() {
            @Override
            public void onParentItemClick(int position) {
                Log.d("xxxx---->", "onParentItemClick: position--->" + position);
                // Parent 1 flips the temperature unit, so Celsius on becomes off, and redraws that
                // row.
                if (position == 1) {
                    boolean isCelsius = mWeatherModel.isCelsius(getApplicationContext());
                    isCelsius = !isCelsius;
                    mWeatherModel.setTempUnit(isCelsius);
                    mWeatherDrawerAdapter.notifyParentItemChanged(1);
                } else if (position == 2) {
                    // The logged label names the new state: close when animation is on now, open
                    // when it is off.
                    boolean animOn = LauncherPreference.getInstance().isWeatherAnim();

                    if (animOn) {
                        EventTracker.logLabeledEvent("weather", "weather_anim_switch", "close");
                    } else {
                        EventTracker.logLabeledEvent("weather", "weather_anim_switch", "open");
                    }

                    LauncherPreference.getInstance().setWeatherAnim(!animOn);
                    mWeatherDrawerAdapter.notifyParentItemChanged(2);
                }

                // A full refresh follows the single-row update for every parent click.
                mWeatherDrawerAdapter.notifyDataSetChanged();

            }
        });

        mWeatherDrawerAdapter.setOnChildItemClickListener(new WeatherDrawerAdapter.OnChildItemClickListener() {


            @Override
            public void onChildItemClick(int position, boolean isDelete) {
                if (isDelete) {
                    // Deleting the last remaining city is ignored, so the drawer never empties the
                    // list.
                    if (mWeatherModel.getCities().size() == 1) return;

                    // The model is changed first so onCityRemoved reads the shortened list.
                    mWeatherModel.removeCity(position);

                    onCityRemoved(position);



                } else {
                    // position indexes the cities group, matching the pager page for that city.
                    String cityName = mCityList.get(position).getName();
                    mDrawerLayout.closeDrawer(Gravity.START);
                    Log.i("WeatherDrawer", "onChildItemClick: "+cityName);
                    // Jumps without animation; onPageSelected then updates mCurrentPos and the
                    // title.
                    mPager.setCurrentItem(position, false);
                }
            }
        });

        Log.e("setDrawerMenu", "setDrawerMenu: end");

    }


}
