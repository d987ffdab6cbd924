package com.ixrotix.app.email;

import android.text.Html;

/**
 * The short preview line of a message list row: the first characters of the body, with markup and
 * runs of white space removed.
 */
public final class SnippetBuilder {
    static final int MAX_LENGTH = 200;

    private SnippetBuilder() {
    }

    public static String fromPlainText(String text) {
        if (text == null) {
            return null;
        }
        String snippet = text.replaceAll("\\s+", " ").trim();
        return snippet.length() > MAX_LENGTH ? snippet.substring(0, MAX_LENGTH) : snippet;
    }

    public static String fromHtml(String html) {
        if (html == null) {
            return null;
        }
        String withoutStyles = html.replaceAll("(?is)<(style|script|head)[^>]*>.*?</\\1>", " ");
        return fromPlainText(Html.fromHtml(withoutStyles).toString().replace('\uFFFC', ' '));
    }

    /** A body of unknown kind: HTML when it looks like markup. */
    public static String build(String body) {
        if (body == null) {
            return null;
        }
        return body.indexOf('<') >= 0 && body.indexOf('>') > body.indexOf('<') ? fromHtml(body) : fromPlainText(body);
    }
}
