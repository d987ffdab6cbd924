/*
 * Decodes one wallpaper resource off the UI thread and shows it in the WallpaperChooser's image
 * view. doInBackground takes an index into chooser.images and decodes that resource as ARGB_8888.
 * onPostExecute then shows it and recycles the previous bitmap. cancelDecoding stops both the
 * decoder and the task, and a bitmap that arrives after cancelling is recycled instead of shown.
 */
package com.ixrotix.app.launcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

class WallpaperLoadTask extends AsyncTask {

    final WallpaperChooser chooser;
    BitmapFactory.Options decodeOptions;

    @Override
    protected Object doInBackground(Object... aobj) {
        // The parameters must be Integers, and the first one is the index into chooser.images.
        return decodeWallpaper((Integer[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj) {
        applyWallpaper((Bitmap)obj);
    }

    WallpaperLoadTask(WallpaperChooser chooser) {
        decodeOptions = new BitmapFactory.Options();
        this.chooser = chooser;
        decodeOptions.inDither = false;
        decodeOptions.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
    }

    protected Bitmap decodeWallpaper(Integer... paramVarArgs) {
        Bitmap bmp = null;
        if (isCancelled()) {
            bmp = null;
        } else {
            try {
                bmp = BitmapFactory.decodeResource(chooser.getResources(),
                        ((Integer) chooser.images.get(paramVarArgs[0].intValue())).intValue(), decodeOptions);
            } catch (OutOfMemoryError error) {
                bmp = null;
            }
        }

        return bmp;
    }

    protected void applyWallpaper(Bitmap paramBitmap) {
        if (paramBitmap != null) {
            // Either cancel path discards the decoded bitmap, so a stale result never replaces the
            // current one.
            if (!isCancelled() && !decodeOptions.mCancel) {
                // The old bitmap is recycled only once the new one is ready to take its place.
                if (chooser.bitmap != null)
                    chooser.bitmap.recycle();
                ImageView imageView = chooser.imageView;
                imageView.setImageBitmap(paramBitmap);
                chooser.bitmap = paramBitmap;
                Drawable drawable = imageView.getDrawable();
                drawable.setFilterBitmap(true);
                drawable.setDither(true);
                imageView.postInvalidate();
                chooser.loader = null;
            } else {
                paramBitmap.recycle();
            }
        }
    }

    void cancelDecoding() {
        decodeOptions.requestCancelDecode();
        super.cancel(true);
    }
}
