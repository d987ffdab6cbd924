/*
 * Stand-in for the file data object of the Box library (outside code that no registry serves),
 * with the members the files app and the library's parsers call. Attributes come from the XML
 * listing or upload answer: id, name, created, updated (seconds), size, folder_id.
 */
package com.box.androidlib.a;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private long id;
    private String name;
    private long created;
    private long updated;
    private long size;
    private long folderId;
    private b_2 folder;
    private final List tags = new ArrayList();

    public a_2() {
    }

    public long a() {
        return id;
    }

    public String b() {
        return name;
    }

    public long c() {
        return created;
    }

    public long d() {
        return updated;
    }

    public long e() {
        return size;
    }

    public List f() {
        return tags;
    }

    public void a(String attribute, String value) {
        if (attribute.equals("id")) id = com.box.androidlib.e.c.b(value);
        else if (attribute.equals("name")) name = value;
        else if (attribute.equals("created")) created = com.box.androidlib.e.c.b(value);
        else if (attribute.equals("updated")) updated = com.box.androidlib.e.c.b(value);
        else if (attribute.equals("size")) size = com.box.androidlib.e.c.b(value);
        else if (attribute.equals("folder_id")) folderId = com.box.androidlib.e.c.b(value);
    }

    public void a(b_2 folder) {
        this.folder = folder;
    }

    public void b(long folderId) {
        this.folderId = folderId;
    }
}
