/*
 * Encodes a search for the query and offset from SearchRequest.getParams() into a SyncWriter, all
 * during construction. writeRequest nests 967 inside 965, names "Mailbox", wraps the query under
 * 969 and 979, and puts a range and two empty tags under 970. It then closes every tag and calls
 * done. getEncoder exposes the filled writer.
 */
package com.ixrotix.app.exchange.sync;

import com.ixrotix.app.exchange.SearchRequest;

import java.io.IOException;

public class SyncRequestBuilder {

    SyncWriter encoder = new SyncWriter();

    public SyncRequestBuilder(SearchRequest account) {
        writeRequest(encoder, account);
    }

    public void writeRequest(SyncWriter encoder, SearchRequest account) {
        String query = account.getParams().query;
        try {
            encoder.start(965);
            encoder.start(967);
            {
                encoder.data(968, "Mailbox");
                encoder.start(969);
                {
                    encoder.start(979);
                    {
                        encoder.data(16, "Email");
                        encoder.data(981, query);
                    }
                    encoder.end();
                }
                encoder.end();
                encoder.start(970);
                {
                    // start(...).end() writes an element with no content.
                    encoder.start(985).end();
                    // The range always spans ten items from the offset: offset 20 gives "20-29",
                    // offset 0 gives "0-9".
                    int start = account.getParams().offset;
                    encoder.data(971,
                            Integer.toString(start) + "-"
                                    + Integer.toString(start + 10 - 1));
                    encoder.start(983).end();
                }
                encoder.end();
            }
            encoder.end();
            encoder.end();
            encoder.done();
        } catch (IOException e) {
        }
    }

    public SyncWriter getEncoder() {
        return encoder;
    }
}
