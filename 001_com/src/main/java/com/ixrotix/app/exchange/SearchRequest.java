package com.ixrotix.app.exchange;

/**
 * A server search of one account's mail: the free text and the offset of the first result.
 */
public class SearchRequest {
    public static class Params {
        public String query;
        public int offset;
    }

    private final Params params = new Params();

    public SearchRequest(String query, int offset) {
        params.query = query;
        params.offset = offset;
    }

    public Params getParams() {
        return params;
    }
}
