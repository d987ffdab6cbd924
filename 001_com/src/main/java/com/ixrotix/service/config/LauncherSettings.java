/*
 * Reads device provisioning values from SettingsStore under fixed launcher keys and derives
 * registration and activation state from them. Every getter falls back to the empty string, so a
 * missing value and an empty stored value look the same, and the boolean checks test only for
 * emptiness. The one setter writes the MDM host under the LAUNCHER scope, while the getters read
 * without naming a scope.
 */
package com.ixrotix.service.config;

import android.content.Context;
import android.content.SharedPreferences;

import ixrotix.app.SecureSharedPreferences;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

public class LauncherSettings {
	private SharedPreferences preferences;
	
	private Context context;
	
	public LauncherSettings(Context context) {
        preferences = new SecureSharedPreferences(context, "ota_settings", Context.MODE_PRIVATE);
        this.context = context;
	}
	
	public String getXmppHost() {
        String preActivationXmppHost = SettingsStore.getString(context,"com.ixrotix.app.launcher.etp_xmpp_host", "");
        return preActivationXmppHost;

	}

    public String getMdmHost() {
        String preActivationMdmHost = SettingsStore.getString(context,"com.ixrotix.app.launcher.etp_mdm_host", "");
        return preActivationMdmHost;
    }

    public String getXmppUser() {
        return SettingsStore.getString(context,"com.ixrotix.app.launcher.etp_xmpp_user", "");
    }

	public String getAccountEmail() {
		return SettingsStore.getString(context,"com.ixrotix.app.launcher.etp_account_email", "");
	}		

    public String getUuid() {
        return SettingsStore.getString(context,"com.ixrotix.app.launcher.etp_uuid", "");
    }			
	
	public String getPhoneImsi() {
		return SettingsStore.getString(context,"com.ixrotix.app.launcher.etp_phone_imsi", "");
	}
	
	public void setMdmHost(String mdmHost) {
        SettingsStore.put(context,SettingsScope.LAUNCHER, "com.ixrotix.app.launcher.etp_mdm_host", mdmHost);
	}
	
	public boolean isAccountTypeSet() {
		// Any non-empty account type counts; the value itself is not checked.
		return !SettingsStore.getString(context,"com.ixrotix.app.launcher.account_type", "").equals("");
    }
	
	/** Registered with the backend: the server has given this device a uuid. */
	public boolean isRegistered() {
		return !getUuid().equals("");
	}

	/**
	 * Pending means an IMSI has been recorded but no account type yet: an IMSI with account type
	 * "" gives true, and once an account type is stored this turns false whatever the IMSI.
	 */
	public boolean isPendingActivation() {
		return !getPhoneImsi().equals("") && !isAccountTypeSet();
	}
	
}
