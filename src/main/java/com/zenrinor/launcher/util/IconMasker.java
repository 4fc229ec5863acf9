/*
 * Builds masked launcher icons on a square bitmap of the configured size: a background drawable,
 * then the source bitmap clipped to a mask shape and shrunk into a centred content area, then a
 * foreground drawable. configure stores the size, scale, drawables and mask paint in static fields
 * shared by every instance. Each instance owns the mask bitmap and canvases it draws with. A
 * constructor given a null context relies on configure having run before, since it reads iconRect.
 */
package com.zenrinor.launcher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

@SuppressWarnings("deprecation")
public class IconMasker {
  // singleton cached instances
  static private Context          appContext;
  static private Drawable   maskDrawable;
  static private Drawable   foregroundDrawable;
  static private Drawable   backgroundDrawable;
  static private Paint            maskPaint   = new Paint();
  static private Rect             iconRect;
  static private Rect             contentRect;
  static private float            iconScale;
  static private DrawFilter       drawFilter  = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

  // instance cached objects
  private Bitmap                  maskBitmap;
  private Canvas                  maskCanvas;
  private Canvas                  outputCanvas;

  public IconMasker(
      Context ctx,
      int sz,
      float scale,
      Drawable background,
      Drawable mask,
      Drawable foreground) {

    if (ctx != null) {
        configure(ctx, sz, scale, background, mask, foreground);
    }

    maskBitmap = Bitmap.createBitmap(iconRect.width(), iconRect.height(), Bitmap.Config.ARGB_8888);
    maskCanvas = new Canvas(maskBitmap);
    maskCanvas.setDrawFilter(drawFilter);
    outputCanvas = new Canvas();
    // contentRect is static, so each new instance recomputes it from the current shared size and
    // scale.
    contentRect = insetRect(iconRect, iconScale);
  }

  /**
   * Insets all four sides by the same amount, derived from the width alone. Example: size 48 and
   * scale 0.75 give delta (int)(48 × 0.25 / 2) = 6, so Rect(6, 6, 42, 42).
   */
  private Rect insetRect(Rect rect, float scale) {
    int delta = (int) (rect.width() * (1 - scale) / 2);
    return new Rect(
        rect.left + delta,
        rect.top + delta,
        rect.right - delta,
        rect.bottom - delta);
  }

  static public void configure(
      Context ctx,
      int sz,
      float scale,
      Drawable background,
      Drawable mask,
      Drawable foreground)
  {
    appContext = ctx;
    iconScale = scale;
    iconRect = new Rect(0, 0, sz, sz);
    // All three drawables get the full icon bounds; composeIcon later narrows the mask to
    // contentRect.
    maskDrawable = applyBounds(mask);
    foregroundDrawable = applyBounds(foreground);
    backgroundDrawable = applyBounds(background);
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
  }

  static private Drawable applyBounds(Drawable dr) {
    if (dr != null) {
      dr.setBounds(iconRect);
    }
    return dr;
  }

  /**
   * Produces an icon drawn using the specified drawable as a mask for the given bitmap.
   *
   * @param icon
   *          bitmap to be masked (usually an application icon)
   * @return
   *          resulting bitmap
   */
  public Bitmap composeIcon(Bitmap icon)
  {
    Rect iconBitmapRect = new Rect();
    iconBitmapRect.set(0, 0, icon.getWidth(), icon.getHeight());
    // Each call returns a new bitmap, and outputCanvas is re-pointed at it.
    Bitmap output = Bitmap.createBitmap(iconRect.width(), iconRect.height(), Bitmap.Config.ARGB_8888);

    // Reuse the output canvas, drawing into the new bitmap.
    outputCanvas.setBitmap(output);
    outputCanvas.setDrawFilter(drawFilter);


    if (backgroundDrawable != null) {
      backgroundDrawable.draw(outputCanvas);
    }

    if (maskDrawable != null) {
      maskDrawable.setBounds(contentRect);

      maskDrawable.draw(maskCanvas);
      // SRC_IN keeps the icon only where the mask was drawn.
      maskCanvas.drawBitmap(icon, iconBitmapRect, contentRect, maskPaint);
      // Draw icon using mask in outputCanvas
      outputCanvas.drawBitmap(maskBitmap, 0, 0, null);
    } else {
      // Without a mask, the icon is drawn straight into contentRect, unclipped.
      outputCanvas.drawBitmap(icon, iconBitmapRect, contentRect, null);
    }

    if (foregroundDrawable != null) {
      foregroundDrawable.draw(outputCanvas);
    }

    return output;
  }


  /**
   * Only BitmapDrawables go through composeIcon; any other drawable is drawn onto a blank
   * icon-sized bitmap within its own bounds, with no background, mask or foreground.
   */
  public Bitmap drawableToBitmap(Drawable icon) {
    Bitmap output;
    if (icon instanceof BitmapDrawable) {
      Bitmap iconbm = ((BitmapDrawable)icon).getBitmap();
      output = composeIcon(iconbm);
    } else {
      output = Bitmap.createBitmap(iconRect.width(), iconRect.height(),Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);
      icon.draw(canvas);
    }

    return output;
  }
}
