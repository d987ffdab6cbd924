package com.ixrotix.app.email.activity;

import android.content.Context;
import android.text.util.Rfc822Tokenizer;
import android.widget.MultiAutoCompleteTextView;

/**
 * An address field of the compose screen: comma-separated RFC 822 addresses. textValid turns
 * false when the validator had to fix the text.
 */
public class AddressTextView extends MultiAutoCompleteTextView {
    boolean textValid = true;
    final AddressValidatorWrapper validatorWrapper = new AddressValidatorWrapper(this);

    public AddressTextView(Context context) {
        super(context);
        setTokenizer(new Rfc822Tokenizer());
        setValidator(validatorWrapper);
    }
}
