/*
 * A LinearLayout that plays the cooler's result screen. onFinishInflate looks up the child views
 * and calls resetViews, which hides them and moves them to start offsets; the constructors load
 * those offsets in initDimensions. startAnimation(type) first sets which children show for that
 * type in showState, then runs a two-phase slide and fade. showRandomTemperature, playSnowFlip and
 * setSecond update the rest section afterward. isAnimating stops a second run from starting while
 * one is playing.
 */
package com.zenrinor.launcher.tools.cpucooler.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.themelauncher.pokemon.R;

import java.util.Random;

public class CoolResultLayout extends LinearLayout {

    /**
     * Stays -1 only until initDimensions runs, which both constructors call.
     */
    private int imgVectorHeight = -1;

    private int leftMountainHeight = -1;

    private boolean isAnimating = false;

    private LinearLayout resultLayout;

    private FrameLayout mountainLayout;

    private TextView restTimeText;

    private LinearLayout adLayout;

    private int adLayoutHeight;

    private AnimatorSet animatorSet;

    private TextView optimizeText;

    private LinearLayout restLayout;

    private ImageView snowImage;

    private TextView restDescText;

    private Context context;

    private ThermometerDrawable snowDrawable;
    private ImageView roundImage;
    private RelativeLayout rightLayout;

    public CoolResultLayout(Context context) {
        super(context);
        initDimensions();
    }

    public CoolResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initDimensions();
    }

    /**
     * Handles types 97, 98, 99 and 0; any other value changes nothing. Type 98 leaves rightLayout
     * and snowImage in whatever state they were already in.
     */
    private void showState(int type) {
        switch (type) {
            case 97:
                rightLayout.setVisibility(View.VISIBLE);
                snowImage.setVisibility(View.GONE);
                restLayout.setVisibility(View.GONE);
                optimizeText.setVisibility(View.VISIBLE);

                // Two animators run at once on roundImage. The first scales from 0.6 to 0.8 and
                // fades in over 1800 ms; the second scales from 0.8 to 1.0 and fades out over 1500
                // ms. Each repeats 10000 times, and nothing in this class stops them.
                ObjectAnimator roundAnim0 = ObjectAnimator.ofPropertyValuesHolder(roundImage,
                        PropertyValuesHolder.ofFloat("scaleX", 0.6f, 0.8f),
                        PropertyValuesHolder.ofFloat("scaleY", 0.6f, 0.8f),
                        PropertyValuesHolder.ofFloat("rotation", 30f, 60f),
                        PropertyValuesHolder.ofFloat("alpha", 0.2f, 1f));
                roundAnim0.setDuration(1800);
                roundAnim0.setInterpolator(new LinearInterpolator());
                roundAnim0.setRepeatMode(ObjectAnimator.INFINITE);
                roundAnim0.setRepeatCount(10000);
                roundAnim0.start();

                ObjectAnimator roundAnim1 = ObjectAnimator.ofPropertyValuesHolder(roundImage,
                        PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.0f),
                        PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.0f),
                        PropertyValuesHolder.ofFloat("rotation", 30f, 60f),
                        PropertyValuesHolder.ofFloat("alpha", 1f, 0f));
                roundAnim1.setInterpolator(new DecelerateInterpolator(0.8f));
                roundAnim1.setDuration(1500);
                roundAnim1.setRepeatCount(10000);
                roundAnim1.start();

                optimizeText.setText(R.string.no_process_optimized_result_msg);

                break;
            case 99:
                rightLayout.setVisibility(View.GONE);
                // Type 99 shows the still snow drawable and hides the right panel and the rest
                // section.
                snowImage.setImageDrawable(getResources().getDrawable(R.drawable.cpu_cool_down_snow));
                restLayout.setVisibility(View.GONE);
                optimizeText.setVisibility(View.VISIBLE);
                optimizeText.setText(R.string.cool_down_text);

                break;
            case 98:
                restLayout.setVisibility(View.GONE);
                optimizeText.setVisibility(View.VISIBLE);
                optimizeText.setText(R.string.cooler_temp_down_title);

                break;
            case 0:
                rightLayout.setVisibility(View.GONE);
                // Keeps the animated ThermometerDrawable in a field so that playSnowFlip can
                // cancel it later. The left padding set here is cleared again there.
                snowDrawable = new ThermometerDrawable();
                snowDrawable.init(getContext());
                snowDrawable.startAnimation();
                snowImage.setImageDrawable(snowDrawable);
                snowImage.setPadding((int) getResources().getDimension(R.dimen.left_edge), 0, 0, 0);
                optimizeText.setVisibility(View.GONE);
                restLayout.setVisibility(View.VISIBLE);
                restDescText.setText(R.string.cooler_temp_down_title);
                break;
            default:
                break;
        }
    }

    public void initDimensions() {
        final Resources resources = getResources();
        imgVectorHeight = resources.getDimensionPixelSize(R.dimen.img_vector_height);
        leftMountainHeight = resources.getDimensionPixelSize(R.dimen.left_mountain_height);
        adLayoutHeight = resources.getDimensionPixelSize(R.dimen.ad_layout_height);

    }

    /**
     * Calls made while a run is playing are ignored. The flag is cleared in the set's end
     * listener.
     */
    public void startAnimation(int type) {
        if (!isAnimating) {
            showState(type);
            isAnimating = true;

            // Runs after showState so every panel is back at its start offset and invisible before
            // the animators take over.
            resetViews();
            Log.d("CoolResultLayout", "startAnim: " + adLayoutHeight);
            // In the first phase (300 ms), adLayout fades in and rises from adLayoutHeight to 40%
            // of it. For example, a height of 200 px moves from 200 to 80.
            ObjectAnimator adLayoutAnim = ObjectAnimator
                    .ofPropertyValuesHolder(adLayout, PropertyValuesHolder.ofFloat("alpha", 0, 1),
                            PropertyValuesHolder.ofFloat("translationY", adLayoutHeight, adLayoutHeight * 0.4f));
            adLayoutAnim.setDuration(300);
            adLayoutAnim.setInterpolator(new AccelerateInterpolator(2));


            // The mountain starts below its place by 40% of the ad height plus leftMountainHeight.
            // For example, with 80 + 150 it slides from 230 to 0 in 300 ms.
            ObjectAnimator mountainAnim = ObjectAnimator
                    .ofFloat(mountainLayout, "translationY", adLayoutHeight * 0.4f + leftMountainHeight, 0);
            mountainAnim.setDuration(300);
            mountainAnim.setInterpolator(new AccelerateInterpolator());

            // In the second phase (200 ms), adLayout moves from 40% of its height to 0. The
            // mountain is made visible only when this phase starts.
            ObjectAnimator ad2LayoutAnim = ObjectAnimator
                    .ofFloat(adLayout, "translationY", adLayoutHeight * 0.4f, 0);
            ad2LayoutAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mountainLayout.setVisibility(VISIBLE);
                }
            });
            ad2LayoutAnim.setDuration(200);
            ad2LayoutAnim.setInterpolator(new LinearInterpolator());

            // result layout slides up and fades in
            ObjectAnimator resultAnim = ObjectAnimator
                    .ofPropertyValuesHolder(resultLayout, PropertyValuesHolder.ofFloat("translationY", imgVectorHeight, 0), PropertyValuesHolder.ofFloat("alpha", 0.0f, 1f));
            resultAnim.setDuration(300);
            resultAnim.setInterpolator(new AccelerateInterpolator());


            // adLayoutAnim plays first, then ad2LayoutAnim, mountainAnim and resultAnim start
            // together. The whole set runs about 600 ms.
            animatorSet = new AnimatorSet();
            animatorSet.play(adLayoutAnim).before(ad2LayoutAnim);
            animatorSet.play(ad2LayoutAnim).with(mountainAnim).with(resultAnim);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The end callback also fires after a cancel, so startAnimation can run again.
                    isAnimating = false;
                }
            });
            animatorSet.start();
        }

    }

    /**
     * Puts the panels at their start state: transparent and pushed down by their own offsets.
     * Mountain visibility is not changed here.
     */
    public void resetViews() {
        resultLayout.setVisibility(VISIBLE);
        adLayout.setVisibility(VISIBLE);
        resultLayout.setAlpha(0f);
        resultLayout.setTranslationY(imgVectorHeight);
        mountainLayout.setTranslationY(leftMountainHeight);
        adLayout.setAlpha(0);
        adLayout.setTranslationY(adLayoutHeight);
    }

    /**
     * nextInt(20) gives 0 to 19, so the shown value ranges from 2.0 to 3.9. For example, t = 7
     * gives 0.7 + 2 = 2.7, and rounding through Math.round(27.0) / 10 shows "2.7˚C".
     */
    public void showRandomTemperature() {
        Random random = new Random();
        int t = random.nextInt(20);
        float temp = (t / 10.0f) + 2;
        temp = Math.round(temp * 10) / (float) 10;

        String temperature = temp + "˚C";
        restTimeText.setText(temperature);
        restDescText.setText(R.string.cooler_temp_has_down);
    }

    /**
     * Stops the thermometer animation if one was started, puts back the still snow image without
     * padding, and flips it half a turn around the Y axis.
     */
    public void playSnowFlip() {


        if (snowDrawable != null) {
            snowDrawable.cancelAnimation();
        }
        snowImage.setPadding(0, 0, 0, 0);


        snowImage.setImageDrawable(getResources().getDrawable(R.drawable.cpu_cool_down_snow));
        ObjectAnimator flipAnim = ObjectAnimator.ofPropertyValuesHolder(snowImage,
                PropertyValuesHolder.ofFloat("rotationY", 0f, 180f));
        flipAnim.start();
        flipAnim.setDuration(1000);
        flipAnim.setInterpolator(new AccelerateInterpolator());

    }

    /**
     * Every child looked up here must exist in the inflated XML, because resetViews uses them
     * right away.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        resultLayout = (LinearLayout) findViewById(R.id.layout_cool_result);
        mountainLayout = (FrameLayout) findViewById(R.id.mountain_layout);
        restTimeText = (TextView) findViewById(R.id.tv_rest_time);
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        optimizeText = (TextView) findViewById(R.id.optimize_text);
        restLayout = (LinearLayout) findViewById(R.id.anim_cool_rest_layout);
        snowImage = (ImageView) findViewById(R.id.lv_down_snow);
        restDescText = (TextView) findViewById(R.id.tv_rest_des);
        rightLayout = (RelativeLayout) findViewById(R.id.right_rl);
        roundImage = (ImageView) findViewById(R.id.round_iv);
        resetViews();
    }

    /**
     * Writes to the same text view that showRandomTemperature fills.
     */
    public void setSecond(String sec) {
        restTimeText.setText(sec);
    }
}
