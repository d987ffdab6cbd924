/*
 * Maps slash-separated virtual paths onto rows of the virtual-disk provider, where each row holds
 * a name, a real path, a type and the _id of its parent. resolveRecord walks a path one component
 * at a time through queryFileRecord, starting from the root id -1, and the lookup, listing,
 * delete, add and update methods all depend on it. The root and the shared_files directory under
 * it exist only in code: neither has a row, and their ids, -1 and -2, serve as the parent ids of
 * the rows beneath them. Type 2 marks a directory.
 */
package ixrotix.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import ixrotix.util.EtpLog;

import java.util.ArrayList;

public class VirtualDisk {
    public static final Uri VIRTUAL_DISK_URI = Uri.parse("content://ixrotix.provider.virtual_disk");
    /**
     * The parent id stored by top-level rows.
     */
    private static int ROOT_ID = -1;
    /**
     * The id given to the built-in shared_files directory; rows inside it store -2 as their
     * parent_id.
     */
    private static int SHARED_FILES_ID = -2;

    /**
     * Starts from a synthetic root record and replaces it one component at a time; "/" returns the
     * root, and so does "", since splitting it yields one element and the loop never runs.
     */
    public static FileRecord resolveRecord(Context context, String path) {
        FileRecord r = new FileRecord();
        r.recordId = ROOT_ID;
        r.parentId = ROOT_ID;
        r.name = "";
        r.realPath = null;
        r.type = 2; // directory

        if (path.equals("/")) {
            return r;
        }

        // The leading slash makes element 0 empty, so the walk starts at index 1:
        // "/shared_files/a.txt" splits into "", "shared_files" and "a.txt", which resolves
        // shared_files to id -2 and then looks up a.txt under parent -2.
        String[] childs = path.split("/");

        for (int i=1; i<childs.length; ++i) {
            // A component with no row keeps FileRecord's default recordId of -1, which is the root
            // id, so the walk stops there and the path resolves as not found.
            if (i > 1 && r.recordId == ROOT_ID) {
                // The not-found record has recordId -1, parentId -1, type 0, a null realPath and
                // the name of the last component; for "/x/y" with no x, it is named y.
                r = new FileRecord();
                r.name = childs[childs.length - 1];
                return r;
            }
            // Each lookup uses the previous record's id as the parent, so a path resolves only if
            // every ancestor has a row.
            r = queryFileRecord(context, childs[i], r.recordId);
        }
        return r;
    }

    /**
     * Finds one child by name under a parent id; shared_files at the root is answered without any
     * query.
     */
    private static FileRecord queryFileRecord(Context context, String filename, int parentId) {
        EtpLog.info("EtpVirtualDisk", "getFileRecord : " + filename + " " + parentId);
        FileRecord r;
        if (filename.equals("shared_files") && parentId == ROOT_ID) {
            r = new FileRecord();
            r.recordId = SHARED_FILES_ID;
            r.parentId = ROOT_ID;
            r.name = "shared_files";
            r.realPath = null;
            r.type = 2; // directory

            return r;
        }

        String[] projection = new String[] {
                "_id",
                "virtual_name",
                "real_path",
                "parent_id",
                "type"
        };
        // Matching on both name and parent keeps equal names in different directories apart; only
        // the first matching row is read.
        String queryPath = "virtual_name = ? AND parent_id = ?";
        String[] queryArgs = new String[] {
                filename,
                String.valueOf(parentId)
        };
        Cursor cursor = null;
        // Filled in with the requested name beforehand, so a miss still returns a named record
        // with recordId -1 and type 0.
        r = new FileRecord();
        r.name = filename;
        try {
            cursor = context.getContentResolver().query(
                    VIRTUAL_DISK_URI,
                    projection,
                    queryPath,
                    queryArgs,
                    null);
            if (cursor!=null && cursor.moveToFirst()) {
                r.recordId = cursor.getInt(0);
                r.realPath = cursor.getString(2);
                r.parentId = cursor.getInt(3);
                r.type = cursor.getInt(4);
            }
        } catch (Exception e) {
            // Any query failure is logged and the default record is returned, so callers see a
            // miss rather than an exception.
            EtpLog.errorWithThrowable ("EtpVirtualDisk", "Catch a SQLiteException when query: ", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return r;
    }

    /**
     * Returns the full child paths of a directory: "/" gives "/shared_files" first and then the
     * root's rows, and "/docs" with a child a.txt gives "/docs/a.txt".
     */
    public static String[] listFiles(Context context, String path) {
        EtpLog.info("EtpVirtualDisk", "getFileList " + path);

        ArrayList<String> fileList = new ArrayList<String>();

        if (path.equals("/"))
            fileList.add("shared_files");

        Cursor cursor = null;
        try {
            FileRecord r = resolveRecord(context, path);
            // resolveRecord never returns null, so this branch always runs, and a path that does
            // not resolve queries with the root id -1.
            if (r != null) {
                String[] projection = new String[] {
                        "_id",
                        "virtual_name",
                        "real_path",
                        "parent_id",
                        "type"
                };
                String queryPath = "parent_id = ?";
                String[] queryArgs = new String[] {
                        String.valueOf(r.recordId)
                };
                cursor = context.getContentResolver().query(
                        VIRTUAL_DISK_URI,
                        projection,
                        queryPath,
                        queryArgs,
                        null);
                EtpLog.info("EtpVirtualDisk", "cursor size: " + cursor.getCount());
                while(cursor!=null && cursor.moveToNext()) {
                    fileList.add(cursor.getString(1));
                }
            }
        } catch (Exception e) {
            // On failure, the names gathered so far are still returned; the error is logged, not
            // thrown.
            EtpLog.errorWithThrowable ("EtpVirtualDisk", "Catch a SQLiteException when query: ", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Adds the separator for non-root paths so that names join as "/docs/" plus "a.txt"; the
        // root already ends in a slash.
        if (!path.equals("/")) {
            path = path + "/";
        }

        int sz = fileList.size();
        String[] files = new String[sz];
        for (int i=0; i<sz; ++i) {
            files[i] = path + fileList.get(i);
        }
        return files;
    }

    /**
     * Keeps the trailing slash: "/docs/a.txt" gives "/docs/" and "/a.txt" gives "/"; resolveRecord
     * accepts the trailing slash because split drops trailing empty strings.
     */
    private static String parentPath(String path) {
        int idx = path.lastIndexOf("/");
        if (idx == 0) {
            return "/";
        } else {
            return path.substring(0, idx+1);
        }
    }

    /**
     * The root and shared_files return 2 without a query; a path that does not resolve returns 0,
     * the default type of FileRecord.
     */
    public static int getFileType(Context context, String path) {
        if (path.equals("/") || path.equals("/shared_files")) {
            return 2; // directory
        }
        FileRecord r = resolveRecord(context, path);
        return r.type;
    }

    /**
     * Returns null both for records without a stored real path and for paths that do not resolve.
     */
    public static String getRealPath(Context context, String path) {
        FileRecord r = resolveRecord(context, path);
        return r.realPath;
    }

    /**
     * Deletes only the row with the resolved _id; rows whose parent_id points to it are left
     * untouched, and a path that does not resolve passes -1.
     */
    public static void deleteFile(Context context, String path) {
        FileRecord r = resolveRecord(context, path);
        ContentResolver cr = context.getContentResolver();
        String where = "_id = ?";
        String[] args = new String[] {
            String.valueOf(r.recordId)
        };
        cr.delete(VIRTUAL_DISK_URI, where, args);
    }

    /**
     * Splits the path into a parent and a name, resolves the parent and inserts a row under its
     * id; a parent that does not resolve gives -1, so the row is stored at the root. Duplicates
     * are not checked.
     */
    public static void addFile(Context context, String path, String realPath, int type) {
        String fileName = fileName(path);
        String parentPath = parentPath(path);
        FileRecord p = resolveRecord(context, parentPath);
        ContentValues cv = new ContentValues();
        cv.put("virtual_name", fileName);
        cv.put("real_path", realPath);
        cv.put("parent_id", p.recordId);
        cv.put("type", type);
        context.getContentResolver().insert(VIRTUAL_DISK_URI, cv);
    }

    /**
     * Renames or moves the row found by its old name and old parent: the new name and parent
     * always replace the old ones, real_path is replaced only when non-null, and type is replaced
     * unless it is 3.
     */
    public static void updateFile(Context context, String path, String realPath, int type, String oldPath) {
        String fileName = fileName(path);
        String parentPath = parentPath(path);
        String originalFileName = fileName(oldPath);
        String originalParentPath = parentPath(oldPath);
        FileRecord p = resolveRecord(context, parentPath);
        FileRecord op = resolveRecord(context, originalParentPath);
        ContentValues cv = new ContentValues();
        cv.put("virtual_name", fileName);
        if(null != realPath)
            cv.put("real_path", realPath);
        cv.put("parent_id", p.recordId);
        // type 3 keeps the stored type
        if(type != 3)
            cv.put("type", type);
        // The WHERE clause uses the old location, so the row is found by its name and parent as
        // they were before the change.
        context.getContentResolver().update(VIRTUAL_DISK_URI, cv,
                "virtual_name = ? AND "
                        + "parent_id = ?",
                new String[]{
                        originalFileName,
                        String.valueOf(op.recordId)
                });
    }

    /**
     * Returns the text after the last slash, so "/docs/a.txt" gives "a.txt"; for a top-level path,
     * both branches give the same substring.
     */
    private static String fileName(String path) {
        int idx = path.lastIndexOf("/");
        if (idx == 0) {
            return path.substring(1);
        } else {
            return path.substring(idx+1);
        }
    }
}
