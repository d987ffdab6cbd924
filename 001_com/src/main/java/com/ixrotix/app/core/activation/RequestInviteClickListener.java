/*
 * Builds a SENDTO intent whose mailto address, subject and body all come from string resources,
 * and starts it from the CreateAccount screen reached through the result handler.
 */
package com.ixrotix.app.core.activation;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixrotix.app.core.Strings;

import ixrotix.util.EtpLog;

/**
 * Opens an email draft asking for an invite. The account name is appended to the body text.
 */
class RequestInviteClickListener implements DialogInterface.OnClickListener {
    final CreateAccountResultHandler handler;

    RequestInviteClickListener(CreateAccountResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EtpLog.verbose("CreateAccount", "request invite");
        Intent intent = new Intent("android.intent.action.SENDTO");
        // SENDTO with a mailto URI is resolved only by apps that handle e-mail addresses.
        intent.setData(Uri.parse("mailto:" + this.handler.account.getString(Strings.inviteRequestAddress)));
        intent.putExtra("android.intent.extra.SUBJECT", this.handler.account.getString(Strings.inviteRequestSubject));
        intent.putExtra("android.intent.extra.TEXT", this.handler.account.getString(Strings.inviteRequestBody) + this.handler.account.countryInfo.username);
        // With no e-mail app installed, startActivity throws ActivityNotFoundException; it is
        // logged and the click ends with no feedback to the user.
        try {
            this.handler.account.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            EtpLog.verbose("CreateAccount", "no email app to request invite");
        }
    }
}
