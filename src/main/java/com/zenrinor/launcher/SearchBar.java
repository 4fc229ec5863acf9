package com.zenrinor.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrinor.launcher.preference.LauncherPreference;

/**
 * The search box at the top of the home screen; a tap opens the search page. It is shown or
 * hidden as the desktop settings say.
 */
public class SearchBar extends FrameLayout implements View.OnClickListener {
    private static final int ANIMATION_DURATION = 200;
    private boolean mHidden;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * Applies the current settings and theme: visibility and the theme's background.
     */
    public void update() {
        setHidden(!LauncherPreference.getInstance().isSearchBarVisible());
        try {
            Drawable background = LauncherApp.getInstance().getThemeManager().getSearchBarBackground();
            if (background != null) {
                setBackground(background);
            }
        } catch (RuntimeException e) {
            // The background from the layout stays.
        }
    }

    /**
     * Hidden at once, without animation, or shown again; the desktop setting follows, so a
     * recreated launcher keeps it.
     */
    public void setHidden(boolean hidden) {
        LauncherPreference.getInstance().setSearchBarVisible(!hidden);
        mHidden = hidden;
        animate().cancel();
        setAlpha(1f);
        setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void show(boolean animated) {
        mHidden = false;
        animate().cancel();
        setVisibility(VISIBLE);
        if (animated) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
        } else {
            setAlpha(1f);
        }
    }

    public void hide(boolean animated) {
        mHidden = true;
        if (animated) {
            animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(INVISIBLE);
                }
            }).start();
        } else {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Launcher launcher = LauncherApp.getInstance().getLauncher();
        if (launcher != null && launcher.getSearchPage() != null) {
            launcher.getSearchPage().showFromClick();
        }
    }
}
