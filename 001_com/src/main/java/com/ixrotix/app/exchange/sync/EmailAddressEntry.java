package com.ixrotix.app.exchange.sync;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

// ContentValues for an EMail address, with display name.
class EmailAddressEntry implements DataEntry {
    String address;
    String displayName;
    final SyncContext owner;

    // Construct from an unparsed email address
    public EmailAddressEntry(SyncContext owner, String unparsedEmailAddress) {
        this.owner = owner;
        // Only the first token is kept, so any further addresses in the input are dropped.
        Rfc822Token[] toks = Rfc822Tokenizer.tokenize(unparsedEmailAddress);
        // Input with no token gives empty strings rather than null.
        if (toks.length == 0) {
            address = "";
            displayName = "";
        } else {
            Rfc822Token tok = toks[0];
            address = tok.getAddress();
            displayName = tok.getName();
        }
    }

    // Add the address and display name to a content provider operation.
    @Override
    public void writeValues(OperationBuilder op) {
        op.addValue(Email.DATA, address);
        op.addValue(Email.DISPLAY_NAME, displayName);
    }

    @Override
    public boolean matches(int type, String addr) {
        // The type and display name are ignored; addresses match case-insensitively.
        return address.equalsIgnoreCase(addr);
    }
}
