package ixrotix.util;

import android.content.Context;

import com.ixrotix.app.core.Strings;

/**
 * The connection security choices of the IMAP, POP3 and SMTP forms, valued with the security
 * types that MailSettingsSync.applySecurityScheme reads (an odd type is SSL).
 */
public class SecurityOptions {
    public static SpinnerItem[] create(Context context) {
        return new SpinnerItem[] {
            new SpinnerItem(0, context.getString(Strings.securityNone)),
            new SpinnerItem(1, context.getString(Strings.securitySsl)),
            new SpinnerItem(2, context.getString(Strings.securityTls)),
            new SpinnerItem(9, context.getString(Strings.securitySslTrustAll)),
            new SpinnerItem(10, context.getString(Strings.securityTlsTrustAll))
        };
    }
}
