package com.ixrotix.service;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.Drawables;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.app.core.activation.UpdateApps;
import com.ixrotix.app.installer.NotificationHelper;
import com.ixrotix.service.config.ServerUrls;
import com.ixrotix.service.config.ServiceSettings;

import ixrotix.data.SettingsStore;
import ixrotix.util.AccountLister;
import ixrotix.util.ActivationUtil;
import ixrotix.util.DefaultAppHelper;
import ixrotix.util.EtpLog;
import ixrotix.util.HttpUtil;
import ixrotix.util.ServerApi;
import ixrotix.util.StringUtil;
import ixrotix.util.ThemeResource;
import ixrotix.util.ThemeResources;
import ixrotix.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EtpAppsManager$backgroundDownloader extends Service {
	public static Context appContext = null;
	// status: 0 idle, 1 checking, 2 downloading, 3 ready to install,
	// 4 up to date, 5 no update info, 6 waiting for the user to download
	static DownloadState state = new DownloadState();
	static Object lock = new Object();
    static long lastNotifyTime = 0;
	
    Context context = null;
	final Handler handler = new DownloadProgressHandler(this);

	static String access$1400(EtpAppsManager$backgroundDownloader downloader, String serverUrl, String filename,
			Handler handler, int index) {
		return downloader.downloadApk(serverUrl, filename, handler, index);
	}

	static void access$1500(EtpAppsManager$backgroundDownloader downloader, Context context, String percentage,
			int max, int progress) {
		downloader.updateProgressNotification(context, percentage, max, progress);
	}
	
	public static void clearUpdateNotification(Context context) {
        if (EtpAppsManager.isThemePackageInstalled(context)) {
    		NotificationHelper.cancelNotification(
    				context, "", AppStrings.update_notification);
        } else {
        	NotificationManager notificationManager = 
            		(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(AppStrings.update_notification);
        }
	}
	
	public static boolean startDownload(Context context) {
		return startDownloadWithToast(context, null);
	}
	
	public static boolean startDownloadWithToast(Context context, Toast toast) {
		return startDownloadIfNeeded(context, toast, false);
	}

	/**
	 * @return false only if all update files are already present and verified
	 */
	public static boolean startDownloadIfNeeded(Context context, Toast toast, boolean force) {
		boolean startDownthread = false;
		
		// unless it is already running
		synchronized(lock) {
			if(state.status == 0 || 
			   state.status == 3 ||
			   state.status == 4 ||
			   state.status == 5 ||
			   state.status == 6) {
				// do not start it twice
				state.status = 1;
				startDownthread = true;
			}
		}
		
		if (startDownthread) {
    		appContext = context.getApplicationContext();
    		UpdateInfo latestinfo = fetchUpdateInfo(appContext);
    		int count = 0;
    		// put latest information
            synchronized (lock) {
            	state.downloads = latestinfo;
            	
            	String server = ServerApi.getAppServer(appContext);
            	if (latestinfo != null
            			&& latestinfo.appServer != null 
            			&& !latestinfo.appServer.equals("")) {
            		if (server == null || !server.equals(latestinfo.appServer)) {
                    	ServerApi.saveAppServer(appContext, latestinfo.appServer);
            		}
            	}
            	
	            if (state.downloads != null &&
	            		state.downloads.apps != null) {
	            	count = state.downloads.apps.size();
	            }
	            else
	            {
		        	// no info comes back
	            	state.status = 5;
	            	return true;
	            }
	        }
            
        	synchronized(lock) {
	        	AppPreferences prefs = new AppPreferences(appContext);
	        	if(state.downloads.hasApks && state.downloads.force) {
	        		prefs.setForceUpdate(true);
	        	}
        	}
      	
        	String storageRoot = Utils.getStorageRoot(appContext);
        	if(Utils.hasEnoughSpace(storageRoot)) {
	        	boolean noupdate = true;
	            for(int i=0; i<count; i++) {
	            	synchronized(lock) {
	            		File file = 
	            			new File(state.downloads.apps.get(i).localPath);
	                	if(file.exists() &&
	                			state.downloads.apps.get(i).checksum.equals(
	                			computeSha256(file.getAbsolutePath()))) {
	                		// the file exists and its SHA256 checksum matches
	                		state.downloads.apps.get(i).downloadState = 101;
	                	}
	                	else {
	                		file.delete();
	                		// this one needs update
	                		noupdate = false;
	                	}
	            	}
	            }
	    		    		
	            if(!noupdate) {
	            	// now check auto update
	            	AppPreferences prefs = new AppPreferences(appContext);
	            	
	            	if(prefs.isAutoDownloadUpdate() || force) {
	            		// start download directly if auto download is enabled
	            		synchronized(lock) {
	                    	state.status = 2;
	            		}
	            		appContext.stopService(new Intent(appContext, EtpAppsManager$backgroundDownloader.class));
			            appContext.startService(new Intent(appContext, EtpAppsManager$backgroundDownloader.class));
			            if(toast != null) {
			            	toast.show();
			            }
	            	}
	            	else {
	            		// if auto download is disabled, ask user first before download
	            		synchronized(lock) {
	            			state.status = 6;
	            	    	showDownloadNotification(appContext);
	            		}
	            	}
	            	
	            	return true;
	            }
	            else {
	            	// all files are ready, should install
	            	synchronized(lock) {
	                	if (state.downloads.hasApks) {
	                		state.status = 3;
	                		EtpAppsManager.showUpdateNotification(appContext);
	                	} else {
	                		state.status = 4;
	                		/* also reset the force, which 
	                		 * is set automatically before */
	                		AppPreferences prefs = new AppPreferences(appContext);
	                		prefs.setForceUpdate(false);
	                	}
	            	}
	            	
	            	return false;
	            }
        	}
        	else {
        		return true;
        	}
		}
		else {
			return true;
		}
	}
	
	private static void showDownloadNotification(Context context) {
        EtpAppsManager.notificationManager =
        		(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        int themeIcon = Drawables.notification_icon;
        if (EtpAppsManager.isThemePackageInstalled(context)) themeIcon = EtpAppsManager.iconResId;
        final Notification notification = new Notification(themeIcon, 
            context.getString(AppStrings.download_needed_title),
            System.currentTimeMillis());
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
         
        final Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.setClass(context, UpdateApps.class);
        notificationIntent.putExtra("autoNext", true);
        final PendingIntent contentIntent = PendingIntent.getActivity(
                    context, 0, notificationIntent, 0);
        
        if(EtpAppsManager.isThemePackageInstalled(context)) {
            notification.setLatestEventInfo(
            		NotificationHelper.createThemeContext(context),
            		context.getString(AppStrings.download_needed_title),
                    context.getString(AppStrings.download_needed_text),
                    contentIntent);
            NotificationHelper.postNotification(context, "", AppStrings.update_notification, notification);
        } else {
	        notification.setLatestEventInfo(
	    		    context,
	        		context.getString(AppStrings.download_needed_title),
	                context.getString(AppStrings.download_needed_text),
	                contentIntent);
            EtpAppsManager.notificationManager.notify(AppStrings.update_notification, notification);
        }	
	}
	
	public static UpdateInfo getStateSnapshot() {
		UpdateInfo snapshot = new UpdateInfo();
		
		synchronized(lock) {
			snapshot.apps = (ArrayList<AppInstallInfo>)state.downloads.apps.clone();
			snapshot.force = state.downloads.force;
			snapshot.message = state.downloads.message;
			snapshot.release = state.downloads.release;
			snapshot.uninstall = state.downloads.uninstall;
			snapshot.wipe = state.downloads.wipe;
			return snapshot;
		}
	}
	
	public static int getDownloadProgress() { // overall progress in percent, or a negative status code
		synchronized(lock) {
        	switch(state.status) {
    			case 0:
    				return -1000;
    			case 1:
    				return -1;
    			case 2:
    				if(state.downloads.apps != null) {
    					int count = state.downloads.apps.size();
    					float base = 100.0f / count;
    					float progress = 0;
    					for(int i=0; i<count; i++) {
    						int oneProgress = state.downloads.apps.get(i).downloadState;
    						if(oneProgress > 100) {
    							oneProgress = 100;
    						}
    						progress += ( oneProgress * base / 100 );
    					}
    					return Math.round(progress);
    				}
    				else {
    					return -1000;
    				}
    			case 3:
    				return 100;
    			case 4:
    				return 100;
    			case 5:
    				return -100;
    			default:
    				EtpLog.verbose("EtpAppsManager", "What?");
    				return -1000;
        	}
		}
	}
	
	public static int getState() {
		synchronized(lock) {
			return state.status;
		}
	}
	
	public static void resetState() {
		synchronized(lock) {
    		if(state.status == 4 ||
    				state.status == 3 ||
    				state.status == 5 ||
    				state.status == 1) {
    			
    			// do not interfere downloading or waiting for downloading
    			state.status = 0;
    		}
		}
	}
	
	public static String computeSha256(String filePath) {
		String digest = "";
        MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-256");
			File f = new File(filePath);
			InputStream fis = new FileInputStream(f);
			byte[] dataBytes = new byte[8192];

			int nread = 0;
			while ((nread = fis.read(dataBytes)) > 0) {
				md.update(dataBytes, 0, nread);
			}
			
			byte[] mdbytes = md.digest();
			
			digest = StringUtil.toHex(mdbytes);
			EtpLog.verbose("EtpAppsManager", filePath + " SHA256sum: " + digest);
			fis.close();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
		return digest;
	}
	
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private String downloadApk(String serverUrl, String filename, Handler handler, int index) {
		long delay = 5000;
		int count = 0;
		String outputPath = null;
		boolean complete = false;
		boolean activated = new AppPreferences(this).isActivated();
        String storageRoot = Utils.getStorageRoot(this);
		new File(storageRoot + "/ixrotix_apps/").mkdir();
		Utils.makeWorldReadable(
				new File(storageRoot + "/ixrotix_apps/").getAbsolutePath());
		
		File downloadPath =
			new File(storageRoot + "/ixrotix_apps/");
		
		File tempFile =
				new File(downloadPath, filename + ".temp");
		File outputFile =
				new File(downloadPath, filename);
		
		if (!isInsideDirectory(downloadPath, tempFile)
				|| !isInsideDirectory(downloadPath, outputFile)) {
			EtpLog.warn("EtpAppsManager", "invalid apk file name: " + filename);
			return null;
		}
		
		FileOutputStream fos = null;
		
		try {
			fos = new FileOutputStream(tempFile);  //将下载到到东西暂时放到temp文件里面
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			complete = true;
		}
		
		while(!complete) {
			
    		URL url;
			try {
				EtpLog.info("EtpAppsManager", "Download URL is " + serverUrl);
				
				url = new URL(serverUrl);
				
            	HttpURLConnection con = (HttpURLConnection)url.openConnection();
    			con.setRequestMethod("GET");
    			con.setConnectTimeout(1000*60);
    			con.setReadTimeout(1000*60);
    			// resume after the bytes already written
    			con.setRequestProperty("Range", "bytes=" + String.valueOf(count) + "-");
	    		con.connect();
	    		
	    		InputStream in = con.getInputStream();
	    		
	    		int total = count + con.getContentLength(); //总大小
    			byte[] buf = new byte[4096];
    			int bytesRead;
    			EtpLog.info("EtpAppsManager", "total bytes to download is: " + total);
    			EtpLog.info("EtpAppsManager", "total bytes to written is: " + count);
    			while ((bytesRead = in.read(buf)) > 0) {
    				delay = 5000;  // reset the retry delay once data arrives
                    
    				fos.write(buf, 0, bytesRead);
    				count = count + bytesRead;
    				if(handler!=null)
    				{
    					
			    		Message msg = new Message();
			    		msg.arg1=0;
			    		msg.arg2 = (int) ((long) count * 100 / total);
			    		synchronized(lock) {
	    					EtpAppsManager$backgroundDownloader.state.downloads.
	    						apps.get(index).downloadState = msg.arg2; //设置下载进度
	    				}
			    		
			    		handler.sendMessage(msg);
    				}
    			}
    			
    			fos.close();
    			
    			if(total != count) {
    				EtpLog.warn("EtpAppsManager", "possibly corrupt apk, size mismatch "
    						+ count + " vs " + total + " expected");
    			}
    			
    			if(outputFile.exists()) {
    				outputFile.delete();
    			}
    			tempFile.renameTo(outputFile);
    			Utils.makeWorldReadable(outputFile.getAbsolutePath());
    			outputPath =
    				outputFile.getCanonicalPath();
    			complete = true;
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				outputPath = null;
				complete = true;
			} catch (Exception e) {
				EtpLog.info("EtpAppsManager", "bytes written: " + count);
				e.printStackTrace();
				
        		try {
        			EtpLog.info("EtpAppsManager", "sleeping " +
        					delay + " before trying to download again");
        			if(activated) {
        				Thread.sleep(delay);
        			}
        			else {
        				Thread.sleep(Math.min(delay, 1000*60));
        			}
				} catch (InterruptedException e2) {
					e2.printStackTrace();
					continue;
				}
        		
        		delay = delay * 2;
        		if(delay > 1000*60*60) {
        			// retries exhausted, give up
					synchronized(lock) {
						EtpAppsManager$backgroundDownloader.state.downloads.
	    					apps.get(index).downloadState = 0; //设置下载进度
					}

    				if(handler != null) {
    					Message msg = new Message();
    					msg.arg1=4;
    					msg.obj = e.getMessage();
    					if(msg.obj == null) {
    						msg.obj = "";
    					}
    					
    					handler.sendMessage(msg);
    				}
					
					complete = true;
					outputPath = null;
        		}
			}
		}
		
		return outputPath;
	}
	
    private void updateProgressNotification(
            Context context,
            String percentage,
            int max, int progress) {
        // rate limit - only send a message every second
        long currentTime = System.currentTimeMillis();
        if(currentTime - lastNotifyTime > 1000) {
            lastNotifyTime = currentTime;
            RemoteViews notificationView;
            EtpAppsManager.notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String contentTitle = getString(AppStrings.downloading_title);

            final Intent notificationIntent = new Intent();
            notificationIntent.setClass(context, UpdateApps.class);
            final Notification notification = new Notification();
            notification.icon = Drawables.notification_icon;
            if (EtpAppsManager.isThemePackageInstalled(context)) notification.icon = EtpAppsManager.iconResId;
            // if theme package is installed, use the theme rather than core package
            if (EtpAppsManager.isThemePackageInstalled(context)) {
                notificationView = new RemoteViews(NotificationHelper.getThemePackage(context),
                        ThemeResources.findLayoutResource(context, ThemeResource.core_notification_downloadapps));
                notificationView.setTextViewText(ThemeResources.findIdResource(context, "description"), "");      //描述
                notificationView.setTextViewText(ThemeResources.findIdResource(context, "title"), contentTitle); //标题
                notificationView.setTextViewText(ThemeResources.findIdResource(context, "progress_text"), percentage);//进度量
                notificationView.setImageViewResource(ThemeResources.findIdResource(context, "appIcon"), notification.icon);
                notificationView.setProgressBar(ThemeResources.findIdResource(context, "progress_bar"), max, progress, false);

            } else {
                notificationView = new RemoteViews(getPackageName(), LayoutIds.notification_downloadapps);
                notificationView.setTextViewText(ViewIds.description, "");      //描述
                notificationView.setTextViewText(ViewIds.title, contentTitle); //标题
                notificationView.setTextViewText(ViewIds.progress_text, percentage);//进度量
                notificationView.setImageViewResource(ViewIds.appIcon, notification.icon);
                notificationView.setProgressBar(ViewIds.progress_bar, max, progress, false);
            }
            notification.contentView = notificationView;
            notification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            // sticky
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            // send notification
            if (EtpAppsManager.isThemePackageInstalled(context)) {
                NotificationHelper.postNotification(context, "", AppStrings.update_notification, notification);
            } else {
                EtpAppsManager.notificationManager.notify(AppStrings.update_notification, notification);
            }
        }

    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private static JSONObject buildRequestJson(Context c) {
		JSONObject request_json = new JSONObject();
		
		try {
			AppPreferences preferences = new AppPreferences(c);
			String key = DefaultAppHelper.getStoredKey(c);
			
			if(preferences.isActivated() && !key.equals("")) {
    			request_json.put("phone", 
    					SettingsStore.getString(
    							c, 
    							"com.ixrotix.app.launcher.etp_account_phone", 
    							""));
    			request_json.put("uuid",
    					SettingsStore.getString(
    						c, 
    						"com.ixrotix.app.launcher.etp_uuid", 
    						""));
			}

            Account[] accounts = AccountLister.getExchangeAccounts(c);
            if (accounts.length >= 1) {
                request_json.put("email", accounts[0].name);
            }

            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo =  cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                request_json.put("roaming", networkInfo.isRoaming());
                request_json.put("network_type", networkInfo.getTypeName());
            }

            request_json.put("android_device", Build.DEVICE);
            request_json.put("android_manufacture", Build.MANUFACTURER);
            request_json.put("android_build", Build.MODEL);
            request_json.put("android_sdk_int", Build.VERSION.SDK_INT);
            request_json.put("android_release", Build.VERSION.RELEASE);
            request_json.put("android_display", Build.DISPLAY);

            TelephonyManager telManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            request_json.put("phone_type", telManager.getPhoneType());
            request_json.put("sim_sn", telManager.getSimSerialNumber());
            request_json.put("network_provider", telManager.getNetworkOperatorName());

            request_json.put("device_id", telManager.getDeviceId());
            request_json.put("subscriberid", telManager.getSubscriberId());

            String sn = "";
            Class<?> c_serial = null;
            try {
                c_serial = Class.forName("android.os.SystemProperties");
                Method get = c_serial.getMethod("get",String.class);
                sn = (String)get.invoke(c_serial,"ro.serialno");
            } catch (Exception e) {
                sn = "";
            }
            request_json.put("serialno", sn);

            request_json.put("oemKey", ActivationUtil.getDivideStatus(c));

			PackageManager packageManager = c.getPackageManager();
			
			JSONObject packages_json = new JSONObject(); //apks数据
			
			int n;
			ArrayList ap = EtpAppsManager.getInstalledAppPackages(c);
            final String theme = ThemeResources.findThemePackage(c);
            if (theme != null) {

                ap.add(theme); // tracking theme version

                if (!EtpAppsManager.themeNameKnown) {
                    EtpAppsManager.exceptCoreInstalled = true;
                    EtpAppsManager.themeNameKnown = true;
                }

            } else {
                EtpAppsManager.themeNameKnown = false;
            }

			
			for(n=0; n<ap.size(); ++n) {
				JSONObject request_json_tmp = new JSONObject();
        		try {
        			// get apk version
					request_json_tmp.
						put("versionCode", packageManager.getPackageInfo( (String)ap.get(n), PackageManager.GET_META_DATA).versionCode);
					request_json_tmp.
						put("versionName", packageManager.getPackageInfo( (String)ap.get(n), PackageManager.GET_META_DATA).versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
        		packages_json.put((String)ap.get(n), request_json_tmp);	
			}
			
			request_json.put("apks", packages_json);

            // add Main and app server string to the request
            request_json.put("app-server", ServiceSettings.apiBaseHost);
            request_json.put("provisioning-server", ServiceSettings.apiHost);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return request_json;
	}
	
	static UpdateInfo fetchUpdateInfo(Context c) {
		UpdateInfo info = new UpdateInfo();
		
		PackageManager packageManager = c.getPackageManager();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		HttpResponse response = null;
		final String url = ServerUrls.checkUpgradeUrl;
        
        
        JSONObject request_json = buildRequestJson(c);
        EtpLog.info("EtpAppsManager", "request_json: " + request_json.toString());
        
        response = HttpUtil.postJsonWithTimeouts(ServerUrls.checkUpgradeUrl, request_json, 
        		1000*60, 1000*60);

		EtpLog.verbose("EtpAppsManager", "Get update from " + url);
        
		try {
			if(null == response ||
			   response.getStatusLine().getStatusCode() != 200) {
				EtpLog.info("EtpAppsManager", "failed");
				if(null != response) {
					EtpLog.info("EtpAppsManager", "reason: " + response.getStatusLine().getStatusCode());
				}
				return null;
			}

		    EtpLog.info("EtpAppsManager", "response == null : " + (response == null) );
		    EtpLog.info("EtpAppsManager", "response.getStatusLine().getStatusCode() : " + response.getStatusLine().getStatusCode());
			
			final HttpEntity entity = response.getEntity();
			if(null == entity) {
				EtpLog.info("EtpAppsManager", "entity == null");
				return null;
			}
            final String json_str = EntityUtils.toString(entity);
			
			EtpLog.info("EtpAppsManager", "json_str: " + json_str.toString());
			
			JSONObject result = new JSONObject(json_str);
			
    		info.force = result.getBoolean("force");
    		info.uninstall = result.getBoolean("uninstall");
    		info.wipe = result.getBoolean("wipe");
    		info.release = result.getString("release");
    		info.message = result.getString("message");
    		if (result.has("app_server_index")) {
    			info.appServer = result.getString("app_server");
    		}
    		
    		JSONObject apks = result.getJSONObject("apks");
    		ArrayList<AppInstallInfo> apps = new ArrayList<AppInstallInfo>();
    		Iterator<String> iter = apks.keys();
    		while(iter.hasNext()) {
    			String key = iter.next();
    			apps.add(new AppInstallInfo(c, key, apks.getJSONObject(key)));
    			info.hasApks = true;
    		}
    		
    		info.apps = apps;
    		
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} 

		return info;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		{
    		int count = 0;
            synchronized(lock) {
            	if(state.downloads.apps != null) {
            		count = state.downloads.apps.size();
            	}
            	
            	if(count == 0) {
            		return;
            	}
            }
            
            int id = Drawables.notification_icon;
            if (EtpAppsManager.isThemePackageInstalled(this)) id = EtpAppsManager.iconResId;
            final Notification notification =
	               new Notification(id,
	            		   getString(AppStrings.downloading_title),
                     System.currentTimeMillis());
            EtpAppsManager.notificationManager =
            	(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            
            final PendingIntent contentIntent =
            	PendingIntent.getActivity(this, 0, new Intent(), 0);
              
            
            
            if(EtpAppsManager.isThemePackageInstalled(context)) {
    	        notification.setLatestEventInfo(
    	        		NotificationHelper.createThemeContext(this),
    	                getString(AppStrings.downloading_title),
                       getString(AppStrings.downloading_text),
                   contentIntent);
    	        
    	        NotificationHelper.postNotification(context, "", AppStrings.update_notification, notification);
            }
            else {
        		notification.setLatestEventInfo(
        				this,
    					getString(AppStrings.downloading_title),
    				   getString(AppStrings.downloading_text),
    			   contentIntent);

    	        EtpAppsManager.notificationManager.notify(AppStrings.update_notification, notification);
            }
		}
		
		// do background downloading
		new Thread(new BackgroundLoop(this)).start();
	}
}
