/*
 * Shows the agent service's account, connection and link status, plus this app's version. onCreate
 * starts and binds the agent service, and AboutServiceConnection fills in the live values once the
 * bind completes. One ConnectionStateReceiver is registered for four status broadcasts so the
 * labels follow later changes. onDestroy undoes both the registration and the binding. The view
 * fields are package-visible so the listener, connection and receiver classes in this package can
 * write to them.
 */
package com.ixrotix.service.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrotix.app.launcher.LayoutIds;
import com.ixrotix.app.launcher.StringIds;
import com.ixrotix.app.launcher.ViewIds;
import com.ixrotix.service.IEtpAgentService;

/**
 * The "About" activity: shows the agent's state and the build version.
 */
public class AboutActivity extends Activity {
	
	/**
	 * Set by AboutServiceConnection when the bind completes and cleared on disconnect. It is null
	 * before then, so users such as ConnectClickListener check it first.
	 */
	IEtpAgentService service = null;
	private TextView buildText = null;
	TextView accountLabel = null;
	TextView emailText = null;
	TextView connectionStatus = null;
	TextView linkStatus = null;
	private ConnectionStateReceiver connectionReceiver = null;
	
	/**
	 * Created with the field so the same instance is passed to bindService in onCreate and to
	 * unbindService in onDestroy.
	 */
	ServiceConnection serviceConnection = new AboutServiceConnection(this);

	private View.OnClickListener addAccountListener = new AddAccountClickListener(this);
	/**
	 * Built here but not attached to any view in onCreate.
	 */
	@SuppressWarnings("unused")
    private View.OnClickListener stopListener = new StopServiceClickListener(this);
	private View.OnClickListener connectListener = new ConnectClickListener(this);
	@SuppressWarnings("unused")
    private View.OnClickListener bindListener = new BindServiceClickListener(this);

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.about);

        //bind to the service
        Intent aboutScreenIntent = new Intent("com.ixrotix.service.IEtpAgentService").setPackage(ixrotix.ServiceNames.primaryName);
        // Starting the service before binding keeps it running on its own, so unbindService in
        // onDestroy does not by itself stop it.
        this.startService(aboutScreenIntent);
        bindService(aboutScreenIntent, serviceConnection, BIND_AUTO_CREATE);

        accountLabel = (TextView)findViewById(ViewIds.account_label);

        connectionStatus = (TextView)findViewById(ViewIds.connection_status);
        emailText = (TextView)findViewById(ViewIds.email_text);
        linkStatus = (TextView)findViewById(ViewIds.link_status);

        Button feedbackButton = (Button)findViewById(ViewIds.feedback_button);
        feedbackButton.setOnClickListener(new AboutActivityClickListener(this));
        
        // These defaults stay visible until AboutServiceConnection replaces them with live values.
        emailText.setText(StringIds.email_default);
        connectionStatus.setText(StringIds.connection_default);
        linkStatus.setText(StringIds.link_default);
        
        buildText = (TextView)findViewById(ViewIds.build_text);
		PackageManager pm = this.getPackageManager();
		PackageInfo pi;
		String version;
		try {
			// Reads the versionName from this app's own PackageInfo; a failed lookup shows
			// "unknown".
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "unknown";
		}
		buildText.setText("Build: " + version);

        // One receiver instance is registered four times, each with a single-action filter. The
        // single unregisterReceiver call in onDestroy removes all four registrations.
        connectionReceiver = new ConnectionStateReceiver(this);
		final IntentFilter connectionFilter = new IntentFilter("ixrotix.xmpp.connected");
		registerReceiver(connectionReceiver, connectionFilter);
		final IntentFilter disconnectionFilter = new IntentFilter("ixrotix.xmpp.disconnected");
		registerReceiver(connectionReceiver, disconnectionFilter);
		
		final IntentFilter linkEstablishedFilter = new IntentFilter("ixrotix.link.established");
		registerReceiver(connectionReceiver, linkEstablishedFilter);
		final IntentFilter linkBrokenFilter = new IntentFilter("ixrotix.link.broken");
		registerReceiver(connectionReceiver, linkBrokenFilter);
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectionReceiver);
        unbindService(serviceConnection);
    }

}
