package com.zenrinor.launcher.weather.holder;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.launcher.weather.bean.DrawerExpandableBean;
import com.zenrinor.launcher.weather.view.viewholder.ParentViewHolder;
import com.themelauncher.pokemon.R;

/**
 * A group row of the weather drawer. It is drawn as one of three kinds: the city group (title and
 * expand arrow), the unit row (title with °C and °F) or the animation row (title with a switch).
 */
public class DrawerExpandableParentHolder extends ParentViewHolder {
    public TextView mTitle;
    public ImageView mArrow;
    public View mUnitLayout;
    public TextView mTempC;
    public TextView mTempF;
    public SwitchCompat mAnimSwitch;

    public DrawerExpandableParentHolder(View itemView) {
        super(itemView);
        mTitle = (TextView) itemView.findViewById(R.id.drawer_parent_title);
        mArrow = (ImageView) itemView.findViewById(R.id.drawer_parent_arrow);
        mUnitLayout = itemView.findViewById(R.id.drawer_parent_unit);
        mTempC = (TextView) itemView.findViewById(R.id.drawer_parent_temp_c);
        mTempF = (TextView) itemView.findViewById(R.id.drawer_parent_temp_f);
        mAnimSwitch = (SwitchCompat) itemView.findViewById(R.id.drawer_parent_switch);
    }

    /**
     * True draws the unit row, false the city group.
     */
    public void setSingle(boolean single) {
        mUnitLayout.setVisibility(single ? View.VISIBLE : View.GONE);
        mArrow.setVisibility(single ? View.GONE : View.VISIBLE);
        mAnimSwitch.setVisibility(View.GONE);
    }

    /**
     * True draws the animation row.
     */
    public void setIsSwitchItem(boolean isSwitchItem) {
        mAnimSwitch.setVisibility(isSwitchItem ? View.VISIBLE : View.GONE);
        if (isSwitchItem) {
            mUnitLayout.setVisibility(View.GONE);
            mArrow.setVisibility(View.GONE);
        }
    }

    public void bind(DrawerExpandableBean bean) {
        mTitle.setText(bean.getTitle());
        mArrow.setImageResource(isExpanded() ? R.drawable.weather_ic_up : R.drawable.weather_ic_down);
    }
}
