/*
 * Builds and drives a centred, dimmed dialog that reports a memory clean. It has a result panel
 * whose background is a BoostDialogDrawables ring, and an ad panel with a cover, icon, title, body
 * and action button. Callers pass results to initCleanData, which chooses which texts are visible
 * and zeroes their alpha; initAnimSet then reads the same fields to build a scale-in, ring-sweep
 * and text-bounce sequence. Ad data arrives through the loader callback loadSuccess and stays in
 * mAdBeans until resetDialogInfo releases it. resetDialogInfo also returns the views, the
 * animation state and outside-touch cancelling to their starting values.
 */
package com.zenrinor.launcher.swidget.speedup.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.TranslateAnimator;
import com.zenrinor.launcher.battery.util.BatteryPrefs;
import com.zenrinor.launcher.swidget.speedup.BoostDialogDrawables;
import com.zenrinor.launcher.swidget.speedup.FaceBookAdLoader;
import com.zenrinor.launcher.swidget.speedup.SpeedUpLayout;
import com.zenrinor.launcher.swidget.speedup.beans.FaceBookAds;
import com.themelauncher.pokemon.R;

public class BoostDialog implements FaceBookAdLoader.LoadAdInfoCallback {
    private RelativeLayout mCleanResultLayout, mBoostAdLayout;
    private Dialog mDialog;
    private Context mContext;
    private TextView mMemoryText, mDescText, mTitle, mAdbody, mNoFreeText;
    private ImageView mCoverImageView, mAdIcon;
    private Button mBtnAction;
    private View mContentView;
    /**
     * mCleanedMemory is shown with an "M" suffix and decides which texts animate;
     * mCurrentMemoryPercent is where the ring sweep stops. Both are written only by initCleanData
     * and read by initAnimSet when it builds the set.
     */
    private int mCleanedMemory, mCurrentMemoryPercent;
    private LinearLayout mCloseImageView;
    private FaceBookAds mAdBeans;
    private BoostDialogDrawables mDrawables;

    private static final String PACKAGE_ZIPPER = "com.zenrinor.locker.jeans_zipper";
    private static final String PACKAGE_ZIPPER_GP_URL = "https://play.google.com/store/apps/details?id=com.zenrinor.locker.jeans_zipper&referrer=utm_source%3Dabclauncher_speedup";
    private static final String PACKAGE_GP = "com.android.vending";
    private static final String CLASS_GP = "com.android.vending.AssetBrowserActivity";

    /**
     * These are the same preference keys and caps as in BoostResultDialog. A count passes while it
     * stays at or below its cap after incrementing, so the quota allows at most 3 on the daily
     * count and 10 in total.
     */
    private static final String SHOW_ZIPPER_ADS_DAILY_COUNT = "show_zipper_ads_daily_count";
    private static final int SHOW_ZIPPER_ADS_DAILY_THRESHOLD = 3;
    private static final String SHOW_ZIPPER_ADS_TOTAL = "show_zipper_ads_total";
    private static final int SHOW_ZIPPER_ADS_TOTAL_THRESHOLD = 10;

    private SpeedUpLayout mSpeedUpLayout;


    public BoostDialog(Context context, SpeedUpLayout speedUpLayout) {
        mContext = context;
        mSpeedUpLayout = speedUpLayout;

        // Every view lookup happens once here, and later methods use the fields without null
        // checks.
        initDialogView();
    }

    private void initDialogView() {
        mDialog = new Dialog(mContext, R.style.DialogTheme);

        mContentView = View.inflate(mContext, R.layout.boost_click_dialog_layout, null);
        mCleanResultLayout = (RelativeLayout) mContentView.findViewById(R.id.boost_pop);
        mBoostAdLayout = (RelativeLayout) mContentView.findViewById(R.id.boost_ad);

        mDrawables = new BoostDialogDrawables(mContext);
        // The ring drawable is the panel's background, so resetting or advancing it through
        // mDrawables redraws this panel.
        mCleanResultLayout.setBackground(mDrawables);

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mContentView);

        WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.5f;
        layoutParams.gravity = Gravity.CENTER;
        // A height of zero or less falls back to 50 px. With CENTER gravity, lowering y lifts the
        // window above centre; for example, a 72 px status bar takes y from its default 0 to -72.
        int height = ActivityLauncher.getStatusBarHeight(mContext.getApplicationContext());
        if (height <= 0) {
            height = 50;
        }
        layoutParams.y -= height;
        mDialog.getWindow().setAttributes(layoutParams);
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        mDescText = (TextView) mCleanResultLayout.findViewById(R.id.boost_clean_desc);
        mMemoryText = (TextView) mCleanResultLayout.findViewById(R.id.boost_clean_num);
        mNoFreeText = (TextView) mCleanResultLayout.findViewById(R.id.boost_clean_status_ok);
        mCoverImageView = (ImageView) mBoostAdLayout.findViewById(R.id.boost_ad_cover_image);
        mCloseImageView = (LinearLayout) mBoostAdLayout.findViewById(R.id.uninstall_ad_title);

        mAdIcon = (ImageView) mBoostAdLayout.findViewById(R.id.boost_ad_icon);
        mTitle = (TextView) mBoostAdLayout.findViewById(R.id.boost_ad_title);
        mAdbody = (TextView) mBoostAdLayout.findViewById(R.id.boost_ad_body);
        mBtnAction = (Button) mBoostAdLayout.findViewById(R.id.boost_ad_btn_action);

        // Closing through the ad title row only dismisses the dialog; ad state and scales stay as
        // they are until resetDialogInfo runs.
        mCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
    }

    public void dismissDialog() {
        mDialog.dismiss();
    }

    /**
     * The order matters: release the ad, clear its texts, allow outside-touch cancelling again,
     * then collapse the views so that the next initAnimSet run starts from scale 0 with an empty
     * ring.
     */
    public void resetDialogInfo() {
        if (mAdBeans != null && mAdBeans.nativeAd != null) {
            mAdBeans.nativeAd.t();
        }
        mAdBeans = null;
        cleanAdView();
        enableTouchEvent();
        initCleanParams();
    }

    private void cleanAdView() {
        // Only the cover's background colour is reset here; the title, body and button texts are
        // cleared.
        mCoverImageView.setBackgroundColor(mContext.getApplicationContext().getResources().getColor(R.color.transparent));
        mTitle.setText(null);
        mAdbody.setText(null);
        mBtnAction.setText(null);
    }

    private void initCleanParams() {
        mDrawables.resetParam();
        mCleanResultLayout.setTranslationY(0);
        // At scale 0 the whole content is invisible until initAnimSet's first animator scales it
        // back to 1. Showing the dialog without running that set leaves it blank.
        mContentView.setScaleY(0);
        mContentView.setScaleX(0);
    }

    private void initNoFreeTextVisible() {
        // A freed amount of zero or less shows only the no-free text. Each visible text starts at
        // alpha 0, so it appears only when initAnimSet's bounce animator fades it in.
        if (mCleanedMemory <= 0) {
            mNoFreeText.setVisibility(View.VISIBLE);
            mDescText.setVisibility(View.GONE);
            mMemoryText.setVisibility(View.GONE);
            mNoFreeText.setAlpha(0);
        } else {
            mNoFreeText.setVisibility(View.GONE);
            mDescText.setVisibility(View.VISIBLE);
            mMemoryText.setVisibility(View.VISIBLE);
            mMemoryText.setAlpha(0);
            mDescText.setAlpha(0);
        }
    }

    /**
     * Builds the set without starting it. The content scales from 0 to 1 over 200 ms, then the
     * ring sweeps for 200 ms, then the chosen texts bounce in over 200 ms. The caller starts the
     * returned set.
     */
    private AnimatorSet initAnimSet() {
        AnimatorSet animatorSet = new AnimatorSet();

        PropertyValuesHolder propertyValuesHolder1 = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
        PropertyValuesHolder propertyValuesHolder2 = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
        ValueAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(mContentView, propertyValuesHolder1, propertyValuesHolder2);
        anim1.setInterpolator(new LinearInterpolator());
        anim1.setDuration(200);

        ValueAnimator anim2 = ValueAnimator.ofFloat(0, 1);
        anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = (float) valueAnimator.getAnimatedValue();
                // The ring percent runs from 100 down to mCurrentMemoryPercent. For example, with
                // a target of 40, a fraction of 0.5 gives 100 - 0.5 * 60 = 70.
                mDrawables.setCurrentPercent((int) (100 - fraction * (100 - mCurrentMemoryPercent)));
            }
        });
        anim2.setDuration(200);

        //伸缩动画执行完，再执行其它动画
        animatorSet.play(anim1).before(anim2);

        PropertyValuesHolder propertyTextValuesHolder1 = PropertyValuesHolder.ofFloat("textScaleX", 0, 1);
        PropertyValuesHolder propertyTextValuesHolder2 = PropertyValuesHolder.ofFloat("textScaleY", 0, 1);
        PropertyValuesHolder propertyTextAlpha = PropertyValuesHolder.ofFloat("alpha", 0, 1);

        // The memory text is fixed when the set is built, so initCleanData must be called first.
        mMemoryText.setText(mCleanedMemory + "M");
        // Only exactly zero takes the no-free branch here.
        if (mCleanedMemory == 0) {
            ObjectAnimator descTextAnim = ObjectAnimator.ofPropertyValuesHolder(mNoFreeText, propertyTextValuesHolder1, propertyTextValuesHolder2, propertyTextAlpha);
            descTextAnim.setInterpolator(new CustomBounceInterpolator());
            descTextAnim.setDuration(200);
            //圆环效果动画执行完，再执行弹动动画
            animatorSet.play(descTextAnim).after(anim2);
        } else {
            ObjectAnimator descTextAnim = ObjectAnimator.ofPropertyValuesHolder(mDescText, propertyTextValuesHolder1, propertyTextValuesHolder2, propertyTextAlpha);
            ObjectAnimator memoryTextAnim = ObjectAnimator.ofPropertyValuesHolder(mMemoryText, propertyTextValuesHolder1, propertyTextValuesHolder2, propertyTextAlpha);
            descTextAnim.setInterpolator(new CustomBounceInterpolator());
            descTextAnim.setDuration(200);

            memoryTextAnim.setInterpolator(new CustomBounceInterpolator());
            memoryTextAnim.setDuration(200);

            //圆环效果动画执行完，再执行弹动动画
            animatorSet.play(descTextAnim).after(anim2);
            //两个弹动动画同时执行
            animatorSet.play(descTextAnim).with(memoryTextAnim);
        }
        return animatorSet;
    }

    /**
     * Call this before initAnimSet: it stores the values that the set reads and sets the text
     * visibility and alpha that the animators start from.
     */
    public void initCleanData(int cleanedMemory, int currentPercent) {
        mCleanedMemory = cleanedMemory;
        mCurrentMemoryPercent = currentPercent;
        initNoFreeTextVisible();
    }

    /**
     * Used as a pair with enableTouchEvent; resetDialogInfo always restores outside-touch
     * cancelling.
     */
    public void interceptTouchEvent() {
        mDialog.setCanceledOnTouchOutside(false);
    }

    public void enableTouchEvent() {
        mDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void loadSuccess(FaceBookAds ads) {
        // Only stores the ad; nothing is drawn here. shouldShowAds decides later whether the
        // stored fields are complete enough.
        mAdBeans = ads;
    }

    class CustomBounceInterpolator extends BounceInterpolator {
        @Override
        public float getInterpolation(float t) {
            // Computes sin(2πt/3) scaled by 1.1547. It peaks at t = 0.75 (sin 90°) at about 1.15,
            // then settles to about 1.0 at t = 1, since sin 120° ≈ 0.866 and 0.866 × 1.1547 ≈ 1.
            // The result is a single overshoot.
            return (float) Math.sin((float) (120 * t / 180 * (Math.PI))) * 1.1547f;
        }
    }

    private void startGpMarket(String packageUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageUrl));
        intent.setClassName(PACKAGE_GP, CLASS_GP);
        // The intent targets the store app's activity by explicit class. NEW_TASK is required when
        // mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private boolean isShowZipperAds() {
        //下载GP 安装没安装就展示广告而且配置更新要30%＝＝》下载GP和安装未安装就展示广告
        boolean showZipper = ActivityLauncher.hitProbability(0.3) && ActivityLauncher.isPackageInstalled(mContext, PACKAGE_GP) && !ActivityLauncher.isPackageInstalled(mContext, PACKAGE_ZIPPER);

        int zipperDailyCount = BatteryPrefs.getIntPref(mContext, SHOW_ZIPPER_ADS_DAILY_COUNT, 0);
        int zipperTotalCount = BatteryPrefs.getIntPref(mContext, SHOW_ZIPPER_ADS_TOTAL, 0);
        if (showZipper) {
            // The counters are incremented and saved before the caps are checked. For example,
            // stored daily 3 and total 5 become 4 and 6; since 4 > 3, the method returns false
            // even though both counters advanced.
            BatteryPrefs.setIntPref(mContext, SHOW_ZIPPER_ADS_DAILY_COUNT, ++zipperDailyCount);
            BatteryPrefs.setIntPref(mContext, SHOW_ZIPPER_ADS_TOTAL, ++zipperTotalCount);
        }

        if (zipperDailyCount > SHOW_ZIPPER_ADS_DAILY_THRESHOLD || zipperTotalCount > SHOW_ZIPPER_ADS_TOTAL_THRESHOLD) {
            showZipper = false;
        }
        return showZipper;
    }

    private boolean shouldShowAds() {
        // The icon and body are not required; the cover, button text and title are.
        return mAdBeans != null && mAdBeans.coverImage != null && mAdBeans.btnActionText != null && mAdBeans.title != null;
    }

    private void translateToDismiss() {
        // top minus bottom is minus the drawable's height. For example, bounds from 0 to 400 slide
        // the panel up by 400 px over 500 ms.
        int translationHeight = mDrawables.getBounds().top - mDrawables.getBounds().bottom;
        TranslateAnimator translateAnimator = new TranslateAnimator(mCleanResultLayout);
        translateAnimator.translateY(translationHeight)
                .setDuration(500)
                .setInterpolator(new LinearInterpolator());
        translateAnimator.start();
    }
}
