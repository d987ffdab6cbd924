package com.ixrotix.app.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/**
 * The picture of the dragged item that follows the finger.
 */
class DragView extends ImageView {
    DragView(Context context, View source) {
        super(context);
        if (source.getWidth() > 0 && source.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            source.draw(new Canvas(bitmap));
            setImageBitmap(bitmap);
        }
        setAlpha(0.7f);
    }
}
