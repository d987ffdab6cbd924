/*
 * Decides how to open an attachment and reports the outcome through the FileViewerHandler kept in
 * the static handler field, which every entry point overwrites first. openFile reads the
 * attachment viewer policy, a JSON array of extension/package pairs, through loadAttachmentViewers
 * and findDesignatedViewers. If packages are designated for the file's extension, it tries them in
 * policy order through tryOpenWithViewer. Otherwise it falls back to built-in handling of vCard,
 * ICS, image, audio and HTML files. Outcomes are posted as message codes 0 to 3, and
 * showErrorDialog turns a received message into an alert.
 */
package ixrotix.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.ixrotix.EtpStrings;

import ixrotix.data.PolicyStore;
import ixrotix.util.MimeTypeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileViewer
{
	/**
	 * Gates verbose logging here and in FileViewerHandler; the Log.i calls and failure logs run
	 * regardless.
	 */
	static final Boolean DEBUG = false;

    public String extension;
    public String packageName;
     
    /**
     * Shared by every caller, since openFile and openFileBytes replace it and FileViewerHandler
     * posts every message here, so whichever handler was set last receives all results.
     */
    public static FileViewerHandler handler;
     
    public FileViewer(String ext, String pkg) {
    	extension = ext;
    	packageName = pkg;
    }

    // load designated file viewers from the email attachment viewer policy
    private static ArrayList loadAttachmentViewers(Context context) {
    	 
    	 ArrayList ret = new ArrayList();
    	 
        // A missing policy falls back to "[]", which gives an empty list.
        String fileViewerPkgs =
        	PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.email.policy.attachment_viewer", "[]");
    	
        if(DEBUG)
        	Log.d("EtpFileViewer", "EtpPolicyKey.EMAIL_ATTACHMENT_VIEWER=" + fileViewerPkgs);
    	
    	// the policy value is a JSON array of {"extension": ..., "packageName": ...} objects
    	try {
			JSONArray arrayPkg = new JSONArray(fileViewerPkgs);
			
			for(int i = 0; i < arrayPkg.length(); i++) {
				JSONObject obj = arrayPkg.getJSONObject(i);
				String ext = obj.getString("extension");
				String pkg = obj.getString("packageName");
				FileViewer fv = new FileViewer(ext, pkg);
				ret.add(fv);
			}
		} catch (JSONException e) {
			// On malformed JSON, or an object lacking either key, the viewers parsed before the
			// bad entry are kept; a bad third object leaves the first two.
			e.printStackTrace();
		}
    	
    	return ret;
     }
    
    private static ArrayList findDesignatedViewers(Context context, String extension) {
    	Log.i("EtpFileViewer", "get all designated file viewers by extension \"" + extension + "\"");
    	
        ArrayList ret = new ArrayList(); 
        
        // No extension means no designated viewer, and the policy is not read at all.
        if(extension == null || extension.equals(""))
        	return ret;
        
        ArrayList fileViewers = loadAttachmentViewers(context);
        
        for(Object o : fileViewers) {
        	FileViewer fv = (FileViewer)o;
        	
        	if(DEBUG)
        		Log.d("EtpFileViewer", "designated file viewer check: " + fv.packageName);
        	
        	// Case-insensitive, so a policy entry "PDF" matches extension "pdf"; matches are
        	// returned in policy order with duplicates kept.
        	if(fv.extension.equalsIgnoreCase(extension)) {
        		Log.i("EtpFileViewer", "designated file viewer found: " + fv.packageName);
        		ret.add(fv.packageName);
        	}
        }
        
        return ret;
    }
    
    // Returns a human-readable error corresponding to the message tag.
	// MessageTag -> Localized Error. Generic error for any other tag
    static String getErrorMessage(Context ctx, int msgTag)
	{	
		String errMsg;
		// Codes follow FileViewerHandler: 1 is viewer not found, 2 is extension not allowed, and 3
		// or any other value gets the generic cannot-open text.
		switch(msgTag) {
		case 1:
			errMsg = ctx.getString(EtpStrings.viewerNotFound);
			break;
		case 2:
			errMsg = ctx.getString(EtpStrings.extensionNotAllowed);
			break;
		default:
			errMsg = ctx.getString(EtpStrings.cannotOpenFile);
			break;
		}
		
		return errMsg;
	}
	
    // get extension name from file path
    public static String getExtension(String filepath)
	{
    	String ret = "";
		
		if(filepath == null || filepath.equals(""))
			return ret;
		
		// Uses the last dot, so "report.v2.PDF" yields "pdf"; a name without a dot, or one ending
		// in a dot, yields "".
		int pos = filepath.lastIndexOf('.');
		
		if(pos != -1)
			ret = filepath.substring(pos + 1).toLowerCase();
		
		return ret;
	}
	
    // check if it is an *.ics file
    public static boolean isIcsFile(String fileName) {
		boolean ret = false;
		
		final String[] ICS_EXTENSIONS = {
			".ics"
		};        			
		
		// fileName must not be null; the suffix keeps its dot and is compared ignoring case, so
		// "Invite.ICS" matches but a bare "ics" does not.
		int pos = fileName.lastIndexOf('.');
		if(pos != -1) {
			String ext = fileName.substring(pos);
			for(String e : ICS_EXTENSIONS) {
				if(ext.equalsIgnoreCase(e)) {
					ret = true;
					break;
				}
			}
		}
		
		return ret;
	}
     
    // check if it is an vCard file
	public static boolean isVCardFile(String fileName) {
		boolean ret = false;
		
		// Same rule as isIcsFile, for the single ".vcf" suffix.
		int pos = fileName.lastIndexOf('.');
		if(pos != -1) {
			String ext = fileName.substring(pos);
			if(ext.equalsIgnoreCase(".vcf"))
				ret = true;
		}
		
		return ret;
	}
	
	// check if it is an audio file
	public static boolean isAudioFile(String fileName) {
		boolean ret = false;
		
		final String[] WAV_EXTENSIONS = {
			".wav"
		};        			
		
		// Only ".wav", in any letter case, counts as audio.
		int pos = fileName.lastIndexOf('.');
		if(pos != -1) {
			String ext = fileName.substring(pos);
			for(String e : WAV_EXTENSIONS) {
				if(ext.equalsIgnoreCase(e)) { 
					ret = true;
					break;
				}
			}
		}
		
		return ret;
	}
	
	// Retrieve the bytes and open the EtpFileViewer
	public static void openFileBytes(Context ctx, byte[] bytes, FileViewerHandler fileViewerHandler) 
	{
		// Hands the raw bytes to an IcsParseTask with no viewer lookup; only an
		// ActivityNotFoundException from creating or starting it is reported here, as code 3.
		FileViewer.handler = fileViewerHandler;
		try {
			IcsParseTask t = new IcsParseTask(ctx, bytes);
			t.start();
		} catch(android.content.ActivityNotFoundException e) {
			handler.sendCannotOpen(ctx);
		}
	}

	// openFile opens the given file and reports the result to the given FileViewerHandler.
	// If unable to, it sends a message to the Handler indicating the next step.
	public static void openFile(Context ctx, ViewableFile file, FileViewerHandler fileViewerHandler) 
	{		
		FileViewer.handler = fileViewerHandler;
		
		if(DEBUG) {
			Log.d("EtpFileViewer", "open file: \"" + file.name + "\"");
			Log.d("EtpFileViewer", "Extension: \"" + file.extension + "\"");
			Log.d("EtpFileViewer", "URI:       \"" + file.uri.toString() + "\"");
			Log.d("EtpFileViewer", "MIME type: \"" + file.mimeType + "\"");
		}
		
		Intent intent = new Intent();
		// This one intent is reused by each designated viewer attempt and by the built-in
		// branches, each of which changes it further.
		intent.setDataAndType(file.uri, file.mimeType);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		// Must match what tryOpenWithViewer returns, which gives 3 for any exception.
		final int VIEWER_STATUS_FOUND = 0;
		final int VIEWER_STATUS_NOT_FOUND = 1;
		final int VIEWER_STATUS_ERROR = 3;
		
		ArrayList fileViewers = findDesignatedViewers(ctx, file.extension);
		
		Log.i("EtpFileViewer", "total " + fileViewers.size() + " designated viewer(s) found");

		// Once the policy names viewers for this extension, the built-in handling below is skipped
		// even if every designated viewer fails.
		if(fileViewers.size() != 0) {

			ArrayList viewerNotFoundApps = new ArrayList();
			
			for(Object o : fileViewers) {
				String viewerPkgName = (String)o;
				
		    	int viewerStatus = tryOpenWithViewer(ctx, file.name, viewerPkgName, intent);
		    	using: switch(viewerStatus) {
		    	case VIEWER_STATUS_FOUND:
		    		// Intent is distributed
		    		handler.sendCanOpen();
					return; // we have distributed the intent, no need to do anything locally
		    		
		    	case VIEWER_STATUS_NOT_FOUND:
		    		viewerNotFoundApps.add(viewerPkgName);
		    		break using;
		    		
		    	case VIEWER_STATUS_ERROR:
		    		// try the next designated viewer
		    		continue;
		    	}
			}
			
			// Every designated viewer failed with an error and none was merely missing, so code 3
			// is reported.
			if(viewerNotFoundApps.size() == 0) {
        		handler.sendCannotOpen(ctx);
        		return;
			}
			
			// we just ask user to install the FIRST designated file viewer.
			if(viewerNotFoundApps.size() > 0) {
				// Designated viewers A (error), B and C (both missing) lead to a prompt for B
				// only.
				handler.sendViewerNotFound(ctx, (String)viewerNotFoundApps.get(0));
			}
			
			return;
		}
		else {
			if (DEBUG)
				Log.v("EtpFileViewer", "handle special cases");
		}

		// Otherwise, check if this is a type that we will handle specially: Images, Calendar, Vcards,
		// Html, or Audio.
		try {

			// Checks run in this order and the first match wins; a .vcf file goes to the ixrotix
			// VIEW action with no fixed component.
			if (isVCardFile(file.name)) 
			{
				Log.d("EtpFileViewer", "is vCard file");
				intent.setAction("ixrotix.intent.action.VIEW");
       			ctx.startActivity(intent);
       			handler.sendCanOpen();
       			return;
			}
			
			if (isIcsFile(file.name)) 
			{
				Log.d("EtpFileViewer", "is *.ics file");
				// The ICS path returns without sending any message from here.
				IcsParseTask t = new IcsParseTask(ctx, file.uri);
				t.start();
				return;
			}
			
			// Added only for the component-targeted viewers below, not for the vCard or ICS paths.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if(MimeTypeUtil.isImageMimeType(file.mimeType)) 
			{
				Log.d("EtpFileViewer", "is image file");	
       			intent.setClassName(ctx.getPackageName(), "com.ixrotix.app.imageviewer.ImageViewerActivity");
       			ctx.startActivity(intent);
       			handler.sendCanOpen();
       			return;
			}
			
			if (isAudioFile(file.name))
			{
				Log.d("EtpFileViewer", "is audio file");
				intent.putExtra("FileSize", file.size);
				intent.setClassName(ctx.getPackageName(), "com.ixrotix.app.mediaplayer.MediaPlayerActivity");
       			ctx.startActivity(intent);
       			handler.sendCanOpen();
       			return;
			}

			// Image and HTML detection use the MIME type, while vCard, ICS and audio go by the
			// file name.
			if(MimeTypeUtil.isHtmlMimeType(file.mimeType)) 
			{
				Log.d("EtpFileViewer", "is html/htm file");
				intent.setClassName(ctx.getPackageName(), "com.ixrotix.app.htmlviewer.HtmlViewerActivity");
       			ctx.startActivity(intent);
       			handler.sendCanOpen();
       			return;
       		}

       	}
		catch(ActivityNotFoundException e) 
		{
		    handler.sendCannotOpen(ctx);
       		return;
       	}

		// No designated viewer and no built-in type matched, so code 2 is reported.
		handler.sendExtensionNotAllowed(ctx);
	}
	
	private static int tryOpenWithViewer(Context ctx, String fileName, String viewerPkgName, Intent intent)
	{
		/* try to open the file viewer */
		try
		{
			final int VIEWER_STATUS_FOUND = 0;
			final int VIEWER_STATUS_NOT_FOUND = 1;
			
			// A copy renamed with the "ixrotix." prefix is preferred over the package itself.
			String patchedAppPkgName = "ixrotix." + viewerPkgName;
			// Viewer "org.sample.pdf" is first looked up as "ixrotix.org.sample.pdf"; if that
			// exists it is launched through its loader and the plain package is not checked.
			int status = VIEWER_STATUS_FOUND;
			
			/* it is a protected application */
			if(isPackageInstalled(ctx, patchedAppPkgName)) {
				
				if(DEBUG)
					Log.d("EtpFileViewer", "patched apk with changed package name is found");
				intent.setAction(Intent.ACTION_VIEW);
				intent.setPackage(patchedAppPkgName);
				
				ctx.startActivity(wrapIntentForLoader(patchedAppPkgName, intent));
			}
			/* it is NOT a protected application */
			else if(isPackageInstalled(ctx, viewerPkgName)) {
				
				if(DEBUG)
					Log.d("EtpFileViewer", "unpatched apk is found");
				
				// A SecurityException from the direct launch retries the same package through its
				// loader; an exception from that retry, or any other, reaches the outer catch and
				// yields 3.
				try {
					intent.setAction(Intent.ACTION_VIEW);
					intent.setPackage(viewerPkgName);
	         		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent);
				} catch(SecurityException e) {
					// the viewer is a patched apk that kept its original package name;
					// launch it through its loader instead
					if(DEBUG)
						Log.d("EtpFileViewer", "patched apk with original package name is found");
					
					intent.setAction(Intent.ACTION_VIEW);
					intent.setPackage(viewerPkgName);
					ctx.startActivity(wrapIntentForLoader(viewerPkgName, intent));
				}
			}
			else {
				/* viewer not installed */
	    		status = VIEWER_STATUS_NOT_FOUND;
			}
			
			return status;
		}
		
		catch(Exception e) 
		{	
			Log.d("EtpFileViewer", "unknown error");
			e.printStackTrace();
			
			// Matches VIEWER_STATUS_ERROR in openFile.
			return 3;
		}
	}
     
     // wrap the intent so that the target package's AppsLoader activity
     // starts the target application with the intent carried in "realIntent".
     private static Intent wrapIntentForLoader(String package_name, Intent intent) {
     	// Copies data, type and the read grant, targets the AppsLoader class inside the given
     	// package, and carries the original intent in the realIntent extra.
     	Intent loadAppIntent = new Intent();
		loadAppIntent.setDataAndType(intent.getData(), intent.getType());
		loadAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		loadAppIntent.setComponent(new ComponentName(package_name, "com.ixrotix.utils.AppsLoader"));
		loadAppIntent.putExtra("realIntent", intent);
		return loadAppIntent;
     }
     
    private static boolean isPackageInstalled(Context context, String packagename) {
		if(DEBUG)
			Log.d("EtpFileViewer", "search for package " + packagename);
		
		try {
			// Serves only as an existence test: NameNotFoundException means not installed.
			context.getPackageManager().getApplicationInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {			
			return false;
		}

		return true;
	}
	
	
	public static void showErrorDialog(android.app.Activity act, Message msg) {
		// Code 0 means the file opened, so no dialog is shown.
		int msgTag = msg.what;
		String errMsg = null;
		String packageName = null;
		
		// Strings come from the application context, while the builder is given the activity
		// itself to show the dialog.
		Context ctx = act.getApplicationContext();
		
		switch(msgTag) {
		case 0:
			return;
			
		case 1:
			Bundle d = msg.getData();
			// Only code 1 carries a package name, which selects the cancelable two-button dialog
			// below.
			packageName = d.getString("designatedFileViewerPkg");
			errMsg = d.getString("errorMessage");
			
			if(DEBUG)
				Log.d("EtpFileViewer", "ask user to download " + packageName);
			
			break;
			
		default:
			Bundle data = msg.getData();
			errMsg = data.getString("errorMessage");
			break;
		}
		
		final String pkgName = packageName;
		final android.app.Activity activity = act;
		
		AlertDialog.Builder alert = new AlertDialog.Builder(act);
		
		alert.setMessage(errMsg)
			.setPositiveButton(ctx.getString(EtpStrings.ok), new ConfirmListener(pkgName, activity));

		// Without a package the dialog can't be dismissed by back or an outside touch, only by OK.
		if(packageName != null)
		{
			alert.setCancelable(true)
				.setNegativeButton(ctx.getString(EtpStrings.cancel), new CancelClickListener());
		}
		else
			alert.setCancelable(false);
		
		AlertDialog dialog = alert.create();
		dialog.show();
	}
}
