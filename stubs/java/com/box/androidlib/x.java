/*
 * Stand-in for the synchronous Box client of the Box library (outside code that no registry
 * serves): the folder listing the files app calls, answered in the calling thread.
 */
package com.box.androidlib;

import android.net.Uri;

import com.box.androidlib.e.b_2;

import java.io.IOException;

public class x {
    private final String apiKey;

    private x(String apiKey) {
        this.apiKey = apiKey;
    }

    public static x a(String apiKey) {
        return new x(apiKey);
    }

    /** Lists folder folderId; params such as "onelevel" shape the listing. */
    public com.box.androidlib.d.a_2 a(String token, long folderId, String[] params) throws IOException {
        Uri.Builder builder = b_2.a(apiKey, token, "get_account_tree").appendQueryParameter("folder_id", String.valueOf(folderId));
        for (String param : params) builder.appendQueryParameter("params[]", param);
        return BoxTransport.call(builder.build(), new com.box.androidlib.d.a_2());
    }
}
