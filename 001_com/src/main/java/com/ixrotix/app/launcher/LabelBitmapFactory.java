/*
 * Renders item labels into fixed-size ALPHA_8 bitmaps, so only the text's alpha is kept. The text
 * is wrapped by a StaticLayout to the item width minus 4 dp of margin, and at most two centered
 * lines are drawn. The bitmap height is the two-line height rounded up to a power of two. All
 * metrics are computed once in the constructor and shared by every render.
 */
package com.ixrotix.app.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

class LabelBitmapFactory {

    private final TextPaint textPaint;
    private final RectF bounds = new RectF();
    private final float maxTextWidth;
    private final int densityDpi;
    private final int textPadding;
    private final int firstLineY;
    private final int lineHeight;
    private final int bitmapWidth;
    private final int bitmapHeight;

    LabelBitmapFactory(Context ctx) {
        Resources resources = ctx.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        float density = dm.density;
        this.densityDpi = dm.densityDpi;
        float desktopItemWidth = resources.getDimension(DimenRes.desktopItemWidth);
        this.bounds.left = 0.0F;
        this.bounds.top = 0f;
        this.bounds.right = (float)((int) desktopItemWidth);
        // Takes 2 dp off each side. Example: a width of 80 px at density 2 leaves 80 - 4 - 4 = 72
        // px for text.
        this.maxTextWidth = desktopItemWidth - 2.0F * density - 2.0F * density;
        this.textPaint = new TextPaint();
        this.textPaint.setTypeface(Typeface.DEFAULT);
        this.textPaint.setTextSize(13.0F * density);
        this.textPaint.setColor(-1);
        this.textPaint.setAntiAlias(true);
        float ascent = -this.textPaint.ascent();
        float descent = this.textPaint.descent();
        // With contentHeight 0, textPadding is 0, firstLineY is the rounded ascent and lineHeight
        // is the rounded ascent plus descent. Example: ascent 12.1 and descent 3.2 give firstLineY
        // 12 and lineHeight 15. Two lines measure 30, so bitmapHeight is 32.
        float contentHeight = 0f;
        this.textPadding = (int)(contentHeight + 0.5F);
        this.firstLineY = (int)(contentHeight + ascent + 0.5F);
        this.lineHeight = (int)(contentHeight + ascent + descent + 0.5F);
        this.bitmapWidth = (int)(this.bounds.width() + 0.5F);
        this.bitmapHeight = IconUtilities.nextPowerOfTwo(this.measureHeight(2));
        // bitmapWidth is the bounds width rounded, so this offset stays within half a pixel and
        // keeps the text area centered.
        this.bounds.offsetTo((bitmapWidth - bounds.width()) / 2.0F, 0.0F);
    }

    Bitmap renderLabel(String text) {
        Bitmap bitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ALPHA_8);
        bitmap.setDensity(this.densityDpi);
        Canvas canvas = new Canvas(bitmap);
        int maxWidth = (int)this.maxTextWidth;
        Layout textLayout = new StaticLayout(text, this.textPaint, maxWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
        int nLines = textLayout.getLineCount();
        // Lines after the second are dropped without any ellipsis.
        if (nLines > 2) {
            nLines = 2;
        }

        for(int index = 0; index < nLines; ++index) {
            int lineStart = textLayout.getLineStart(index);
            int lineEnd = textLayout.getLineEnd(index);
            String lineText = text.substring(lineStart, lineEnd);
            // Each line is centered in bounds by its measured width. The layout's own alignment is
            // used only to choose the line breaks.
            float nLeftX = bounds.left + (bounds.width() - textPaint.measureText(lineText)) * 0.5F;
            // The baseline of line index is firstLineY plus index line heights.
            canvas.drawText(lineText, (int)nLeftX, firstLineY + index * lineHeight, textPaint);
        }

        return bitmap;
    }

    private int measureHeight(int lines) {
        return (int)(0.0F + (float)textPadding + (float)(lineHeight * lines) + (float)textPadding);
    }

    int getLayoutWidth() {
        return (int)(this.bounds.width() + 0.5F);
    }

    /**
     * Returns the two-line height before rounding, while getBitmapHeight returns the power-of-two
     * height.
     */
    int getLayoutHeight() {
        return this.measureHeight(2);
    }

    int getBitmapWidth() {
        return this.bitmapWidth;
    }

    int getBitmapHeight() {
        return this.bitmapHeight;
    }
}
