/*
 * Full-screen dialog that plays a memory-boost result and may then reveal a native ad. getAdData
 * starts an ad load and resets the two flags that coordinate with the animation, isShowAd and
 * isDialogAnimationFinished. startProgressAnim scales the main frame in, counts the ring down to
 * the final percentage and pops in the result text. When that last step ends, an ad that loaded in
 * time is revealed by sliding the result frame away; otherwise, a tap on the main frame closes the
 * dialog. Back presses are ignored until the animation has finished and while an ad is showing.
 */
package com.zenrinor.launcher.swidget.speedup.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.battery.view.CircularProgress;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.swidget.utils.AnimatorUtils;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.nativead.AdLoader;
import com.zenrinor.launcher.theme.nativead.NativeAdListener2;
import com.facebook.ads.m;
import com.themelauncher.pokemon.R;

public class BoostResultDialog extends Dialog {

    /**
     * These keys and caps match BoostDialog's, so both classes name the same stored quota.
     */
    private static final String SHOW_ZIPPER_ADS_DAILY_COUNT = "show_zipper_ads_daily_count";
    private static final int SHOW_ZIPPER_ADS_DAILY_THRESHOLD = 3;
    private static final String SHOW_ZIPPER_ADS_TOTAL = "show_zipper_ads_total";
    private static final int SHOW_ZIPPER_ADS_TOTAL_THRESHOLD = 10;


    private static final String PACKAGE_ZIPPER = "com.zenrinor.locker.jeans_zipper";
    private static final String PACKAGE_ZIPPER_GP_URL = "https://play.google.com/store/apps/details?id=com.zenrinor.locker.jeans_zipper&referrer=utm_source%3Dabclauncher_speedup";
    private static final String PACKAGE_GP = "com.android.vending";
    private static final String CLASS_GP = "com.android.vending.AssetBrowserActivity";

    private CircularProgress mCircularProgress;
    private TextView mShowResultTv;
    private TextView mShowFreeMemTv;


    private RelativeLayout mAdFl;
    private ImageView mAdCoverIv;
    private ImageView mAdIconIv;
    private TextView mAdTitleTv;
    private TextView mAdBodyTv;
    private Button mAdBtn;

    private AnimatorSet mAllAnimSet;

    private TextView mPercentTv;
    private LinearLayout mAdCloseLl;

    private m mNativeAd;
    /**
     * True only when an ad finished loading before the result animation ended. It also blocks back
     * presses.
     */
    private boolean isShowAd = false;

    private static final String TAG = "BoostResultDialog";

    private FrameLayout mMainFl;
    private FrameLayout mResultFl;

    /**
     * Set when the last result animator ends and cleared by getAdData.
     */
    private boolean isDialogAnimationFinished = false;

    public BoostResultDialog(final Context context) {
        super(context, R.style.boostDialogStyle);
        setContentView(R.layout.dialog_boost_result);
        getWindow().setGravity(Gravity.CENTER);
        // The window fills the screen, so taps outside the frames land inside the dialog's own
        // window.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMainFl = (FrameLayout) findViewById(R.id.boost_main_fl);
        mResultFl = (FrameLayout) findViewById(R.id.boost_result_fl);
        mCircularProgress = (CircularProgress) findViewById(R.id.task_memory_used);
        mShowResultTv = (TextView) findViewById(R.id.memory_text);
        mShowFreeMemTv = (TextView) findViewById(R.id.free_memory_text);
        mPercentTv = (TextView) findViewById(R.id.memory_pencent_text);

        mAdFl = (RelativeLayout) findViewById(R.id.boost_ad_parent);
        mAdCoverIv = (ImageView) findViewById(R.id.boost_ad_cover_image);
        mAdIconIv = (ImageView) findViewById(R.id.boost_ad_icon);
        mAdTitleTv = (TextView) findViewById(R.id.boost_ad_title);
        mAdBodyTv = (TextView) findViewById(R.id.boost_ad_body);
        mAdBtn = (Button) findViewById(R.id.boost_ad_btn_action);
        mAdCloseLl = (LinearLayout) findViewById(R.id.uninstall_ad_title);

        mAdCloseLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The ring starts full at 100% so that the count-down in startProgressAnim has somewhere
        // to descend from.
        mCircularProgress.setCircularProgress(100);
        mPercentTv.setText("100%");
        // Swallow clicks until the result animation has finished
        mMainFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Outside taps never cancel this dialog. It closes through the ad close row, a main-frame
        // tap after an adless animation, or a back press once canBackPressedDismiss allows it.
        setCanceledOnTouchOutside(false);

    }

    /**
     * Clears both flags, so it belongs before startProgressAnim. If it is called after the
     * animation has ended, back presses stay blocked and a late load can still set isShowAd.
     */
    public void getAdData() {
        Log.d(TAG, "getAdData");
        isShowAd = false;
        isDialogAnimationFinished = false;
        // hitProbability is passed 1.0 here.
        if (ActivityLauncher.hitProbability(1.0)) {
            String placement_id = AdLoader.placementId;
            com.zenrinor.launcher.theme.nativead.AdLoader.loadAdBean(getContext(), placement_id, new NativeAdListener2() {
                @Override
                public void onNativeAdClick(com.facebook.ads.a_2 ad) {
                    ad.a();
                }

                @Override
                public void onNativeAdLoaded(FacebookNativeAdBean facebookNativeAdBean) {
                    final String title = facebookNativeAdBean.title;
                    final String coverImgUrl = facebookNativeAdBean.coverImgUrl;
                    final String iconForAdUrl = facebookNativeAdBean.iconForAdUrl;
                    final String textForAdBody = facebookNativeAdBean.textForAdBody;
                    final String actionBtnText = facebookNativeAdBean.actionBtnText;
                    mNativeAd = facebookNativeAdBean.nativeAd;
                    mNativeAd.t();
                    mAdTitleTv.setText(title);
                    // Glide loads the images asynchronously with the application context, so the
                    // cover and icon can appear after the texts.
                    Glide.with(getContext().getApplicationContext()).load(coverImgUrl).into(mAdCoverIv);
                    Glide.with(getContext().getApplicationContext()).load(iconForAdUrl).into(mAdIconIv);
                    mAdBodyTv.setText(textForAdBody);
                    mAdBtn.setText(actionBtnText);
                    mNativeAd.a(mAdFl);
                    // Whether the ad is shown depends on timing. If the load lands while the
                    // animation is still running, isShowAd becomes true and the end listener
                    // reveals the ad; if it lands afterward, isShowAd stays false and the ad is
                    // never slid in.
                    isShowAd = !isDialogAnimationFinished;
                }

                @Override
                public void onNativeAdLoadError() {
                    // A failed load leaves the dialog on its adless path: tap to dismiss, and back
                    // works once the animation ends.
                    isShowAd = false;
                }
            });
        }
    }

    /**
     * For example, if the animation has ended but an ad is showing, this returns false, and back
     * does nothing until the close row is used.
     */
    private boolean canBackPressedDismiss() {
        return isDialogAnimationFinished && !isShowAd;
    }

    @Override
    public void onBackPressed() {
        if (canBackPressedDismiss()) {
            super.onBackPressed();
        }
    }

    /**
     * @param memory 释放之后的内存占用率
     */
    public void startProgressAnim(final int memory, boolean isBest, final String mem) {
        mMainFl.setScaleX(0f);
        mMainFl.setScaleY(0f);
        // Clears the swallowing listener while the animation runs; the end listener installs the
        // final click behaviour.
        mMainFl.setOnClickListener(null);
        Animator mainFlAnim = ObjectAnimator.ofPropertyValuesHolder(mMainFl, AnimatorUtils.scaleX(0f, 1f), AnimatorUtils.scaleY(0f, 1f));
        mainFlAnim.setInterpolator(new LinearInterpolator());
        mainFlAnim.setDuration(350);
        mResultFl.setTranslationY(0);
        mResultFl.setVisibility(View.VISIBLE);
        mShowResultTv.setVisibility(View.GONE);
        mShowFreeMemTv.setVisibility(View.GONE);
        int endValue = 100 - memory;
        ValueAnimator animator = ValueAnimator.ofInt(0, endValue);
        // The duration is 10 ms per percent counted. For example, memory 35 gives endValue 65 and
        // 650 ms. A memory above 100 makes the duration negative, which setDuration rejects with
        // IllegalArgumentException.
        animator.setDuration(endValue * 10);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int memory = (int) animation.getAnimatedValue();
                // The counter runs up from 0 while the ring shows 100 minus it, so the display
                // falls from 100% to memory%.
                mCircularProgress.setCircularProgress(100 - memory);
                mPercentTv.setText((100 - memory) + "%");
            }
        });
        final String showStr;
        // isBest picks the no-free summary, and it also suppresses the freed-memory text in
        // onAnimationStart.
        if (isBest) {
            showStr = getContext().getResources().getString(R.string.clean_toast_no_free_summary);
        } else {
            showStr = getContext().getResources().getString(R.string.boost_dialog_drawable_text);
        }

        // Scale and alpha rise to 1.2 and settle back to 1 over 500 ms, which gives a single pop.
        ValueAnimator animator1 = ValueAnimator.ofFloat(0, 1.2f, 1f);
        animator1.setDuration(500);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float interpolatedTime = (float) animation.getAnimatedValue();
                mShowResultTv.setScaleX(interpolatedTime);
                mShowResultTv.setScaleY(interpolatedTime);
                mShowFreeMemTv.setScaleX(interpolatedTime);
                mShowFreeMemTv.setScaleY(interpolatedTime);
                mShowResultTv.setAlpha(interpolatedTime);
                mShowFreeMemTv.setAlpha(interpolatedTime);
            }
        });
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Set before the ad check so that back presses and late ad loads see the animation
                // as finished.
                isDialogAnimationFinished = true;
                if (isShowAd) {
                    mMainFl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    // With an ad, main-frame taps are swallowed; the slide-up starts, and only the
                    // close row dismisses.
                    animateToShowAd();
                } else {
                    // Without an ad, any tap on the main frame closes the dialog.
                    mMainFl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
                    });
                }

            }

            @Override
            public void onAnimationStart(Animator animation) {
                mShowResultTv.setVisibility(View.VISIBLE);
                mShowResultTv.setText(showStr);
                if (!isBest) {
                    mShowFreeMemTv.setVisibility(View.VISIBLE);
                    mShowFreeMemTv.setText(mem);
                }
            }
        });
        mAllAnimSet = new AnimatorSet();
        // AnimatorSet.setInterpolator applies to every child animation, so all three steps
        // accelerate instead of using the linear interpolators set on them.
        mAllAnimSet.setInterpolator(new AccelerateInterpolator());
        // The scale-in (350 ms), the ring count and the text pop (500 ms) run one after another.
        mAllAnimSet.playSequentially(mainFlAnim, animator, animator1);
        mAllAnimSet.start();
    }

    private void animateToShowAd() {
        setCanceledOnTouchOutside(false);
        mAdFl.setVisibility(View.VISIBLE);
        // The negative value slides the result frame up by one dialog height.
        float translationY = -getContext().getResources().getDimension(R.dimen.boost_dialog_height);
        Animator translatedAnimator = ObjectAnimator.ofPropertyValuesHolder(mResultFl,
                AnimatorUtils.translationY(0f, translationY));
        // The 450 ms delay leaves the result text visible before the frame slides away.
        translatedAnimator.setStartDelay(450);
        translatedAnimator.setDuration(500);
        translatedAnimator.setInterpolator(new LinearInterpolator());
        translatedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE removes the result frame from layout and drawing once it has slid off.
                mResultFl.setVisibility(View.GONE);
            }
        });
        translatedAnimator.start();
    }

    private void startGpMarket(String packageUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageUrl));
        intent.setClassName(PACKAGE_GP, CLASS_GP);
        // NEW_TASK is required when the dialog's context is not an Activity. The explicit class
        // targets the store app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
