/*
 * Stand-in for the folder data object of the Box library (outside code that no registry serves),
 * with the members the files app and the library's parsers call. Attributes come from the XML
 * listing: id, name, created, updated (seconds), size.
 */
package com.box.androidlib.a;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private long id;
    private String name;
    private long created;
    private long updated;
    private long size;
    private long parentId;
    private b_2 parent;
    private final List files = new ArrayList();
    private final List folders = new ArrayList();
    private final List tags = new ArrayList();

    public b_2() {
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

    /** The parent folder's id, or null when the folder has no parent (the listing's top). */
    public Object e() {
        return parent == null ? null : Long.valueOf(parentId);
    }

    public void e(long parentId) {
        this.parentId = parentId;
    }

    public long f() {
        return size;
    }

    public b_2 g() {
        return parent;
    }

    public List h() {
        return files;
    }

    public List i() {
        return folders;
    }

    public List j() {
        return tags;
    }

    public void a(String attribute, String value) {
        if (attribute.equals("id")) id = com.box.androidlib.e.c.b(value);
        else if (attribute.equals("name")) name = value;
        else if (attribute.equals("created")) created = com.box.androidlib.e.c.b(value);
        else if (attribute.equals("updated")) updated = com.box.androidlib.e.c.b(value);
        else if (attribute.equals("size")) size = com.box.androidlib.e.c.b(value);
    }

    public void a(b_2 parent) {
        this.parent = parent;
    }

    public void a(a_2 file) {
        files.add(file);
    }

    public void b(b_2 folder) {
        folders.add(folder);
    }
}
