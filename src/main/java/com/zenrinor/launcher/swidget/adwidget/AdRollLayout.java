/*
 * Shows a stack of ad pages inside a frame that switches among three states: a progress bar, the
 * ad pager and an error page. When inflation ends, the layout finds its child views and fills a
 * pager adapter with nine inflated item views. It then starts a load through AdLoader with
 * mAdCallback, which either fills the pages through updateAdViews or shows the error page. Tapping
 * the error page, or calling updateAds, returns the layout to the progress state and calls the
 * manager again. updateAds does this only when more than thirty minutes have passed since the time
 * stored in LauncherPreference.
 */
package com.zenrinor.launcher.swidget.adwidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.theme.nativead.AdLoader;
import com.zenrinor.launcher.theme.nativead.NativeAdCallback;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.List;

public class AdRollLayout extends FrameLayout implements ViewPager.OnPageChangeListener {
    private static final long DEFAULT_UPDATE_AD_TIME = 1800000; // 30min for duration update ad to show
    private static final String TAG = "AdRollLayout";
    private PagerAdapter mAdapter;
    private FlippableStackView mViewPager;
    /**
     * Holds the pager's pages: createView fills it with nine item views, and the adapter's count
     * is its size, so the pages are fixed views that get reused.
     */
    private List<View> mViewList = new ArrayList<>(9);
    public static final int NUMBER_OF_ADS = 3;
    private LinearLayout mProcessBar;
    private NativeAdsManager mFbNativeAdsManager;
    private LinearLayout mErrorLayout;
    /**
     * Receives the load result. Success fills the pages through updateAdViews, while failure hides
     * the progress bar and the pager and shows the error page.
     */
    private NativeAdCallback mAdCallback = new NativeAdCallback() {
        @Override
        public void onNativeAdLoaded() {
            Log.d(TAG, "onNativeAdLoaded: ");
            updateAdViews();
        }

        @Override
        public void onNativeAdLoadedError() {
            Log.d(TAG, "onNativeAdLoadedError: ");
            mProcessBar.setVisibility(GONE);
            mViewPager.setVisibility(GONE);
            mErrorLayout.setVisibility(VISIBLE);

        }
    };

    /**
     * Inflates each item with no parent, so that the adapter's instantiateItem can attach the view
     * to the pager itself.
     */
    private void createView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        for (int i = 0; i < 9; i++) {
            View view = layoutInflater.inflate(R.layout.swidget_ad_item, null);
            mViewList.add(view);
        }
    }

    public AdRollLayout(Context context) {
        super(context);
    }

    public AdRollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdRollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up child views by id, so it must run after inflation; onFinishInflate calls it.
     */
    private void initView() {
        mViewPager = (FlippableStackView) findViewById(R.id.ad_view_pager);
        mProcessBar = (LinearLayout) findViewById(R.id.progress_container);
        mErrorLayout = (LinearLayout) findViewById(R.id.ad_error_page);
        // Once a manager exists, tapping the error page calls a() on it and switches the widget
        // back to the progress state.
        mErrorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFbNativeAdsManager != null) {
                    mFbNativeAdsManager.a();
                    mErrorLayout.setVisibility(GONE);
                    mViewPager.setVisibility(GONE);
                    mProcessBar.setVisibility(VISIBLE);
                }
            }
        });
        // Without a pager, the adapter setup and the ad load are skipped, so the manager stays
        // null and tapping the error page does nothing.
        if (mViewPager != null) {
            mViewPager.initStack(4, StackPageTransformer.Orientation.VERTICAL);
            createView();
            mAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return mViewList.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // The pages are the views themselves, so the object returned by
                    // instantiateItem is matched by identity.
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    container.addView(mViewList.get(position));
                    return mViewList.get(position);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Detaches the view only from the container; it stays in mViewList and is
                    // added again when that position is instantiated.
                    container.removeView((View) object);
                }

                @Override
                public int getItemPosition(Object object) {
                    // Keeps PagerAdapter's default, which reports every page as unchanged, so
                    // notifyDataSetChanged does not recreate pages; updateAdViews edits the
                    // existing views in place instead.
                    return super.getItemPosition(object);
                }

            };
            mViewPager.setAdapter(mAdapter);
            mViewPager.setOnPageChangeListener(this);
            // Starts on page 3 of the nine; updateAds later steps the current page within pages 3
            // to 5.
            mViewPager.setCurrentItem(3);
            // Keeps the returned manager so that updateAdViews, the error-page click and updateAds
            // can all use it later.
            mFbNativeAdsManager = AdLoader.loadNativeAd(getContext(), mAdCallback);
        }

    }

    private void updateAdViews() {
        // Fills the pages only when the manager exists and c() returns true; in every other case
        // the error page is shown.
        if (mFbNativeAdsManager != null && mFbNativeAdsManager.c()) {
            int i = 0;
            // Calls b() once for each of the nine pages, so each page can receive its own ad; when
            // b() returns null, that page keeps its previous content.
            for (; i < mViewList.size(); i++) {
                NativeAd ad = mFbNativeAdsManager.b();
                if (ad != null) {
                    ad.t();
                    View view = mViewList.get(i);
                    ImageView adImage = (ImageView) view.findViewById(R.id.fb_ad_iv);
                    ImageView adIcon = (ImageView) view.findViewById(R.id.ad_icon);
                    TextView adTitle = (TextView) view.findViewById(R.id.ad_title);
                    adTitle.setText(ad.g());
                    Glide.with(getContext().getApplicationContext()).load(ad.f().a()).into(adImage);
                    Glide.with(getContext().getApplicationContext()).load(ad.e().a()).into(adIcon);
                    List<View> clickableViews = new ArrayList<View>();
                    clickableViews.add(adIcon);
                    clickableViews.add(adImage);
                    // Registers the icon as the ad's view, and lists the icon and the large image
                    // as the clickable views.
                    ad.registerViewForInteraction(adIcon, clickableViews);

                    ad.setImpressionListener(new ImpressionListener() {
                        @Override
                        public void onLoggingImpression(com.facebook.ads.Ad ad) {
                            Log.d(TAG, "onLoggingImpression: ");
                        }
                    });

                }
            }
            Log.d(TAG, "onNativeAdLoaded: hide view processbar");
            // Refreshes the pager after its pages were changed in place, then shows the pager and
            // records the current time as the last update checked by updateAds.
            mAdapter.notifyDataSetChanged();
            mProcessBar.setVisibility(GONE);
            mErrorLayout.setVisibility(GONE);
            mViewPager.setVisibility(VISIBLE);
            mViewPager.requestLayout();
            LauncherPreference.getInstance().setLastAdUpdateTime(System.currentTimeMillis());
        } else {
            mProcessBar.setVisibility(GONE);
            mViewPager.setVisibility(GONE);
            mErrorLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation finishes, so the view setup and the first ad load
        // happen here.
        initView();
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {
        Log.d(TAG, "onPageScrollStateChanged: " + i);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            Log.d(TAG, "onWindowVisibilityChanged: visible");
        } else {
            Log.d(TAG, "onWindowVisibilityChanged: invisible");
        }
        super.onWindowVisibilityChanged(visibility);
    }

    public void updateAds() {
        Log.d(TAG, "updateAds: --->");
        // Does nothing unless more than 30 minutes have passed since the stored time. For example,
        // a stored time of 1,000,000 ms and a current time of 2,900,000 ms give 1,900,000 ms,
        // which exceeds 1,800,000, so the refresh goes ahead.
        if (System.currentTimeMillis() - LauncherPreference.getInstance().getLastAdUpdateTime() > DEFAULT_UPDATE_AD_TIME) {
            int currentItem = mViewPager.getCurrentItem();
            // Moves the stack within pages 3 to 5: page 3 goes to 4, 4 goes to 5, 5 wraps back to
            // 3, and page 2 jumps to 4; any other page stays where it is.
            if (currentItem >= 3 && currentItem < 5) {
                mViewPager.setCurrentItem(++currentItem);
            } else if (currentItem == 2) {
                mViewPager.setCurrentItem(4);
            } else if (currentItem == 5) {
                mViewPager.setCurrentItem(3);
            }
            // Shows the progress state and then calls a() on the manager; with no manager, only
            // the page move above takes place.
            if (mFbNativeAdsManager != null) {
                mViewPager.setVisibility(GONE);
                mErrorLayout.setVisibility(GONE);
                mProcessBar.setVisibility(VISIBLE);
                mFbNativeAdsManager.a();
            }
        }
    }
}
