/*
 * Builds one app download entry from a JSON object; a missing url or checksum key stops parsing at
 * that key and leaves the later fields at their defaults.
 */
package com.ixrotix.service;

import android.content.Context;

import ixrotix.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInstallInfo
{
	public String url;
	public String packageName;
	public String fileName;
	public String localPath;
	public String checksum;
	public int downloadState;
	
	public AppInstallInfo(Context context, String packageName, JSONObject obj) {
		try {
			url = obj.getString("url");
			this.packageName = packageName;
			// A url "x/y/a.apk" yields "a.apk"; a url with no '/' is kept whole, since lastIndexOf
			// returns -1.
			fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
			String storageRoot = Utils.getStorageRoot(context);
			localPath = storageRoot + "/ixrotix_apps/" + fileName;
			checksum = obj.getString("checksum");
			downloadState = 0;
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
}
