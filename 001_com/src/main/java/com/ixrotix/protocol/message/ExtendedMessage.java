package com.ixrotix.protocol.message;

/**
 * A message that carries a body (Options) after its header fields.
 */
public class ExtendedMessage extends Message {

    private Options options;

    public ExtendedMessage() {
        super();
    }

    ExtendedMessage(MessageSource source, Options options) {
        super(source);
        this.options = options;
    }

    public Options getOptions() {
        return options;
    }

}
