/*
 * Clickable text span that logs a click event and then opens LicenseAlertActivity on the privacy
 * policy page, titled with the localized privacy-policy string.
 */
package com.ixrotix.app.core.activation;

import android.text.style.ClickableSpan;
import android.view.View;

import com.ixrotix.app.core.Strings;

class PolicyClickSpan extends ClickableSpan {
    final CreateAccount account;

    PolicyClickSpan(CreateAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View view) {
        this.account.lifecycleHelper.logEvent("CreateAcccount", "mPolicyClickSpan");
        String str = this.account.getString(Strings.privacyPolicyTitle);
        LicenseAlertActivity.launch(this.account, "http://www.company.example/legal/privacy.html", str);
    }
}
