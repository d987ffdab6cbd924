/*
 * Startup gate activity. On every resume it looks for a wipe error code left in a file on external
 * storage. If the code is one worth reporting, it shows a dialog first; otherwise it goes straight
 * to launchNextScreen. The dialog can close through its OK button, handled by
 * WipeErrorDismissListener, or through a plain cancel, and both end in onCancel, which calls
 * launchNextScreen. That method refuses to start, routes to EtpSplash when the stored license
 * version differs from the bundled one, or starts the launcher, and it finishes this activity in
 * every branch.
 */
package com.ixrotix.app.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.mdm.MDMPreferences;
import com.ixrotix.service.AppPreferences;

import ixrotix.util.LauncherIntents;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Entrance extends Activity implements DialogInterface.OnCancelListener {
	
	/**
	 * Package-visible so WipeErrorDismissListener logs under the same tag.
	 */
	static String logTag = "Entrance";
	
	/**
	 * Static, so once a matching license version has been seen it stays accepted for the rest of
	 * the process, even for new instances of this activity.
	 */
	private static boolean licenseVersionChecked = false;
	
	private boolean comingFromMdm;
	
	/**
	 * Filled by readMdmConfig as a side effect and read only to build the refusal message.
	 */
	private String clientAppName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so the wipe check and the routing after it repeat whenever the
		// activity comes back to the front.
		checkWipeErrorCode();
	}
	
	private void launchNextScreen() {
		Intent intent;
		comingFromMdm = getIntent().getBooleanExtra("com.ixrotix.mdm.is_coming_from_mdm", false);
		
		// refuse to start when activation is disabled, the call does not come from MDM and the app is not activated
		if (!readMdmConfig() && !comingFromMdm && !isAppAllowed()) {
			// readMdmConfig is evaluated first in the condition above, so clientAppName is fresh
			// here. For a client name "Mail" the toast reads title, colon, newline, "Mail",
			// newline, hint; with an empty name the colon and name line are left out.
			String msg = getResources().getString(AppStrings.NOT_ALLOWED_TITLE);
			if (clientAppName != null && clientAppName.length() > 0)
			{
				msg += ":\n";
				msg += clientAppName;
			}
			msg += "\n";
			msg += getResources().getString(AppStrings.NOT_ALLOWED_HINT);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// A false result sends the user through the splash and license screens, and the MDM flag
		// is passed on so it reaches LicenseAlertActivity.
		if (!isLicenseVersionCurrent()) {
			intent = new Intent();
			intent.setClass(this, EtpSplash.class);
			intent.putExtra("com.ixrotix.mdm.is_coming_from_mdm", comingFromMdm);
			startActivity(intent);
			finish();
		}
		else {
			LauncherIntents.startEtpLauncher(this, comingFromMdm);
			finish();
		}
	}

	private boolean isAppAllowed() {
		AppPreferences prefs = new AppPreferences(this);
		return prefs.isActivated();
	}

    /**
     * check the error code which indicates the wipe device error of previous wipe
     */
    private void checkWipeErrorCode() {
        // Stays -1 unless at least one line parses as an integer, so a missing or unreadable file
        // leads straight to launchNextScreen.
        int deviceWipeErrorCode = -1;

        String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixrotix/";
        String errorFilePath = storageDir + "wipe_device_error_code";

        String sdCardState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
            if (!new File(storageDir).exists()) {
                Log.d(logTag, "storageDir not exists, wipe device error code not found");
            } else {
                BufferedReader br = null;
                try {
                    Log.d(logTag, "read wipe device error code");
                    File errorFile = new File(errorFilePath);
                    br = new BufferedReader(new FileReader(errorFile));
                    String line;

                    // Each line overwrites the value, so the last parsable line wins: lines "12"
                    // then "34" give 34. A non-numeric line throws and ends the loop, keeping any
                    // earlier value.
                    while ((line=br.readLine()) != null) {
                        deviceWipeErrorCode = Integer.valueOf(line.trim());
                    }
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                } catch (FileNotFoundException fnfe) {
                    Log.d(logTag, "file not exists, wipe device error code not found");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.w(logTag, "sdcard not mounted! cannot read device wipe error code");
        }

        // The codes -1, 70 and 200 skip the dialog; any other value, for example 5, shows it.
        boolean showPreviousWipeDialog = (deviceWipeErrorCode != -1) && (deviceWipeErrorCode != 70) && (deviceWipeErrorCode != 200);
 
        Log.d(logTag, "showPreviousWipeDialog: " + deviceWipeErrorCode);

        if (showPreviousWipeDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The message resource is a format string that receives the integer code. Because this
            // activity is the cancel listener, the back key also leads to launchNextScreen, but it
            // leaves the file in place, so the dialog returns the next time this activity resumes.
            builder.setMessage(String.format(getResources().getString(com.ixrotix.app.core.AppStrings.WIPE_ERROR_MESSAGE), deviceWipeErrorCode))
                    .setCancelable(true)
                    .setOnCancelListener(this).setPositiveButton(com.ixrotix.app.core.AppStrings.OK_BUTTON, new WipeErrorDismissListener(this, storageDir));
            Dialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            launchNextScreen();
        }
    }

	private boolean isLicenseVersionCurrent() {
		if (! licenseVersionChecked) {
			SharedPreferences sp = getSharedPreferences("license", 1);
			// A saved version defaults to 0 when none is stored, so saved 0 against a bundled 3
			// returns false. The bundled string must parse as an integer or parseInt throws
			// NumberFormatException.
			int savedVersion = sp.getInt("license_version", 0);
			int currentVersion = Integer.parseInt(getString(AppStrings.LICENSE_VERSION));
			Log.i(logTag, "savedVersion: " + savedVersion); 
			Log.i(logTag, "currentVersion: " + currentVersion); 
			if (currentVersion == savedVersion) {
				licenseVersionChecked = true;
				return true;
			}
			else
				return false;
		}
		else {
			return true;
		}
	}

	private boolean readMdmConfig() {
		boolean activationEnable;
		// read the client app name and the activation flag from the MDM settings
		MDMPreferences mdmSettings = new MDMPreferences(this);
		// The defaults are an empty name and activation enabled, so without MDM values
		// launchNextScreen never refuses to start.
		clientAppName = mdmSettings.getString("com.ixrotix.mdm.client_app_name", "");
		activationEnable = mdmSettings.getBoolean("com.ixrotix.mdm.activation_enable", true);
		
		return activationEnable;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Reached from the back key and from the dialog.cancel() in WipeErrorDismissListener.
		launchNextScreen();
	}
	
}
