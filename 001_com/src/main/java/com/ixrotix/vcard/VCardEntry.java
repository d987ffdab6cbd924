package com.ixrotix.vcard;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact of a vCard file: its names, phones (type as in ContactsContract Phone), e-mail
 * addresses, organization and title.
 */
public class VCardEntry {

    public static final int TYPE_HOME = 1, TYPE_MOBILE = 2, TYPE_WORK = 3, TYPE_FAX_WORK = 4, TYPE_OTHER = 7;

    /** A typed value: a phone number or an e-mail address. */
    public static class Field {
        public final int type;
        public final String value;

        public Field(int type, String value) {
            this.type = type;
            this.value = value;
        }
    }

    String formattedName;
    public String familyName;
    public String givenName;
    public String organization;
    public String title;
    public final List<Field> phones = new ArrayList<Field>();
    public final List<Field> emails = new ArrayList<Field>();

    /** FN, else the given and family names, else the organization, first phone or e-mail. */
    public String getDisplayName() {
        if (formattedName != null && formattedName.length() > 0) {
            return formattedName;
        }
        StringBuilder name = new StringBuilder();
        if (givenName != null) name.append(givenName);
        if (familyName != null && familyName.length() > 0) {
            if (name.length() > 0) name.append(' ');
            name.append(familyName);
        }
        if (name.length() > 0) return name.toString();
        if (organization != null && organization.length() > 0) return organization;
        if (!phones.isEmpty()) return phones.get(0).value;
        if (!emails.isEmpty()) return emails.get(0).value;
        return "";
    }

    public void setDisplayName(String name) {
        formattedName = name;
    }

    /** An entry with nothing to import. */
    public boolean isIgnorable() {
        return getDisplayName().length() == 0;
    }

    /** The entry as vCard 3.0 text. */
    public String compose() {
        StringBuilder out = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        out.append("FN:").append(escape(getDisplayName())).append("\r\n");
        out.append("N:").append(escape(familyName)).append(';').append(escape(givenName)).append(";;;\r\n");
        if (organization != null) out.append("ORG:").append(escape(organization)).append("\r\n");
        if (title != null) out.append("TITLE:").append(escape(title)).append("\r\n");
        for (Field phone : phones) {
            out.append("TEL;TYPE=").append(VCardParser.typeName(phone.type)).append(':').append(escape(phone.value)).append("\r\n");
        }
        for (Field email : emails) {
            out.append("EMAIL;TYPE=INTERNET:").append(escape(email.value)).append("\r\n");
        }
        return out.append("END:VCARD\r\n").toString();
    }

    private static String escape(String value) {
        if (value == null) return "";
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }
}
