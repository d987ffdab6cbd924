package ixrotix.file.api;

import android.content.Context;
import android.text.format.DateFormat;

import ixrotix.util.MimeTypeUtil;

import java.util.Date;

/**
 * One entry of a file source's folder listing: a file or a folder named by its path, with its
 * size and its creation and modification times in milliseconds.
 */
public class FileItem {
    private final Context context;
    private final String path;
    private final long size;
    private final long created;
    private final long modified;
    private final boolean folder;
    private final String parentName;

    public FileItem(Context context, String path, long size, long created, long modified,
            boolean folder, String parentName, String unused1, String unused2) {
        this.context = context;
        this.path = path;
        this.size = size;
        this.created = created;
        this.modified = modified;
        this.folder = folder;
        this.parentName = parentName;
    }

    public Context getContext() {
        return context;
    }

    /** The last segment of the entry's path. */
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The folder that holds the entry: its path up to the last "/", or "/" at the top. */
    public String getPath() {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    public long getSize() {
        return size;
    }

    public boolean isFolder() {
        return folder;
    }

    public String getMimeType() {
        return MimeTypeUtil.getMimeTypeFromFileName(getName());
    }

    public String getModifiedDate() {
        return DateFormat.getDateFormat(context).format(new Date(modified));
    }

    /**
     * The kind of entry, which picks its icon: 0 folder, 1 text, 2 image, 3 audio, 4 video,
     * 5 archive, 6 PDF, 7 Android package, 11 spreadsheet, 12 presentation, 13 document, -1 other.
     */
    public int getFileType() {
        if (folder) return 0;
        String type = getMimeType();
        String name = getName().toLowerCase();
        if (type.startsWith("image/")) return 2;
        if (type.startsWith("audio/")) return 3;
        if (type.startsWith("video/")) return 4;
        if (name.endsWith(".zip") || name.endsWith(".rar") || name.endsWith(".gz")) return 5;
        if (name.endsWith(".pdf")) return 6;
        if (name.endsWith(".apk")) return 7;
        if (name.endsWith(".xls") || name.endsWith(".xlsx")) return 11;
        if (name.endsWith(".ppt") || name.endsWith(".pptx")) return 12;
        if (name.endsWith(".doc") || name.endsWith(".docx")) return 13;
        if (type.startsWith("text/")) return 1;
        return -1;
    }
}
