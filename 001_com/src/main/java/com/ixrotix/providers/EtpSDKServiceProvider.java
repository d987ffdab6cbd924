/*
 * Serves commands to other apps through query: the sort-order argument names a ServiceCommand, the
 * other arguments carry its inputs, and the answer comes back as a one-row cursor. File commands
 * work on a virtual file tree kept by VirtualDisk. Each path is taken from the URI, normalized,
 * and checked against the caller's owner id before any record is read or changed. openFile and
 * openAssetFile stream file contents through pipes or memory and encrypt or decrypt them with
 * AES/CBC, using a key chosen by the caller's signing certificate through getDbKey. The keys and
 * the package manager live in static fields, so all instances of the provider share them, and
 * calls into the other stores run between clearCallingIdentity and restoreCallingIdentity under
 * this process's identity.
 */
package com.ixrotix.providers;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.ixrotix.android.os.EtpParcelFileDescriptor;
import com.ixrotix.app.launcher.Launcher;
import com.ixrotix.app.launcher.LauncherAppWidgetHost;
import com.ixrotix.app.launcher.SelectContactsTabApp;

import ixrotix.appwidget.AppWidgetInfoManager;
import ixrotix.data.AccountStatus;
import ixrotix.data.ContactsScope;
import ixrotix.data.ServiceCommand;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.data.VirtualDisk;
import ixrotix.data.FileRecord;
import ixrotix.io.StreamUtils;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;
import ixrotix.util.EtpPermission;
import ixrotix.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content provider for all application.
 */
public class EtpSDKServiceProvider extends ContentProvider {

	private static String dataDirPath = null; 
	/**
	 * Directory on external storage that holds the files created by openFile in write mode, each
	 * under a random name; it stays null when the canonical path cannot be resolved.
	 */
	private static String encryptedDirPath;
	/**
	 * Filled in lazily the first time query, openFile or openAssetFile needs it, then reused by
	 * every later call.
	 */
	private static PackageManager packageManager = null;
	/**
	 * Maps a signature string to its hex key; it is read and written only inside the synchronized
	 * getDbKey, so all access goes through the class lock.
	 */
	private static HashMap dbKeyCache = new HashMap();
	
	static {
		try {
			// getCanonicalPath can throw IOException, in which case the path stays null and
			// onCreate skips creating the directory.
			encryptedDirPath = Environment.getExternalStorageDirectory().getCanonicalPath()+"/ixrotix_apps/.encrypted_sd/";
		} catch (IOException e) {
			encryptedDirPath = null;
		}
	}
	
    @Override
    public boolean onCreate() {
    	if(null != encryptedDirPath) {
    		// Creates the directory before any write in openFile needs it; the boolean result of
    		// mkdirs is ignored, so a failure shows up only later, when a file is opened.
    		new File(encryptedDirPath).mkdirs();
    	}
    	
    	// The load result of the provider follows the account state, so the provider reports a
    	// failed start until the account is ready.
    	return AccountStatus.isReady(getContext());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    	Cursor res = null;
    	
    	Context ctx = getContext();
    	// Without permission, or with no ready account, the caller gets null instead of a cursor.
    	Boolean hasPermission = EtpPermission.isPermitted( ctx );
    	if (!hasPermission){
    		return res;
    	}
    	
    	boolean isSet = AccountStatus.isReady(ctx);
    	if (!isSet){
    		return res;
    	}
    	
		// The owner id names the one top-level folder, besides the root and the shared files, that
		// hasFilePermission lets this caller reach.
		String ownerID = EtpPermission.getOwnerId( ctx );
		ServiceCommand command = ServiceCommand.valueOf(sortOrder);
		switch (command) {
			case GET_WIDGETS_ID_BY_COMPONENT: {
				// selection holds a flattened component name, and the ids go back as a JSON array,
				// for example "[3,7]" for two widgets.
				int[] widgetIds = LauncherAppWidgetHost.getWidgetIds(ComponentName.unflattenFromString(selection));
				
				JSONArray json = new JSONArray();
				for (int e : widgetIds) {
					json.put(e);
				}
				
				MatrixCursor cursor = new MatrixCursor(new String[] { "return" });
				cursor.addRow(new String[] { json.toString() });
				res = cursor;
				break;
			}
			case GET_KEY: {
				MatrixCursor cursor = new MatrixCursor(new String[] { "return" });
				
				// The caller is identified by its uid, then by the first package of that uid, then
				// by the first signature of that package; the resulting string selects the
				// caller's key in getDbKey.
				int userId = Binder.getCallingUid();
				
				if(null == packageManager) {
					packageManager = getContext().getPackageManager();
				}
				String appPackage = packageManager.getPackagesForUid(userId)[0];
				
				// If the package lookup fails, the empty string is used as the key index, so all
				// such callers share one key.
				String appSignStr = "";
				try {
					PackageInfo appPackageInfo = packageManager.getPackageInfo(appPackage, PackageManager.GET_SIGNATURES);
					Signature appSignature = appPackageInfo.signatures[0];
					appSignStr = appSignature.toCharsString();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				cursor.addRow(new String[] { getDbKey(getContext(), appSignStr) });
				res = cursor;
				break;
			}
			case GET_ETP_SQLITE_PATH: {
				MatrixCursor cursor = new MatrixCursor(new String[] { "return" });
				
				// This fallback path is kept only if reading nativeLibraryDir throws.
				String appDir = getContext().getApplicationInfo().dataDir + "/lib/";
				
				try {
					appDir = getContext().getApplicationInfo().nativeLibraryDir + "/";
				} catch (Throwable t) {
					t.printStackTrace();
				}
                String etpFullPath = appDir + "libnewetpsqlite.so";
                
                cursor.addRow(new String[] { etpFullPath });
				res = cursor;
				break;
			}
			case GET_IS_ETP_MODE: {
				// Clears the identity so that isEtpMode runs as this process rather than as the
				// caller.
				long ident = Binder.clearCallingIdentity();
				MatrixCursor cursor = new MatrixCursor(new String[] { "return" });			
				cursor.addRow(new String[] { String.valueOf(EtpCoreUtil.isEtpMode(getContext())) });			
				Binder.restoreCallingIdentity(ident);
				res = cursor;
				break;
			}
			case GET_CONTACTS_DEFAULT_APP: {
				long ident = Binder.clearCallingIdentity();
				// every tab of the phone screen: the chosen component, or nothing when none was chosen
				JSONObject apps = new JSONObject();
				try {
					for (ContactsScope scope : ContactsScope.values()) {
						JSONObject app = new JSONObject();
						// Example: a scope set to "a/b" yields {"default":"a/b","a/b":"a/b"}, and
						// a scope with nothing stored yields {}.
						String component = SettingsStore.getString(getContext(), SelectContactsTabApp.settingsKey(scope), null);
						if (!TextUtils.isEmpty(component)) {
							app.put("default", component);
							app.put(component, component);
						}
						apps.put(scope.name(), app);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MatrixCursor cursor = new MatrixCursor(new String[] { "return" });
				cursor.addRow(new String[] { apps.toString() });
				Binder.restoreCallingIdentity(ident);
				res = cursor;
				break;
			}
			case FILE_MKDIR: {
				String fileName = normalizePath(uri);
				// A denied path answers "false" and touches nothing.
				if (!hasFilePermission(fileName, ownerID)) {
					long ident = Binder.clearCallingIdentity();
            		MatrixCursor cursor = new MatrixCursor(new String[] { "return" });
    				cursor.addRow(new String[] { String.valueOf(false) });
					res = cursor;
					Binder.restoreCallingIdentity(ident);
					break;
				}

    			MatrixCursor cursor = new MatrixCursor(new String[] { "return" });
				long ident = Binder.clearCallingIdentity();
				
				// type 0: nothing is stored under this path yet; 2 marks a folder
				if (VirtualDisk.getFileType(getContext(), fileName) == 0 && !isRootPath(fileName)) {
					// A folder has no stored data, so the real path passed is null.
					VirtualDisk.addFile(getContext(), fileName, null, 2);
					cursor.addRow(new String[] { String.valueOf(true) });
				} else {
					cursor.addRow(new String[] { String.valueOf(false) });
				}

				Binder.restoreCallingIdentity(ident);
				res = cursor;
				break;
			}
			case FILE_RENAME_TO: {
				String fromFileName = normalizePath(uri);
				// The target path is taken from projection[0] as given; unlike the source, it does
				// not go through normalizePath.
				String toFileName = projection[0];

				// prohibit changing folder structure
				if (!hasFilePermission(fromFileName, ownerID) || !hasFilePermission(toFileName, ownerID) 
						|| isRootPath(fromFileName) || isRootPath(toFileName)) {
					long ident = Binder.clearCallingIdentity();
            		MatrixCursor cursor = new MatrixCursor(new String[] { "return" });
    				cursor.addRow(new String[] { String.valueOf(false) });
					res = cursor;
					Binder.restoreCallingIdentity(ident);
					break;
				}

    			MatrixCursor cursor = new MatrixCursor(new String[] { "return" });
				long ident = Binder.clearCallingIdentity();

				// the source must exist and the target must not
				if (VirtualDisk.getFileType(getContext(), fromFileName) != 0
						&& VirtualDisk.getFileType(getContext(), toFileName) == 0) {
					// The record is changed through updateFile, with the new path first and the
					// old path as the last argument.
					VirtualDisk.updateFile(getContext(), toFileName, null, 3, fromFileName);
					cursor.addRow(new String[] { String.valueOf(true) });
				} else {
					cursor.addRow(new String[] { String.valueOf(false) });
				}

				Binder.restoreCallingIdentity(ident);
				res = cursor;
				break;
			}
			case FILE_GETDIRLIST: {
				String fileName = normalizePath(uri);
				JSONArray jsonResult = new JSONArray(); 
				
				// A denied path answers an empty list, "[]", rather than an error.
				if (!hasFilePermission(fileName, ownerID)) {
					long ident = Binder.clearCallingIdentity();
            		MatrixCursor cursor = new MatrixCursor(new String[] { "return" });
    	            cursor.addRow(new String[] { jsonResult.toString() });
					res = cursor;
					Binder.restoreCallingIdentity(ident);
					break;
				}
				
				long ident = Binder.clearCallingIdentity();
				MatrixCursor cursor = new MatrixCursor(new String[] { "return" });
				
				// The names are put into the JSON array in the order listFiles returns them.
				String[] fileList = VirtualDisk.listFiles(getContext(), fileName);
				JSONArray fileListJson = new JSONArray();
				for (String file : fileList) {
					fileListJson.put(file );
				}

	            cursor.addRow(new String[] { fileListJson.toString() });
				
				Binder.restoreCallingIdentity(ident);							            		
				res = cursor;
				break;
			}
			case FILE_GETTYPE: {

				String fileName = normalizePath(uri);
				
				if (!hasFilePermission(fileName, ownerID)) {

					long ident = Binder.clearCallingIdentity();
					MatrixCursor cursor = new MatrixCursor(new String[] { "return" });
		            // A denied path reports 3, the same value as an unknown type.
		            cursor.addRow(new String[] { String.valueOf( 3 ) });
		            
	            	res = cursor;
					Binder.restoreCallingIdentity(ident);
					
					break;

				}
							
				try {

					long ident = Binder.clearCallingIdentity();
					
					MatrixCursor cursor = new MatrixCursor(new String[] { "return" });

					// known types are 0, 1 and 2; anything else is reported as 3
					String type = String.valueOf( 3 );
					
					int jsonResultType = VirtualDisk.getFileType(getContext(), fileName );
					// A result outside 0 to 2 keeps the default of 3.
					switch(jsonResultType) {
						case 0:
							type = String.valueOf( 0 );
						break;
						case 1:
							type = String.valueOf( 1 );
							break;
						case 2:
							type = String.valueOf( 2 );
							break;
					}
					
					Binder.restoreCallingIdentity(ident);
							    		            
		            cursor.addRow(new String[] { type });
					
					res = cursor;
					break;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// on failure the length of the file is reported instead
			}
			case FILE_GETLENGTH: {

				String fileName = normalizePath(uri);
				
				if (!hasFilePermission(fileName, ownerID)) {
					
    				long ident = Binder.clearCallingIdentity();
					MatrixCursor cursor = new MatrixCursor(new String[] { "return" });
		            // A denied path reports length 0.
		            cursor.addRow(new String[] { String.valueOf( 0 ) });
		            
	            	res = cursor;
					Binder.restoreCallingIdentity(ident);
					
					break;
				}
				
				// Uses the raw URI path, not the normalized one; when no stored file exists the
				// length stays 0.
				String localFilePath = getLocalFilePath(uri);
				
				long len = 0;

				if(null != localFilePath) {
					File localFile = new File(localFilePath);
					// The stored length is the size of the encrypted data, and it stays the answer
					// when there is no key or decryption fails.
					len = localFile.length();

					String appSignStr = "";
					try {
						if(null == packageManager) {
							packageManager = getContext().getPackageManager();
						}
						String appPackage = packageManager.getPackagesForUid(Binder.getCallingUid())[0];
						PackageInfo appPackageInfo = packageManager.getPackageInfo(appPackage, PackageManager.GET_SIGNATURES);
						appSignStr = appPackageInfo.signatures[0].toCharsString();
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// With PKCS5 padding and a 16-byte block, a 100-byte plain file is stored as
					// 112 bytes; plainLength decrypts the whole file and returns 100, so the cost
					// grows with the file size.
					String dbKey = getDbKey(getContext(), appSignStr);
					if (!TextUtils.isEmpty(dbKey)) {
						try {
							len = plainLength(localFilePath, dbKey);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				long ident = Binder.clearCallingIdentity();
				MatrixCursor cursor = new MatrixCursor(new String[] { "return" });
	            cursor.addRow(new String[] { String.valueOf( len ) });
	            
            	res = cursor;

				Binder.restoreCallingIdentity(ident);
				
				break;
				
			}
			case FILE_DELETE: {
				EtpLog.info("EtpProviderAgent", "FILE_DELETE");
				String fileName = normalizePath(uri);
				
				// the root folders cannot be deleted
				if (!hasFilePermission(fileName, ownerID) || isRootPath(fileName)) {
					long ident = Binder.clearCallingIdentity();
					MatrixCursor cursor = new MatrixCursor(new String[] { "return" });
					cursor.addRow(new String[] { String.valueOf(false) });

					res = cursor;
					Binder.restoreCallingIdentity(ident);
					break;
				}
				
				long ident = Binder.clearCallingIdentity();
				MatrixCursor cursor = new MatrixCursor(new String[] { "return" });

				// Record types: 1 is a file with stored data, 2 is a folder.
				FileRecord fileRecord = VirtualDisk.resolveRecord(getContext(), fileName);
				
				switch (fileRecord.type) {
					case 1:
						// a file: remove the stored data, then its record below
						EtpLog.info("EtpProviderAgent", "ObjectType.FILE");
						String realFilePath = fileRecord.realPath;
						File realFile = new File(realFilePath);
						// The result of delete is not checked, so the record below is removed even
						// when the stored file remains.
						realFile.delete();
					case 2:
						EtpLog.info("EtpProviderAgent", "FOLDER " + fileName);
						VirtualDisk.deleteFile(getContext(), fileName);
						cursor.addRow(new String[] { String.valueOf(true) });
					break;
					default:
						// Any other type, such as a path with no record, answers "false" and
						// removes nothing.
						cursor.addRow(new String[] { String.valueOf(false) });
					break;
				}

				res = cursor;

				Binder.restoreCallingIdentity(ident);
								
				break;
				
			}
			case GET_COMPONENT_BY_WIDGET_ID: {
				
				Log.d("EtpProviderAgent", "GET_COMPONENT_BY_WIDGET_ID:" + selection);
				
				// selection must be a decimal widget id; any other text makes parseInt throw
				// NumberFormatException.
				int widgetId = Integer.parseInt(selection);

				AppWidgetInfoManager widgetManager = AppWidgetInfoManager.getInstance( getContext() );
				
				// The launcher's static instance maps the widget id to an index into the filtered
				// provider list below.
				int position = Launcher.instance.getProviderPosition(widgetId);
				
				List<AppWidgetProviderInfo> providers = new ArrayList<AppWidgetProviderInfo>( widgetManager.filterProviders( new ArrayList<AppWidgetProviderInfo>() ) );
				// get throws IndexOutOfBoundsException when the position falls outside the
				// filtered list.
				AppWidgetProviderInfo providerInfo = providers.get( position );
				
				// Unlike the other commands, this answer uses the column "component".
				MatrixCursor cursor = new MatrixCursor(new String[] { "component" });
				
				cursor.addRow(new String[] { providerInfo.provider.flattenToString() });
								
				res = cursor;
				
				Log.d("EtpProviderAgent", "returned");
				
				break;
			}
			default:
				throw new IllegalStateException("no such method");
			}

		return res;
	}
    
    /**
     * Decrypts with the same settings openFile uses (hex key, zero IV, CBC with PKCS5 padding) and
     * counts the bytes that come out, 8192 at a time; the stream is closed in finally even when
     * reading throws.
     */
    private static long plainLength(String path, String dbKey) throws Exception {
    	Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
    	c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(StringUtil.fromHex(dbKey), "AES"), new IvParameterSpec(new byte[c.getBlockSize()]));
    	InputStream in = new CipherInputStream(new FileInputStream(path), c);
    	long n = 0;
    	byte[] buf = new byte[8192];
    	int r;
    	try {
    		while ((r = in.read(buf)) != -1) n += r;
    	} finally {
    		in.close();
    	}
    	return n;
    }

    /**
     * Matches only these exact strings, so callers pass a normalized path, which has no trailing
     * slash.
     */
    private static boolean isRootPath(String pathString){
    	return pathString.equals("/") || pathString.equals("/shared_files");
    }

	/**
	 * Looks first in the memory cache, then in the JSON object stored in SettingsStore, and
	 * otherwise makes a new key of 32 random bytes, 64 hex characters, and saves it in both
	 * places. The class lock keeps two first calls with the same signature from each making a
	 * different key.
	 */
	private static synchronized String getDbKey(Context context, String appSignatureStr) {

		String cachedDbKey = (String) dbKeyCache.get(appSignatureStr);
		String appDbKeyHex = null;

		if (cachedDbKey != null) {
			EtpLog.info("EtpProviderAgent", "cachedDbKey found");
			return cachedDbKey;
		} else {
			// The settings store is read and written as this process rather than as the caller.
			long ident = Binder.clearCallingIdentity();
			
			String keysFileRaw = SettingsStore.getString(context, "com.ixrotix.app.launcher.third_party_db_key", null);
			JSONObject keyCache = new JSONObject();
			if (keysFileRaw != null) {
				try {
					// Stored text that cannot be parsed leaves an empty object, so the signature
					// is treated as new.
					keyCache = new JSONObject(keysFileRaw);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (keyCache.has(appSignatureStr)) {
				try {
					appDbKeyHex = keyCache.getString(appSignatureStr);
					dbKeyCache.put(appSignatureStr, appDbKeyHex);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				appDbKeyHex = StringUtil.toHex(generateRandomKeyBytes());
			    try {
			    	dbKeyCache.put(appSignatureStr, appDbKeyHex);
			    	keyCache.put(appSignatureStr, appDbKeyHex);
			    	// The whole object is written back, with every signature's key, under the
			    	// KEY_STORE scope.
			    	SettingsStore.put(context, SettingsScope.KEY_STORE, "com.ixrotix.app.launcher.third_party_db_key", keyCache.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			Binder.restoreCallingIdentity(ident);
			EtpLog.info("EtpProviderAgent", "cachedDbKey loaded");

			return appDbKeyHex;
		}
	}

	/**
	 * Five random bytes give a 10-character hex name, which openFile joins to encryptedDirPath.
	 */
	static private String generateRandomFileName() {
		SecureRandom sr = new SecureRandom();
		byte randBytes[] = new byte[5];
		sr.nextBytes(randBytes);

		return StringUtil.toHex(randBytes);
	}

	static private byte[] generateRandomKeyBytes() {
		SecureRandom sr = new SecureRandom();
		byte randBytes[] = new byte[32];
		sr.nextBytes(randBytes);

		return randBytes;

	}    

    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletion, typing, insertion and updates are not served here: these overrides return 0 or
        // null.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Maps a virtual path to the path of its stored file, or null when there is none; the lookup
     * runs as this process.
     */
    private String getLocalFilePath(Uri uri) {
		long ident = Binder.clearCallingIdentity();
		
		String fileName = VirtualDisk.getRealPath(getContext(), uri.getPath());
		
		Binder.restoreCallingIdentity(ident);
		
    	return fileName;
    }
    
    
    /**
     * Collapses each run of slashes into one and drops a trailing slash unless the path is just
     * "/". Example: "//a///b/" becomes "/a/b", and "///" becomes "/". When nothing is removed, the
     * original string is returned.
     */
    private String normalizePath(Uri uri) {
    	String result = uri.getPath();
    	
    	char[] resultChars = result.toCharArray();
    	
    	int length = resultChars.length;
    	boolean lastSlash = false;

    	int newIndex = 0;
    	
    	for (int i=0; i<length; i++) {
    		if (resultChars[i] == '/') {
    			if (!lastSlash) {
    				lastSlash = true;
    				resultChars[newIndex++] = '/';
    			}
    		} else {
				lastSlash = false;
    			resultChars[newIndex++] = resultChars[i];
    		}
    	}

    	// newIndex > 1 keeps the single slash of the root path.
    	if (lastSlash && newIndex > 1) newIndex--;
    	
    	String normalized =  (newIndex == length) ? result : new String(resultChars, 0, newIndex);
    	 
    	return normalized;
    }
    
    
    /**
     * Allows the root, any path starting with "/shared_files", and the owner's own folder with its
     * children. Example: with owner "u1", "/u1" and "/u1/x" pass, while "/u10" fails both owner
     * tests.
     */
    private boolean hasFilePermission(String fileName, String ownerID) {

    	EtpLog.info("EtpProviderAgent", "hasFilePermission: " + fileName);

    	return fileName != null &&
    			(fileName.equals("/") ||  // root
    			fileName.startsWith("/shared_files") ||  // shared files
    			(fileName.equals("/" + ownerID)) ||  // specData for the app
    			(fileName.startsWith("/" + ownerID + "/")));  // child of specData for the app
    }
    
    
    

	/**
	 * On SDK versions above 8 the base class handles the call. On older versions a read decrypts
	 * the whole file into memory, copies it into a MemoryFile and wraps that in a descriptor
	 * through methods reached by reflection, while a write goes to the base class.
	 */
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        AssetFileDescriptor leaf = null;

        if (Build.VERSION.SDK_INT > 8) {
        	leaf = super.openAssetFile(uri, mode);
        } else {
        	String appPackage = null;
        	String fileName = normalizePath(uri);

        	if ( isRootPath(fileName) ) {
				return null;
			}

        	if (!hasFilePermission(fileName, EtpPermission.getOwnerId( getContext() ))) {
        		return null;
        	}
        	
        	int userId = Binder.getCallingUid();
        	
			if(null == packageManager) {
				packageManager = getContext().getPackageManager();
			}
			
			String appSignStr = "";
			try {
				appPackage = packageManager.getPackagesForUid(userId)[0];
				PackageInfo appPackageInfo = packageManager.getPackageInfo(appPackage, PackageManager.GET_SIGNATURES);
				Signature appSignature = appPackageInfo.signatures[0];
				appSignStr = appSignature.toCharsString();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

        	// The key is looked up before the mode is checked, although only the read path below
        	// uses it.
        	String dbKey = getDbKey(getContext(), appSignStr);
			
        	if (mode.contains("w")) {
	            leaf = super.openAssetFile(uri, mode);	
	            
	            return leaf;
	        }

        	String localFilePath = getLocalFilePath(uri);

			if(null == localFilePath) {
				return null;
			}

        	try {
				InputStream fileStream = new FileInputStream(localFilePath);
				
				ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
				OutputStream resStream = byteOutputStream;

				// An empty key, or a cipher that fails to set up, leaves resStream as the plain
				// byte stream, so the bytes are copied unchanged.
				if (!TextUtils.isEmpty(dbKey)) {
					try {
						SecretKeySpec oldSecretKeySpec = new SecretKeySpec(StringUtil
								.fromHex(dbKey),
								"AES");

						Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

						// Uses the same zero IV as openFile, so data written there can be
						// decrypted here.
						byte[] ivBytes = new byte[c.getBlockSize()];
						for (int i = 0; i < ivBytes.length; i++) {
							ivBytes[i] = 0;
						}
						IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

						c.init(Cipher.DECRYPT_MODE, oldSecretKeySpec, ivSpec);
						resStream = new CipherOutputStream(byteOutputStream, c);

					} catch (Exception e1) {
						;
					}
				}

				StreamUtils.copy(fileStream, resStream);
				
				try {
					resStream.flush();
					// Closing the cipher stream writes the last block and strips the padding; this
					// has to happen before toByteArray, or the tail of the data would be lost.
					resStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					byteOutputStream.flush();
					byteOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				byte[] streamBytes = byteOutputStream.toByteArray();
				
				// The memory file is sized to exactly the decrypted bytes.
				MemoryFile memFile = new MemoryFile(null, streamBytes.length);
				memFile.writeBytes(streamBytes, 0, 0, streamBytes.length);
				
				Method deactivate = MemoryFile.class.getMethod( "deactivate" );
				deactivate.invoke( memFile );
				
				Method fromMemoryFile = AssetFileDescriptor.class.getMethod("fromMemoryFile", MemoryFile.class);
				Object obj = fromMemoryFile.invoke( AssetFileDescriptor.class, memFile );
				
				leaf = (AssetFileDescriptor) obj;
			} catch (Exception e) {
				e.printStackTrace();
				leaf = null;
			}
        }

        return leaf;
	}
	
	
	/**
	 * In write mode the caller gets pipe[1], and MimeReaderThread receives the pipe, the possibly
	 * encrypting stream and the raw file stream. In read mode the file is opened, decrypted when
	 * there is a key, its first byte is sent at once, and MimeWriterThread gets the rest while the
	 * caller gets pipe[0].
	 */
	@Override
    public ParcelFileDescriptor openFile( Uri fileUri, String mode ) throws FileNotFoundException {
		
		String fileName = normalizePath(fileUri);
		
		if( isRootPath(fileName) ) {
            return null;
        }

		String ownerID = EtpPermission.getOwnerId( getContext() );
		if (!hasFilePermission(fileName, ownerID)) {
			return null;
		}

    	String appPackage = null;
				
    	int userId = Binder.getCallingUid();
    	
		if(null == packageManager) {
			packageManager = getContext().getPackageManager();
		}
		
		String appSignStr = "";
		try {
			appPackage = packageManager.getPackagesForUid(userId)[0];
			PackageInfo appPackageInfo = packageManager.getPackageInfo(appPackage, PackageManager.GET_SIGNATURES);
			Signature appSignature = appPackageInfo.signatures[0];
			appSignStr = appSignature.toCharsString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Both modes use the key chosen by the caller's signature, so a file can be read back only
		// with the key it was written with.
		String dbKey = getDbKey(getContext(), appSignStr);		
		
		if (mode.contains("w")) {
			String localFilePath = getLocalFilePath(fileUri);
			if(null == localFilePath) {
				// A new file gets a random name in the encrypted directory and is registered as
				// type 1 before it is opened.
				localFilePath = generateRandomFileName();
				localFilePath = encryptedDirPath + localFilePath;
				
				String localName = normalizePath(fileUri);

				// register the new file (type 1) under its virtual path
				long ident = Binder.clearCallingIdentity();
				VirtualDisk.addFile(getContext(), localName, localFilePath, 1);
				Binder.restoreCallingIdentity(ident);
			}

			try {
				
				ParcelFileDescriptor[] pipe = EtpParcelFileDescriptor.createPipe();

				// FileOutputStream truncates an existing file, so a write replaces the whole
				// content.
				FileOutputStream fileOutputStream = new FileOutputStream(localFilePath);
				
				OutputStream resStream = fileOutputStream;

				// With no key, or a cipher that fails to set up, the bytes are stored unencrypted.
				if (!TextUtils.isEmpty(dbKey)) {
					try {
						SecretKeySpec oldSecretKeySpec = new SecretKeySpec(StringUtil
								.fromHex(dbKey),
								"AES");

						Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

						byte[] ivBytes = new byte[c.getBlockSize()];
						for (int i = 0; i < ivBytes.length; i++) {
							ivBytes[i] = 0;
						}
						IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

						c.init(Cipher.ENCRYPT_MODE, oldSecretKeySpec, ivSpec);
						resStream = new CipherOutputStream(fileOutputStream, c);

					} catch (Exception e1) {
						;
					}
				}
				

				new MimeReaderThread(this, pipe, resStream, fileOutputStream).start();
				return pipe[1];
			} catch (IOException e) {
				// An IOException becomes FileNotFoundException, the only checked exception
				// openFile may throw.
				throw new FileNotFoundException("failure making pipe"); 
			}

		} else {
			// get a local file path and open this file
			String localFilePath = getLocalFilePath(fileUri);
			if(null == localFilePath) {
				return null;
			}
			
			try {
				ParcelFileDescriptor[] pipe = EtpParcelFileDescriptor.createPipe();
				
				
				InputStream fileInputStream = new FileInputStream(localFilePath);
				
				ParcelFileDescriptor.AutoCloseOutputStream autoCloseOut = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]);
				// Reading one byte first shows at once whether the file has any content before a
				// thread is started.
				byte[] inputBytes=new byte[1];
				
				InputStream resStream = fileInputStream;

				if (!TextUtils.isEmpty(dbKey)) {
					try {
						SecretKeySpec oldSecretKeySpec = new SecretKeySpec(StringUtil
								.fromHex(dbKey),
								"AES");

						Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

						byte[] ivBytes = new byte[c.getBlockSize()];
						for (int i = 0; i < ivBytes.length; i++) {
							ivBytes[i] = 0;
						}
						IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

						c.init(Cipher.DECRYPT_MODE, oldSecretKeySpec, ivSpec);
						resStream = new CipherInputStream(fileInputStream, c);

					} catch (Exception e1) {
						;
					}
				}
				
				int readResult = resStream.read(inputBytes);
				if(readResult != -1) {
					autoCloseOut.write(inputBytes,0,readResult);
					autoCloseOut.flush();
					
					new MimeWriterThread(this, resStream, autoCloseOut, pipe).start();
				} else {
					EtpLog.debug("EtpProviderAgent", "Cannot read file");
					autoCloseOut.close();
					resStream.close();
				}
				
	            return pipe[0];
				
			} catch (IOException e) {
				throw new FileNotFoundException("failure making pipe"); 
			}
		}
		
	}
	
}
