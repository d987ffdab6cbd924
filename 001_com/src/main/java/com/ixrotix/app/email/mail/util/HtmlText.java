package com.ixrotix.app.email.mail.util;

import android.text.TextUtils;

/** Plain text as HTML: escaped, with line breaks kept. */
public final class HtmlText {
    private HtmlText() {
    }

    public static String fromText(String text) {
        if (text == null) {
            return null;
        }
        return TextUtils.htmlEncode(text).replace("\r\n", "<br>").replace("\n", "<br>");
    }
}
