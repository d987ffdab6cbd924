/*
 * Shows the image behind the intent's data URI. onCreate starts ImageDecodeTask, which reads the
 * bytes, calls decodeScaledBitmap, stores the result in bitmap and sends message 0 to
 * ImageViewerHandler, which puts it on screen.
 */
package com.ixrotix.app.imageviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import ixrotix.app.FragmentActivity;
import android.util.Log;
import android.widget.ImageView;

import com.ixrotix.app.launcher.LayoutIds;

/**
 * Viewer which shows the image of the intent's data, scaled down to about 1.2 megapixels.
 */
public class ImageViewerActivity extends FragmentActivity {

	Bitmap bitmap;
	ImageView imageView;
	Handler handler = new ImageViewerHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.imageViewer);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		new Thread(new ImageDecodeTask(this)).start();
	}

	final Bitmap decodeScaledBitmap(byte[] bytes)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		
		int scale = 1;
		int max = 1200000;
		// find the smallest scale whose squared reduction fits the pixel limit
		while ((options.outWidth * options.outHeight) * (1.0 / Math.pow(scale, 2.0)) > max)
		{
			scale = scale + 1;
		}
		Log.d("ImageViewerActivity", "scale = " + scale + ", orig-width: " + options.outWidth + ", orig-height: " + options.outHeight);
		Bitmap result = null;
		if (scale > 1)
		{
			// Decodes one step coarser than needed, keeping more pixels than max; the decoder may
			// round inSampleSize down to a power of two, so 3 gives 2000x1500.
			scale = scale - 1;
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			int height = result.getHeight();
			int width = result.getWidth();
			double ratio = (double)width / height;
			Log.d("ImageViewerActivity", "1th scale operation dimenions - width: " + width + ", height: " + height);
			// Resizes to exactly about max pixels at the same ratio: 2000x1500 has ratio 1.333, y
			// = sqrt(900000) = 948.7, x = 1264.9, giving 1264x948.
			double y = Math.sqrt(max / ratio);
			double x = (y / height) * width;
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(result, (int)x, (int)y, true);
			// Frees the intermediate bitmap's pixels.
			result.recycle();
			result = scaledBitmap;
			System.gc();
		}
		else
		{
			// Images already within the limit decode at full size.
			result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
        Log.d("ImageViewerActivity", "bitmap size - width: " +result.getWidth() + ", height: " + result.getHeight());
		return result;
	}
}
