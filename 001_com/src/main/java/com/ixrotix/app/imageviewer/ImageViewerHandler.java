/*
 * Runs on the activity's main-thread looper when ImageDecodeTask sends message 0, placing the
 * decoded bitmap in the image view and replacing the loading indicator with it.
 */
package com.ixrotix.app.imageviewer;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.ixrotix.app.launcher.ViewIds;

class ImageViewerHandler extends Handler
{
	final ImageViewerActivity activity;
	ImageViewerHandler(ImageViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		//Decoding bitmap is done.
		//Now we should update the views accordingly.
		if (msg.what == 0)
		{
	        activity.imageView = (ImageView)activity.findViewById(ViewIds.imageView);
	        activity.imageView.setImageBitmap(activity.bitmap);
			activity.imageView.setVisibility(View.VISIBLE);
			activity.findViewById(ViewIds.imageLoading).setVisibility(View.GONE);
		}
	}
}
