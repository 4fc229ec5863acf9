/*
 * Shows one city's weather in a RecyclerView as up to three rows: position 0 is the
 * current-conditions card, position 1 is a native ad slot, and position 2 is the daily forecast
 * strip with a temperature trend graph. getItemCount decides whether 3, 1 or 0 rows appear, based
 * on which parts of the city's data exist. getItemViewType returns the position itself, so
 * onCreateViewHolder and onBindViewHolder branch on the same 0/1/2 values. Expand/collapse flags
 * and ad-loading flags live in the adapter rather than in the holders, so they survive rebinding.
 * Callers set the refresh listener, and set the RecyclerView if forecast taps should scroll the
 * list.
 */
package com.zenrinor.launcher.weather.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.nativead.AdLoader;
import com.zenrinor.launcher.theme.nativead.NativeAdListener2;
import com.zenrinor.launcher.util.TimeAgoFormatter;
import com.zenrinor.launcher.weather.WeatherModel;
import com.zenrinor.launcher.weather.WeatherUtils;
import com.zenrinor.launcher.weather.api.model.DayForecast;
import com.zenrinor.launcher.weather.widget.TrendGraphView;
import com.themelauncher.pokemon.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final int ITEM_TYPE_CURRENT_CONDITION = 0;
  private final int ITEM_TYPE_DAILY_FORECAST = 1;
  private final int ITEM_TYPE_HOURLY_FORECAST = 2;
  private Context mContext;
  private WeatherModel.CityWeather mCurrentCityWeather;
  /**
   * Whether the current card shows its second row of details. It can be preset through
   * setIsShowingMoreCurrentCondition and is applied on every bind of position 0.
   */
  private boolean mIsShowingMoreCurrentCondition;
  /**
   * Called by the refresh icon on the current card; there is no null check before the call.
   */
  private OnRefreshClicked mOnRefreshClickedListener;
  /**
   * The only assignment in this class sets it to true, when a forecast tile is tapped. From then
   * on every bind of the forecast row shows the detail panel.
   */
  private boolean mIsShowingDailyMoreInformation;
  /**
   * Used only to scroll to the forecast row after a tile tap; while it is null, the scroll is
   * skipped.
   */
  private RecyclerView mRecyclerView;
  /**
   * isAdLoad turns true once an ad arrives. isAdLoading is true while a request is in flight and
   * is reset only on error. Together they stop weatherAdItem from starting a new request when the
   * ad row is rebound.
   */
  private boolean isAdLoad = false;
  private boolean isAdLoading = false;

  public WeatherListAdapter(Context context,
                            WeatherModel.CityWeather cityWeather) {
    mCurrentCityWeather = cityWeather;
    mContext = context;
  }

  /**
   * Maps the truncated UV index to a label: below 4 is low, 4 and 5 are middle, and 6 or more is
   * strong. For example, a raw UV of 5.9 is cast to 5 and reads as middle.
   */
  private String getUvDes(int uv) {
    if (uv < 4) {
      return mContext.getResources().getString(R.string.uv_low);
    } else if (uv < 6) {
      return mContext.getResources().getString(R.string.uv_middle);
    } else {
      return mContext.getResources().getString(R.string.uv_strong);
    }
  }

  /**
   * Fills the current-conditions card. It reads currentWeather and its nested weather objects
   * without null checks, relying on getItemCount to show this row only when currentWeather is
   * non-null.
   */
  private void renderCurrentConditionItem(RecyclerView.ViewHolder holder) {

    final CurrentConditionViewHolder currentConditionViewHolder
            = (CurrentConditionViewHolder) holder;
    currentConditionViewHolder.mCurrentTemp.setText(WeatherUtils
            .getTemperatureSafe(mCurrentCityWeather.currentWeather) + "°");

    String iconCode = mCurrentCityWeather.currentWeather.weather.currentCondition.getIcon();

    int weatherIconResId = WeatherUtils.getWeatherIconResId(iconCode);
    currentConditionViewHolder.mWeatherIcon.setImageResource(weatherIconResId);

    // The first forecast entry is treated as today and supplies the range, date and weekday. If
    // there is no entry, those views keep whatever text the layout or the recycled holder already
    // had.
    if (mCurrentCityWeather.weatherForecast != null) {

      List<DayForecast> dayForecasts = mCurrentCityWeather.weatherForecast.getForecast();
      if (dayForecasts.size() > 0) {
        DayForecast today = dayForecasts.get(0);
        // The int casts truncate toward zero, so min 12.7 and max 20.2 show as "12°~20°".
        currentConditionViewHolder.mTempRang.setText(((int)today.forecastTemp.min) + "°~"
                + ((int)today.forecastTemp.max) + "°");
        currentConditionViewHolder.mDate.setText(today.dailyDate.date_long);
        currentConditionViewHolder.mWeekDay.setText(today.dailyDate.weekday);
      }

    }

    // Applies the stored expand state before the toggle is wired, so a rebind restores the card's
    // last layout. Each tap flips the adapter field and redraws only this holder.
    updateOtherConditionPart(mIsShowingMoreCurrentCondition, currentConditionViewHolder);
    currentConditionViewHolder.mConditionShowMore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mIsShowingMoreCurrentCondition = !mIsShowingMoreCurrentCondition;
        updateOtherConditionPart(mIsShowingMoreCurrentCondition, currentConditionViewHolder);
      }
    });

    // The last update time comes from the shared model, is turned into relative text, and is
    // appended to the localized label.
    String lastUpdate = TimeAgoFormatter.format(WeatherModel.getInstance()
            .getLastUpdate(mContext), mContext);
    currentConditionViewHolder.mLastUpdated.setText(mContext.getResources()
            .getString(R.string.weather_last_updated) + lastUpdate);

    currentConditionViewHolder.mWeatherDes.setText(mCurrentCityWeather.currentWeather
            .weather.currentCondition.getDescr());

    currentConditionViewHolder.mFeelsLike.setText((int)mCurrentCityWeather.currentWeather
            .weather.currentCondition.getFeelsLike() + "°");
    // The unit suffix follows the model's Celsius setting; the speed number is shown as stored,
    // truncated to an int.
    currentConditionViewHolder.mWind.setText((int)mCurrentCityWeather.currentWeather.weather
            .wind.getSpeed() + (WeatherModel.getInstance().isCelsius(mContext) ? "km/h" : "m/h"));
    currentConditionViewHolder.mHumidity.setText((int)mCurrentCityWeather.currentWeather
            .weather.currentCondition.getHumidity() + "%");

    int uv = (int)mCurrentCityWeather.currentWeather.weather.currentCondition.getUV();
    currentConditionViewHolder.mUv.setText(getUvDes(uv));


    // Both branches clamp negative values to 0, so -1 is shown as "0" followed by the unit string.
    if (mCurrentCityWeather.currentWeather.weather.currentCondition.
            getVisibilityUnitIsMile()) {

      String unit = mContext.getResources().getString(R.string.visibility_unit_mile);
      currentConditionViewHolder.mVisibility.setText(Math.max(0, (int)mCurrentCityWeather.
              currentWeather.weather.currentCondition.getVisibility()) + unit);
    } else {
      String unit = mContext.getResources().getString(R.string.visibility_unit_km);
      currentConditionViewHolder.mVisibility.setText(Math.max(0, (int)mCurrentCityWeather.
              currentWeather.weather.currentCondition.getVisibility()) + unit);
    }


    // Concatenating with an empty string turns the truncated dew point into text; no unit is
    // added.
    currentConditionViewHolder.mDewPoint.setText((int)mCurrentCityWeather.
            currentWeather.weather.currentCondition.getDewPoint() + "");

    currentConditionViewHolder.mRefresh.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mOnRefreshClickedListener.onRefreshClicked();
      }
    });

    if (!TextUtils.isEmpty(mCurrentCityWeather.currentWeather.alerts)) {
      // The alert banner stays hidden for the rest of the day once it was closed.
      long time = WeatherModel.getInstance().getSharePreference(mContext).getLong(mCurrentCityWeather.city.getName() + "_alerts", 0);
      // Both times are formatted with the default locale's date format and compared as strings, so
      // a banner closed at 23:59 shows again after local midnight. The default of 0 formats to the
      // epoch date, which never matches today, so a city whose alert was never closed shows it.
      String today = SimpleDateFormat.getDateInstance().format(new Date(System.currentTimeMillis()));
      Log.d("hhhh", "renderCurrentConditionItem: " + today);
      String date = SimpleDateFormat.getDateInstance().format(new Date(time));
      if (today.equals(date)) {
        currentConditionViewHolder.mLlWeatherWarn.setVisibility(View.GONE);
      } else {
        currentConditionViewHolder.mLlWeatherWarn.setVisibility(View.VISIBLE);
        currentConditionViewHolder.mAlerts.setText(mCurrentCityWeather.currentWeather.alerts);
      }
    } else {
      currentConditionViewHolder.mLlWeatherWarn.setVisibility(View.GONE);
    }

    // Closing hides the banner at once and records the current time under the same "<city>_alerts"
    // key that the check above reads. commit writes synchronously.
    currentConditionViewHolder.mWarnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        currentConditionViewHolder.mLlWeatherWarn.setVisibility(View.GONE);
        WeatherModel.getInstance().getEditor().putLong(mCurrentCityWeather.city.getName() + "_alerts", System.currentTimeMillis()).commit();

      }
    });


    // The card background is chosen from the same icon code and loaded asynchronously by Glide
    // into mBaseBg.
    String iconCode2 = mCurrentCityWeather.currentWeather.weather.currentCondition.getIcon();
    Log.d(getClass().getSimpleName(), iconCode2 + "==" + WeatherUtils.getWeatherBgUrl(iconCode2));

    Glide.with(mContext).load(WeatherUtils.getWeatherBgUrl(iconCode2)).into(currentConditionViewHolder.mBaseBg);
  }

  /**
   * Fills the forecast strip. Forecast entries 1 through 7 go to tiles 0 through 6, because entry
   * 0 is shown on the current card. The count is capped at 8 to match the seven tiles. For
   * example, with 5 entries, i runs 1 to 4, filling tiles 0 to 3, and the other tiles keep their
   * previous content. With 10 entries, i stops at 7.
   */
  private void renderDailyForecastItem(RecyclerView.ViewHolder holder) {

    final DailyForecastViewHolder forecastViewHolder = (DailyForecastViewHolder) holder;
    List<TrendGraphView.Element> elements = new ArrayList<>();
    if (mCurrentCityWeather.weatherForecast != null) {
      List<DayForecast> dayForecasts = mCurrentCityWeather.weatherForecast.getForecast();
      // A null list returns early, which skips both the graph update and the detail-panel
      // visibility below.
      if (dayForecasts == null) {
        return;
      }
      int count = dayForecasts.size() > 8 ? 8 : dayForecasts.size();
      for (int i = 1; i < count; i++) {
        final DayForecast dayForecast = dayForecasts.get(i);
        TextView weekday = (TextView) forecastViewHolder.mDailyDate[i - 1].findViewById(R
                .id.daily_forecast_weekday);
        TextView date = (TextView) forecastViewHolder.mDailyDate[i - 1].findViewById(R.id
                .daily_forecast_date);
        ImageView icon =
                (ImageView) forecastViewHolder.mDailyDate[i - 1].findViewById(R.id.daily_weather_des);

        icon.setImageResource(WeatherUtils.getWeatherIconResId(dayForecast.weather.currentCondition.getIcon()));
        weekday.setText(dayForecast.dailyDate.weekday);
        date.setText(dayForecast.dailyDate.date_short);

        // Copied into a final local so the anonymous click listener can capture it.
        final int index = i;
        // Taps go to the mForecastDailyDate view at the same index i-1 as the mDailyDate tile that
        // holds the labels and icon.
        forecastViewHolder.mForecastDailyDate[i - 1].setOnClickListener(new View
                .OnClickListener() {
          @Override
          public void onClick(View v) {

            mIsShowingDailyMoreInformation = true;

            // Highlights only the tapped tile and resets the rest. The highlight lives only in the
            // views; the adapter does not store which day was chosen, so a rebind does not restore
            // it.
            int pos = index - 1;
            Log.d("hhhhhhhhh", "onClick: --->" + pos);
            for (int j = 0; j < forecastViewHolder.mForecastDailyDate.length; j++) {
              if (j == pos) {
                forecastViewHolder.mForecastDailyDate[j].setBackgroundResource(R.drawable
                        .weather_fragment_daily_item_bg_pressed);
              } else {
                forecastViewHolder.mForecastDailyDate[j].setBackgroundResource(R.drawable
                        .weather_fragment_daily_item_bg_normal);
              }
            }


            // Fills the detail panel for the tapped day, then scrolls to position 2 so the panel
            // below the strip comes into view.
            updateDailyMoreInformationPart(dayForecast, forecastViewHolder);
            if (mRecyclerView != null) {
              mRecyclerView.smoothScrollToPosition(2);
            }
          }
        });

        // One graph element is added per filled tile, in the same order, holding that day's max
        // and min.
        elements.add(new TrendGraphView.Element(dayForecast.forecastTemp.max,
                dayForecast.forecastTemp.min));
      }

      // The graph is refreshed only when a forecast object exists. setElements must come before
      // notifyDataSetChange so the redraw uses the new list.
      forecastViewHolder.mTrendGraphView.setElements(elements);
      forecastViewHolder.mTrendGraphView.notifyDataSetChange();

    }

    // Visibility follows the flag on every bind, but the panel's text is written only on a tap.
    // After a rebind, the panel shows whatever the holder last contained.
    if (mIsShowingDailyMoreInformation) {
      forecastViewHolder.mLlDailyForecastPartThree.setVisibility(View.VISIBLE);

    } else {
      forecastViewHolder.mLlDailyForecastPartThree.setVisibility(View.GONE);
    }


  }

  /**
   * Shows the detail panel and fills its description, wind and humidity from the chosen day. Wind
   * uses the same Celsius-based unit label and int truncation as the current card.
   */
  private void updateDailyMoreInformationPart(DayForecast dayForecast,
                                              DailyForecastViewHolder forecastViewHolder) {
    forecastViewHolder.mLlDailyForecastPartThree.setVisibility(View.VISIBLE);
    forecastViewHolder.mDailyWeatherDes.setText(dayForecast.weather.currentCondition.getDescr());
    forecastViewHolder.mWind.setText((int)dayForecast.weather.wind.getSpeed() + (WeatherModel.getInstance().isCelsius(mContext) ? "km/h" : "m/h"));
    forecastViewHolder.mHumidity.setText((int)dayForecast.weather.currentCondition.getHumidity() +
            "%");
  }

  /**
   * Expanded shows the second detail row, an up arrow and a background 311dp tall; collapsed hides
   * the row, shows a down arrow and uses 246dp. The dp values are converted with the display
   * density, so at density 2.0 the heights are 622 and 492 pixels. The FrameLayout params assume
   * mBaseBg sits inside a FrameLayout.
   */
  private void updateOtherConditionPart(boolean isShowingMore,
                                        CurrentConditionViewHolder currentConditionViewHolder) {
    if (isShowingMore) {
      currentConditionViewHolder.mLlOtherTwo.setVisibility(View.VISIBLE);
      currentConditionViewHolder.mConditionShowMore.setImageResource(R.drawable.weather_ic_up);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
              .MATCH_PARENT,
              (int)(311 * mContext.getResources().getDisplayMetrics().density));
      currentConditionViewHolder.mBaseBg.setLayoutParams(params);

    } else {
      currentConditionViewHolder.mLlOtherTwo.setVisibility(View.GONE);
      currentConditionViewHolder.mConditionShowMore.setImageResource(R.drawable.weather_ic_down);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
              .MATCH_PARENT,
              (int)(246 * mContext.getResources().getDisplayMetrics().density));
      currentConditionViewHolder.mBaseBg.setLayoutParams(params);
    }
  }


  /**
   * Binds the ad row. A request starts only when no ad has loaded and none is loading. The ad
   * views are inflated and looked up before the request, then filled inside the callback, which
   * writes to the holder captured at that bind.
   */
  private void weatherAdItem(RecyclerView.ViewHolder holder) {
    final WeatherAdHolder weatherAdHolder = (WeatherAdHolder) holder;
    if (!isAdLoad && !isAdLoading) {
      isAdLoading = true;
      String id = AdLoader.placementId;
      // Inflated with no parent so it can be attached to the holder's container once the ad
      // arrives.
      final View adView = LayoutInflater.from(mContext).inflate(R.layout.include_weather_ad_layout, null);
      final RelativeLayout mAdMainRl = (RelativeLayout) adView.findViewById(R.id.weather_ad_main_rl);
      final TextView mAdTitle = (TextView) adView.findViewById(R.id.weather_ad_title);
      final TextView mAdBody = (TextView) adView.findViewById(R.id.weather_ad_summary);
      final TextView mAdAction = (TextView) adView.findViewById(R.id.weather_ad_action);
      final ImageView mAdCoverImg = (ImageView) adView.findViewById(R.id.weather_ad_iv);
      final ImageView mAdIconImg = (ImageView) adView.findViewById(R.id.weather_ad_icon);
      AdLoader.loadAdBean(mContext, id, new NativeAdListener2() {
        @Override
        public void onNativeAdLoaded(FacebookNativeAdBean adBean) {
          isAdLoad = true;
          weatherAdHolder.mAdMainFl.setVisibility(View.VISIBLE);
          try {
            // A view that already has a parent cannot be added to another ViewGroup, so it is
            // detached first; any exception from that step is ignored.
            ViewParent viewParent = adView.getParent();
            if (viewParent != null) {
              ((ViewGroup) viewParent).removeView(adView);
            }
          } catch (Exception e) {
          }
          weatherAdHolder.mAdMainFl.addView(adView);
          String adTitle = adBean.title;
          String coverImgUrl = adBean.coverImgUrl;
          String iconForAdUrl = adBean.iconForAdUrl;
          String textForAdBody = adBean.textForAdBody;
          mAdAction.setText(adBean.actionBtnText);
          mAdTitle.setText(adTitle);
          mAdBody.setText(textForAdBody);
          Glide.with(mContext).load(coverImgUrl).into(mAdCoverImg);
          Glide.with(mContext).load(iconForAdUrl).into(mAdIconImg);
          adBean.nativeAd.a(mAdMainRl);
        }

        @Override
        public void onNativeAdClick(com.facebook.ads.a_2 ad) {

        }

        @Override
        public void onNativeAdLoadError() {

          // Clearing the in-flight flag lets the next bind of this row request again; meanwhile
          // the slot is hidden.
          isAdLoading = false;
          weatherAdHolder.mAdMainFl.setVisibility(View.GONE);

        }
      });
    }

  }


  /**
   * Returns 0 when the city, its current weather or its forecast object is missing. It returns 1,
   * only the current card, when the forecast list is null or empty, and 3 otherwise. With 1 row,
   * the ad and forecast positions are never bound.
   */
  @Override
  public int getItemCount() {
    int count = mCurrentCityWeather != null && mCurrentCityWeather.currentWeather != null
            && mCurrentCityWeather.weatherForecast != null ? 3 : 0;
    if (count == 3 && (mCurrentCityWeather.weatherForecast.getForecast() == null || mCurrentCityWeather.weatherForecast.getForecast().size() == 0)) {
      count = 1;
    }
    return count;
  }

  /**
   * Each position has its own layout and holder class, so the view type is simply the position,
   * matching the 0/1/2 cases in onCreateViewHolder and onBindViewHolder.
   */
  @Override
  public int getItemViewType(int position) {
    return position;

  }

  /**
   * Dispatches by position; the holder passed in was created for the same number, so the casts
   * inside each render method match.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    switch (position) {
      case 0:
        renderCurrentConditionItem(holder);
        break;
      case 1:
        weatherAdItem(holder);
        break;
      case 2:
        renderDailyForecastItem(holder);
        break;
      default:
        break;
    }
  }

  /**
   * Layouts are inflated with a null parent; any view type other than 0, 1 or 2 returns null.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder = null;
    View view;
    switch (viewType) {
      case 0:
        view = LayoutInflater.from(mContext).inflate(R.layout
                .weather_fragment_current_condition_item, null);
        CurrentConditionViewHolder currentConditionViewHolder
                = new CurrentConditionViewHolder(view);
        viewHolder = currentConditionViewHolder;
        break;
      case 1:
        WeatherAdHolder weatherAdHolder = new WeatherAdHolder(LayoutInflater.from(mContext).inflate(R.layout.weather_fragment_ad, null));
        viewHolder = weatherAdHolder;
        break;
      case 2:
        view = LayoutInflater.from(mContext).inflate(R.layout
                .weather_fragment_daily_forecast_item, null);
        DailyForecastViewHolder dailyForecastViewHolder
                = new DailyForecastViewHolder(view);
        viewHolder = dailyForecastViewHolder;
        break;
      default:
        break;
    }
    return viewHolder;
  }

  /**
   * Only stores the flag; it shows up the next time position 0 is bound.
   */
  public void setIsShowingMoreCurrentCondition(boolean isShowing) {
    mIsShowingMoreCurrentCondition = isShowing;

  }

  public void setOnRefreshClickedListener(OnRefreshClicked listener) {
    mOnRefreshClickedListener = listener;
  }

  /**
   * Enables the scroll to the forecast row after a tile tap; without it, taps still fill the panel
   * but do not scroll.
   */
  public void setRecyclerView(RecyclerView recyclerView) {
    mRecyclerView = recyclerView;
  }

  /**
   * Implemented by the screen hosting the list to start a weather reload when the refresh icon is
   * tapped.
   */
  public interface OnRefreshClicked {
    void onRefreshClicked();
  }


  /**
   * Caches the current card's views once per holder so each bind only sets their contents.
   */
  class CurrentConditionViewHolder extends RecyclerView.ViewHolder {

    public ImageView mBaseBg;
    public TextView mCurrentTemp;
    public TextView mLastUpdated;
    public TextView mTempRang;
    public TextView mWeatherDes;
    public ImageView mWeatherIcon;
    public TextView mWeekDay;
    public TextView mDate;
    public TextView mFeelsLike;
    public TextView mHumidity;
    public TextView mWind;
    public LinearLayout mLlOtherTwo;
    public TextView mUv;
    public TextView mVisibility;
    public TextView mDewPoint;
    public ImageView mConditionShowMore;
    public ImageView mRefresh;
    public View mLlWeatherWarn;
    public TextView mAlerts;
    public View mWarnClose;


    public CurrentConditionViewHolder(View itemView) {
      super(itemView);
      mBaseBg = (ImageView) itemView.findViewById(R.id.base_bg);
      mCurrentTemp = (TextView) itemView.findViewById(R.id.curr_temp);
      mLastUpdated = (TextView) itemView.findViewById(R.id.last_updated);
      mTempRang = (TextView) itemView.findViewById(R.id.rang_temp);
      mWeatherDes = (TextView) itemView.findViewById(R.id.weather_des);
      mWeatherIcon = (ImageView) itemView.findViewById(R.id.weather_icon);
      mRefresh = (ImageView) itemView.findViewById(R.id.weather_refresh);
      mWeekDay = (TextView) itemView.findViewById(R.id.weekday);
      mDate = (TextView) itemView.findViewById(R.id.date);
      mFeelsLike = (TextView) itemView.findViewById(R.id.feels_like_value);
      mHumidity = (TextView) itemView.findViewById(R.id.humidity_value);
      mWind = (TextView) itemView.findViewById(R.id.wind_value);
      mLlOtherTwo = (LinearLayout) itemView.findViewById(R.id.ll_condition_other_two);
      mUv = (TextView) itemView.findViewById(R.id.uv_value);
      mDewPoint = (TextView) itemView.findViewById(R.id.dewpoint_value);
      mVisibility = (TextView) itemView.findViewById(R.id.visibility_value);
      mConditionShowMore = (ImageView) itemView.findViewById(R.id.condition_show_more);
      mLlWeatherWarn = itemView.findViewById(R.id.ll_weather_warn);
      mAlerts = (TextView) itemView.findViewById(R.id.alert);
      mWarnClose = itemView.findViewById(R.id.weather_warn_close);

    }
  }


  /**
   * Seven slots per array, matching the cap of eight forecast entries minus today. mDailyDate
   * holds the weekday, date and icon views, and mForecastDailyDate holds the tap targets at the
   * same index.
   */
  class DailyForecastViewHolder extends RecyclerView.ViewHolder {
    public View[] mDailyDate = new View[7];
    public View[] mForecastDailyDate = new View[7];
    public TrendGraphView mTrendGraphView;
    public View mLlDailyForecastPartThree;
    public TextView mHumidity;
    public TextView mWind;
    public TextView mDailyWeatherDes;

    public DailyForecastViewHolder(View itemView) {
      super(itemView);
      mDailyDate[0] = itemView.findViewById(R.id.daily_one);
      mDailyDate[1] = itemView.findViewById(R.id.daily_two);
      mDailyDate[2] = itemView.findViewById(R.id.daily_three);
      mDailyDate[3] = itemView.findViewById(R.id.daily_four);
      mDailyDate[4] = itemView.findViewById(R.id.daily_five);
      mDailyDate[5] = itemView.findViewById(R.id.daily_six);
      mDailyDate[6] = itemView.findViewById(R.id.daily_seven);
      mForecastDailyDate[0] = itemView.findViewById(R.id.forecast_daily_one);
      mForecastDailyDate[1] = itemView.findViewById(R.id.forecast_daily_two);
      mForecastDailyDate[2] = itemView.findViewById(R.id.forecast_daily_three);
      mForecastDailyDate[3] = itemView.findViewById(R.id.forecast_daily_four);
      mForecastDailyDate[4] = itemView.findViewById(R.id.forecast_daily_five);
      mForecastDailyDate[5] = itemView.findViewById(R.id.forecast_daily_six);
      mForecastDailyDate[6] = itemView.findViewById(R.id.forecast_daily_seven);

      mTrendGraphView = (TrendGraphView) itemView.findViewById(R.id.tg);

      mLlDailyForecastPartThree = itemView.findViewById(R.id.daily_forecast_part_three_ll);

      mDailyWeatherDes = (TextView) itemView.findViewById(R.id.forecast_daily_weather_des);
      mHumidity = (TextView) itemView.findViewById(R.id.humidity_value);
      mWind = (TextView) itemView.findViewById(R.id.wind_value);
    }
  }


  class HourlyConditionViewHolder extends RecyclerView.ViewHolder {

    public HourlyConditionViewHolder(View itemView) {
      super(itemView);
    }
  }


  /**
   * Holds only the container that receives the inflated ad view once an ad loads.
   */
  class WeatherAdHolder extends RecyclerView.ViewHolder {
    public FrameLayout mAdMainFl;

    public WeatherAdHolder(View itemView) {
      super(itemView);
      mAdMainFl = (FrameLayout) itemView.findViewById(R.id.weather_ad_fl);

    }
  }
}
