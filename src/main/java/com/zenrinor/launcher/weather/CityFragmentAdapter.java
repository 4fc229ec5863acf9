/*
 * Supplies the weather pager with one fragment per city, passing the page index to the fragment
 * and using the shared WeatherModel's city count as the page count.
 */
package com.zenrinor.launcher.weather;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class CityFragmentAdapter extends FragmentPagerAdapter {
    private final WeatherModel mWeatherModel = WeatherModel.getInstance();
    public CityFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return WeatherFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return mWeatherModel.getCities().size();
    }
}
