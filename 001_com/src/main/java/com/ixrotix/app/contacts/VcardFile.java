package com.ixrotix.app.contacts;

/**
 * A vCard file found by VcardFileScanner.
 */
class VcardFile {

    final String name;
    private final String canonicalPath;
    final long lastModified;

    VcardFile(String name, String canonicalPath, long lastModified) {
        this.name = name;
        this.canonicalPath = canonicalPath;
        this.lastModified = lastModified;
    }

    String getCanonicalPath() {
        return canonicalPath;
    }
}
