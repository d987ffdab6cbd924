/*
 * Clickable text span that logs a click event and then opens LicenseAlertActivity on the
 * terms-of-service page, titled with the localized terms-of-service string.
 */
package com.ixrotix.app.core.activation;

import android.text.style.ClickableSpan;
import android.view.View;

import com.ixrotix.app.core.Strings;

class TermsClickSpan extends ClickableSpan {
    final CreateAccount account;

    TermsClickSpan(CreateAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View view) {
        this.account.lifecycleHelper.logEvent("CreateAcccount", "mTermsClickSpan");
        String str = this.account.getString(Strings.termsOfServiceTitle);
        LicenseAlertActivity.launch(this.account, "http://www.company.example/legal/tos.html", str);
    }
}
