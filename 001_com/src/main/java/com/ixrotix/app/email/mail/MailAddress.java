package com.ixrotix.app.email.mail;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import java.util.ArrayList;

/**
 * An e-mail address with its optional personal name. A list of addresses is stored (packed) as
 * an RFC 822 address list, so parse reads a packed list back.
 */
public class MailAddress {
    private final String address;
    private final String personal;

    public MailAddress(String address, String personal) {
        this.address = address;
        this.personal = TextUtils.isEmpty(personal) ? null : personal;
    }

    public String getAddress() {
        return address;
    }

    public String getPersonal() {
        return personal;
    }

    /** The addresses of an RFC 822 address list; entries without an address are left out. */
    public static MailAddress[] parse(String list) {
        ArrayList<MailAddress> found = new ArrayList<MailAddress>();
        if (list != null) {
            for (Rfc822Token token : Rfc822Tokenizer.tokenize(list)) {
                if (!TextUtils.isEmpty(token.getAddress())) {
                    found.add(new MailAddress(token.getAddress(), token.getName()));
                }
            }
        }
        return found.toArray(new MailAddress[found.size()]);
    }

    /** The addresses as one RFC 822 address list, or null for none. */
    public static String pack(MailAddress[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (MailAddress a : addresses) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(new Rfc822Token(a.personal, a.address, null).toString());
        }
        return sb.toString();
    }

    /** The personal name, else the address. */
    public String getDisplayName() {
        return personal != null ? personal : address;
    }

    public static MailAddress[] parseAll(String list) {
        return parse(list);
    }

    /** The first address of the list, or null. */
    public static MailAddress parseFirst(String list) {
        MailAddress[] all = parse(list);
        return all.length == 0 ? null : all[0];
    }

    /** The display names, comma separated, for showing; null for none. */
    public static String toFriendlyList(MailAddress[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (MailAddress a : addresses) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(a.getDisplayName());
        }
        return sb.toString();
    }
}
