/*
 * Holds a file's location, name, size and MIME type for openFile.
 */
package ixrotix.app;

import android.net.Uri;

// Associated information for viewing of a file.
public class ViewableFile 
{
	public ViewableFile(Uri loc, String name, long size, String mimeType) 
	{
		this.uri = loc;
		this.name = name;
		this.size = size;
		// Taken from the name, so "Scan.PNG" gives "png"; it is empty when the name has no dot.
		this.extension = FileViewer.getExtension(name);
		this.mimeType = mimeType;
	}
	
	public String mimeType;
	public String extension;
	
	public String name;
	public Uri uri;
	public long size;
}
