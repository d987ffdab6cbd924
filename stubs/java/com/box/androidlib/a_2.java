/*
 * Stand-in for the Box client of the Box library (outside code that no registry serves), with
 * only the members the files app calls, written from those calls. Each call runs on a thread of
 * its own and answers its listener on the main thread. See BoxTransport for the server it talks to.
 */
package com.box.androidlib;

import android.net.Uri;

import com.box.androidlib.e.b_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class a_2 {
    private final String apiKey;

    private a_2(String apiKey) {
        this.apiKey = apiKey;
    }

    public static com.box.androidlib.a_2 a(String apiKey) {
        return new com.box.androidlib.a_2(apiKey);
    }

    /** The class the parsers make folders of. */
    public static Class a() {
        return com.box.androidlib.a.b_2.class;
    }

    /** The class the parsers make files of. */
    public static Class b() {
        return com.box.androidlib.a.a_2.class;
    }

    /** Runs a REST call on a thread of its own and answers on the main thread. */
    private static <T extends org.xml.sax.helpers.DefaultHandler> void ask(final Uri uri, final T parser,
            final java.util.function.Consumer<T> answer, final com.box.androidlib.c.g listener) {
        BoxTransport.background(() -> {
            try {
                BoxTransport.call(uri, parser);
                BoxTransport.post(() -> answer.accept(parser));
            } catch (IOException e) {
                BoxTransport.post(() -> listener.a(e));
            }
        });
    }

    /** Asks for a login ticket. */
    public void a(final com.box.androidlib.c.e listener) {
        Uri uri = b_2.a(apiKey).appendQueryParameter("action", "get_ticket").build();
        ask(uri, new com.box.androidlib.d.e(), p -> listener.a(p.a(), p.b()), listener);
    }

    /** Asks for the auth token of the user who logged in with ticket. */
    public void a(String ticket, final com.box.androidlib.c.d listener) {
        Uri uri = b_2.a(apiKey).appendQueryParameter("action", "get_auth_token")
                .appendQueryParameter("ticket", ticket).build();
        ask(uri, new com.box.androidlib.d.f(), p -> listener.a(p.a(), p.b()), listener);
    }

    public void a(String token, final com.box.androidlib.c.c listener) {
        ask(b_2.a(apiKey, token, "get_account_info").build(), new com.box.androidlib.d.f(),
                p -> listener.a(p.a(), p.b()), listener);
    }

    public void a(String token, final com.box.androidlib.c.f listener) {
        ask(b_2.a(apiKey, token, "logout").build(), new com.box.androidlib.d.c(), p -> listener.a(p.b()), listener);
    }

    /** Downloads file fileId (the latest version when version is null) into destination. */
    public com.box.androidlib.e.d a(String token, long fileId, final File destination, Long version,
            final com.box.androidlib.c.a_2 listener) {
        com.box.androidlib.e.a_2 config = com.box.androidlib.e.a_2.a();
        Uri.Builder builder = BoxTransport.base(config.h(), config.i(), config.j() + token + "/" + fileId);
        if (version != null) builder.appendEncodedPath(String.valueOf(version));
        final Uri uri = builder.build();
        final com.box.androidlib.e.d task = new com.box.androidlib.e.d();
        BoxTransport.background(() -> BoxTransport.download(uri, destination, task, listener));
        return task;
    }

    /** Uploads source as name into folder destinationId; action is "upload". */
    public com.box.androidlib.e.d a(String token, String action, final InputStream source, final String name,
            long destinationId, final com.box.androidlib.c.b_2 listener) {
        com.box.androidlib.e.a_2 config = com.box.androidlib.e.a_2.a();
        final Uri uri = BoxTransport.base(config.e(), config.f(), config.g() + action + "/" + token + "/" + destinationId).build();
        final com.box.androidlib.e.d task = new com.box.androidlib.e.d();
        BoxTransport.background(() -> BoxTransport.upload(uri, source, name, task, listener));
        return task;
    }
}
