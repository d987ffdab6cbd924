package com.ixrotix.app.imageviewer;

import android.os.Message;

import ixrotix.app.FileViewer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

class ImageDecodeTask implements Runnable
{
	final ImageViewerActivity activity;
	ImageDecodeTask(ImageViewerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		// Runs on a background thread. The whole stream is read into memory, boxing each byte into
		// the list before copying it into an array. On any exception, including an undecodable
		// image, the viewer closes and the file's opener, if this process has one, hears that the
		// file cannot be opened.
		InputStream in = null;
		try
		{
			ArrayList<Byte> fileChunks = new ArrayList<Byte>();
			in = activity.getContentResolver().openInputStream(activity.getIntent().getData());
			byte tempByteBufferChunk[] = new byte[4096];
		    int byteCountChunk = 0;
		    while ((byteCountChunk = in.read(tempByteBufferChunk)) > -1)
		    {
		    	for (int i = 0; i < byteCountChunk; ++i) {
		    		fileChunks.add(tempByteBufferChunk[i]);
		    	}
		    }
		    byte[] data  = new byte[fileChunks.size()];
		    for (int i = 0; i < fileChunks.size(); ++i) {
		    	data[i] = fileChunks.get(i);
		    }
		    fileChunks.clear();
			// bitmap is set before the message is sent, so the handler always sees it.
			activity.bitmap = activity.decodeScaledBitmap(data);
			Message msg = new Message();
	        msg.what = 0;
	        activity.handler.sendMessage(msg);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			if (FileViewer.handler != null) FileViewer.handler.sendCannotOpen(activity);
			activity.finish();
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
