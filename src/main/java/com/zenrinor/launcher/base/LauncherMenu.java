/*
 * Shows a menu panel pinned to the bottom of the launcher that slides up while this view's
 * background fades in, with buttons for wallpaper, themes, widgets, settings, feedback, sharing,
 * screen editing and setting the default launcher. Each open captures a quarter-scale copy of the
 * window, layers it over a bitmap from the launcher and uses the processed result as the
 * background. menuState runs CLOSED, ANIM, OPEN and back again, and previousMenuState tells the
 * animator listener which way it was heading. setLauncher must run before any show, click or badge
 * update, since each of those uses the launcher.
 */
package com.zenrinor.launcher.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.InsettableFrameLayout;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherPage;
import com.zenrinor.launcher.preference.SettingsActivity;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.share.ShareDialog;
import com.zenrinor.launcher.theme.LoadAdActivity;
import com.zenrinor.launcher.util.FontManager;
import com.zenrinor.launcher.widget.WidgetsContainerView;
import com.zenrinor.setdefault.DefaultLauncherResolver;
import com.zenrinor.setdefault.resolver.DefaultLauncherUtils;
import com.enrique.stackblur.a_2;
import com.themelauncher.pokemon.R;

public class LauncherMenu extends InsettableFrameLayout implements View.OnClickListener {

    /**
     * State codes for menuState; while it holds MENU_ANIM, animateMenu and toggleMenu ignore new
     * requests.
     */
    private static final int MENU_CLOSED = 0;
    private static final int MENU_OPEN = 2;
    private static final int MENU_ANIM = 1;

    private Drawable backgroundDrawable;
    /**
     * Peak alpha the open animation fades the background to: 255 when a composited background was
     * built on this open, otherwise 220. It is scaled by the animated fraction, so at 0.5 it
     * becomes 127 or 110.
     */
    private int backgroundAlpha;
    private int menuHeight;
    private int menuState;
    /**
     * Copied from menuState just before that becomes MENU_ANIM, so the listener knows whether it
     * is opening (was CLOSED) or closing (was OPEN).
     */
    private int previousMenuState;
    private Launcher launcher;
    private LinearLayout menuContainer;
    private WidgetsContainerView widgetsView;
    private WallpaperManager wallpaperManager;
    /**
     * Holds the downscaled window capture taken on each open; setBlurredWallpaper returns false
     * while it is null.
     */
    private Bitmap blurredWallpaper;
    private ImageView shareRedPoint;
    private ImageView themeRedPoint;
    private ImageView wallpaperRedPoint;

    private LinearLayout wallpaperButton;
    private LinearLayout themeButton;
    private TextView widgetsButton;
    private TextView settingButton;
    private TextView desktopSettingButton;
    private TextView setDefaultButton;
    private TextView feedbackButton;
    private TextView screenEditButton;
    private LinearLayout shareButton;
    /**
     * Bounce on the set-default button, built in onFinishInflate and started after each opening
     * animation ends.
     */
    Animator defaultButtonAnimator;

    public LauncherMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    /**
     * Builds the menu background from the window capture and reports whether it did; it returns
     * false and leaves the background untouched when no capture exists or the launcher supplies no
     * bitmap. The launcher bitmap must be mutable, since a Canvas is wrapped around it and the
     * capture is drawn onto it at the origin. The result then passes through a_2.a with
     * blurRadius, is wrapped as a fully opaque BitmapDrawable with a fixed multiply tint, and
     * replaces both the view background and backgroundDrawable, which the animator fades.
     */
    private boolean setBlurredWallpaper(int blurRadius) {
        boolean hasSetWallpaper = false;
        if (blurredWallpaper != null) {
            Bitmap drawableContainer = launcher.getWallpaperBitmap(4);
            if (drawableContainer != null) {
                Canvas barBackgroundDrawableCanvas = new Canvas(drawableContainer);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                barBackgroundDrawableCanvas.drawBitmap(drawableContainer, 0.0f, 0.0f, paint);
                barBackgroundDrawableCanvas.drawBitmap(blurredWallpaper, 0.0f, 0.0f, paint);
                drawableContainer = a_2.a(drawableContainer, blurRadius);
                backgroundDrawable = new BitmapDrawable(getResources(), drawableContainer);
                backgroundDrawable.setAlpha(255);
                backgroundDrawable.setColorFilter(-7829368, PorterDuff.Mode.MULTIPLY);
                setBackground(backgroundDrawable);
                hasSetWallpaper = true;
            }
        }
        return hasSetWallpaper;
    }

    /**
     * Despite its name, deviceWidth divides both dimensions: with 4, a 1080x1920 root view yields
     * a 270x480 bitmap, and 0 would throw from the integer division. The scaled copy, made without
     * filtering, is taken while the drawing cache is on, and the cache is switched off again right
     * after.
     */
    private Bitmap captureScreenshot(int deviceWidth) {
        View view = launcher.getWindow().getDecorView().getRootView();
        int bitmapHeight = view.getHeight() / deviceWidth;
        int bitmapWidth = view.getWidth() / deviceWidth;
        view.setDrawingCacheEnabled(true);
        Bitmap blurredBitmap = Bitmap.createScaledBitmap(view.getDrawingCache(), bitmapWidth, bitmapHeight, false);
        view.setDrawingCacheEnabled(false);
        return blurredBitmap;
    }

    /**
     * Runs from the constructor, so the menu container is already a child when onFinishInflate
     * looks up its buttons. Bottom gravity means a translationY equal to the container height
     * places it just below the view's bottom edge, where the open animation starts.
     */
    public void init() {
        menuContainer = (LinearLayout) View.inflate(getContext(), R.layout.menu_launcher, null);
        FrameLayout.LayoutParams menuParams = generateDefaultLayoutParams();
        menuParams.gravity = Gravity.BOTTOM;
        addView(menuContainer, menuParams);
        menuState = MENU_CLOSED;
        backgroundAlpha = 220;
        wallpaperManager = WallpaperManager.getInstance(getContext());
    }

    /**
     * Reacts only to the widgets page; any other page, or null, fails the instanceof check and
     * nothing happens.
     */
    public void onChildPageHidden(LauncherPage page) {
        if (page instanceof WidgetsContainerView) {
            launcher.pubshowWidgetsView(false, true);
        }
    }

    /**
     * The argument is passed on as the animated flag; the direction comes from menuState alone.
     * During MENU_ANIM neither branch matches, so the toggle is dropped.
     */
    public void toggleMenu(boolean showMenu) {
        if (menuState == MENU_CLOSED) {
            setMenuVisible(true, showMenu);
        } else if (menuState == MENU_OPEN) {
            setMenuVisible(false, showMenu);
        }
    }

    /**
     * Does nothing at all while the workspace is switching state. Each show refreshes the badges,
     * captures the window at quarter scale and tries a background with radius 10, choosing the
     * peak alpha from the outcome. An immediate hide uses GONE, unlike the INVISIBLE left by an
     * animated close.
     */
    public void setMenuVisible(boolean visible, boolean animated) {
        if (!launcher.getWorkspace().isSwitchingState()) {
            if (visible) {
                updateRedPoints();
                blurredWallpaper = captureScreenshot(4);
                if (!setBlurredWallpaper(10)) {
                    backgroundAlpha = 220;
                } else {
                    backgroundAlpha = 255;
                }
            }
            // The immediate path skips the animator, so background alpha keeps whatever the last
            // animation left. An immediate show puts the container back at its rest position.
            if (!animated) {
                if (visible) {
                    menuContainer.setTranslationY(0.0f);
                    setVisibility(View.VISIBLE);
                    menuState = MENU_OPEN;
                } else {
                    setVisibility(View.GONE);
                    menuState = MENU_CLOSED;
                }
            } else {
                animateMenu(visible);
            }
        }

    }


    /**
     * Hands the launcher to DefaultLauncherResolver.start and logs the menu as the source.
     */
    public void setAsDefaultLauncher() {
        DefaultLauncherResolver.start(launcher);
        EventTracker.logEvent("setdefault_from_all", "menu");
    }

    /**
     * Opens or closes with a 200 ms accelerating animation. Requests arriving mid-animation, or a
     * close while already closed, are ignored.
     */
    public void animateMenu(boolean isShowing) {
        if (menuState == MENU_ANIM) {
            return;
        } else if (isShowing && menuState == MENU_ANIM || !isShowing && menuState == MENU_CLOSED) {
            return;
        }
        previousMenuState = menuState;
        menuState = MENU_ANIM;
        // Read once at the start, so the slide distance stays fixed for the whole 200 ms; with a
        // height of 0 the container doesn't move.
        float containerHeight = menuContainer.getHeight();
        ValueAnimator menuAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        menuAnimator.setDuration(200);
        menuAnimator.setInterpolator(new AccelerateInterpolator());
        // Closing runs the same fraction backwards, 1 to 0, so one update listener serves both
        // directions.
        if (!isShowing) {
            menuAnimator.setFloatValues(1.0f, 0.0f);
        }
        menuAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                float fraction = (Float) animator.getAnimatedValue();
                // Example with backgroundAlpha 255 and a 600 px container: at fraction 0.25 the
                // alpha is 63 and the container sits 450 px below its rest position.
                int alphaValue = (int) (((float) backgroundAlpha) * fraction);
                float yTranslationValue = containerHeight * (1.0f - fraction);
                backgroundDrawable.setAlpha(alphaValue);
                menuContainer.setTranslationY(yTranslationValue);
            }
        });

        menuAnimator.addListener(new Animator.AnimatorListener() {
            // Sets the same settled state as onAnimationEnd for the direction that was running, so
            // menuState doesn't stay at MENU_ANIM.
            public void onAnimationCancel(Animator animator) {
                if (previousMenuState == MENU_CLOSED) {
                    menuState = MENU_OPEN;
                } else if (previousMenuState == MENU_OPEN) {
                    menuState = MENU_CLOSED;
                    setVisibility(INVISIBLE);
                }
            }

            // An open ends at MENU_OPEN and bounces the set-default button; a close ends at
            // MENU_CLOSED with the view INVISIBLE.
            public void onAnimationEnd(Animator animator) {
                if (previousMenuState == MENU_CLOSED) {
                    menuState = MENU_OPEN;
                    defaultButtonAnimator.start();
                } else if (previousMenuState == MENU_OPEN) {
                    menuState = MENU_CLOSED;
                    setVisibility(INVISIBLE);
                }
            }

            public void onAnimationRepeat(Animator animator) {
            }

            // Only an opening animation makes the view visible, at its first frame; a closing one
            // keeps it shown until it ends.
            public void onAnimationStart(Animator animator) {
                if (previousMenuState == MENU_CLOSED) {
                    setVisibility(VISIBLE);
                }
            }
        });
        menuAnimator.start();
    }

    /**
     * Refreshes the badges from preferences on each open: the set-default button shows only while
     * DefaultLauncherUtils reports this is not the current launcher, the share dot until a share
     * click is recorded, and the theme and wallpaper dots while their counts are above zero.
     */
    public void updateRedPoints() {
        if (!DefaultLauncherUtils.getDefaultLauncher(launcher).isCurrentLauncher()){
            setDefaultButton.setVisibility(View.VISIBLE);
        } else {
            setDefaultButton.setVisibility(View.GONE);
        }
        if (!LauncherPreference.getInstance().isFirstOnClickShare()) {
            shareRedPoint.setVisibility(View.VISIBLE);
        } else {
            shareRedPoint.setVisibility(View.GONE);
        }
        if (LauncherPreference.getInstance().getThemeSize() > 0) {
            themeRedPoint.setVisibility(View.VISIBLE);
        } else {
            themeRedPoint.setVisibility(View.GONE);
        }
        if (LauncherPreference.getInstance().getWallpaperSize() > 0) {
            wallpaperRedPoint.setVisibility(View.VISIBLE);
        } else {
            wallpaperRedPoint.setVisibility(View.GONE);
        }
    }

    /**
     * False during an animation in either direction, not only when closed.
     */
    public boolean isMenuOpen() {
        if (menuState == MENU_OPEN) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Logs the clicked view's resource name, so every registered button needs an id;
        // getResourceName throws for an id with no resource.
        EventTracker.logEvent("launcher_menu_click", launcher.getResources().getResourceName(v.getId()));
        switch (v.getId()) {
            // Wallpaper and theme both open LoadAdActivity, told apart by the start_key extra, and
            // log an extra event when their pending counts are above zero.
            case R.id.menu_wallpaper:
                if (LauncherPreference.getInstance().getWallpaperSize() > 0) {
                    EventTracker.logEvent("launcher_menu_click", "click_wallpaper_update");
                }
                Intent intent = new Intent(getContext(), LoadAdActivity.class);
                intent.putExtra("start_key", "wallPaper");
                ActivityLauncher.startActivitySafely(getContext(), intent);
                break;
            case R.id.menu_theme:
                if (LauncherPreference.getInstance().getThemeSize() > 0) {
                    EventTracker.logEvent("launcher_menu_click", "click_theme_update");
                }
                intent = new Intent(getContext(), LoadAdActivity.class);
                intent.putExtra("start_key", "theme");
                ActivityLauncher.startActivitySafely(getContext(), intent);
                break;
            case R.id.menu_set_default:
                setAsDefaultLauncher();
                break;
            case R.id.menu_desktop_setting:
                getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
                break;
            // widgetsView comes from setLauncher, and onChildPageHidden acts only if it is a
            // non-null WidgetsContainerView.
            case R.id.menu_widgets:
                onChildPageHidden(widgetsView);
                break;
            case R.id.menu_screen_edit:
                // Closes first and returns, so overview mode starts with the menu gone and the
                // trailing close below is skipped.
                setMenuVisible(false, false);
                launcher.showOverviewMode(true);
                return;
            case R.id.menu_setting:
                getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
                break;
            case R.id.menu_feedback:
                getContext().startActivity(new Intent(getContext(), FeedbackActivity.class));
                break;
            case R.id.menu_share:
                ShareDialog dialog = new ShareDialog(null, launcher,
                        ShareDialog.SOURCE_HOME, "", null, "launcher_menu_share");
                dialog.show();
                // Records the share click so the share dot stays hidden from the next open on.
                LauncherPreference.getInstance().setFirstOnClickShare(true);
                break;
            default:
                break;
        }

        // Every other button closes the menu immediately, without animation, once its action has
        // started.
        setMenuVisible(false, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fonts are applied to the whole container first; the sans-serif calls below then override
        // them on the listed text views.
        FontManager.applyFontToViews(getContext(), menuContainer);
        wallpaperButton = (LinearLayout) findViewById(R.id.menu_wallpaper);
        themeButton = (LinearLayout) findViewById(R.id.menu_theme);
        widgetsButton = (TextView) findViewById(R.id.menu_widgets);
        settingButton = (TextView) findViewById(R.id.menu_setting);
        desktopSettingButton = (TextView) findViewById(R.id.menu_desktop_setting);
        setDefaultButton = (TextView) findViewById(R.id.menu_set_default);
        feedbackButton = (TextView) findViewById(R.id.menu_feedback);
        screenEditButton = (TextView) findViewById(R.id.menu_screen_edit);
        shareButton = (LinearLayout) findViewById(R.id.menu_share);
        shareRedPoint = (ImageView) findViewById(R.id.share_red_point);
        themeRedPoint = (ImageView) findViewById(R.id.theme_red_point);
        wallpaperRedPoint = (ImageView) findViewById(R.id.wallpaper_red_point);

        wallpaperButton.setOnClickListener(this);
        themeButton.setOnClickListener(this);
        widgetsButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        desktopSettingButton.setOnClickListener(this);
        setDefaultButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        screenEditButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // A missing view or a wrong cast here is caught and only logged, leaving the remaining
        // views with whatever font FontManager set.
        try {
            //init typeface
            Typeface typeface = Typeface.SANS_SERIF;
            ((TextView)findViewById(R.id.menu_wallpaper_text)).setTypeface(typeface);
            ((TextView)findViewById(R.id.menu_theme_text)).setTypeface(typeface);
            ((TextView)findViewById(R.id.menu_share_text)).setTypeface(typeface);
            widgetsButton.setTypeface(typeface);
            settingButton.setTypeface(typeface);
            desktopSettingButton.setTypeface(typeface);
            setDefaultButton.setTypeface(typeface);
            feedbackButton.setTypeface(typeface);
            screenEditButton.setTypeface(typeface);
        } catch (Exception e) {
            Log.e("DateTimeLayout", "onFinishInflate: init typeface failed");
        }

        // The XML background stays as backgroundDrawable until setBlurredWallpaper succeeds on an
        // open, so a failed build fades this one instead.
        backgroundDrawable = getBackground();
        // Scale goes from 1 to 1.2 and back over 500 ms with a bounce, applied to the set-default
        // button on both axes.
        PropertyValuesHolder propertyX = PropertyValuesHolder.ofFloat("scaleX", 1.0F, 1.2F, 1.0F);
        PropertyValuesHolder propertyY = PropertyValuesHolder.ofFloat("scaleY", 1.0F, 1.2F, 1.0F);
        ObjectAnimator dButtonAnimator = ObjectAnimator.ofPropertyValuesHolder(setDefaultButton, propertyX, propertyY);
        dButtonAnimator.setDuration(500);
        dButtonAnimator.setInterpolator(new BounceInterpolator());
        defaultButtonAnimator = dButtonAnimator;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        menuHeight = menuContainer.getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Must be called before the menu is used; the widgets view is fetched once, here, and kept.
     */
    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        widgetsView = this.launcher.getWidgetsView();
    }
}
