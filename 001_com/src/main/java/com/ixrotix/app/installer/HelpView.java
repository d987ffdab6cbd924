/*
 * Custom layout that inflates the help view into itself and wires up its email button. A tap
 * starts a send intent addressed to the support email string from resources, typed message/rfc822
 * so that mail apps are offered.
 */
package com.ixrotix.app.installer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;

public class HelpView extends RelativeLayout implements View.OnClickListener {
		
	TextView titleView;
	Button emailButton;
	Context context;
	String supportUrl = "http://support.vendor.example/entries/20228473-are-my-device-and-mail-service-supported";
	
    public HelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();       
    }
    
    private void initViews() {    	
    	this.context = getContext();
		// Casts the context to Activity, so this view must be inflated with an Activity context or
		// construction throws ClassCastException.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View helpRoot = inflater.inflate(LayoutIds.HELP_VIEW, this);
				
		titleView = (TextView) helpRoot.findViewById(ViewIds.HELP_TITLE);
		
		emailButton = (Button) helpRoot.findViewById(ViewIds.HELP_EMAIL_BUTTON);
		emailButton.setOnClickListener(this);		
    }
    
	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.HELP_EMAIL_BUTTON) {
			// startActivity throws ActivityNotFoundException when no installed app handles the
			// send intent.
			Intent i = new Intent(Intent.ACTION_SEND);			
			i.putExtra(Intent.EXTRA_EMAIL, new String[] {context.getString(AppStrings.SUPPORT_EMAIL)});  
			i.setType("message/rfc822");
			context.startActivity(i);
		}
	}

}
