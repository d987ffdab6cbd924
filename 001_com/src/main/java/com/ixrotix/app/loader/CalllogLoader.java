/*
 * Forwards the intent it was started with, copied with its data and extras, to CalllogLoaderImpl
 * in the package named by ServiceNames.primaryName, then finishes so it does not stay on the back
 * stack.
 */
package com.ixrotix.app.loader;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import ixrotix.ServiceNames;

public class CalllogLoader extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent;
		
		// Both branches forward the same way; the settingDefault branch only adds a log line and
		// puts the flag again on the copy.
		if(getIntent().getBooleanExtra("settingDefault", false))
		{
			Log.i("CalllogLoader", "settingDefault == true");
			intent = new Intent(getIntent());
			intent.setComponent(new ComponentName(ServiceNames.primaryName, "com.ixrotix.app.core.CalllogLoaderImpl"));
			intent.putExtra("settingDefault", true);
			startActivity(intent);
			finish();
		}
		else
		{
			intent = new Intent(getIntent());
			intent.setComponent(new ComponentName(ServiceNames.primaryName, "com.ixrotix.app.core.CalllogLoaderImpl"));
			startActivity(intent);
			finish();
		}
	}
}
