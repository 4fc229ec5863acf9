package com.zenrinor.launcher.weather.holder;

import android.view.View;
import android.widget.TextView;

import com.zenrinor.launcher.weather.api.model.City;
import com.zenrinor.launcher.weather.view.viewholder.ChildViewHolder;
import com.themelauncher.pokemon.R;

/**
 * A city row of the weather drawer: the name, a mark for the current city and a delete button.
 */
public class DrawerExpandableChildHolder extends ChildViewHolder {
    public TextView mCityName;
    public View mCityChecked;
    public View mDeleteCity;

    public DrawerExpandableChildHolder(View itemView) {
        super(itemView);
        mCityName = (TextView) itemView.findViewById(R.id.drawer_city_name);
        mCityChecked = itemView.findViewById(R.id.drawer_city_checked);
        mDeleteCity = itemView.findViewById(R.id.drawer_city_delete);
    }

    public void bind(City city) {
        mCityName.setText(city.getName());
    }
}
