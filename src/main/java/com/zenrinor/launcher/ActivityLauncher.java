package com.zenrinor.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.util.IconMasker;

import java.util.Locale;
import java.util.Random;

/**
 * Static helpers used across the launcher: unit conversion, safe activity starts, package
 * queries, icon bitmaps, the soft keyboard and system bar sizes.
 */
public final class ActivityLauncher {
    private static final String TAG = "ActivityLauncher";
    private static final Random RANDOM = new Random();

    private ActivityLauncher() {
    }

    public static int dpToPx(float dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    public static int dpToPx(Context context, float dp) {
        return dpToPx(dp, context.getResources().getDisplayMetrics());
    }

    /** Unrounded pixel size, for strokes and scale factors. */
    public static float pxFromDp(float dp, DisplayMetrics metrics) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /** Trims white space, the no-break space included, from both ends; null gives "". */
    public static String trim(CharSequence s) {
        if (s == null) {
            return "";
        }
        return s.toString().replaceAll("^[\\s\\u00A0]+|[\\s\\u00A0]+$", "");
    }

    /**
     * Starts the activity, adding NEW_TASK when the context is not an activity. A missing or
     * forbidden activity shows a toast instead of crashing.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e(TAG, "Unable to start " + intent, e);
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /** Starts the activity for a result, with the same failure handling as startActivitySafely. */
    public static boolean launch(Activity activity, Intent intent, int requestCode) {
        if (activity == null || intent == null) {
            return false;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e(TAG, "Unable to start " + intent, e);
            Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    public static boolean canResolveActivity(Context context, Intent intent) {
        return context != null && intent != null
                && intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** True with the given probability (0 never, 1 always). */
    public static boolean hitProbability(double probability) {
        return RANDOM.nextDouble() < probability;
    }

    /** Icon size in pixels: the launcher's icon size setting, else the system's. */
    private static int getIconSizePx(Context context) {
        Resources res = context.getResources();
        int iconSizeDp = LauncherPreference.getInstance().getIconSize();
        if (iconSizeDp > 0) {
            return dpToPx(iconSizeDp, res.getDisplayMetrics());
        }
        return res.getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    /** Draws the drawable into a square bitmap of the launcher's icon size, keeping its aspect. */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        int size = getIconSizePx(context);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        if (icon == null) {
            return bitmap;
        }
        int width = size;
        int height = size;
        int srcWidth = icon.getIntrinsicWidth();
        int srcHeight = icon.getIntrinsicHeight();
        if (srcWidth > 0 && srcHeight > 0) {
            float ratio = (float) srcWidth / srcHeight;
            if (srcWidth > srcHeight) {
                height = (int) (width / ratio);
            } else if (srcHeight > srcWidth) {
                width = (int) (height * ratio);
            }
        }
        Rect oldBounds = new Rect(icon.getBounds());
        Canvas canvas = new Canvas(bitmap);
        int left = (size - width) / 2;
        int top = (size - height) / 2;
        icon.setBounds(left, top, left + width, top + height);
        icon.draw(canvas);
        icon.setBounds(oldBounds);
        canvas.setBitmap(null);
        return bitmap;
    }

    /** The icon cut by the theme's mask and drawn between its back and upon layers. */
    public static Bitmap createThemedIconBitmap(Drawable icon, Drawable back, Drawable mask,
                                                Drawable upon, float scale, Context context) {
        Bitmap plain = createIconBitmap(icon, context);
        if (scale <= 0f) {
            scale = 1f;
        }
        IconMasker masker = new IconMasker(context, plain.getWidth(), scale, back, mask, upon);
        return masker.composeIcon(plain);
    }

    /** The icon named by a package's resource, or null when the package or name is unknown. */
    public static Bitmap loadIconFromResource(String packageName, String resourceName,
                                              Context context) {
        try {
            Resources resources = context.getPackageManager()
                    .getResourcesForApplication(packageName);
            int id = resources.getIdentifier(resourceName, null, null);
            if (id == 0) {
                return null;
            }
            return createIconBitmap(resources.getDrawable(id), context);
        } catch (Exception e) {
            Log.w(TAG, "Unable to load icon " + packageName + "/" + resourceName, e);
            return null;
        }
    }

    /** The icon stored as PNG bytes in the column, or null when it is empty or unreadable. */
    public static Bitmap loadIconFromCursor(Cursor c, int iconIndex, Context context) {
        byte[] data = c.getBlob(iconIndex);
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (decoded == null) {
                return null;
            }
            return createIconBitmap(new BitmapDrawable(context.getResources(), decoded), context);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The average colour of the opaque pixels, looking at every step-th pixel in both directions.
     * A bitmap with no opaque pixel gives white.
     */
    public static int getIconColor(Bitmap bitmap, int step) {
        if (step < 1) {
            step = 1;
        }
        long red = 0, green = 0, blue = 0, count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += step) {
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                red += Color.red(pixel);
                green += Color.green(pixel);
                blue += Color.blue(pixel);
                count++;
            }
        }
        if (count == 0) {
            return Color.WHITE;
        }
        return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }

    /** Decodes the resource sub-sampled close to width x height, then scales it to that size. */
    public static Bitmap decodeBitmap(Resources resources, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width
                    && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public static void hideSoftInput(InputMethodManager imm, View view) {
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(InputMethodManager imm, View view) {
        if (imm != null && view != null) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** The text with every occurrence of each space-separated keyword in the given colour. */
    public static SpannableString highlightText(int color, String text, String keywords,
                                                boolean ignoreCase) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keywords)) {
            return spannable;
        }
        String haystack = ignoreCase ? text.toLowerCase(Locale.getDefault()) : text;
        for (String keyword : keywords.trim().split("\\s+")) {
            if (keyword.isEmpty()) {
                continue;
            }
            String needle = ignoreCase ? keyword.toLowerCase(Locale.getDefault()) : keyword;
            int start = haystack.indexOf(needle);
            while (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(color), start, start + needle.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = haystack.indexOf(needle, start + needle.length());
            }
        }
        return spannable;
    }

    private static int getSystemDimension(Resources resources, String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context.getResources(), "status_bar_height");
    }

    /** The navigation bar height in the current orientation, 0 when there is no bar. */
    public static int getNavigationBarHeight(Activity activity) {
        if (!hasNavigationBar(activity)) {
            return 0;
        }
        boolean landscape = activity.getResources().getDisplayMetrics().widthPixels
                > activity.getResources().getDisplayMetrics().heightPixels;
        return getSystemDimension(activity.getResources(),
                landscape ? "navigation_bar_height_landscape" : "navigation_bar_height");
    }

    /** True when the screen is larger than the app's window by a bar at the bottom or side. */
    public static boolean hasNavigationBar(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        Point size = new Point();
        display.getRealSize(realSize);
        display.getSize(size);
        return realSize.y > size.y || realSize.x > size.x;
    }

    /** Sets the margins of a view whose parent uses margin layout params. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
            view.setLayoutParams(lp);
        }
    }

    /** Adds the offsets to the view's padding, so its content moves off the given edges. */
    public static void setOffsets(View view, int left, int top, int right, int bottom) {
        view.setPadding(view.getPaddingLeft() + left, view.getPaddingTop() + top,
                view.getPaddingRight() + right, view.getPaddingBottom() + bottom);
    }
}
