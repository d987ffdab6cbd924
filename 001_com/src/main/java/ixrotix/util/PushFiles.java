package ixrotix.util;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import ixrotix.ServiceNames;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper functions for pushing logo (icon) and wallpapers.
 */
public class PushFiles {

    /**
     * Downloads the icon pack from the "url" field, or removes the current
     * icons when no url is given.
     * 
     * @param context
     * @param icon
     */
	public static void updateIcons(Context context, JSONObject icon) {
		// An absent or empty "url" removes the icons right away; otherwise the current icons stay
		// until the download finishes and IconDownloadCallback unzips it.
		DownloadCallback mHandler = new IconDownloadCallback(context);

		try {
            if (!icon.has("url") || icon.getString("url").equals("")) {
				PushFiles.deleteFile(context, "update_icons.zip");
				PushFiles.resetDirectory(context, "icons");
				
				// Only ServiceNames.primaryName is notified on removal, while an unzip notifies
				// each package named in the archive.
				for (String packageName : new String[]{ServiceNames.primaryName}) {
					PushFiles.sendPackageChanged(context, packageName);
				}
            } else {
            	HttpUtil.downloadFileAsync(context, icon.getString("url"), "update_icons.zip", mHandler);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unzip the downloaded icons file to icons directory
	 * 
	 * @param context
	 * @param source
	 *            Name of zip file to be unzipped
	 */
	static void unzipIcons(Context context, String source) {
		try {
			File filesDir = context.getFilesDir();
			// The directory is created first because listFiles() returns null for a missing
			// directory, and the loop below would then throw.
			new File(filesDir + "/ixrotix_apps/icons").mkdirs();
			File logos_dir = new File(filesDir + "/ixrotix_apps/icons");
			File[] files_in_logos = logos_dir.listFiles();
			// Every existing icon is removed before extraction, so the directory ends up holding
			// only the new pack's files.
			for (int i = 0; i < files_in_logos.length; i++) {
				files_in_logos[i].delete();
			}
			
			HashMap<String, Boolean> packages = new HashMap<String, Boolean>();
			ArrayList<String> packagesList = new ArrayList<String>();
			
			int BUFFER = 2048;
			FileInputStream fis = context.openFileInput(source);

			BufferedOutputStream dest;
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
			  int count;
			  byte data[] = new byte[BUFFER];
			  // write the files to the disk
			  File outFile = new File(filesDir.getAbsolutePath()+"/ixrotix_apps/icons/"+ entry.getName());
			  // skip entries that would be written outside the icons directory
			  if (!outFile.getCanonicalPath().startsWith(logos_dir.getCanonicalPath() + File.separator)) {
			    // The separator appended to the prefix stops a sibling such as "icons_old" from
			    // passing as being inside "icons".
			    continue;
			  }
			  FileOutputStream fos = new FileOutputStream(outFile);

        dest = new BufferedOutputStream(fos, BUFFER);
			  try {
			  // read() returns -1 at the end of the current entry, not the end of the archive.
			  while ((count = zis.read(data, 0, BUFFER)) != -1) {
			    dest.write(data, 0, count);
			  }

			  dest.flush();
			  } finally {
			  dest.close();
			  }
			  
			  // collect the package names to notify
			  String imageName = entry.getName();
			  // The part of an entry name before the first pipe is the package, e.g.
			  // "com.example.app|icon.png" gives "com.example.app"; a name with no pipe is used
			  // whole.
			  String pkgName = imageName.split("\\|")[0];
			  // The map keeps each package to one broadcast, and the list keeps them in archive
			  // order.
			  if(!packages.containsKey(pkgName)){
				  packages.put(pkgName, true);
				  packagesList.add(pkgName);
			  }
			}

			} finally {
			fis.close();
			zis.close();
			}

			// Broadcasts go out only after the whole archive is written, so no package is told to
			// reload a half-extracted set.
			for(int i=0, length=packagesList.size(); i<length; i++){
				PushFiles.sendPackageChanged(context, packagesList.get(i));
			}
		} catch (Exception e) {
			// Any failure is logged and swallowed; files already extracted stay, and no package is
			// notified.
			e.printStackTrace();
		}
	}

	/**
	 * Broadcasts etp.android.intent.action.PACKAGE_CHANGED for the given package.
	 * 
	 * @param context
	 * @param packageName
	 */
	public static void sendPackageChanged(Context context, String packageName) {
		Intent update_logo = new Intent(
				"etp.android.intent.action.PACKAGE_CHANGED");
		update_logo.putExtra("package_name", packageName);
		context.sendBroadcast(update_logo);
	}
	
	/**
	 * Downloads the wallpaper from the "url" field (an empty url resets the
	 * wallpaper to the default), or saves the base64 "image" field as the wallpaper.
     * 
	 * @param context
	 * @param wallpaper
	 */
    public static void updateWallpaper(Context context, JSONObject wallpaper) {

		DownloadCallback mHandler = new WallpaperDownloadCallback(context);
        
        try {
            // When both fields are present, "url" wins and "image" is ignored.
            if(wallpaper.has("url")) {
                try {
                    if(!wallpaper.getString("url").equals("")) {
                    HttpUtil.downloadFileAsync(context, wallpaper.getString("url"),
                        "etp_wallpaper.png", mHandler);
                    } else {
                        EtpLog.info("PushFilesUtil", "the new wallpaper url does not exist. delete the current wallpaper and set the default wallpaper (resets user's wallpaper to default)");
                       deleteFile(context, "etp_wallpaper.png");
                       context.deleteFile("etp_wallpaper.png");
                       context.sendBroadcast(new Intent("com.ixrotix.app.launcher.action.set_wallpaper"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if(wallpaper.has("image")){

                byte[] image = Base64.decode(wallpaper.getString("image"), Base64.DEFAULT);
                // MODE_PRIVATE overwrites any existing file of the same name.
                FileOutputStream outputStream = context.openFileOutput("etp_wallpaper.png", Context.MODE_PRIVATE);
                try {
                    outputStream.write(image);
                } finally {
                    outputStream.close();
                }
                context.sendBroadcast(new Intent("com.ixrotix.app.launcher.action.set_wallpaper"));
            }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
	}
	
	/**
	 * delete wallpaper, update icons or update wallpaper file
	 * @param context
	 * @param filename
	 */
	public static void deleteFile(Context context, String filename){
		File filesDir = context.getFilesDir();
		// Names resolve under filesDir/ixrotix_apps; a missing file only makes delete() return
		// false, which is logged.
		File f = new File(filesDir+"/ixrotix_apps/"+filename);
		boolean deleteSuccessful = f.delete();
		EtpLog.info("PushFilesUtil", "File deleted: " + deleteSuccessful);
	}
	
	/**
	 * Reset the directories to be emptied before saving/unzipping new file contents
	 * @param context
	 * @param childDirectory
	 */
	public static void resetDirectory(Context context, String childDirectory){
		File filesDir = context.getFilesDir();
		
		// create the directory because it may not already exist on the device 
		boolean mkdirSuccessful = new File(filesDir+"/ixrotix_apps/"+childDirectory).mkdirs();
		// mkdirs() returns false when the directory already exists, so false is normal here.
		EtpLog.info("PushFilesUtil", "Directories created: " + mkdirSuccessful);
		
		File logos_dir = new File(filesDir+"/ixrotix_apps/"+childDirectory);
		// Only direct children are deleted, and a non-empty subdirectory stays because delete()
		// fails on it.
		File[] files_in_logos = logos_dir.listFiles();
		for(int i = 0; i < files_in_logos.length; i++){
			boolean deleteSuccessful = files_in_logos[i].delete();
			EtpLog.info("PushFilesUtil", "File deleted: " + deleteSuccessful);
		}
	}
}
