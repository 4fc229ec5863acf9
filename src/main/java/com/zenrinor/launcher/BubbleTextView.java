package com.zenrinor.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.zenrinor.launcher.notification.MessageManager;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.util.FontManager;

/**
 * An app or shortcut icon: the icon above its label.
 */
public class BubbleTextView extends TextView {

    /**
     * Told which icon is pressed (and its bitmap), or (null, null) when the press ends.
     */
    public interface PressedIconCallback {
        void setPressedIcon(BubbleTextView view, Bitmap icon);
    }

    /** The label typefaces of the icon layout settings, by index: sans, sans bold, condensed, light. */
    private static final String[] TYPEFACE_FAMILIES = {"sans-serif", "sans-serif",
            "sans-serif-condensed", "sans-serif-light"};
    /** The colour of the unread-count disc. */
    public static final int COUNT_COLOR = 0xffe53935;

    private int mLongPressTimeout = ViewConfiguration.getLongPressTimeout();
    private boolean mLongPressed;
    private int mTextColor;
    private boolean mTextVisible = true;
    private Bitmap mIconBitmap;
    private Paint mCountPaint;

    private final Runnable mCheckLongPress = new Runnable() {
        @Override
        public void run() {
            if (isPressed() && getParent() != null && performLongClick()) {
                mLongPressed = true;
                setPressed(false);
            }
        }
    };

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setMaxLines(1);
        setSingleLine(true);
        setEllipsize(android.text.TextUtils.TruncateAt.END);
        mTextColor = getCurrentTextColor();
        setOnKeyListener(new ViewKeyListener());
    }

    private DeviceProfile2 getProfile() {
        if (getContext() instanceof Launcher) {
            return ((Launcher) getContext()).getDeviceProfile();
        }
        Launcher launcher = LauncherApp.getInstance().getLauncher();
        return launcher == null ? null : launcher.getDeviceProfile();
    }

    /**
     * Shows a workspace or hotseat item with the label style chosen in the settings.
     */
    public void applyFromShortcutInfo(ShortcutInfo info, IconCache iconCache, boolean inHotseat) {
        DeviceProfile2 profile = getProfile();
        Bitmap icon = info.getIcon(iconCache);
        LauncherPreference pref = LauncherPreference.getInstance();
        // The icon layout settings scale the profile's icon and label sizes.
        applyIcon(icon, profile == null ? 0 : (int) (profile.iconSizePx * pref.getIconSizeScale()));
        setText(info.title);
        if (profile != null) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, profile.iconTextSizePx * pref.getTextSizeScale());
            setCompoundDrawablePadding(profile.iconDrawablePaddingPx);
        }
        // The font picked in the font screen; the icon layout's font type chooses its style (and the
        // family while the platform's font is in use).
        Typeface font = FontManager.getInstance(getContext().getApplicationContext()).getTypeface();
        int fontType = pref.getFontType();
        if (fontType >= 0 && fontType < TYPEFACE_FAMILIES.length) {
            int style = fontType == 1 ? Typeface.BOLD : Typeface.NORMAL;
            font = font == Typeface.SANS_SERIF || font == Typeface.DEFAULT
                    ? Typeface.create(TYPEFACE_FAMILIES[fontType], style) : Typeface.create(font, style);
        }
        setTypeface(font);
        int color = pref.getTextColor();
        mTextColor = color == -1 ? Color.WHITE : color;
        if (pref.isShowTextShadow()) {
            setShadowLayer(4f, 0f, 1f, 0x88000000);
        } else {
            setShadowLayer(0f, 0f, 0f, 0);
        }
        setTextVisibility(inHotseat ? pref.isHotseatTextVisible() : pref.isTextVisible());
        setTag(info);
    }

    /**
     * Shows an app of the all-apps list.
     */
    public void allappsFromApplicationInfo(AppInfo info) {
        DeviceProfile2 profile = getProfile();
        applyIcon(info.iconBitmap, profile == null ? 0 : profile.allAppsIconSizePx);
        setText(info.title);
        setTypeface(FontManager.getInstance(getContext().getApplicationContext()).getTypeface());
        if (profile != null) {
            setCompoundDrawablePadding(profile.iconDrawablePaddingPx);
        }
        setTag(info);
    }

    /**
     * Shows a sample icon and label for the icon-layout settings preview.
     */
    public void applyFromIconLayoutSetting(Bitmap icon, String label) {
        DeviceProfile2 profile = getProfile();
        applyIcon(icon, profile == null ? 0 : profile.iconSizePx);
        setText(label);
    }

    private void applyIcon(Bitmap icon, int sizePx) {
        mIconBitmap = icon;
        if (icon == null) {
            setCompoundDrawables(null, null, null, null);
            return;
        }
        setIcon(new BitmapDrawable(getResources(), icon), sizePx);
    }

    /**
     * Puts the drawable above the label, sizePx square (its own size when sizePx is 0).
     */
    public void setIcon(Drawable icon, int sizePx) {
        if (sizePx <= 0) {
            sizePx = Math.max(icon.getIntrinsicWidth(), 1);
        }
        icon.setBounds(0, 0, sizePx, sizePx);
        setCompoundDrawables(null, icon, null, null);
    }

    public Bitmap getIconBitmap() {
        return mIconBitmap;
    }

    public void setTextAndInvalidate(CharSequence text) {
        setText(text);
        invalidate();
    }

    /**
     * Hides the label by making it transparent, so the icon keeps its place.
     */
    public void setTextVisibility(boolean visible) {
        mTextVisible = visible;
        setTextColor(visible ? mTextColor : Color.TRANSPARENT);
    }

    public boolean isTextVisible() {
        return mTextVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = MessageManager.getCount(getTag());
        if (count > 0) {
            drawCount(canvas, count);
        }
    }

    /**
     * The unread count of the app (MessageManager): a red disc with the number at the icon's
     * top right corner.
     */
    private void drawCount(Canvas canvas, int count) {
        Drawable icon = getCompoundDrawables()[1];
        int iconSize = icon != null ? icon.getBounds().width() : getWidth() / 2;
        float radius = Math.max(iconSize / 6f, 8f);
        float cx = getScrollX() + (getWidth() + iconSize) / 2f - radius / 2f;
        float cy = getScrollY() + getPaddingTop() + radius;
        if (mCountPaint == null) {
            mCountPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mCountPaint.setTextAlign(Paint.Align.CENTER);
        }
        mCountPaint.setColor(COUNT_COLOR);
        canvas.drawCircle(cx, cy, radius, mCountPaint);
        mCountPaint.setColor(Color.WHITE);
        mCountPaint.setTextSize(radius * 1.2f);
        canvas.drawText(count > 99 ? "99+" : String.valueOf(count), cx,
                cy - (mCountPaint.descent() + mCountPaint.ascent()) / 2, mCountPaint);
    }

    public void setLongPressTimeout(int timeout) {
        mLongPressTimeout = timeout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The view's own long press (fixed timeout) is kept off; the one below uses mLongPressTimeout.
        boolean longClickable = isLongClickable();
        setLongClickable(false);
        boolean result = super.onTouchEvent(event);
        setLongClickable(longClickable);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLongPressed = false;
                // The long press is timed here, so the timeout set for this icon is used.
                removeCallbacks(mCheckLongPress);
                if (longClickable) {
                    postDelayed(mCheckLongPress, mLongPressTimeout);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isPressed()) {
                    removeCallbacks(mCheckLongPress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mCheckLongPress);
                if (mLongPressed) {
                    cancelLongPress();
                    mLongPressed = false;
                    return true;
                }
                break;
        }
        return result || longClickable;
    }
}
