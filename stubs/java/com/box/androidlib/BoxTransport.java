/*
 * Stand-in for the transfer part of the Box client library (outside code that no registry
 * serves), written from the app's calls: REST calls answered as XML and parsed by the library's
 * own parsers (com.box.androidlib.d), downloads and multipart uploads. The hosts come from the
 * library's config (e.a_2); the system property "box.server" (e.g. http://127.0.0.1:8080) points
 * them all at another server, such as the stand-in stubs.box.BoxServer.
 */
package com.box.androidlib;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

final class BoxTransport {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private BoxTransport() {
    }

    /** The address of uri, with scheme and host replaced by the box.server setting when set. */
    static URL url(Uri uri) throws IOException {
        String server = System.getProperty("box.server");
        if (server != null && server.length() > 0) {
            Uri base = Uri.parse(server);
            uri = uri.buildUpon().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority()).build();
        }
        return new URL(uri.toString());
    }

    static Uri.Builder base(String scheme, String host, String path) {
        return new Uri.Builder().scheme(scheme).encodedAuthority(host).encodedPath(path);
    }

    static HttpURLConnection open(Uri uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url(uri).openConnection();
        connection.setRequestProperty("User-Agent", com.box.androidlib.e.a_2.a().l());
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    /** Runs a REST call and fills parser from its XML answer. */
    static <T extends DefaultHandler> T call(Uri uri, T parser) throws IOException {
        HttpURLConnection connection = open(uri);
        try (InputStream in = connection.getInputStream()) {
            parse(in, parser);
        } finally {
            connection.disconnect();
        }
        return parser;
    }

    static void parse(InputStream in, DefaultHandler parser) throws IOException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(in, parser);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Copies in to out, reporting the running count to progress; false once cancelled. */
    static boolean copy(InputStream in, OutputStream out, com.box.androidlib.e.d task, Progress progress) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) > 0) {
            if (task.isCancelled()) return false;
            out.write(buffer, 0, n);
            total += n;
            progress.done(total);
        }
        return true;
    }

    static void download(Uri uri, File destination, com.box.androidlib.e.d task, com.box.androidlib.c.a_2 listener) {
        try {
            HttpURLConnection connection = open(uri);
            boolean finished;
            new File(destination.getPath()).getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
                finished = copy(in, out, task, bytes -> post(() -> listener.a(bytes)));
            } finally {
                connection.disconnect();
            }
            if (!finished) destination.delete();
            String status = finished ? "download_ok" : "download_cancelled";
            post(() -> listener.a(status));
        } catch (IOException e) {
            post(() -> listener.a(e));
        }
    }

    static void upload(Uri uri, InputStream source, String name, com.box.androidlib.e.d task, com.box.androidlib.c.b_2 listener) {
        String boundary = "----box" + System.nanoTime();
        try {
            HttpURLConnection connection = open(uri);
            connection.setDoOutput(true);
            connection.setChunkedStreamingMode(8192);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            boolean finished;
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + name.replace("\"", "") + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                finished = copy(source, out, task, bytes -> post(() -> listener.a(bytes)));
                out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            } finally {
                source.close();
            }
            if (!finished) {
                connection.disconnect();
                post(() -> listener.a((com.box.androidlib.a.a_2) null, "upload_cancelled"));
                return;
            }
            com.box.androidlib.d.d parser = new com.box.androidlib.d.d();
            try (InputStream in = connection.getInputStream()) {
                parse(in, parser);
            } finally {
                connection.disconnect();
            }
            post(() -> listener.a(parser.a(), parser.b()));
        } catch (IOException e) {
            post(() -> listener.a(e));
        }
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    static void background(Runnable r) {
        new Thread(r, "BoxTransfer").start();
    }

    interface Progress {
        void done(long bytes);
    }
}
