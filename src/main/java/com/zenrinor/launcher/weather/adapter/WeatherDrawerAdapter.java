/*
 * Binds an expandable drawer list whose parent rows are DrawerExpandableBean items and whose child
 * rows are City objects. Childless parent rows take their role from their position: the
 * second-to-last becomes the temperature-unit row backed by WeatherModel, and the last becomes the
 * animation toggle read from LauncherPreference. Taps on child rows and their delete buttons, and
 * parent expand or collapse events, are forwarded to the two listener interfaces. Callers set
 * those listeners through the setters; while one is unset, its events are ignored.
 */
package com.zenrinor.launcher.weather.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.weather.WeatherModel;
import com.zenrinor.launcher.weather.api.model.City;
import com.zenrinor.launcher.weather.bean.DrawerExpandableBean;
import com.zenrinor.launcher.weather.holder.DrawerExpandableChildHolder;
import com.zenrinor.launcher.weather.holder.DrawerExpandableParentHolder;
import com.zenrinor.launcher.weather.view.adapter.ExpandableRecyclerAdapter;
import com.zenrinor.launcher.weather.view.model.ParentListItem;
import com.themelauncher.pokemon.R;

import java.util.List;

public class WeatherDrawerAdapter extends ExpandableRecyclerAdapter<DrawerExpandableParentHolder , DrawerExpandableChildHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    private int mCurrentCheckedPosion;
    private OnChildItemClickListener mOnChildItemClickListener;
    private OnParentItemClickListener mOnParentItemClickListener;
    /**
     * Singleton, read on each bind for the unit setting and the city count.
     */
    private final WeatherModel mWeatherModel;

    public WeatherDrawerAdapter(Context context , List<? extends ParentListItem> parentItemList) {
        super(parentItemList);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mWeatherModel = WeatherModel.getInstance();
    }

    public void setCurrentPositionChecked(int position){
        mCurrentCheckedPosion = position;
    }

    public void setOnChildItemClickListener(OnChildItemClickListener onChildItemClickListener) {
        mOnChildItemClickListener = onChildItemClickListener;
    }

    public void setOnParentItemClickListener(OnParentItemClickListener onParentItemClickListener) {
        mOnParentItemClickListener = onParentItemClickListener;
    }

    /**
     * 根据配置设置动画开关的状态
     */
    private void renderAnimSwitch(DrawerExpandableParentHolder holder) {
        boolean isAnimOpen = LauncherPreference.getInstance().isWeatherAnim();
        Log.d("xxxx---->" , "renderAnimSwitch: isAnimOpen--->" + isAnimOpen);
        holder.mAnimSwitch.setChecked(isAnimOpen);
    }

    /**
     * 从配置中获取当前单位并进行相应的显示
     */
    private void renderTempUnit(final DrawerExpandableParentHolder parentViewHolder) {
        boolean metricTemp = mWeatherModel.isCelsius(this.mContext);
        // The selected unit gets the highlight color and the other gets opaque white.
        // setTemperatureUnitStatus repeats this on taps, so the row updates without a rebind.
        parentViewHolder.mTempC.setTextColor(metricTemp ? 0xff03fee5 : 0xffffffff);
        parentViewHolder.mTempF.setTextColor(!metricTemp ? 0xff03fee5 : 0xffffffff);
        parentViewHolder.mTempC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherDrawerAdapter.this.setTemperatureUnitStatus(true, parentViewHolder);
            }
        });
        parentViewHolder.mTempF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherDrawerAdapter.this.setTemperatureUnitStatus(false, parentViewHolder);
            }
        });
    }

    /**
     * 选择单位，设置文字颜色并对配置进行保存
     */
    private void setTemperatureUnitStatus(boolean isCelsius , DrawerExpandableParentHolder parentHolder) {
        parentHolder.mTempC.setTextColor(isCelsius ? 0xff03fee5 : 0xffffffff);
        parentHolder.mTempF.setTextColor(!isCelsius ? 0xff03fee5 : 0xffffffff);
        // Hands the choice to WeatherModel; renderTempUnit reads it back through isCelsius on the
        // next bind.
        mWeatherModel.setTempUnit(isCelsius);
    }

    @Override
    public int getItemViewType(int parentPosition) {
        return super.getItemViewType(parentPosition);
    }

    @Override
    public void onBindChildViewHolder(DrawerExpandableChildHolder holder, final int position, Object childObject) {
        City city = (City) childObject;
        //1.绑定城市数据
        holder.bind(city);
        //2.第一个城市显示选中标记
        if ((position - 1) == 0){
            // Only adapter position 1 shows the check mark, which is the row the listener reports
            // as index 0.
            holder.mCityChecked.setVisibility(View.VISIBLE);
        } else {
            holder.mCityChecked.setVisibility(View.INVISIBLE);
        }
        //3.设置条目的点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the position captured at bind time minus one, so position
                // 1 is reported as 0; taps at position 0 or below are dropped.
                if (mOnChildItemClickListener != null && position > 0) {
                    mOnChildItemClickListener.onChildItemClick(position - 1 , false);
                }
            }
        });
        //4.只有一个城市时隐藏删除按钮
        if (mWeatherModel.getCities().size() == 1){
            // With a single city the delete button is removed from the layout, so the last city
            // cannot be deleted from this row.
            holder.mDeleteCity.setVisibility(View.GONE);
        }else {
            holder.mDeleteCity.setVisibility(View.VISIBLE);
        }
        //5.设置删除按钮的点击监听事件
        holder.mDeleteCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnChildItemClickListener != null && position > 0) {
                    // Reports the same index as a row tap, with isDelete true so the listener can
                    // tell the two apart.
                    mOnChildItemClickListener.onChildItemClick(position - 1 , true);
                }
            }
        });
    }

    @Override
    public void onBindParentViewHolder(DrawerExpandableParentHolder parentViewHolder, int parentPosition, ParentListItem parentListItem) {
        Log.d("xxxx---->" , "onBindParentViewHolder: position" + parentPosition);
        Log.d("xxxx---->" , "onBindParentViewHolder: getItemCount---->" + getItemCount());
        DrawerExpandableBean weatherDrawerBean = (DrawerExpandableBean)parentListItem;
        if (weatherDrawerBean != null){
            if (weatherDrawerBean.getChildItemList().isEmpty()){
                // Childless parents are recognised only by their place at the end of the list, so
                // adding rows after them changes which row gets which role.
                if (parentPosition == getItemCount()  - 2){
                    parentViewHolder.setSingle(true);
                    renderTempUnit(parentViewHolder);
                }else if (parentPosition == getItemCount()  - 1){
                    parentViewHolder.setIsSwitchItem(true);
                    renderAnimSwitch(parentViewHolder);
                }
            } else {
                // Parents with children are always marked not single. Childless parents above the
                // last two get no flag set here.
                parentViewHolder.setSingle(false);
            }
            parentViewHolder.bind(weatherDrawerBean);
        }

        // Runs on every parent bind and installs a fresh listener each time. Expand and collapse
        // both forward the same callback with the position, so the receiver cannot tell which one
        // happened.
        setExpandCollapseListener(new ExpandCollapseListener() {
            @Override
            public void onListItemExpanded(int position) {
                Log.d("xxxx---->" , "onListItemExpanded: position" + position);
                if (mOnParentItemClickListener != null) {
                    mOnParentItemClickListener.onParentItemClick(position);
                }
            }

            @Override
            public void onListItemCollapsed(int position) {
                Log.d("xxxx---->" , "onListItemCollapsed: ");
                if (mOnParentItemClickListener != null) {
                    mOnParentItemClickListener.onParentItemClick(position);
                }
            }
        });
    }

    @Override
    public DrawerExpandableChildHolder onCreateChildViewHolder(ViewGroup parent) {
        // Passing false for attachToRoot lets the RecyclerView attach the view itself while the
        // parent's layout params still apply.
        View view = mInflater.inflate(R.layout.item_weather_drawer_child , parent , false);
        return new DrawerExpandableChildHolder(view);
    }

    @Override
    public DrawerExpandableParentHolder onCreateParentViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_weather_drawer_parent , parent , false);
        return new DrawerExpandableParentHolder(view);
    }

    /**
     * The position is the child's adapter position minus one; isDelete is true for the delete
     * button and false for a tap on the row.
     */
    public interface OnChildItemClickListener{
        void onChildItemClick(int position , boolean isDelete);
    }
    public interface OnParentItemClickListener{
        void onParentItemClick(int position);
    }
}
