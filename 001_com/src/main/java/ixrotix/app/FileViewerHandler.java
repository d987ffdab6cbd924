/*
 * Posts file-opening outcomes as messages with codes 0 (opened), 1 (viewer not found), 2
 * (extension not allowed) and 3 (cannot open). Each error message carries its localized text under
 * "errorMessage", and code 1 also carries the package to install, which showErrorDialog reads
 * back.
 */
package ixrotix.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class  FileViewerHandler extends Handler {
	public FileViewerHandler() {
		super();
	}
	
	public void sendCanOpen()
	{
		if(FileViewer.DEBUG)
			Log.v("EtpFileViewer", "MSG_CAN_OPEN");
		
		// Posts to FileViewer.handler, the last one registered, not necessarily this instance.
		FileViewer.handler.sendEmptyMessage(0);
	}
	
	public void sendViewerNotFound(Context ctx, String packageName)
	{
		if(FileViewer.DEBUG)
			Log.v("EtpFileViewer", "MSG_VIEWER_NOT_FOUND");
		
		Message msg = new Message();
		msg.what = 1;
		
		Bundle data = new Bundle();
		data.putString("errorMessage", FileViewer.getErrorMessage(ctx, msg.what));
		// Only code 1 adds a package name, which showErrorDialog uses to offer the install prompt.
		data.putString("designatedFileViewerPkg", packageName);
		msg.setData(data);
		FileViewer.handler.sendMessage(msg);
	}
	
	public void sendExtensionNotAllowed(Context ctx)
	{
		if(FileViewer.DEBUG)
			Log.v("EtpFileViewer", "MSG_EXTENSION_NOT_ALLOWED");
		
		Message msg = new Message();
		msg.what = 2;
		
		Bundle data = new Bundle();
		data.putString("errorMessage", FileViewer.getErrorMessage(ctx, msg.what));
		
		msg.setData(data);
		FileViewer.handler.sendMessage(msg);
	}
	
	public void sendCannotOpen(Context ctx)
	{
		if(FileViewer.DEBUG)
			Log.v("EtpFileViewer", "MSG_CANNOT_OPEN");
		
		Message msg = new Message();
		msg.what = 3;
		
		Bundle data = new Bundle();
		data.putString("errorMessage", FileViewer.getErrorMessage(ctx, msg.what));
		msg.setData(data);
		FileViewer.handler.sendMessage(msg);
	}
}
