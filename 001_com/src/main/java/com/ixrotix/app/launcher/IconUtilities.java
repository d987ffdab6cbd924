/*
 * Renders app icons into bitmaps of one shared size. Sizes and paints are set lazily by initSizes,
 * on the first call to createIconBitmap or normalizeIcon. Drawing that uses the shared static
 * Canvas is done while synchronized on that Canvas. drawShadow needs that setup to have run and
 * throws otherwise. fitBitmap pads narrow images and crops oversized ones. nextPowerOfTwo sizes
 * label bitmaps in LabelBitmapFactory.
 */
package com.ixrotix.app.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.TableMaskFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

import ixrotix.util.Utils;

final class IconUtilities {
    /**
     * -1 means initSizes has not run yet; it sets all four sizes at once.
     */
    private static int iconWidth = -1;
    private static int iconHeight = -1;
    /**
     * The output bitmap is the icon size plus 2 px, which leaves a 1 px margin on each side of a
     * full-size icon.
     */
    private static int bitmapWidth = -1;
    private static int bitmapHeight = -1;
    private static final Paint defaultPaint = new Paint();
    private static final Paint alphaPaint = new Paint();
    private static final Paint shadowPaint = new Paint();
    private static final Paint glowPaint = new Paint();
    private static final Paint desaturatePaint = new Paint();
    private static final Rect srcBounds = new Rect();
    private static final Rect oldBounds = new Rect();
    /**
     * This canvas is reused for every icon render and also serves as the lock for the shared sizes
     * and paints.
     */
    private static final Canvas canvas = new Canvas();
    static int colorIndex;
    static int debugColors[];

    static {
        // Clears dithering and turns on bitmap filtering for everything drawn through the shared
        // canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
        debugColors = new int[] {
                -65536, -16711936, -16776961
        };
        colorIndex = 0;
    }

    /**
     * Returns src itself when it is at least expectedWidth wide and no side exceeds 2048.
     * Otherwise it copies src, centered, onto a new RGB_565 bitmap filled with the wallpaper
     * background colour and recycles src. Callers must then use only the returned bitmap.
     */
    static Bitmap fitBitmap(Bitmap src, int expectedWidth, int expectedHeight, Context ctx) {
        int width = src.getWidth();
        int height = src.getHeight();
        if(width < expectedWidth) {
            Bitmap dest = Bitmap.createBitmap(expectedWidth, expectedHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(dest);
            canvas.drawColor(ctx.getResources().getColor(ColorRes.wallpaperBackground));
            // Centers the image. Example: width 480 with expectedWidth 960 gives left = 240.
            float left = (float)(expectedWidth - width) / 2.0F;
            float top = (float)(expectedHeight - height) / 2.0F;
            Paint paint = null;
            canvas.drawBitmap(src, left, top, paint);
            src.recycle();
            src = dest;
        } else if(width > 2048 || height > 2048) {
            int newSizeX = Math.min(2048, width);
            int newSizeY = Math.min(2048, height);
            Bitmap dest = Bitmap.createBitmap(newSizeX, newSizeY, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(dest);
            canvas.drawColor(ctx.getResources().getColor(ColorRes.wallpaperBackground));
            // With a side over 2048 the offset is negative, so the image is cropped equally on
            // both sides. Example: width 3000 gives newSizeX 2048 and left = -476.
            float left = (float)(newSizeX - width) / 2.0F;
            float top = (float)(newSizeY - height) / 2.0F;
            Paint paint = null;
            canvas.drawBitmap(src, left, top, paint);
            src.recycle();
            src = dest;
        }
        return src;
    }

    /**
     * Draws any drawable centered in a bitmapWidth by bitmapHeight ARGB_8888 bitmap and returns
     * that new bitmap.
     */
    static Bitmap createIconBitmap(Drawable icon, Context context) {
        Canvas canvas = IconUtilities.canvas;
        synchronized(canvas) {
            if(iconWidth == -1) {
                initSizes(context);
            }
            int width = iconWidth;
            int height = iconHeight;
            // A PaintDrawable gets the icon size as its intrinsic size, so it fills the whole icon
            // box.
            if(icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable)icon;
                painter.setIntrinsicWidth(width);
                painter.setIntrinsicHeight(height);
            } else if(icon instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable)icon;
                // A bitmap with density 0 is scaled to the display density on phones and to 240
                // dpi on tablets before its intrinsic size is read.
                if(bitmapDrawable.getBitmap().getDensity() == 0)
                    if(!Utils.isTablet(context)) {
                        bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                    } else {
                        bitmapDrawable.setTargetDensity(240);
                    }
            }

            int sourceWidth = icon.getIntrinsicWidth();
            int sourceHeight = icon.getIntrinsicHeight();
            // A source that fits in the box is drawn at its own size. A larger source is shrunk to
            // fit and keeps its aspect ratio. Example: a 48x48 box with a 96x64 source gives ratio
            // 1.5 and height 48/1.5 = 32, so the icon is 48x32. A larger square source fills the
            // box.
            if(sourceWidth > 0 && sourceHeight > 0) {
                if(width >= sourceWidth && height >= sourceHeight) {
                    if(sourceWidth < width || sourceHeight < height) {
                        width = sourceWidth;
                        height = sourceHeight;
                    }
                } else {
                    float ratio = (float)sourceWidth / (float)sourceHeight;
                    if(sourceWidth > sourceHeight) {
                        height = (int)((float)width / ratio);
                    } else if(sourceHeight > sourceWidth) {
                        width = (int)((float)height * ratio);
                    }
                }
            }

            int dstWidth = bitmapWidth;
            int dstHeight = bitmapHeight;
            Bitmap bitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas1 = IconUtilities.canvas;
            canvas1.setBitmap(bitmap);
            // Centers the icon inside the bitmap, which is 2 px larger than the icon box.
            int x2 = (dstWidth - width) / 2;
            int y2 = (dstHeight - height) / 2;
            // The drawable's own bounds are saved and restored, so the caller sees them unchanged
            // after rendering.
            oldBounds.set(icon.getBounds());
            icon.setBounds(x2, y2, x2 + width, y2 + height);
            icon.draw(canvas1);
            icon.setBounds(oldBounds);
            return bitmap;
        }
    }

    /**
     * Clears the given canvas, not the shared one. It then draws the blurred alpha of bitmap
     * centered in width by height, with shadowPaint when big is true and glowPaint otherwise.
     */
    static void drawShadow(Canvas canvas, int width, int height, boolean big, Bitmap bitmap) {
        synchronized(IconUtilities.canvas) {
            if(iconWidth == -1) {
                throw new RuntimeException("Assertion failed: Utilities not initialized");
            }
            canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
            int offset[] = new int[2];
            // extractAlpha with the blurring alphaPaint reports in offset how far the blur
            // spreads. Adding that offset keeps the glow lined up under the source.
            Bitmap extractedAlpha = bitmap.extractAlpha(alphaPaint, offset);
            // The integer division happens before the float conversion, so an odd difference is
            // rounded down.
            float dx = (float)((width - bitmap.getWidth()) / 2);
            float dy = (float)((height - bitmap.getHeight()) / 2);
            Paint paint = big? shadowPaint : glowPaint;
            canvas.drawBitmap(extractedAlpha, dx + (float)offset[0], dy + (float)offset[1], paint);
            extractedAlpha.recycle();
            return;
        }
    }

    /**
     * Returns bitmap unchanged when it already has the icon size, and otherwise re-renders it
     * through createIconBitmap. That nested call locks the same canvas again, which Java monitors
     * allow.
     */
    static Bitmap normalizeIcon(Bitmap bitmap, Context context) {
        Canvas canvas = IconUtilities.canvas;
        synchronized(canvas) {
            if(iconWidth == -1)
                initSizes(context);
            if(bitmap.getWidth() != iconWidth || bitmap.getHeight() != iconHeight) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                bitmap = createIconBitmap(drawable, context);
            }
            return bitmap;
        }
    }

    private static void initSizes(Context context) {
        Resources res = context.getResources();
        float density = res.getDisplayMetrics().density;
        // Phones use the platform app icon size; tablets use a fixed 72 px.
        if(!Utils.isTablet(context)) {
            int size = (int) res.getDimension(android.R.dimen.app_icon_size);
            iconWidth = size;
            iconHeight = size;
        } else {
            int size = (int)(72);
            iconWidth = size;
            iconHeight = size;
        }

        int size = iconWidth + 2;
        bitmapWidth = size;
        bitmapHeight = size;
        // The blur radius scales with density: 5 px at density 1 and 7.5 px at density 1.5.
        alphaPaint.setMaskFilter(new BlurMaskFilter(5F * density, android.graphics.BlurMaskFilter.Blur.NORMAL));
        shadowPaint.setColor(-15616);
        shadowPaint.setMaskFilter(TableMaskFilter.CreateClipTable(0, 30));
        glowPaint.setColor(-29184);
        glowPaint.setMaskFilter(TableMaskFilter.CreateClipTable(0, 30));
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.2F);
        desaturatePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        desaturatePaint.setAlpha(136);
    }

    /**
     * Returns the smallest power of two that is at least value, for values from 1 to 2^29 - 1. For
     * 0 it returns 2.
     */
    static int nextPowerOfTwo(int value) {
        int result = value >> 1;
        int bit;
        // Finds the highest set bit of value >> 1, scanning down from bit 27.
        for(bit = 134217728; bit != 0 && (result & bit) == 0; bit >>= 1) { }
        // Sets every bit below it, so that result + 1 is a power of two.
        for(; bit != 0; bit >>= 1)
            result |= bit;
        result++;
        // If value was already that power it is kept; otherwise the result doubles. Example: 5
        // gives 2, then 3, then 4, and 4 != 5, so the result is 8. 4 gives 2, then 3, then 4,
        // which is kept.
        if(result != value)
            result <<= 1;
        return result;
    }
}
